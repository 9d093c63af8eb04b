/*
 * Shows a searchable list of countries fetched from the server and hands the chosen country's id,
 * calling code and name to SignUp. onCreate builds the views, then starts an asynchronous request
 * whose callback stores the result in countriesItems and shows every name. Typing in the search
 * box rebuilds a separate filtered list and switches the ListView to its adapter. A click maps the
 * displayed name back to its index in countryNames to read the matching record, so countryNames
 * must stay index-aligned with countriesItems' list.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.items.CountriesItems;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CountriesActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialMenuDrawable menuIcon;
    /**
     * Holds names in the same order as countriesItems.getCountriesList(), so an index here selects
     * the matching country record in filterCountries and the click handler.
     */
    private ArrayList<String> countryNames = new ArrayList<>();
    /**
     * Backs filteredAdapter and is cleared and refilled on each non-empty search.
     */
    private ArrayList<String> filteredCountryNames = new ArrayList<>();
    private CountriesItems countriesItems;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> filteredAdapter;
    private EditText searchEdit;
    private ListView listView;
    private ProgressBar progressBar;
    private Intent intent;

    /**
     * Request all countries
     */
    private void loadCountries() {
        // The spinner is tinted whether or not a request follows.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        // With no connection nothing is requested, so the list stays empty.
        if (DialogUtils.checkInternetConnection(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getService().getCountries(AppConfig.languageId).enqueue(new Callback<CountriesItems>() {
                @Override
                public void onResponse(Call<CountriesItems> call, Response<CountriesItems> response) {
                    // A null body keeps any earlier countriesItems; showCountries still runs and
                    // does nothing if there is no data, and the spinner is hidden either way.
                    if (response.body() != null)
                        countriesItems = response.body();

                    showCountries();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<CountriesItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(CountriesActivity.this, "Something went wrong please try again later");
                }
            });
        }
    }

    /**
     * Setup the views
     */
    private void setupViews() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Registered before the layout is inflated, so failures during setup also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(CountriesActivity.this, CountriesActivity.class, "CountriesActivity"));
        setContentView(R.layout.activity_countries);

        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);

        menuIcon = new MaterialMenuDrawable(CountriesActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // An alpha of 255 makes the toolbar background fully opaque; onResume applies it again.
        toolbar.getBackground().setAlpha(255);

        // Only "ar" and "en" change the arrow's direction; any other code keeps the drawable's
        // default.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar"))
                menuIcon.setRTLEnabled(true);
            else if (AppConfig.languageCode.equals("en"))
                menuIcon.setRTLEnabled(false);
        }

        // The divider fades from transparent at both edges to dividerColor in the middle and is
        // one pixel high.
        int[] colors = {0, Colors.dividerColor, 0};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        listView.setDivider(gradientDrawable);
        listView.setDividerHeight(1);
    }

    /**
     * Show all countries
     */
    private void showCountries() {
        if (countriesItems != null && countriesItems.getCountriesList() != null) {
            // Clearing first means a repeat call, such as after the search box is emptied, does
            // not append the names a second time.
            if (countryNames != null)
                countryNames.clear();

            for (int i = 0; i < countriesItems.getCountriesList().size(); i++)
                countryNames.add(countriesItems.getCountriesList().get(i).getCountryName());

            // The adapter wraps countryNames itself, so later refills only need a notify.
            // setAdapter is called again to switch the list back from filteredAdapter.
            if (adapter == null) {
                adapter = new ArrayAdapter<String>(CountriesActivity.this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, countryNames);

                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so Calligraphy can apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    /**
     * Default launching method for each Activity, it like starting point for this Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run first because loadCountries and the listeners below use progressBar,
        // searchEdit and listView.
        setupViews();
        loadCountries();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list from countryNames; any other text is
                // filtered.
                if (searchEdit.getText().toString() != null) {
                    if (searchEdit.getText().toString().length() == 0) {
                        showCountries();
                    } else if (!searchEdit.getText().toString().matches(""))
                        filterCountries(searchEdit.getText().toString());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is active, so the loop looks up its index
                // in the full countryNames. For example, a filtered row at position 0 showing a
                // name stored at index 60 selects record 60. If two names are equal, the first one
                // wins.
                String item = parent.getAdapter().getItem(position).toString();
                int size = countryNames.size();

                for (int i = 0; i < size; i++) {
                    if (countryNames.get(i).equals(item)) {
                        intent = new Intent(CountriesActivity.this, SignUp.class);
                        // REORDER_TO_FRONT brings an existing SignUp instance forward rather than
                        // stacking a new one. finish() then removes this picker from the back
                        // stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Concatenating with an empty string makes the id extra a String.
                        intent.putExtra("CountryId", "" + countriesItems.getCountriesList().get(i).getCountryId());
                        intent.putExtra("CallingCode", countriesItems.getCountriesList().get(i).getCallingCode());
                        intent.putExtra("CountryName", countriesItems.getCountriesList().get(i).getCountryName());
                        startActivity(intent);
                        finish();
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same slide animation when leaving this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }

    /**
     * Filter countries according to user input
     */
    private void filterCountries(String text) {
        if (countriesItems != null && countriesItems.getCountriesList() != null) {

            if (filteredCountryNames != null)
                filteredCountryNames.clear();

            // The loop walks the records and reads countryNames.get(i), which relies on both lists
            // having the same order and length. The match is a case-insensitive substring test, so
            // "an" matches both "Jordan" and "ANGOLA".
            for (int i = 0; i < countriesItems.getCountriesList().size(); i++) {
                if (countryNames.get(i).toLowerCase().contains(text.toLowerCase()))
                    filteredCountryNames.add(countriesItems.getCountriesList().get(i).getCountryName());
            }

            // The adapter is created once over filteredCountryNames. Later searches only refill
            // that list, notify, and reattach the adapter in case the full list is being shown.
            if (filteredAdapter == null) {
                filteredAdapter = new ArrayAdapter<String>(CountriesActivity.this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, filteredCountryNames);

                listView.setAdapter(filteredAdapter);
            } else {
                filteredAdapter.notifyDataSetChanged();
                listView.setAdapter(filteredAdapter);
            }
        }
    }
}
