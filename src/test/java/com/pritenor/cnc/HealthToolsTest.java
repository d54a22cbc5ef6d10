/*
 * Checks two home screen tools that work from typed input or local data. One is the BMI
 * calculator's validation and arithmetic. The other is the preferred location picker, which writes
 * the chosen city and location to the local database, where SqlController reads them back.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The home screen's BMI and preferred location entries, which need no server of their own. */
public class HealthToolsTest extends StandIn {

    /**
     * Each test passes its own mobile and the email is built from it, so every user added here has
     * its own mobile and email.
     */
    private static MainActivity home(String mobile) {
        StandInServer.User user = server.addUser("Ira Bose", mobile, mobile + "@example.com", "pw");
        return home(user);
    }

    @Test
    public void bmiIsWeightOverHeightSquaredAndEmptyFieldsAreAskedFor() {
        BMIActivity bmi = open(BMIActivity.class, click(home("9876500080"), R.id.btnBMI));

        // Fields are checked in order, weight first and then height, and the result stays empty
        // until both are given.
        click(bmi, R.id.btnSubmit);
        assertEquals("Please Enter Weight", ShadowToast.getTextOfLatestToast());
        type(bmi, R.id.txtWeight, "70");
        click(bmi, R.id.btnSubmit);
        assertEquals("Please Enter Height", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(bmi, R.id.txtResult));

        type(bmi, R.id.txtHeight, "1.75");
        click(bmi, R.id.btnSubmit);
        // 70 / (1.75 × 1.75) = 70 / 3.0625 = 22.857..., shown rounded to two places.
        assertEquals("BMI : 22.86", text(bmi, R.id.txtResult));

        // A lone dot is not a number, so the error toast appears and the earlier result is
        // cleared.
        type(bmi, R.id.txtHeight, ".");
        click(bmi, R.id.btnSubmit);
        assertEquals("Please Enter Valid Weight And Height", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(bmi, R.id.txtResult));
    }

    @Test
    public void theChosenCityAndLocationBecomeTheDefault() {
        // The start downloads the cities and locations into the local database.
        startApp();
        DefaultLocationActivity screen = open(DefaultLocationActivity.class, click(home("9876500081"), R.id.btnPreferredLocation));
        ListView cities = screen.findViewById(R.id.lstDefaultLocation);
        assertEquals("Mumbai", cities.getAdapter().getItem(1));

        // The row's own view is passed to the click, which opens a dialog listing that city's
        // locations.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView locations = popup.findViewById(R.id.lstLocation);
        assertEquals(3, locations.getAdapter().getCount());
        assertEquals("Bandra", locations.getAdapter().getItem(1));
        locations.performItemClick(null, 1, 1);

        // Picking a location saves it, shows a toast and starts home again.
        assertEquals("Your Preferred Location is set", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A new SqlController over the application context reads what the screen wrote.
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());
        assertEquals("Mumbai", db.getDefaultCity());
        assertEquals("Bandra", db.getDefaultLocation());
    }
}
