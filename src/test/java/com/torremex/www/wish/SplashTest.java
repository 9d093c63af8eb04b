package com.torremex.www.wish;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
