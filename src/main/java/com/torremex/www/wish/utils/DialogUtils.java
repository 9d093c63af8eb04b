package com.torremex.www.wish.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.torremex.www.wish.R;

/**
 * Dialogs shared by several screens.
 */
public class DialogUtils {

    /**
     * Returns whether a network is connected. When it is not and tellUser is true, a dialog says
     * so; with false the caller stays silent.
     */
    public static boolean checkInternetConnection(Activity activity, boolean tellUser) {
        boolean connected = NetworkUtils.isNetworkAvailable(activity);
        if (!connected && tellUser) {
            new c.b.a.f_2.d_2(activity)
                    .b(R.string.NoInternet_st)
                    .j(R.string.oK_st)
                    .c();
        }
        return connected;
    }

    /**
     * Built but not shown: callers show and dismiss it around their request. It cannot be
     * cancelled by the user.
     */
    public static c.b.a.f_2 showLoadingDialog(Activity activity) {
        return new c.b.a.f_2.d_2(activity)
                .b(R.string.PleaseWait_st)
                .a(false)
                .a();
    }

    /**
     * Shown instead of leaving a screen the user must finish first.
     */
    public static void showCannotGoBackDialog(Activity activity) {
        new c.b.a.f_2.d_2(activity)
                .b(R.string.CannotGoBack_st)
                .j(R.string.oK_st)
                .c();
    }

    /**
     * The drawer's "developed by" entry: the developer's logo under the entry's title.
     */
    public static void showWebsiteDialog(Activity activity) {
        ImageView developerLogo = new ImageView(activity);
        developerLogo.setImageResource(R.drawable.dev_by);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.DevelopedBy_st)
                .setView(developerLogo)
                .setPositiveButton(R.string.oK_st, null)
                .show();
    }
}
