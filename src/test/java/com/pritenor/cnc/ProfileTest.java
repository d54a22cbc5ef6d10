/*
 * Checks the profile screens end to end. ProfileActivity shows the stored user, and
 * UpdateProfileActivity saves the address and date of birth. A new mobile number waits for an OTP
 * sent to it, while a bad pincode or another user's email or number saves nothing. A password
 * change needs the current password and returns to login, and account events turn into
 * notifications. The helpers chain login, Home and Profile into the edit and change-password
 * forms; each returns the opened screen or the click's intent.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class ProfileTest extends StandIn {

    /** Logs the user in and opens Home -> Profile. */
    private static ProfileActivity profile(StandInServer.User user) {
        return open(ProfileActivity.class, click(home(user), R.id.btnProfile));
    }

    /** Opens the edit form and fills what a new user's profile leaves empty, the date of birth through its picker. */
    private static UpdateProfileActivity editForm(ProfileActivity profile) {
        // The pencil on the personal section opens the edit form.
        UpdateProfileActivity form = open(UpdateProfileActivity.class, click(profile, R.id.imgEditPersonal));
        type(form, R.id.txtAddress, "12 MG Road");
        type(form, R.id.txtPinCode, "560001");
        type(form, R.id.txtCity, "Bengaluru");
        type(form, R.id.txtState, "Karnataka");
        type(form, R.id.txtCountry, "India");
        // DatePickerDialog counts months from zero, so month 6 is July and the field shows
        // 05-07-1990.
        pickDate(form, R.id.DOB, 1990, 6, 5);
        return form;
    }

    private static Intent changePassword(ProfileActivity profile, String current, String fresh) {
        ChangePasswordActivity change = open(ChangePasswordActivity.class, click(profile, R.id.imgEditPassword));
        type(change, R.id.txtCurrentPassword, current);
        type(change, R.id.txtNewPassword, fresh);
        type(change, R.id.txtReTypeNewPassword, fresh);
        // Returns the intent the save started, or null when the screen stayed.
        return click(change, R.id.btnSave);
    }

    @Test
    public void homeOpensTheProfileOfTheStoredUser() {
        StandInServer.User user = server.addUser("Kavya Iyer", "9876500060", "kavya@example.com", "pw60");
        // The server keeps the date as yyyy-MM-dd and the screen shows dd-MM-yyyy, so 1991-03-09
        // reads 09-03-1991.
        user.profile.put("DateOfBirth", "1991-03-09");

        ProfileActivity profile = profile(user);
        assertEquals("Kavya Iyer", text(profile, R.id.txtName));
        assertEquals("kavya@example.com", text(profile, R.id.txtEmail));
        assertEquals("9876500060", text(profile, R.id.txtMobileNo));
        assertEquals("09-03-1991", text(profile, R.id.txtDOB));
    }

    @Test
    public void theSavedAddressAndDateOfBirthShowInTheProfileAndTheFormAgain() {
        StandInServer.User user = server.addUser("Rohan Das", "9876500061", "rohan@example.com", "pw61");
        UpdateProfileActivity form = editForm(profile(user));
        assertEquals("05-07-1990", text(form, R.id.DOB));

        // A successful save goes back to ProfileActivity.
        ProfileActivity saved = open(ProfileActivity.class, click(form, R.id.btnUpdate));
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The address line joins the fields as address,city pincode,state country.
        assertEquals("12 MG Road,Bengaluru 560001,Karnataka India", text(saved, R.id.txtAddress));
        assertEquals("05-07-1990", text(saved, R.id.txtDOB));
        // Sent back to the server in yyyy-MM-dd form: 05-07-1990 becomes 1990-07-05.
        assertEquals("1990-07-05", user.profile.get("DateOfBirth"));
        assertEquals("560001", user.profile.get("PinCode"));

        // Reopening the form fills it from the saved profile.
        UpdateProfileActivity again = open(UpdateProfileActivity.class, click(saved, R.id.imgEditPersonal));
        assertEquals("05-07-1990", text(again, R.id.DOB));
        assertEquals("560001", text(again, R.id.txtPinCode));
    }

    @Test
    public void aNewMobileNumberTakesEffectOnlyWithTheOtpSentToIt() {
        StandInServer.User user = server.addUser("Sana Khan", "9876500062", "sana@example.com", "pw62");
        UpdateProfileActivity form = editForm(profile(user));
        type(form, R.id.editMobile, "9876500063");
        // With a changed number, Update opens CommonOTPActivity instead of saving, and the server
        // sends the code to the new number.
        CommonOTPActivity otp = open(CommonOTPActivity.class, click(form, R.id.btnUpdate));
        String code = server.lastOtp("9876500063");

        // Picks a code sure to differ from the real one: 111111 if the real one is 000000,
        // otherwise 000000.
        type(otp, R.id.txtOTP, code.equals("000000") ? "111111" : "000000");
        assertNull(click(otp, R.id.btnOTP));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the server's mobile number unchanged.
        assertEquals("9876500062", user.mobile);

        type(otp, R.id.txtOTP, code);
        ProfileActivity profile = open(ProfileActivity.class, click(otp, R.id.btnOTP));
        assertEquals("9876500063", text(profile, R.id.txtMobileNo));
        // Logs out locally so the two logins below are decided by the server's records alone.
        new SqlController(RuntimeEnvironment.getApplication()).logout();
        assertNull(logIn("9876500062", "pw62"));
        assertEquals(MainActivity.class.getName(), logIn("9876500063", "pw62").getComponent().getClassName());
    }

    @Test
    public void anInvalidFieldOrAnotherUsersEmailOrNumberSavesNothing() {
        server.addUser("Other User", "9876500065", "other.user@example.com", "x");
        StandInServer.User user = server.addUser("Tara Sen", "9876500064", "tara@example.com", "pw64");
        UpdateProfileActivity form = editForm(profile(user));

        // A four-digit pincode is rejected before anything is saved.
        type(form, R.id.txtPinCode, "5600");
        assertNull(click(form, R.id.btnUpdate));
        assertEquals("Enter Valid Pincode", ShadowToast.getTextOfLatestToast());

        type(form, R.id.txtPinCode, "560001");
        // The email of the user added first must be refused as a duplicate.
        type(form, R.id.txtEmail, "other.user@example.com");
        assertNull(click(form, R.id.btnUpdate));
        assertEquals("Email Address Already Registered", ShadowToast.getTextOfLatestToast());

        type(form, R.id.txtEmail, "tara@example.com");
        type(form, R.id.editMobile, "9876500065");
        assertNull(click(form, R.id.btnUpdate));
        assertEquals("Mobile Number Already Registered", ShadowToast.getTextOfLatestToast());
        // The empty address on the server shows none of the three attempts saved, and the absence
        // of an OTP for the taken number shows none was sent.
        assertEquals("", user.profile.get("Address"));
        assertNull(server.lastOtp("9876500065"));
    }

    @Test
    public void theRightCurrentPasswordChangesItAndLogsOut() {
        StandInServer.User user = server.addUser("Vikram Rao", "9876500066", "vikram@example.com", "oldpw");
        ProfileActivity profile = profile(user);

        // A wrong current password is refused and the stored password stays the same.
        assertNull(changePassword(profile, "wrong", "newpw"));
        assertEquals("Current Password Invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpw", user.password);

        // A successful change starts LoginActivity, and only the new password logs in afterwards.
        assertEquals(LoginActivity.class.getName(), changePassword(profile, "oldpw", "newpw").getComponent().getClassName());
        assertNull(logIn("9876500066", "oldpw"));
        assertEquals(MainActivity.class.getName(), logIn("9876500066", "newpw").getComponent().getClassName());
    }

    @Test
    public void accountEventsReachTheBadgeAndTheListWhichMarksThemRead() {
        StandInServer.User user = server.addUser("Lata Menon", "9876500067", "lata.menon@example.com", "pw67");
        ProfileActivity profile = profile(user);
        // The profile update and the password change each add one account event, which the badge
        // later counts as 2.
        open(ProfileActivity.class, click(editForm(profile), R.id.btnUpdate));
        changePassword(profile, "pw67", "pw68");
        logIn("9876500067", "pw68");

        // The next start fetches the unread count for the logged-in user.
        startApp();
        // Building MainActivity fills the static notifCount view, and tapping it opens
        // NotificationActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", MainActivity.notifCount.getText().toString());
        MainActivity.notifCount.performClick();

        NotificationActivity notifications = open(NotificationActivity.class, shadowOf(home).getNextStartedActivity());
        ListView rows = notifications.findViewById(R.id.lstNotification);
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtMessage);
        // The first row is the profile update's message.
        assertEquals("Your profile has been updated", first.getText().toString());
        // Opening the list marks the events read: the server's unread count is 0 and the stored
        // count is "0".
        assertEquals(0, server.unread(user.id));
        assertEquals("0", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getNotification());
    }
}
