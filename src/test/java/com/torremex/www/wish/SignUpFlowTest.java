/*
 * Drives the sign-up screens end to end against a local HTTP server whose address sits in
 * ApiClient.baseUrl: choosing a country, checking and confirming a number, entering the SMS code,
 * completing the profile, and applying or skipping a referral code. Tests start an activity, take
 * the intent it starts to reach the next screen, and then check the stored preferences and what
 * the server recorded. Some tests point baseUrl at a port where nothing listens to reach failure
 * paths, and ApiClient.getInstance builds a new service whenever that value changes. Helpers such
 * as verifying, enter and refused repeat the steps a screen takes, so a test can begin partway
 * through the flow.
 */
package com.torremex.www.wish;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpFlowTest extends AppTest {

    /**
     * Reads a view's text as a plain string for comparison; the id must name a TextView or a
     * subclass, or the cast fails.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countryFromTheServerListAndConfirmedNumberGetACode() throws Exception {
        started(Splash.class, new Intent(app, Splash.class));
        // SignUp is built from the intent Splash started, as after a launch. The controller is
        // kept so that newIntent can later hand it the country picker's result.
        ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class, nextStarted()).setup();
        SignUp signUp = controller.get();
        signUp.findViewById(R.id.CountryEdit).performClick();
        CountriesActivity countries = started(CountriesActivity.class, nextStarted());
        ListView list = countries.findViewById(R.id.searchList);
        // The country list arrives asynchronously, so the test waits until the adapter exists and
        // holds three entries before it filters.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ((EditText) countries.findViewById(R.id.searchEdit)).setText("saudi");
        shadowOf(list).performItemClick(0);
        // The intent CountriesActivity started is delivered to the running SignUp through
        // newIntent, and that is how the chosen country and calling code reach its fields.
        controller.newIntent(nextStarted());
        assertEquals("Saudi Arabia|+966", text(signUp, R.id.CountryEdit) + "|" + text(signUp, R.id.CodeEdit));

        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText("0501313001");
        // The button opens a confirmation dialog, and only its positive button sends the number.
        signUp.findViewById(R.id.button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent verify = nextStarted();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The extra joins the calling code without "+" and the number without its leading zero:
        // "+966" and "0501313001" give "966501313001".
        assertEquals("966501313001", verify.getStringExtra("userPhone"));
        assertNotNull(server.lastSmsCode("+966501313001"));
        assertEquals(AppUtils.getStoredString("playerId", app), server.playerId("+966501313001"));
        // The SMS code is checked with the temporary session token. The answer's AccessToken, with
        // "bearer " in front, then reads the profile, whose CountryId must be 187, the country
        // picked above.
        JsonObject valid = call("POST", "Account/CheckValidationCode?code=" + server.lastSmsCode("+966501313001"), null, null, AppUtils.getStoredString("TempSessionToken", app));
        JsonObject profile = call("GET", "Profile/GetProfile", null, "bearer " + valid.get("AccessToken").getAsString(), null);
        assertEquals(187, profile.get("CountryId").getAsInt());
    }

    @Test
    public void emptyOrMalformedNumbersAreRefused() {
        started(Splash.class, new Intent(app, Splash.class));
        SignUp signUp = started(SignUp.class, nextStarted());
        TextInputLayout input = signUp.findViewById(R.id.phoneInput);
        // Each pair is input and expected field error. Empty input gives no error, "79a1234567"
        // holds a letter, the eight digits of "79123456" are too short, and the fourteen digits of
        // "00962791234567" are too long.
        String[][] cases = {{"", null}, {"79a1234567", signUp.getString(R.string.WrongNumbercontainscharacter_st)},
                {"79123456", signUp.getString(R.string.WrongNumberTooShort_st)}, {"00962791234567", signUp.getString(R.string.WrongNumberTooLong_st)}};
        for (String[] c : cases) {
            ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText(c[0]);
            signUp.findViewById(R.id.button).performClick();
            assertEquals(c[1], input.getError() == null ? null : input.getError().toString());
        }
        // None of the refused inputs may reach the confirmation dialog, so no dialog has been
        // shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyIsThePageTheBackendServes() throws Exception {
        started(Splash.class, new Intent(app, Splash.class));
        SignUp signUp = started(SignUp.class, nextStarted());
        signUp.findViewById(R.id.PrivacyPolicyText).performClick();
        SignUpRecourse policy = started(SignUpRecourse.class, nextStarted());
        // Robolectric's shadow records the URL the WebView was asked to load rather than loading
        // it, so the page is then fetched directly over HTTP to prove the server serves it.
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url() + "privacy_policy.html", url);
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("Privacy policy"));
        }
    }

    /** Has the server send a code for the number as SignUp does and opens VerifyActivity as SignUp does. */
    private VerifyActivity verifying(String mobile) throws Exception {
        // Repeats SignUp's request. Data in the answer is the temporary session token, which is
        // set in AppConfig and also stored before the screen starts.
        AppConfig.tempSessionToken = call("POST", "Account/VerifyMobileNumber", "{\"MobileNumber\":\"" + mobile + "\",\"CountryId\":\"113\"}", null, null).get("Data").getAsString();
        AppUtils.putStoredString("TempSessionToken", AppConfig.tempSessionToken, app);
        // substring(1) drops the "+", because the screen's extra holds the number without it.
        return started(VerifyActivity.class, new Intent(app, VerifyActivity.class).putExtra("userPhone", mobile.substring(1)));
    }

    private static void enter(VerifyActivity verify, String code) {
        // The code fills four one-character fields in order, so it needs at least four characters
        // or substring throws.
        int[] ids = {R.id.EditText1, R.id.EditText2, R.id.EditText3, R.id.EditText4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
        verify.findViewById(R.id.verifyButton).performClick();
    }

    /**
     * Enters the code the server last sent and returns the intent VerifyActivity then starts,
     * which names the screen that follows.
     */
    private Intent verified(String mobile) throws Exception {
        enter(verifying(mobile), server.lastSmsCode(mobile));
        return nextStarted();
    }

    @Test
    public void wrongCodeShowsItsDialogAndTheSmsCodeStoresTheTokens() throws Exception {
        String mobile = "+201131300002";
        VerifyActivity verify = verifying(mobile);
        String code = server.lastSmsCode(mobile);
        // Adds one modulo 10000 and pads to four digits, so the code is always wrong but keeps its
        // length: "0420" becomes "0421" and "9999" becomes "0000".
        enter(verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(verify.getString(R.string.WrongcodeDialog_st)));
        // A wrong code empties the entry fields, so the concatenation of the first and last is "".
        assertEquals("", text(verify, R.id.EditText1) + text(verify, R.id.EditText4));
        enter(verify, code);
        assertEquals(CompleteProfile.class.getName(), nextStarted().getComponent().getClassName());
        // A correct code stores the access token with its "bearer " prefix and the session token,
        // marks the profile as not completed, and removes the temporary token.
        assertTrue(AppUtils.getStoredString("AccessToken", app).startsWith("bearer "));
        assertNotNull(AppUtils.getStoredString("SessionToken", app));
        assertEquals("false", AppUtils.getStoredString("isCompleted", app));
        assertNull(AppUtils.getStoredString("TempSessionToken", app));
    }

    @Test
    public void completedUserGoesToReferralCodeUntilReferredThenToMaster() throws Exception {
        String mobile = "+201131300003";
        // A user signed in with true is sent to ReferralCode after verifying, as the next line
        // asserts.
        String bearer = signIn(mobile, true);
        assertEquals(ReferralCode.class.getName(), verified(mobile).getComponent().getClassName());
        // Another user's code is applied through the API with this user's bearer token, and
        // verifying again then leads to Master.
        call("POST", "Profile/AddReferralCode?referralId=" + userCode(signIn("+201131300004", false)), null, bearer, null);
        assertEquals(Master.class.getName(), verified(mobile).getComponent().getClassName());
    }

    @Test
    public void resendRestartsTheCountdownAndWrongNumberGoesBackToSignUp() throws Exception {
        String mobile = "+201131300005";
        VerifyActivity verify = verifying(mobile);
        View resend = verify.findViewById(R.id.resendButton);
        assertFalse(resend.isEnabled());
        verify.secondsLeft = 2; // the next tick ends the first lockout instead of 58 s from now
        waitFor(resend::isEnabled);
        String first = server.lastSmsCode(mobile);
        resend.performClick();
        // Resending locks the button again, and the countdown restarts and shows "00:59".
        assertFalse(resend.isEnabled());
        waitFor(() -> "00:59".equals(text(verify, R.id.seconds)));
        // The resend must produce a new code on the server, different from the first.
        waitFor(() -> !first.equals(server.lastSmsCode(mobile)));

        // The wrong-number link asks for confirmation. Confirming returns to SignUp and removes
        // the stored temporary token.
        verify.findViewById(R.id.wrong).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent back = nextStarted();
        assertEquals(SignUp.class.getName(), back.getComponent().getClassName());
        assertNull(AppUtils.getStoredString("TempSessionToken", app));
    }

    @Test
    public void completeProfileSavesTheFormWithPickedDateCityAndArea() throws Exception {
        String bearer = signIn("+201131300006", false);
        ActivityController<CompleteProfile> controller = Robolectric.buildActivity(CompleteProfile.class, new Intent(app, CompleteProfile.class)).setup();
        CompleteProfile profile = controller.get();
        Spinner city = profile.findViewById(R.id.CitySpinner);
        // The city spinner fills from the server, so the test waits for its four entries before
        // selecting one.
        waitFor(() -> city.getCount() == 4);
        ((EditText) profile.findViewById(R.id.FirstName)).setText("Mona");
        ((EditText) profile.findViewById(R.id.LastName)).setText("Adel");
        ((Spinner) profile.findViewById(R.id.GenderSpinner)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.StatusSpinner)).setSelection(2);
        city.setSelection(1);
        profile.findViewById(R.id.birthday).performClick();
        // Lets the date picker fragment be added so that it can be found by its tag "Dialog".
        idle(100);
        ((DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Dialog")).onDayOfMonthSelected(1990, 4, 14);
        assertEquals("1990-5-14", text(profile, R.id.birthday));
        // The spouse fields appear for the status chosen at position 2.
        assertTrue(profile.findViewById(R.id.SpouseLayout).isShown());
        profile.findViewById(R.id.AreaEditText).performClick();
        AreaActivity area = started(AreaActivity.class, nextStarted());
        ListView list = area.findViewById(R.id.searchList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Picks position 3 of the five areas, and newIntent hands the result back to
        // CompleteProfile.
        shadowOf(list).performItemClick(3);
        controller.newIntent(nextStarted());
        assertEquals("Maadi", text(profile, R.id.AreaEditText));
        profile.findViewById(R.id.buttonSave).performClick();
        assertEquals(ReferralCode.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("true", AppUtils.getStoredString("isCompleted", app));
        JsonObject saved = call("GET", "Profile/GetProfile", null, bearer, null);
        // Joins every saved field into one string so that a single comparison checks them all;
        // gender and status come from spinner position 2, and city and area are the server's ids
        // for the picks made above.
        assertEquals("Mona Adel 1990-05-14T00:00:00 2 2 1 4", saved.get("FirstName").getAsString() + " " + saved.get("LastName").getAsString() + " " + saved.get("BirthDate").getAsString()
                + " " + saved.get("GenderType") + " " + saved.get("MeritalStatusType") + " " + saved.get("CityId") + " " + saved.get("AreaId"));
    }

    /**
     * Reads a user's own referral code, found in Data, with that user's bearer token.
     */
    private String userCode(String bearer) throws Exception {
        return call("GET", "Profile/GetUserCode", null, bearer, null).get("Data").getAsString();
    }

    /** Types the code into ReferralCode, applies it and returns the error the field then shows. */
    private static String refused(ReferralCode referral, String code) {
        EditText field = referral.findViewById(R.id.ReferralEdit);
        field.setText(code);
        referral.findViewById(R.id.ReferralButton).performClick();
        // Waits for the server's refusal, which empties the field and sets its error, and returns
        // that error's text.
        waitFor(() -> field.getError() != null);
        assertEquals("", field.getText().toString());
        return field.getError().toString();
    }

    @Test
    public void unknownAndOwnReferralCodesAreRefusedAndAGoodOneLandsOnMaster() throws Exception {
        String inviter = userCode(signIn("+201131300007", true));
        String own = userCode(signIn("+201131300008", true));
        ReferralCode referral = started(ReferralCode.class, new Intent(app, ReferralCode.class));
        // A code that no user holds and the signed-in user's own code each give their own message.
        assertEquals(referral.getString(R.string.Wrongreferralcode_st), refused(referral, "ZZZZZZ"));
        assertEquals(referral.getString(R.string.Youcantapplyyourownreferralcode_st), refused(referral, own));
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText(inviter);
        referral.findViewById(R.id.ReferralButton).performClick();
        assertEquals(Master.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecondReferralIsRefusedAndSkipLandsOnMaster() throws Exception {
        String inviter = userCode(signIn("+201131300009", true));
        // The second user is referred through the API first, so applying a code on the screen is
        // refused as a second referral.
        call("POST", "Profile/AddReferralCode?referralId=" + inviter, null, signIn("+201131300010", true), null);
        ReferralCode referral = started(ReferralCode.class, new Intent(app, ReferralCode.class));
        assertEquals(referral.getString(R.string.Youalreadyappliedareferralcode_st), refused(referral, inviter));
        referral.findViewById(R.id.SkipTxt).performClick();
        Intent master = nextStarted();
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // Skipping still passes openAppCount to Master.
        assertTrue(master.hasExtra("openAppCount"));
    }

    /** Wish's push id handler, pending since the app started, finds the signed-in user's token. */
    @Test
    public void pushPlayerIdIsSentOnceATokenExists() throws Exception {
        String mobile = "+201131300011";
        signIn(mobile, true);
        // The player id reaches the server asynchronously, so the test waits for it before
        // comparing it with the stored one.
        waitFor(() -> server.playerId(mobile) != null);
        assertEquals(AppUtils.getStoredString("playerId", app), server.playerId(mobile));
    }

    @Test
    public void failedCountryListEndsItsSpinnerAndTellsTheUser() {
        // With baseUrl changed, ApiClient builds a new service for the dead address the next time
        // it is asked.
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        View spinner = started(CountriesActivity.class, new Intent(app, CountriesActivity.class)).findViewById(R.id.progressBar);
        // The list request fails, and the progress bar must stop being visible and a toast must
        // explain the failure.
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("Something went wrong please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullInternationalNumberIsConfirmedWithItsCallingCodeOnce() {
        AppConfig.languageCode = "en";
        SignUp signUp = started(SignUp.class, new Intent(app, SignUp.class));
        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText("+962791234567");
        signUp.findViewById(R.id.button).performClick();
        String message = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        // The confirmation ends with the typed number minus "+", so "+962791234567" shows as
        // "962791234567" and not with "962" repeated.
        assertTrue(message, message.endsWith("\n962791234567?"));
    }

    @Test
    public void anEmptyAnswerToTheNumberClosesTheLoadingDialog() throws Exception {
        AppConfig.languageCode = "en";
        SignUp signUp = started(SignUp.class, new Intent(app, SignUp.class));
        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText("0791234567");
        signUp.findViewById(R.id.button).performClick();
        // A server answering 200 with the body "null" is in place before the number is confirmed,
        // and the loading dialog must close on that empty answer and a toast must follow.
        HttpServer probe = answering(200, "null", new CopyOnWriteArrayList<>());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // Stops the extra server at once, before the toast is checked.
        probe.stop(0);
        assertEquals("Something went wrong Please Try Later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpReopenedInANewProcessShowsTheDefaultCountry() {
        AppConfig.languageCode = null; // Splash has not run in this process
        SignUp signUp = started(SignUp.class, new Intent(app, SignUp.class));
        // With no language code set, SignUp falls back to Jordan and +962.
        assertEquals("Jordan|+962", text(signUp, R.id.CountryEdit) + "|" + text(signUp, R.id.CodeEdit));
    }

    @Test
    public void theCountdownShowsTwoDigitSecondsAndStopsWithItsScreen() throws Exception {
        ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class, new Intent(app, VerifyActivity.class).putExtra("userPhone", "201131300012")).setup();
        VerifyActivity verify = controller.get();
        // Starting from 10 makes the next tick show a single remaining digit padded to two:
        // "00:09".
        verify.secondsLeft = 10;
        waitFor(() -> verify.secondsLeft < 10);
        assertEquals("00:09", text(verify, R.id.seconds));
        // After the screen is destroyed, the count must stay the same across 1.5 seconds of real
        // time and idle loops, so the ticker ends with its screen.
        controller.pause().stop().destroy();
        idle(0);
        int left = verify.secondsLeft;
        Thread.sleep(1500);
        idle(0);
        assertEquals(left, verify.secondsLeft);
    }

    @Test
    public void aReferralCodeWithAnInnerSpaceIsRefusedAsTooShort() {
        ReferralCode referral = started(ReferralCode.class, new Intent(app, ReferralCode.class));
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText("AB CDE");
        referral.findViewById(R.id.ReferralButton).performClick();
        assertEquals(referral.getString(R.string.minumumCharReferral_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushPlayerIdThatCouldNotBeSentIsSentOnTheNextStart() throws Exception {
        String mobile = "+201131302701";
        signIn(mobile, true);
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        idle(0); // the push id handler, pending since the start, stores the id and fails to send it
        waitFor(() -> AppUtils.getStoredString("playerId", app) == null);
        ApiClient.baseUrl = server.url();
        // Calling onCreate again on the same application runs the start-up steps with baseUrl back
        // on the server, and the pending player id must then arrive.
        app.onCreate(); // the next start
        waitFor(() -> server.playerId(mobile) != null);
    }
}
