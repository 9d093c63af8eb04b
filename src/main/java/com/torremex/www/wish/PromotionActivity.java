/*
 * Lets the user submit a promo code through applyPromoCode and reports the outcome in dialogs. A
 * tap on send validates the trimmed code (at least 4 characters), wraps it in a JSON body, shows a
 * loading dialog and arms a 15-second timeout on handler, then enqueues the request. The
 * callbacks, the timeout and onDestroy share handler, timeoutRunnable and progressDialog. A reply
 * removes the timeout and dismisses the dialog, then shows the success dialog, an error dialog or
 * a toast. Success leads on to the rewards list and closes this screen.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.DrawerBuilder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PromotionActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts set in the layouts are
        // applied to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // VARIABLES
    private ImageView logoImage;
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private Drawer drawer;
    private ImageView notificationImage;
    /**
     * Loading dialog of the current submission, created anew on each send. The timeout and both
     * callbacks read it, and each one checks it for null.
     */
    private MaterialDialog progressDialog;
    private EditText promoCodeEdit;
    private ScrollView contactScroll;
    private Button sendButton;
    /**
     * Created while the activity is built on the main thread, so the timeout also runs on the main
     * thread.
     */
    private Handler handler = new Handler();
    // Fires when the promo request takes too long
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the dialog goes away. The request keeps running, and a late response still
            // dismisses and shows its dialogs while the screen exists.
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(PromotionActivity.this, "Something went wrong please try again later");
            } else finish();
        }
    };

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the send button that setupSendButton attaches its listener to, so it must run
        // first.
        setupViews();
        // Runs before any submission reads AppConfig.accessToken and AppConfig.languageId.
        AppUtils.loadTokens(this);
        setupSendButton();
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout must not outlive the screen; late replies are dropped in their callbacks.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the toolbar background to fully transparent on every resume, as setupViews does
        // on creation.
        toolbar.getBackground().setAlpha(0);
        // Highlights drawer item 2 without firing its click handler, because the second argument
        // is false.
        if (drawer != null)
            drawer.setSelection(2L, false);
    }


    //VIEWS HANDLING
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationImage = (ImageView) findViewById(R.id.notification);
        promoCodeEdit = (EditText) findViewById(R.id.promoEdit);
        contactScroll = (ScrollView) findViewById(R.id.scrollContact);
        sendButton = (Button) findViewById(R.id.sendButton);
    }

    private void setupViews() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, PromotionActivity.class, "PromotionActivity"));
        setContentView(R.layout.activity_promotion);
        // Keeps the soft keyboard hidden when the window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        // White hamburger navigation icon with thin strokes.
        materialMenu = new MaterialMenuDrawable(this,
                Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.getBackground().setAlpha(0);
        // Builds the drawer with 2, the same value that onResume selects.
        drawer = new DrawerBuilder(drawer, 2).buildDrawer(this, toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.Promotion_st));
        logoImage.setVisibility(View.GONE);
        notificationImage.setVisibility(View.GONE);
        noop();
    }

    private void setupSendButton() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and no dialog appears unless the trimmed code has at least 4
                // characters.
                if (validatePromoCode()) {
                    // The body is built before the connectivity check, and when that check fails
                    // nothing is sent.
                    RequestBody requestBody = buildPromoRequest();
                    if (DialogUtils.checkInternetConnection(PromotionActivity.this, false)) {
                        progressDialog = DialogUtils.showLoadingDialog(PromotionActivity.this);
                        progressDialog.show();
                        // Arms a 15000 ms (15 s) timeout, and each callback removes it before
                        // acting.
                        handler.postDelayed(timeoutRunnable, 15000);
                        ApiClient.getInstance(PromotionActivity.this).getService()
                                .applyPromoCode(requestBody, AppConfig.accessToken, AppConfig.languageId)
                                .enqueue(new Callback<ResendSMS>() {
                                    @Override
                                    public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                        // A reply to a screen that is gone is dropped.
                                        if (isDestroyed()) return;
                                        // Cancels the pending timeout so it does not show its
                                        // toast after this reply is handled.
                                        handler.removeCallbacks(timeoutRunnable);
                                        if (progressDialog != null) progressDialog.dismiss();
                                        // A null body only dismisses the dialog. Otherwise the
                                        // code of the first error picks the message: 16
                                        // PromoCodeNotExists, 17 PromoCodeNotActive, 18
                                        // PromoCodeUsed, 19 PromoCodeExpired. Any other code shows
                                        // nothing.
                                        if (response.body() != null) {
                                            if (response.body().getIsSucceeded()) showSuccessDialog();
                                            else if (((ResendSMS.Error) response.body().getErrors().get(0)).getErrorCode() == 16)
                                                showErrorDialog(getResources().getString(R.string.PromoCodeNotExists_st));
                                            else if (((ResendSMS.Error) response.body().getErrors().get(0)).getErrorCode() == 17)
                                                showErrorDialog(getResources().getString(R.string.PromoCodeNotActive_st));
                                            else if (((ResendSMS.Error) response.body().getErrors().get(0)).getErrorCode() == 18)
                                                showErrorDialog(getResources().getString(R.string.PromoCodeUsed_st));
                                            else if (((ResendSMS.Error) response.body().getErrors().get(0)).getErrorCode() == 19)
                                                showErrorDialog(getResources().getString(R.string.PromoCodeExpired_st));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResendSMS> call, Throwable t) {
                                        // As in onResponse, a failure that arrives after the
                                        // screen is destroyed is ignored.
                                        if (isDestroyed()) return;
                                        handler.removeCallbacks(timeoutRunnable);
                                        if (progressDialog != null) progressDialog.dismiss();
                                        AppUtils.showToast(PromotionActivity.this, "Something went wrong please try again later");
                                    }
                                });
                    }
                }
            }
        });
    }


    //MAIN METHODS
    private RequestBody buildPromoRequest() {
        RequestBody requestBody;
        // Builds {"PromoCode": "<trimmed text>"} as a UTF-8 JSON body, so "  SAVE10 " is sent as
        // "SAVE10". It returns null on a JSONException.
        try {
            JSONObject prmMain = new JSONObject();
            prmMain.put("PromoCode", promoCodeEdit.getText().toString().trim());
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , prmMain.toString());
            return requestBody;
        } catch (JSONException e) {
            return null;
        }
    }


    private void showSuccessDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(getResources().getString(R.string.Promotion_st));
        builder.content(getResources().getString(R.string.PromotionSuccess_st));
        builder.contentColor(Colors.themeColor);
        builder.titleColor(Colors.themeColor);
        builder.positiveColor(Colors.themeColor);
        builder.positiveText(R.string.oK_st);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // Opens RewardsListActivity, reusing an existing instance through
                // REORDER_TO_FRONT, and finishes this screen so Back does not return here.
                Intent rewardsIntent = new Intent(PromotionActivity.this, RewardsListActivity.class);
                rewardsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(rewardsIntent);
                finish();
            }
        });
        builder.show();
    }


    private boolean validatePromoCode() {
        // Clears any earlier error icon on the field before checking again.
        promoCodeEdit.setError(null);
        // Checks the trimmed text. "" or "  " fails the first branch with only a shake. "ab1" (3
        // characters) fails the second branch and also shows a toast. "ab12" passes.
        if (promoCodeEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake)
                    .playOn(promoCodeEdit);
            promoCodeEdit.requestFocus();
            // Scrolls until the bottom edge of the field is in view.
            contactScroll.smoothScrollTo(0, promoCodeEdit.getBottom());
            return false;
        } else if (promoCodeEdit.getText().toString().trim().length() < 4) {
            YoYo.with(Techniques.Shake)
                    .playOn(promoCodeEdit);
            promoCodeEdit.requestFocus();
            AppUtils.showToast(this, getResources().getString(R.string.minimumPromoCode_st));
            contactScroll.smoothScrollTo(0, promoCodeEdit.getBottom());
            return false;
        }
        return true;
    }

    private void showErrorDialog(String msg) {
        // Shows msg under the Promotion title. OK dismisses the dialog, then shakes, focuses and
        // scrolls to the field so the code can be corrected.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(getResources().getString(R.string.Promotion_st));
        builder.content(msg);
        builder.contentColor(Colors.themeColor);
        builder.titleColor(Colors.themeColor);
        builder.positiveColor(Colors.themeColor);
        builder.positiveText(R.string.oK_st);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                YoYo.with(Techniques.Shake)
                        .playOn(promoCodeEdit);
                promoCodeEdit.requestFocus();
                contactScroll.smoothScrollTo(0, promoCodeEdit.getBottom());
            }
        });
        builder.show();
    }


    public void handleBack() {
        // Back closes the drawer when it is open; otherwise the default back behaviour runs.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private void noop() {
    }

}
