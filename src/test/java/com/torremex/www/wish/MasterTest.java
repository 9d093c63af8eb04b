/*
 * Exercises the main screen against the shared backend: brand list caching, check-in by simulated
 * GPS position, push-driven dialogs from intent extras, launch counting, the drawer, and logout on
 * a rejected token. Location is faked through the shadow LocationManager before each check-in.
 * Dialogs are read from ShadowDialog, waiting for one that differs from the last seen. Long idle
 * calls advance the looper clock past animations and delays, so the next tap lands on a settled
 * screen. Because the backend keeps its state, each test signs up its own number.
 */
package com.torremex.www.wish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.BranchesLocation;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.BadgeView;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MasterTest extends AppTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Enables the GPS provider and delivers one GPS location to it through the shadow manager.
     */
    private void at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private Dialog nextDialog(Dialog before) {
        // Passing the previous dialog makes the wait skip it, since getLatestDialog keeps
        // returning the last dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void brandsShowFromTheCacheThenFreshOnesAreWrittenBackTheTierThemesAndATapOpensBrands() throws Exception {
        signIn("+201014000001", true);
        // Starts at tier 0, so the change after the backend answers can be seen in the stored tier
        // and the logo.
        AppConfig.userTier = 0;
        // Built but not set up, so the cache can be seeded through the activity's context before
        // onCreate runs.
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class, new Intent(app, Master.class));
        ApiHandlers store = new ApiHandlers(controller.get());
        String key = ApiClient.baseUrl + "Brand/GetMerchantBrands?merchantId=1&pageNumber=1";
        AppConfig.appSession.saveCachedResponse(key, "{\"BrandModel\":[{\"Id\":9,\"Name\":\"Cached\"}]}", 0, null, store.dbHelper, store.database);
        ListView brands;
        // the stand-in answers under its own lock, so holding it keeps the fresh brands back
        synchronized (server) {
            brands = controller.setup().get().findViewById(R.id.listview);
            // Only the single cached brand shows while replies are held back.
            assertEquals(1, brands.getAdapter().getCount());
        }
        // The fresh reply lists three brands.
        waitFor(() -> brands.getAdapter().getCount() == 3);
        // each row shows the brand's picture, which the stand-in serves
        waitFor(() -> brands.getChildCount() > 1 && IntStream.range(0, brands.getChildCount()).allMatch(i -> ((ImageView) brands.getChildAt(i)).getDrawable() != null));
        try (Cursor cached = store.database.rawQuery("SELECT data FROM cache WHERE url = ?", new String[]{key})) {
            // The cache row for page 1 now holds the fresh list.
            assertTrue(cached.moveToFirst() && cached.getString(0).contains("Olive Leaf Grill"));
        }
        // The app stores the tier under the key "UserTear", and the backend's answer sets it to
        // "1".
        waitFor(() -> "1".equals(AppUtils.getStoredString("UserTear", app)));
        assertEquals(R.drawable.logo_red, shadowOf(controller.get().findViewById(R.id.logo).getBackground()).getCreatedFromResId());

        // Position 1 is the second brand, which carries id 2.
        shadowOf(brands).performItemClick(1);
        Intent open = nextStarted();
        assertEquals(Brands.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        assertEquals("Bean and Brew", open.getStringExtra("Title"));
    }

    @Test
    public void checkInAsksForLocationThenChecksInAtTheOneBranchInRangeOrOffersThePicker() throws Exception {
        String bearer = signIn("+201014000002", true);
        Master master = started(Master.class, new Intent(app, Master.class));
        View tile = master.findViewById(R.id.checkInLayout);
        tile.performClick();
        // Without the permission, the tap only asks for fine location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(master).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        at(30.0609, 31.2197); // at Olive Leaf Zamalek, alone within range
        // Calls the result handler directly with a granted result, as the system would after the
        // prompt.
        master.onRequestPermissionsResult(17, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog thanks = nextDialog(null);
        assertEquals("Olive Leaf Zamalek", text(thanks, R.id.BranchName));
        // The thanks dialog hides its events section for this branch.
        assertEquals(View.GONE, thanks.findViewById(R.id.EventsDialog).getVisibility());

        // Lets the first check-in's delays run out before the next tap.
        idle(1200);
        at(30.0447, 31.2361); // between two Downtown branches
        tile.performClick();
        View picker = master.findViewById(R.id.branchesLayout);
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        ListView branches = master.findViewById(R.id.listViewBranches);
        // With two branches within range, the picker opens instead of a check-in.
        assertEquals(2, branches.getAdapter().getCount());
        shadowOf(branches).performItemClick(1);
        String name = ((BranchesLocation.WithinTheRangeBranch) branches.getAdapter().getItem(1)).getName();
        assertEquals(name, text(nextDialog(thanks), R.id.BranchName));
        // Choosing a branch checks in there and hides the picker as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, picker.getVisibility());
        // This user has checked in twice so far, as the backend counts it.
        assertEquals(2, call("GET", "Loyalty/GetUserLoyalty", null, bearer, null).getAsJsonObject("Data").get("Visits").getAsInt());
    }

    @Test
    public void checkInOutOfRangeSuggestsTheNearestBranchAndAFailureRestoresTheTiles() throws Exception {
        signIn("+201014000003", true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Master master = started(Master.class, new Intent(app, Master.class));
        View tile = master.findViewById(R.id.checkInLayout);
        at(30.0709, 31.2197); // about 1.1 km north of Olive Leaf Zamalek
        tile.performClick();
        // Out of range, the dialog names the nearest branch, and OK opens that branch's details.
        Dialog visit = nextDialog(null);
        assertEquals("Olive Leaf Zamalek", text(visit, R.id.BranchName));
        visit.findViewById(R.id.OK).performClick();
        Intent details = nextStarted();
        assertEquals(BranchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("11", details.getStringExtra("id"));

        idle(1200);
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        tile.performClick();
        View gifts = master.findViewById(R.id.giftsImage);
        // The tap starts an animation on the gifts image right away, before the request fails.
        assertNotNull(gifts.getAnimation());
        waitFor(() -> "Something Went Wrong Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        idle(1200);
        // After the failure the animation is cleared and the tiles can be used again.
        assertNull(gifts.getAnimation());
        assertEquals(View.VISIBLE, gifts.getVisibility());
        assertTrue(tile.isEnabled() && master.findViewById(R.id.pointsImage).isEnabled());
    }

    @Test
    public void rateUsDialogSendsTheRatingAndFeedback() throws Exception {
        signIn("+201014000004", true);
        // The "RateUs" push extras, with a branch id and a body, open the rating dialog after a
        // delay.
        started(Master.class, new Intent(app, Master.class).putExtra("GCM", "RateUs").putExtra("GCMID", "23").putExtra("GCMBody", "Bean and Brew Nasr City"));
        idle(1000);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(text(rate, R.id.rateUsDesc).startsWith("Bean and Brew Nasr City\n"));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.FeedBackEdit)).setText("Lovely flat white ");
        // The index at which this test's rating will be appended.
        int before = server.branchRatings().size();
        ((MaterialDialog) rate).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.ThankyouforratingUs_st).equals(ShadowToast.getTextOfLatestToast()));
        // The rating is sent as the string "4.0", and the feedback arrives trimmed.
        assertEquals("{\"BranchId\":\"23\",\"RateValue\":\"4.0\",\"FeedBack\":\"Lovely flat white\"}", server.branchRatings().get(before));
    }

    @Test
    public void drawWheelSpinsThenTheDrawDialogsPrizeButtonOpensTheRewards() throws Exception {
        signIn("+201014000005", true);
        Master master = started(Master.class, new Intent(app, Master.class).putExtra("GCM", "Draw")
                .putExtra("ImageURL", server.url() + "images/reward-1.png").putExtra("Title", "You won a dessert").putExtra("Body", "Spin"));
        idle(1000);
        View wheel = master.findViewById(R.id.WheelLayout);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // These two runs advance the clock 5.6 s in total. By then the wheel is hidden and the
        // draw dialog is shown.
        idle(4100);
        idle(1500);
        assertEquals(View.GONE, wheel.getVisibility());
        Dialog draw = ShadowDialog.getLatestDialog();
        assertEquals("You won a dessert", text(draw, R.id.Title));
        draw.findViewById(R.id.btn_dialog).performClick();
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The prize button also dismisses the dialog.
        assertFalse(draw.isShowing());
    }

    @Test
    public void launchesCountToTheRateAppPromptAndShowTheUnreadBadgeAndTheOpenAppReward() throws Exception {
        String bearer = signIn("+201014000006", true);
        call("POST", "Promotion/ApplyPromoCode", "{\"PromoCode\":\"WELCOME\"}", bearer, null); // one unread notification
        Intent launch = new Intent(app, Master.class).putExtra("openAppCount", "openAppCount");
        // Three create-only launches, each counted through the openAppCount extra. None of them
        // prompts.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(Master.class, launch).create();
            idle(0);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The fourth launch, fully set up, shows the rate-app dialog.
        Master master = started(Master.class, launch);
        assertEquals(app.getString(R.string.RateAppTitle_st), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        View overlay = master.findViewById(R.id.RewardLayout);
        // The open-app reward overlay appears once the backend answers.
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Welcome back", ((TextView) master.findViewById(R.id.titleReward)).getText().toString());
        View bell = master.findViewById(R.id.notification);
        // The badge holding the unread count is the second child of the bell's parent.
        assertEquals("1", ((BadgeView) ((ViewGroup) bell.getParent()).getChildAt(1)).getText().toString());

        master.findViewById(R.id.OkReward).performClick();
        // OK on the reward opens its link.
        assertEquals("https://bean-and-brew.example.com/offers", nextStarted().getDataString());
    }

    /** The drawer's row at this adapter position, scrolled into view. */
    private static View row(RecyclerView drawer, int position) {
        // Scrolling and then idling lays the row out. Otherwise findViewHolderForAdapterPosition
        // can return null for an off-screen row.
        drawer.scrollToPosition(position);
        idle(50);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerReachesEveryEntry() throws Exception {
        signIn("+201014000007", true);
        Master master = started(Master.class, new Intent(app, Master.class));
        RecyclerView drawer = master.findViewById(R.id.material_drawer_recycler_view);
        // The expected targets of drawer rows 0 to 9 in order. A class is matched by the started
        // component, a string by an ACTION_VIEW intent's data.
        Object[] targets = {Master.class, ProfileActivity.class, PromotionActivity.class, InviteFriends.class, ContactUs.class,
                "https://www.facebook.com/ExampleStorePage", "https://www.instagram.com/example_store/", "http://store.example/",
                AboutUs.class, ChangeLanguageSettings.class};
        for (int position = 0; position < targets.length; position++) {
            row(drawer, position).performClick();
            Intent next = nextStarted();
            if (targets[position] instanceof Class) {
                assertEquals(((Class<?>) targets[position]).getName(), next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(targets[position], next.getDataString());
            }
        }
        // Row 10 opens no activity but an alert titled with DevelopedBy_st.
        row(drawer, 10).performClick();
        assertEquals(app.getString(R.string.DevelopedBy_st), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aRejectedTokenLogsTheUserOut() throws Exception {
        signIn("+201014000008", true);
        // Only the stored token changes here, after signIn has stored and loaded the valid one.
        AppUtils.putStoredString("AccessToken", "bearer revoked", app);
        Master master = started(Master.class, new Intent(app, Master.class));
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(master.isFinishing());
        // Logout also clears the stored session token.
        assertNull(AppUtils.getStoredString("SessionToken", app));
    }

    /** Checks in at the position, waits for the branch picker, then closes it. */
    private void pickerAt(Master master, double latitude, double longitude) {
        View picker = master.findViewById(R.id.branchesLayout);
        at(latitude, longitude);
        master.findViewById(R.id.checkInLayout).performClick();
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        // Lets the picker settle before onBackPressed closes it.
        idle(1200);
        master.onBackPressed();
    }

    @Test
    public void afterTheAllBranchesPickerOneBranchInRangeChecksInAndEachPickerListsItsOwnBranches() throws Exception {
        signIn("+201014000009", true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Master master = started(Master.class, new Intent(app, Master.class));
        ListView list = master.findViewById(R.id.listViewBranches);
        pickerAt(master, 91, 0); // a position the stand-in cannot place, so it offers every branch
        // The count of all branches, compared again at the end.
        int every = list.getAdapter().getCount();
        at(30.0609, 31.2197); // at Olive Leaf Zamalek, alone within range
        master.findViewById(R.id.checkInLayout).performClick();
        assertEquals("Olive Leaf Zamalek", text(nextDialog(null), R.id.BranchName));
        idle(1200);
        pickerAt(master, 30.0447, 31.2361); // between two Downtown branches
        pickerAt(master, 91, 0);
        // The same unplaceable position lists every branch again. So the picker's list is neither
        // left at the Downtown subset nor appended to.
        assertEquals(every, list.getAdapter().getCount());
    }
}
