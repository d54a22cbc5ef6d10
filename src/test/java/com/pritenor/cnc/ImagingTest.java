/*
 * Books imaging tests from home, through the centre list and the appointment form, to either the
 * confirmation screen or the online payment screen. centres runs the search, and book carries the
 * first centre's row through one booking. book returns whatever intent the appointment screen
 * starts, so each test opens the screen it expects. Server behaviour is changed within a test
 * through setFailing and setPaid, each reset in a finally, and the bookings the server records are
 * read back by user id.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class ImagingTest extends StandIn {

    /** Home -> Imaging tests, MRI Brain in Mumbai - Andheri, and the list of centres that the search opens. */
    private static ListView centres(StandInServer.User user) {
        startApp();
        ImagingTestBooking search = open(ImagingTestBooking.class, click(home(user), R.id.btnImagingTests));
        // confirm accepts the dialog that opens with the search screen, before its fields are
        // filled.
        confirm();
        choose(search.findViewById(R.id.txtTestName), "MRI", "MRI Brain");
        type(search, R.id.txtCity, "Mumbai");
        type(search, R.id.txtLocation, "Andheri");
        // The intent the search starts opens the centre list, and only the list view is returned.
        return open(ImagingTestList.class, click(search, R.id.btnSearch)).findViewById(R.id.lv_result);
    }

    /** Books at the first centre with the code (or none), paying online or not, and returns the screen that opens. */
    private static Intent book(StandInServer.User user, String code, boolean online) {
        ListView list = centres(user);
        // Position 0 is Clear Scan Imaging, the first of the two centres.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnBook).performClick();
        // The list's context is the centre list activity, so it is cast back to read the intent
        // its Book button started.
        ImagingTestAppointment appointment = open(ImagingTestAppointment.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        pickDate(appointment, R.id.txtAppointmentDate, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(appointment, R.id.txtBookingName, user.name);
        type(appointment, R.id.txtAddress, "3 Lake Road, Andheri");
        // With a null code the promo field stays blank and Apply is never pressed.
        if (code != null) {
            type(appointment, R.id.txtPromoCode, code);
            click(appointment, R.id.txtApplyCode);
        }
        ((RadioButton) appointment.findViewById(online ? R.id.rdnOnline : R.id.rdnCash)).setChecked(true);
        click(appointment, R.id.btnBook);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.tvYES).performClick();
        settle();
        // The intent is returned unopened, so the caller opens it as the activity it expects.
        return shadowOf(appointment).getNextStartedActivity();
    }

    @Test
    public void theCentresOfferingTheTestAreListedAndABookingPaidAtTheCentreTakesTheCode() {
        StandInServer.User user = server.addUser("Omkar Sen", "9876500110", "omkar@example.com", "pw110");
        ListView list = centres(user);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Clear Scan Imaging", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

        ImagingTestConfirmation confirmation = open(ImagingTestConfirmation.class, book(user, "HEALTH10", false));
        assertEquals("Clear Scan Imaging", text(confirmation, R.id.tv_Lab2));
        assertEquals("10%", text(confirmation, R.id.tv_Discount2));
        // 10% of 5400 is 540, which leaves 4860, and the server records that as NetAmount.
        assertEquals("4860", text(confirmation, R.id.tv_NetAmount2));
        assertEquals("Imaging", server.bookings(user.id).get(0).get("Kind"));
        assertEquals("Cash", server.bookings(user.id).get(0).get("PaymentMethod"));
        assertEquals("4860", server.bookings(user.id).get(0).get("NetAmount"));

        // HEALTH10 is once per user: refused now, so the booking carries no code.
        ImagingTestConfirmation refused = open(ImagingTestConfirmation.class, book(user, "HEALTH10", false));
        assertEquals("", text(refused, R.id.tv_Promocode2));
        // Without the code the full 5400 is charged and the promo code line is empty.
        assertEquals("5400", text(refused, R.id.tv_NetAmount2));
    }

    @Test
    public void aBookingWhosePriceDidNotLoadStopsWithAMessage() {
        StandInServer.User user = server.addUser("Ravi Shetty", "9876500112", "ravi.shetty@example.com", "pw112");
        ListView list = centres(user);
        server.setFailing("/NewApp/getImagingTestPrice.php", true);
        ImagingTestAppointment appointment;
        try {
            list.getAdapter().getView(0, null, list).findViewById(R.id.btnBook).performClick();
            // The price request fails while the appointment screen opens, so the form has no
            // price; failing is switched off before the form is filled.
            appointment = open(ImagingTestAppointment.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        } finally {
            server.setFailing("/NewApp/getImagingTestPrice.php", false);
        }
        pickDate(appointment, R.id.txtAppointmentDate, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(appointment, R.id.txtBookingName, user.name);
        type(appointment, R.id.txtAddress, "3 Lake Road, Andheri");

        // A booking without a price starts no screen, so click returns null, and the toast asks
        // the user to try again.
        assertNull(click(appointment, R.id.btnBook));
        assertEquals("Price Not Available. Please Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOnlinePaymentIsDeclinedByTheGatewayStandInUnlessTheTestSwitchesItToPaid() throws Exception {
        StandInServer.User user = server.addUser("Priya Nath", "9876500111", "priya.nath@example.com", "pw111");
        // While setPaid is off, the payment page reports a declined transaction.
        OnlinePayment declined = open(OnlinePayment.class, book(user, null, true));
        payInWebView(declined);
        assertEquals("Transaction Declined!", ShadowToast.getTextOfLatestToast());
        // A declined payment closes the payment screen and stores no booking.
        assertTrue(declined.isFinishing());
        assertTrue(server.bookings(user.id).isEmpty());

        // setPaid switches the gateway result to paid, and the finally switches it back for later
        // tests.
        server.setPaid(true);
        try {
            OnlinePayment paid = open(OnlinePayment.class, book(user, null, true));
            payInWebView(paid);
            // After a paid transaction the payment screen itself starts the confirmation, at the
            // full 5400 since no code was used, and the booking is stored as Online.
            ImagingTestConfirmation confirmation = open(ImagingTestConfirmation.class, shadowOf(paid).getNextStartedActivity());
            assertEquals("5400", text(confirmation, R.id.tv_NetAmount2));
            assertEquals("Online", server.bookings(user.id).get(0).get("PaymentMethod"));
        } finally {
            server.setPaid(false);
        }
    }
}
