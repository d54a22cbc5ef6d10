/*
 * Shows a read-only summary of a lab test booking, filling each field from the extras of the
 * starting intent and working out the net amount to pay from the amount, discount and home
 * collection values. The done button, the toolbar up arrow and the back key each start
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and then finish this screen. The toolbar also has a
 * notification button whose count comes from SharedPrefManager and which opens
 * NotificationActivity.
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

public class Confirmation extends AppCompatActivity implements View.OnClickListener
{
    TextView tvLab,tvTest,tvBookingDate,tvAppointmentDate,tvAppointmentTime,tvName,tvAddress,tvTestAmount,tvDiscount,tvNetAmount,tvHomeCollectionCharges,tvPromocode,tv_Mobile2;
    Button btn_done;
    private Toolbar mToolbar;
    SharedPrefManager sharedPrefManager;
    /**
     * Static, so this button and mNotifCount are shared by every instance of this screen;
     * onCreateOptionsMenu reassigns both each time the menu is built.
     */
    static Button notifCount;
    static String mNotifCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        tvLab=(TextView) findViewById(R.id.tv_Lab2);
        tvTest=(TextView) findViewById(R.id.tv_Test2);
        tvBookingDate=(TextView) findViewById(R.id.tv_Book2);
        tvAppointmentDate=(TextView) findViewById(R.id.tv_AD2);
        tvAppointmentTime=(TextView) findViewById(R.id.tv_AT2);
        tvName=(TextView) findViewById(R.id.tv_Name2);
        tvAddress=(TextView) findViewById(R.id.tv_Address2);
        tvTestAmount=(TextView) findViewById(R.id.tv_TestAmount2);
        tvDiscount=(TextView) findViewById(R.id.tv_Discount2);
        tvNetAmount=(TextView) findViewById(R.id.tv_NetAmount2);
        tvHomeCollectionCharges=(TextView) findViewById(R.id.tv_HomeCollectionCharges2);
        tvPromocode=(TextView) findViewById(R.id.tv_Promocode2);
        tv_Mobile2=(TextView) findViewById(R.id.tv_Mobile2);

        // getExtras() is used here and below without a null check, so this activity must be
        // started with an extras bundle.
        tvLab.setText(""+getIntent().getExtras().getString("LabName"));
        tvTest.setText(""+getIntent().getExtras().getString("TestName"));

        Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Calendar.MONTH counts from 0, hence mm+1, so January shows as 1; the text is the year, a
        // space, then -month-day with no zero padding, taken from today's date rather than from an
        // extra.
        tvBookingDate.setText(yy+" "+"-"+(mm+1)+"-"+dd);
        tvAppointmentDate.setText(""+getIntent().getExtras().getString("AppointmentDate"));
        tvAppointmentTime.setText(""+getIntent().getExtras().getString("AppointmentTime"));
        tvName.setText(""+getIntent().getExtras().getString("Name"));
        tv_Mobile2.setText(""+getIntent().getExtras().getString("BookingContact"));
        tvAddress.setText(""+getIntent().getExtras().getString("Address"));
        tvTestAmount.setText(""+getIntent().getExtras().getString("Amount"));
        tvDiscount.setText(""+getIntent().getExtras().getString("DiscountPer"));

        //NetAmount

        String discountedamount = "" + getIntent().getExtras().getString("DiscountAmount");
        Log.d("Amount1", "" + getIntent().getExtras().getString("Amount"));
        Log.d("Amount2", "" + getIntent().getExtras().getString("HomeCollection"));
        double amt;
        String homecollection;
        // The base is DiscountAmount unless it is exactly "0", in which case it is Amount;
        // HomeCollection is added unless it is "NA" or "1". For example, Amount "500",
        // DiscountAmount "0" and HomeCollection "100" give 600.0, and DiscountAmount "450" with
        // HomeCollection "NA" gives 450.0.
        if (discountedamount.equals("0"))
        {
            homecollection = getIntent().getExtras().getString("HomeCollection");
            Log.d("Homecollection->", "--" + homecollection + "--");
            // "1" is treated like "NA" so no charge is added, which matches the NA label set
            // below; "0" goes to the else branch and adds 0.0.
            if (homecollection.equals("NA") || homecollection.equals("1"))
            {
                amt = Double.parseDouble("" + getIntent().getExtras().getString("Amount"));
            }
            else
            {
                amt = Double.parseDouble("" + getIntent().getExtras().getString("Amount"))
                        + Double.parseDouble("" + getIntent().getExtras().getString("HomeCollection"));
            }

            tvNetAmount.setText("" + amt);
        }
        else
        {
            homecollection = getIntent().getExtras().getString("HomeCollection");
            if (homecollection.equals("NA") || homecollection.equals("1"))
            {
                amt = Double.parseDouble("" + getIntent().getExtras().getString("DiscountAmount"));
            }
            else
            {
                amt = Double.parseDouble("" + getIntent().getExtras().getString("DiscountAmount"))
                        + Double.parseDouble("" + getIntent().getExtras().getString("HomeCollection"));
            }

            tvNetAmount.setText("" + amt);
        }

        // The label maps "0" to FREE and "1" to NA, and otherwise shows the raw value, so a charge
        // of "100" displays as 100.
        homecollection = "" + getIntent().getExtras().getString("HomeCollection");
        if (homecollection.equals("0"))
        {
            tvHomeCollectionCharges.setText("FREE");
        } else if (homecollection.equals("1"))
        {
            tvHomeCollectionCharges.setText("NA");
        } else
        {
            tvHomeCollectionCharges.setText(homecollection);
        }

        tvPromocode.setText(""+getIntent().getExtras().getString("Promocode"));

        btn_done=(Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_done:
                Intent next = new Intent(Confirmation.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish() closes this screen as well; onOptionsItemSelected and onBackPressed
                // repeat the same steps.
                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(next);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        // Within this class the count is set only here, so the badge shows the stored value from
        // the moment the menu was built.
        mNotifCount = sharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Confirmation.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            Intent next = new Intent(Confirmation.this, MainActivity.class);
            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(next);
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
            finish();
        }
        // The home case also reaches the superclass, and the superclass result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so this navigation fully replaces the default
        // back behaviour.
        Intent next = new Intent(Confirmation.this, MainActivity.class);
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        finish();
    }

}
