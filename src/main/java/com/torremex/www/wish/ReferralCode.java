/*
 * Lets the user submit a six-character referral code or skip it, then sends them on to Master. A
 * button click checks connectivity, strips whitespace and validates the length locally. It then
 * shows a loading dialog and enqueues the submit call. The Retrofit callback either opens Master
 * or turns the first returned error code into a message on the input. A delayed dismissTask closes
 * the dialog after nine seconds unless a callback removes it first. The static instance field
 * points at this activity from onCreate or onResume until the next onPause, so showPromptDialog
 * can be reached from outside while the screen is in front.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReferralCode extends AppCompatActivity {


    private EditText referralInput;
    private TextView skipText;
    private Button referralButton;
    private String referralCodeValue;
    /**
     * Created for each submission just before the request starts; dismissTask and both callbacks
     * read it to close it.
     */
    private MaterialDialog loadingDialog;
    /**
     * Created while the activity is constructed on the main thread, so dismissTask runs on the UI
     * thread; the task must be posted and removed through this same handler.
     */
    private Handler handler = new Handler();
    private Intent rewardsIntent;
    /**
     * Holds the code of the first error in the last failed response; only 9, 10 and 11 change the
     * input field.
     */
    private int errorCode; //Referral Code integer error

    /**
     * Non-null only while this activity is in the foreground: set in onCreate and onResume,
     * cleared in onPause, so callers must check it for null first.
     */
    public static ReferralCode instance;


    /*  Close loading dialog */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Null check covers the timer running before any dialog has been created.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /*  Initialize views  */
    private void bindViews() {
        TextView headerDesc = (TextView) findViewById(R.id.description);
        skipText = (TextView) findViewById(R.id.SkipTxt);
        referralButton = (Button) findViewById(R.id.ReferralButton);
        referralInput = (EditText) findViewById(R.id.ReferralEdit);
    }

    /* Setup users interface components */
    private void setupUi() {

        // Slide transition for entering this activity
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashHandler from this point on, not only those raised by this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);
        // Keeps the soft keyboard hidden when the screen opens, even though the input can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bindViews();

        /* Upper case only, at most 6 characters */
        InputFilter[] fArray = new InputFilter[2];
        // AllCaps runs first, so letters are upper-cased before LengthFilter(6) caps the text at
        // six characters; spaces count toward those six, which is why whitespace removal in the
        // click handler can leave fewer.
        fArray[0] = new InputFilter.AllCaps();
        fArray[1] = new InputFilter.LengthFilter(6);
        referralInput.setFilters(fArray);

        AppUtils.tintBackground(referralInput, Colors.defaultColor);


    }

    /*  Validate fields before Http request */
    private boolean validateReferralCode() {
        // An empty value only shakes the field, with no message; since the input filter allows at
        // most six characters, passing the second check means exactly six.
        if (referralCodeValue.length() < 1) {
            YoYo.with(Techniques.Shake).playOn(referralInput);
            // Turns back on the button that the click handler disabled before calling this method.
            referralButton.setEnabled(true);
            return false;
        } else if (referralCodeValue.length() < 6) {
            YoYo.with(Techniques.Shake).playOn(referralInput);
            AppUtils.showToast(ReferralCode.this, getResources().getString(R.string.minumumCharReferral_st));
            referralButton.setEnabled(true);
            return false;
        } else {
            try {
                URL url = new URL(ApiClient.baseUrl + "Profile/AddReferralCode?referralId=" + referralCodeValue + "");
            } catch (MalformedURLException exception) {
                referralInput.setText("");
                referralInput.setError(getResources().getString(R.string.Wrongreferralcode_st));
                YoYo.with(Techniques.Shake).playOn(referralInput);
                return false;
            }
        }
        return true;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }


    /** After some actions are taken from this activity the user will be directed to the Master activity  */
    public void navigateToMaster() {

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Master to the top and removes the activities
        // above it, and finish() removes this screen as well.
        Intent i = new Intent(ReferralCode.this, Master.class);
        i.putExtra("openAppCount", "openAppCount");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Back moves forward to Master instead of returning to the previous screen.
        navigateToMaster();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUi();

        // Load tokens
        AppUtils.loadTokens(this);

        /*  Handle referral code request */
        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check internet connection to determine to show "check internet dialog" or not
                boolean isInternet = DialogUtils.checkInternetConnection(ReferralCode.this, false);
                // Do nothing until connect to internet
                if (!isInternet) {
                    // Returns with the button still enabled, so the user can tap again once
                    // connected.
                    return;
                }
                // Disabled so a second tap cannot send another request while this one is checked
                // and sent; the length checks and both callbacks turn it back on.
                referralButton.setEnabled(false);
                // Inner whitespace goes too, before the length check, e.g. "AB C12" becomes
                // "ABC12" and is refused as shorter than 6 characters.
                referralCodeValue = referralInput.getText().toString().trim().replaceAll("\\s+", "");
                if (!validateReferralCode()) {
                    return;
                }
                // Removes any error marker left on the field by a previous attempt.
                referralInput.setError(null);
                loadingDialog = DialogUtils.showLoadingDialog(ReferralCode.this);
                loadingDialog.show();
                // Fallback: if neither callback runs within 9000 ms, the dialog is closed anyway.
                handler.postDelayed(dismissTask, 9000);
                // Sends the cleaned code with the access token and language id currently held in
                // AppConfig.
                Call<ResendSMS> call = ApiClient.getInstance(ReferralCode.this).getService().submitReferralCode(referralCodeValue, AppConfig.accessToken, AppConfig.languageId);
                call.enqueue(new Callback<ResendSMS>() {
                    @Override
                    public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                        Gson gson = new Gson();
                        gson.toJson(response.body());
                        // Removes the pending timeout first, so dismissTask does not fire later on
                        // a dialog that is already closed.
                        handler.removeCallbacks(dismissTask);
                        if (loadingDialog != null)
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        referralButton.setEnabled(true);
                        // A null body, as Retrofit gives for an error HTTP status, stops here with
                        // the dialog closed and the button re-enabled.
                        if (response.body() != null) {
                            ResendSMS returnedData = response.body();
                            if (returnedData.getIsSucceeded()) {
                                //Go to main
                                Intent i = new Intent(ReferralCode.this, Master.class);
                                i.putExtra("openAppCount", "openAppCount");
                                startActivity(i);
                                finish();
                            } else {
                                // Only the first error in the list is read.
                                errorCode = returnedData.getErrors().get(0).getErrorCode();
                                // Each handled code shakes the field, clears it and sets its own
                                // message: 9 shows Wrongreferralcode_st, 10 shows
                                // Youalreadyappliedareferralcode_st and 11 shows
                                // Youcantapplyyourownreferralcode_st; any other code leaves the
                                // field as it is.
                                if (errorCode == 9) {
                                    YoYo.with(Techniques.Shake).playOn(referralInput);
                                    referralInput.setText("");
                                    referralInput.setError(getResources().getString(R.string.Wrongreferralcode_st));
                                } else if (errorCode == 10) {
                                    YoYo.with(Techniques.Shake).playOn(referralInput);
                                    referralInput.setText("");
                                    referralInput.setError(getResources().getString(R.string.Youalreadyappliedareferralcode_st));
                                } else if (errorCode == 11) {
                                    YoYo.with(Techniques.Shake).playOn(referralInput);
                                    referralInput.setText("");
                                    referralInput.setError(getResources().getString(R.string.Youcantapplyyourownreferralcode_st));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResendSMS> call, Throwable t) {
                        referralButton.setEnabled(true);
                        handler.removeCallbacks(dismissTask);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Network or conversion failure: the timeout is cancelled, the dialog
                        // closed, the button re-enabled and a fixed message shown.
                        Toast.makeText(ReferralCode.this, "Server Internal Error Please Try Later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReferralCode.this, Master.class);
                i.putExtra("openAppCount", "openAppCount");
                // Skip adds FLAG_ACTIVITY_NEW_TASK on top of CLEAR_TOP, which the back route does
                // not use.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
        // Published once the listeners are in place; onResume sets it again after each pause.
        instance = this;


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Slide transition after leaving this activity
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Cleared so outside callers stop reaching this activity once it leaves the foreground.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }

    /**
     * Only the "Rewards" action builds a dialog, with driverName as its title and tripStartTime as
     * its body; "RateUs", "Notification" and any other action do nothing.
     */
    public void showPromptDialog(String action, String tripId, String tripStartTime, String driverName, String driverDegree) {
        switch (action) {
            case "RateUs":
                break;
            case "Rewards":
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ReferralCode.this);
                builder.title(driverName);
                builder.content(tripStartTime);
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
                        rewardsIntent = new Intent(ReferralCode.this, RewardsListActivity.class);
                        // REORDER_TO_FRONT brings an existing RewardsListActivity forward instead
                        // of stacking a new copy.
                        rewardsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(rewardsIntent);
                    }
                });
                // Not cancelable, so back or a tap outside cannot close it; only the two buttons
                // can.
                builder.cancelable(false);
                builder.show();
                break;
            case "Notification":

                break;
        }
    }

}
