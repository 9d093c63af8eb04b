/*
 * Robolectric tests for the points screens: MyPoints, which shows point totals, a paged history
 * list and a tap-target hint, and PointsSchema, whose ViewPager holds one fragment per tier. Most
 * tests first build server state through call and checkIns with the bearer from signIn, then start
 * the screen and poll with waitFor until its list or fragment texts settle. Some tests change the
 * default time zone to check how server times are shifted for display, and restoreZone puts it
 * back after each test. Failure paths point ApiClient.baseUrl at an address nobody answers, and
 * offline paths clear the shadow ConnectivityManager's active network.
 */
package com.torremex.www.wish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.pointsschema.Tier1PointsFragment;
import com.torremex.www.wish.pointsschema.Tier3PointsFragment;
import com.torremex.www.wish.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import static com.torremex.www.wish.BrandsTest.cache;
import static com.torremex.www.wish.BrandsTest.cached;
import static com.torremex.www.wish.BrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTest {
    /**
     * Read when the test instance is built, before any test changes the default. JUnit 4 makes a
     * new instance per test method, so each test restores the zone it started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a test run later in the same JVM would format its times in GMT+02:00 or
        // GMT+05:30.
        TimeZone.setDefault(zone);
    }

    /** Checks the user in n times at a branch, each after a location query there, as Master does. */
    static void checkIns(String bearer, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            call("GET", "Branch/GetBranchesByLocation?latitude=30.0609&longitude=31.2197", null, bearer, null);
            // Each check-in earns 50 points and one visit: 11 of them give the 550|11 totals
            // asserted below.
            call("POST", "Loyalty/CheckIn?branchId=11", null, bearer, null);
        }
    }

    /**
     * True when any view in the activity's window tree comes from the tap-target prompt library,
     * judged only by the package in its class name.
     */
    static boolean prompted(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    /**
     * Depth-first search that stops at the first match. A leaf that does not match gives false.
     */
    private static boolean find(View v) {
        if (v.getClass().getName().contains("materialtaptargetprompt")) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void myPointsShowsTotalsAndPagedHistoryThemedByTierAndOpensTheSchema() throws Exception {
        // A fixed +2 hour zone, so the expected creation and expiry times below are the server
        // values plus two hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        String bearer = signIn("+201016000001", true);
        checkIns(bearer, 11);
        // The screen shows this stored tier as its header text, checked against TierTow_st below.
        AppUtils.putStoredString("UserTear", "2", app);
        // Page 1's first element is the newest history entry, which the list shows in its first
        // history row.
        JsonObject newest = call("GET", "Loyalty/GetPointsHistory?pageNumber=1", null, bearer, null).getAsJsonArray("UserBalanceHistoryModel").get(0).getAsJsonObject();
        LocalDateTime created = LocalDateTime.parse(newest.get("CreationDate").getAsString()).plusHours(2);
        LocalDateTime expires = LocalDateTime.parse(newest.get("ExpiryDate").getAsString()).plusHours(2);

        MyPoints points = started(MyPoints.class, new Intent(app, MyPoints.class));
        ListView list = points.findViewById(R.id.listview);
        // Waits for 11 adapter rows (one per check-in), at least two laid-out children (child 1 is
        // read below) and filled totals.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11 && list.getChildCount() > 1
                && !text(points, R.id.PointsNumber).isEmpty());
        // Points, visits, redeemed and expired, joined by "|": 11 check-ins × 50 = 550 points,
        // with nothing redeemed or expired.
        assertEquals("550|11|0|0", String.join("|", text(points, R.id.PointsNumber), text(points, R.id.VisitsNumber),
                text(points, R.id.RedeemNumber), text(points, R.id.ExpiredNumber)));
        assertEquals(points.getString(R.string.TierTow_st), text(points, R.id.TopTierText));
        String row = texts(list.getChildAt(1));
        String day = created.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // The row gives points and label, the branch name, the creation day and its 12-hour time
        // in the shifted zone, the expiry day, and an active-from day equal to the creation day.
        assertEquals("+ 50| Points|Branch Olive Leaf Zamalek|" + day + "|" + created.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()))
                + "|" + points.getString(R.string.ExpiresOn_st) + "|" + expires.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                + "|" + points.getString(R.string.ActiveFrom_st) + "|" + day, row);
        // Selecting the last loaded row (index 10) asks for the next history page. The count
        // reaching 12 shows that the page arrived and was appended.
        list.setSelection(10);
        waitFor(() -> list.getAdapter().getCount() == 12);
        // With no stored counter, this first visit shows the hint and stores "1".
        assertTrue(prompted(points));
        assertEquals("1", AppUtils.getStoredString("MyPointsNumber", app));

        // Tapping the tier logo must start PointsSchema.
        points.findViewById(R.id.TopTierLogo).performClick();
        assertEquals(PointsSchema.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tapHintShowsOnTheFirstTwoVisitsThenOnTheNinthWhichRestartsTheCountAtTwo() throws Exception {
        signIn("+201016000002", true);
        // A stored "2" makes this the third visit: no hint, and the counter goes up to "3".
        AppUtils.putStoredString("MyPointsNumber", "2", app);
        assertFalse(prompted(started(MyPoints.class, new Intent(app, MyPoints.class))));
        assertEquals("3", AppUtils.getStoredString("MyPointsNumber", app));
        // A stored "8" makes this the ninth visit: the hint shows and the counter is reset to "2",
        // not moved on to "9".
        AppUtils.putStoredString("MyPointsNumber", "8", app);
        assertTrue(prompted(started(MyPoints.class, new Intent(app, MyPoints.class))));
        assertEquals("2", AppUtils.getStoredString("MyPointsNumber", app));
    }

    /**
     * Gives the joined texts of the first fragment of the type that has a view. It gives "" when
     * no such fragment has one, which the swipe-back test uses to see the page torn down.
     */
    static String tier(PointsSchema schema, Class<? extends Fragment> type) {
        for (Fragment f : schema.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return texts(f.getView());
            }
        }
        return "";
    }

    @Test
    public void pointsSchemaShowsEachTiersCachedThenFreshValues() throws Exception {
        signIn("+201016000003", true);
        // Built from baseUrl as it is now, so the keys match the ones the screen caches under.
        String url = ApiClient.baseUrl + "PointsSchema/GetTierConversionValues?tierId=";
        // Cached fractions are shown ×100: 0.01 becomes "1 " and 0.02 becomes "2%".
        cache(url + "1", "{\"PointsSchemaModel\":[{\"BrandName\":\"Old\",\"PersentValue\":0.01,\"Discount\":0.02}]}");
        PointsSchema schema;
        synchronized (server) { // the server answers nothing while this is held
            schema = started(PointsSchema.class, new Intent(app, PointsSchema.class));
            // While the lock is held, only the cached response can have filled the page.
            assertEquals("Old|1 |2%", tier(schema, Tier1PointsFragment.class));
        }
        // After the lock is released, the fresh response replaces the cached row with three
        // brands.
        waitFor(() -> tier(schema, Tier1PointsFragment.class).equals("Olive Leaf Grill|5 |0%|Bean and Brew|4 |0%|Sugar Cube Bakery|5 |0%"));
        ((ViewPager) schema.findViewById(R.id.pager)).setCurrentItem(2);
        // Item 2 is the third tier's page, whose values are filled from its own request.
        waitFor(() -> tier(schema, Tier3PointsFragment.class).equals("Olive Leaf Grill|10 |10%|Bean and Brew|8 |10%|Sugar Cube Bakery|9 |15%"));
        // All three tier responses end up cached, including tier 2, which the test never shows,
        // with 0.075 among its values.
        assertTrue(cached(url + "1").contains("Olive Leaf Grill") && cached(url + "2").contains("0.075") && cached(url + "3").contains("0.15"));
    }

    @Test
    public void aTierPageShowsItsValuesAgainWhenSwipedBackTo() throws Exception {
        signIn("+201016000004", true);
        PointsSchema schema = started(PointsSchema.class, new Intent(app, PointsSchema.class));
        waitFor(() -> tier(schema, Tier1PointsFragment.class).startsWith("Olive Leaf Grill|5 |0%"));
        ViewPager pager = schema.findViewById(R.id.pager);
        // Jumping two pages without animation leaves the tier-1 fragment with no view, so tier
        // gives "".
        pager.setCurrentItem(2, false);
        waitFor(() -> tier(schema, Tier1PointsFragment.class).isEmpty());
        pager.setCurrentItem(0, false);
        // Coming back must build the view again and fill it with the tier-1 values, not leave it
        // blank.
        waitFor(() -> tier(schema, Tier1PointsFragment.class).startsWith("Olive Leaf Grill|5 |0%"));
    }

    @Test
    public void failedRequestsHideTheSpinnerShowTheHeaderAndTellTheUser() throws Exception {
        signIn("+201016000005", true);
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        MyPoints points = started(MyPoints.class, new Intent(app, MyPoints.class));
        ListView list = points.findViewById(R.id.listview);
        // Two toasts are expected from the failing requests. A child in the list means the header
        // is laid out even with no history.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && list.getChildCount() > 0);
        assertEquals("Something went wrong Please Try Later", ShadowToast.getTextOfLatestToast());
        // The spinner must end GONE after the failures, not stay visible.
        assertEquals(View.GONE, points.findViewById(R.id.progressBar).getVisibility());
        assertTrue(points.findViewById(R.id.TopTierText).isShown());
    }

    @Test
    public void historyPagingGoesOnAfterAnOfflineOrFailedTryAndTimesKeepHalfHourOffsets() throws Exception {
        // A half-hour offset: 5.5 hours = 330 minutes, added below, so a shift rounded to whole
        // hours would show the wrong time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        String bearer = signIn("+201016000006", true);
        checkIns(bearer, 11);
        JsonObject newest = call("GET", "Loyalty/GetPointsHistory?pageNumber=1", null, bearer, null).getAsJsonArray("UserBalanceHistoryModel").get(0).getAsJsonObject();
        LocalDateTime created = LocalDateTime.parse(newest.get("CreationDate").getAsString()).plusMinutes(330);
        MyPoints points = started(MyPoints.class, new Intent(app, MyPoints.class));
        ListView list = points.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11 && list.getChildCount() > 1);
        assertTrue(texts(list.getChildAt(1)).contains(created.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "|"
                + created.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()))));
        ConnectivityManager connectivity = (ConnectivityManager) points.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after the offline try.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline try: it must not leave paging blocked.
        points.loadMoreHistory(); // as the list does when its last rows are bound
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        // Failing try against the unreachable address. It must not block later pages either.
        points.loadMoreHistory();
        ApiClient.baseUrl = server.url();
        // Calls loadMoreHistory again on each poll until page 2 lands (count 12), which proves
        // neither earlier try stopped paging.
        waitFor(() -> {
            points.loadMoreHistory();
            return list.getAdapter().getCount() == 12;
        });
    }

    @Test
    public void tierPagesScaleStoredFractionsExactlyAndPassOverAStoredNull() throws Exception {
        signIn("+201016000007", true);
        String url = ApiClient.baseUrl + "PointsSchema/GetTierConversionValues?tierId=";
        // 0.29×100 and 0.57×100 are 28.999999999999996 and 56.99999999999999 in double, so
        // truncating would show 28 and 56. The expected "29 " and "57%" need exact scaling.
        cache(url + "1", "{\"PointsSchemaModel\":[{\"BrandName\":\"Old\",\"PersentValue\":0.29,\"Discount\":0.57}]}");
        // A cached literal null for tier 3: its page must skip it and still fill from the server.
        cache(url + "3", "null");
        PointsSchema schema;
        synchronized (server) { // the server answers nothing while this is held
            schema = started(PointsSchema.class, new Intent(app, PointsSchema.class));
            assertEquals("Old|29 |57%", tier(schema, Tier1PointsFragment.class));
        }
        ((ViewPager) schema.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> tier(schema, Tier3PointsFragment.class).startsWith("Olive Leaf Grill|10 |10%"));
    }
}
