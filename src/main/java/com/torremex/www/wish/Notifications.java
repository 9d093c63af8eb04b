/*
 * Shows the user's notifications in a list that grows a page at a time. onCreate sets up a back
 * arrow that finishes the activity and calls loadMore() once a connection check passes. loadMore()
 * requests the next page. The first non-empty page creates the adapter over its list, and later
 * pages are appended to that list. noMorePages and pageNumber are shared between loadMore() and
 * its callback, which ApiClient runs on the main thread.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.adapter.NotificationAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.NotificationItems;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/* Notifications lists the user's notifications page by page; the server marks them read as it lists them */
public class Notifications extends AppCompatActivity {
    private ListView listView;
    private ProgressBar progressBar;
    private NotificationAdapter adapter;
    private NotificationItems notificationItems;
    private boolean noMorePages; // Set while a page is loading or when no more pages are left
    /**
     * Holds the number of the last page requested. Pages are 1-based, because the first loadMore()
     * raises 0 to 1 before sending it.
     */
    private int pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Notifications.class, "Notifications"));
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.notification)).setVisibility(View.GONE);
        MaterialMenuDrawable menuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // The arrow is mirrored only when the language code is "ar". The constant comes first, so
        // a null code gives false.
        menuIcon.setRTLEnabled("ar".equals(AppConfig.languageCode));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        AppUtils.loadTokens(this);
        if (DialogUtils.checkInternetConnection(this, true)) {
            loadMore();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /* Loads the next page; the adapter calls it when the last rows are bound */
    public void loadMore() {
        if (noMorePages) {
            return;
        }
        // Set before the request so calls made while it is in flight return at once. Only a
        // non-empty page or a failure clears it again.
        noMorePages = true;
        pageNumber++;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(this).getService().getNotifications(pageNumber + "", AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                progressBar.setVisibility(View.GONE);
                NotificationItems page = response.body();
                // A 401 logs the user out. That, a null body, a missing list and an empty page all
                // leave noMorePages set, so paging stops for good.
                if (response.code() == 401) {
                    AppUtils.logout(Notifications.this);
                } else if (page != null && page.getNotificationList() != null && page.getNotificationList().size() > 0) {
                    noMorePages = false;
                    if (notificationItems == null) {
                        notificationItems = page;
                        // The adapter receives the first page's list itself, so new rows appear
                        // through the later addAll into that list plus notifyDataSetChanged.
                        adapter = new NotificationAdapter(Notifications.this, R.layout.notification_item, notificationItems.getNotificationList(), Notifications.this);
                        listView.setAdapter(adapter);
                    } else {
                        notificationItems.getNotificationList().addAll(page.getNotificationList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A network failure undoes the increment, so the next loadMore() asks for the same
                // page again. For example, if page 3 fails, pageNumber goes back to 2 and the
                // retry sends "3".
                noMorePages = false;
                pageNumber--;
            }
        });
    }
}
