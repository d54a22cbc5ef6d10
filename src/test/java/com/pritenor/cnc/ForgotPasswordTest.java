/*
 * Tests the forgot-password flow. ForgotPasswordActivity takes an email or mobile and, on submit,
 * opens CommonOTPActivity. The right OTP opens ResetPasswordActivity, and matching passwords there
 * lead to LoginActivity and change the login. server.lastOtp returns the most recent OTP the
 * server issued for a mobile number.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends StandIn {

    private static ForgotPasswordActivity askForOtp(String username) {
        // Built directly rather than through Home, because this flow needs no logged-in user.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.txtUsername, username);
        return forgot;
    }

    private static CommonOTPActivity otpScreen(String username) {
        Intent intent = click(askForOtp(username), R.id.btnSubmit);
        // The target is asserted before the screen is built, so a failed lookup fails at this
        // line.
        assertEquals(CommonOTPActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonOTPActivity.class, intent).setup().get();
    }

    @Test
    public void aUserResetsTheForgottenPasswordWithAnOtp() {
        server.addUser("Neha Joshi", "9876500040", "neha@example.com", "oldpass");
        // The account is found by its email, yet the OTP below is fetched by its mobile number.
        CommonOTPActivity otp = otpScreen("neha@example.com");

        type(otp, R.id.txtOTP, server.lastOtp("9876500040"));
        Intent reset = click(otp, R.id.btnOTP);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        ResetPasswordActivity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        type(resetScreen, R.id.txtPassword, "fresh1");
        type(resetScreen, R.id.txtReTypePassword, "fresh2");
        // Mismatched passwords open nothing.
        assertNull(click(resetScreen, R.id.btnReset));
        assertEquals("Password Mismatch", ShadowToast.getTextOfLatestToast());
        type(resetScreen, R.id.txtReTypePassword, "fresh1");
        assertEquals(LoginActivity.class.getName(), click(resetScreen, R.id.btnReset).getComponent().getClassName());

        // The old password no longer works, so the reset reached the server.
        assertNull(logIn("9876500040", "oldpass"));
        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), logIn("9876500040", "fresh1").getComponent().getClassName());
    }

    @Test
    public void anUnknownUserShowsTheMessageAndClearsTheField() {
        ForgotPasswordActivity forgot = askForOtp("nobody@example.com");

        assertNull(click(forgot, R.id.btnSubmit));
        assertEquals("No account found for nobody@example.com", ShadowToast.getTextOfLatestToast());
        // A failed lookup also empties the username field.
        assertEquals("", text(forgot, R.id.txtUsername));
    }

    @Test
    public void aWrongOrStaleOtpFailsAndResendSendsANewOne() {
        server.addUser("Om Prakash", "9876500041", "om@example.com", "pw");
        CommonOTPActivity otp = otpScreen("9876500041");
        String old = server.lastOtp("9876500041");

        // Resending issues a new OTP, which makes `old` stale.
        click(otp, R.id.txtResendOTP);
        assertEquals("OTP Sent Successfully", ShadowToast.getTextOfLatestToast());

        type(otp, R.id.txtOTP, old);
        assertNull(click(otp, R.id.btnOTP));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The OTP field is emptied after a rejected code.
        assertEquals("", text(otp, R.id.txtOTP));

        type(otp, R.id.txtOTP, server.lastOtp("9876500041"));
        assertEquals(ResetPasswordActivity.class.getName(), click(otp, R.id.btnOTP).getComponent().getClassName());

        // A second OTP request for the same user, used to check the server-failure path.
        CommonOTPActivity again = otpScreen("9876500041");
        type(again, R.id.txtOTP, server.lastOtp("9876500041"));
        // Makes the OTP-check endpoint fail. finally turns it back on even if the assertion
        // throws, and the toast read afterwards was recorded before that.
        server.setFailing("/NewApp/checkOTP.php", true);
        try {
            assertNull(click(again, R.id.btnOTP));
        } finally {
            server.setFailing("/NewApp/checkOTP.php", false);
        }
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }
}
