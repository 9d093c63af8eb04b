/*
 * Drives the home screen: it lists the merchant's brands, runs a location-based branch check-in,
 * keeps the notification badge current and turns push extras into dialogs, a rate prompt or a
 * prize wheel. onCreate restores tokens, locale and tier theme before building views and
 * listeners, then shows cached brands and refreshes them from the server. Results come back
 * through Retrofit callbacks and ApiListener methods, which fill fields such as brands and
 * branches and the dialog references. Static AppConfig values (tokens, language id, tier, open
 * count) are shared with other screens, and the static current points here while the activity is
 * in use.
 */
package com.torremex.www.wish;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.adapter.AllBranchesAdapter;
import com.torremex.www.wish.adapter.BrandsAdapter;
import com.torremex.www.wish.adapter.WithinRangeBranchesAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.api.ApiService;
import com.torremex.www.wish.items.BranchesLocation;
import com.torremex.www.wish.items.BrandsItems;
import com.torremex.www.wish.items.DataResponse;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.items.RewardDialogModel;
import com.torremex.www.wish.items.UnreadNotiModel;
import com.torremex.www.wish.items.VerifyMobileNumber;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.requests.ApiListener;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.BadgeView;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.DrawerBuilder;
import com.torremex.www.wish.utils.GPSTracker;
import com.torremex.www.wish.utils.RoundedCornerTransform;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Its ApiListener methods receive the results of the AppConfig.appSession cache calls made with
 * this as listener: the cached brand page and the stored open count.
 */
public class Master extends AppCompatActivity implements ApiListener {
    /**
     * Set in onCreate and onResume and cleared in onPause, onDestroy and the back exit, so it is
     * null while the activity is paused or gone.
     */
    public static Master current;
    private ListView brandsList;
    /**
     * Filled either from the cached JSON in onDataReceived or from BrandsCallback. Brand taps
     * index into its data by list position, so it must be the same list the adapter shows.
     */
    private BrandsItems brands;
    private Type brandsType;
    /**
     * Built on the first showBrands call and only given new items after that, so the ListView
     * keeps one adapter for its lifetime.
     */
    private BrandsAdapter brandsAdapter;
    private Toolbar toolbar;
    private GPSTracker locationTracker;
    private MaterialMenuDrawable materialMenu;
    private Drawer drawerHelper;
    private ApiHandlers requestCallbacks;
    /**
     * The gcm values are read from launch extras by handleIntent or handleDialogIntent. branchId
     * is set by showRateUsDialog and read by buildFeedbackBody when the rating is sent.
     */
    private String gcmType= "", gcmBody, gcmId = "", branchId;
    /**
     * Reassigned for each navigation started from a notification dialog, so it holds only the most
     * recent one.
     */
    private Intent pendingIntent;
    /**
     * Package-private so WheelSpinListener and WheelHideTask can show, fade and hide the wheel
     * views from outside the class.
     */
    RelativeLayout wheelLayout;
    ImageView wheelIcon, wheelLogoIcon;
    /**
     * Reassigned for each delayed notification action and by WheelSpinListener, so it refers to
     * the last Handler created.
     */
    Handler handler;

    /**
     * Wraps the base context with Calligraphy so the custom fonts apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private LinearLayout checkInLayout;
    /**
     * Requested with code 17 in the check-in listener. onRequestPermissionsResult matches that
     * code.
     */
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private BadgeView badgeView;
    /**
     * Reset to 0 and then set from the server count on each unread-count response; the badge
     * appears only when it is above zero.
     */
    private int unreadCount=0;
    private ImageView giftsImage, checkInImage, pointsImage, notificationIcon, logo;

    private TextView giftsTxt, checkInTxt, pointsTxt;

    /**
     * The latest check-in lookup result. It stays null until the first response with a body, and
     * the branch pickers and onBranchSelected all read from it.
     */
    private BranchesLocation branches;
    private LinearLayout branchesLayout;

    /**
     * Each callback object is reused for every request of its kind, so all responses of that kind
     * go through the same handler.
     */
    private BranchesCallback branchesCallback = new BranchesCallback();
    private BrandsCallback brandsCallback = new BrandsCallback();
    private UnreadCountCallback unreadCallback = new UnreadCountCallback();
    private ListView branchesList;
    private WithinRangeBranchesAdapter withinRangeAdapter;

    /**
     * Tells onBranchSelected which list a tapped position refers to. It must match the adapter
     * currently on branchesList.
     */
    private boolean showingAllBranches = false;
    private AllBranchesAdapter allBranchesAdapter;

    private TextView descriptionTxt, branchNameTxt, okTxt, cancelTxt;
    private LinearLayout eventsLayout;
    /**
     * Non-null while the draw dialog is open. showRateUsDialog checks it and does nothing while it
     * is set.
     */
    private Dialog drawDialog;
    /**
     * Holds the open rate-us dialog so its button callbacks, showDrawDialog and showDrawWheel can
     * dismiss it. It is nulled on each dismissal.
     */
    private MaterialDialog rateDialog;
    private EditText feedbackEdit;
    private RatingBar ratingBar;
    private LinearLayout rateUsContainer;
    private TextView rateUsDesc;

    /**
     * Routes the back key through handleBackPress so open overlays close before the screen does.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide animation for entering this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Tokens are loaded from storage first so the null check below sees any access token that
        // was saved earlier.
        AppUtils.loadTokens(this);

        // If there is still no access token, one is requested. It arrives asynchronously, so the
        // calls made later in this onCreate read accessToken before the response lands.
        if (AppConfig.accessToken == null) {
            setupApiClient();
        }

        // The locale is applied before initViews so setContentView inflates with the chosen
        // language. initViews has to run before applyTierTheme, which paints checkInImage and
        // logo.
        applyLocale();
        initViews();
        applyTierTheme();

        // ApiHandlers supplies the dbHelper and database that every appSession cache call below
        // needs, so it must exist before them.
        requestCallbacks = new ApiHandlers(this);
        // Cached brands arrive in onDataReceived, which then asks the server for fresh ones
        AppConfig.appSession.getCachedResponse(ApiClient.baseUrl +"Brand/GetMerchantBrands?merchantId=1&pageNumber=1", 0, this, requestCallbacks.dbHelper, requestCallbacks.database);
        // Listeners are bound after initViews because they attach to views it looks up.
        bindClickListeners();
        // On success the tier response is stored and the theme is applied again, replacing the
        // stored tier used a few lines above.
        fetchUserTier();

        // A launch with this extra arms openAppPending so the open-app reward is fetched once. It
        // also reads the stored open count, which comes back in onRequestDone.
        if (getIntent().hasExtra("openAppCount")) {
            openAppPending = true;
            AppConfig.appSession.getValue("openAppCount", 0, this, requestCallbacks.dbHelper, requestCallbacks.database);
        }

        Intent intent = getIntent();
        // The "OneSignal" extra selects the confirm-first dialogs of handleDialogIntent; other
        // launches use handleIntent, which for rewards opens the target screen straight away.
        if (intent.hasExtra("OneSignal")) {
            handleDialogIntent(intent);
        } else {
            handleIntent(intent);
        }

        // Push registration runs only until a player id has been stored.
        if (AppUtils.getStoredString("playerId", this) == null) {
            registerPlayerId();
        }

        current = this;
    }

    /**
     * Clears current when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        current = null;
    }

    /**
     * Plays the slide transition again when leaving and clears current, so nothing reaches this
     * activity through it while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        current = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 17 is the request code used by the check-in click listener for the location
            // permission.
            case 17:
                // An empty results array, which Android returns when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkInWithLocation();
                } else {
                    Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Restores the toolbar background alpha, resets the drawer to its first item and refreshes the
     * unread count each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);

        if (drawerHelper != null) {
            // The second argument false selects item 0 without running its click action.
            drawerHelper.setSelection(0L, false);
        }

        current = this;
        // The unread count is requested only when a session token exists, but the request itself
        // sends the access token.
        if (AppConfig.sessionToken != null) {
            ApiClient.getInstance(this).getService().getUnreadCount(AppConfig.accessToken, AppConfig.languageId).enqueue(unreadCallback);
        }
    }

    /**
     * The adapter is created once, and later calls only swap its items. It is attached on every
     * call, since the other picker may have attached its own since. showingAllBranches must match
     * what onBranchSelected will index.
     */
    private void showWithinRangeBranches() {
        showingAllBranches = false;
        if (withinRangeAdapter == null) {
            withinRangeAdapter = new WithinRangeBranchesAdapter(this, R.layout.home_branches_items, branches.getData().getWithinTheRangeBranches());
        } else {
            withinRangeAdapter.updateItems(branches.getData().getWithinTheRangeBranches());
        }
        branchesList.setAdapter(withinRangeAdapter);
    }

    /**
     * Same flow as showWithinRangeBranches, for the full branch list. Setting showingAllBranches
     * true makes onBranchSelected index getAllBranches.
     */
    private void showAllBranches() {
        showingAllBranches = true;
        if (allBranchesAdapter == null) {
            allBranchesAdapter = new AllBranchesAdapter(this, R.layout.home_branches_items, branches.getData().getAllBranches());
        } else {
            allBranchesAdapter.updateItems(branches.getData().getAllBranches());
        }
        branchesList.setAdapter(allBranchesAdapter);
    }

    /**
     * languageCode holds the stored language code, and languageId gets "1" for Arabic and "2" for
     * anything else. That value goes out with every API call. When nothing is stored, the locale
     * and languageId are left as they were.
     */
    private void applyLocale() {
        AppConfig.languageCode = AppUtils.getStoredString("UserLanguage", this);

        if (AppConfig.languageCode != null) {
            // Only "ar" and "en" change the locale. Any other stored code leaves the locale as it
            // was but still gets languageId "2" below.
            if (AppConfig.languageCode.equals("ar")) {
                Locale restore = new Locale("ar");
                Locale.setDefault(restore);
                // A fresh Configuration carries only the locale, and it is applied to this
                // activity's resources.
                Configuration configuration = new Configuration();
                configuration.locale = restore;
                getResources().updateConfiguration(configuration, null);
            } else if (AppConfig.languageCode.equals("en")) {
                Locale restore = new Locale("en");
                Locale.setDefault(restore);
                Configuration configuration = new Configuration();
                configuration.locale = restore;
                getResources().updateConfiguration(configuration, null);
            }
        }

        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar")) {
                AppConfig.languageId = "1";
            } else {
                AppConfig.languageId = "2";
            }
        }
    }

    /**
     * Expects brands with non-null data. The first call creates and attaches the adapter; later
     * calls only swap its items, so the list is not rebuilt.
     */
    private void showBrands() {
        if (brandsAdapter == null) {
            brandsAdapter = new BrandsAdapter(this, R.layout.brands_items, brands.getData());
            brandsList.setAdapter(brandsAdapter);
        } else {
            brandsAdapter.updateItems(brands.getData());
        }
    }

    private void bindClickListeners() {
        // A brand tap that finds the branch panel open only closes the panel. It does not open the
        // brand screen.
        brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!hideBranchesPanel()) {
                    Intent intent = new Intent(Master.this, Brands.class);
                    // Brand id and name are read from brands at the tapped position and sent as
                    // strings in "id" and "Title".
                    intent.putExtra("id", "" + brands.getData().get(position).getId());
                    intent.putExtra("Title", "" + brands.getData().get(position).getName());
                    // REORDER_TO_FRONT brings an existing Brands instance forward instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply from Android 6.0 (API 23). On older versions the
                // permission is granted at install, so check-in starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(locationPermissions, 17);
                    } else {
                        checkInWithLocation();
                    }
                } else {
                    checkInWithLocation();
                }
            }
        });

        pointsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.this, MyPoints.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        giftsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.this, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        branchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is disabled so repeat taps can't send several check-ins. Both callbacks
                // in onBranchSelected enable it again.
                branchesList.setEnabled(false);
                onBranchSelected(position);
            }
        });

        // A tap on the panel's own background closes it.
        branchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBranchesPanel();
            }
        });

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.this, Notifications.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the rating bar and feedback field that showRateUsDialog looked up, so it only works
     * after that dialog was built. The rating goes out as text, for example 4 stars gives
     * "RateValue": "4.0", and the feedback is trimmed. A JSONException leaves the body null.
     */
    private RequestBody buildFeedbackBody() {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            json.put("BranchId", branchId);
            json.put("RateValue", "" + ratingBar.getRating());
            json.put("FeedBack", feedbackEdit.getText().toString().trim());
            String bodyString = json.toString();
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString);
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * A stored "UserTear" value replaces AppConfig.userTier, and without one the current value
     * stays. Tiers 1 to 3 each set their own check-in and logo drawables; any other tier keeps
     * what the layout or an earlier call set. A stored value that isn't numeric makes parseInt
     * throw.
     */
    private void applyTierTheme() {
        String stored = AppUtils.getStoredString("UserTear", this);
        if (stored != null) {
            AppConfig.userTier = Integer.parseInt(stored);
        }

        switch (AppConfig.userTier) {
            case 1:
                checkInImage.setBackgroundResource(R.drawable.check_in);
                logo.setBackgroundResource(R.drawable.logo_red);
                break;
            case 2:
                checkInImage.setBackgroundResource(R.drawable.check_in_purble);
                logo.setBackgroundResource(R.drawable.logo_purple);
                break;
            case 3:
                checkInImage.setBackgroundResource(R.drawable.check_in_blue);
                logo.setBackgroundResource(R.drawable.logo_blue);
                break;
        }
    }

    /**
     * With no "GCM" extra nothing happens. "Rewards" opens the rewards list at once.
     * "Notification" shows a one-button dialog from the Title and Body extras, falling back to the
     * app name for each. "RateUs" and "Draw" are posted to run one second later on the main
     * thread.
     */
    private void handleIntent(Intent intent) {
        gcmType = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");

        if (gcmType != null) {
            switch (gcmType) {
                case "Rewards":
                    pendingIntent = new Intent(this, RewardsListActivity.class);
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(pendingIntent);
                    break;
                case "Notification":
                    String title = getResources().getString(R.string.app_name);
                    String msg = getResources().getString(R.string.app_name);

                    if (intent.hasExtra("Title")) {
                        title = intent.getStringExtra("Title");
                    }

                    if (intent.hasExtra("Body")) {
                        msg = intent.getStringExtra("Body");
                    }

                    showSimpleDialog(title, msg);
                    break;
                case "RateUs":
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRateUsDialog(gcmId, gcmBody);
                        }
                    }, 1000);
                    break;
                case "Draw":
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The intent parameter is captured by the Runnable, so the wheel reads
                            // ImageURL, Title and Body from it when it fires.
                            showDrawWheel(intent.getStringExtra("ImageURL"), intent.getStringExtra("Title"), intent.getStringExtra("Body"));
                        }
                    }, 1000);
                    break;
            }
        }
    }

    /**
     * Rewards and Notification get a confirm dialog whose content is GCMBody and whose title is
     * the app name; only the positive button opens the target screen. RateUs and Draw behave as in
     * handleIntent.
     */
    private void handleDialogIntent(Intent intent) {
        gcmType = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");
        if (gcmType != null) {
            switch (gcmType) {
                case "Rewards":
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.app_name);
                    builder.content(gcmBody);
                    builder.positiveText(R.string.oK_st);
                    builder.negativeText(R.string.cancel_st);
                    builder.contentColorRes(R.color.colorPrimaryDark);
                    builder.titleColorRes(R.color.colorPrimaryDark);
                    builder.positiveColorRes(R.color.colorPrimaryDark);
                    builder.negativeColorRes(R.color.colorPrimaryDark);
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            pendingIntent = new Intent(Master.this, RewardsListActivity.class);
                            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(pendingIntent);
                        }
                    });
                    // The dialog can't be cancelled by back or an outside tap, so one of its two
                    // buttons has to close it.
                    builder.cancelable(false);
                    builder.show();
                    break;
                case "Notification":
                    MaterialDialog.Builder builder2 = new MaterialDialog.Builder(this);
                    builder2.title(R.string.app_name);
                    builder2.content(gcmBody);
                    builder2.positiveText(R.string.oK_st);
                    builder2.negativeText(R.string.cancel_st);
                    builder2.contentColorRes(R.color.colorPrimaryDark);
                    builder2.titleColorRes(R.color.colorPrimaryDark);
                    builder2.positiveColorRes(R.color.colorPrimaryDark);
                    builder2.negativeColorRes(R.color.colorPrimaryDark);
                    builder2.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            pendingIntent = new Intent(Master.this, Notifications.class);
                            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(pendingIntent);
                        }
                    });
                    builder2.cancelable(false);
                    builder2.show();
                    break;
                case "RateUs":
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRateUsDialog(gcmId, gcmBody);
                        }
                    }, 1000);
                    break;

                case "Draw":
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDrawWheel(intent.getStringExtra("ImageURL"), intent.getStringExtra("Title"), intent.getStringExtra("Body"));
                        }
                    }, 1000);
                    break;
            }
        }
    }

    /**
     * Fades check-in back after 750 ms, then greys all three tiles at 1000 ms. Callers that want
     * the tiles usable again post setCheckInEnabled(true) at 1100 ms so it lands after this
     * disable. Paths that post nothing leave the tiles greyed until the panel is hidden or a
     * check-in succeeds.
     */
    private void revealCheckIn() {
        checkInImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeIn).playOn(checkInImage);
            }
        }, 750);
        checkInTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeIn).playOn(checkInTxt);
            }
        }, 750);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCheckInEnabled(false);
            }
        }, 1000);
    }

    /**
     * Images fade in at 500 ms and labels at 1200 ms, each turned VISIBLE first because initViews
     * left them INVISIBLE.
     */
    private void animateTilesIn() {
        giftsImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftsImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
            }
        }, 500);
        pointsImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                pointsImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
            }
        }, 500);
        checkInImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(checkInImage);
            }
        }, 500);

        giftsTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftsTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(giftsTxt);
            }
        }, 1200);
        pointsTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                pointsTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(pointsTxt);
            }
        }, 1200);
        checkInTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(checkInTxt);
            }
        }, 1200);
    }

    /**
     * Builds its own Retrofit client on ApiClient.baseUrl and swaps the session token for an
     * access token. Callbacks run on ApiClient.mainThread. A failed call leaves accessToken null.
     */
    private void setupApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ApiClient.baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.callbackExecutor(ApiClient.mainThread);
        Retrofit retrofit = builder.build();
        retrofit.create(ApiService.class).getAccessToken(AppConfig.sessionToken).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> respon) {
                if (respon.isSuccessful() && respon.body() != null) {
                    // accessToken holds the access token, stored with its "bearer " prefix, for
                    // example "bearer abc". On failure nothing is stored and it stays null.
                    AppConfig.accessToken = "bearer " + respon.body().getData();
                    AppUtils.putStoredString("AccessToken", AppConfig.accessToken, Master.this);
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Requests brand page 1 of merchant 1, the same page whose URL is the cache key, and
     * BrandsCallback caches the reply under that key.
     */
    private void fetchProfileData() {
        ApiClient.getInstance(this).getService().getBrands("1", "1", AppConfig.accessToken, AppConfig.languageId).enqueue(brandsCallback);
    }

    /**
     * Creates a new GPSTracker per tap. With a location and a connection, it fades check-in out,
     * spins the gifts and points tiles and sends the coordinates as text (latitude 24.7 becomes
     * "24.7"). BranchesCallback stops the spins. Without a location it shows the tracker's
     * settings alert instead.
     */
    private void checkInWithLocation() {
        locationTracker = new GPSTracker(this);

        if (locationTracker.canGetLocation() == true) {
            double latitude = locationTracker.getLatitude();
            double longitude = locationTracker.getLongitude();
            if (DialogUtils.checkInternetConnection(this, false) == true) {
                YoYo.with(Techniques.FadeOut).playOn(checkInImage);
                YoYo.with(Techniques.FadeOut).playOn(checkInTxt);
                spinView(giftsImage);
                spinView(pointsImage);
                ApiClient.getInstance(this).getService().getBranchesByLocation(latitude + "", longitude + "", AppConfig.accessToken, AppConfig.languageId).enqueue(branchesCallback);
            }
        } else {
            locationTracker.showSettingsAlert(this);
        }
    }

    /**
     * One full turn around the view's centre every 1500 ms, repeating without end.
     * BranchesCallback ends it by calling setAnimation(null) on the view.
     */
    private void spinView(View view) {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(1500);
        view.startAnimation(rotateAnim);
    }

    /**
     * When notifications are off, or no user id is known yet, it waits for a subscription change.
     * Each observer stores and sends the first non-null id it sees, then removes itself, so it
     * runs once. When an id is already known, it is stored and sent right away.
     */
    private void registerPlayerId() {
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();

        if (!status.getPermissionStatus().getEnabled()) {
            OneSignal.addSubscriptionObserver(new com.onesignal.OSSubscriptionObserver() {
                public void onOSSubscriptionChanged(com.onesignal.OSSubscriptionStateChanges osSubscriptionStateChanges) {
                    String playerId = osSubscriptionStateChanges.getTo().getUserId();

                    if (playerId != null) {
                        AppUtils.putStoredString("playerId", playerId, Master.this);
                        sendPlayerId(playerId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });

            return;
        }

        String userId = status.getSubscriptionStatus().getUserId();
        status.getSubscriptionStatus().getPushToken();

        if (userId != null) {
            AppUtils.putStoredString("playerId", userId, Master.this);
            sendPlayerId(userId);
        } else {
            OneSignal.addSubscriptionObserver(new com.onesignal.OSSubscriptionObserver() {
                public void onOSSubscriptionChanged(com.onesignal.OSSubscriptionStateChanges osSubscriptionStateChanges) {
                    String playerId = osSubscriptionStateChanges.getTo().getUserId();

                    if (playerId != null) {
                        AppUtils.putStoredString("playerId", playerId, Master.this);
                        sendPlayerId(playerId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        }
    }

    /**
     * True only after a launch with the openAppCount extra. fetchOpenAppReward clears it before
     * its request, so the reward is fetched at most once per instance even though every onResume
     * checks the unread count.
     */
    private boolean openAppPending = false;
    private void fetchOpenAppReward() {
        if (!openAppPending) {
            return;
        }
        openAppPending = false;
        // The reward overlay opens 1500 ms after a response that reports success. Any other
        // outcome is ignored.
        ApiClient.getInstance(this).getService().getOpenAppReward(AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<RewardDialogModel>() {
            @Override
            public void onResponse(Call<RewardDialogModel> call, Response<RewardDialogModel> respon) {
                if (respon.body() != null) {
                    if (respon.body().getIsSucceeded()) {
                        final RewardDialogModel rewardData = respon.body();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRewardDialog(rewardData);
                            }
                        }, 1500);
                    }
                }
            }

            @Override
            public void onFailure(Call<RewardDialogModel> call, Throwable t) {
            }
        });
    }

    /**
     * On success the tier (for example "2") is parsed, stored as "UserTear" and applied with
     * applyTierTheme, which reads the stored value back. Failures keep the tier already shown.
     */
    private void fetchUserTier() {
        ApiClient.getInstance(this).getService().getUserTier(AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<VerifyMobileNumber>() {
            @Override
            public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> respon) {
                if (respon.body() != null) {
                    VerifyMobileNumber response = respon.body();
                    if (response != null) {
                        if (response.getIsSucceeded()) {
                            AppConfig.userTier = Integer.parseInt(response.getData());
                            AppUtils.putStoredString("UserTear", "" + AppConfig.userTier, Master.this);
                            applyTierTheme();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
            }
        });
    }

    /**
     * setContentView runs first because every lookup below depends on it. The tiles are made
     * INVISIBLE so animateTilesIn can fade them in.
     */
    private void initViews() {
        setContentView(R.layout.activity_master);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        logo = (ImageView) findViewById(R.id.logo);
        brandsList = (ListView) findViewById(R.id.listview);
        checkInLayout = (LinearLayout) findViewById(R.id.checkInLayout);
        branchesLayout = (LinearLayout) findViewById(R.id.branchesLayout);
        branchesList = (ListView) findViewById(R.id.listViewBranches);
        wheelLayout = (RelativeLayout) findViewById(R.id.WheelLayout);
        wheelIcon = (ImageView) findViewById(R.id.wheelIcon);
        wheelLogoIcon = (ImageView) findViewById(R.id.wheelLogoIcon);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        materialMenu = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.getBackground().setAlpha(255);
        // drawerHelper is still null here, as initViews runs only from onCreate; the built drawer
        // is assigned to it on the next line.
        DrawerBuilder drawerBuilder = new DrawerBuilder(drawerHelper, 0);
        drawerHelper = drawerBuilder.buildDrawer(this, toolbar);

        giftsImage = (ImageView) findViewById(R.id.giftsImage);
        checkInImage = (ImageView) findViewById(R.id.checkInImage);
        pointsImage = (ImageView) findViewById(R.id.pointsImage);
        giftsTxt = (TextView) findViewById(R.id.giftsTxt);
        checkInTxt = (TextView) findViewById(R.id.checkInTxt);
        pointsTxt = (TextView) findViewById(R.id.pointsTxt);

        // Tiles are enabled at full alpha before being hidden, so they are usable once they fade
        // in.
        setCheckInEnabled(true);
        giftsImage.setVisibility(View.INVISIBLE);
        checkInImage.setVisibility(View.INVISIBLE);
        pointsImage.setVisibility(View.INVISIBLE);
        giftsTxt.setVisibility(View.INVISIBLE);
        checkInTxt.setVisibility(View.INVISIBLE);
        pointsTxt.setVisibility(View.INVISIBLE);
        animateTilesIn();
    }

    /**
     * Back closes the drawer first if drawerHelper.isDrawerOpen() is true, then the branch panel, and only
     * then leaves the screen.
     */
    public void handleBackPress() {
        if (drawerHelper != null && drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else {
            if (hideBranchesPanel()) {
                return;
            }
            // current is cleared before the activity finishes.
            current = null;
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it closed the panel, so callers such as the back handler and brand taps
     * treat that as the whole action. Closing it also re-enables the tiles that the check-in flow
     * greyed.
     */
    public boolean hideBranchesPanel() {
        if (branchesLayout.getVisibility() == View.VISIBLE) {
            branchesLayout.setVisibility(View.INVISIBLE);
            setCheckInEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancellable rating prompt and vibrates for 750 ms. "Rate it now" opens the store
     * page through a market URI and falls back to the web store page when no app handles that URI.
     * The other two buttons both just dismiss.
     */
    public void showRateAppDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.RateAppTitle_st);
        builder.customView(R.layout.rate_app_dialog, true);
        builder.titleGravity(GravityEnum.CENTER);
        builder.titleColorRes(R.color.colorAccent);
        builder.cancelable(false);
        final MaterialDialog dialog = builder.build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(750);
        View dialogView = dialog.getCustomView();
        if (dialogView != null) {
            TextView rateItNow = (TextView) dialogView.findViewById(R.id.rateItNow);
            TextView noThanks = (TextView) dialogView.findViewById(R.id.ratenothanks);
            TextView remindMeLater = (TextView) dialogView.findViewById(R.id.rateremindme);

            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            noThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            remindMeLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A non-empty list is shown. A body with data, empty or not, is cached as JSON under the page
     * URL that onCreate reads, so the next launch shows it before the network answers. Failures
     * keep whatever the cache showed.
     */
    private class BrandsCallback implements Callback<BrandsItems> {
        @Override
        public void onResponse(Call<BrandsItems> call, Response<BrandsItems> response) {
            if (response.body() != null) {
                brands = response.body();
                if (brands != null) {
                    if (brands.getData() != null) {
                        if (brands.getData().size() > 0) {
                            showBrands();
                        }
                    }
                    Gson client = new Gson();
                    String brandsJson = client.toJson(response.body());
                    AppConfig.appSession.saveCachedResponse(ApiClient.baseUrl + "Brand/GetMerchantBrands?merchantId=1&pageNumber=1", brandsJson, 0, null, requestCallbacks.dbHelper, requestCallbacks.database);
                }
            }
        }

        @Override
        public void onFailure(Call<BrandsItems> call, Throwable t) {
        }
    }

    /**
     * A 401 logs the user out. With allBranches present, the full-list picker opens. Otherwise one
     * in-range branch is checked in directly and several open the in-range picker. When the
     * in-range list is null, the nearest branch is offered in the visit dialog. Every path with a
     * body first calls revealCheckIn.
     */
    private class BranchesCallback implements Callback<BranchesLocation> {
        @Override
        public void onResponse(Call<BranchesLocation> call, Response<BranchesLocation> response) {
            if (response.code() == 401) {
                AppUtils.logout(Master.this);
                return;
            }
            if (response.body() != null) {
                branches = response.body();

                if (branches == null) {
                    return;
                }

                // Fades check-in back in; its 1000 ms disable is undone by the 1100 ms re-enable
                // posted on the paths that have one.
                revealCheckIn();
                if (branches.getData().getAllBranches() == null) {
                    if (branches.getData().getWithinTheRangeBranches() != null) {
                        if (branches.getData().getWithinTheRangeBranches().size() == 1) {
                            // onBranchSelected(0) indexes the in-range list, whichever picker showed last.
                            showingAllBranches = false;
                            // Starts the check-in at once for the single in-range branch, with no
                            // picker.
                            onBranchSelected(0);

                            // Runs at 1100 ms, just after revealCheckIn greys the tiles at 1000
                            // ms, so they end up enabled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCheckInEnabled(true);
                                }
                            }, 1100);

                            // Hiding the tile and clearing its animation after 750 ms ends the
                            // spin that checkInWithLocation started before it fades back in.
                            giftsImage.setVisibility(View.INVISIBLE);
                            giftsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giftsImage.setAnimation(null);
                                    giftsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                                }
                            }, 750);

                            pointsImage.setVisibility(View.INVISIBLE);
                            pointsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pointsImage.setAnimation(null);
                                    pointsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                                }
                            }, 750);
                        } else if (branches.getData().getWithinTheRangeBranches().size() > 1) {
                            // Several in-range branches open the picker. The tiles stay greyed
                            // until the panel is closed or a check-in succeeds.
                            showWithinRangeBranches();

                            // The panel appears 100 ms later and slides in with a fade-up.
                            branchesLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    branchesLayout.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                                }
                            }, 100);

                            giftsImage.setVisibility(View.INVISIBLE);
                            giftsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giftsImage.setAnimation(null);
                                    giftsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                                }
                            }, 750);

                            pointsImage.setVisibility(View.INVISIBLE);
                            pointsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pointsImage.setAnimation(null);
                                    pointsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                                }
                            }, 750);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCheckInEnabled(true);
                            }
                        }, 1100);

                        giftsImage.setVisibility(View.INVISIBLE);
                        giftsImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftsImage.setAnimation(null);
                                giftsImage.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                            }
                        }, 750);

                        pointsImage.setVisibility(View.INVISIBLE);
                        pointsImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pointsImage.setAnimation(null);
                                pointsImage.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                            }
                        }, 750);

                        // With no in-range list, the user is asked to visit the nearest branch,
                        // whose id goes to the dialog as text.
                        showVisitDialog("" + branches.getData().getNearestBranch().getId(), branches.getData().getNearestBranch().getName());
                    }
                } else {
                    // A non-null allBranches list takes priority over the in-range data.
                    showAllBranches();

                    branchesLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            branchesLayout.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                        }
                    }, 100);

                    giftsImage.setVisibility(View.INVISIBLE);
                    giftsImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            giftsImage.setAnimation(null);
                            giftsImage.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                        }
                    }, 750);

                    pointsImage.setVisibility(View.INVISIBLE);
                    pointsImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointsImage.setAnimation(null);
                            pointsImage.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                        }
                    }, 750);
                }
            }
        }

        /**
         * On a failed request, the check-in tile is brought back, the tiles re-enabled at 1100 ms,
         * the two spinning tiles restored and a toast shown.
         */
        @Override
        public void onFailure(Call<BranchesLocation> call, Throwable t) {
            revealCheckIn();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCheckInEnabled(true);
                }
            }, 1100);

            giftsImage.setVisibility(View.INVISIBLE);
            giftsImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftsImage.setAnimation(null);
                    giftsImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                }
            }, 750);

            pointsImage.setVisibility(View.INVISIBLE);
            pointsImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pointsImage.setAnimation(null);
                    pointsImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                }
            }, 750);

            AppUtils.showToast(Master.this, "Something Went Wrong Please Try Again");
        }
    }

    /**
     * Sends the push player id to the server. Both the response and any failure are ignored.
     */
    private void sendPlayerId(String userId) {
        ApiClient.getInstance(this).getService().updatePlayerId(userId, AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> respon) {
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Does nothing while the draw dialog or the wheel is showing. Otherwise it replaces any open
     * rate dialog, stores id as branchId for buildFeedbackBody and shows title above the fixed
     * description text. The dialog is non-cancellable, vibrates for 750 ms and is reached through
     * rateDialog.
     */
    public void showRateUsDialog(String id, String title) {
        if (drawDialog == null && wheelLayout.getVisibility() != View.VISIBLE) {
            if (rateDialog != null) {
                rateDialog.dismiss();
                rateDialog = null;
            }

            branchId = id;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.RateUs_st);
            builder.customView(R.layout.rate_us_dialog, true);
            builder.positiveText(R.string.Send_st);
            builder.negativeText(R.string.cancel_st);
            builder.positiveColorRes(R.color.colorPrimaryDark);
            builder.negativeColorRes(R.color.colorPrimaryDark);
            builder.titleGravity(GravityEnum.CENTER);
            builder.titleColorRes(R.color.white);
            // The dialog paints its own background over the window's, so it is given the same colour
            builder.backgroundColorRes(R.color.colorAccent);
            builder.btnSelector(R.drawable.dialog_selecteor);
            builder.cancelable(false);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    // Dismisses through the rateDialog field, the same dialog the callback
                    // received, then clears it.
                    rateDialog.dismiss();
                    rateDialog = null;
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The dialog is closed before the body is built; buildFeedbackBody still works
                    // because feedbackEdit and ratingBar keep their view references.
                    rateDialog.dismiss();
                    rateDialog = null;
                    RequestBody requestBody = buildFeedbackBody();
                    ApiClient.getInstance(Master.this).getService().rateBranch(requestBody, AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<VerifyMobileNumber>() {
                        @Override
                        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> respon) {
                            // The thank-you toast shows for any response, error codes included.
                            // Network failures are silent.
                            AppUtils.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        }

                        @Override
                        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                        }
                    });
                }
            });
            // The window background is set after build, and it has to be, because getWindow needs
            // the built dialog.
            rateDialog = builder.build();
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            rateDialog.show();
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(750);
            View dialogView = rateDialog.getCustomView();
            if (dialogView != null) {
                feedbackEdit = (EditText) dialogView.findViewById(R.id.FeedBackEdit);
                ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
                TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(R.id.FeedBackTxtInput);
                rateUsContainer = (LinearLayout) dialogView.findViewById(R.id.RateUsContainer);
                rateUsDesc = (TextView) dialogView.findViewById(R.id.rateUsDesc);
                rateUsDesc.setText(title + "\n" + getResources().getString(R.string.rateUsDesc_st));
                // A tap outside the text field drops its focus and hides the keyboard. When no
                // view has focus, a new View is used so the call still has a view to take a token
                // from.
                rateUsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedbackEdit.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getCurrentFocus();
                        if (view == null) {
                            view = new View(Master.this);
                        }
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
        }
    }

    /**
     * Uses the RewardLayout overlay inside the activity rather than a Dialog, filled from the
     * first item of the reward data. The card is INVISIBLE until its fade-up starts, so it doesn't
     * flash at full opacity first. Taps on the overlay, on cancel and on OK all fade it out.
     */
    private void showRewardDialog(RewardDialogModel rewardData) {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.RewardLayout);
        final View rewardDialog = (View) findViewById(R.id.RewardDialog);
        ImageView image = (ImageView) findViewById(R.id.imageReward);
        TextView title = (TextView) findViewById(R.id.titleReward);
        TextView desc = (TextView) findViewById(R.id.descReward);
        TextView cancel = (TextView) findViewById(R.id.CancelReward);
        TextView ok = (TextView) findViewById(R.id.OkReward);

        Picasso.get().load(rewardData.getData().get(0).getImageUrl()).into(image);
        title.setText(rewardData.getData().get(0).getTitle());
        desc.setText(rewardData.getData().get(0).getDescription());
        layout.setVisibility(View.VISIBLE);
        rewardDialog.setVisibility(View.INVISIBLE);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

        YoYo.with(Techniques.FadeInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardDialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(rewardDialog);

        // Consumes taps on the card so they don't reach the overlay behind it
        rewardDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutView(layout);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutView(layout);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutView(layout);

                String url = "" + rewardData.getData().get(0).getRewardUrlLink();
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Shows a non-cancellable dialog with a single OK button in the dialog colour. The button
     * callbacks add nothing to the library's default handling.
     */
    private void showSimpleDialog(String title, String body) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.content(body);
        builder.contentColor(Colors.dialogColor);
        builder.titleColor(Colors.dialogColor);
        builder.positiveColor(Colors.dialogColor);
        builder.positiveText(R.string.oK_st);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {

            }
        });
        builder.cancelable(false);
        builder.show();
    }

    /**
     * The branch id comes from the list showingAllBranches selects, and a null id is sent as "0".
     * On a successful check-in the panel closes, the tiles are re-enabled and a thank-you dialog
     * names the branch at the same position. The list is enabled again after every response and
     * failure.
     */
    private void onBranchSelected(int position) {
        if (branches.getData() != null) {
            int id = 0;
            if (showingAllBranches) {
                if (branches.getData().getAllBranches().get(position).getId() != null) {
                    id = branches.getData().getAllBranches().get(position).getId();
                }
            } else {
                if (branches.getData().getWithinTheRangeBranches().get(position).getId() != null) {
                    id = branches.getData().getWithinTheRangeBranches().get(position).getId();
                }
            }

            ApiClient.getInstance(this).getService().checkIn(id + "", AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<ResendSMS>() {
                @Override
                public void onResponse(Call<ResendSMS> call, Response<ResendSMS> respon) {
                    if (respon.body() != null) {
                        ResendSMS response = respon.body();
                        if (response != null) {
                            if (response.getIsSucceeded()) {
                                branchesLayout.setVisibility(View.INVISIBLE);
                                setCheckInEnabled(true);

                                if (showingAllBranches) {
                                    showThankYouDialog(branches.getData().getAllBranches().get(position).getName());
                                } else {
                                    showThankYouDialog(branches.getData().getWithinTheRangeBranches().get(position).getName());
                                }
                            }
                        }
                    }
                    branchesList.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ResendSMS> call, Throwable error) {
                    branchesList.setEnabled(true);
                }
            });
        }
    }

    /**
     * Uses the check-in layout with its button row hidden and closes itself after 3000 ms.
     */
    public void showThankYouDialog(String description) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);
        descriptionTxt = (TextView) dialog.findViewById(R.id.Description);
        branchNameTxt = (TextView) dialog.findViewById(R.id.BranchName);
        RelativeLayout background = (RelativeLayout) dialog.findViewById(R.id.backgroundCheck);
        eventsLayout = (LinearLayout) dialog.findViewById(R.id.EventsDialog);
        eventsLayout.setVisibility(View.GONE);
        descriptionTxt.setText(getResources().getString(R.string.TanksForVisiting_st));
        branchNameTxt.setText(description);
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Uses the same layout as the thank-you dialog with its button row shown. OK opens
     * BranchDetails with the branch's "Title" and "id"; cancel only closes.
     */
    public void showVisitDialog(final String id, final String title) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);
        descriptionTxt = (TextView) dialog.findViewById(R.id.Description);
        branchNameTxt = (TextView) dialog.findViewById(R.id.BranchName);
        okTxt = (TextView) dialog.findViewById(R.id.OK);
        cancelTxt = (TextView) dialog.findViewById(R.id.cancel);
        RelativeLayout background = (RelativeLayout) dialog.findViewById(R.id.backgroundCheck);
        eventsLayout = (LinearLayout) dialog.findViewById(R.id.EventsDialog);
        eventsLayout.setVisibility(View.VISIBLE);
        descriptionTxt.setText(getResources().getString(R.string.PleaseVisit_st));
        branchNameTxt.setText(title);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Master.this, BranchDetails.class);
                intent.putExtra("Title",title);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Sets the view to GONE when the fade ends, so a faded overlay no longer takes taps.
     */
    private void fadeOutView(final View layout) {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(layout);
    }

    /**
     * Toggles all three tiles at once. Enabled means full alpha (255) and text colour #b7b7bc.
     * Disabled gives the backgrounds alpha 100 of 255, about 39 percent, and the labels the same
     * colour at 0x80 alpha, about half.
     */
    private void setCheckInEnabled(boolean enabled) {
        if (enabled == true) {
            checkInImage.setEnabled(true);
            checkInLayout.setEnabled(true);
            checkInImage.getBackground().setAlpha(255);
            checkInTxt.setTextColor(Color.parseColor("#b7b7bc"));

            giftsImage.setEnabled(true);
            giftsImage.getBackground().setAlpha(255);
            giftsTxt.setTextColor(Color.parseColor("#b7b7bc"));

            pointsImage.setEnabled(true);
            pointsImage.getBackground().setAlpha(255);
            pointsTxt.setTextColor(Color.parseColor("#b7b7bc"));
        } else {
            checkInImage.setEnabled(false);
            checkInLayout.setEnabled(false);
            checkInImage.getBackground().setAlpha(100);
            checkInTxt.setTextColor(Color.parseColor("#80b7b7bc"));

            giftsImage.setEnabled(false);
            giftsImage.getBackground().setAlpha(100);
            giftsTxt.setTextColor(Color.parseColor("#80b7b7bc"));

            pointsImage.setEnabled(false);
            pointsImage.getBackground().setAlpha(100);
            pointsTxt.setTextColor(Color.parseColor("#80b7b7bc"));
        }
    }

    @Override
    public void onRequestStarted(String tag, int actionID) {

    }

    /**
     * Cached JSON is parsed into brands and shown at once. Whether or not a cache entry existed,
     * the server is then asked for a fresh copy.
     */
    @Override
    public void onDataReceived(String tag, final String data, int actionID) {
        if (data != null) {
            brandsType = new TypeToken<BrandsItems>() {
            }.getType();
            brands = AppConfig.gson.fromJson(data, brandsType);
            showBrands();
            fetchProfileData();
        } else {
            fetchProfileData();
        }
    }

    @Override
    public void onRequestFailed(String tag, int actionID) {

    }

    /**
     * The stored "openAppCount" comes back here as text, and openAppCount holds it.
     * Missing data starts the count at 5, so the first save is 6. Each later call saves the value
     * plus one, and a value of 8 or more opens the rate-app prompt and restarts the count at 0,
     * saved as 1. Starting from nothing, the prompt appears on the fourth call (6, 7, 8, then 8
     * triggers), and after that on every eighth. Data that is not numeric makes parseInt throw.
     */
    @Override
    public void onRequestDone(String tag, final String data, int actionID) {
        if(data != null){
            AppConfig.openAppCount = Integer.parseInt(data);
            if(AppConfig.openAppCount >= 8){
                AppConfig.openAppCount = 0;
                showRateAppDialog();
            }
        } else {
            AppConfig.openAppCount = 5;
        }
        AppConfig.openAppCount++;
        // Saves the new count under "openAppCount", the key onCreate reads on the next launch that
        // carries the extra.
        AppConfig.appSession.saveCachedResponse("openAppCount", AppConfig.openAppCount + "", 0, this, requestCallbacks.dbHelper, requestCallbacks.database);
    }
    /**
     * A 401 logs the user out. Otherwise any old badge is hidden and a new BadgeView is made only
     * for a positive count; a count of 3, for example, shows "3". When the reply flags a dialog
     * reward, fetchOpenAppReward runs, and it does nothing unless openAppPending is set.
     */
    private class UnreadCountCallback implements Callback<UnreadNotiModel> {
        @Override
        public void onResponse(Call<UnreadNotiModel> call, Response<UnreadNotiModel> response) {
            if (response.code() == 401) {
                AppUtils.logout(Master.this);
                return;
            }
            if (response.body() != null) {
                UnreadNotiModel model = response.body();
                if (model != null) {
                    unreadCount = 0;
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }

                    unreadCount = Integer.parseInt(model.getData());
                    if (unreadCount > 0) {
                        badgeView = new BadgeView(Master.this, notificationIcon);
                        badgeView.setText(unreadCount + "");
                        badgeView.show(true);
                        badgeView.setVisibility(View.VISIBLE);
                    }

                    if (model.getHasDialogReward() == true) {
                        fetchOpenAppReward();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<UnreadNotiModel> call, Throwable t) {
        }
    }

    /**
     * Closes any rate dialog and any older draw dialog first, so only this one is open; while
     * drawDialog is set, rate prompts are skipped. The image is scaled to 300 px high with its
     * aspect ratio kept and drawn into a non-cancellable dialog with a transparent window
     * background. Both buttons close it and clear drawDialog, and "get prize" also opens the
     * rewards list.
     */
    public void showDrawDialog(final String ImageUrl, final String title, String body) {
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }

        if (drawDialog != null) {
            drawDialog.dismiss();
            drawDialog = null;
        }

        drawDialog = new Dialog(this);
        drawDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawDialog.setCancelable(false);
        drawDialog.setContentView(R.layout.draw_dialog);
        TextView Titletxt = (TextView) drawDialog.findViewById(R.id.Title);
        Titletxt.setText(title);
        ImageView draw = (ImageView) drawDialog.findViewById(R.id.drawImage);
        RequestCreator creator = Picasso.get().load(ImageUrl);
        creator.resize(0, 300);
        creator.transform(new RoundedCornerTransform(15, 5));
        creator.into(draw);
        TextView getPrize = (TextView) drawDialog.findViewById(R.id.btn_dialog);
        TextView cancel = (TextView) drawDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawDialog.dismiss();
                drawDialog = null;
            }
        });
        getPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawDialog.dismiss();
                drawDialog = null;
                Intent intent = new Intent(Master.this, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        drawDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        drawDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        drawDialog.show();
    }

    /**
     * Shows the wheel overlay, closes any rate or draw dialog and loads a tier-specific centre
     * icon, with the silver logo for tiers outside 1 to 3. The wheel turns for 2000 ms and repeats
     * once, about 4 s in all; WheelSpinListener then fades it and opens the draw dialog. While
     * wheelLayout is visible, showRateUsDialog does nothing.
     */
    public void showDrawWheel( final String ImageUrl,final String title,final String body) {
        wheelLayout.setVisibility(View.VISIBLE);
        wheelIcon.setVisibility(View.VISIBLE);
        wheelLogoIcon.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).playOn(wheelLogoIcon);
        YoYo.with(Techniques.FadeInUp).playOn(wheelIcon);
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }

        if (drawDialog != null) {
            drawDialog.dismiss();
            drawDialog = null;
        }

        switch (AppConfig.userTier) {

            case 1:
                Picasso.get().load(R.drawable.wheel_1).into(wheelLogoIcon);
                break;
            case 2:
                Picasso.get().load(R.drawable.wheel_2).into(wheelLogoIcon);
                break;
            case 3:
                Picasso.get().load(R.drawable.wheel_3).into(wheelLogoIcon);
                break;
            default:
                Picasso.get().load(R.drawable.logo_silver).into(wheelLogoIcon);

        }

        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(1);
        rotateAnim.setDuration(2000);
        rotateAnim.setAnimationListener(new WheelSpinListener(this,ImageUrl,title,body));
        wheelIcon.startAnimation(rotateAnim);



    }

    /**
     * Works like handleDialogIntent but takes its title and body from the caller, and it has no
     * "Draw" case. RateUs passes body as the rate dialog's heading text. Unknown types do nothing,
     * and a null gcmType throws NullPointerException in the string switch.
     */
    public void showNotificationDialog(String gcmType, String id, String body, String title, final String imageUrl) {
        switch (gcmType) {
            case "Rewards":
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(title);
                builder.content(body);
                builder.positiveText(R.string.oK_st);
                builder.negativeText(R.string.cancel_st);
                builder.contentColorRes(R.color.colorPrimaryDark);
                builder.titleColorRes(R.color.colorPrimaryDark);
                builder.positiveColorRes(R.color.colorPrimaryDark);
                builder.negativeColorRes(R.color.colorPrimaryDark);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        pendingIntent = new Intent(Master.this, RewardsListActivity.class);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(pendingIntent);
                    }
                });
                builder.cancelable(false);
                builder.show();
                break;
            case "Notification":
                MaterialDialog.Builder builder2 = new MaterialDialog.Builder(this);
                builder2.title(title);
                builder2.content(body);
                builder2.positiveText(R.string.oK_st);
                builder2.negativeText(R.string.cancel_st);
                builder2.contentColorRes(R.color.colorPrimaryDark);
                builder2.titleColorRes(R.color.colorPrimaryDark);
                builder2.positiveColorRes(R.color.colorPrimaryDark);
                builder2.negativeColorRes(R.color.colorPrimaryDark);
                builder2.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        pendingIntent = new Intent(Master.this, Notifications.class);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(pendingIntent);
                    }
                });
                builder2.cancelable(false);
                builder2.show();
                break;
            case "RateUs":
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(id , body);
                    }
                }, 1000);
                break;
        }
    }
}
