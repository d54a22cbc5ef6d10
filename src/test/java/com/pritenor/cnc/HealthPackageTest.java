/*
 * Tests the health-package screens. packages() logs a user in with Mumbai as the default city and
 * opens a tab. fill() books the tab's package in a given row through HealthPackageAppointment.
 * confirm() taps through the dialogs and returns whatever screen starts next. The tests cover tab
 * contents, a city change, promo codes and terms, a package without a price, a corporate booking,
 * a price that failed to load, and declined versus paid online payment. server.bookings shows what
 * actually reached the server.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class HealthPackageTest extends StandIn {

    private static final int[] LISTS = {R.id.lvAllresult, R.id.lvWomenresult, R.id.lvCommonresult, R.id.lvCorporateresult};

    /** Home -> Health packages for a user whose preferred city is Mumbai, on the tab asked for. */
    private static HealthPackageActivity packages(StandInServer.User user, int tab) {
        // The default location is inserted into the app's local database after startApp, so the
        // screen's city is Mumbai.
        startApp();
        new SqlController(RuntimeEnvironment.getApplication()).insertDefaultLocation("Andheri", "Mumbai");
        HealthPackageActivity screen = open(HealthPackageActivity.class, click(home(user), R.id.btnHealthPackages));
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Lets the chosen tab's list finish loading before it is read.
        settle();
        return screen;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // If the adapter is still missing, this gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtPackageName)).getText().toString());
        }
        return names;
    }

    /** Books the tab's package of that row: fills the form, applies the code if any, and confirms each dialog. */
    private static HealthPackageAppointment fill(HealthPackageActivity screen, int tab, int row, String code) {
        ListView list = screen.findViewById(LISTS[tab]);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnBook).performClick();
        HealthPackageAppointment form = open(HealthPackageAppointment.class, shadowOf(screen).getNextStartedActivity());
        // nextWeek comes from StandIn, so the appointment date is always in the future.
        pickDate(form, R.id.txtAppointmentDate, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(form, R.id.txtBookingName, "Asha Menon");
        type(form, R.id.txtAddress, "2 Hill Road, Andheri");
        if (code != null) {
            type(form, R.id.txtPromoCode, code);
            // The code is applied on the form before any booking, so its discount is in place when
            // Book is tapped.
            click(form, R.id.txtApplyCode);
        }
        return form;
    }

    /** Taps Book, then YES in each dialog (the terms when the package has them, then the booking), and returns the screen that opens. */
    private static Intent confirm(HealthPackageAppointment form) {
        click(form, R.id.btnBook);
        // At most two dialogs are expected. The loop returns as soon as an activity starts, so a
        // package with no terms stops after its first YES. It returns null if nothing started.
        for (int dialog = 0; dialog < 2; dialog++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tvYES).performClick();
            settle();
            Intent next = shadowOf(form).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    @Test
    public void eachTabListsItsTypeInThePreferredCityAndAnotherCityReloadsIt() {
        HealthPackageActivity screen = packages(server.addUser("Asha Menon", "9876500130", "asha.menon@example.com", "pw130"), 0);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The all tab lists all three packages, and each other tab lists only its own type.
        List<List<String>> tabs = List.of(List.of("Full Body Checkup", "Women Wellness", "Employee Health Check"),
                List.of("Women Wellness"), List.of("Full Body Checkup"), List.of("Employee Health Check"));
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            settle();
            assertEquals(tabs.get(tab), names(screen.findViewById(LISTS[tab])));
        }

        pager.setCurrentItem(2);
        settle();
        Spinner city = screen.findViewById(R.id.spnCityCommon);
        // Another city on the common tab reloads that tab's list, here to just the Pune package.
        city.setSelection(3);
        settle();
        assertEquals(List.of("Pune Basic Checkup"), names(screen.findViewById(R.id.lvCommonresult)));
    }

    @Test
    public void aPricedPackageShowsItsTermsAndTakesTheCode() throws Exception {
        StandInServer.User user = server.addUser("Bina Rao", "9876500131", "bina.rao@example.com", "pw131");
        HealthPackageAppointment form = fill(packages(user, 2), 2, 0, "HEALTH10");
        click(form, R.id.btnBook);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog loads a URL into its WebView. post() fetches that URL so the test can
        // check the text.
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(post(termsUrl, "").contains("Fast for 10 hours before the sample is taken."));
        terms.findViewById(R.id.tvYES).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYES).performClick();
        settle();

        HealthPackageConfirmation confirmation = open(HealthPackageConfirmation.class, shadowOf(form).getNextStartedActivity());
        assertEquals("Full Body Checkup", text(confirmation, R.id.tv_Test2));
        assertEquals("2000", text(confirmation, R.id.tv_TestAmount2));
        assertEquals("1350", text(confirmation, R.id.tv_NetAmount2));
        assertEquals("HEALTH10", text(confirmation, R.id.tv_Promocode2));
        assertEquals("1350", server.bookings(user.id).get(0).get("NetAmount"));
    }

    @Test
    public void aPackageWithoutPriceShowsDashesAndACorporatePackageGoesThroughItsOwnCall() {
        StandInServer.User user = server.addUser("Chetan Iyer", "9876500132", "chetan.iyer@example.com", "pw132");
        HealthPackageConfirmation noPrice = open(HealthPackageConfirmation.class, confirm(fill(packages(user, 1), 1, 0, null)));
        assertEquals("Women Wellness", text(noPrice, R.id.tv_Test2));
        // A package with no price shows "-" for both amounts and books without any price check.
        assertEquals("-", text(noPrice, R.id.tv_TestAmount2));
        assertEquals("-", text(noPrice, R.id.tv_NetAmount2));

        HealthPackageConfirmation corporate = open(HealthPackageConfirmation.class, confirm(fill(packages(user, 3), 3, 0, null)));
        assertEquals("Employee Health Check", text(corporate, R.id.tv_Test2));
        // Index 1 is the corporate booking, which the server records as a health package of type
        // Corporate.
        assertEquals("Corporate", server.bookings(user.id).get(1).get("PackageType"));
        assertEquals("HealthPackage", server.bookings(user.id).get(1).get("Kind"));
    }

    @Test
    public void aPricedPackageWhosePriceDidNotLoadIsNotBooked() {
        StandInServer.User user = server.addUser("Esha Pal", "9876500134", "esha.pal@example.com", "pw134");
        HealthPackageActivity screen = packages(user, 2);
        // The price lookup fails only while the form opens. It is restored in finally, but the
        // form already has no price.
        server.setFailing("/NewApp/getTestPriceofPackage.php", true);
        HealthPackageAppointment form;
        try {
            form = fill(screen, 2, 0, null);
        } finally {
            server.setFailing("/NewApp/getTestPriceofPackage.php", false);
        }
        assertNull(click(form, R.id.btnBook));
        assertEquals("Price Not Available. Please Try Again", ShadowToast.getTextOfLatestToast());
        // Book is refused before any request, so the user has no bookings.
        assertTrue(server.bookings(user.id).isEmpty());
    }

    @Test
    public void anOnlinePaymentForAPackageIsDeclinedUnlessTheTestSwitchesTheGatewayToPaid() throws Exception {
        StandInServer.User user = server.addUser("Dev Anand", "9876500133", "dev.anand@example.com", "pw133");
        HealthPackageAppointment form = fill(packages(user, 2), 2, 0, null);
        ((RadioButton) form.findViewById(R.id.rdnOnline)).setChecked(true);
        // With Online checked, the last confirmation opens OnlinePayment instead of a confirmation
        // screen. By default the gateway declines, so the page lacks "Success" and nothing is
        // booked.
        OnlinePayment declined = open(OnlinePayment.class, confirm(form));
        payInWebView(declined);
        assertEquals("Transaction Declined!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.bookings(user.id).isEmpty());

        // The server now answers payments as paid, and finally turns this back off for later
        // tests.
        server.setPaid(true);
        try {
            form = fill(packages(user, 2), 2, 0, null);
            ((RadioButton) form.findViewById(R.id.rdnOnline)).setChecked(true);
            OnlinePayment paid = open(OnlinePayment.class, confirm(form));
            payInWebView(paid);
            HealthPackageConfirmation confirmation = open(HealthPackageConfirmation.class, shadowOf(paid).getNextStartedActivity());
            // The paid booking reaches HealthPackageConfirmation, and the server records the
            // payment method as Online.
            assertEquals("1500", text(confirmation, R.id.tv_NetAmount2));
            assertEquals("Online", server.bookings(user.id).get(0).get("PaymentMethod"));
        } finally {
            server.setPaid(false);
        }
    }
}
