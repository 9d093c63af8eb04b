/*
 * Collects the user's profile (names, gender, birthday, marital status with spouse and anniversary
 * dates, city and area) and posts it as JSON to the completeProfile service. onCreate inflates and
 * wires the views through setupWindow, then fetches cities in the background. Spinner listeners
 * turn choices into the genderId, statusId and cityId strings, and the area comes back from
 * AreaActivity through onNewIntent. One shared DatePickerDialog serves three date fields, and
 * selectedDateTarget records which field onDateSet writes to. On save the form is validated, a
 * ten-second timeout is armed beside the request, and a successful reply stores a completion flag
 * and moves on to ReferralCode.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.items.CityItems;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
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
 * Back navigation is replaced by a dialog, so finish() is called only after a successful save or
 * from the timeout runnable.
 */
public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    //Strings
    private String genderId="", statusId="", cityId ="",areaId="";

    //LinearLayout
    private LinearLayout spouseLayout,anniversaryLayout;

    //EditText
    private EditText firstNameEdit,lastNameEdit,birthdayEdit,spouseBirthdayEdit,
            anniversaryEdit,areaEdit;

    //Date Picker
    Calendar calendar = Calendar.getInstance();
    /**
     * Built while the instance fields are initialized, with this activity as its OnDateSetListener
     * and today's date from calendar as the first selection. setupListeners configures it further,
     * and every date field reuses this one instance.
     */
    DatePickerDialog datePicker = DatePickerDialog.newInstance(CompleteProfile.this,
            calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

    //Spinner
    private MaterialSpinner  genderSpinner, statusSpinner,citySpinner;

    //Button
    private Button saveButton;
    /**
     * Tells onDateSet which field to fill: 0 is the birthday, 1 the spouse birthday and 2 the
     * anniversary. Each field's click listener sets it just before the picker is shown.
     */
    private int selectedDateTarget;

    //ScrollView
    private ScrollView scrollView;

    //Dialog
    private MaterialDialog progressDialog;
    /**
     * Main-thread handler used only to schedule and cancel timeoutRunnable for the save request.
     */
    private Handler timeoutHandler = new Handler();

    //ArrayList
    private ArrayList<String> cityNames = new ArrayList<>();

    //Items
    private CityItems cityItems;

    //ArrayAdapter
    private ArrayAdapter<String> cityAdapter;

    /**
     * With a loading dialog present, the dialog is dismissed and a retry message is shown; with no
     * dialog the screen is finished instead.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog!=null){
                progressDialog.dismiss();
                AppUtils.showToast(CompleteProfile.this,"Something went wrong please try again later");
            }else {
                finish();
            }
        }
    };

    //Initialize views
    private void bindViews(){
        // Must run after setContentView, because findViewById needs the inflated layout, and
        // before the spinner, listener and onCreate code that dereferences these fields. Focus
        // starts on the first name.
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        genderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        statusSpinner = (MaterialSpinner) findViewById(R.id.StatusSpinner);
        citySpinner = (MaterialSpinner) findViewById(R.id.CitySpinner);
        firstNameEdit = (EditText) findViewById(R.id.FirstName);
        lastNameEdit = (EditText) findViewById(R.id.LastName);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        areaEdit = (EditText) findViewById(R.id.AreaEditText);
        saveButton = (Button) findViewById(R.id.buttonSave);
        spouseBirthdayEdit = (EditText) findViewById(R.id.SpouseBirthday);
        anniversaryEdit = (EditText) findViewById(R.id.anniversaryBirthday);
        spouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);
        anniversaryLayout = (LinearLayout) findViewById(R.id.AnniversaryLayout);
        firstNameEdit.requestFocus();

    }

    //Send request to load data to populate CitySpinner
    private void loadCities(){
        // Asks the service for the city list with the stored access token and language id. The
        // reply arrives on a callback, so the city spinner stays empty until then.
        Call<CityItems> cityRequest = ApiClient.getInstance(CompleteProfile.this).getService().getCities(AppConfig.accessToken,AppConfig.languageId);
        cityRequest.enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                // A null body, which Retrofit gives for a non-success status, leaves the spinner
                // unfilled. onFailure likewise does nothing, so no retry or message follows a
                // failed load.
                if (response.body()!=null){
                    cityItems = response.body();
                    if (cityItems!=null){
                        populateCitySpinner();
                    }
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {

            }
        });
    }

    //Set data to CitySpinner
    private void populateCitySpinner() {
        // Rebuilds cityNames in the same order as getCitiesList, so a spinner index maps back to
        // the matching city object. Clearing first keeps a second load from appending duplicates.
        if (cityItems.getCitiesList()!=null){
            if (cityNames!= null){
                cityNames.clear();
            }
            for (int i=0;i<cityItems.getCitiesList().size();i++){
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            //Instantiate The Adapter
            cityAdapter = createSpinnerAdapter(CompleteProfile.this,cityAdapter,cityNames,citySpinner);
            //Set Spinner Item Listener
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position -1 is treated as no city. Otherwise the id comes from the spinner's
                    // own selected position minus one, so a selected position of 3 picks
                    // getCitiesList().get(2), and the number becomes a String by appending an
                    // empty string.
                    if (position==-1){
                        cityId ="";
                    }else {
                        cityId =cityItems.getCitiesList().get(citySpinner.getSelectedItemPosition()-1).getId() + "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    cityId = "";
                }
            });
        }
    }

    //Set data and listener to the gender spinner
    private void setupGenderSpinner(){
        ArrayAdapter<String> genderAdapter;
        // Labels are Arabic when languageCode is "ar"; a null or any other code falls back to
        // English. Only the labels differ, since both arrays map positions to the same ids.
        if (AppConfig.languageCode!=null && AppConfig.languageCode.equals("ar")) {
            String[] genders = {"ذكر","أنثى"};
            genderAdapter = new ArrayAdapter<String>(CompleteProfile.this,R.layout.spinner_item2,genders);
        }else {
            String[] genders = {"Male","Female"};
            genderAdapter = new ArrayAdapter<String>(CompleteProfile.this,R.layout.spinner_item2,genders);
        }
        //Set Spinner Item Layout Resource
        genderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        //Set Adapter
        genderSpinner.setAdapter(genderAdapter);
        //OnItem Listener
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives genderId "1", position 1 gives "2" and -1 clears it. Any other
                // position leaves the previous value in place.
                if (position==0){
                    genderId="1";
                }else if (position==1){
                    genderId="2";
                }else if (position==-1){
                    genderId="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                genderId="";
            }
        });
    }

    //Set data and listener to the status spinner
    private void setupStatusSpinner(){
        ArrayAdapter<String> statusAdapter;
        if (AppConfig.languageCode!=null && AppConfig.languageCode.equals("ar")) {
            String[] status = {"أعزب","متزوج"};
            statusAdapter = new ArrayAdapter<String>(CompleteProfile.this,R.layout.spinner_item2,status);
        }else {
            String[] status = {"Single","Married"};
            statusAdapter = new ArrayAdapter<String>(CompleteProfile.this,R.layout.spinner_item2,status);
        }
        //Set Spinner Item Layout Resource
        statusAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        //Set Adapter
        statusSpinner.setAdapter(statusAdapter);
        //OnItem Listener
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides setting statusId, the choice shows the spouse birthday and anniversary
                // rows only for position 1. Hiding them keeps any dates already picked in those
                // fields, and buildRequestBody reads the fields whatever their visibility.
                if (position==0){
                    statusId="1";
                    spouseLayout.setVisibility(View.GONE);
                    anniversaryLayout.setVisibility(View.GONE);
                }else if (position==1){
                    statusId="2";
                    spouseLayout.setVisibility(View.VISIBLE);
                    anniversaryLayout.setVisibility(View.VISIBLE);
                }else if (position==-1){
                    statusId="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                statusId="";
            }
        });
    }

        //Setup Window Settings
    private void setupWindow(){
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Installs a process-wide default handler for uncaught exceptions, replacing whatever
        // handler was set before, and binds it to this activity and class.
        Thread.setDefaultUncaughtExceptionHandler(new com.torremex.www.wish.utils.CrashHandler(CompleteProfile.this,
                CompleteProfile.class, "CompleteProfile"));
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        // Order matters: the layout must be inflated before bindViews, and the spinner setup and
        // listeners need the bound fields.
        setContentView(R.layout.complete_profile);
        bindViews();
        setupGenderSpinner();
        setupStatusSpinner();
        setupListeners();
    }

    //Set Listeners to views
    private void setupListeners(){
        //Configure Date Picker
        Calendar calendar = Calendar.getInstance();
        // The local calendar shadows the field and holds the current moment, so setMaxDate blocks
        // any future date.
        datePicker.setVersion(DatePickerDialog.Version.VERSION_1);
        datePicker.setMaxDate(calendar);
        // The picker closes itself once a date is chosen, and also when the activity pauses.
        datePicker.autoDismiss(true);
        datePicker.dismissOnPause(true);
        //Set Date Picker Color
        datePicker.setAccentColor(Color.parseColor("#415168"));
        //OnClick for the birthday edittext
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each date field records its target before opening the shared picker. All three
                // use the same "Dialog" tag.
                selectedDateTarget = 0;
                datePicker.show(getFragmentManager(), "Dialog");
            }
        });
        //OnClick for the spouse birthday edittext
        spouseBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDateTarget = 1;
                datePicker.show(getFragmentManager(), "Dialog");
            }
        });
        //OnClick for the anniversary edittext
        anniversaryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDateTarget = 2;
                datePicker.show(getFragmentManager(), "Dialog");
            }
        });
        //OnClick for Save Button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invalid input stops here, with the failing field shaken and scrolled into view.
                // When checkInternetConnection returns false, no dialog is shown and nothing is
                // sent.
                if (validateForm()) {
                    RequestBody body = buildRequestBody();
                    if (DialogUtils.checkInternetConnection(CompleteProfile.this, false)) {
                        progressDialog = DialogUtils.showLoadingDialog(CompleteProfile.this);
                        progressDialog.show();
                        // The timeout is armed before the request is queued, and both callbacks
                        // cancel it, so it fires only when neither a reply nor a failure arrives
                        // within 10000 ms.
                        timeoutHandler.postDelayed(timeoutRunnable,10000);
                        Call<ResendSMS> completeProfile = ApiClient.getInstance(CompleteProfile.this).getService().completeProfile(body, AppConfig.accessToken, AppConfig.languageId);
                        completeProfile.enqueue(new Callback<ResendSMS>() {
                            @Override
                            public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                // Cancelling first keeps the timeout from dismissing the dialog
                                // again or showing its toast after a reply.
                                timeoutHandler.removeCallbacks(timeoutRunnable);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // A null body only closes the dialog, with no message. A body
                                // whose getIsSucceeded is false shows the required-fields toast
                                // and leaves the form open for another try.
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {
                                        //If profile is completed successfully
                                        AppUtils.putStoredString("isCompleted", "true", CompleteProfile.this);

                                        Intent intent = new Intent(CompleteProfile.this, ReferralCode.class);
                                        startActivity(intent);
                                        CompleteProfile.this.finish();
                                    }else {
                                        Toast.makeText(CompleteProfile.this, "Please Complete the Required Fields",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResendSMS> call, Throwable t) {
                                // Network and conversion errors end here: the dialog is closed,
                                // the timeout cancelled and a generic toast shown.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                timeoutHandler.removeCallbacks(timeoutRunnable);
                                Toast.makeText(CompleteProfile.this,"Something went wrong please try again later",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }

    //Build request body to send it to server with request
    private RequestBody buildRequestBody(){
        // Puts all form fields, as trimmed strings, together with the selection ids into one JSON
        // object. Unselected ids and blank dates are sent as empty strings, and CountryId is
        // always the constant "113". If a JSONException is caught, the method returns null.
        RequestBody requestBody = null;
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("FirstName" , firstNameEdit.getText().toString().trim());
            bodyJson.put("LastName" , lastNameEdit.getText().toString().trim());
            bodyJson.put("BirthDate" , birthdayEdit.getText().toString().trim());
            bodyJson.put("WifeBirthdate" , spouseBirthdayEdit.getText().toString().trim());
            bodyJson.put("AnniversaryDate" , anniversaryEdit.getText().toString().trim());
            bodyJson.put("MaritalStatusId" ,statusId);
            bodyJson.put("Gender" , genderId);
            bodyJson.put("CountryId" ,"113");
            bodyJson.put("AreaId" ,areaId);
            bodyJson.put("CityId" , cityId);
            requestBody =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString());
        } catch (JSONException e) {

        }
        return requestBody;
    }

    //Form Validation for edittext
    private  boolean validateForm() {

        // Checks run in this order and the first failure wins: first name empty, first name under
        // 3 characters, last name empty, last name under 3, no gender, no birthday, no status.
        // Each failure shakes the field and scrolls to it, and only the two length checks add the
        // minimum-characters toast. For example, a first name of "  Al " trims to length 2, so the
        // second branch fires.
        firstNameEdit.clearFocus();
        lastNameEdit.clearFocus();

        if (firstNameEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(firstNameEdit);
            firstNameEdit.requestFocus();
            scrollToView(firstNameEdit);
            return false;
        } else if (firstNameEdit.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(firstNameEdit);
            firstNameEdit.requestFocus();
            scrollToView(firstNameEdit);
            AppUtils.showToast(CompleteProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (lastNameEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(lastNameEdit);
            scrollToView(lastNameEdit);
            lastNameEdit.requestFocus();
            return false;
        } else if (lastNameEdit.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(lastNameEdit);
            scrollToView(lastNameEdit);
            lastNameEdit.requestFocus();
            AppUtils.showToast(CompleteProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (genderId.matches("")){
            YoYo.with(Techniques.Shake).playOn(genderSpinner);
            scrollToView(genderSpinner);
            return false;
        } else if (birthdayEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(birthdayEdit);
            scrollToView(birthdayEdit);
            return false;
        } else if (statusId.matches("")){
            YoYo.with(Techniques.Shake).playOn(statusSpinner);
            scrollToView(statusSpinner);
            return false;
        }
        return true;
    }

    //Calligraphy
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes this screen; the dialog
        // utility decides what is shown instead.
        DialogUtils.showCannotGoBackDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs ahead of loadCities and the save request, both of which read AppConfig.accessToken
        // and languageId.
        AppUtils.loadTokens(this);
        setupWindow();
        // Picking an area needs a city: with an empty cityId the city spinner is shaken instead.
        // Otherwise AreaActivity is opened with the city id and "CompleteProfile" as the origin,
        // and the chosen area returns through onNewIntent.
        areaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityId.matches("")){
                    YoYo.with(Techniques.Shake).playOn(citySpinner);
                    scrollToView(citySpinner);
                }else {
                    Intent intent = new Intent(CompleteProfile.this,AreaActivity.class);
                    intent.putExtra("CityId",cityId);
                    intent.putExtra("From","CompleteProfile");
                    startActivity(intent);
                }
            }
        });
        // Both rows start hidden and appear only when status position 1 is chosen.
        spouseLayout.setVisibility(View.GONE);
        anniversaryLayout.setVisibility(View.GONE);
        loadCities();
    }

    //Handle onNewIntent for the area returned
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The AreaId extra becomes the id sent in the request, while the AreaName extra is only
        // displayed in the field.
        areaId = intent.getExtras().getString("AreaId");
        areaEdit.setText(intent.getExtras().getString("AreaName"));
    }

    //Override Method resides within the date picker callback
    @Override
    public void onDateSet( DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so it is shifted by one, and nothing is zero-padded: for year
        // Y, monthOfYear 0 and dayOfMonth 7 give "Y-1-7". Any target other than 0 or 1 falls
        // through to the anniversary field.
        String selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth ;
        if (selectedDateTarget ==  0 ){
            birthdayEdit.setText(selectedDate);
        } else if (selectedDateTarget == 1 ){
            spouseBirthdayEdit.setText(selectedDate);
        } else {
            anniversaryEdit.setText(selectedDate);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same slide animation when the screen pauses.
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    //Scroll to position the view to focus on it
    private final void scrollToView(final View view){
        // Posting defers the scroll to a later pass of the main loop, after the current shake and
        // focus change. The y offset is the view's bottom edge within its parent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0,view.getBottom() );
            }
        });
    }

    //Create ArrayAdapter for spinners with data provided
    private ArrayAdapter<String> createSpinnerAdapter(Activity activity, ArrayAdapter<String> adapter, ArrayList<String> dataList, MaterialSpinner spinner){
        // The adapter argument is replaced rather than reused, so callers must keep the returned
        // one. setError(null) clears any error shown on the spinner.
        adapter = new ArrayAdapter<String>(activity,R.layout.spinner_item2,dataList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setError(null);
        return adapter;
    }

}
