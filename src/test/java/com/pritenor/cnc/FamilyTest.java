/*
 * Drives the family-member screens end to end against the test server `server` that StandIn
 * provides. A registered user goes Home to Family, adds members through the FAB's form, edits one
 * and deletes another. Each button tap returns the Intent it started, or null when it stayed put,
 * and open() builds that activity. A second test shows that a validation toast blocks the submit.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class FamilyTest extends StandIn {

    /** Opens Home -> Family for the logged-in user. */
    private static FamilyActivity familyList(StandInServer.User user) {
        // click returns the Intent that the Family button started, and open builds FamilyActivity
        // from it.
        return open(FamilyActivity.class, click(home(user), R.id.btnFamily));
    }

    /** Fills every field of the family form but the relation. */
    private static void fill(Activity form, String name, String mobile) {
        type(form, R.id.editName, name);
        type(form, R.id.txtEmail, name.toLowerCase().replace(' ', '.') + "@example.com");
        type(form, R.id.editMobile, mobile);
        pickDate(form, R.id.DOB, 1962, 0, 20);
        type(form, R.id.txtAddress, "4 Lake View");
        type(form, R.id.txtPinCode, "400001");
        type(form, R.id.txtCity, "Mumbai");
        type(form, R.id.txtState, "Maharashtra");
        type(form, R.id.txtCountry, "India");
    }

    @Test
    public void membersAreAddedListedUpdatedAndDeleted() {
        StandInServer.User user = server.addUser("Arjun Rao", "9876500070", "arjun@example.com", "pw70");
        FamilyActivity empty = familyList(user);
        // With no members yet, the list screen shows its no-records text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoRecordsFound).getVisibility());

        AddFamilyActivity add = open(AddFamilyActivity.class, click(empty, R.id.fab));
        fill(add, "Meena Rao", "9876500071");
        type(add, R.id.spnRelationship, "Mother");
        FamilyActivity afterFirst = open(FamilyActivity.class, click(add, R.id.btnUpdate));
        assertEquals("Family Member Added Successfully", ShadowToast.getTextOfLatestToast());
        add = open(AddFamilyActivity.class, click(afterFirst, R.id.fab));
        fill(add, "Kiran Rao", "9876500072");
        type(add, R.id.spnRelationship, "Brother");

        // Built through a controller rather than open(), so the same screen can be paused and
        // resumed later to reload its list.
        ActivityController<FamilyActivity> screen = Robolectric.buildActivity(FamilyActivity.class, click(add, R.id.btnUpdate)).setup();
        // Lets the list's background load finish before the adapter is read.
        settle();
        FamilyActivity family = screen.get();
        ListView list = family.findViewById(R.id.lstFamily);
        // Both members are listed in the order they were added: Meena as Mother, then Kiran as
        // Brother.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Meena Rao", cell(list, 0, R.id.txtName));
        assertEquals("Mother", cell(list, 0, R.id.txtRelation));
        assertEquals("Brother", cell(list, 1, R.id.txtRelation));

        // The edit icon on row 0 starts UpdateFamilyActivity, and the update form opens prefilled
        // with that member's saved values.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgEdit).performClick();
        UpdateFamilyActivity update = open(UpdateFamilyActivity.class, shadowOf(family).getNextStartedActivity());
        assertEquals("Meena Rao", text(update, R.id.editName));
        assertEquals("9876500071", text(update, R.id.editMobile));
        assertEquals("meena.rao@example.com", text(update, R.id.txtEmail));
        assertEquals("20-01-1962", text(update, R.id.DOB));
        assertEquals("400001", text(update, R.id.txtPinCode));
        assertEquals("Mother", text(update, R.id.spnRelationship));
        type(update, R.id.editName, "Meena Devi Rao");
        click(update, R.id.btnUpdate);
        assertEquals("Family Member Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list screen reloads it from the server. The same list view is
        // then read again to see the new name.
        screen.pause().resume();
        settle();
        assertEquals("Meena Devi Rao", cell(list, 0, R.id.txtName));

        // The delete icon on row 1, Kiran, asks for confirmation first.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgDelete).performClick();
        confirm();
        assertEquals("Family Member Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The count drops to one without a resume, so the delete updates the list on its own.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Meena Devi Rao", cell(list, 0, R.id.txtName));
    }

    @Test
    public void aRequiredFieldLeftEmptyShowsItsToastAndSendsNothing() {
        StandInServer.User user = server.addUser("Nisha Pal", "9876500073", "nisha.pal@example.com", "pw73");
        AddFamilyActivity add = open(AddFamilyActivity.class, click(familyList(user), R.id.fab));
        fill(add, "Dev Pal", "9876500074");

        // A null Intent means no screen opened. Here everything is filled but the relation.
        assertNull(click(add, R.id.btnUpdate));
        assertEquals("Select Relation", ShadowToast.getTextOfLatestToast());
        // A five-digit mobile is rejected once the relation is set.
        type(add, R.id.editMobile, "98765");
        type(add, R.id.spnRelationship, "Son");
        assertNull(click(add, R.id.btnUpdate));
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
    }
}
