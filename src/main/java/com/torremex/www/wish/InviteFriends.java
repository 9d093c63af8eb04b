/*
 * Shows an invite screen where the user's own code fades into view and a button shares it as plain
 * text. On create, the views are bound and hidden, and stored tokens are loaded. The user code is
 * then read from local storage, or, failing that, fetched by a network request whose result is
 * stored. A second request, made only when the network is available, fills the inviter text that
 * comes before the code in the shared message. Both requests are asynchronous, so the click
 * handler sends whatever userCode and inviterCode hold at the moment of the click.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.torremex.www.wish.utils.NetworkUtils;
import com.squareup.picasso.Picasso;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InviteFriends extends AppCompatActivity {

    private Toolbar toolbar;

    private ImageView notificationIcon;

    private ImageView appLogo;

    private ImageView cakeShopLogo;

    private TextView userCodeText;

    private TextView descriptionText;

    private Button sendButton;

    private Drawer drawer = null;

    private MaterialMenuDrawable menuIcon;

    /**
     * Overwritten from storage in loadUserCode and can end up null; string concatenation then puts
     * the text "null" into the shared message.
     */
    private String userCode = "";

    /**
     * Stays empty until the inviter request succeeds, so a press before the reply arrives sends a
     * message that starts with an empty string.
     */
    private String inviterCode = "";

    /**
     * Each view becomes visible and animates after a delay: the logo and the code at 500 ms, the
     * button and the description at 1000 ms. The button therefore appears after the code. The
     * views must start INVISIBLE, as setupViews leaves them.
     */
    private void showRevealAnimations() {
        cakeShopLogo.postDelayed(new Runnable() {
            @Override
            public void run() {
                cakeShopLogo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(cakeShopLogo);
            }
        }, 500);

        userCodeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                userCodeText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(userCodeText);
            }
        }, 500);

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);

        descriptionText.postDelayed(new Runnable() {
            @Override
            public void run() {
                descriptionText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(descriptionText);
            }
        }, 1000);
    }

    private void loadUserCode() {

        // Checked before any network call, so a cached code avoids the request entirely.
        userCode = AppUtils.getStoredString("UserCode", this);

        // A missing code may be stored as the literal text "null"
        if (userCode != null && !userCode.equals("null")) {
            userCodeText.setText(userCode);
            showRevealAnimations();
        } else {
            if (DialogUtils.checkInternetConnection(this, false)) {
                ApiClient apiClient = ApiClient.getInstance(this);
                Call<VerifyMobileNumber> verifyCall = apiClient.getService().requestUserCode(AppConfig.accessToken, AppConfig.languageId);
                verifyCall.enqueue(new Callback<VerifyMobileNumber>() {
                    @Override
                    public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                        // A response with no body, such as an error status, reveals the views
                        // with the code text unset, as offline.
                        if (response.body() == null) {
                            showRevealAnimations();
                            return;
                        }
                        VerifyMobileNumber verifyMobileNumber = response.body();
                        // Only a successful reply is cached, under the same key read at the top,
                        // so later visits take the stored branch. A reply that is not successful
                        // reveals nothing here.
                        if (verifyMobileNumber.getIsSucceeded()) {
                            userCode = verifyMobileNumber.getData();
                            AppUtils.putStoredString("UserCode", userCode, InviteFriends.this);
                            userCodeText.setText(userCode);
                            showRevealAnimations();
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                        // As offline: the screen is not left blank.
                        showRevealAnimations();
                    }
                });
            } else {
                showRevealAnimations();
            }
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        appLogo = findViewById(R.id.logo);
        notificationIcon = findViewById(R.id.notification);
        cakeShopLogo = findViewById(R.id.logoCakeShop);
        userCodeText = findViewById(R.id.UserCode);
        descriptionText = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }

    private void setupViews() {

        // Called before setContentView so the slide animation applies as this screen opens.
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);

        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(InviteFriends.this,InviteFriends.class, "InviteFriends"));

        setContentView(R.layout.activity_invite_friends);

        bindViews();

        menuIcon = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.BURGER);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        // Makes the toolbar background fully transparent. onResume reapplies this.
        toolbar.getBackground().setAlpha(0);

        // drawer is still null when passed in; the built drawer is assigned on the next line. The
        // 3 matches the item that onResume selects.
        final DrawerBuilder drawerBuilder = new DrawerBuilder(drawer, 3);
        drawer = drawerBuilder.buildDrawer(this, toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.InviteFriends_st));
        }
        appLogo.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        // INVISIBLE keeps each view's layout space, unlike GONE on the logo and notification icon,
        // so the later reveal does not shift the layout.
        cakeShopLogo.setVisibility(View.INVISIBLE);
        userCodeText.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        descriptionText.setVisibility(View.INVISIBLE);

        Picasso.get().load(R.drawable.logo_silver_name).into(cakeShopLogo);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy's font handling reaches this activity's inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back first closes an open drawer and only otherwise falls through to the default behaviour,
     * which finishes the activity.
     */
    public void handleBackPress() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        // Runs before loadUserCode and the inviter request, both of which send
        // AppConfig.accessToken and AppConfig.languageId.
        AppUtils.loadTokens(this);

        // Runs before the inviter request is queued, so the two requests can be in flight together
        // and finish in either order.
        loadUserCode();

        if (NetworkUtils.isNetworkAvailable(this)) {

            ApiClient apiClient = ApiClient.getInstance(this);
            Call<VerifyMobileNumber> verifyCall = apiClient.getService().requestInviterCode("2", AppConfig.accessToken, AppConfig.languageId);
            verifyCall.enqueue(new Callback<VerifyMobileNumber>() {
                @Override
                public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                    // An empty body leaves inviterCode unchanged, as does a network failure, so
                    // the share still works with the code alone.
                    if (response.body() == null) {
                        return;
                    }
                    VerifyMobileNumber verifyMobileNumber = response.body();
                    if (verifyMobileNumber.getIsSucceeded()) {
                        inviterCode = verifyMobileNumber.getData();
                    }
                }

                @Override
                public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {

                }
            });
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Builds the inviter text, a space, a newline, then the user code in double
                // quotes. For example, "Join" and "AB12" give Join, a space, a line break, and
                // then "AB12" in quotes.
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviterCode + " \n" + "\"" + userCode + "\"");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app on every press, rather than
                // reusing a default handler.
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the same slide pair when the screen is left.
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(0);
        if (drawer != null) {
            // Marks drawer item 3 as current without firing its click listener, so returning to
            // this screen does not navigate again.
            drawer.setSelection(3L, false);
        }
    }
}
