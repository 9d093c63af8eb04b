/*
 * Robolectric tests of the profile flow: ProfileActivity shows the server profile, its edit button
 * opens EditProfile, and EditProfile picks areas through AreaActivity and saves before the profile
 * is resumed and reloaded. ActivityControllers drive the lifecycle by hand, so the profile is
 * paused while the editor runs and resumed once it finishes. Before each test, english() fixes the
 * language both in stored prefs and in AppConfig. Other tests cover failed and offline reloads and
 * the area picker's item click and failure toast.
 */
package com.torremex.www.wish;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Before
    public void english() {
        // as Splash and Master leave it for a user who has not chosen a language
        AppUtils.putStoredString("UserLanguage", "en", app);
        // The AppConfig statics are set as well as the stored string, so code that reads either
        // one sees English, with languageId "2" paired with "en".
        AppConfig.languageCode = "en";
        AppConfig.languageId = "2";
    }

    /** Waits for the profile request and the fade-in, then gives the visible texts. */
    private static String shown(ProfileActivity profile) {
        waitFor(() -> profile.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idle(1000);
        // Reads the whole content view, so assertShows can find values anywhere on the screen.
        return texts(profile.findViewById(android.R.id.content));
    }

    private static void assertShows(String shown, String... parts) {
        for (String s : parts) {
            // The full shown text is the failure message, so a failing check shows what was on
            // screen.
            assertTrue(shown, shown.contains(s));
        }
    }

    /** Opens the editor from the profile's edit button, with the intent the profile builds. */
    private ActivityController<EditProfile> edit(ProfileActivity profile) {
        profile.findViewById(R.id.editProfile).performClick();
        // nextStarted gives the intent the edit click fired, and setup runs the editor through
        // create, start and resume with it.
        ActivityController<EditProfile> controller = Robolectric.buildActivity(EditProfile.class, nextStarted()).setup();
        Spinner cities = controller.get().findViewById(R.id.CitySpinner);
        // The city spinner is ready once its four cities are loaded.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        // the stored area is put back 500 ms after the city is selected
        idle(600);
        return controller;
    }

    @Test
    public void editedProfileIsSavedAndShownWhenTheProfileResumes() throws Exception {
        signIn("+201018000001", true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
        // The profile as signIn(..., true) leaves it on the server.
        assertShows(shown(controller.get()), "Sara Ali", "Female", "1990-05-14", "Single", "Cairo", "Zamalek");

        ActivityController<EditProfile> editor = edit(controller.get());
        EditProfile edit = editor.get();
        // Paused as the system would do when the editor comes to front, so the resume below runs
        // the profile's reload.
        controller.pause();
        Spinner cities = edit.findViewById(R.id.CitySpinner);
        // The editor opens with the profile's city and area already selected.
        assertEquals("Cairo|Zamalek", cities.getSelectedItem() + "|" + ((EditText) edit.findViewById(R.id.AreaEditText)).getText());
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Mona");
        ((Spinner) edit.findViewById(R.id.StatusSpinner)).setSelection(2);
        // Lets the status change show the spouse-birthday field before it is clicked.
        idle(100);
        edit.findViewById(R.id.SpouseBirthday).performClick();
        idle(100);
        ((DatePickerDialog) edit.getFragmentManager().findFragmentByTag("Dialog")).onDayOfMonthSelected(1992, 2, 7);
        assertEquals("1992-3-7", ((EditText) edit.findViewById(R.id.SpouseBirthday)).getText().toString());
        // City index 2 is the one shown later as Giza. It limits the area list to that city.
        cities.setSelection(2);
        idle(100);
        edit.findViewById(R.id.AreaEditText).performClick();
        AreaActivity areas = started(AreaActivity.class, nextStarted());
        ListView list = areas.findViewById(R.id.searchList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Picking Dokki makes the picker start the editor again. newIntent hands that intent to
        // the running editor instead of building a second one.
        shadowOf(list).performItemClick(0);
        editor.newIntent(nextStarted());
        edit.findViewById(R.id.buttonSave).performClick();
        // The editor finishes only after the save request succeeds.
        waitFor(edit::isFinishing);

        // Resuming the paused profile reloads it, so the edits must appear without a new activity.
        controller.resume();
        assertShows(shown(controller.get()), "Mona Ali", "Married", "1992-03-07", "Giza", "Dokki");
    }

    @Test
    public void marriedProfileKeepsItsKnownDateAndAsksOnlyForTheMissingOne() throws Exception {
        String bearer = signIn("+201018000002", true);
        // Sets a married profile that has a spouse birthday but no anniversary.
        call("POST", "Profile/UpdateProfile", "{\"FirstName\":\"Sara\",\"LastName\":\"Ali\",\"BirthDate\":\"1990-5-14\",\"MaritalStatusId\":\"2\",\"WifeBirthdate\":\"1991-1-2\",\"Gender\":\"2\",\"CountryId\":\"113\",\"CityId\":\"1\",\"AreaId\":\"1\"}", bearer, null);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
        shown(controller.get());
        EditProfile edit = edit(controller.get()).get();
        controller.pause();
        // GONE is 8 and VISIBLE is 0: the status and spouse rows are hidden and only the missing
        // anniversary row is offered.
        assertEquals("8|8|0", edit.findViewById(R.id.StatusLayout).getVisibility() + "|" + edit.findViewById(R.id.SpouseLayout).getVisibility()
                + "|" + edit.findViewById(R.id.AnniversaryLayout).getVisibility());
        edit.findViewById(R.id.anniversaryBirthday).performClick();
        idle(100);
        ((DatePickerDialog) edit.getFragmentManager().findFragmentByTag("Dialog")).onDayOfMonthSelected(2015, 5, 20);
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor(edit::isFinishing);

        controller.resume();
        assertShows(shown(controller.get()), "Married", "1991-01-02", "2015-06-20", "Cairo", "Zamalek");
    }

    @Test
    public void missingBirthdayIsCheckedAtEverySaveAndTheLastOneIsSent() throws Exception {
        // A user whose profile starts empty, so the editor has no gender yet.
        String bearer = signIn("+201018000003", false);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
        shown(controller.get());
        EditProfile edit = edit(controller.get()).get();
        controller.pause();
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Mona");
        ((EditText) edit.findViewById(R.id.LastName)).setText("Ali");
        ((EditText) edit.findViewById(R.id.birthday)).setText("2000-1-1");
        edit.findViewById(R.id.buttonSave).performClick(); // refused: no gender yet
        ((Spinner) edit.findViewById(R.id.GenderSpinner)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.StatusSpinner)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.CitySpinner)).setSelection(1);
        ((EditText) edit.findViewById(R.id.birthday)).setText("2001-2-2");
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor(edit::isFinishing);
        // The server keeps the last birthday, 2001-2-2, padded to ISO form.
        assertEquals("2001-02-02T00:00:00", call("GET", "Profile/GetProfile", null, bearer, null).get("BirthDate").getAsString());
    }

    @Test
    public void failedOrOfflineReloadEndsItsSpinner() throws Exception {
        signIn("+201018000004", true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
        shown(controller.get());
        View spinner = controller.get().findViewById(R.id.progressBar);
        ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
        // This reload fails against the unreachable address and must still hide its spinner and
        // show the toast.
        controller.pause().resume();
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("Something went wrong please try again later", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline reload, checked right away with no waitFor: the spinner must already be GONE
        // when resume returns.
        controller.pause().resume();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void areaPickerOpensOneEditorAndTellsWhenItsListFails() throws Exception {
        signIn("+201018000005", true);
        // The picker opened as EditProfile opens it, for city 3.
        Intent pick = new Intent(app, AreaActivity.class).putExtra("From", "EditProfile").putExtra("CityId", "3");
        ListView list = started(AreaActivity.class, pick).findViewById(R.id.searchList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // two areas named alike
        shadowOf(list).performItemClick(0);
        // The first area's id is passed back as the "AreaId" extra.
        assertEquals("8", nextStarted().getStringExtra("AreaId"));
        // One click starts exactly one editor: nothing is left queued after the intent taken
        // above.
        assertNull(shadowOf(app).getNextStartedActivity());

        ApiClient.baseUrl = "http://127.0.0.1:1/";
        // A second picker whose list request fails must hide its spinner and show the toast.
        View spinner = started(AreaActivity.class, pick).findViewById(R.id.progressBar);
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("Something went wrong please try again later", ShadowToast.getTextOfLatestToast());
    }
}
