package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class LoginTest extends StandIn {

    /**
     * Holds the activity from the latest logInOnScreen call, so a test can inspect its fields
     * after the click has run.
     */
    private static LoginActivity login;

    /** Logs in on a new LoginActivity (kept in login) and returns the screen it opened, or null. */
    private static Intent logInOnScreen(String username, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUsername, username);
        type(login, R.id.txtPassword, password);
        // click settles the main looper and every counted AsyncTask before it reads the next
        // started activity, so the intent already reflects the server's reply; null means the
        // screen stayed put.
        return click(login, R.id.btnLogin);
    }

    @Test
    public void logsInWithTheEmailOrTheMobileNumber() {
        StandInServer.User user = server.addUser("Asha Rao", "9876500001", "asha@example.com", "secret1");
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());

        // Both identifiers belong to the same account, and db.logout() ends each pass so the
        // second login starts from the same state as the first and get(0) again reads its row.
        for (String username : new String[]{"asha@example.com", "9876500001"}) {
            assertEquals(MainActivity.class.getName(), logInOnScreen(username, "secret1").getComponent().getClassName());
            assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
            assertEquals(user.id, db.getDetails().get(0).getId());
            // The stored username is the mobile number even when the email was typed.
            assertEquals("9876500001", db.returnUsername());
            assertEquals("AVPR00TEST00CNC", db.getAccessCode());
            db.logout();
        }
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndClearsBothFields() {
        server.addUser("Meera Shah", "9876500002", "meera@example.com", "right");

        assertNull(logInOnScreen("meera@example.com", "wrong"));
        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.txtUsername));
        assertEquals("", text(login, R.id.txtPassword));
        // A directLogin result of 0 is taken as no login having been stored by the failed attempt.
        assertEquals(0, new SqlController(RuntimeEnvironment.getApplication()).directLogin());
    }

    @Test
    public void anEmptyFieldShowsItsToastAndSendsNothing() {
        assertNull(logInOnScreen("", "secret"));
        assertEquals("Please Enter Email Address/Mobile Number", ShadowToast.getTextOfLatestToast());

        // A password of only spaces counts as empty and gets the password toast.
        assertNull(logInOnScreen("someone@example.com", "  "));
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        // Neither attempt showed any dialog, which the test takes as nothing having been sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
