/*
 * Covers the insurance policy list and its add form: adding policies with documents, listing and
 * deleting them, opening a stored document, and the form's checks. The list is built as an
 * ActivityController so that, after the add screen finishes, the test can pause and resume it to
 * reload. Each row view is rebuilt from the adapter, so it reflects the current data. Failing
 * server paths are set and reset around single steps.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class InsuranceTest extends StandIn {

    private static ActivityController<InsuranceActivity> insurance(StandInServer.User user) {
        // The started intent is built into a controller instead of opened, so addPolicy can pause
        // and resume this same screen; settle lets the first load finish.
        ActivityController<InsuranceActivity> screen = Robolectric.buildActivity(InsuranceActivity.class, click(home(user), R.id.btnInsurance)).setup();
        settle();
        return screen;
    }

    /** Fills the add form but for the document, from the list's add button. */
    private static AddInsuranceActivity form(InsuranceActivity list, String company, String number) {
        // Every field but the document is filled, so a caller can either save to see the document
        // check or pick a document and save.
        AddInsuranceActivity add = open(AddInsuranceActivity.class, click(list, R.id.fab));
        type(add, R.id.txtCompanyName, company);
        type(add, R.id.txtNatureOfPolicy, "Health");
        type(add, R.id.txtPolicyNo, number);
        // Month 2 counted from zero is March, so the list shows 31-03-2027.
        pickDate(add, R.id.txtValidity, 2027, 2, 31);
        type(add, R.id.txtAmount, "500000");
        return add;
    }

    /** Adds a policy and comes back to the list, which reloads. */
    private static void addPolicy(ActivityController<InsuranceActivity> list, String company, String number, Uri document) {
        AddInsuranceActivity add = form(list.get(), company, number);
        pickDocument(add, document);
        click(add, R.id.btnSave);
        // The success toast and a finishing form together confirm the save before the list is
        // reloaded.
        assertEquals("Insurance Details Added Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        list.pause().resume();
        settle();
    }

    private static View row(ListView list, int position) {
        // Each call makes a new row view from the adapter's current data, so it reflects a delete
        // or a reload.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void policiesAreAddedListedDeletedAndTheirDocumentOpened() throws Exception {
        StandInServer.User user = server.addUser("Hari Nair", "9876500090", "hari@example.com", "pw90");
        ActivityController<InsuranceActivity> screen = insurance(user);
        InsuranceActivity insurance = screen.get();
        // A new user has no policies, so the no-records message is shown.
        assertEquals(View.VISIBLE, insurance.findViewById(R.id.txtNoRecordsFound).getVisibility());

        addPolicy(screen, "Star Health", "SH-1001", document("star policy.pdf", "%PDF star"));
        addPolicy(screen, "Care Health", "CH-2002", document("care.pdf", "%PDF care"));
        ListView list = insurance.findViewById(R.id.listInsurance);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Star Health", ((TextView) row(list, 0).findViewById(R.id.txtCompanyName)).getText().toString());
        assertEquals("31-03-2027", ((TextView) row(list, 1).findViewById(R.id.txtValidity)).getText().toString());

        // Position 0 is Star Health, added first; after the delete, Care Health moves up to
        // position 0.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        confirm();
        assertEquals("Insurance Details deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CH-2002", ((TextView) row(list, 0).findViewById(R.id.txtPolicyNo)).getText().toString());

        Intent view = download(insurance, row(list, 0).findViewById(R.id.imgDownload));
        // The intent views the downloaded copy through the app's provider authority, and its
        // content matches what was uploaded with the policy.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.pritenor.cnc.provider", view.getData().getAuthority());
        assertEquals("%PDF care", downloaded(view));
        // imageurl holds each row's document URL, and its path part is what setFailing takes.
        String file = new URL(insurance.imageurl[0]).getPath();
        server.setFailing(file, true);
        try {
            row(list, 0).findViewById(R.id.imgDownload).performClick();
            settle();
        } finally {
            server.setFailing(file, false);
        }
        assertEquals("Download Failed. Please Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListThatDoesNotLoadShowsNoRecords() {
        StandInServer.User user = server.addUser("Lila Nair", "9876500092", "lila@example.com", "pw92");
        // The failing list path is reset in finally, even if opening the screen throws.
        server.setFailing("/NewApp/getInsuranceDetails.php", true);
        ActivityController<InsuranceActivity> screen;
        try {
            screen = insurance(user);
        } finally {
            server.setFailing("/NewApp/getInsuranceDetails.php", false);
        }
        // A failed load is shown like an empty list.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.txtNoRecordsFound).getVisibility());
    }

    @Test
    public void anEmptyFieldOrNoDocumentShowsTheFormsToastAndSendsNothing() throws Exception {
        StandInServer.User user = server.addUser("Uma Devi", "9876500091", "uma@example.com", "pw91");
        // The company is left empty and no document is picked, so save has two reasons to refuse.
        AddInsuranceActivity add = form(insurance(user).get(), "", "UD-1");

        // A refused save starts no screen, so click returns null; the company check comes first.
        assertEquals(null, click(add, R.id.btnSave));
        assertEquals("Enter Company Name", ShadowToast.getTextOfLatestToast());
        type(add, R.id.txtCompanyName, "United");
        click(add, R.id.btnSave);
        // With the company filled, the missing document is reported next, and the form stays open.
        assertEquals("Please Choose Document", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
