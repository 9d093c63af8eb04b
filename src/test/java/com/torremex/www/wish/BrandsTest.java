/*
 * Drives the brand and branch screens against the shared backend. The tests check that cached JSON
 * shows first, that fresh replies replace it and are written back to the SQLite cache, and that
 * taps open the expected intents. They seed or read the cache through a throwaway ApiHandlers and
 * hold the server's monitor to keep replies back while asserting the cached state. They also
 * repoint ApiClient.baseUrl or AppConfig.accessToken to provoke failures. Because the backend is
 * shared, counts of recorded requests are taken relative to a baseline.
 */
package com.torremex.www.wish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.BranchesDetailsItems;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrandsTest extends AppTest {

    /**
     * Each call builds a new ApiHandlers on a bare Activity only to reach its database and helper.
     * Callers close the helper when done.
     */
    static ApiHandlers store() {
        return new ApiHandlers(Robolectric.buildActivity(Activity.class).get());
    }

    static String cached(String url) {
        ApiHandlers h = store();
        // Cache rows are keyed by the full request URL, base URL included. Returns the first row's
        // data, or null when there is no row.
        try (Cursor c = h.database.rawQuery("SELECT data FROM cache WHERE url = ?", new String[]{url})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Runs after try-with-resources has already closed the cursor.
            h.dbHelper.close();
        }
    }

    static void cache(String url, String json) {
        ApiHandlers h = store();
        // Writes through the same saveCachedResponse the app uses, keyed by the full URL.
        AppConfig.appSession.saveCachedResponse(url, json, 0, null, h.dbHelper, h.database);
        h.dbHelper.close();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void brandShowsCachedThenFreshDetailsAndOpensItsLinksAndBranches() throws Exception {
        // Each test signs up a different number because the backend keeps users across tests.
        signIn("+201015000001", true);
        String url = ApiClient.baseUrl + "Brand/GetBrandDetails?brandId=1";
        cache(url, "{\"Description\":\"Old text\"}");
        Brands brands;
        synchronized (server) { // the server answers nothing while this is held
            brands = started(Brands.class, new Intent(app, Brands.class).putExtra("Title", "Olive Leaf Grill").putExtra("id", "1"));
            // The cached description appears with a trailing space appended, while the server
            // still holds back the fresh reply.
            assertEquals("Old text ", text(brands, R.id.description));
        }
        // Once the lock is released, the fresh details replace the cached text and overwrite the
        // cache row.
        waitFor(() -> text(brands, R.id.description).equals("Charcoal grills, every day. "));
        assertTrue(cached(url).contains("Charcoal grills"));
        // Advances the looper clock 600 ms before the link clicks.
        idle(600);
        brands.findViewById(R.id.twitterLayout).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://twitter.example.com/oliveleaf", link.getDataString());
        brands.findViewById(R.id.ourBranches).performClick();
        Intent next = nextStarted();
        assertEquals(Branches.class.getName(), next.getComponent().getClassName());
        // Branches gets the brand id under the key "Id", whereas Brands was started with "id".
        assertEquals("1", next.getStringExtra("Id"));
    }

    @Test
    public void branchesPageToTheEndCacheTheFirstPageAndOpenABranch() throws Exception {
        signIn("+201015000002", true);
        Branches branches = started(Branches.class, new Intent(app, Branches.class).putExtra("Id", "2"));
        ListView list = branches.findViewById(R.id.listview);
        waitFor(() -> texts(list).contains("Bean and Brew Nasr City"));
        // Showing page 1 in the list leads to a request for page 2.
        waitFor(() -> server.requests().contains("GET /Branch/GetBranchesByBrandId?brandId=2&pageNumber=2"));
        assertTrue(cached(ApiClient.baseUrl + "Branch/GetBranchesByBrandId?brandId=2&pageNumber=1").contains("Bean and Brew Maadi"));
        // Position 1 is the second row. Its Title and id extras come from brand 2's second branch
        // as the backend returns it.
        shadowOf(list).performItemClick(1);
        Intent next = nextStarted();
        assertEquals(BranchDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("Bean and Brew Maadi", next.getStringExtra("Title"));
        assertEquals("22", next.getStringExtra("id"));
        // the empty second page ends the paging
        list.invalidateViews();
        // Rebinding every row gives the list another chance to ask for more. The sleep leaves real
        // time for any such request to reach the server before the check.
        idle(100);
        Thread.sleep(300);
        assertFalse(server.requests().toString().contains("brandId=2&pageNumber=3"));
    }

    @Test
    public void branchDetailsShowTheBranchPageItsImagesAndOpenMapAndDialer() throws Exception {
        signIn("+201015000003", true);
        BranchDetails details = started(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("Title", "Olive Leaf Zamalek").putExtra("id", "11"));
        waitFor(() -> text(details, R.id.txtTitle).equals("Olive Leaf Zamalek"));
        assertEquals("Charcoal grills, every day.", text(details, R.id.txtDescription));
        assertEquals("10:00 - 23:30", text(details, R.id.OpeningText));
        assertEquals("12 Nile Street, Zamalek", text(details, R.id.AddressText));
        ViewPager pager = details.findViewById(R.id.pager);
        // This branch has two images, so the arrows move the pager between items 0 and 1.
        assertEquals(2, pager.getAdapter().getCount());
        details.findViewById(R.id.rightArrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        details.findViewById(R.id.leftArrow).performClick();
        assertEquals(0, pager.getCurrentItem());
        idle(600);
        details.findViewById(R.id.LocationImage).performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map URL puts latitude and longitude after "loc:", with the title in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:30.0609,31.2197 (Olive Leaf Zamalek)", map.getDataString());
        details.findViewById(R.id.CallImage).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+20227350011", dial.getDataString());
    }

    @Test
    public void linksTheBrandLacksAndArrowsOfASingleImageStayHidden() throws Exception {
        signIn("+201015000004", true);
        Brands brands = started(Brands.class, new Intent(app, Brands.class).putExtra("Title", "Sugar Cube Bakery").putExtra("id", "3"));
        waitFor(() -> text(brands, R.id.description).startsWith("Sweets"));
        idle(600);
        assertEquals(View.VISIBLE, brands.findViewById(R.id.instagramLayout).getVisibility());
        assertEquals(View.GONE, brands.findViewById(R.id.twitterLayout).getVisibility());
        assertEquals(View.GONE, brands.findViewById(R.id.facebookLayout).getVisibility());
        BranchDetails details = started(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("Title", "Sugar Cube Dokki").putExtra("id", "31"));
        waitFor(() -> text(details, R.id.txtTitle).equals("Sugar Cube Dokki"));
        // With a single image, the right arrow stays GONE.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, details.findViewById(R.id.rightArrow).getVisibility());
    }

    @Test
    public void branchDetailsMapLabelKeepsAPercentSignAndAFailedRequestEndsTheSpinner() throws Exception {
        signIn("+201015000005", true);
        synchronized (server) {
            BranchDetails details = started(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("Title", "Cafe").putExtra("id", "11"));
            // Feeds the callback a reply directly while the lock blocks the real one. Gson builds
            // the item from JSON whose name contains "%".
            details.new BranchDetailsCallback().onResponse(null, retrofit2.Response.success(new Gson().fromJson("{\"Name\":\"Cafe 100% Juice\",\"Latitude\":30.1,\"Longitude\":31.2}", BranchesDetailsItems.class)));
            idle(600);
            details.findViewById(R.id.LocationImage).performClick();
            // The label appears exactly as given, percent sign included.
            assertEquals("http://maps.google.com/maps?q=loc:30.1,31.2 (Cafe 100% Juice)", nextStarted().getDataString());
        }
        // A connection to port 1 on loopback is refused, so the request fails instead of getting a
        // reply.
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        BranchDetails failed = started(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("Title", "Cafe").putExtra("id", "11"));
        waitFor(() -> app.getString(R.string.NoInternet_st).equals(ShadowToast.getTextOfLatestToast()));
        // The failure path hides the spinner as well as showing the toast.
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void branchesPageOnlyAfterTheFreshFirstPageAndAskAgainAfterOfflineErrorAndFailure() throws Exception {
        signIn("+201015000006", true);
        cache(ApiClient.baseUrl + "Branch/GetBranchesByBrandId?brandId=1&pageNumber=1", "{\"BranchModel\":[{\"Id\":11,\"Name\":\"Old branch\"}]}");
        // The number of requests made by earlier tests, skipped when counting page-2 requests
        // below.
        int seen = server.requests().size();
        String page2 = "GET /Branch/GetBranchesByBrandId?brandId=1&pageNumber=2";
        Branches branches;
        synchronized (server) {
            branches = started(Branches.class, new Intent(app, Branches.class).putExtra("Id", "1"));
        }
        Thread.sleep(500); // the fresh page 1 is answered but not yet handed to the screen
        // No page-2 request may go out while only the cached page 1 is on screen.
        assertEquals(0, server.requests().stream().skip(seen).filter(page2::equals).count());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline. The fresh page 1 must still reach
        // the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = branches.findViewById(R.id.listview);
        waitFor(() -> texts(list).contains("Olive Leaf Heliopolis"));
        shadowOf(cm).setActiveNetworkInfo(online);
        String bearer = AppConfig.accessToken;
        AppConfig.accessToken = "bearer wrong"; // the server answers 401 with no body
        // A request rejected with a bodiless 401 must still end with the spinner hidden.
        branches.loadNextPage();
        waitFor(() -> branches.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        // The unreachable address must bring the NoInternet toast and also hide the spinner.
        branches.loadNextPage();
        waitFor(() -> app.getString(R.string.NoInternet_st).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, branches.findViewById(R.id.progressBar).getVisibility());
        ApiClient.baseUrl = server.url();
        AppConfig.accessToken = bearer;
        branches.loadNextPage();
        // With URL and token restored, another attempt reaches the server. Two page-2 requests in
        // total must be recorded since the baseline.
        waitFor(() -> server.requests().stream().skip(seen).filter(page2::equals).count() == 2);
        idle(100);
        // Page 2 ends the paging, so page 3 is never requested.
        assertFalse(server.requests().toString().contains("brandId=1&pageNumber=3"));
    }

    @Test
    public void linkRowsOpenNothingForAnEmptyUrlOrOneTheFreshDetailsDropped() throws Exception {
        signIn("+201015000007", true);
        // The cached details hold an empty Facebook URL and a Twitter URL that the fresh reply
        // does not carry.
        cache(ApiClient.baseUrl + "Brand/GetBrandDetails?brandId=2", "{\"Description\":\"Old text\",\"FaceBookUrl\":\"\",\"TiwtterUrl\":\"https://twitter.example.com/old\"}");
        Brands brands;
        synchronized (server) {
            brands = started(Brands.class, new Intent(app, Brands.class).putExtra("Title", "Bean and Brew").putExtra("id", "2"));
            idle(600);
            // Tapping the row with an empty URL must start nothing. The null check at the end
            // covers this too, because nothing polls the queue in between.
            brands.findViewById(R.id.facebookLayout).performClick();
        }
        waitFor(() -> !text(brands, R.id.description).startsWith("Old"));
        idle(600);
        // The Twitter row stays visible from the cached data, yet its tap after the fresh details
        // must open nothing.
        assertEquals(View.VISIBLE, brands.findViewById(R.id.twitterLayout).getVisibility());
        brands.findViewById(R.id.twitterLayout).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
