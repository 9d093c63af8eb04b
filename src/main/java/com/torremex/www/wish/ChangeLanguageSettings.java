/*
 * Lets the user switch the app between Arabic and English. Each button checks connectivity, shows
 * a loading dialog, arms a 5 second timeout that closes the screen, and sends updateLanguage with
 * the chosen code. Only a successful response cancels the timeout, stores AppConfig.languageId and
 * calls changeLanguage. That method sets the locale, persists it under "UserLanguage", sets
 * AppConfig.languageCode and returns to Master. The screen also hosts the navigation drawer, which
 * back closes before leaving.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.DrawerBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangeLanguageSettings extends AppCompatActivity {

    //region Ui

    //region Toolbar

    private Toolbar toolbar;
    /**
     * Drawn as a white burger icon that opens the drawer built in setupUi.
     */
    private MaterialMenuDrawable materialMenu;
    private ImageView logoImage;
    private ImageView notificationIcon;

    //endregion

    private Drawer drawer;

    /**
     * Both buttons start INVISIBLE and are revealed by animateButtons.
     */
    private Button arabicButton;
    private Button englishButton;
    //endregion

    private MaterialDialog loadingDialog;
    /**
     * Created while the activity is constructed on the main thread, so dismissTimeout runs there
     * and can touch the dialog.
     */
    private Handler handler = new Handler();

    // closes the screen when the language request does not answer in time
    private Runnable dismissTimeout = new Runnable() {
        // Finishes the screen whether or not a dialog was ever created.
        @Override public void run() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                finish();
            } else {
                finish();
            }
        }
    };

    /**
     * After 750 ms each button becomes visible and slides in from its own side: Arabic from the
     * left, English from the right.
     */
    private void animateButtons(){

        arabicButton.postDelayed(new Runnable() {
            @Override public void run() {
                arabicButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(arabicButton);
            }
        }, 750);
        englishButton.postDelayed(new Runnable() {
            @Override public void run() {
                englishButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(englishButton);
            }
        }, 750);
    }

    private void bindViews() {

        //region Toolbar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        //endregion

        arabicButton = (Button) findViewById(R.id.ArabicButton);
        englishButton = (Button) findViewById(R.id.EnglishButton);
    }

    /**
     * setContentView must come before bindViews, and the buttons must be hidden before
     * animateButtons schedules their reveal.
     */
    private void setupUi() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ChangeLanguageSettings.this, ChangeLanguageSettings.class, "ChangeLanguageSettings"));
        setContentView(R.layout.activity_change_language_settings);

        //region binding and toolbar

        bindViews();
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // Transparent toolbar background; onResume sets it again.
        toolbar.getBackground().setAlpha(0);
        // The drawer is built with item 9, the same value onResume selects as 9L.
        drawer = new DrawerBuilder(drawer, 9).buildDrawer(this, toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.Language_st));
        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        //endregion


        arabicButton.setVisibility(View.INVISIBLE);
        englishButton.setVisibility(View.INVISIBLE);
        // The buttons were just made INVISIBLE, so the fade-in starts from hidden.
        animateButtons();
    }

    private void setClickListeners() {

        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Without a connection the tap does nothing here: no dialog, no timeout, no
                // request.
                if(DialogUtils.checkInternetConnection(ChangeLanguageSettings.this, false)){
                    loadingDialog = DialogUtils.showLoadingDialog(ChangeLanguageSettings.this);
                    loadingDialog.show();
                    // A failed or refused request is ignored, so this 5 s timeout is the only path
                    // that closes the screen when no successful answer comes.
                    handler.postDelayed(dismissTimeout, 5000);
                    // "1" goes with "ar" in this handler, and "2" with "en" in the English one.
                    // The same code is then stored in AppConfig.languageId.
                    ApiClient.getInstance(ChangeLanguageSettings.this).getService().updateLanguage("1", AppConfig.accessToken,  AppConfig.languageId).enqueue(new Callback<ResendSMS>() {
                        // removeCallbacks drops every pending post of dismissTimeout, so extra
                        // taps made before this answer are cancelled too.
                        @Override
                        public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                            // Only a successful answer applies the language, and cancels the
                            // pending timeout so it cannot finish the screen after that.
                            if (response.isSuccessful()) {
                                handler.removeCallbacks(dismissTimeout);
                                AppConfig.languageId = "1";
                                changeLanguage("ar");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResendSMS> call, Throwable t) {

                        }
                    });

                }
            }
        });
        // Same flow as the Arabic handler, with code "2" and locale "en". The request still sends
        // the previous AppConfig.languageId, which is only overwritten after success.
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if(DialogUtils.checkInternetConnection(ChangeLanguageSettings.this, false)){
                    loadingDialog = DialogUtils.showLoadingDialog(ChangeLanguageSettings.this);
                    loadingDialog.show();
                    handler.postDelayed(dismissTimeout, 5000);
                    ApiClient.getInstance(ChangeLanguageSettings.this).getService().updateLanguage("2", AppConfig.accessToken,  AppConfig.languageId).enqueue(new Callback<ResendSMS>() {
                        @Override
                        public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                            if (response.isSuccessful()) {
                                handler.removeCallbacks(dismissTimeout);
                                AppConfig.languageId = "2";
                                changeLanguage("en");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResendSMS> call, Throwable t) {

                        }
                    });
                }
            }
        });
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy fonts apply here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back first closes an open drawer; only a second back leaves the screen through the default
     * handling.
     */
    public void dismissOrFinish() {

        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        dismissOrFinish();
    }

    /**
     * Tokens load after setupUi but before any click can send a request that reads
     * AppConfig.accessToken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setupUi();
        AppUtils.loadTokens(this);
        setClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same slide animation as on entry.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        // Restores the transparent toolbar and marks drawer item 9 as selected; false means the
        // item's click action is not fired.
        super.onResume();
        toolbar.getBackground().setAlpha(0);
        if (drawer != null)
            drawer.setSelection(9L, false);

    }

    /**
     * Runs only after a successful response. It dismisses the loading dialog, updates the locale
     * and this activity's resources, saves the code for later launches and sets the shared code
     * that Brands reads.
     */
    private void changeLanguage(String l){

        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        // Takes a bare language code with no country, e.g. "ar" or "en".
        Locale locale = new Locale(l);
        Locale.setDefault(locale);
        // A fresh Configuration that carries only the locale, applied to this activity's
        // resources.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        AppUtils.putStoredString("UserLanguage", l, this);
        // Brands reads AppConfig.languageCode as the language code.
        AppConfig.languageCode = l;
        // With CLEAR_TOP also set, Android ignores REORDER_TO_FRONT. If Master is already in the
        // task, the activities above it are finished, and this screen is one of them.
        Intent intent = new Intent(ChangeLanguageSettings.this, Master.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
