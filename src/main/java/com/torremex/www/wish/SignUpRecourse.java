/*
 * Shows the privacy policy page, loaded from ApiClient.baseUrl plus "privacy_policy.html", in a
 * WebView under a toolbar whose back arrow closes the screen. setupView must run before the page
 * loads because it inflates the layout and binds webView. The arrow's right-to-left mode follows
 * AppConfig.languageCode, and the toolbar's notification icon and logo are hidden.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUpRecourse extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialMenuDrawable menuDrawable;
    private ImageView notificationIcon;
    private WebView webView;
    private ImageView logoImage;

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        webView = (WebView) findViewById(R.id.webView);
        logoImage = (ImageView) findViewById(R.id.logo);
    }

    private void setupView() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Replaces the process-wide default crash handler with one tied to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SignUpRecourse.class, "SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);
        bindViews();

        menuDrawable = new MaterialMenuDrawable(this, Colors.primaryColor, MaterialMenuDrawable.Stroke.THIN);

        // A null code, or one other than "ar" or "en", leaves the drawable's default direction;
        // the arrow state is set either way.
        String languageCode = AppConfig.languageCode;
        if (languageCode != null) {
            if (languageCode.equals("ar")) {
                menuDrawable.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                menuDrawable.setRTLEnabled(false);
            }
        }
        menuDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuDrawable);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PrivacyPolicy_st));
        }
        // Full alpha makes the toolbar background opaque; onResume applies it again each time the
        // screen returns.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpRecourse.this.finish();
            }
        });
        notificationIcon.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        // Loaded after setupView has bound webView; the page name is appended directly to
        // ApiClient.baseUrl.
        webView.loadUrl(ApiClient.baseUrl + "privacy_policy.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the fade animations set on entry.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }
}
