/*
 * Lists the branches of one brand, fetched page by page, and opens BranchDetails for the tapped
 * branch. onCreate shows a spinner that hides itself after 7 seconds and asks the session cache
 * for page 1. onDataReceived shows any cached copy, then always requests page 1 from the network.
 * FirstPageCallback replaces the list with that answer and saves it back to the cache under the
 * same URL key. Later pages come through loadNextPage and NextPageCallback, which append to the
 * same list. The loading flag and pageNumber keep at most one page request running and record how
 * far paging has got.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wish.adapter.BranchesAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.requests.ApiListener;
import com.torremex.www.wish.items.BranchesListItems;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Branches extends AppCompatActivity implements AdapterView.OnItemClickListener, ApiListener {

    private ListView listView;
    /**
     * branches holds every branch shown so far and is the list the adapter and onItemClick index
     * into; pageBranches holds only the last page received.
     */
    private BranchesListItems branches, pageBranches;
    private Intent intent;
    private BranchesAdapter adapter;
    private String brandId;
    private Toolbar toolbar;
    private ImageView logoImage,notificationIcon;
    private ApiHandlers apiHandlers;
    private MaterialMenuDrawable menuIcon;
    private Type listType;
    private FirstPageCallback firstPageCallback = new FirstPageCallback();
    private NextPageCallback nextPageCallback = new NextPageCallback();
    /**
     * Number of the last page requested; page 1 is fetched separately and never changes it, so the
     * first loadNextPage asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * True while a page request is running, and while a cached page 1 waits for its network copy,
     * which replaces the list. It stays true after an empty page arrives, which stops further
     * paging. A page with at least one branch, an answer for page 1 or a failed request clears it.
     */
    private boolean loading;
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    /**
     * Fallback that hides the spinner if no answer has come within 7 seconds; the response
     * callbacks cancel it once they run.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Sends page "1" directly and leaves pageNumber unchanged.
     */
    private void fetchFirstPage() {

        ApiClient.getInstance(this).getService()
                .getBranches(brandId, "1", AppConfig.accessToken, AppConfig.languageId).enqueue(firstPageCallback);

    }



    /**
     * The first call creates the adapter with this activity as its listener; later calls pass the
     * current list to updateItems, which covers both a list replaced by page 1 and one grown by
     * addAll.
     */
    private void showBranchList() {


        if (adapter == null) {

            adapter = new BranchesAdapter(this, R.layout.branches_items, branches.getBranches(), this);
            listView.setAdapter(adapter);


        } else {

            adapter.updateItems(branches.getBranches());


        }


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Branches.class , "Branches"));
        setContentView(R.layout.branches);

        apiHandlers = new ApiHandlers(this);
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // Hides the spinner after 7 seconds even if no answer arrives.
        handler.postDelayed(hideProgressTask, 7000);
        toolbar = findViewById(R.id.toolbar);
        logoImage = findViewById(R.id.logo);
        notificationIcon = findViewById(R.id.notification);

        menuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.getBackground().setAlpha(0xFF);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (AppConfig.languageCode != null)

            if (AppConfig.languageCode.equals("ar")) {
                menuIcon.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                menuIcon.setRTLEnabled(false);
            }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.Branches_st));


        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);

        // Read before the cache key below is built from it.
        brandId = getIntent().getStringExtra("Id");


        // The key must match the URL used in FirstPageCallback's save exactly, or the cached page
        // is never found. The result arrives in onDataReceived.
        AppConfig.appSession.getCachedResponse(ApiClient.baseUrl + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1", 0, this, apiHandlers.dbHelper, apiHandlers.database);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes into branches, the list the adapter was given.
        intent = new Intent(this, BranchDetails.class);
        intent.putExtra("Title", branches.getBranches().get(position).getName());
        // The id is turned into a String because BranchDetails reads it with getString; any other
        // extra type would come back null there.
        intent.putExtra("id", "" + branches.getBranches().get(position).getId());
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(0xFF);
    }


    /**
     * Only onDataReceived among the cache callbacks needs handling here.
     */
    @Override
    public void onRequestStarted(String url, int code) {

    }

    @Override
    public void onDataReceived(String url, String data, int code) {

        // data is null when nothing is cached under the key; in both branches page 1 is then
        // fetched from the network.
        if (data != null) {
            // The TypeToken supplies the Type Gson needs to parse the cached JSON back into
            // BranchesListItems.
            listType = new TypeToken<BranchesListItems>() {
            }.getType();


            branches = AppConfig.gson.fromJson(data, listType);

            // Pages appended to the cached list would be lost when the network copy replaces it.
            loading = true;
            showBranchList();

            fetchFirstPage();
        } else {
            fetchFirstPage();
        }
    }

    @Override
    public void onRequestFailed(String url, int code) {
    }

    @Override
    public void onRequestDone(String url, final String data, final int code) {
    }


    private class FirstPageCallback implements Callback<BranchesListItems> {

        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {

            // This answer hides the spinner itself, so the 7-second fallback is cancelled.
            handler.removeCallbacks(hideProgressTask);
            progressBar.setVisibility(View.GONE);
            // Cleared for any answer, even one with a null body, so paging can start.
            loading = false;
            if (response.body() != null) {

                branches = response.body();

                if (branches != null) {

                    showBranchList();

                    Gson gson = new Gson();
                    // Serialising the body back to JSON stores exactly what is shown, which
                    // onDataReceived parses on the next launch.
                    String data = gson.toJson(response.body());
                    // The key and request code 0 match the lookup in onCreate.
                    AppConfig.appSession.saveCachedResponse(ApiClient.baseUrl + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1", data, 0, null, apiHandlers.dbHelper, apiHandlers.database);
                }

            }


        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            loading = false;
        }
    }

    private class NextPageCallback implements Callback<BranchesListItems> {

        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
            handler.removeCallbacks(hideProgressTask);
            if (response.body() != null) {

                pageBranches = response.body();

                if (pageBranches != null) {

                    // Example: page 2 with 5 branches is appended to the 10 from page 1, giving 15
                    // rows and clearing loading; an empty page 3 sets loading, so every later
                    // loadNextPage returns at once.
                    if (pageBranches.getBranches() != null && pageBranches.getBranches().size() >= 1) {

                        loading = false;

                        branches.getBranches().addAll(pageBranches.getBranches());
                        showBranchList();


                    } else {
                        loading = true;
                    }

                    progressBar.setVisibility(View.GONE);


                }

            } else {
                // An error status: the same page is asked for again on the next scroll to the end.
                loading = false;
                // Example: an error for page 3 takes pageNumber back to 2, so the next call raises
                // it to 3 again.
                pageNumber--;
                progressBar.setVisibility(View.GONE);
            }


        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            handler.removeCallbacks(hideProgressTask);
            loading = false;
            // Same rollback as for an error status, plus a message about the connection.
            pageNumber--;
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(Branches.this, getString(R.string.NoInternet_st));
        }
    }


    // Requests the next page of branches unless a request is running or no pages are left.
    public void loadNextPage() {
        // Blocks a second request while one runs, and all requests once an empty page has arrived.
        if (loading)
            return;

        // The request goes out only when connected. Offline, nothing changes, so a later call tries
        // the same page again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loading = true;
            // Raised before the request so it carries the new number; the callbacks lower it again
            // if that page fails.
            pageNumber++;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 7000);
            ApiClient.getInstance(this).getService()
                    .getBranches(brandId, "" + pageNumber, AppConfig.accessToken, AppConfig.languageId).enqueue(nextPageCallback);
        }

    }
}
