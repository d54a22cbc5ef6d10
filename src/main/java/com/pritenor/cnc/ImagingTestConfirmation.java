/*
 * Shows a summary of an imaging test booking from the starting Intent's extras, with today's date
 * as the booking date. The done button, the Up arrow and Back all start MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this activity instead of returning to the previous screen.
 * The action bar also carries a notification count button that opens NotificationActivity.
 */
package com.pritenor.cnc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class ImagingTestConfirmation extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    Button btn_done;
    TextView tvLab, tvTest, tvBookingDate, tvAppointmentDate, tvName, tvAddress, tvTestAmount, tvDiscount, tvNetAmount, tvPromocode, tv_Mobile2;
    SharedPrefManager sharedPrefManager;

    /**
     * Static, so the button reference and the count outlive this activity instance and are
     * overwritten each time a menu is built.
     */
    static Button notifCount;
    static String mNotifCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imaging_test_confirmation);

        tvLab = (TextView) findViewById(R.id.tv_Lab2);
        tvTest = (TextView) findViewById(R.id.tv_Test2);
        tvBookingDate = (TextView) findViewById(R.id.tv_Book2);
        tvAppointmentDate = (TextView) findViewById(R.id.tv_AD2);
        tvName = (TextView) findViewById(R.id.tv_Name2);
        tvAddress = (TextView) findViewById(R.id.tv_Address2);
        tvTestAmount = (TextView) findViewById(R.id.tv_TestAmount2);
        tvDiscount = (TextView) findViewById(R.id.tv_Discount2);
        tvNetAmount = (TextView) findViewById(R.id.tv_NetAmount2);
        tvPromocode = (TextView) findViewById(R.id.tv_Promocode2);
        tv_Mobile2 = (TextView) findViewById(R.id.tv_Mobile2);

        tvLab.setText("" + getIntent().getExtras().getString("LabName"));
        tvTest.setText("" + getIntent().getExtras().getString("TestName"));

        // The booking date is this device's date when the screen opens, not a value from the
        // booking.
        Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DATE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Calendar.MONTH counts from zero, hence mm + 1: on 5 March, mm is 2 and the month shown
        // is 3. The year is followed by a space before the first dash.
        tvBookingDate.setText(new StringBuilder().append(yy).append(" ").append("-").append(mm + 1).append("-").append(dd));
        tvAppointmentDate.setText("" + getIntent().getExtras().getString("AppointmentDate"));
        tvName.setText("" + getIntent().getExtras().getString("Name"));
        tv_Mobile2.setText("" + getIntent().getExtras().getString("BookingContact"));
        tvAddress.setText("" + getIntent().getExtras().getString("Address"));
        tvTestAmount.setText("" + getIntent().getExtras().getString("Amount"));
        tvDiscount.setText("" + getIntent().getExtras().getString("DiscountPer"));
        // The net amount shows the extra chosen by the discount. If DiscountAmount is "0", the
        // Amount extra is shown, so Amount "1200" with DiscountAmount "0" gives 1200; otherwise
        // DiscountAmount itself is shown. DiscountAmount must be present, since equals is called
        // on it.
        tvNetAmount.setText("" + getIntent().getExtras().getString(getIntent().getExtras().getString("DiscountAmount").equals("0") ? "Amount" : "DiscountAmount"));
        tvPromocode.setText("" + getIntent().getExtras().getString("Promocode"));

        btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);


    }

    /**
     * Only the done button is registered with this listener; any other id falls through and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_done:
                Intent next = new Intent(ImagingTestConfirmation.this, MainActivity.class);
                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(next);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
                break;

        }
    }

    /**
     * The saved notification count is read each time the menu is built, and tapping the badge
     * opens NotificationActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);

        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);

        mNotifCount = SharedPrefManager.getInstance(getApplicationContext())
                        .getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(ImagingTestConfirmation.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);

            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up does the same as the done button, then also passes the item to the
                // superclass.
                Intent next = new Intent(ImagingTestConfirmation.this, MainActivity.class);
                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(next);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is replaced rather than extended: super is not called, and MainActivity is started the
     * same way as from the done button.
     */
    @Override
    public void onBackPressed() {
        Intent next = new Intent(ImagingTestConfirmation.this, MainActivity.class);
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        finish();
    }
}
