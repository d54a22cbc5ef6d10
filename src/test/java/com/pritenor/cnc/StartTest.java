package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends StandIn {

    private static List<String> names(List<GetterSetter> rows, boolean city) {
        List<String> names = new ArrayList<>();
        for (GetterSetter gs : rows) names.add(city ? gs.getCityName() : gs.getTestName());
        return names;
    }

    @Test
    public void firstStartDownloadsTheListsThenOpensGetStarted() {
        Intent next = startApp();

        assertEquals(GetStartedFirst.class.getName(), next.getComponent().getClassName());
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());
        assertEquals(List.of("Complete Blood Count", "Lipid Profile", "Thyroid Profile", "Blood Sugar Fasting",
                "Liver Function Test", "Kidney Function Test", "Vitamin D", "HbA1c", "Urine Routine"), names(db.getAllTest(), false));
        assertEquals(List.of("X-Ray Chest", "MRI Brain", "CT Scan Abdomen", "Ultrasound Abdomen", "ECG"), names(db.getAllImagingTest(), false));
        assertEquals(List.of("Bengaluru", "Mumbai", "Pune"), names(db.getAllLocation(), true));
        assertEquals(3, db.getAllLocationCityWise("Mumbai").size());
        assertEquals("1", db.getFlag());
    }

    @Test
    public void anUnchangedFlagSkipsTheDownloadAndAChangedOneDownloadsAgain() {
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());
        db.setFlag("1");

        assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        assertTrue(db.getAllTest().isEmpty());

        server.setValue("flag", "2");
        try {
            assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
            assertEquals(9, db.getAllTest().size());
            assertEquals("2", db.getFlag());
        } finally {
            server.setValue("flag", "1");
        }
    }

    @Test
    public void aFailedDownloadKeepsTheOldFlagSoTheNextStartDownloadsAgain() {
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());
        server.setFailing("/NewApp/getUpdateFlag.php", true);
        try {
            assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        } finally {
            server.setFailing("/NewApp/getUpdateFlag.php", false);
        }
        assertEquals("0", db.getFlag());

        server.setFailing("/NewApp/getLocations.php", true);
        try {
            assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        } finally {
            server.setFailing("/NewApp/getLocations.php", false);
        }
        assertEquals("0", db.getFlag());

        assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        assertEquals(List.of("Bengaluru", "Mumbai", "Pune"), names(db.getAllLocation(), true));
        assertEquals("1", db.getFlag());
    }

    @Test
    public void aDatabaseOfTheOlderVersionIsRebuiltAtStart() {
        SqlController old = new SqlController(RuntimeEnvironment.getApplication());
        old.getWritableDatabase().setVersion(1);
        old.close();

        assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        assertEquals("1", new SqlController(RuntimeEnvironment.getApplication()).getFlag());
    }

    @Test
    public void getStartedLeadsToLogin() {
        Activity first = Robolectric.buildActivity(GetStartedFirst.class).setup().get();
        first.findViewById(R.id.btnGetStarted).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredUserGetsTheUnreadCountAndLoginGoesStraightOn() {
        server.addUser("Ravi Kumar", "9876500010", "ravi@example.com", "pass10");
        String id = server.userByMobile("9876500010").id;
        server.addNotification(id, "Your report is ready");
        server.addNotification(id, "Booking confirmed");
        new SqlController(RuntimeEnvironment.getApplication()).insertUser(id, "Ravi Kumar", "9876500010", "ravi@example.com", "");

        assertEquals(GetStartedFirst.class.getName(), startApp().getComponent().getClassName());
        assertEquals("2", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getNotification());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
