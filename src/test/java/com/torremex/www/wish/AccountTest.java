/*
 * Robolectric tests for the promotion, invite, contact, about and language screens, driven through
 * their views against the server at ApiClient.baseUrl. Outcomes are checked on screen and, where
 * useful, by calling the API directly with the bearer that signIn returns. Every test starts with
 * English stored and set in AppConfig. The later tests point baseUrl at a port where nothing
 * listens, or hold the reply back while the screen is destroyed. They check that failures still
 * show a message or reveal the views, and that replies arriving after the screen is gone change
 * nothing.
 */
package com.torremex.www.wish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    @Before
    public void english() {
        // as Splash and Master leave it for a user who has not chosen a language
        AppUtils.putStoredString("UserLanguage", "en", app);
        // English pairs with languageId "2" and Arabic with "1", as the "en|en|2" and "ar|ar|1"
        // checks further down show.
        AppConfig.languageCode = "en";
        AppConfig.languageId = "2";
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the next dialog with an OK button. */
    private static String dialogMessage() {
        // The wait requires a shown MaterialDialog whose positive button has text. The please-wait
        // dialog from DialogUtils.showLoadingDialog has no positive button text, so it never
        // matches, and the helper waits for the result dialog instead.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText().length() > 0);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Only meaningful after dialogMessage, which makes sure the latest dialog is the one with an
     * OK button.
     */
    private static void ok() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private PromotionActivity promotion() {
        return started(PromotionActivity.class, new Intent(app, PromotionActivity.class));
    }

    private static void send(PromotionActivity promotion, String code) {
        type(promotion, R.id.promoEdit, code);
        promotion.findViewById(R.id.sendButton).performClick();
    }

    /**
     * The code is typed with surrounding spaces and in lower case, while another test applies
     * "WELCOME", so passing shows that this form is accepted too.
     */
    @Test
    public void promoCodeAddsItsRewardAndLeadsToTheRewardsList() throws Exception {
        String bearer = signIn("+201018100001", true);
        PromotionActivity promotion = promotion();
        send(promotion, " welcome ");
        assertEquals(promotion.getString(R.string.PromotionSuccess_st), dialogMessage());
        ok();
        // Confirming the success dialog opens the rewards list and closes the promotion screen.
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(promotion.isFinishing());
        String rewards = call("GET", "Reward/GetUserRewards?pageNumber=1", null, bearer, null).toString();
        assertTrue(rewards, rewards.contains("Free dessert"));
    }

    @Test
    public void serverPromoErrorsAreShownAsMapped() throws Exception {
        String bearer = signIn("+201018100002", true);
        // Applying CAKE4U through the API first makes it already used, so the third case below
        // expects PromoCodeUsed_st.
        call("POST", "Promotion/ApplyPromoCode", "{\"PromoCode\":\"CAKE4U\"}", bearer, null);
        String[][] cases = {{"NOPE", "PromoCodeNotExists_st"}, {"SPRING", "PromoCodeNotActive_st"},
                {"CAKE4U", "PromoCodeUsed_st"}, {"LASTYEAR", "PromoCodeExpired_st"}};
        PromotionActivity promotion = promotion();
        for (String[] c : cases) {
            send(promotion, c[0]);
            // Looks up each expected string by its resource name; c[0] is the assertion message,
            // so a failure names the code that failed.
            assertEquals(c[0], promotion.getString(promotion.getResources().getIdentifier(c[1], "string", promotion.getPackageName())), dialogMessage());
            ok();
            // An error keeps the screen open, so the same screen serves all four cases.
            assertFalse(promotion.isFinishing());
        }
    }

    @Test
    public void emptyOrShortPromoCodesAreNotSent() throws Exception {
        signIn("+201018100003", true);
        PromotionActivity promotion = promotion();
        // A blank code does nothing, not even a toast.
        send(promotion, "   ");
        assertNull(ShadowToast.getLatestToast());
        // "ab1" is three characters once trimmed and is refused with the minimum-length toast.
        send(promotion, " ab1 ");
        assertEquals(promotion.getString(R.string.minimumPromoCode_st), ShadowToast.getTextOfLatestToast());
        // After half a second still no dialog has appeared, so neither code started a request.
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCrashOnThePromotionScreenIsReportedUnderItsOwnName() {
        started(PromotionActivity.class, new Intent(app, PromotionActivity.class));
        // Calls the handler the screen installed, as a real uncaught exception would; the
        // ClassName extra on the restarted screen carries the label the screen passed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals("PromotionActivity", nextStarted().getStringExtra("ClassName"));
    }

    @Test
    public void inviteSharesTheUsersCodeWithTheInviteText() throws Exception {
        String bearer = signIn("+201018100004", true);
        // The user's code comes from the API, so the screen and the shared text can be compared
        // against it.
        String code = call("GET", "Profile/GetUserCode", null, bearer, null).get("Data").getAsString();
        InviteFriends invite = started(InviteFriends.class, new Intent(app, InviteFriends.class));
        TextView shown = invite.findViewById(R.id.UserCode);
        waitFor(() -> code.equals(shown.getText().toString()));
        idle(1200);
        // Once shown, the code is also stored under "UserCode".
        assertEquals(code, AppUtils.getStoredString("UserCode", app));
        invite.findViewById(R.id.sendButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps an ACTION_SEND intent, which holds the invite text with the code
        // in quotes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join the loyalty programme and collect points at your favourite places. Get the app from Google Play and use my code: \n\"" + code + "\"",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactUsSendsTheMessageAndDialsTheContactNumber() throws Exception {
        signIn("+201018100005", true);
        ContactUs contact = started(ContactUs.class, new Intent(app, ContactUs.class));
        // Only messages added from this count on belong to this test, so the index before is the
        // message it sent.
        int before = server.contactMessages().size();
        type(contact, R.id.emailEdit, "sara@example.com");
        type(contact, R.id.messageEdit, "Great coffee");
        contact.findViewById(R.id.sendButton).performClick();
        assertEquals(contact.getString(R.string.thanksWeWillContact_st), dialogMessage());
        String sent = server.contactMessages().get(before);
        assertTrue(sent, sent.contains("+201018100005") && sent.contains("sara@example.com") && sent.contains("Great coffee"));
        assertEquals("", ((EditText) contact.findViewById(R.id.messageEdit)).getText().toString());

        idle(600);
        contact.findViewById(R.id.CallImage).performClick();
        Intent dial = nextStarted();
        // Joins action and data into one string, so a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+20220000000", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void contactUsRefusesAnInvalidEmailOrAnEmptyMessage() throws Exception {
        signIn("+201018100006", true);
        ContactUs contact = started(ContactUs.class, new Intent(app, ContactUs.class));
        int before = server.contactMessages().size();
        // Each row holds the email, the message, the id name of the TextInputLayout that should
        // show the error, and the expected string name: first an incomplete email, then a blank
        // message.
        String[][] cases = {{"sara@", "Hi", "emailInput", "pleaseAddValidEmail_st"}, {"sara@example.com", "  ", "messageInput", "pleaseAddaMessage_st"}};
        for (String[] c : cases) {
            type(contact, R.id.emailEdit, c[0]);
            type(contact, R.id.messageEdit, c[1]);
            contact.findViewById(R.id.sendButton).performClick();
            TextInputLayout layout = contact.findViewById(contact.getResources().getIdentifier(c[2], "id", contact.getPackageName()));
            // "" + getError() turns a missing error into "null", so the failure message stays
            // readable.
            assertEquals(contact.getString(contact.getResources().getIdentifier(c[3], "string", contact.getPackageName())), "" + layout.getError());
        }
        idle(500);
        // Neither attempt reached the server.
        assertEquals(before, server.contactMessages().size());
    }

    @Test
    public void aboutShowsTheServersAboutTextAndTheVersion() throws Exception {
        signIn("+201018100007", true);
        AboutUs about = started(AboutUs.class, new Intent(app, AboutUs.class));
        TextView description = about.findViewById(R.id.description);
        // Waits until the server's text has arrived, then idles so the rest of the screen can
        // settle before all of its text is read.
        waitFor(() -> description.getText().toString().startsWith("One loyalty programme"));
        idle(1200);
        String shown = texts(about.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("( Version 1.0.8 )") && shown.contains("One loyalty programme"));
    }

    @Test
    public void languageSwitchTellsTheServerStoresItAndReopensMasterInThatLocale() throws Exception {
        String bearer = signIn("+201018100008", true);
        ChangeLanguageSettings settings = started(ChangeLanguageSettings.class, new Intent(app, ChangeLanguageSettings.class));
        idle(800);
        settings.findViewById(R.id.ArabicButton).performClick();
        Intent master = nextStarted();
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // Master is reopened with CLEAR_TOP, and the choice is stored and set in AppConfig at
        // once.
        assertTrue((master.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("ar|ar|1", AppUtils.getStoredString("UserLanguage", app) + "|" + AppConfig.languageCode + "|" + AppConfig.languageId);
        // the server now writes this user's notifications in Arabic
        call("POST", "Promotion/ApplyPromoCode", "{\"PromoCode\":\"WELCOME\"}", bearer, null);
        // The notification created by that promo code is read back, and it must contain the Arabic
        // text.
        String notes = call("GET", "Notification/GetNotifications?pageNumber=1", null, bearer, null).toString();
        assertTrue(notes, notes.contains("مكافأة جديدة"));
        // Starting Master from the returned intent shows its labels in Arabic.
        Activity reopened = started(Master.class, master);
        idle(1000);
        String shown = texts(reopened.getWindow().getDecorView());
        assertTrue(shown, shown.contains("نقاطي") && shown.contains("مكافآتي"));

        settings.findViewById(R.id.EnglishButton).performClick();
        // Waits, because the switch back to English only takes effect once the server's reply
        // comes in.
        waitFor(() -> "en".equals(AppConfig.languageCode));
        assertEquals("en|en|2", AppUtils.getStoredString("UserLanguage", app) + "|" + AppConfig.languageCode + "|" + AppConfig.languageId);
    }

    /** Runs the main looper for two seconds of wall-clock time, so that replies already sent come in. */
    private static void letRepliesIn() {
        // The deadline is fixed once, and waitFor keeps the main looper running until it has
        // passed.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aFailedPromoCodeSaysSoAndNoReplyOrTimeoutReachesAClosedScreen() throws Exception {
        signIn("+201018100009", true);
        ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, new Intent(app, PromotionActivity.class)).setup();
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        send(controller.get(), "WELCOME");
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing());
        // A connection that is refused ends with the spinner dismissed and the generic failure
        // toast.
        assertEquals("Something went wrong please try again later", ShadowToast.getTextOfLatestToast());

        ApiClient.baseUrl = server.url();
        synchronized (server) { // the stand-in answers under its own lock, so the reply waits
            send(controller.get(), "WELCOME");
            // The screen is destroyed while the server is still held, so its reply can only arrive
            // afterwards.
            controller.pause().stop().destroy();
        }
        // Records the latest dialog and the toast count; neither the late reply nor the timeout
        // may add to them.
        Dialog last = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        letRepliesIn();
        idle(15000); // the timeout is due
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aContactReplyThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
        signIn("+201018100010", true);
        ActivityController<ContactUs> controller = Robolectric.buildActivity(ContactUs.class, new Intent(app, ContactUs.class)).setup();
        type(controller.get(), R.id.emailEdit, "sara@example.com");
        type(controller.get(), R.id.messageEdit, "Great coffee");
        // The same hold makes the contact reply arrive only after the screen has been destroyed.
        synchronized (server) {
            controller.get().findViewById(R.id.sendButton).performClick();
            controller.pause().stop().destroy();
        }
        Dialog spinner = ShadowDialog.getLatestDialog();
        letRepliesIn();
        // No thanks dialog replaced the spinner.
        assertSame(spinner, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutRevealsItsViewsWhenTheServerRefusesOrCannotBeReached() {
        AppUtils.putStoredString("AccessToken", "bearer revoked", app); // answered by a 401 with no body
        // Both failure modes are covered, a 401 reply with no body and a port that refuses the
        // connection; each must still make the version view visible.
        for (String url : new String[]{server.url(), "http://127.0.0.1:1/"}) {
            ApiClient.baseUrl = url;
            View version = started(AboutUs.class, new Intent(app, AboutUs.class)).findViewById(R.id.version);
            waitFor(() -> version.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void inviteIsShownWhenTheCodeRequestFails() {
        // With the code request failing, the send button is still shown.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        InviteFriends invite = started(InviteFriends.class, new Intent(app, InviteFriends.class));
        waitFor(() -> invite.findViewById(R.id.sendButton).isShown());
    }

    @Test
    public void aLanguageChangeTheServerRefusesIsNotApplied() {
        AppUtils.putStoredString("AccessToken", "bearer expired", app);
        ChangeLanguageSettings settings = started(ChangeLanguageSettings.class, new Intent(app, ChangeLanguageSettings.class));
        idle(800);
        // The server refuses this token, so the screen closes without applying Arabic, and the
        // values stay "en|en|2" as set before the test.
        settings.findViewById(R.id.ArabicButton).performClick();
        waitFor(settings::isFinishing);
        assertEquals("en|en|2", AppUtils.getStoredString("UserLanguage", app) + "|" + AppConfig.languageCode + "|" + AppConfig.languageId);
    }
}
