package com.torremex.www.wish.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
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
            new MaterialDialog.Builder(activity)
                    .content(R.string.NoInternet_st)
                    .positiveText(R.string.oK_st)
                    .show();
        }
        return connected;
    }

    /**
     * Built but not shown: callers show and dismiss it around their request. It cannot be
     * cancelled by the user.
     */
    public static MaterialDialog showLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.PleaseWait_st)
                .cancelable(false)
                .build();
    }

    /**
     * Shown instead of leaving a screen the user must finish first.
     */
    public static void showCannotGoBackDialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .content(R.string.CannotGoBack_st)
                .positiveText(R.string.oK_st)
                .show();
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
