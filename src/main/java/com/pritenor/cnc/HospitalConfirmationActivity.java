/*
 * Shows a summary of a booking from values passed in the launching Intent's extras, with today's
 * date as the booking date, and leads back to MainActivity from every exit. onCreate copies each
 * extra into its TextView and chooses which amount to show as the net amount. The Done button, the
 * toolbar's home item and the back key each start MainActivity and finish this screen, so it does
 * not stay on the back stack. onCreateOptionsMenu puts a notification-count button in the toolbar
 * that opens NotificationActivity.
 */
package com.pritenor.cnc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class HospitalConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvLab,tvTest,tvBookingDate,tvAppointmentDate,tvAppointmentTime,tvName,tvAddress,tvTestAmount,tvDiscount,tvNetAmount,tvHomeCollectionCharges,tvPromocode;

    private Toolbar mToolbar;
    Button btn_done;

    Button notifCount;
    /**
     * Static, so the count last read by any instance of this class is shared by all of them; it is
     * re-read from SharedPrefManager each time the menu is built.
     */
    static String mNotifCount = "0";
    SharedPrefManager sharedPrefManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_confirmation);

        tvLab = (TextView)findViewById(R.id.tv_Lab2);
        tvTest = (TextView)findViewById(R.id.tv_Test2);
        tvBookingDate = (TextView)findViewById(R.id.tv_Book2);
        tvAppointmentDate = (TextView)findViewById(R.id.tv_AD2);
        tvAppointmentTime = (TextView)findViewById(R.id.tv_AT2);

        tvName = (TextView)findViewById(R.id.tv_Name2);
        tvAddress = (TextView)findViewById(R.id.tv_Address2);
        tvTestAmount = (TextView)findViewById(R.id.tv_TestAmount2);
        tvDiscount = (TextView)findViewById(R.id.tv_Discount2);
        tvNetAmount = (TextView)findViewById(R.id.tv_NetAmount2);
        tvHomeCollectionCharges = (TextView)findViewById(R.id.tv_HomeCollectionCharges2);

        tvPromocode = (TextView)findViewById(R.id.tv_Promocode2);

        // Prefixing "" turns a missing extra into the text "null" rather than a null value;
        // getExtras() itself must return a Bundle, so this screen has to be started with extras.
        tvLab.setText(""+getIntent().getExtras().getString("LabName"));
        tvTest.setText(""+getIntent().getExtras().getString("TestName"));

        // The booking date is the device's current date when onCreate runs, not a value from the
        // extras.
        Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DATE);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // Calendar.MONTH is zero-based, hence mm + 1; nothing is zero-padded, so month index 2 and
        // day 5 show as 3 and 5.
        tvBookingDate.setText(new StringBuilder().append(yy).append(" ")
                .append("-").append(mm + 1).append("-").append(dd));
        tvAppointmentDate.setText(""+getIntent().getExtras().getString("AppointmentDate"));
        tvAppointmentTime.setText(""+getIntent().getExtras().getString("AppointmentTime"));

        tvName.setText(""+getIntent().getExtras().getString("Name"));
        tvAddress.setText(""+getIntent().getExtras().getString("Address"));
        tvTestAmount.setText(""+getIntent().getExtras().getString("Amount"));
        tvDiscount.setText(getIntent().getExtras().getString("DiscountPer")+"");
        String discountedamount =""+getIntent().getExtras().getString("DiscountAmount");

        Log.d("Amount1",""+getIntent().getExtras().getString("Amount"));
        Log.d("Amount2",""+getIntent().getExtras().getString("HomeCollection"));
        // A DiscountAmount of "0" shows the full Amount; any other value is shown itself. Both are
        // parsed as double, so "500" displays as "500.0", and a missing or non-numeric value
        // throws NumberFormatException out of onCreate.
        if(discountedamount.equals("0"))
        {
            double  amt = Double.parseDouble(""+getIntent().getExtras().getString("Amount"));
            tvNetAmount.setText(""+amt);
        }
        else
        {
            double  amt = Double.parseDouble(""+getIntent().getExtras().getString("DiscountAmount")) ;
            tvNetAmount.setText(""+amt);
        }
        tvHomeCollectionCharges.setText(""+getIntent().getExtras().getString("HomeCollection"));
        tvPromocode.setText(""+getIntent().getExtras().getString("Promocode"));

        btn_done = (Button)findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent next;
        switch (v.getId())
        {
            // Goes forward to MainActivity, and finish() drops this confirmation from the stack,
            // so Back from MainActivity does not return here.
            case  R.id.btn_done:
                next = new Intent(HospitalConfirmationActivity.this,MainActivity.class);
                startActivity(next);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);


        // The item's action view becomes the inflated layout, and its root is cast to Button, so
        // that layout's root must be a Button or the cast fails.
        final MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1,
                R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(HospitalConfirmationActivity.this, NotificationActivity.class);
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
        Intent next;
        int id = item.getItemId();
        // Home is handled like Done; super is still called afterwards and its result is returned.
        if (id == android.R.id.home)
        {
            next = new Intent(HospitalConfirmationActivity.this,MainActivity.class);
            startActivity(next);
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so instead of returning to the previous screen the user lands on
        // MainActivity, with the same transition as Done.
        Intent next = new Intent(this,MainActivity.class);
        startActivity(next);
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        finish();

    }
}
