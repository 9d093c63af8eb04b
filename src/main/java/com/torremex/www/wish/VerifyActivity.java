/*
 * Handles the SMS code step of sign-up. The user types a four-digit code into four one-character
 * fields, and the code is sent with the temporary session token. On success the returned tokens
 * are stored and the user moves on to one of three screens; a wrong code clears the fields. A
 * 60-second countdown keeps the resend button disabled after the screen opens and after each
 * resend. A 15-second Handler timeout closes the loading dialog if a check gets no answer. A
 * "wrong number" link drops the temporary token and returns to SignUp.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.CheckValidationCode;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerifyActivity extends AppCompatActivity {
    private Button verifyButton, resendButton;
    /**
     * Holds the body of the last check that returned one; it is only read inside that same
     * onResponse.
     */
    private CheckValidationCode validationResult;
    private EditText digit1, digit2, digit3, digit4;
    private TextView descText, wrongNumberText, secondsText;
    private ImageView logoView;
    private String mobileNumber;
    private MaterialDialog progressDialog;
    private LinearLayout numbersLayout;
    /**
     * Created while the activity is constructed on the main thread, so dismissTask runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    // Dismisses the loading dialog if the request takes too long
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Shared by the countdown ticks and resetResendTimer, and only changed inside runOnUiThread.
     * resetResendTimer puts it back to 60 so the next countdown starts from the top.
     */
    int secondsLeft = 60;
    /**
     * startCountdown replaces both the Timer and its task each time it runs; resetResendTimer and
     * onDestroy cancel the current Timer.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    // Moves focus forward when a digit is entered and back when a field is cleared
    private void addDigitWatchers() {
        // digit1 has no backward step because it is the first field, and digit4 has no forward
        // step because it is the last.
        digit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer len = digit1.getText().length();
                if (len >= 1) {
                    digit2.requestFocus();
                }
            }
        });

        digit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer len = digit2.getText().length();
                if (len >= 1) {
                    digit3.requestFocus();
                } else if (len == 0) {
                    digit1.requestFocus();
                }
            }
        });

        digit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer len = digit3.getText().length();
                if (len >= 1) {
                    digit4.requestFocus();
                } else if (len == 0) {
                    digit2.requestFocus();
                }
            }
        });

        digit4.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer len = digit4.getText().length();
                if (len == 0) {
                    digit3.requestFocus();
                }
            }
        });
    }

    private void showWrongNumberDialog() {
        // The dialog repeats the number the code was sent to, so the user can judge whether it is
        // wrong.
        String body = getResources().getString(R.string.UpdateMobile_st) + " \n" + mobileNumber;
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.WrongMobileNumber_st);
        dialogBuilder.content(body);
        dialogBuilder.contentColor(Colors.grayColor);
        dialogBuilder.titleColor(Colors.grayColor);
        dialogBuilder.positiveColor(Colors.grayColor);
        dialogBuilder.negativeColor(Colors.grayColor);
        dialogBuilder.positiveText(R.string.Yes_st);
        dialogBuilder.negativeText(R.string.No_st);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The stored temporary token is removed before SignUp is shown. onNegative is not
                // overridden, so No does nothing beyond closing the dialog.
                AppUtils.removePreference("TempSessionToken", VerifyActivity.this);
                Intent intent = new Intent(VerifyActivity.this, SignUp.class);
                // REORDER_TO_FRONT with CLEAR_TOP reuses an existing SignUp, and finish() removes
                // this screen from the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // With cancelable(false) the dialog closes only through its buttons, not by back or by an
        // outside tap.
        dialogBuilder.cancelable(false);
        dialogBuilder.show();
    }

    private void showWrongCodeDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.content(R.string.WrongcodeDialog_st);
        dialogBuilder.contentColor(Colors.grayColor);
        dialogBuilder.titleColor(Colors.grayColor);
        dialogBuilder.positiveColor(Colors.grayColor);
        dialogBuilder.negativeColor(Colors.grayColor);
        dialogBuilder.positiveText(R.string.oK_st);
        dialogBuilder.cancelable(false);
        dialogBuilder.show();
    }

    /**
     * Runs from a countdown tick on the UI thread once secondsLeft drops to 1. It stops further
     * ticks and restores full opacity (255) after the 125 set in startCountdown. Resetting
     * secondsLeft to 60 means a resend counts down the full minute again.
     */
    private void resetResendTimer() {
        YoYo.with(Techniques.Shake).playOn(resendButton);
        resendButton.setEnabled(true);
        resendButton.getBackground().setAlpha(255);
        countdownTimer.cancel();
        secondsText.setText("00:00");
        secondsText.setVisibility(View.INVISIBLE);
        secondsLeft = 60;
    }

    private void startCountdown() {
        secondsText.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        // An alpha of 125 out of 255 dims the disabled button to about half opacity.
        resendButton.getBackground().setAlpha(125);
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the decrement
                // and all view changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondsLeft--;
                        // The countdown starts at 60 and the first tick runs at delay 0, so it
                        // shows 00:59 at once. The last label shown is 00:02 (seconds always have
                        // two digits), and the tick that reaches 1 re-enables resend about 58
                        // seconds after the start.
                        if (secondsLeft <= 1) {
                            resetResendTimer();
                        } else {
                            secondsText.setText(String.format(Locale.ENGLISH, "00:%02d", secondsLeft));
                        }
                    }
                });
            }
        };
        countdownTimer = new Timer();
        // A first delay of 0 and a period of 1000 ms give one tick per second, starting at once.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy applies the default font configured in Wish
        // to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen; the user can only verify or go through the wrong-number
        // dialog.
        DialogUtils.showCannotGoBackDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number is only displayed here. Both API calls identify the user by
        // AppConfig.tempSessionToken and AppConfig.languageId.
        mobileNumber = getIntent().getStringExtra("userPhone");
        // Must run before the listeners below, because it sets the layout and looks up every view
        // they use.
        initViews();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the connection check returns true.
                if (DialogUtils.checkInternetConnection(VerifyActivity.this, false)) {
                    // Each field must hold exactly one character after trimming. For example, "7",
                    // "3", "0", "1" join into "7301". Any empty field makes the row shake, and
                    // nothing is sent.
                    if (digit1.getText().toString().trim().length() == 1 &&
                            digit2.getText().toString().trim().length() == 1 &&
                            digit3.getText().toString().trim().length() == 1 &&
                            digit4.getText().toString().trim().length() == 1) {
                        String digit1Value = digit1.getText().toString().trim();
                        String digit2Value = digit2.getText().toString().trim();
                        String digit3Value = digit3.getText().toString().trim();
                        String digit4Value = digit4.getText().toString().trim();
                        String enteredVerification = digit1Value + digit2Value + digit3Value + digit4Value;
                        progressDialog = DialogUtils.showLoadingDialog(VerifyActivity.this);
                        progressDialog.show();
                        // The timeout is posted after the dialog is shown, and both callbacks
                        // remove it. If neither callback arrives within 15000 ms, dismissTask
                        // closes the dialog.
                        handler.postDelayed(dismissTask, 15000);
                        ApiClient.getInstance(VerifyActivity.this).getService().checkValidationCode(enteredVerification, AppConfig.tempSessionToken, AppConfig.languageId).enqueue(new Callback<CheckValidationCode>() {
                            @Override
                            public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
                                // When the body is null nothing in this branch runs, so the
                                // loading dialog is closed only by dismissTask after 15 seconds.
                                if (response.body() != null) {
                                    validationResult = response.body();
                                    handler.removeCallbacks(dismissTask);
                                    // isShowing guards against the case where dismissTask has
                                    // already closed the dialog.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (validationResult.getIsSucceeded()) {
                                        // sessionToken receives the session token, and accessToken
                                        // receives the access token prefixed with "bearer ". Both
                                        // are then persisted under "AccessToken" and
                                        // "SessionToken".
                                        AppConfig.sessionToken = validationResult.getSessionToken();
                                        AppConfig.accessToken = "bearer " + validationResult.getAccessToken();
                                        AppUtils.putStoredString("AccessToken", AppConfig.accessToken, VerifyActivity.this);
                                        AppUtils.putStoredString("SessionToken", AppConfig.sessionToken, VerifyActivity.this);
                                        // The temporary token has served its purpose once the real
                                        // tokens are stored.
                                        AppUtils.removePreference("TempSessionToken", VerifyActivity.this);
                                        // Concatenating with "" stores the flag as the string
                                        // "true" or "false".
                                        AppUtils.putStoredString("isCompleted", "" + validationResult.getIsCompleted(), VerifyActivity.this);
                                        if (validationResult.getUserCode() != null) {
                                            AppUtils.putStoredString("UserCode", validationResult.getUserCode(), VerifyActivity.this);
                                        }
                                        // Routing: a completed profile with a referral goes to
                                        // Master, and a completed profile without one goes to
                                        // ReferralCode. An incomplete profile goes to
                                        // CompleteProfile, whatever the referral flag is.
                                        if (validationResult.getIsCompleted() && validationResult.getHasReferral()) {
                                            Intent intent = new Intent(VerifyActivity.this, Master.class);
                                            // NEW_TASK with CLEAR_TOP, followed by finish(),
                                            // leaves no verification screen to return to.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("openAppCount", "openAppCount");
                                            startActivity(intent);
                                            finish();
                                        } else if (validationResult.getIsCompleted() && !validationResult.getHasReferral()) {
                                            Intent intent = new Intent(VerifyActivity.this, ReferralCode.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(VerifyActivity.this, CompleteProfile.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        // Clearing the fields fires the digit watchers, which move
                                        // focus backwards. The requestFocus that follows runs
                                        // last, so focus ends on digit1.
                                        YoYo.with(Techniques.Shake).playOn(numbersLayout);
                                        digit1.setText("");
                                        digit2.setText("");
                                        digit3.setText("");
                                        digit4.setText("");
                                        digit1.requestFocus();
                                        showWrongCodeDialog();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                                // On a network failure only the dialog is closed. No message is
                                // shown and the digits stay, so the user can tap verify again.
                                handler.removeCallbacks(dismissTask);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        YoYo.with(Techniques.Shake).playOn(numbersLayout);
                    }
                }
            }
        });
        wrongNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWrongNumberDialog();
            }
        });
        String wrongText = getResources().getString(R.string.WrongMobileNumber_st) + " " + mobileNumber;
        wrongNumberText.setText(wrongText);
        // The countdown starts as soon as the screen opens, so resend stays disabled until the
        // first countdown ends.
        startCountdown();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.checkInternetConnection(VerifyActivity.this, false)) {
                    // startCountdown runs before the request and disables the button right away,
                    // whatever the request's outcome.
                    startCountdown();
                    resendSms();
                }
            }
        });
        addDigitWatchers();
        // Watchers are attached after the other setup, and focus starts in the first field.
        digit1.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither the countdown nor the dialog timeout may touch this screen once it is gone.
        countdownTimer.cancel();
        handler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applying the slide transition in onPause animates the exit from this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both views are made invisible in initViews and fade in after 400 ms.
     */
    private void animateViewsIn() {
        descText.postDelayed(new Runnable() {
            @Override
            public void run() {
                descText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(descText);
            }
        }, 400);
        verifyButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(verifyButton);
            }
        }, 400);
    }

    /**
     * Both callbacks are empty, so the reply and any failure are ignored; the restarted countdown
     * is the only feedback the user gets.
     */
    private void resendSms() {
        ApiClient.getInstance(this).getService().resendSms(AppConfig.tempSessionToken, AppConfig.languageId).enqueue(new Callback<ResendSMS>() {
            @Override
            public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {

            }

            @Override
            public void onFailure(Call<ResendSMS> call, Throwable t) {

            }
        });
    }

    private void initViews() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so every VerifyActivity
        // created installs a CrashHandler for all threads.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, VerifyActivity.class, "VerifyActivity"));
        // setContentView must come before the findViewById calls, or they would find no views.
        setContentView(R.layout.verify_activity);
        descText = (TextView) findViewById(R.id.desc);
        digit1 = (EditText) findViewById(R.id.EditText1);
        digit2 = (EditText) findViewById(R.id.EditText2);
        digit3 = (EditText) findViewById(R.id.EditText3);
        digit4 = (EditText) findViewById(R.id.EditText4);
        numbersLayout = (LinearLayout) findViewById(R.id.numbersLayout);
        logoView = (ImageView) findViewById(R.id.logo);
        verifyButton = (Button) findViewById(R.id.verifyButton);
        resendButton = (Button) findViewById(R.id.resendButton);
        wrongNumberText = (TextView) findViewById(R.id.wrong);
        secondsText = (TextView) findViewById(R.id.seconds);
        // These two views stay hidden until animateViewsIn shows them.
        descText.setVisibility(View.INVISIBLE);
        verifyButton.setVisibility(View.INVISIBLE);
        com.squareup.picasso.Picasso.get().load(R.drawable.logo_silver_name).into(logoView);
        animateViewsIn();
    }

}
