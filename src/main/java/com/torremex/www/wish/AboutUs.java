/*
 * An about screen that shows a drawer, the app's version name and a description fetched from the
 * server. setupScreen has to run first because it sets the layout and binds the views that every
 * later step writes to. The description request's callbacks and the offline branch all end in
 * animateViews, so the views are revealed on each path.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.VerifyMobileNumber;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.DrawerBuilder;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hides its texts and logo in onCreate, then fades them in once the description request answers
 * or fails, or at once when offline.
 */
public class AboutUs extends AppCompatActivity {
    /**
     * Assigned in bindViews, which setupScreen calls before any other method reads them.
     */
    private ImageView logoImage, notificationIcon, cakeShopLogo;
    private MaterialMenuDrawable menuIcon;
    private Toolbar toolbar;
    private Drawer drawer;
    private TextView versionText, copyRightText, descriptionText;
    private PackageInfo packageInfo;
    /**
     * Stays "Default" only if the package lookup throws, and in that case versionText is never set
     * and keeps its layout text.
     */
    private String versionName = "Default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadVersionInfo and the request, because both write to views that are
        // bound here.
        setupScreen();
        // Runs before the request below, which reads AppConfig.accessToken and
        // AppConfig.languageId.
        AppUtils.loadTokens(AboutUs.this);
        loadVersionInfo();
        if (DialogUtils.checkInternetConnection(AboutUs.this, false)) {
            ApiClient.getInstance(this)
                    .getService()
                    .getAboutContent("1", AppConfig.accessToken, AppConfig.languageId)
                    .enqueue(new Callback<VerifyMobileNumber>() {
                        @Override
                        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                            // Retrofit gives a null body for non-success HTTP codes, so error
                            // replies also reach animateViews with the layout's description
                            // unchanged.
                            if (response.body() != null) {
                                VerifyMobileNumber verifyMobileNumber = response.body();
                                if (verifyMobileNumber != null && verifyMobileNumber.getIsSucceeded()) {
                                    // The empty-string prefix turns whatever getData returns into
                                    // text through string concatenation.
                                    descriptionText.setText("" + verifyMobileNumber.getData());
                                }
                            }
                            // Views are revealed after any response; without a description they
                            // show the layout's text, as offline.
                            animateViews();
                        }

                        @Override
                        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                            // Network or parsing failure leaves the description from the layout.
                            animateViews();
                        }
                    });
        } else {
            // Offline, no request is made and the views are revealed at once.
            animateViews();
        }
    }

    private void animateViews() {
        cakeShopLogo.postDelayed(new Runnable() {
            public void run() {
                cakeShopLogo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(cakeShopLogo);
            }
        }, 500);

        descriptionText.postDelayed(new Runnable() {
            public void run() {
                descriptionText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(descriptionText);
            }
        }, 500);

        versionText.postDelayed(new Runnable() {
            public void run() {
                versionText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn)
                        .playOn(versionText);
            }
        }, 1000);

        copyRightText.postDelayed(new Runnable() {
            public void run() {
                copyRightText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInDown)
                        .playOn(copyRightText);
            }
        }, 1000);
    }

    /**
     * Reads the versionName of this app's own package; flag 0 asks for no extra package data.
     */
    private void loadVersionInfo() {
        try {
            packageInfo = this.getPackageManager()
                    .getPackageInfo(
                            this.getPackageName(),
                            0);
            versionName = packageInfo.versionName;
            // Produces text of the form "( <Version_st> <versionName> )".
            versionText.setText("( " + getResources().getString(R.string.Version_st) + " " + versionName + " )");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Only valid after setContentView, since findViewById searches the current layout.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        cakeShopLogo = (ImageView) findViewById(R.id.logoCakeShop);
        copyRightText = (TextView) findViewById(R.id.copyRight);
        versionText = (TextView) findViewById(R.id.version);
        descriptionText = (TextView) findViewById(R.id.description);
    }

    // Setup main screen options and setup toolbar and menu icon.
    private void setupScreen() {
        // Fades this screen in as it opens.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Sets the process-wide default handler for all threads, so it replaces any handler an
        // earlier screen installed.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, AboutUs.class, "AboutUs"));
        setContentView(R.layout.activity_about_us);
        bindViews();
        menuIcon = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.BURGER);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        // Alpha 0 makes the toolbar background transparent; onResume applies it again.
        toolbar.getBackground().setAlpha(0);
        // drawer is still null here and is assigned the drawer that buildDrawer returns.
        DrawerBuilder drawerBuilder = new DrawerBuilder(drawer, 8);
        // The same value 8 is passed to drawer.setSelection in onResume.
        drawer = drawerBuilder.buildDrawer(AboutUs.this, toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.AboutWish_st));

        // GONE removes the toolbar icons from the layout entirely. INVISIBLE keeps the space of
        // the views that fade in later, so revealing them does not shift the layout.
        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        cakeShopLogo.setVisibility(View.INVISIBLE);
        copyRightText.setVisibility(View.INVISIBLE);
        versionText.setVisibility(View.INVISIBLE);
        descriptionText.setVisibility(View.INVISIBLE);
        // Lets a long description scroll inside its TextView.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());

        // The logo is loaded while still hidden, so it is in place when animateViews reveals it.
        Picasso.get()
                .load(R.drawable.logo_silver)
                .into(cakeShopLogo);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Handle the back button pressing.
    public void handleBack() {
        // A back press first closes an open drawer; only when the drawer is closed or absent does
        // the default back behaviour run.
        if (drawer != null) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same fade when this screen is paused.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the toolbar stays transparent after returning to this
        // screen.
        toolbar.getBackground().setAlpha(0);

        // The false argument selects the item without running its click handling.
        if (drawer != null)
            drawer.setSelection(8, false);
    }
}
