/*
 * Tests lab test booking from home: choosing tests in a chip field, searching labs by city,
 * location and visit type, and booking with or without a promo code. search gets past startApp and
 * the opening dialog, and homeVisitList fills in and runs a home collection search. book carries
 * one lab's row through the appointment form and the confirmation dialog, returning the intent
 * that the booking starts. Amounts are checked both on screen and in the booking the server
 * records for the user.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class LabTestTest extends StandIn {

    /** After the start has downloaded the lists: Home -> Lab tests, past the dialog about the unset preferred city. */
    private static LabTestBooking search(StandInServer.User user) {
        startApp();
        LabTestBooking search = open(LabTestBooking.class, click(home(user), R.id.btnLabTests));
        confirm();
        return search;
    }

    /** Chooses the tests, Mumbai - Andheri and a home visit, and returns the list that the search opens. */
    private static LabTestList homeVisitList(LabTestBooking search) {
        choose(search.findViewById(R.id.txtTestName), "Lip", "Lipid Profile");
        // Each choose adds one test, and the field keeps both, joined by commas.
        choose(search.findViewById(R.id.txtTestName), "Thy", "Thyroid Profile");
        type(search, R.id.txtCity, "Mumbai");
        type(search, R.id.txtLocation, "Andheri");
        ((RadioButton) search.findViewById(R.id.rdnHomeCollection)).setChecked(true);
        return open(LabTestList.class, click(search, R.id.btnSearch));
    }

    @Test
    public void chosenTestsBecomeChipsAndTheCommaJoinedTextTheSearchSends() {
        LabTestBooking search = search(server.addUser("Kiran Das", "9876500100", "kiran.das@example.com", "pw100"));
        MultiAutoCompleteTextView tests = search.findViewById(R.id.txtTestName);
        choose(tests, "Lip", "Lipid Profile");
        choose(tests, "Thy", "Thyroid Profile");

        // Each chosen test is followed by a comma and a space and becomes one image span, so two
        // tests give two spans.
        assertEquals("Lipid Profile, Thyroid Profile, ", tests.getText().toString());
        assertEquals(2, tests.getText().getSpans(0, tests.length(), ImageSpan.class).length);
        type(search, R.id.txtCity, "Mumbai");
        type(search, R.id.txtLocation, "Andheri");
        // The extra sent is the text with its trailing space trimmed, so it still ends in a comma.
        assertEquals("Lipid Profile, Thyroid Profile,", click(search, R.id.btnSearch).getStringExtra("TestName"));
    }

    @Test
    public void theSearchListsTheLabsOfferingEveryTestForTheVisitChosen() {
        LabTestBooking search = search(server.addUser("Lena Roy", "9876500101", "lena@example.com", "pw101"));
        // With no test chosen, the search starts nothing and asks for a test name.
        assertNull(click(search, R.id.btnSearch));
        assertEquals("Enter Test Name", ShadowToast.getTextOfLatestToast());

        LabTestList labs = homeVisitList(search);
        ListView list = labs.findViewById(R.id.lv_result);
        assertEquals(true, ((RadioButton) labs.findViewById(R.id.rdnHomeCollection)).isChecked());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("City Diagnostics", cell(list, 0, R.id.title));
        // Row 0 shows the list price Rs.1050 and the discounted Rs.950 with free home collection,
        // while row 1 charges Rs.100.0 for it.
        assertEquals("Rs.1050", cell(list, 0, R.id.txtAmount));
        assertEquals("Rs.950", cell(list, 0, R.id.txtDiscounted));
        assertEquals("Home Collection Charges:FREE", cell(list, 0, R.id.txtHomeCharges));
        assertEquals("Home Collection Charges: Rs.100.0", cell(list, 1, R.id.txtHomeCharges));

        ((RadioButton) labs.findViewById(R.id.rdnLab)).setChecked(true);
        settle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Metro Path Lab", cell(list, 2, R.id.title));
    }

    /**
     * From the second lab's row: fills the appointment, applies the code, checks the discount that
     * the confirmation dialog shows, confirms, and returns the screen that the booking opened.
     */
    private static Intent book(StandInServer.User user, String code, String discount) {
        LabTestList labs = homeVisitList(search(user));
        ListView list = labs.findViewById(R.id.lv_result);
        // Position 1 of the home collection list is Wellness Labs, whose home charge is 100.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnBook).performClick();
        LabTestAppointment appointment = open(LabTestAppointment.class, shadowOf(labs).getNextStartedActivity());
        pickDate(appointment, R.id.txtAppointmentDate, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(appointment, R.id.txtBookingName, "Mona Pillai");
        type(appointment, R.id.txtAddress, "5 Sea View, Andheri");
        // The code is typed as given, and Apply is pressed even for a code the server turns down.
        type(appointment, R.id.txtPromoCode, code);
        click(appointment, R.id.txtApplyCode);
        click(appointment, R.id.btnBook);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // The dialog shows the discount before anything is booked: 10% for an accepted code and 0%
        // for an unknown one.
        assertEquals(discount, ((TextView) confirmation.findViewById(R.id.tv_Discount2)).getText().toString());
        confirmation.findViewById(R.id.tvYES).performClick();
        settle();
        return shadowOf(appointment).getNextStartedActivity();
    }

    @Test
    public void aBookingWithAValidCodeIsConfirmedAtTheDiscountedPricePlusTheHomeCharge() {
        StandInServer.User user = server.addUser("Mona Pillai", "9876500102", "mona@example.com", "pw102");

        // The lowercase code is accepted and shown in capitals as HEALTH10.
        Confirmation confirmation = open(Confirmation.class, book(user, "health10", "10%"));
        assertEquals("Wellness Labs", text(confirmation, R.id.tv_Lab2));
        assertEquals("Lipid Profile, Thyroid Profile", text(confirmation, R.id.tv_Test2));
        // The date is year-month-day, with the month counted from one and no zero padding.
        assertEquals(nextWeek.get(Calendar.YEAR) + "-" + (nextWeek.get(Calendar.MONTH) + 1) + "-" + nextWeek.get(Calendar.DAY_OF_MONTH), text(confirmation, R.id.tv_AD2));
        // book picks no time, and this slot is what the booking shows.
        assertEquals("07:00 AM - 09:00 AM", text(confirmation, R.id.tv_AT2));
        assertEquals("Mona Pillai", text(confirmation, R.id.tv_Name2));
        // The mobile is the one the user registered with, not a form field.
        assertEquals("9876500102", text(confirmation, R.id.tv_Mobile2));
        assertEquals("5 Sea View, Andheri", text(confirmation, R.id.tv_Address2));
        // Net is the discounted price plus the home charge: the same booking without a code nets
        // 1050, so the price is 950 before the 100 charge; 10% off 950 is 855, and 855 + 100 =
        // 955.
        assertEquals("955.0", text(confirmation, R.id.tv_NetAmount2));
        assertEquals("100", text(confirmation, R.id.tv_HomeCollectionCharges2));
        assertEquals("HEALTH10", text(confirmation, R.id.tv_Promocode2));
        assertEquals("855", server.bookings(user.id).get(0).get("DiscountAmount"));

    }

    @Test
    public void anUnknownCodeShowsTheServersMessageAndTheBookingGoesThroughAtFullPrice() {
        StandInServer.User user = server.addUser("Neel Jain", "9876500103", "neel@example.com", "pw103");

        // book itself checks the 0% in the dialog, and the toast is the server's message for the
        // rejected code.
        Intent done = book(user, "NOSUCHCODE", "0%");
        assertEquals("Invalid Promocode", ShadowToast.getTextOfLatestToast());
        assertEquals("1050.0", text(open(Confirmation.class, done), R.id.tv_NetAmount2));
        // With no discount the net is the whole 1050, and the booking stores an empty promo code.
        assertEquals("1050", server.bookings(user.id).get(0).get("NetAmount"));
        assertEquals("", server.bookings(user.id).get(0).get("Promocode"));
    }
}
