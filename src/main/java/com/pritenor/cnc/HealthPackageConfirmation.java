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

/**
 * Summary of a booked health package, filled from the extras it is given (amounts are "-" for a
 * package that shows no price). Every way out returns to MainActivity.
 */
public class HealthPackageConfirmation extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    static Button notifCount;
    static String mNotifCount = "0";

    /** Each extra and the view that shows it. */
    private static final Object[][] SHOWN = {{"LabName", R.id.tv_Lab2}, {"Packagename", R.id.tv_Test2},
            {"AppointmentDate", R.id.tv_AD2}, {"Name", R.id.tv_Name2}, {"BookingContact", R.id.tv_Mobile2},
            {"Address", R.id.tv_Address2}, {"Amount", R.id.tv_TestAmount2}, {"DiscountPer", R.id.tv_Discount2},
            {"DiscountAmount", R.id.tv_NetAmount2}, {"Promocode", R.id.tv_Promocode2}, {"HomeCollection", R.id.tv_HomeCollectionCharges2}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_package_confirmation);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        for (Object[] shown : SHOWN) {
            ((TextView) findViewById((Integer) shown[1])).setText("" + getIntent().getExtras().getString((String) shown[0]));
        }
        Calendar c = Calendar.getInstance();
        ((TextView) findViewById(R.id.tv_Book2)).setText(c.get(Calendar.YEAR) + " " + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /** Done, Up and Back all return to MainActivity and leave the booking screens behind. */
    @Override
    public void onClick(View v) {
        Intent next = new Intent(HealthPackageConfirmation.this, MainActivity.class);
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onClick(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HealthPackageConfirmation.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }
}
