/*
 * Shows the user's rewards as a paged list. onCreate requests page 1, reformats each expiry date,
 * and then either fills the list or shows the empty background. loadNextPage requests the
 * following pages one at a time and appends them to the same list, using noMorePages both as an
 * in-flight lock and as an end-of-data marker. pageNumber is advanced before each request and put
 * back when the request fails or cannot be sent, so the same page is asked for again. A delayed
 * task hides the progress bar after seven seconds unless a callback removes it first.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.adapter.RewardsAdapter;
import com.torremex.www.wish.items.RewardItems;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/* RewardsListActivity shows list of requested "Rewards" */
public class RewardsListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialMenuDrawable menuIcon;
    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RewardsAdapter adapter;
    private ImageView logoImage;
    private ImageView notificationIcon;
    private LinearLayout emptyBackground;

    //These are for endless list so when you reach the end of the list, it loads more
    private boolean noMorePages; // Set while a page is loading or when no more pages are left
    /**
     * Number of the last page requested; onCreate loads page 1 itself, so the first loadNextPage
     * call asks for 2.
     */
    private int pageNumber = 1; // Current page number
    /**
     * Created on the main thread, so hideProgressTask runs on the UI thread; it must be posted and
     * removed through this same handler.
     */
    private Handler handler = new Handler();
    /**
     * Holds every reward shown; later pages are appended to its model list, which is the list the
     * adapter is given.
     */
    private RewardItems rewardItems;
    /**
     * Latest page from loadNextPage, kept only until its items are moved into rewardItems.
     */
    private RewardItems pageItems;

    /*  Close progress dialog */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /*  Initialize views  */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the spinner with colorPrimaryDark in MULTIPLY mode.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        emptyBackground = (LinearLayout) findViewById(R.id.backgroundEmpty);
        emptyText = (TextView) findViewById(R.id.textEmpty);
    }

    /*  Setup user interface  */
    private void setupUi() {

        // Slide transition for entering this activity
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, RewardsListActivity.class, "RewardsListActivity"));
        setContentView(R.layout.activity_rewards_list);
        bindViews();
        // Drawable fixed in the arrow state, which serves as the toolbar's back button below.
        menuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);


        // Makes the toolbar background fully opaque; onResume repeats this each time the screen
        // comes back.
        toolbar.getBackground().setAlpha(255);

        /*  Back arrow clicked for ending this activity */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.MyRewards_st));


        // "ar" mirrors the arrow for right-to-left layouts and "en" keeps it left-to-right; any
        // other code, or null, leaves the drawable's default direction.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar"))
                menuIcon.setRTLEnabled(true);
            else if (AppConfig.languageCode.equals("en"))
                menuIcon.setRTLEnabled(false);
        }

        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        // Empty-state background and text, which onCreate makes visible when page 1 has no
        // rewards.
        emptyBackground.setBackgroundResource(R.drawable.empti_reward);
        emptyText.setText(getResources().getString(R.string.RewardsEmpty_st));

    }

    /** Show the loaded rewards, creating the adapter on first use and updating it afterwards */
    private void showRewards() {

        // Hides the progress bar in both branches.
        progressBar.setVisibility(View.GONE);
        // The adapter is created once with rewardItems' model list; later calls pass that same
        // list after new pages have been appended to it.
        if (adapter == null) {

            adapter = new RewardsAdapter(this, R.layout.rewards_items, rewardItems.getRewardModel(),this);
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(rewardItems.getRewardModel());
        }
    }

    /** Change the date of each reward to the form "yyyy-MM-dd" */
    private void formatDates(RewardItems items) {
        // The pattern covers only the date, and SimpleDateFormat.parse reads just the leading part
        // of the string, so a value shaped like yyyy-MM-ddTHH:mm:ss becomes midnight of that date
        // in the default time zone, and its time is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();
        if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
            for (int i = 0; i < items.getRewardModel().size(); i++) {
                String dateTime = items.getRewardModel().get(i).getExpiryDate();
                dateTime = dateTime.replace("T", " ");

                long milliseconds = 0;
                try {
                    Date d = sdf.parse(dateTime.trim());
                    milliseconds = d.getTime();
                    // Shift by the current time zone offset in whole minutes
                    int offset = timeZone.getOffset(date.getTime()) / (60 * 1000);
                    milliseconds += TimeUnit.MINUTES.toMillis(offset);

                } catch (ParseException exception) {
                    // An unparseable date falls back to the current time, so that reward shows
                    // today's date.
                    milliseconds = System.currentTimeMillis();
                }
                // The millisecond count is passed to AppUtils.formatTimestamp as a string, and the
                // result overwrites the expiry date inside the item itself.
                String startTime = AppUtils.formatTimestamp(String.valueOf(milliseconds), "yyyy-MM-dd");
                items.getRewardModel().get(i).setExpiryDate(startTime);
            }
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /* Load List items */
    public void loadNextPage() {
        // Returns at once while a page is in flight, or after an empty page has marked the end.
        if (noMorePages) { // Loading in progress or no data in next pages
            return;
        }
        // Set before the request so repeated calls cannot send the same page twice while it loads.
        noMorePages = true;
        pageNumber++;
        // Offline, nothing is requested and the flag and page are put back for the next try.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            // Hides the progress bar after 7000 ms unless a callback removes this task first.
            handler.postDelayed(hideProgressTask, 7000);
            // pageNumber is sent as a string; the first call after onCreate sends "2".
            Call<RewardItems> call = ApiClient.getInstance(RewardsListActivity.this).getService().fetchRewards(pageNumber + "", AppConfig.accessToken,AppConfig.languageId);
            call.enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(hideProgressTask);
                    if (response.body() != null) {
                        pageItems = response.body();
                        if (pageItems != null) {
                            // A page with at least one reward reopens loading; an empty page or a
                            // null model list keeps noMorePages set, which ends paging.
                            if (pageItems.getRewardModel() != null && pageItems.getRewardModel().size() >= 1) {
                                noMorePages = false;
                                // Only the new page is formatted: the offset shift would move
                                // the dates already shown once more.
                                formatDates(pageItems);
                                // Relies on rewardItems having been set by the page-1 response in
                                // onCreate.
                                rewardItems.getRewardModel().addAll(pageItems.getRewardModel());
                                showRewards();
                            } else {
                                // There are no data in next pages then stop loading
                                noMorePages = true;
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // An error status: the page is asked for again on the next scroll
                        progressBar.setVisibility(View.GONE);
                        // Error status without a body: loading reopens and the page number steps
                        // back, so the same page is requested again.
                        noMorePages = false;
                        pageNumber--;
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                    // Same recovery as an error status: the next call asks for the page that
                    // failed.
                    noMorePages = false;
                    pageNumber--;
                }
            });
        } else {
            noMorePages = false;
            pageNumber--;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUi must run first, because everything below uses the views it binds.
        setupUi();
        // load tokens
        AppUtils.loadTokens(this);
        // Check internet connection to show dialog or not
        boolean isInternetConnected = DialogUtils.checkInternetConnection(this, true);
        // Do nothing until connect to internet
        if (!isInternetConnected) {
            // Offline: returns with no request sent, an empty list and no spinner shown.
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(hideProgressTask, 7000);
        // The first page is always requested as "1", independent of pageNumber.
        Call<RewardItems> call = ApiClient.getInstance(RewardsListActivity.this).getService().fetchRewards("1", AppConfig.accessToken,AppConfig.languageId);
        call.enqueue(new Callback<RewardItems>() {
            @Override
            public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                handler.removeCallbacks(hideProgressTask);
                if (response.body() != null) {
                    rewardItems = response.body();
                    if (rewardItems != null) {
                        // No rewards: shows the empty background and stops, with no adapter set on
                        // the list.
                        if (rewardItems.getRewardModel() == null || rewardItems.getRewardModel().size() <= 0) {
                            emptyBackground.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            emptyBackground.setVisibility(View.GONE);
                            // Formatted before showRewards, so the adapter receives the converted
                            // dates.
                            formatDates(rewardItems);
                            showRewards();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Error status without a body: only a toast is shown, and the list stays
                    // empty.
                    AppUtils.showToast(RewardsListActivity.this, "Something went wrong Please Try Later");
                }
            }

            @Override
            public void onFailure(Call<RewardItems> call, Throwable t) {
                handler.removeCallbacks(hideProgressTask);
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(RewardsListActivity.this, "Something went wrong Please Try Later");
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slide transition after leaving this activity
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the toolbar background back to fully opaque each time the activity returns to the
        // foreground.
        toolbar.getBackground().setAlpha(255);

    }

}
