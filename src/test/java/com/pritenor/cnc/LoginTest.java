package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class LoginTest extends StandIn {

    private static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        return login;
    }

    @Test
    public void logsInWithTheEmailOrTheMobileNumber() {
        StandInServer.User user = server.addUser("Asha Rao", "9876500001", "asha@example.com", "secret1");
        SqlController db = new SqlController(RuntimeEnvironment.getApplication());

        for (String username : new String[]{"asha@example.com", "9876500001"}) {
            LoginActivity login = logIn(username, "secret1");

            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
            assertEquals(user.id, db.getDetails().get(0).getId());
            assertEquals("9876500001", db.returnUsername());
            assertEquals("AVPR00TEST00CNC", db.getAccessCode());
            db.logout();
        }
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndClearsBothFields() {
        server.addUser("Meera Shah", "9876500002", "meera@example.com", "right");

        LoginActivity login = logIn("meera@example.com", "wrong");

        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, new SqlController(RuntimeEnvironment.getApplication()).directLogin());
    }

    @Test
    public void anEmptyFieldShowsItsToastAndSendsNothing() {
        logIn("", "secret");
        assertEquals("Please Enter Email Address/Mobile Number", ShadowToast.getTextOfLatestToast());

        LoginActivity login = logIn("someone@example.com", "  ");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
