/*
 * Shows a profile fetched with getProfile: name, gender, birth date, marital status, spouse and
 * anniversary dates, city and area. setupViews inflates and binds the layout and hides the fields.
 * A request is then sent from onCreate when a connection is available, and again from every
 * onResume while the network is up. A response with a body is stored in profileItems,
 * populateProfile turns its codes and its date strings (cut at their "T") into text, and
 * animateViewsIn fades the fields in. profileItems is the state shared with the edit icon, which
 * copies its values into the EditProfile intent only once a profile has loaded.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.items.ProfileItems;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.DrawerBuilder;
import com.torremex.www.wish.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts set in the layouts are
        // applied to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // VARIABLES
    private ImageView logoImage;
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private Drawer drawer;
    private ImageView notificationImage;
    private ImageView editProfileImage;
    private TextView fullNameText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView statusText;
    private TextView spouseText;
    private TextView anniversaryText;
    private TextView cityText;
    private TextView areaText;
    private LinearLayout anniversaryLayout;
    private LinearLayout spouseLayout;
    private ImageView statusImage;
    private ImageView birthDateImage;
    private ImageView nameImage;
    private ImageView genderImage;
    private ImageView cityImage;
    private ImageView areaImage;
    private ProgressBar progressBar;
    /**
     * Latest profile from getProfile. It stays null until a response with a body arrives, and the
     * edit icon does nothing while it is null. Every later response replaces it.
     */
    private ProfileItems profileItems;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it inflates the layout and binds every view field that the request
        // callbacks and the click listener below touch.
        setupViews();
        // Runs before the request, which sends AppConfig.accessToken and AppConfig.languageId.
        AppUtils.loadTokens(this);
        // When the check reports no connection, no request is sent, the spinner stays hidden and
        // the fields stay invisible as hideViews left them.
        if (DialogUtils.checkInternetConnection(ProfileActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);

            ApiClient.getInstance(this).getService()
                    .getProfile(AppConfig.accessToken, AppConfig.languageId)
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                            progressBar.setVisibility(View.GONE);
                            // With no body, which Retrofit reports for a non-2xx status, the
                            // previous profile and views are left unchanged.
                            if (response.body() != null) {
                                profileItems = response.body();
                                if (profileItems != null) {
                                    populateProfile();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileItems> call, Throwable t) {
                            // On a network or conversion failure the spinner is hidden and a toast
                            // is shown, and profileItems keeps its previous value.
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(ProfileActivity.this, "Something went wrong please try again later");
                        }
                    });
        }
        editProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful response a tap is ignored.
                if (profileItems != null) {
                    Intent editIntent = new Intent(ProfileActivity.this, EditProfile.class);
                    // REORDER_TO_FRONT brings an existing EditProfile instance forward instead of
                    // stacking a new one.
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Every extra is sent as a String built with "" + value, so a null field
                    // arrives as the text "null" and a number such as gender 1 arrives as "1".
                    editIntent.putExtra("Gender", "" + profileItems.getGenderType());
                    editIntent.putExtra("FirstName", "" + profileItems.getFirstName());
                    editIntent.putExtra("LastName", "" + profileItems.getLastName());
                    editIntent.putExtra("Birthdate", "" + profileItems.getBirthDate());
                    editIntent.putExtra("Country", "" + profileItems.getCountryName());
                    editIntent.putExtra("CountryId", "" + profileItems.getCountryId());
                    editIntent.putExtra("Status", "" + profileItems.getMeritalStatusType());
                    // Spouse and anniversary dates come from the text views, already cut before
                    // "T" by populateProfile, not from the raw fields.
                    editIntent.putExtra("SpouseBirthDate", "" + spouseText.getText());
                    editIntent.putExtra("AnniversaryBirthDate", "" + anniversaryText.getText());
                    editIntent.putExtra("CityName", "" + profileItems.getCityName());
                    editIntent.putExtra("CityId", "" + profileItems.getCityId());
                    editIntent.putExtra("AreaName", "" + profileItems.getAreaName());
                    editIntent.putExtra("AreaId", "" + profileItems.getAreaId());
                    startActivity(editIntent);
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide_in/slide_out transition to the screen change that this pause belongs
        // to.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first start sends a second profile
        // request. Each response repopulates the views. Coming back from EditProfile reloads the
        // profile. Offline, no request is sent and the spinner stays hidden.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getService()
                    .getProfile(AppConfig.accessToken, AppConfig.languageId)
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null) {
                                profileItems = response.body();
                                if (profileItems != null) {
                                    populateProfile();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(ProfileActivity.this, "Something went wrong please try again later");
                        }
                    });
        }
        // Resets the toolbar background to fully transparent (alpha 0 of 255) on every resume, as
        // setupViews does on creation.
        toolbar.getBackground().setAlpha(0);
        // Highlights drawer item 1 without firing its click handler, because the second argument
        // is false.
        if (drawer != null)
            drawer.setSelection(1L, false);

    }


    //VIEWS HANDLING
    private void bindViews() {
        // Needs setContentView to have run first. Otherwise every lookup returns null and the
        // later calls on these fields would throw.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationImage = (ImageView) findViewById(R.id.notification);
        editProfileImage = (ImageView) findViewById(R.id.editProfile);
        anniversaryLayout = (LinearLayout) findViewById(R.id.AnniversaryLayout);
        spouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);
        fullNameText = (TextView) findViewById(R.id.FullNameTextView);
        genderText = (TextView) findViewById(R.id.GenderTextView);
        birthdayText = (TextView) findViewById(R.id.birthdayTextView);
        statusText = (TextView) findViewById(R.id.StatusTextView);
        spouseText = (TextView) findViewById(R.id.SpouseTextView);
        anniversaryText = (TextView) findViewById(R.id.anniversaryTextView);
        cityText = (TextView) findViewById(R.id.CityTextView);
        areaText = (TextView) findViewById(R.id.AreaTextView);
        genderImage = (ImageView) findViewById(R.id.GenderImage);
        nameImage = (ImageView) findViewById(R.id.NameImage);
        birthDateImage = (ImageView) findViewById(R.id.BirthDateImage);
        statusImage = (ImageView) findViewById(R.id.StatusImage);
        ImageView anniversaryImage = (ImageView) findViewById(R.id.AnniversaryImage);
        ImageView spouseImage = (ImageView) findViewById(R.id.SpouseImage);
        cityImage = (ImageView) findViewById(R.id.CityImage);
        areaImage = (ImageView) findViewById(R.id.AreaImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Spouse and anniversary rows start collapsed (GONE, taking no space). Only animateViewsIn
        // shows them, and only for a married profile that has those dates.
        anniversaryLayout.setVisibility(View.GONE);
        spouseLayout.setVisibility(View.GONE);

    }

    private void setupViews() {

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Installs a process-wide default handler for uncaught exceptions, and it is replaced each
        // time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ProfileActivity.class, "ProfileActivity"));
        // The layout must be inflated before bindViews looks up views in it.
        setContentView(R.layout.activity_profile);
        bindViews();
        // Hamburger-style navigation icon, drawn in light grey with thin strokes.
        materialMenu = new MaterialMenuDrawable(this,
                Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        // This must come before getSupportActionBar below, which returns null while no action bar
        // is set.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.getBackground().setAlpha(0);
        // Builds the navigation drawer on this toolbar. The result is kept for onResume and
        // handleBack, and both check it for null.
        drawer = new DrawerBuilder(drawer, 1).buildDrawer(this, toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.MyProfile_st));
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationImage = (ImageView) findViewById(R.id.notification);
        // This screen hides the logo and notification icons and shows the edit icon in their
        // place.
        logoImage.setVisibility(View.GONE);
        notificationImage.setVisibility(View.GONE);
        editProfileImage.setVisibility(View.VISIBLE);
        // Tints the spinner with colorPrimaryDark by multiplying its drawable colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor
                (R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // Fields stay hidden until a profile arrives and animateViewsIn reveals them.
        hideViews();
    }

    private void hideViews() {
        // INVISIBLE keeps each view's space in the layout, so rows don't shift when they fade in.
        // areaText alone is GONE, so its row stays collapsed until the reveal.
        genderText.setVisibility(View.INVISIBLE);
        fullNameText.setVisibility(View.INVISIBLE);
        birthdayText.setVisibility(View.INVISIBLE);
        cityText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        areaText.setVisibility(View.GONE);
        genderImage.setVisibility(View.INVISIBLE);
        nameImage.setVisibility(View.INVISIBLE);
        birthDateImage.setVisibility(View.INVISIBLE);
        cityImage.setVisibility(View.INVISIBLE);
        areaImage.setVisibility(View.INVISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
    }


    //MAIN METHODs
    private void animateViewsIn() {
        // Every icon and text is posted with the same 250 ms delay, so they all fade in together
        // rather than one after another. Icons move up, texts move down.
        areaImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                areaImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(areaImage);
            }
        }, 250);

        cityImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(cityImage);
            }
        }, 250);

        statusImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(statusImage);
            }
        }, 250);

        birthDateImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                birthDateImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(birthDateImage);
            }
        }, 250);

        nameImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(nameImage);
            }
        }, 250);

        genderImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                genderImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(genderImage);
            }
        }, 250);

        areaText.postDelayed(new Runnable() {
            @Override
            public void run() {
                areaText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(areaText);
            }
        }, 250);

        cityText.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(cityText);
            }
        }, 250);

        statusText.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(statusText);
            }
        }, 250);

        birthdayText.postDelayed(new Runnable() {
            @Override
            public void run() {
                birthdayText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(birthdayText);
            }
        }, 250);

        genderText.postDelayed(new Runnable() {
            @Override
            public void run() {
                genderText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(genderText);
            }
        }, 250);

        fullNameText.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullNameText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(fullNameText);
            }
        }, 250);

        // These rows are revealed only for a value that populateProfile showed; it collapsed them
        // for a null or the text "null".
        if (profileItems.getMeritalStatusType() == 2) {
            if (profileItems.getWifeBirthdate() != null && !profileItems.getWifeBirthdate().equals("null")) {
                // Spouse and anniversary rows use a longer 700 ms delay, so they appear after the
                // main fields.
                spouseLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spouseLayout.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp)
                                .playOn(spouseLayout);
                    }
                }, 700);
            }
            if (profileItems.getAnniversaryDate() != null && !profileItems.getAnniversaryDate().equals("null")) {
                anniversaryLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anniversaryLayout.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown)
                                .playOn(anniversaryLayout);
                    }
                }, 700);
            }
        }
    }

    private void populateProfile() {
        // Status 1 shows Single and collapses both married-only rows. Status 2 shows Married and
        // fills those rows. Status 0 shows a placeholder that opens the editor when tapped. Any
        // other value leaves statusText as it was.
        if (profileItems.getMeritalStatusType() == 1) {
            anniversaryLayout.setVisibility(View.GONE);
            spouseLayout.setVisibility(View.GONE);
            statusText.setText(getResources().getString(R.string.Single_st));
        } else if (profileItems.getMeritalStatusType() == 2) {
            statusText.setText(getResources().getString(R.string.Married_st));
            if (profileItems.getWifeBirthdate() != null && !profileItems.getWifeBirthdate().equals("null")) {
                // Keeps the text before the first "T", so "1990-05-12T00:00:00" becomes
                // "1990-05-12".
                String spouseBirthDate = profileItems.getWifeBirthdate().substring(0,
                        profileItems.getWifeBirthdate().indexOf("T"));
                spouseText.setText("" + spouseBirthDate);
            } else {
                // A null or literal "null" date collapses the row, and animateViewsIn makes the
                // same check so it does not reveal the row again.
                spouseLayout.setVisibility(View.GONE);
            }
            if (profileItems.getAnniversaryDate() != null && !profileItems.getAnniversaryDate().equals("null")) {
                String anniversaryDate = profileItems.getAnniversaryDate().substring(0,
                        profileItems.getAnniversaryDate().indexOf("T"));
                anniversaryText.setText("" + anniversaryDate);
            } else {
                anniversaryLayout.setVisibility(View.GONE);
            }
        } else if (profileItems.getMeritalStatusType() == 0) {
            anniversaryLayout.setVisibility(View.GONE);
            spouseLayout.setVisibility(View.GONE);
            statusText.setText(getResources().getString(R.string.Status_st));
            // Tapping the placeholder acts like tapping the edit icon. profileItems is set by now,
            // so EditProfile opens.
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfileImage.performClick();
                }
            });
        }
        // Gender 1 is Male and 2 is Female. Any other value shows a placeholder that opens the
        // editor when tapped.
        if (profileItems.getGenderType() == 1) {
            genderText.setText(getResources().getString(R.string.Male_st));
        } else if (profileItems.getGenderType() == 2) {
            genderText.setText(getResources().getString(R.string.Female_st));
        } else {
            genderText.setText(getResources().getString(R.string.Gender_st));
            genderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfileImage.performClick();
                }
            });
        }

        // String concatenation turns a null first or last name into the text "null".
        fullNameText.setText(profileItems.getFirstName() + " " + profileItems.getLastName());
        // A null, empty or one-character birth date shows the tappable placeholder. A longer value
        // is cut at the first "T" the same way as the spouse date.
        if (profileItems.getBirthDate() != null && profileItems.getBirthDate().length() > 1) {
            String birthDate = profileItems.getBirthDate().substring(0, profileItems.getBirthDate().indexOf("T"));
            birthdayText.setText(birthDate);
        } else {
            birthdayText.setText(getResources().getString(R.string.Birthdate_st));
            birthdayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfileImage.performClick();
                }
            });
        }
        // City and area are shown as received, with no check for null.
        cityText.setText(profileItems.getCityName());
        areaText.setText(profileItems.getAreaName());
        // Runs after every text is set, so the views fade in already showing the new values.
        animateViewsIn();
    }

    /**
     * Back goes to the drawer when its isDrawerOpen() reports true, and otherwise falls through to the
     * default back behaviour.
     */
    public void handleBack() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

}
