/*
 * Splash screen that fades in two logos, loads the stored session, language and profile flag, and
 * sends any crash details passed in its intent. It then picks Master, CompleteProfile or SignUp
 * after a 2-second delay. When a network is available, it first asks the server for the current
 * app version and may show an update dialog before routing. An 8-second timeout on the shared
 * handler routes anyway if no usable version answer arrives. A version answer removes every
 * pending task from that handler before it decides what to do.
 */
package com.torremex.www.wish;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.ApplicationVersion;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splash extends AppCompatActivity {

  /**
   * Built with the no-argument constructor while the activity is created, so its tasks run on the
   * main thread; the version callback cancels tasks by passing the same Runnable instances.
   */
  private final Handler handler = new Handler();
  /**
   * Raw stored "isCompleted" value read in onCreate; only the exact string "true" routes a
   * signed-in user to Master.
   */
  private String completedFlag = null;
  private ImageView logoView, timeCenterLogoView;
  /**
   * Stays 0 if the package lookup throws, so the request sends "0" and any positive server version
   * number counts as newer.
   */
  private int versionCode = 0;
  private PackageInfo packageInfo;
  private ApplicationVersion appVersion;
  /**
   * Filled from intent extras in reportPreviousCrash and read by buildErrorBody when the crash
   * JSON is built.
   */
  private String className, stackTrace;
  /**
   * Cleared after the first non-null version answer so a later checkVersion call skips the request
   * but still posts the timeout.
   */
  private boolean checkVersionPending = true;

  /**
   * Each routing task calls finish() after starting its target so the splash does not stay in the
   * back stack.
   */
  private Runnable openMasterTask = new Runnable() {
    @Override
    public void run() {
      Intent intent = new Intent(Splash.this, Master.class);
      intent.putExtra("openAppCount", "openAppCount");
      startActivity(intent);
      finish();
    }
  };

  private Runnable openSignUpTask = new Runnable() {
    @Override
    public void run() {
      Intent intent = new Intent(Splash.this, SignUp.class);
      intent.putExtra("From", "Splash");
      startActivity(intent);
      finish();
    }
  };

  private Runnable openCompleteProfileTask = new Runnable() {
    @Override
    public void run() {
      Intent intent = new Intent(Splash.this, CompleteProfile.class);
      startActivity(intent);
      finish();
    }
  };

  /**
   * Fallback for when the version request fails, returns no body or takes more than 8 seconds.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      openNextScreen();
    }
  };

  /**
   * Chooses between four dialogs. A forced update whose deadline has passed, or which has no
   * deadline, closes the app on Cancel. A forced update before its deadline shows that date and
   * lets Cancel continue. A non-forced update also lets Cancel continue. Update always opens the
   * store listing and finishes.
   */
  private void showForceUpdateDialog() {
    int textColor = Color.parseColor("#b7b7bc");
    if(appVersion.getForceUpdate()) {
      // check date
      if(appVersion.getLastDateToUpdate() != null) {
        // A server value like "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss" so it matches
        // the first pattern.
        String lastDate = appVersion.getLastDateToUpdate().replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
          Date d1 = sdf.parse(lastDate);
          // SimpleDateFormat.parse stops after the pattern, so the same string yields only its
          // date part here, with the time dropped for display.
          Date d2 = sdf2.parse(lastDate);
          // Formats the deadline in the device's own short date style for the message.
          java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
          String wholeDesc = getResources().getString(R.string.ForceUpdateDesc_st) + " " + dateFormat.format(d2);
          // Deadline already passed: the update is now mandatory.
          if (System.currentTimeMillis() > d1.getTime()) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            // Because cancelable(false) is set, back and outside taps cannot close the dialog, so
            // the user must press Update or Cancel.
            dialogBuilder
                .title(R.string.ForceUpdateTitle_st)
                .content(R.string.ForceUpdateDesc2_st)
                .contentColor(textColor)
                .titleColor(textColor)
                .positiveColor(textColor)
                .negativeColor(textColor)
                .positiveText(R.string.Update_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                  @Override
                  public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                    // Cancel after the deadline closes the splash without routing anywhere, so the
                    // app cannot be used on this version.
                    finish();
                  }

                  @Override
                  public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    String appPackageName = getPackageName();
                    try {
                      // Tries the store app's market scheme first; if no app handles it,
                      // ActivityNotFoundException falls back to the web listing URL.
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                  }
                })
                .cancelable(false)
                .show();
          } else {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder
                .title(R.string.ForceUpdateTitle_st)
                .content(wholeDesc)
                .contentColor(textColor)
                .titleColor(textColor)
                .positiveColor(textColor)
                .negativeColor(textColor)
                .positiveText(R.string.Update_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                  @Override
                  public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                    // Before the deadline, Cancel continues to the normal screen choice.
                    openNextScreen();
                  }

                  @Override
                  public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    String appPackageName = getPackageName();
                    try {
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                  }
                })
                .cancelable(false)
                .show();
          }
        } catch (ParseException e) {

        }
      }
      else {
        // Forced update with no deadline behaves like a passed deadline: Cancel closes the app.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder
            .title(R.string.ForceUpdateTitle_st)
            .content(R.string.ForceUpdateDesc2_st)
            .contentColor(textColor)
            .titleColor(textColor)
            .positiveColor(textColor)
            .negativeColor(textColor)
            .positiveText(R.string.Update_st)
            .negativeText(R.string.cancel_st)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
                finish();
              }

              @Override
              public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                String appPackageName = getPackageName();
                try {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
              }
            })
            .cancelable(false)
            .show();
      }
    }
    else {
      // Optional update: Cancel continues to the normal screen choice.
      MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
      dialogBuilder
          .title(R.string.ForceUpdateTitle_st)
          .content(R.string.ForceUpdateDesc2_st)
          .contentColor(textColor)
          .titleColor(textColor)
          .positiveColor(textColor)
          .negativeColor(textColor)
          .positiveText(R.string.Update_st)
          .negativeText(R.string.cancel_st)
          .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
              super.onNegative(dialog);
              dialog.dismiss();
              openNextScreen();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
              dialog.dismiss();
              String appPackageName = getPackageName();
              try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
              } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
              }
              finish();
            }
          })
          .cancelable(false)
          .show();
    }
  }

  /**
   * Called only from onCreate when a network is available; the outcome is either the update dialog
   * or openNextScreen, with the timeout as a fallback.
   */
  private void checkVersion() {
    if(checkVersionPending) {
      try {
        // Any lookup failure is swallowed and versionCode keeps its previous value.
        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String version = packageInfo.versionName;
        versionCode = packageInfo.versionCode;

      } catch(Exception e) {
      }

      ApiClient
          .getInstance(this)
          .getService()
          .getApplicationVersion("1", "" + versionCode, AppConfig.languageId)
          .enqueue(new Callback<ApplicationVersion>() {
            @Override
            public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
              // A null body, for example an error status, does nothing here, so the pending
              // timeout does the routing.
              if (response.body() != null) {
                appVersion = response.body();
                if (appVersion != null) {
                  // Cancels the timeout and any routing already queued so nothing navigates while
                  // the dialog is open or twice.
                  handler.removeCallbacks(timeoutTask);
                  handler.removeCallbacks(openMasterTask);
                  handler.removeCallbacks(openCompleteProfileTask);
                  handler.removeCallbacks(openSignUpTask);
                  checkVersionPending = false;
                  if(appVersion.getVersionNumber() != null) {
                    // Numeric comparison: installed code 7 with server "9" shows the dialog, while
                    // server "7" or "5" routes normally.
                    if(versionCode < Integer.parseInt(appVersion.getVersionNumber())) {
                      showForceUpdateDialog();
                    }
                    else {
                      openNextScreen();
                    }
                  }
                  else {
                    openNextScreen();
                  }
                }
              }
            }

            @Override
            public void onFailure(Call<ApplicationVersion> call, Throwable t) {
            }
          });
    }
    // Retrofit delivers enqueue callbacks on the main thread, so this post always happens before
    // onResponse can remove it.
    handler.postDelayed(timeoutTask, 8000);
  }

  /**
   * A sessionToken means a signed-in user: a stored isCompleted of exactly "true" goes to Master,
   * anything else (including null) goes to CompleteProfile. No token goes to SignUp. The 2-second
   * delay keeps the logos on screen, and removing timeoutTask stops the timeout from routing a
   * second time.
   */
  private void openNextScreen() {
    if (AppConfig.sessionToken != null) {
      if (completedFlag != null && completedFlag.equals("true")) {
        handler.postDelayed(openMasterTask, 2000);
        handler.removeCallbacks(timeoutTask);
      } else {
        handler.postDelayed(openCompleteProfileTask, 2000);
        handler.removeCallbacks(timeoutTask);
      }
    } else {
      handler.postDelayed(openSignUpTask, 2000);
      handler.removeCallbacks(timeoutTask);
    }
  }

  /**
   * Builds JSON such as {"ClassName":"X ","StackTrace":"...
   * ","Platform":"2","ApplicationVersion":"1.0.8"}, with a space appended to both crash fields. It
   * returns null if JSONObject.put throws.
   */
  private RequestBody buildErrorBody() {
    JSONObject obj;
    try {
      obj = new JSONObject();
      obj.put("ClassName", className + " ");
      obj.put("StackTrace", stackTrace + " ");
      obj.put("Platform", "2");
      obj.put("ApplicationVersion", "1.0.8");

      RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
          (obj.toString()));
      return body;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * With no stored language, a device language of "ar" selects Arabic and anything else, for
   * example "fr", selects English. A stored code is applied as it is.
   */
  private void applyLanguage() {
    if (AppConfig.languageCode == null) {
      if (Locale.getDefault().getLanguage().equals("ar")) {
        AppConfig.languageCode = "ar";
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Overwrites the resources' locale so later getString calls, including the dialog texts,
        // use the chosen language.
        getResources().updateConfiguration(config, null);
      } else {
        AppConfig.languageCode = "en";
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
      }

    } else {

      Locale locale = new Locale(AppConfig.languageCode);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getResources().updateConfiguration(config, null);
    }

    // Persisting the code makes the next launch take the stored-language branch.
    AppUtils.putStoredString("UserLanguage", AppConfig.languageCode, this);
  }


  /**
   * requestWindowFeature must come before setContentView or Android throws, so this order is
   * required.
   */
  private void initViews() {
    // remove the title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // remove notification bar
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    setContentView(R.layout.splash);

    logoView = findViewById(R.id.image1);
    timeCenterLogoView = findViewById(R.id.timeCenterLogo);

    // The silver logo is the default; loadTearLogo may replace it with a tier colour.
    Picasso.get().load(R.drawable.logo_silver).into(logoView);
    Picasso.get().load(R.drawable.time_center_group_logo).into(timeCenterLogoView);

    // Both logos stay hidden for 400 ms, then fade in over 1500 ms, well inside the 2-second
    // routing delay.
    logoView.setVisibility(View.INVISIBLE);
    timeCenterLogoView.setVisibility(View.INVISIBLE);

    logoView.postDelayed(new Runnable() {
      @Override
      public void run() {
        logoView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInDown)
            .duration(1500)
            .playOn(logoView);
      }
    }, 400);

    timeCenterLogoView.postDelayed(new Runnable() {
      @Override
      public void run() {
        timeCenterLogoView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp)
            .duration(1500)
            .playOn(timeCenterLogoView);
      }
    }, 400);
  }

  /**
   * A stored "UserTear" string such as "2" sets the tier and shows the purple logo. Values outside
   * 0 to 3 keep whatever initViews loaded. With nothing stored, AppConfig.userTier keeps its
   * current value.
   */
  private void loadTearLogo() {
    String s = AppUtils.getStoredString("UserTear", this);
    if (s != null) {
      AppConfig.userTier = Integer.parseInt(s);
    }

    switch (AppConfig.userTier) {
      case 0:
        Picasso.get().load(R.drawable.logo_silver).into(logoView);
        break;
      case 1:
        Picasso.get().load(R.drawable.logo_red).into(logoView);
        break;
      case 2:
        Picasso.get().load(R.drawable.logo_purple).into(logoView);
        break;
      case 3:
        Picasso.get().load(R.drawable.logo_blue).into(logoView);
        break;
      default:
        break;
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with Calligraphy so this activity's text views get its font handling.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before initViews and the language setup, so the report goes out with whatever
    // AppConfig.languageId holds at that moment.
    reportPreviousCrash(getIntent());

    initViews();

    // Must run before the routing decision below, which reads AppConfig.sessionToken.
    AppUtils.loadTokens(this);

    // Null on first launch, which makes applyLanguage derive the code from the device locale.
    AppConfig.languageCode = AppUtils.getStoredString("UserLanguage", this);

    completedFlag = AppUtils.getStoredString("isCompleted", this);

    AppConfig.label = "2";

    applyLanguage();

    // Before the version check, whose request carries this language code.
    if (AppConfig.languageCode != null) {
      // applyLanguage leaves languageCode non-null, so this sets languageId to "1" for Arabic and
      // "2" for every other code.
      if (AppConfig.languageCode.equals("ar")) {
        AppConfig.languageId = "1";
      } else {
        AppConfig.languageId = "2";
      }
    }

    // Offline, the version check and its timeout are skipped and routing starts at once.
    if (NetworkUtils.isNetworkAvailable(this)) {
      checkVersion();
    } else {
      openNextScreen();
    }

    // Needs logoView, so it has to follow initViews.
    loadTearLogo();

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Applies the same slide animation when leaving, matching the one used on entry.
    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
  }

  /**
   * Left empty so Back cannot close the splash while routing or the update dialog is pending.
   */
  @Override
  public void onBackPressed() {
  }

  //============================= Crash ===================================
  private void reportPreviousCrash(Intent i) {
    // Reads crash details from the launching intent; a report is sent only when both extras are
    // present.
    className = i.getStringExtra("ClassName");
    stackTrace = i.getStringExtra("StackTrace");
    if (className != null && stackTrace != null) {

      // The body can be null if JSON building failed, and it is passed to the call regardless.
      RequestBody body = buildErrorBody();

      // The report is sent once and not retried; both callbacks ignore the result, so it never
      // affects routing.
      ApiClient
          .getInstance(this)
          .getService()
          .sendCrashReport(body, AppConfig.languageId)
          .enqueue(new Callback<ResendSMS>() {
            @Override
            public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
            }

            @Override
            public void onFailure(Call<ResendSMS> call, Throwable t) {
            }
          });

    }
  }
}
