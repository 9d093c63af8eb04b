/*
 * Shows one brand's cover image, description and links, for the brand named by the launching
 * intent's "Title" and "id" extras. onCreate first asks the cache layer in AppConfig.appSession
 * for a stored response under a URL-shaped key, and the answer arrives in onDataReceived. That
 * method renders any cached JSON and then, in both cases, requests fresh details through Retrofit.
 * BrandDetailsCallback renders the fresh result and writes it back under the same key. The shared
 * brand field feeds both rendering and the click listeners, and the link rows stay hidden until
 * showBrandDetails reveals them.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.requests.ApiListener;
import com.torremex.www.wish.items.BrandDetails;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Brands extends AppCompatActivity implements ApiListener {

    //region Models
    private Type detailsType;
    /**
     * Read from the "Title" extra, and becomes the action bar title in setupUi.
     */
    private String title;
    /**
     * Read from the "id" extra, and used in the request, in the cache key and as the "Id" extra
     * passed to Branches.
     */
    private String brandId;
    /**
     * Set first from the cache and then replaced by the server response; click listeners read it
     * at tap time, so they always use the newest copy.
     */
    private BrandDetails brand;
    //endregion

    //region Ui

    //region Toolbar

    private Toolbar toolbar;
    /**
     * Drawn as a grey arrow; tapping it finishes the screen.
     */
    private MaterialMenuDrawable materialMenu;
    private ImageView logoImage;
    private ImageView notificationIcon;

    //endregion

    private ImageView coverImage;
    private TextView descriptionText;
    private RelativeLayout branchesLayout;
    private LinearLayout websiteLayout;
    private LinearLayout facebookLayout;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    //endregion

    private String targetUrl;

    /**
     * A single instance serves every request, so all responses land in the same handler.
     */
    private BrandDetailsCallback detailsCallback = new BrandDetailsCallback();
    /**
     * Built in onCreate before the cache lookup, and its dbHelper and database are used for both
     * the cache read and the cache write.
     */
    private ApiHandlers listenerPair;

    /**
     * Asynchronous; the result reaches detailsCallback. It is only called from onDataReceived, so
     * the network request always follows the cache lookup.
     */
    private void loadBrandDetails() {

        ApiClient.getInstance(this).getService().getBrandDetails(brandId, AppConfig.accessToken, AppConfig.languageId).enqueue(detailsCallback);
    }

    private class BrandDetailsCallback implements Callback<BrandDetails> {
        @Override public void onResponse(Call<BrandDetails> call, Response<BrandDetails> response) {

            // With no body, nothing is redrawn or cached, and whatever the cache showed stays on
            // screen.
            if (response.body() != null) {
                brand = response.body();
                if (brand != null) {
                    showBrandDetails();
                    // keep the fresh response in the local cache
                    Gson gson = new Gson();
                    String appSessionResult = gson.toJson(response.body());
                    // The key matches the one read in onCreate, e.g. brandId "7" gives baseUrl +
                    // "Brand/GetBrandDetails?brandId=7", so the next visit starts from this
                    // response.
                    AppConfig.appSession.saveCachedResponse(ApiClient.baseUrl + "Brand/GetBrandDetails?brandId=" + brandId, appSessionResult, 0, null, listenerPair.dbHelper, listenerPair.database);
                }
            }
        }

        /**
         * A network failure leaves the screen as it is: cached details if there were any,
         * otherwise hidden rows.
         */
        @Override public void onFailure(Call<BrandDetails> call, Throwable t) {

        }
    }

    /**
     * Expects the intent to carry extras. It must run before setupUi, which puts title on the
     * action bar.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getExtras().getString("Title");
        brandId = intent.getExtras().getString("id");
    }

    /**
     * Only resolves views and sets their starting visibility; it must run after setContentView.
     */
    private void bindViews() {
        //region Toolbar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        //endregion

        coverImage = (ImageView) findViewById(R.id.CoverImage);
        descriptionText = (TextView) findViewById(R.id.description);
        branchesLayout = (RelativeLayout) findViewById(R.id.ourBranches);

        ImageView websiteImage = (ImageView) findViewById(R.id.websiteImage);
        ImageView facebookImage = (ImageView) findViewById(R.id.facebookImage);
        ImageView instagramImage = (ImageView) findViewById(R.id.instagramImage);
        ImageView twitterImage = (ImageView) findViewById(R.id.twitterImage);

        websiteLayout = (LinearLayout) findViewById(R.id.websiteLayout);
        facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
        instagramLayout = (LinearLayout) findViewById(R.id.instagramLayout);
        twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
        // INVISIBLE keeps the branches row's space in the layout, while GONE removes the link rows
        // entirely until showBrandDetails reveals them.
        branchesLayout.setVisibility(View.INVISIBLE);
        websiteLayout.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);
        instagramLayout.setVisibility(View.GONE);
        twitterLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters: the layout must be set before bindViews, and bindViews must run before the
     * toolbar and menu are touched.
     */
    private void setupUi() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Replaces the process-wide default handler each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Brands.this, Brands.class, "Brands"));
        setContentView(R.layout.brands_layout);

        //region binding and toolbar

        bindViews();
        materialMenu = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // Fully opaque; onResume sets this again each time the screen returns.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // AppConfig.languageCode holds the language code that ChangeLanguageSettings.changeLanguage
        // stores; any value other than "ar" or "en" leaves the menu as built.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (AppConfig.languageCode.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
        // This screen's toolbar shows only the back arrow and title.
        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        //endregion

        descriptionText.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Listeners read brand when tapped rather than when set, so they always use the data currently
     * held.
     */
    private void setClickListeners() {

        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A click means brand is loaded, but a row stays visible for an empty URL, and when
                // fresh data drops the URL, so the tap does nothing then.
                if (TextUtils.isEmpty(brand.getWebSiteUrl())) return;
                targetUrl = brand.getWebSiteUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(targetUrl));
                startActivity(browserIntent);
            }

        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (TextUtils.isEmpty(brand.getFaceBookUrl())) return;
                targetUrl = brand.getFaceBookUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(targetUrl));
                startActivity(browserIntent);
            }
        });
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (TextUtils.isEmpty(brand.getInstagramUrl())) return;
                targetUrl = brand.getInstagramUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(targetUrl));
                startActivity(browserIntent);
            }
        });
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (TextUtils.isEmpty(brand.getTiwtterUrl())) return;
                targetUrl = brand.getTiwtterUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(targetUrl));
                startActivity(browserIntent);
            }
        });

        // Opens the branch list with this brand's id under the extra "Id"; REORDER_TO_FRONT brings
        // an existing Branches instance forward instead of stacking a new one.
        branchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Brands.this, Branches.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Id", brandId);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs once for cached data and again for fresh data. Each call posts new delayed reveals, and
     * rows are only ever made visible here, never hidden.
     */
    private void showBrandDetails() {

        RequestCreator requestCreator = Picasso.get().load(brand.getImageUrl());
        // fit() scales the image to coverImage's measured size.
        requestCreator.fit();
        requestCreator.into(coverImage);
        descriptionText.setText(brand.getDescription() + " ");
        // The reveal waits 500 ms and then plays a fade-in; the delayed post runs on the UI
        // thread.
        branchesLayout.postDelayed(new Runnable() {
            @Override public void run() {
                branchesLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(branchesLayout);
            }
        }, 500);
        // Only a null URL keeps a row hidden; an empty string still shows it, and the click guard
        // then ignores taps.
        if (brand.getWebSiteUrl() != null) {
            websiteLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    websiteLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(websiteLayout);
                }
            }, 500);
        }
        if (brand.getFaceBookUrl() != null) {
            facebookLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    facebookLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(facebookLayout);
                }
            }, 500);
        }
        if (brand.getInstagramUrl() != null) {
            instagramLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    instagramLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(instagramLayout);
                }
            }, 500);
        }
        if (brand.getTiwtterUrl() != null) {
            twitterLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    twitterLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(twitterLayout);
                }
            }, 500);
        }
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Steps run in order: extras, then tokens, then UI, then the cache lookup, then listeners.
     * Tokens must be loaded before the request reads AppConfig.accessToken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        readIntentExtras();
        AppUtils.loadTokens(this);
        setupUi();

        //region load brand details

        listenerPair = new ApiHandlers(this);
        // The result comes back through onDataReceived. It uses the same key that
        // BrandDetailsCallback writes to.
        AppConfig.appSession.getCachedResponse(ApiClient.baseUrl + "Brand/GetBrandDetails?brandId=" + brandId, 0, this, listenerPair.dbHelper, listenerPair.database);
        //endregion

        setClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same slide animation when leaving that setupUi uses on entry.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the opaque toolbar background.
        toolbar.getBackground().setAlpha(255);
    }

    // shows the cached details first, then refreshes them from the server
    @Override public void onDataReceived(String url, String returnedData, int reqCode) {
        if (returnedData != null) {
            detailsType = new TypeToken<BrandDetails>() {
            }.getType();
            // Parsed with the shared AppConfig.gson and drawn at once; loadBrandDetails then
            // fetches a newer copy, so a cache hit still causes one network request.
            brand = AppConfig.gson.fromJson(returnedData, detailsType);
            showBrandDetails();
            loadBrandDetails();
        } else
            loadBrandDetails();
    }

    /**
     * Errors and other results from the cache layer are ignored here; only onDataReceived drives
     * this screen.
     */
    @Override public void onRequestFailed(String url, int code) {

    }

    @Override public void onRequestDone(String url, String data, int code) {

    }

    @Override public void onRequestStarted(String url, int code) {

    }
}
