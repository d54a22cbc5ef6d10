/*
 * Checks registration. RegisterActivity validates the form locally before asking the server, and
 * OTPActivity completes the account only with the latest OTP sent to the number. Resend replaces
 * the old code, and a pop-up can change the number before it is confirmed. fillForm returns the
 * started intent or null. register asserts that the OTP screen follows and builds it from that
 * intent, so the screen gets the form's data.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends StandIn {

    /** Sends the register form and returns the screen it opened, or null. */
    private static Intent fillForm(String name, String mobile, String email, String password, String again) {
        // A new activity for each call, so no field carries over from an earlier case.
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(form, R.id.txtName, name);
        type(form, R.id.txtMobileNo, mobile);
        type(form, R.id.txtEmailID, email);
        type(form, R.id.txtPassword, password);
        type(form, R.id.txtReTypePassword, again);
        return click(form, R.id.btnRegister);
    }

    /** Sends the form and opens the OTP screen it leads to. */
    private static OTPActivity register(String name, String mobile, String email, String password) {
        Intent intent = fillForm(name, mobile, email, password, password);
        assertEquals(OTPActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent so OTPActivity receives the number and details the form passed on.
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    private static Intent enterOtp(Activity screen, String otp) {
        type(screen, R.id.txtOTP, otp);
        return click(screen, R.id.btnOTP);
    }

    @Test
    public void aNewUserRegistersWithTheOtpAndLogsIn() {
        // The password contains + and &, which must survive form encoding for the later login to
        // succeed.
        OTPActivity otpScreen = register("Kiran Patel", "9876500020", "kiran@example.com", "new+pass&1");
        assertEquals("9876500020", text(otpScreen, R.id.txtMobileNo));

        Intent login = enterOtp(otpScreen, server.lastOtp("9876500020"));

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Registered Successfully. Please Login", ShadowToast.getTextOfLatestToast());
        // The account exists on the server only after the OTP is accepted.
        assertEquals("Kiran Patel", server.userByUsername("kiran@example.com").name);
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(loginScreen, R.id.txtUsername, "kiran@example.com");
        type(loginScreen, R.id.txtPassword, "new+pass&1");
        assertEquals(MainActivity.class.getName(), click(loginScreen, R.id.btnLogin).getComponent().getClassName());
    }

    @Test
    public void anEmailInUseShowsTheMessageAndStaysOnTheForm() {
        server.addUser("Taken User", "9876500021", "taken@example.com", "pw");

        // A null intent means the form stayed open, and no OTP went to the new number.
        assertNull(fillForm("Other User", "9876500022", "taken@example.com", "pw2", "pw2"));
        assertEquals("Email Address Already Registered", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOtp("9876500022"));
    }

    @Test
    public void aWrongOtpShowsTheMessageAndClearsTheField() {
        OTPActivity otpScreen = register("Lata Iyer", "9876500023", "lata@example.com", "pw");
        // Picks a code sure to be wrong: 111111 if the real one is 000000, otherwise 000000.
        String wrong = server.lastOtp("9876500023").equals("000000") ? "111111" : "000000";

        assertNull(enterOtp(otpScreen, wrong));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The OTP field is cleared and no account was created.
        assertEquals("", text(otpScreen, R.id.txtOTP));
        assertNull(server.userByUsername("lata@example.com"));
    }

    @Test
    public void resendSendsANewOtpAndTheOldOneNoLongerWorks() {
        OTPActivity otpScreen = register("Mohan Das", "9876500024", "mohan@example.com", "pw");
        String old = server.lastOtp("9876500024");

        // Resend asks the server for a fresh code for the same number.
        click(otpScreen, R.id.txtResendOTP);

        assertEquals("OTP Sent Successfully", ShadowToast.getTextOfLatestToast());
        // The fresh code differs and the old one is refused.
        assertNotEquals(old, server.lastOtp("9876500024"));
        assertNull(enterOtp(otpScreen, old));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // While register.php fails, even the current code only gives "Something Went Wrong"; the
        // finally block restores the shared server for the rest of the run.
        server.setFailing("/NewApp/register.php", true);
        try {
            assertNull(enterOtp(otpScreen, server.lastOtp("9876500024")));
        } finally {
            server.setFailing("/NewApp/register.php", false);
        }
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        // With the server back, the same code still registers, so the failed attempt did not use
        // it up.
        assertEquals(LoginActivity.class.getName(), enterOtp(otpScreen, server.lastOtp("9876500024")).getComponent().getClassName());
    }

    @Test
    public void thePopUpChangesTheNumberAndTheAccountGetsTheNewOne() {
        server.addUser("Used Number", "9876500030", "used@example.com", "pw");
        OTPActivity otpScreen = register("Nisha Roy", "9876500025", "nisha@example.com", "pw");

        // The pencil next to the number opens the pop-up that edits it.
        otpScreen.findViewById(R.id.imgUpdate).performClick();
        Dialog popUp = ShadowDialog.getLatestDialog();
        ((EditText) popUp.findViewById(R.id.txtPopUpMobileNo)).setText("9876500030");
        // settle lets the number check finish before the toast is read; a number already in use is
        // refused.
        popUp.findViewById(R.id.btnUpdate).performClick();
        settle();
        assertEquals("Mobile Number Already in use", ShadowToast.getTextOfLatestToast());

        ((EditText) popUp.findViewById(R.id.txtPopUpMobileNo)).setText("9876500026");
        popUp.findViewById(R.id.btnUpdate).performClick();
        settle();
        // An unused number closes the pop-up and shows up on the OTP screen.
        assertFalse(popUp.isShowing());
        assertEquals("9876500026", text(otpScreen, R.id.txtMobileNo));

        // The code sent to the new number completes registration, and the account carries that
        // number.
        assertNotNull(enterOtp(otpScreen, server.lastOtp("9876500026")));
        assertEquals("9876500026", server.userByUsername("nisha@example.com").mobile);
    }

    @Test
    public void theFormChecksStopBeforeAnythingIsSent() {
        // Each row holds name, mobile, email, password, retyped password and the expected toast: a
        // five-digit number, an email without a dot, a name with a digit, mismatched passwords and
        // an empty number.
        String[][] cases = {
                {"Ajay", "98765", "ajay@example.com", "pw", "pw", "Please Enter Valid Mobile Number"},
                {"Ajay", "9876500027", "ajay@example", "pw", "pw", "Please Enter Valid Email Address"},
                {"Ajay 2", "9876500027", "ajay@example.com", "pw", "pw", "Please Enter Valid Name"},
                {"Ajay", "9876500027", "ajay@example.com", "pw", "pw2", "Password Mismatch"},
                {"Ajay", "", "ajay@example.com", "pw", "pw", "Please Enter Mobile Number"},
        };
        for (String[] c : cases) {
            assertNull(fillForm(c[0], c[1], c[2], c[3], c[4]));
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // No dialog and no OTP for the form's number show that no case reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.lastOtp("9876500027"));
    }
}
