/*
 * Lets the user edit their profile: the current values arrive as intent extras, fill the form and
 * spinners, and are sent back as a JSON body through the updateProfile call. onCreate reads the
 * extras first, then builds the views, starts an asynchronous city load and wires the listeners,
 * and only then fills the fields. Three date fields share one date picker, with pickerTarget
 * recording which field gets the picked date. The area comes from AreaActivity and is read back in
 * onNewIntent. Saving first validates the form, then shows a loading dialog guarded by a 10 second
 * timeout that both server callbacks cancel.
 */
package com.torremex.www.wish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.items.CityItems;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnDateSetListener so that the single shared date picker reports every pick to
 * onDateSet.
 */
public class EditProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Tells onDateSet which field a pick belongs to: 0 is the birthday, 1 is the spouse birthday,
     * and any other value is the anniversary.
     */
    private int pickerTarget;
    /**
     * Most of these hold raw intent extras, in which the string "null" marks a value the profile
     * lacks. cityId and areaId are later overwritten by spinner and area picks.
     */
    private String status, spouseBirthDate, anniversaryBirthDate, countryId, cityName, cityId, areaName, areaId, gender, firstName, lastName, birthdate;
    private ScrollView scrollView;
    private Toolbar toolbar;
    private ImageView logo, notification;
    private EditText firstNameEdit, lastNameEdit, birthdayEdit, spouseBirthdayEdit, anniversaryEdit, areaEdit;
    private LinearLayout spouseLayout, anniversaryLayout, statusLayout, birthdateLayout;
    private MaterialSpinner genderSpinner, statusSpinner, citySpinner;
    private Button saveButton;
    private ArrayList<String> cityNames;
    private ArrayAdapter<String> cityAdapter;
    /**
     * An empty string means nothing has been chosen yet, and isFormValid refuses to save while
     * either ID is empty.
     */
    private String maritalStatusId = "", genderId = "";
    /**
     * Copies of the area extras, kept so the area can be restored after a city selection clears
     * areaId and the area text.
     */
    private String savedAreaId = "", savedAreaName = "";
    private MaterialDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Runs 10 seconds after a save request starts unless a server callback removes it first. If no
     * dialog exists, it closes the screen instead.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(EditProfile.this, "Server Internal Error Please Try Later");
            } else {
                finish();
            }
        }
    };
    private MaterialMenuDrawable materialMenu;
    private CityItems cityItems;
    Calendar calendar = Calendar.getInstance();
    /**
     * Created when the activity is constructed, starting on today's date. setupListeners
     * configures it before any field can open it.
     */
    DatePickerDialog datePickerDialog =
            DatePickerDialog.newInstance(EditProfile.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout. It also
     * creates cityNames, which populateCities fills later.
     */
    private void initViews() {
        cityNames = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logo = (ImageView) findViewById(R.id.logo);
        notification = (ImageView) findViewById(R.id.notification);
        saveButton = (Button) findViewById(R.id.buttonSave);
        firstNameEdit = (EditText) findViewById(R.id.FirstName);
        lastNameEdit = (EditText) findViewById(R.id.LastName);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        spouseBirthdayEdit = (EditText) findViewById(R.id.SpouseBirthday);
        anniversaryEdit = (EditText) findViewById(R.id.anniversaryBirthday);
        areaEdit = (EditText) findViewById(R.id.AreaEditText);
        genderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        statusSpinner = (MaterialSpinner) findViewById(R.id.StatusSpinner);
        citySpinner = (MaterialSpinner) findViewById(R.id.CitySpinner);
        birthdateLayout = (LinearLayout) findViewById(R.id.birthdateLayout);
        anniversaryLayout = (LinearLayout) findViewById(R.id.AnniversaryLayout);
        spouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);
        statusLayout = (LinearLayout) findViewById(R.id.StatusLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    private void loadCities() {
        // Asynchronous: the city spinner gets its adapter only when this response arrives, so
        // until then it has no items.
        ApiClient.getInstance(EditProfile.this).getService().getCities(AppConfig.accessToken,
                AppConfig.languageId).enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                // An empty body, such as from an error response, leaves the city spinner unfilled.
                if (response.body() != null) {
                    cityItems = response.body();
                    if (cityItems != null) populateCities();
                }
            }

            // A network failure is ignored, which leaves the city spinner without entries and
            // cityId at its intent value.
            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
            }
        });
    }

    /**
     * The labels are Arabic when the language code is "ar" and English otherwise. Only the display
     * text changes, so both languages map to the same IDs.
     */
    private void setupGenderSpinner() {
        ArrayAdapter<String> statusAdapter;
        if (AppConfig.languageCode.equals("ar")) {
            String[] statuses = new String[2];
            statuses[0] = "ذكر";
            statuses[1] = "أنثى";
            statusAdapter = new ArrayAdapter<String>(EditProfile.this, R.layout.spinner_item2,
                    statuses);
        } else {
            String[] statuses = new String[2];
            statuses[0] = "Male";
            statuses[1] = "Female";
            statusAdapter = new ArrayAdapter<String>(EditProfile.this, R.layout.spinner_item2,
                    statuses);
        }
        statusAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genderSpinner.setAdapter(statusAdapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Here the index counts from the first real item, with -1 standing for the hint.
                // Picking "Male" (index 0) gives ID "1", and "Female" (index 1) gives "2".
                if (i == 0) {
                    genderId = "1";
                } else if (i == 1) {
                    genderId = "2";
                } else if (i == -1) {
                    genderId = "";

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                genderId = "";

            }
        });
    }

    /**
     * Builds the marital status spinner the same way as the gender spinner. Its listener also
     * shows or hides the spouse and anniversary sections.
     */
    private void setupStatusSpinner() {
        ArrayAdapter<String> genderAdapter;
        if (AppConfig.languageCode.equals("ar")) {
            String[] statuses = new String[2];
            statuses[0] = "أعزب";
            statuses[1] = "متزوج";
            genderAdapter = new ArrayAdapter<String>(EditProfile.this, R.layout.spinner_item2,
                    statuses);
        } else {
            String[] statuses = new String[2];
            statuses[0] = "Single";
            statuses[1] = "Married";
            genderAdapter = new ArrayAdapter<String>(EditProfile.this, R.layout.spinner_item2,
                    statuses);
        }
        genderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        statusSpinner.setAdapter(genderAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Single (index 0) gives ID "1" and hides the spouse and anniversary sections.
                // Married (index 1) gives "2" and shows them.
                if (i == 0) {
                    maritalStatusId = "1";
                    anniversaryLayout.setVisibility(View.GONE);
                    spouseLayout.setVisibility(View.GONE);
                } else if (i == 1) {
                    maritalStatusId = "2";
                    anniversaryLayout.setVisibility(View.VISIBLE);
                    spouseLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                maritalStatusId = "";

            }
        });


    }

    private void initScreen() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Sends uncaught exceptions on any thread to CrashHandler for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(EditProfile.this,
                EditProfile.class, "EditProfile"));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // setContentView has to come before initViews, and the spinner setup has to come after it,
        // since both use the views found there.
        setContentView(R.layout.activity_edit__profile);
        initViews();
        setupStatusSpinner();
        setupGenderSpinner();
        // Only starts the request; populateCities runs later in the response callback, once the
        // extras read in onCreate are already set.
        loadCities();
        materialMenu = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"),
                MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getResources().getString(R.string.Edityourprofile_st));
        // Points the back arrow the other way for Arabic. Any code other than "ar" or "en" leaves
        // the drawable's default.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        logo.setVisibility(View.GONE);
        notification.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the city names in the same order as the server list, so cityNames index i and list
     * index i describe the same city.
     */
    private void populateCities() {
        if (cityItems.getCitiesList() != null) {
            // Clearing first keeps a repeated response from adding duplicate names.
            if (cityNames != null) cityNames.clear();
            for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }

            // setupSpinnerAdapter creates a new adapter, and the result is stored here because the
            // argument passed in is replaced inside the call.
            cityAdapter = setupSpinnerAdapter(EditProfile.this, cityAdapter, cityNames, citySpinner);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any change of city clears the area, because an area belongs to one city.
                    // This is why the saved area must be restored after the initial selection.
                    if (i == -1) {
                        cityId = "";
                        areaId = "";
                        areaEdit.setText("");
                    } else {
                        // The spinner's hint occupies position 0, so city positions are shifted by one
                        cityId =
                                cityItems.getCitiesList().get(citySpinner.getSelectedItemPosition() - 1).getId() + "";
                        areaId = "";
                        areaEdit.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    cityId = "";
                    areaId = "";
                    areaEdit.setText("");
                }
            });
        }
        // Preselects the stored city by matching its name. With the hint at spinner position 0,
        // cityNames index 3 becomes setSelection(4). With no match, nothing is selected.
        if (cityName != null) {
            if (!cityName.equals("null")) {
                for (int i = 0; i < cityNames.size(); i++) {
                    if (cityName.equals(cityNames.get(i))) {
                        citySpinner.setSelection(i + 1);
                        // The selection listener clears areaId and the area text. Restoring the
                        // saved values 500 ms later lets them survive that clear. A saved name of
                        // "null" leaves the text empty, but areaId is still restored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                areaId = savedAreaId;
                                if (!savedAreaName.equals("null")){
                                    areaEdit.setText(savedAreaName + "");
                                }

                            }
                        }, 500);

                    }
                }
            }
        }
    }

    private void setupListeners() {
        Calendar currentDate =
                Calendar.getInstance();
        // setMaxDate with the current time blocks future dates in all three fields. dismissOnPause
        // closes the picker when the activity pauses.
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setMaxDate(currentDate);
        datePickerDialog.autoDismiss(true);
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.setAccentColor(Color.parseColor("#415168"));
        // All three fields open the same dialog and differ only in the pickerTarget they set
        // before it is shown.
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerTarget = 0;
                datePickerDialog.show(getFragmentManager(), "Dialog");
            }
        });
        spouseBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerTarget = 1;
                datePickerDialog.show(getFragmentManager(), "Dialog");
            }
        });
        anniversaryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerTarget = 2;
                datePickerDialog.show(getFragmentManager(), "Dialog");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before the body is built, so a missing birthday is refused
                // before it would be sent.
                if (!isFormValid()) return;
                RequestBody finalBody = buildRequestBody();
                // With no connection, nothing is sent and no dialog appears; the body built above
                // is simply dropped.
                if (DialogUtils.checkInternetConnection(EditProfile.this, false)) {
                    progressDialog = DialogUtils.showLoadingDialog(EditProfile.this);
                    progressDialog.show();
                    // The request is raced against the 10 second timeout; each callback removes it
                    // so it cannot fire after a reply.
                    handler.postDelayed(timeoutRunnable, 10000);
                    ApiClient.getInstance(EditProfile.this).getService().updateProfile(finalBody,
                            AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<ResendSMS>() {
                        @Override
                        public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (progressDialog != null) progressDialog.dismiss();
                            // An empty body, such as from an HTTP error, only closes the dialog. A
                            // reply with IsSucceeded true closes the screen, and any other reply
                            // leaves the user on the form.
                            if (response.body() != null) {
                                if (response.body().getIsSucceeded()) {
                                    finish();
                                } else {
                                    Toast.makeText(EditProfile.this, "Please Complete the" +
                                            " " +
                                            "Required " +
                                            "Fields",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResendSMS> call, Throwable t) {
                            // If the timeout already fired, this dismisses the dialog a second
                            // time and shows a second message.
                            if (progressDialog != null) progressDialog.dismiss();
                            handler.removeCallbacks(timeoutRunnable);
                            Toast.makeText(EditProfile.this, "Something went wrong please " +
                                            "try again later",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        areaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Area lookup needs a city, so an empty cityId shakes the city spinner instead of
                // opening AreaActivity. The chosen area comes back through onNewIntent.
                if (cityId.matches("")) {
                    YoYo.with(Techniques.Shake).playOn(citySpinner);
                    scrollToView(citySpinner);
                } else {
                    Intent i = new Intent(EditProfile.this, AreaActivity.class);
                    i.putExtra("CityId", cityId);
                    i.putExtra("From", "EditProfile");
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Returns null if a JSONException is thrown, since finalBody is only assigned after every put
     * succeeds.
     */
    private RequestBody buildRequestBody() {
        RequestBody finalBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirstName", firstNameEdit.getText().toString().trim());
            jsonObject.put("LastName", lastNameEdit.getText().toString().trim());
            // When the stored birthdate is the "null" marker, the typed birthday is sent.
            // Otherwise the stored value is sent unchanged, because the birthday field is hidden
            // then.
            jsonObject.put("BirthDate", "null".equals(birthdate) ? birthdayEdit.getText().toString() : birthdate);
            // The optional dates are sent only when their trimmed text is longer than one
            // character. A picked date such as "2021-3-5" always is, and an empty field is left
            // out.
            if (spouseBirthdayEdit.getText().toString().trim().length() > 1) {
                jsonObject.put("WifeBirthdate",
                        spouseBirthdayEdit.getText().toString().trim());
            }
            if (anniversaryEdit.getText().toString().trim().length() > 1) {
                jsonObject.put("AnniversaryDate", anniversaryEdit.getText().toString().trim());
            }
            jsonObject.put("MaritalStatusId",
                    maritalStatusId);
            jsonObject.put("Gender",
                    genderId);
            jsonObject.put("CountryId", countryId);
            jsonObject.put("CityId", cityId);
            // The AreaId key is left out when the area is empty or holds the "null" marker.
            if (!areaId.matches("") && !areaId.equals("null")) {
                jsonObject.put("AreaId", areaId);
            }
            // The JSON text is sent as the request body with an application/json UTF-8 media type.
            finalBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    (jsonObject).toString());
        } catch (JSONException e) {
        }
        return finalBody;
    }

    /**
     * Checks the fields in a fixed order: first name, last name, birthday (when required), gender,
     * marital status. It stops at the first failure, which it shakes and scrolls into view.
     */
    private boolean isFormValid() {
        // Focus is cleared first so that requestFocus on a failing field actually moves the cursor
        // there.
        firstNameEdit.clearFocus();
        lastNameEdit.clearFocus();
        if (firstNameEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(firstNameEdit);
            scrollToView(firstNameEdit);
            firstNameEdit.requestFocus();
            return false;
        } else if (lastNameEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(lastNameEdit);
            scrollToView(lastNameEdit);
            lastNameEdit.requestFocus();
            return false;
        } else {
            // The string "null", not a Java null, marks a profile with no stored birthdate. Only
            // then is the birthday field required, and buildRequestBody sends its text. The marker
            // is kept, so every later save checks and sends the field again.
            if (birthdate != null && birthdate.equals("null")) {
                if (birthdayEdit.getText().toString().trim().length() < 1) {
                    YoYo.with(Techniques.Shake).playOn(birthdayEdit);
                    scrollToView(birthdayEdit);
                    birthdayEdit.requestFocus();
                    return false;
                }
            }
            // The spinners cannot take text focus, so for them a shake and a scroll are the only
            // signal.
            if (genderId.matches("")) {
                YoYo.with(Techniques.Shake).playOn(genderSpinner);
                scrollToView(genderSpinner);
                return false;
            } else if (maritalStatusId.matches("")) {
                YoYo.with(Techniques.Shake).playOn(statusSpinner);
                scrollToView(statusSpinner);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so views inflated
        // here get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before populateCities and the field setup below use them.
        readIntentExtras();
        initScreen();
        AppUtils.loadTokens(this);
        setupListeners();
        firstNameEdit.setText(firstName);
        lastNameEdit.setText(lastName);

        // Expects the Status and Gender extras to be present, because equals is called on them
        // directly. Status "1" keeps marital status editable.
        if (status.equals("1")) {
            statusLayout.setVisibility(View.VISIBLE);
            anniversaryLayout.setVisibility(View.VISIBLE);
            spouseLayout.setVisibility(View.VISIBLE);
            // Spinner position 1 is the first real item, "Single", because the hint sits at 0. It
            // arrives at the listener as index 0.
            statusSpinner.setSelection(1);
            statusSpinner.setEnabled(true);
            spouseBirthdayEdit.setText("");
            anniversaryEdit.setText("");
            spouseBirthdayEdit.setEnabled(true);
            anniversaryEdit.setEnabled(true);
            // Set directly so validation passes without waiting for the spinner listener to report
            // the selection.
            maritalStatusId = "1";
        } else if (status.equals("2")) {
            statusLayout.setVisibility(View.GONE);
            if (spouseBirthDate != null && (spouseBirthDate.equals("null") || spouseBirthDate.equals(""))) {
                spouseLayout.setVisibility(View.VISIBLE);
            } else {
                spouseBirthdayEdit.setText(spouseBirthDate);
                spouseLayout.setVisibility(View.GONE);
            }
            if (anniversaryBirthDate != null && (anniversaryBirthDate.equals("null") || anniversaryBirthDate.equals(""))) {
                anniversaryLayout.setVisibility(View.VISIBLE);
            } else {
                anniversaryEdit.setText(anniversaryBirthDate);
                anniversaryLayout.setVisibility(View.GONE);
            }


            maritalStatusId = "2";
        }
        // Stored gender "1" selects position 1, which the listener reports as index 0 and maps
        // back to "1". Stored gender "2" selects position 2 in the same way.
        if (gender.equals("1")) {
            genderSpinner.setSelection(1);
        } else if (gender.equals("2")) {
            genderSpinner.setSelection(2);
        }
        // The birthday row is shown only for the "null" marker, matching the rule in isFormValid
        // and buildRequestBody.
        if (birthdate != null && birthdate.equals("null")) {
            birthdateLayout.setVisibility(View.VISIBLE);
        } else {
            birthdateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the area from extras of the new intent. These overwrite the current area and ID
        // but not the saved copies used after a city selection.
        areaId = intent.getExtras().getString("AreaId");
        areaEdit.setText(intent.getExtras().getString("AreaName"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the same slide animations on leaving as on entering.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        gender = intent.getStringExtra("Gender");
        firstName = intent.getStringExtra("FirstName");
        lastName = intent.getStringExtra("LastName");
        birthdate = intent.getStringExtra("Birthdate");
        // The Country value is read but never stored; countryId comes from the CountryId extra
        // below.
        intent.getStringExtra("Country");
        status = intent.getStringExtra("Status");
        spouseBirthDate = intent.getStringExtra("SpouseBirthDate");
        anniversaryBirthDate = intent.getStringExtra("AnniversaryBirthDate");
        countryId = intent.getStringExtra("CountryId");
        cityName = intent.getStringExtra("CityName");
        cityId = intent.getStringExtra("CityId");
        areaName = intent.getStringExtra("AreaName");
        areaId = intent.getStringExtra("AreaId");
        // The saved copies let populateCities restore the area after the initial city selection
        // wipes it.
        savedAreaName = areaName;
        savedAreaId = areaId;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear,
                          int dayOfMonth) {
        // The month from the picker starts at zero, so 1 is added, and no zero padding is applied.
        // For example, March 5, 2021 arrives as (2021, 2, 5) and becomes "2021-3-5".
        String date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if (pickerTarget == 0) {
            birthdayEdit.setText(date);
        } else if (pickerTarget == 1) {
            spouseBirthdayEdit.setText(date);
        } else {
            anniversaryEdit.setText(date);
        }
    }

    private final void scrollToView(final View view) {
        // Posted so the scroll runs after the current layout and focus changes. getTop is measured
        // against the view's own parent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    /**
     * Builds a fresh adapter over the given list and attaches it to the spinner; the adapter
     * passed in is ignored.
     */
    private ArrayAdapter<String> setupSpinnerAdapter(Activity context,
                                                     ArrayAdapter<String> spinnerAdapter, ArrayList<String> items, MaterialSpinner spinner) {
        spinnerAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item2, items);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Clears any error message currently shown on the spinner.
        spinner.setError(null);
        return spinnerAdapter;
    }
}
