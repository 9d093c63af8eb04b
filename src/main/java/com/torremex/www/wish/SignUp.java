/*
 * Collects a country and mobile number, normalises and checks them, asks the user to confirm, then
 * posts a verification request carrying device details and a OneSignal player id. On success it
 * stores a temporary session token and hands the number to VerifyActivity; on any other outcome it
 * shows a field error or toast and stays open. The country starts as a Jordan default set in
 * onCreate and is replaced by extras that onNewIntent reads. progressDialog, handler and runnable
 * are shared: the dialog and a 15-second timeout start right after the request is queued, and each
 * response path cancels the timeout and closes the dialog.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.VerifyMobileNumber;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUp extends AppCompatActivity {

    /**
     * Created in onPositive just after the request is queued and null until then, so every path
     * that closes it checks for null first.
     */
    private MaterialDialog progressDialog;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText countryEdit;
    private TextView privacyPolicyText;

    private TextInputLayout countryInput;
    private TextInputLayout phoneInput;

    private Button submitButton;
    private ImageView logoImage;

    /**
     * Last parsed response body; only read inside onResponse.
     */
    private VerifyMobileNumber verification;

    /**
     * Empty means no country chosen, which makes validateInput reject the submit; onCreate sets
     * "113" and onNewIntent replaces it with the delivered id.
     */
    private String countryId = "";
    /**
     * Calling code as delivered, without "+"; onNewIntent adds the "+" when showing it in
     * codeEdit.
     */
    private String callingCode;
    private String countryName;
    private String deviceId;
    private String deviceName;
    private String devicePlatform;
    private String deviceEmail;
    /**
     * After validateInput succeeds this holds digits only, e.g. "962791234567"; the confirm
     * dialog, buildRequestBody and VerifyActivity (as "userPhone") all read it.
     */
    private String phoneNumber;
    /**
     * Filled in onPositive before requestVerification builds the body that sends it.
     */
    private String playerId;


    /**
     * Created during activity construction, so it posts to the main thread; used only to post and
     * cancel runnable.
     */
    private Handler handler = new Handler();
    // Fires when the verification request takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if no response callback removed it within 15000 ms; a response arriving
            // later still runs its own branch afterwards.
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(SignUp.this, "Server Internal Error Please Try Later");
            } else {
                finish();
            }
        }
    };

    /**
     * Fills the device fields that buildRequestBody sends: the model name from AppUtils,
     * ANDROID_ID as the device id, and fixed literal values for email and platform.
     */
    private void initDeviceInfo() {
        deviceName = AppUtils.getDeviceName();
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = android_id;
        deviceEmail = "DeviceEmail";
        devicePlatform = "2";
        Locale.getDefault().getLanguage().equals("ar");
    }

    private void bindViews() {
        logoImage = (ImageView) findViewById(R.id.logo);
        phoneEdit = (EditText) findViewById(R.id.PhoneEdit);
        codeEdit = (EditText) findViewById(R.id.CodeEdit);
        countryEdit = (EditText) findViewById(R.id.CountryEdit);
        countryInput = (TextInputLayout) findViewById(R.id.CountryInput);
        phoneInput = (TextInputLayout) findViewById(R.id.phoneInput);
        submitButton = (Button) findViewById(R.id.button);
        privacyPolicyText = (TextView) findViewById(R.id.PrivacyPolicyText);
    }

    /**
     * Order matters: the crash handler is installed before any layout work, setContentView must
     * precede bindViews, and views must be bound before they are tinted, hidden and animated.
     */
    private void initLayout() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Sets the default handler for every thread in the process, not only this screen,
        // replacing any handler set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SignUp.class, "SignUp"));
        setContentView(R.layout.sign_up);
        bindViews();
        AppUtils.tintBackground(phoneEdit, Colors.tintColor);
        AppUtils.tintBackground(countryEdit, Colors.tintColor);
        AppUtils.tintBackground(codeEdit, Colors.tintColor);

        // Hidden first so the delayed runnables below can reveal them with an entrance animation;
        // all three use the same 400 ms delay, so they appear together.
        logoImage.setVisibility(View.INVISIBLE);
        phoneEdit.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        phoneInput.setVisibility(View.INVISIBLE);


        Picasso.get().load(R.drawable.logo_silver_name).into(logoImage);


        logoImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoImage);
            }
        }, 400);
        phoneEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneInput.setVisibility(View.VISIBLE);
                phoneEdit.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(phoneEdit);
            }
        }, 400);
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(submitButton);
            }
        }, 400);
    }

    /**
     * Queues the call without waiting; the result arrives in onResponse or onFailure. When
     * checkInternetConnection reports no connection, nothing is queued and the timeout posted by
     * onPositive closes the loading dialog after 15 seconds with the error toast.
     */
    private void requestVerification() {
        // Built before the connection check from phoneNumber, the device fields and countryId as
        // they are at this moment; null if JSON building fails.
        RequestBody requestBody = buildRequestBody(playerId);

        if (DialogUtils.checkInternetConnection(SignUp.this, false)) {

            ApiClient.getInstance(SignUp.this)
                    .getService()
                    .verifyMobileNumber(requestBody, AppConfig.languageId)
                    .enqueue(new Callback<VerifyMobileNumber>() {
                        @Override
                        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                            // Both 200 and 201 count as a served reply; the body's IsSucceeded
                            // flag then decides success.
                            if (response.code() == 200 || response.code() == 201) {
                                handler.removeCallbacks(runnable);
                                if (response.body() != null) {
                                    verification = response.body();
                                    if (verification.getIsSucceeded()) {
                                        // Kept both in AppConfig for this process and in stored
                                        // strings under "TempSessionToken", so the token outlives
                                        // the process.
                                        AppConfig.tempSessionToken = verification.getData();
                                        AppUtils.putStoredString("TempSessionToken", AppConfig.tempSessionToken,SignUp.this);
                                        if (progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                        Intent intent = new Intent(SignUp.this, VerifyActivity.class);
                                        intent.putExtra("userPhone", phoneNumber);
                                        startActivity(intent);
                                        // Finishing takes this screen off the back stack, so back
                                        // from VerifyActivity does not return here.
                                        SignUp.this.finish();

                                    } else {
                                        if (progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                        YoYo.with(Techniques.Shake).playOn(phoneEdit);
                                        // A served reply with IsSucceeded false is shown as an
                                        // invalid-number error on the phone field.
                                        phoneInput.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                                    }
                                } else {
                                    // No readable body: closed as a failure is, since the timeout
                                    // is already cancelled.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    AppUtils.showToast(SignUp.this, "Something went wrong Please Try Later");
                                }
                            } else {
                                // Any other HTTP code, e.g. 400 or 500, also cancels the timeout
                                // so only one toast appears.
                                handler.removeCallbacks(runnable);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.showToast(SignUp.this, "Code !=200 Please Try Again");
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                            // Network errors and unreadable replies end here; removing the
                            // runnable keeps the timeout toast from following this one.
                            handler.removeCallbacks(runnable);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AppUtils.showToast(SignUp.this, "Something went wrong Please Try Later");
                        }
                    });
        }
    }

    /**
     * Shows a modal Yes/No dialog with the number to confirm; only Yes starts verification, and No
     * just closes it because onNegative is not overridden.
     */
    private void showConfirmDialog() {
        String msg = getResources().getString(R.string.AreMobileNumber_st) + "\n" + phoneNumber + "?";
        MaterialDialog.Builder b = new MaterialDialog.Builder(SignUp.this);
        b.title(R.string.MobileNumber_st);
        b.content(msg);
        b.contentColor(Colors.primaryColor);
        b.titleColor(Colors.primaryColor);
        b.positiveColor(Colors.primaryColor);
        b.negativeColor(Colors.primaryColor);
        b.positiveText(R.string.Yes_st);
        b.negativeText(R.string.No_st);
        b.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The player id is reused from storage; only when none is stored is it read from
                // OneSignal's current subscription state and saved for later sign-ups.
                playerId = AppUtils.getStoredString("playerId",SignUp.this);
                if (playerId == null) {
                    OSPermissionSubscriptionState instance = OneSignal.getPermissionSubscriptionState();
                    playerId = instance.getSubscriptionStatus().getUserId();
                    AppUtils.putStoredString("playerId", playerId,SignUp.this);
                }
                // The request is queued first, then the loading dialog and the 15-second timeout
                // are set up; the callbacks dismiss this progressDialog and remove that runnable.
                requestVerification();
                progressDialog = DialogUtils.showLoadingDialog(SignUp.this);
                progressDialog.show();
                handler.postDelayed(runnable, 15000);
            }
        });
        // Not cancelable, so a tap outside or back cannot close it without choosing Yes or No.
        b.cancelable(false);
        b.show();
    }

    /**
     * Normalises phoneNumber and reports whether it can be sent. Steps: strip a leading "0", then
     * a leading "00", then every "+". The result must parse as a long and have 9 to 12 digits.
     * Then the calling code is prefixed, unless the number was typed with "+" and so holds its own,
     * and "+" is removed again. Example: "0791234567" becomes "791234567" (9 digits), then
     * "962791234567", as "+962791234567" does. The single-zero rule runs first, so
     * "00962791234567" keeps one zero, giving 13 chars, and is rejected as too long.
     */
    private boolean validateInput() {
        phoneNumber = "";
        // Old errors are cleared on each attempt so only the current failure is shown.
        phoneInput.setError(null);
        countryInput.setError(null);
        phoneNumber = phoneEdit.getText().toString().trim();
        // matches("") is true only for the empty string, i.e. no country set.
        if (countryId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(countryEdit);
            countryInput.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;
        }
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.replaceFirst("0", "");
        }
        if (phoneNumber.length() > 2 && phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.replaceFirst("00", "");
        }
        // A lone "+" is not treated as a code: it reaches isNumeric unchanged, Long.parseLong("+")
        // fails, and the character error is shown.
        boolean hasCallingCode = phoneNumber.length() > 1 && phoneNumber.startsWith("+");
        if (hasCallingCode) {
            phoneNumber = phoneNumber.replace("+", "");
        }
        // Empty input after trim only shakes the field and sets no error text.
        if (phoneNumber.matches("")) {
            YoYo.with(Techniques.Shake).playOn(phoneEdit);
            return false;
        } else {
            if (!isNumeric(phoneNumber)) {
                phoneInput.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
                return false;
            }

            // The length limits apply to the local part, before the calling code is added, or to
            // the whole number when it was typed with its code.
            if (phoneNumber.length() > 12) {
                YoYo.with(Techniques.Shake).playOn(phoneEdit);
                phoneInput.setError(getResources().getString(R.string.WrongNumberTooLong_st));
                return false;
            }
            if (phoneNumber.length() < 9) {
                YoYo.with(Techniques.Shake).playOn(phoneEdit);
                phoneInput.setError(getResources().getString(R.string.WrongNumberTooShort_st));
                return false;
            }
            if (!hasCallingCode) {
                // codeEdit holds the code with its "+", e.g. "+962", which the next step strips
                // again.
                phoneNumber = codeEdit.getText().toString() + phoneNumber;
            }
            if (phoneNumber.length() > 1 && phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.replace("+", "");
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs once per instance: builds the layout, wires the listeners and sets the default country;
     * later country changes arrive through onNewIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is checked first, so field errors show even when offline, then
                // connectivity, and only then the confirmation dialog.
                if (validateInput()) {
                    if (DialogUtils.checkInternetConnection(SignUp.this, false)) {
                        showConfirmDialog();
                    }
                }
            }
        });
        // Both the country field and the code field open CountriesActivity.
        countryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUp.this, CountriesActivity.class);
                startActivity(intent);
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key or the Done action acts like tapping submit; returning
                // false lets the editor also apply its default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitButton.performClick();

                }
                return false;
            }
        });

        //initialize DeviceInfo
        initDeviceInfo();
        codeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, CountriesActivity.class);
                startActivity(intent);
            }
        });
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, SignUpRecourse.class);
                startActivity(intent);

            }
        });
        // The default country is Jordan (+962, id "113"). Only the displayed name depends on
        // AppConfig.languageCode being "ar"; it is still null when Android reopens this screen in a
        // new process, without Splash.
        if("ar".equals(AppConfig.languageCode)){
            countryEdit.setText("الاردن");
            codeEdit.setText("+962");
            countryId = "113";
        }else{
            countryEdit.setText("Jordan");
            codeEdit.setText("+962");
            countryId = "113";
        }
    }

    /**
     * Runs when an intent reaches this existing instance instead of creating a new one; it needs
     * the CountryId, CallingCode and CountryName extras, because getExtras() returns null for an
     * intent without extras and the next lines would throw.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        countryInput.setError(null);
        // Replaces the default id, so validateInput and buildRequestBody use the delivered
        // country.
        countryId = intent.getExtras().getString("CountryId");
        callingCode = intent.getExtras().getString("CallingCode");
        countryName = intent.getExtras().getString("CountryName");
        countryEdit.setText(countryName);
        // callingCode arrives without "+", e.g. "962", and is shown as "+962" so that
        // validateInput's prefix-then-strip yields the same digits.
        codeEdit.setText("+" + callingCode);
        // Moves the cursor to the end of the typed number.
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same slide animations on leaving as initLayout uses on entry.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * MobileNumber gets its "+" back, e.g. "+962791234567". Language is taken from
     * AppConfig.languageId. Returns null if the JSON cannot be built.
     */
    private RequestBody buildRequestBody(String playerId) {
        try {
            JSONObject jBody = new JSONObject();
            jBody.put("MobileNumber", "+" + phoneNumber);
            jBody.put("DeviceId", deviceId);
            jBody.put("DevicePlatform",devicePlatform);
            jBody.put("DeviceName",deviceName);
            jBody.put("DeviceEmail",deviceEmail);
            jBody.put("Language",AppConfig.languageId);
            jBody.put("CountryId",countryId);
            // Android's JSONObject.put removes the key when the value is null, so a null player id
            // or device id leaves that field out of the JSON.
            jBody.put("NotificationToken",playerId);

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jBody.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the whole string parses as a signed 64-bit long; empty text, spaces, letters and
     * values outside the long range give false, e.g. "79123x567" or a 20-digit number.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
