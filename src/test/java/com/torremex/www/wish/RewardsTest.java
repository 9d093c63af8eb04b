/*
 * Tests of RewardsListActivity and Notifications, which load server lists ten rows per page and
 * ask for the next page when the last rows are bound. rewardedUser builds eleven rewards on the
 * server through check-ins, promo codes and the open-app reward, and list waits for the first page
 * of ten. The tests check row texts and dates, the right-to-left menu arrow, the empty state, the
 * unread count being cleared, and paging going on after offline, failed or 401 tries. The last
 * test calls RewardsAdapter directly to check text colors on a recycled row. restore() resets the
 * time zone and language code, which some tests change.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.torremex.www.wish.adapter.RewardsAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.RewardItems;
import com.torremex.www.wish.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimeZone;

import static com.torremex.www.wish.PointsTest.checkIns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardsTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept per test instance, like the zone, because one test sets "ar" and would otherwise leak
     * it into later tests.
     */
    private final String language = AppConfig.languageCode;

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        AppConfig.languageCode = language;
    }

    /** A user with 11 rewards: 8 for visits, two promo codes and the open-app reward, the newest first. */
    String rewardedUser(String mobile) throws Exception {
        String bearer = signIn(mobile, true);
        // The 40 check-ins give the 8 visit rewards, one per 5 visits.
        checkIns(bearer, 40);
        call("POST", "Promotion/ApplyPromoCode", "{\"PromoCode\":\"WELCOME\"}", bearer, null);
        call("POST", "Promotion/ApplyPromoCode", "{\"PromoCode\":\"CAKE4U\"}", bearer, null);
        call("POST", "Reward/GetOpenAppReward", null, bearer, null);
        return bearer;
    }

    static ListView list(RewardsListActivity rewards) {
        ListView list = rewards.findViewById(R.id.listview);
        // The first page holds 10 of the 11 rewards.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void rewardsArePagedWithTheirDateAndTheArrowFollowsTheStoredLanguage() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        String bearer = rewardedUser("+201017000001");
        // The newest reward's expiry. Its first 10 characters are the yyyy-MM-dd day the row
        // shows.
        String expiry = call("GET", "Reward/GetUserRewards?pageNumber=1", null, bearer, null).getAsJsonArray("RewardModel").get(0).getAsJsonObject().get("ExpiryDate").getAsString();
        AppConfig.languageCode = "ar";
        RewardsListActivity rewards = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        ListView list = list(rewards);
        // The open-app reward, claimed last, is the newest and so comes first.
        assertEquals("Welcome back|10% off your next coffee.|Valid until " + expiry.substring(0, 10), texts(list.getChildAt(0)));
        list.setSelection(9);
        // Selecting row 9, the last one, loads page 2 with the eleventh reward.
        waitFor(() -> list.getAdapter().getCount() == 11);
        // MaterialMenuDrawable keeps its direction in a private field, so the test reads it
        // through reflection.
        Field rtl = MaterialMenuDrawable.class.getDeclaredField("rtl");
        rtl.setAccessible(true);
        assertTrue(rtl.getBoolean(rewards.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getNavigationIcon()));
    }

    @Test
    public void aUserWithoutRewardsSeesTheEmptyState() throws Exception {
        signIn("+201017000002", true);
        RewardsListActivity rewards = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        View empty = rewards.findViewById(R.id.backgroundEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(rewards.getString(R.string.RewardsEmpty_st), texts(empty));
    }

    @Test
    public void shownDatesStayAsTheyWereWhenTheNextPageArrives() throws Exception {
        // A negative offset, so a date shifted a second time when page 2 is bound would fall on
        // the previous day and show a different text.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        rewardedUser("+201017000003");
        RewardsListActivity rewards = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        ListView list = list(rewards);
        String first = texts(list.getChildAt(0));
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 11);
        list.setSelection(0);
        idle(100);
        // The first row, bound again after page 2 arrived, must show the same text as before.
        assertEquals(first, texts(list.getChildAt(0)));
    }

    @Test
    public void notificationsArePagedAndListingThemClearsTheUnreadCount() throws Exception {
        String bearer = signIn("+201017000004", true);
        checkIns(bearer, 11);
        // The 11 check-ins leave 13 unread notifications before the screen opens.
        assertEquals("13", call("GET", "Notification/GetUnreadCount", null, bearer, null).get("Data").getAsString());
        Notifications notifications = started(Notifications.class, new Intent(app, Notifications.class));
        ListView list = notifications.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertTrue(texts(list.getChildAt(0)).startsWith("Thanks for visiting|You earned 50 points at Olive Leaf Zamalek.|"));
        list.setSelection(9);
        // Page 1 holds 10 and page 2 the last 3. Listing them all clears the unread count to 0.
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("0", call("GET", "Notification/GetUnreadCount", null, bearer, null).get("Data").getAsString());
    }

    @Test
    public void failedOrOfflinePagesHideTheSpinnerAndAreAskedForAgain() throws Exception {
        rewardedUser("+201017000005");
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        RewardsListActivity failed = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        waitFor(() -> "Something went wrong Please Try Later".equals(ShadowToast.getTextOfLatestToast()));
        // A failed first page must hide the spinner as well as show the toast.
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        ApiClient.baseUrl = server.url();
        RewardsListActivity rewards = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        ListView list = list(rewards);
        View spinner = rewards.findViewById(R.id.progressBar);
        ConnectivityManager connectivity = (ConnectivityManager) rewards.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline try.
        rewards.loadNextPage(); // as the list does when its last rows are bound
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        // Failing try against the unreachable address.
        rewards.loadNextPage();
        ApiClient.baseUrl = server.url();
        waitFor(() -> spinner.getVisibility() == View.GONE);
        String bearer = AppConfig.accessToken;
        AppConfig.accessToken = "bearer expired"; // answered 401
        // A request answered 401 must also end by hiding the spinner.
        rewards.loadNextPage();
        AppConfig.accessToken = bearer;
        waitFor(() -> spinner.getVisibility() == View.GONE);
        // Asks again on each poll until the eleventh reward is added, proving none of the three
        // earlier tries blocked paging.
        waitFor(() -> {
            rewards.loadNextPage();
            return list.getAdapter().getCount() == 11;
        });
    }

    @Test
    public void anActiveRewardBoundToARecycledRedeemedRowIsNotGray() throws Exception {
        signIn("+201017000006", true);
        RewardsListActivity rewards = started(RewardsListActivity.class, new Intent(app, RewardsListActivity.class));
        ListView list = rewards.findViewById(R.id.listview);
        // Two rewards: "Old" already taken (a redeemed row), "New" still active.
        RewardsAdapter adapter = new RewardsAdapter(rewards, R.layout.rewards_items, new Gson().fromJson("{\"RewardModel\":[{\"Title\":\"Old\","
                + "\"HasTaken\":true,\"IsExpired\":false},{\"Title\":\"New\",\"HasTaken\":false,\"IsExpired\":false}]}", RewardItems.class).getRewardModel(), rewards);
        // The redeemed row's view is passed as convertView for the active reward. Each text must
        // get the same color a fresh view for it gets, so no gray is left over from the recycled
        // row.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        View fresh = adapter.getView(1, null, list);
        for (int id : new int[]{R.id.TitleReward, R.id.RewardDescription, R.id.Date}) {
            assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) recycled.findViewById(id)).getCurrentTextColor());
        }
    }
}
