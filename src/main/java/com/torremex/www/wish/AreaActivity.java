/*
 * A picker screen that loads the areas of the city passed in the CityId extra and lists their
 * names. The search box narrows the list with a case-insensitive substring match. Tapping a name
 * maps it back to the area's id and sends the id and name to EditProfile or CompleteProfile,
 * depending on the From extra, then closes this screen. allNames is kept index-aligned with the
 * response's area list, and both the click handler and filterAreas depend on that alignment.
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
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.AreaItems;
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

public class AreaActivity extends AppCompatActivity {
    private EditText searchEdit;
    private ListView countriesList;
    private ProgressBar progressBar;
    private Intent intent;
    /**
     * Null until the response arrives, so showAreas and filterAreas do nothing before that.
     */
    private AreaItems areaItems;
    private ArrayAdapter<String> allAdapter;
    /**
     * Index i holds the name of areaItems.getAreasList().get(i); the click handler uses that index
     * to find the area id.
     */
    private ArrayList<String> allNames = new ArrayList<>();
    private ArrayAdapter<String> filteredAdapter;
    /**
     * Holds only the names that match the current search, so a list position here does not line up
     * with the index of that area in the response.
     */
    private ArrayList<String> filteredNames = new ArrayList<>();
    private Toolbar toolbar;
    private MaterialMenuDrawable menuIcon;
    /**
     * A single callback instance is shared by every areas request this screen sends.
     */
    private AreaCallback responseCallback = new AreaCallback();
    private String cityId = null, fromScreen;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, so callers must pass the From and
        // CityId extras. fromScreen is compared in the click handler.
        fromScreen = getIntent().getExtras().getString("From");
        cityId = getIntent().getExtras().getString("CityId");
        // setupViews has to run first, because loadAreas uses the progress bar that it binds.
        setupViews();
        loadAreas();
        searchEdit.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {

                                              }

                                              @Override
                                              public void afterTextChanged(Editable s) {
                                                  // An empty search box restores the full list; any
                                                  // other text filters it.
                                                  if (searchEdit.getText().toString().length() == 0) {
                                                      showAreas();
                                                  } else {
                                                      if (!searchEdit.getText().toString().matches(""))
                                                          filterAreas(searchEdit.getText().toString());
                                                  }
                                              }
                                          }
        );
        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The text comes from whichever adapter is showing, either the full list or the
                // filtered one, so it is matched back to an index by name.
                String selectedOptn = arg0.getAdapter().getItem(position).toString();
                int listSize = allNames.size();
                // Linear search for the first equal name; with duplicate names, the first area
                // wins. For example, if the filtered list shows a name at position 0 that sits at
                // index 3 in allNames, the id and name are read from area entry 3.
                for (int i = 0; i < listSize; i++) {
                    if (allNames.get(i).equals(selectedOptn)) {
                        // Only "EditProfile" routes there; any other From value goes to
                        // CompleteProfile.
                        if (fromScreen.equals("EditProfile")) {
                            intent = new Intent(AreaActivity.this, EditProfile.class);
                        } else {
                            intent = new Intent(AreaActivity.this, CompleteProfile.class);
                        }
                        // An existing instance of the target activity in the task is brought to
                        // the front instead of a new one being created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("AreaId", "" + areaItems.getAreasList().get(i).getId());
                        intent.putExtra("AreaName", areaItems.getAreasList().get(i).getName());
                        startActivity(intent);
                        // Closes this screen so Back does not return to it; break stops after the
                        // first match.
                        finish();
                        break;
                    }
                }
            }
        });
    }

    /**
     * A non-null body hides the progress bar and fills the list from the response.
     */
    private class AreaCallback implements Callback<AreaItems> {
        @Override
        public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {
            if (response.body() != null) {
                areaItems = response.body();
                if (areaItems != null) {
                    progressBar.setVisibility(View.GONE);
                    showAreas();
                }
            }
        }

        @Override
        public void onFailure(Call<AreaItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Hides the progress bar and shows a toast when the request fails.
            AppUtils.showToast(AreaActivity.this, "Something went wrong please try again later");
        }
    }

    /**
     * Rebuilds allNames in response order. The adapter is created once; afterwards it is refreshed
     * and set again, because the list may be showing the filtered adapter.
     */
    private void showAreas() {
        if (areaItems != null && areaItems.getAreasList() != null) {
            if (allNames != null) {
                allNames.clear();
            }
            for (int i = 0; i < areaItems.getAreasList().size(); i++) {
                allNames.add(areaItems.getAreasList().get(i).getName());
            }
            if (allAdapter == null) {
                allAdapter = new ArrayAdapter<>(AreaActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, allNames);
                countriesList.setAdapter(allAdapter);
            } else {
                allAdapter.notifyDataSetChanged();
                countriesList.setAdapter(allAdapter);
            }
        }
    }

    /**
     * Matches without regard to case. For example, "park" and "PARK" both match "North Park".
     * Reads allNames.get(i) for each response entry, so it relies on showAreas having filled
     * allNames from the same response.
     */
    private void filterAreas(String filteredString) {
        if (areaItems != null && areaItems.getAreasList() != null) {
            if (filteredNames != null) {
                filteredNames.clear();
            }
            for (int i = 0; i < areaItems.getAreasList().size(); i++) {
                if (allNames.get(i).toLowerCase().contains(filteredString.toLowerCase()))
                    filteredNames.add(areaItems.getAreasList().get(i).getName());
            }
            // Created once and reused; setAdapter switches the list away from the full adapter.
            if (filteredAdapter == null) {
                filteredAdapter = new ArrayAdapter<>(AreaActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, filteredNames);
                countriesList.setAdapter(filteredAdapter);
            } else {
                filteredAdapter.notifyDataSetChanged();
                countriesList.setAdapter(filteredAdapter);
            }
        }
    }

    private void loadAreas() {
        // Tints the spinner with colorPrimaryDark using MULTIPLY blending.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // If the check fails, no request is sent and the list stays empty.
        if (DialogUtils.checkInternetConnection(AreaActivity.this, true)) {
            // The progress bar is hidden again when a non-null body arrives or the request fails.
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this)
                    .getService()
                    .getAreas(cityId, AppConfig.accessToken, AppConfig.languageId)
                    .enqueue(responseCallback);
        }
    }

    private void setupViews() {
        // Fades this screen in as it opens.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Sets the process-wide default handler for all threads, so it replaces any handler an
        // earlier screen installed.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, AreaActivity.class, "AreaActivity"));
        setContentView(R.layout.activity_countries);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        countriesList = (ListView) findViewById(R.id.searchList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        menuIcon = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow simply closes the picker without returning an area.
                finish();
            }
        });
        // Shows an arrow rather than the burger icon, and the navigation click above closes the
        // screen.
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Alpha 255 makes the toolbar background fully opaque; onResume applies it again.
        toolbar.getBackground().setAlpha(255);
        // Mirrors the arrow for "ar" and not for "en"; any other language code keeps the
        // drawable's default direction.
        if (AppConfig.languageCode != null) {
            if (AppConfig.languageCode.equals("ar")) {
                menuIcon.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                menuIcon.setRTLEnabled(false);
            }
        }

        // A colour value of 0 is fully transparent, so the divider fades out toward both ends and
        // is solid dividerColor in the middle.
        int[] colors = {0, Colors.dividerColor, 0};
        // A horizontal gradient used as the list divider.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        // Then apply the drawable on your divider :
        countriesList.setDivider(gd);
        // And a height if you want :
        countriesList.setDividerHeight(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slides out when this screen is paused.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the toolbar stays opaque after returning to this screen.
        toolbar.getBackground().setAlpha(255);
    }
}
