/*
 * Drives the personal health record screens from home: the records screen shows a count per
 * category, a row opens that category's list, and the list's add, edit, download and delete
 * buttons lead on from there. Each helper returns the screen or controller that the next step
 * needs. A category list is kept as an ActivityController so that it can be paused and resumed to
 * reload after a child screen saves. Server failures are switched on per path with setFailing and
 * switched off again in a finally, so later steps get normal responses.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class HealthRecordTest extends StandIn {

    /** Home -> Health records, which counts the records when it opens. */
    private static PHRActivity records(MainActivity home) {
        // Each call opens a new records screen from a click on home, so it shows the counts as
        // they stand on the server at that moment.
        return open(PHRActivity.class, click(home, R.id.btnHealthRecords));
    }

    /** Opens the category in that row of the records screen (6 is Total). */
    private static ActivityController<PHRCategoryWiseDocument> category(PHRActivity records, int row) {
        ListView categories = records.findViewById(R.id.lstPHRCategory);
        // The row number is passed as both position and id, with no row view; the click only has
        // to make the screen start the category activity.
        categories.performItemClick(null, row, row);
        // The started intent is built into a controller rather than opened, so callers can pause
        // and resume this same screen later to reload its list; setup takes it through create,
        // start and resume.
        ActivityController<PHRCategoryWiseDocument> screen = Robolectric.buildActivity(PHRCategoryWiseDocument.class,
                shadowOf(records).getNextStartedActivity()).setup();
        settle();
        return screen;
    }

    /** Adds a record from the category's add button and comes back to its list, which reloads. */
    private static void addRecord(ActivityController<PHRCategoryWiseDocument> category, String test, String place, Uri document) {
        AddEditPHR add = open(AddEditPHR.class, click(category.get(), R.id.fab));
        type(add, R.id.txtName, "Gita Shah");
        // Months count from zero, so 10 is November, and the edit screen later reads this date
        // back as 03-11-2026.
        pickDate(add, R.id.txtAppDate, 2026, 10, 3);
        type(add, R.id.txtTestName, test);
        type(add, R.id.txtLabHos, place);
        type(add, R.id.txtDesc, "Routine");
        // With a null document the record is saved without one, and its edit screen then shows an
        // empty document field.
        if (document != null) pickDocument(add, document);
        click(add, R.id.btnSave);
        // A finishing add screen shows that the save was accepted.
        assertTrue(add.isFinishing());
        // The add screen was opened apart from the category controller, so the return to the list
        // is acted out by pausing and resuming the controller, which makes the list reload.
        category.pause().resume();
        settle();
    }

    @Test
    public void recordsAreCountedPerCategoryAndACategoryListsAndSearchesItsOwn() {
        MainActivity home = home(server.addUser("Gita Shah", "9876500095", "gita@example.com", "pw95"));
        PHRActivity records = records(home);
        // Row 0 is Pathology; two records go there and one goes to row 3, which gives the counts
        // read below.
        ActivityController<PHRCategoryWiseDocument> pathology = category(records, 0);
        addRecord(pathology, "Lipid Profile", "City Lab", null);
        addRecord(pathology, "Thyroid Profile", "City Lab", null);
        addRecord(category(records, 3), "Appendix Surgery", "City Hospital", null);

        // The counts are read from a records screen opened after the additions, because it counts
        // the records when it opens.
        ListView counts = records(home).findViewById(R.id.lstPHRCategory);
        assertEquals("2", cell(counts, 0, R.id.txtCount));
        assertEquals("0", cell(counts, 1, R.id.txtCount));
        assertEquals("1", cell(counts, 3, R.id.txtCount));
        // Row 6, Total, gives 2 from Pathology plus 1 from row 3, which is 3.
        assertEquals("3", cell(counts, 6, R.id.txtCount));

        PHRCategoryWiseDocument screen = pathology.get();
        ListView list = screen.findViewById(R.id.lstDocumentList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pathology", cell(list, 0, R.id.txtType));
        // The search ignores case: lowercase thyroid keeps only Thyroid Profile, and clearing the
        // text brings both rows back.
        type(screen, R.id.txtSearch, "thyroid");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Thyroid Profile", cell(list, 0, R.id.txtTestName));
        type(screen, R.id.txtSearch, "");
        assertEquals(2, list.getAdapter().getCount());

        // A record edited from a search: the list comes back whole, and its rows are the ones acted on.
        type(screen, R.id.txtSearch, "thyroid");
        // The row view is built at position 0 of the filtered list, so this edit opens Thyroid
        // Profile, the only match.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgEdit).performClick();
        AddEditPHR edit = open(AddEditPHR.class, shadowOf(screen).getNextStartedActivity());
        // A record added without a document opens for editing with an empty document field.
        assertEquals("", text(edit, R.id.txtDocument));
        click(edit, R.id.btnSave);
        pathology.pause().resume();
        settle();
        // After the reload the list is whole again, though the search box still holds thyroid, so
        // position 0 is now Lipid Profile and the delete below acts on that row.
        assertEquals("Lipid Profile", cell(list, 0, R.id.txtTestName));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // Only Lipid Profile is gone, so the delete used the row as it is now listed and not the
        // earlier filtered position.
        assertEquals("Thyroid Profile", cell(list, 0, R.id.txtTestName));
    }

    @Test
    public void aRecordIsEditedItsDocumentOpenedAndThenDeleted() throws Exception {
        // Row 1 starts empty for this new user, so the record added with a PDF document is at
        // position 0.
        ActivityController<PHRCategoryWiseDocument> category = category(records(home(server.addUser("Jai Shah", "9876500096", "jai@example.com", "pw96"))), 1);
        addRecord(category, "MRI Brain", "Scan Centre", document("mri report.pdf", "%PDF mri"));
        PHRCategoryWiseDocument screen = category.get();
        ListView list = screen.findViewById(R.id.lstDocumentList);

        list.getAdapter().getView(0, null, list).findViewById(R.id.imgEdit).performClick();
        AddEditPHR edit = open(AddEditPHR.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("MRI Brain", text(edit, R.id.txtTestName));
        // The date picked as 2026, 10, 3 reads back as day-month-year, with the month counted from
        // one.
        assertEquals("03-11-2026", text(edit, R.id.txtAppDate));
        assertEquals("Scan Centre", text(edit, R.id.txtLabHos));
        type(edit, R.id.txtDesc, "No findings");
        click(edit, R.id.btnSave);
        category.pause().resume();
        settle();
        // Only the description changed, and the list reloaded on resume shows it at the same
        // position.
        assertEquals("No findings", cell(list, 0, R.id.txtDescription));

        // download presses the row's button and returns the intent that views the file; its data
        // is a content URI under the app's provider authority.
        Intent view = download(screen, list.getAdapter().getView(0, null, list).findViewById(R.id.imgDownload));
        assertEquals("com.pritenor.cnc.provider", view.getData().getAuthority());
        assertEquals("%PDF mri", downloaded(view));
        // arr_filepath holds the document URL of each listed row, and only the path part is given
        // to setFailing.
        String file = new URL(screen.arr_filepath[0]).getPath();
        server.setFailing(file, true);
        try {
            list.getAdapter().getView(0, null, list).findViewById(R.id.imgDownload).performClick();
            settle();
        } finally {
            server.setFailing(file, false);
        }
        assertEquals("Download Failed. Please Try Again", ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
        // confirm accepts the delete dialog, and with the only record gone the no-records message
        // becomes visible.
        confirm();
        assertEquals("Past Record Details deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoRecordsFound).getVisibility());
    }

    @Test
    public void countsOrAListThatDoNotLoadSaySoOrShowNoRecords() {
        MainActivity home = home(server.addUser("Uma Shah", "9876500098", "uma.s@example.com", "pw98"));
        // When the count request fails, the records screen still opens but shows a generic toast.
        server.setFailing("/NewApp/getPastRecordCount.php", true);
        try {
            records(home);
        } finally {
            server.setFailing("/NewApp/getPastRecordCount.php", false);
        }
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());

        // The records screen is opened again with the count path working, so the category click
        // below can go ahead.
        PHRActivity records = records(home);
        server.setFailing("/NewApp/getPastRecordApp.php", true);
        ActivityController<PHRCategoryWiseDocument> pathology;
        try {
            pathology = category(records, 0);
        } finally {
            server.setFailing("/NewApp/getPastRecordApp.php", false);
        }
        // A list request that fails is shown the same way as an empty list.
        assertEquals(View.VISIBLE, pathology.get().findViewById(R.id.txtNoRecordsFound).getVisibility());
    }

    @Test
    public void aHospitalRecordShowsTheHospitalLabels() {
        // Row 3 is the hospital category, whose list renames its labels for a hospital record.
        ActivityController<PHRCategoryWiseDocument> hospital = category(records(home(server.addUser("Ravi Shah", "9876500097", "ravi.s@example.com", "pw97"))), 3);
        addRecord(hospital, "Knee Surgery", "City Hospital", null);

        ListView list = hospital.get().findViewById(R.id.lstDocumentList);
        assertEquals("Hospital Name", cell(list, 0, R.id.lblLabHospDoc));
        assertEquals("Document/Disease/Surgery", cell(list, 0, R.id.lblTestName));
    }
}
