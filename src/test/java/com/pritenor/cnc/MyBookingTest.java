package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class MyBookingTest extends StandIn {

    /** Makes a booking through the booking call that the app's booking screens use. */
    private static void book(String call, StandInServer.User user, String... fields) throws Exception {
        // Every booking shares the user's mobile number as username and the same name, address and
        // date; only the extra fields differ.
        StringBuilder form = new StringBuilder("username=" + user.mobile + "&name=Gopal+Das&address=1+Park+Street&date=2026-12-30");
        // fields holds name/value pairs, so "testname", "Lipid Profile" becomes
        // &testname=Lipid+Profile; an odd count throws ArrayIndexOutOfBoundsException at fields[i
        // + 1].
        for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        assertTrue(post(System.getProperty("cnc.host") + "/NewApp/" + call, form.toString()).contains("\"success\":1"));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each row fresh, so rows that are not laid
            // out on screen are still read.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTestNames)).getText().toString());
        }
        return rows;
    }

    /** Taps the row and opens the booking's details. */
    private static HistoryDetailsActivity details(MyBookingActivity screen, ListView list, int row) {
        // Position and id are both the row index; the screen's item listener starts the details
        // screen, which open takes from the shadow's next started activity.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return open(HistoryDetailsActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachTabListsItsBookingsAndARowShowsTheStatusHistoryAndTheReport() throws Exception {
        StandInServer.User user = server.addUser("Gopal Das", "9876500140", "gopal.das@example.com", "pw140");
        book("book_appointment.php", user, "labid", "1", "testname", "Lipid Profile", "time", "07:00 AM - 09:00 AM", "homecollection", "Lab");
        book("book_appointment.php", user, "labid", "4", "testname", "HbA1c", "time", "09:00 AM - 11:00 AM", "homecollection", "Lab");
        book("book_package_appointment.php", user, "labname", "City Diagnostics", "packagename", "Full Body Checkup");
        book("imaging_book_appointment.php", user, "labname", "Clear Scan Imaging", "testname", "X-Ray Chest");

        MyBookingActivity screen = open(MyBookingActivity.class, click(home(user), R.id.btnMyBookings));
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ListView tests = screen.findViewById(R.id.lv_testbookinghistory);
        assertEquals(List.of("Lipid Profile", "HbA1c"), rows(tests));
        assertEquals(List.of("Full Body Checkup"), rows(screen.findViewById(R.id.lv_healthpackagebookinghistory)));
        // The imaging list is on page 2, and settle lets the page's work finish before its
        // ListView is looked up.
        pager.setCurrentItem(2);
        settle();
        assertEquals(List.of("X-Ray Chest"), rows(screen.findViewById(R.id.lv_imagingtestbookinghistory)));
        // Back on the first tab, so the search applies to the test bookings.
        pager.setCurrentItem(0);
        settle();
        // "hba" matches HbA1c, so the filter ignores case and matches part of the name.
        type(screen, R.id.txtSearch, "hba");
        assertEquals(List.of("HbA1c"), rows(tests));
        type(screen, R.id.txtSearch, "no such test");
        assertEquals(List.of(), rows(tests));
        // Clearing the search restores the full list, so row 0 is the first booking again.
        type(screen, R.id.txtSearch, "");

        HistoryDetailsActivity booked = details(screen, tests, 0);
        assertEquals("City Diagnostics", text(booked, R.id.tv_Lab2));
        assertEquals("07:00 AM - 09:00 AM", text(booked, R.id.tv_AT2));
        assertEquals("500.0", text(booked, R.id.tv_Total2));
        assertTrue(text(booked, R.id.tv_Status).contains("Booked"));

        // The lab's own system adds a status with the report.
        String appId = server.bookings(user.id).get(0).get("AppID");
        assertEquals("Success", post(System.getProperty("cnc.host") + "/NewApp/addBookingStatus.php", "appid=" + appId
                + "&status=Report+Ready&FileName=report.pdf&Document=" + Base64.getEncoder().encodeToString("%PDF lipid".getBytes(StandardCharsets.UTF_8))));

        // Opening the details again makes the screen fetch the newly added status.
        HistoryDetailsActivity reported = details(screen, tests, 0);
        assertTrue(text(reported, R.id.tv_Status).contains("Report Ready"));
        // download grants storage permission, taps the icon, answers YES and returns the viewer
        // intent; its content authority shows the file is handed out through FileProvider.
        Intent view = download(reported, reported.findViewById(R.id.btn_done));
        assertEquals("com.pritenor.cnc.provider", view.getData().getAuthority());
        // The saved file holds exactly the decoded document that was posted.
        assertEquals("%PDF lipid", downloaded(view));

        // Email opens a chooser around a send intent whose attached stream is the same URI the
        // viewer got.
        Intent chooser = click(reported, R.id.btnEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getData(), (Uri) email.getParcelableExtra(Intent.EXTRA_STREAM));

        // A download that fails says so and leaves no file to open or attach.
        server.setFailing("/admin/report/" + appId + "_report.pdf", true);
        // The finally block turns failing off again, because the server is static and shared by
        // every test in the run.
        try {
            // A null intent means no viewer or chooser was started.
            assertNull(click(reported, R.id.btn_done));
            assertEquals("Download Failed. Please Try Again", ShadowToast.getTextOfLatestToast());
            assertNull(click(reported, R.id.btnEmail));
            assertEquals("Download Failed. Please Try Again", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setFailing("/admin/report/" + appId + "_report.pdf", false);
        }
    }
}
