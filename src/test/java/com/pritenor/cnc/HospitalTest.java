/*
 * Follows a hospital booking from the home screen's operation cards to the confirmation screen.
 * Along the way it checks the hospital list, the amounts carried through and the booking the
 * server records for the user. The cards come from data that startApp downloads, so startApp runs
 * before home opens. The texts helper gathers every string on a screen so that the confirmation
 * can be checked for a literal null in any field.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

public class HospitalTest extends StandIn {

    /** Every text that a screen shows, joined. */
    private static String texts(View view) {
        // A TextView ends the recursion with its text and a newline, a group joins its children
        // depth first, and any other view adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void anOperationCardListsTheCitysHospitalsAndABookingPaidAtTheHospitalIsConfirmed() {
        StandInServer.User user = server.addUser("Ritu Bose", "9876500120", "ritu@example.com", "pw120");
        startApp();
        MainActivity home = home(user);
        RecyclerView cards = home.findViewById(R.id.rvOperations);
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the first card
        // has to be on screen once home is built.
        assertEquals("Knee Replacement", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtOperation)).getText().toString());
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();

        HospitalListActivity hospitals = open(HospitalListActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = hospitals.findViewById(R.id.lv_result);
        assertEquals(2, list.getAdapter().getCount());
        View seaView = list.getAdapter().getView(1, null, list);
        assertEquals("Sea View Hospital", ((TextView) seaView.findViewById(R.id.title)).getText().toString());
        // Position 1 is the second of the two hospitals, and its price is shown with a Rs. prefix.
        assertEquals("Rs.240000", ((TextView) seaView.findViewById(R.id.txtAmount)).getText().toString());

        seaView.findViewById(R.id.btnBook).performClick();
        HospitalAppointmentActivity appointment = open(HospitalAppointmentActivity.class, shadowOf(hospitals).getNextStartedActivity());
        pickDate(appointment, R.id.txtAppointmentDate, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(appointment, R.id.txtBookingName, "Ritu Bose");
        type(appointment, R.id.txtAddress, "9 Palm Grove, Juhu");
        click(appointment, R.id.btnBook);
        // Book asks for confirmation in a dialog; tvYES sends the booking, and settle runs before
        // the next started screen is read.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvYES).performClick();
        settle();

        HospitalConfirmationActivity confirmation = open(HospitalConfirmationActivity.class, shadowOf(appointment).getNextStartedActivity());
        assertEquals("Sea View Hospital", text(confirmation, R.id.tv_Lab2));
        assertEquals("Knee Replacement", text(confirmation, R.id.tv_Test2));
        // The confirmation shows the same 240000 as a decimal, and NA for the home collection
        // charge.
        assertEquals("240000.0", text(confirmation, R.id.tv_NetAmount2));
        assertEquals("NA", text(confirmation, R.id.tv_HomeCollectionCharges2));
        // The joined text is also the failure message, so a failure shows which field printed
        // null.
        assertFalse(texts(confirmation.getWindow().getDecorView()), texts(confirmation.getWindow().getDecorView()).contains("null"));
        assertEquals("Hospital", server.bookings(user.id).get(0).get("Kind"));
        // No payment option is picked on this screen, and the booking is stored as Cash.
        assertEquals("Cash", server.bookings(user.id).get(0).get("PaymentMethod"));
    }
}
