/*
 * Tests of push payload handling: OneSignal.deliverReceived and deliverOpened hand the app a
 * title, a body and JSON extras, whose "trg" value picks the reaction. A received payload shows
 * its dialog on whichever activity is running, or changes Master's own layout. An opened payload
 * starts Master, which acts on the extras when it starts. A payload with no trigger, or with no
 * data at all, must not crash.
 */
package com.torremex.www.wish;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTest {

    /**
     * Takes alternating keys and values. An odd count would make keysAndValues[i + 1] go out of
     * bounds.
     */
    private static JSONObject data(String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedPayloadsOpenTheirDialogOnTheRunningScreen() throws Exception {
        signIn("+201019000001", true);
        ReferralCode.instance = null; // a screen an earlier test left open
        Master master = started(Master.class, new Intent(app, Master.class));
        // Trigger 1, with a branch id and a message, opens the rate dialog, whose description
        // starts with the message followed by a newline.
        assertTrue(OneSignal.deliverReceived("Wish", "Rate your visit", data("trg", "1", "bri", "12", "msg", "How was Olive Leaf Downtown?")));
        // Runs the main-looper tasks that were posted, so the dialog is shown before it is read.
        idle(0);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.rateUsDesc).startsWith("How was Olive Leaf Downtown?\n"));

        // Trigger 3 opens a MaterialDialog with "sub" as title and the body as content. Its
        // positive button opens the rewards list.
        OneSignal.deliverReceived("Wish", "You received: Free dessert.", data("trg", "3", "tid", "7", "sub", "New reward"));
        idle(0);
        Dialog rewards = ShadowDialog.getLatestDialog();
        assertEquals("New reward", ((MaterialDialog) rewards).getTitleView().getText().toString());
        assertEquals("You received: Free dessert.", ((MaterialDialog) rewards).getContentView().getText().toString());
        ((MaterialDialog) rewards).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());

        ReferralCode referral = started(ReferralCode.class, new Intent(app, ReferralCode.class));
        OneSignal.deliverReceived("Wish", "You received: Mini cake.", data("trg", "4", "tid", "8"));
        idle(0);
        // The trigger 4 dialog is built on the ReferralCode screen now running, not on Master.
        assertSame(referral, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // Trigger 17 with an image URL makes the wheel layout visible in Master instead of opening
        // a dialog.
        OneSignal.deliverReceived("Wish", "Spin the wheel", data("trg", "17", "ImageURL", server.url() + "images/reward-4.png"));
        idle(0);
        assertEquals(View.VISIBLE, master.findViewById(R.id.WheelLayout).getVisibility());
    }

    @Test
    public void openedPayloadsStartMasterWithTheExtrasItActsOn() throws Exception {
        signIn("+201019000002", true);
        // Trigger 7 opens Master, which shows a notice titled with "sub" and holding "msg".
        assertTrue(OneSignal.deliverOpened("Wish", "Body", data("trg", "7", "tid", "3", "sub", "Double points", "msg", "Double points this weekend")));
        Intent intent = nextStarted();
        assertEquals(Master.class.getName(), intent.getComponent().getClassName());
        started(Master.class, intent);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Double points", ((MaterialDialog) notice).getTitleView().getText().toString());
        assertEquals("Double points this weekend", ((MaterialDialog) notice).getContentView().getText().toString());

        // Trigger 5 opens Master, which goes on to start the rewards list.
        OneSignal.deliverOpened("Wish", "You received: Free meal.", data("trg", "5", "tid", "9"));
        started(Master.class, nextStarted());
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payloadsWithoutATriggerDoNotCrash() throws Exception {
        signIn("+201019000003", true);
        // Data that is null, or has no "trg" key, must still be accepted. The opened payload still
        // starts Master.
        assertTrue(OneSignal.deliverReceived("Wish", "Hello", null));
        assertTrue(OneSignal.deliverOpened("Wish", "Hello", data("tid", "3")));
        assertEquals(Master.class.getName(), nextStarted().getComponent().getClassName());
    }
}
