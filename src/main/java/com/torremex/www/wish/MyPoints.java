/*
 * Shows the user's loyalty totals and a paged list of point history, coloured by loyalty tier.
 * onCreate builds the screen, then sends two independent requests. The totals response fills the
 * header numbers and calls applyTierTheme. Page 1 of history goes through InitialHistoryCallback,
 * which reformats dates and builds the adapter in showHistory. Later pages come through
 * loadMoreHistory and MoreHistoryCallback, which append to the list held by pointsItems; page and
 * isLoadingOrDone stop requests from overlapping. gradientStartColor also tells showHistory
 * whether the theme has been applied, and a stored counter decides when a tap prompt points at the
 * tier logo.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.adapter.MyPointsAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.MyPointsItems;
import com.torremex.www.wish.items.UserLoyaltyItems;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyPoints extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenuIcon;
    private ImageView logoImage, notificationImage, pointsImage, visitsImage, expiredImage, historyImage, redeemedImage;
    private TextView pointsNumber, visitsNumber, redeemNumber, expiredNumber, pointsLabel, visitsLabel, expiryLabel, redeemedLabel, historyLabel;
    private ListView historyList;
    private MyPointsAdapter historyAdapter;
    private MyPointsItems pointsItems;
    private MyPointsItems moreItems;
    /**
     * Both stay zero until applyTierTheme matches tier 1, 2 or 3. showHistory reads a zero start
     * color as "theme not applied yet", and a tier outside 1–3 leaves both at zero.
     */
    private int gradientStartColor, gradientEndColor;
    private ProgressBar progressBar;
    /**
     * True while a later page is in flight. It also stays true once a page comes back empty, which
     * ends paging for this screen instance.
     */
    private boolean isLoadingOrDone;
    /**
     * Number of the last history page requested. onCreate asks for page 1 with a literal "1", so
     * the first loadMoreHistory call asks for page 2.
     */
    private int page = 1;
    private TextView topTierText;
    private ImageView topTierLogo;
    private UserLoyaltyItems loyaltyItems;
    /**
     * One callback object per request kind, reused for every call of that kind, so their shared
     * state lives in the activity's fields.
     */
    private InitialHistoryCallback pointsCallback = new InitialHistoryCallback();
    private MoreHistoryCallback historyCallback = new MoreHistoryCallback();
    /**
     * Read from and written back to the "MyPointsNumber" store on each onCreate to pace the tap
     * prompt.
     */
    private int visitCount = 0;

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Routes back navigation to the default behaviour, which finishes this activity.
     */
    private void navigateBack() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tokens are loaded before either request because both read AppConfig.accessToken and
        // AppConfig.languageId.
        AppUtils.loadTokens(this);
        initUi();
        // When the connectivity check fails, neither request is sent, so the header numbers and
        // the history list stay unfilled.
        if (DialogUtils.checkInternetConnection(MyPoints.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getService().getUserLoyalty(AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                    // A failed call or an empty body hides the progress bar and tells the user.
                    if (response.body() != null) {
                        loyaltyItems = response.body();
                        if (loyaltyItems != null) {
                            progressBar.setVisibility(View.GONE);
                            // If isSuccess is false, the progress bar is already hidden and the
                            // numbers keep whatever the layout gives them.
                            if (loyaltyItems.isSuccess()) {
                                pointsNumber.setText(String.valueOf(loyaltyItems.getPoints()));
                                visitsNumber.setText(String.valueOf(loyaltyItems.getVisits()));
                                redeemNumber.setText(String.valueOf(loyaltyItems.getRedeemed()));
                                expiredNumber.setText(String.valueOf(loyaltyItems.getExpired()));
                                // This can run before or after showHistory. Whichever runs first
                                // sets the gradient colors that the history adapter receives.
                                applyTierTheme();
                            }
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showToast(MyPoints.this, "Something went wrong Please Try Later");
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(MyPoints.this, "Something went wrong Please Try Later");
                }
            });
            // Sent straight after the totals request without waiting for it, so the two responses
            // can arrive in either order.
            ApiClient.getInstance(this).getService().getPointsHistory("1", AppConfig.accessToken, AppConfig.languageId).enqueue(pointsCallback);
        }

        // The tier logo and tier text both open PointsSchema. REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        topTierLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPoints.this, PointsSchema.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        topTierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPoints.this, PointsSchema.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The tap hint shows on the first two visits and again on the ninth.
        String myPointsNumber = AppUtils.getStoredString("MyPointsNumber", this);
        if (myPointsNumber != null) {
            // The count is always written back as a decimal string below, so parseInt reads back
            // what this method stored.
            visitCount = Integer.parseInt(myPointsNumber);
        } else {
            visitCount = 0;
        }
        // Trace: a stored 7 becomes 8 with no prompt, and a stored 8 is reset to 2 with a prompt.
        // After the first two visits, the prompt therefore repeats on every seventh visit, as
        // counts 2 through 8 cycle.
        switch (visitCount) {
            case 0:
                AppUtils.putStoredString("MyPointsNumber", String.valueOf(visitCount + 1), this);
                showTapHint();
                break;
            case 1:
                AppUtils.putStoredString("MyPointsNumber", String.valueOf(visitCount + 1), this);
                showTapHint();
                break;
            case 8:
                AppUtils.putStoredString("MyPointsNumber", String.valueOf(2), this);
                showTapHint();
                break;
            default:
                AppUtils.putStoredString("MyPointsNumber", String.valueOf(visitCount + 1), this);
                break;
        }
    }

    /**
     * Sets the transition, crash handler, layout, toolbar and RTL direction. It must run before
     * anything touches the view fields, since bindViews fills them.
     */
    private void initUi() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Installs the handler as the default for every thread in the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, MyPoints.class, "MyPoints"));

        // The layout must be inflated before bindViews, because the lookups search it.
        setContentView(R.layout.activity_my_points);
        bindViews();

        materialMenuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        materialMenuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenuIcon);
        // The toolbar background is forced fully opaque here and again in onResume.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyPoints_st));
        }

        // Only "ar" and "en" change the arrow direction. Any other code, or a null one, leaves the
        // drawable's default.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar")) {
                materialMenuIcon.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                materialMenuIcon.setRTLEnabled(false);
            }
        }

        logoImage.setVisibility(View.GONE);
        notificationImage.setVisibility(View.GONE);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationImage = (ImageView) findViewById(R.id.notification);

        historyList = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the spinner with the primary dark color by multiplying it over the drawable's own
        // pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent so it can be handed to addHeaderView. Its child views are then
        // found on the header itself, not through the activity.
        View header = inflater.inflate(R.layout.my_points_header, null, false);
        // The header is added before any adapter is set, which ListView requires on older platform
        // versions.
        historyList.addHeaderView(header);
        historyLabel = (TextView) header.findViewById(R.id.HistoryLabel);
        redeemedLabel = (TextView) header.findViewById(R.id.RedeemedLabel);
        expiryLabel = (TextView) header.findViewById(R.id.ExpieridLabel);
        pointsLabel = (TextView) header.findViewById(R.id.PointsLabel);
        visitsLabel = (TextView) header.findViewById(R.id.VisitsLabel);
        pointsImage = (ImageView) header.findViewById(R.id.pointsImage);
        expiredImage = (ImageView) header.findViewById(R.id.expiredImage);
        visitsImage = (ImageView) header.findViewById(R.id.visitsImage);
        redeemedImage = (ImageView) header.findViewById(R.id.redeemedImage);
        historyImage = (ImageView) header.findViewById(R.id.historyImage);
        visitsNumber = (TextView) header.findViewById(R.id.VisitsNumber);
        pointsNumber = (TextView) header.findViewById(R.id.PointsNumber);
        redeemNumber = (TextView) header.findViewById(R.id.RedeemNumber);
        expiredNumber = (TextView) header.findViewById(R.id.ExpiredNumber);
        topTierLogo = (ImageView) header.findViewById(R.id.TopTierLogo);
        topTierText = (TextView) header.findViewById(R.id.TopTierText);

    }

    /**
     * Creates the adapter on the first call. Later calls pass the same accumulated list to
     * updateItems, so the adapter is built with the tier colors that applied at that moment.
     */
    private void showHistory() {
        progressBar.setVisibility(View.GONE);
        if (historyAdapter == null) {
            if (gradientStartColor != 0) {
                historyAdapter = new MyPointsAdapter(MyPoints.this, R.layout.my_points_history_items, pointsItems.getHistory(), MyPoints.this, gradientStartColor, gradientEndColor);
                historyList.setAdapter(historyAdapter);
            } else {
                // If the totals response has not themed the screen yet, the theme is applied here
                // so the adapter gets tier colors. With a tier outside 1–3 the colors are still
                // zero.
                applyTierTheme();
                historyAdapter = new MyPointsAdapter(MyPoints.this, R.layout.my_points_history_items, pointsItems.getHistory(), MyPoints.this, gradientStartColor, gradientEndColor);
                historyList.setAdapter(historyAdapter);
            }
        } else {
            // pointsItems still holds the first response, whose list MoreHistoryCallback appends
            // to, so this passes every page loaded so far.
            historyAdapter.updateItems(pointsItems.getHistory());
        }
    }

    /**
     * Picks gradient colors, icons, tier logo and tier label from AppConfig.userTier.
     * applyTextGradient shades the numbers and labels, then the tier text gets its own gradient.
     */
    private void applyTierTheme() {
        // A stored tier overrides the shared AppConfig.userTier for the whole app, not just for
        // this screen.
        String userTearId = AppUtils.getStoredString("UserTear", this);
        if (userTearId != null) {
            AppConfig.userTier = Integer.parseInt(userTearId);
        }
        // A tier value other than 1, 2 or 3 matches no case, so no colors, icons or text change.
        switch (AppConfig.userTier) {
            case 1:
                gradientStartColor = Color.parseColor("#322a45");
                gradientEndColor = Color.parseColor("#cb2037");
                applyTextGradient(gradientStartColor, gradientEndColor);
                Picasso.get().load(R.drawable.my_points_icon).into(pointsImage);
                Picasso.get().load(R.drawable.expired_icon).into(expiredImage);
                Picasso.get().load(R.drawable.visit_icon).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon).into(historyImage);
                Picasso.get().load(R.drawable.logo_red).into(topTierLogo);
                topTierText.setText(getResources().getText(R.string.TierOne_st));
                // Sized to the tier text's own font size, this replaces the shared header gradient
                // that applyTextGradient just set on topTierText.
                LinearGradient tierOneTextGradient = new LinearGradient(0, 0, 0, topTierText.getPaint().getTextSize(), new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                topTierText.getPaint().setShader(tierOneTextGradient);
                break;
            case 2:
                gradientStartColor = Color.parseColor("#352b48");
                gradientEndColor = Color.parseColor("#ab4c86");
                applyTextGradient(gradientStartColor, gradientEndColor);
                Picasso.get().load(R.drawable.my_point_icon_purple).into(pointsImage);
                Picasso.get().load(R.drawable.expierd_icon_purple).into(expiredImage);
                Picasso.get().load(R.drawable.visits_icon_purple).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon_purple).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon_purple).into(historyImage);
                Picasso.get().load(R.drawable.logo_purple).into(topTierLogo);
                topTierText.setText(getResources().getText(R.string.TierTow_st));
                LinearGradient tierTwoTextGradient = new LinearGradient(0, 0, 0, topTierText.getPaint().getTextSize(), new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                topTierText.getPaint().setShader(tierTwoTextGradient);
                break;
            case 3:
                gradientStartColor = Color.parseColor("#69c4d4");
                gradientEndColor = Color.parseColor("#332e49");
                applyTextGradient(gradientStartColor, gradientEndColor);
                Picasso.get().load(R.drawable.my_points__icon_blue).into(pointsImage);
                Picasso.get().load(R.drawable.expierd_icon_blue).into(expiredImage);
                Picasso.get().load(R.drawable.visits_icon_blue).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon_blue).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon_blue).into(historyImage);
                Picasso.get().load(R.drawable.logo_blue).into(topTierLogo);
                topTierText.setText(getResources().getText(R.string.TierThree_st));
                LinearGradient tierThreeTextGradient = new LinearGradient(0, 0, 0, topTierText.getPaint().getTextSize(), new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                topTierText.getPaint().setShader(tierThreeTextGradient);
                break;
        }

    }

    /**
     * Builds two vertical gradients, each running from y 0 to the text size. One is shared by the
     * four numbers, the other by the labels. For example, a 48 px size puts the start color at the
     * top and the end color at 48 px, and CLAMP repeats the end color below.
     */
    private void applyTextGradient(int gradientStartColor, int gradientEndColor) {
        LinearGradient numbersTextGradient = new LinearGradient(0, 0, 0, pointsNumber.getPaint().getTextSize(), new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        pointsNumber.getPaint().setShader(numbersTextGradient);
        visitsNumber.getPaint().setShader(numbersTextGradient);
        redeemNumber.getPaint().setShader(numbersTextGradient);
        expiredNumber.getPaint().setShader(numbersTextGradient);

        // Sized from redeemedLabel alone, so labels with other text sizes get the same gradient
        // span.
        LinearGradient headerTextGradient = new LinearGradient(0, 0, 0, redeemedLabel.getPaint().getTextSize(), new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        historyLabel.getPaint().setShader(headerTextGradient);
        redeemedLabel.getPaint().setShader(headerTextGradient);
        expiryLabel.getPaint().setShader(headerTextGradient);
        pointsLabel.getPaint().setShader(headerTextGradient);
        visitsLabel.getPaint().setShader(headerTextGradient);
        topTierText.getPaint().setShader(headerTextGradient);
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Requests the next history page unless a request is in flight or paging has ended. The flag
     * is set and the page bumped before sending, so a second call during the request returns at
     * once.
     */
    public void loadMoreHistory() {
        if (isLoadingOrDone) {
            return;
        }
        isLoadingOrDone = true;
        page++;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The page goes out as a string, so page 2 is sent as "2".
            ApiClient.getInstance(this).getService().getPointsHistory("" + page, AppConfig.accessToken, AppConfig.languageId).enqueue(historyCallback);
        } else {
            // Offline, the flag and page are put back so the next scroll tries again.
            isLoadingOrDone = false;
            page--;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the same slide animations when the screen leaves as when initUi opens it.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }

    /**
     * Shows a prompt highlighting the tier logo, the view that opens PointsSchema. onCreate
     * decides when it appears.
     */
    private void showTapHint() {
        MaterialTapTargetPrompt.Builder prompt = new MaterialTapTargetPrompt.Builder(this);
        prompt.setTarget(topTierLogo);
        prompt.setBackgroundColour(Colors.grayColor);
        prompt.setPrimaryText(getResources().getString(R.string.TapHere_st));
        prompt.setSecondaryText(getResources().getString(R.string.TapHereDesc_st));
        prompt.show();
    }

    /**
     * Handles page 1 of history. It never touches isLoadingOrDone or page, so paging starts from
     * the initial false and 1.
     */
    private class InitialHistoryCallback implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                pointsItems = response.body();
                if (pointsItems != null) {
                    // Dates are rewritten in place before showHistory, so the adapter only sees
                    // formatted strings.
                    if (pointsItems.getHistory() != null && pointsItems.getHistory().size() > 0) {
                        formatCreatedDates(pointsItems);
                        formatRedeemDates(pointsItems);
                        formatExpiryDates(pointsItems);
                        showHistory();
                    } else {
                        // An empty or missing first page leaves the list showing only its header.
                        historyList.setAdapter(null);
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                historyList.setAdapter(null);
                AppUtils.showToast(MyPoints.this, "Something went wrong Please Try Later");
            }
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // The list is given its header alone, so the totals show without history.
            progressBar.setVisibility(View.GONE);
            historyList.setAdapter(null);
            AppUtils.showToast(MyPoints.this, "Something went wrong Please Try Later");
        }
    }

    /**
     * Handles each later page. It undoes the page bump on failure and ends paging once a page is
     * empty.
     */
    private class MoreHistoryCallback implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                moreItems = response.body();
                if (moreItems != null) {
                    if (moreItems.getHistory() != null && moreItems.getHistory().size() >= 1) {
                        // An answered page clears the flag only when it has at least one entry. An
                        // empty page leaves it set, so loadMoreHistory stops requesting further pages.
                        isLoadingOrDone = false;
                        formatCreatedDates(moreItems);
                        formatRedeemDates(moreItems);
                        formatExpiryDates(moreItems);
                        // Appends into the first response's list, which depends on
                        // InitialHistoryCallback having already set pointsItems.
                        pointsItems.getHistory().addAll(moreItems.getHistory());
                        showHistory();
                    } else {
                        // Setting the flag again on an empty page makes every later
                        // loadMoreHistory call return at once.
                        isLoadingOrDone = true;
                    }
                }
            } else {
                // An error status: the page is asked for again on the next scroll
                isLoadingOrDone = false;
                page--;
            }
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // A network failure rolls back the same way as an error status, so the same page is
            // requested again next time.
            isLoadingOrDone = false;
            page--;
        }
    }

    /**
     * Rewrites each entry's expiry date from the server's "yyyy-MM-ddTkk:mm:ss" form into local
     * 12-hour text. It mutates the given object and returns it; the callers here ignore the
     * returned value. Entries with a null expiry date are skipped.
     */
    private MyPointsItems formatExpiryDates(MyPointsItems items) {
        // "kk" reads the hour as 1–24. The "T" separator is swapped for a space before parsing so
        // the string fits this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();
        if (items.getHistory() != null && items.getHistory().size() > 0) {
            for (int i = 0; i < items.getHistory().size(); i++) {
                if (items.getHistory().get(i).getExpiryDate() != null) {
                    String createdOn = items.getHistory().get(i).getExpiryDate().replace("T", " ");
                    long milliseconds;
                    try {
                        milliseconds = sdf.parse(createdOn.trim()).getTime();
                        // Shift by the local offset in whole minutes
                        int offset = timeZone.getOffset(date.getTime()) / 60000;
                        // Trace: in a UTC+3 zone the offset is 10,800,000 ms, so 180 minutes. That
                        // adds three hours, and "10:30:00" is shown as "01:30 PM".
                        milliseconds = milliseconds + TimeUnit.MINUTES.toMillis(offset);
                    } catch (ParseException e) {
                        // An unparseable date is replaced by the current time, not dropped.
                        milliseconds = System.currentTimeMillis();
                    }
                    // Output uses a 12-hour clock with an AM/PM marker, and the millisecond value
                    // is passed as a decimal string.
                    String finalDate = AppUtils.formatTimestamp(String.valueOf(milliseconds), "yyyy-MM-dd hh:mm aa");
                    items.getHistory().get(i).setExpiryDate(finalDate);
                }
            }
        }
        return items;
    }

    /**
     * Applies the same parse, shift and format steps to each entry's creation date. Unlike the
     * other two formatters, it reads the date without a null check.
     */
    private MyPointsItems formatCreatedDates(MyPointsItems items) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();

        if (items.getHistory() != null && items.getHistory().size() > 0) {
            for (int i = 0; i < items.getHistory().size(); i++) {
                String createdOn = items.getHistory().get(i).getCreationDate().replace("T", " ");
                long milliseconds;
                try {
                    milliseconds = sdf.parse(createdOn.trim()).getTime();
                    int offset = timeZone.getOffset(date.getTime()) / 60000;
                    milliseconds = milliseconds + TimeUnit.MINUTES.toMillis(offset);
                } catch (ParseException e) {
                    milliseconds = System.currentTimeMillis();
                }
                String finalDate = AppUtils.formatTimestamp(String.valueOf(milliseconds), "yyyy-MM-dd hh:mm aa");
                items.getHistory().get(i).setCreationDate(finalDate);
            }
        }
        return items;
    }

    /**
     * Applies the same steps to each entry's activation date, skipping entries where it is null.
     */
    private MyPointsItems formatRedeemDates(MyPointsItems items) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();

        if (items.getHistory() != null && items.getHistory().size() > 0) {
            for (int i = 0; i < items.getHistory().size(); i++) {
                if (items.getHistory().get(i).getActivationDate() != null) {
                    String createdOn = items.getHistory().get(i).getActivationDate().replace("T", " ");
                    long milliseconds;
                    try {
                        milliseconds = sdf.parse(createdOn.trim()).getTime();
                        int offset = timeZone.getOffset(date.getTime()) / 60000;
                        milliseconds = milliseconds + TimeUnit.MINUTES.toMillis(offset);
                    } catch (ParseException e) {
                        milliseconds = System.currentTimeMillis();
                    }
                    String finalDate = AppUtils.formatTimestamp(String.valueOf(milliseconds), "yyyy-MM-dd hh:mm aa");
                    items.getHistory().get(i).setActivationDate(finalDate);
                }
            }
        }
        return items;
    }

}
