package com.torremex.www.wish;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.torremex.www.wish.utils.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void newUserIsRoutedToSignUp() {
        started(Splash.class, new Intent(app, Splash.class));
        Intent next = nextStarted();
        assertEquals(SignUp.class.getName(), next.getComponent().getClassName());
        assertEquals("en", com.torremex.www.wish.utils.AppUtils.getStoredString("UserLanguage", app));
    }

    @Test
    public void completedUserIsRoutedToMasterAndIncompleteToCompleteProfile() throws Exception {
        signIn("+201000000001", true);
        started(Splash.class, new Intent(app, Splash.class));
        assertEquals(Master.class.getName(), nextStarted().getComponent().getClassName());
        com.torremex.www.wish.utils.AppUtils.putStoredString("isCompleted", "false", app);
        started(Splash.class, new Intent(app, Splash.class));
        assertEquals(CompleteProfile.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void crashExtrasAreSentAsACrashReport() {
        int before = server.crashReports().size();
        Intent crash = new Intent(app, Splash.class).putExtra("ClassName", "Brands").putExtra("StackTrace", "java.lang.IllegalStateException: boom");
        started(Splash.class, crash);
        waitFor(() -> server.crashReports().size() > before);
        assertTrue(server.crashReports().get(before).contains("boom"));
    }

    /** Starts Splash as an installed version 7 against the server's version 8 and clicks a button of the update dialog. */
    private Splash answerUpdateDialog(DialogAction button) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        ShadowDialog.reset();
        Splash splash = started(Splash.class, new Intent(app, Splash.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.ForceUpdateTitle_st)));
        ((MaterialDialog) dialog).getActionButton(button).performClick();
        return splash;
    }

    @Test
    public void olderVersionShowsTheUpdateDialogWhoseButtonsOpenTheStoreOrGoOn() {
        assertTrue(answerUpdateDialog(DialogAction.POSITIVE).isFinishing());
        assertTrue(nextStarted().getData().toString().startsWith("market://details?id=com.torremex.www.wish"));
        answerUpdateDialog(DialogAction.NEGATIVE);
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningAForcedUpdatePastOrWithoutItsDeadlineClosesTheApp() {
        JsonObject version = server.version();
        String deadline = version.get("LastDateToUpdate").getAsString();
        try {
            version.addProperty("LastDateToUpdate", "2001-01-01T00:00:00");
            assertTrue(answerUpdateDialog(DialogAction.NEGATIVE).isFinishing());
            version.remove("LastDateToUpdate");
            assertTrue(answerUpdateDialog(DialogAction.NEGATIVE).isFinishing());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            version.addProperty("MinimumVersion", "7");
            answerUpdateDialog(DialogAction.NEGATIVE);
            assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            version.addProperty("LastDateToUpdate", deadline);
            version.addProperty("MinimumVersion", "8");
        }
    }

    @Test
    public void theVersionCheckOfAFirstStartCarriesItsLanguage() throws Exception {
        AppConfig.languageId = null; // as in a new process
        List<String> languages = new CopyOnWriteArrayList<>();
        HttpServer probe = answering(404, "", languages);
        started(Splash.class, new Intent(app, Splash.class));
        waitFor(() -> !languages.isEmpty());
        probe.stop(0);
        assertEquals("[2]", languages.toString());
    }
}
