/*
 * Home screen: each button opens its screen with the shared enter animation, and a two-column grid
 * of operation cards opens a hospital list for the tapped operation. The toolbar badge shows the
 * stored notification count and opens the notifications screen. The button ids and card titles
 * come from layout and array resources.
 */
package com.pritenor.cnc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Home screen. It opens each feature screen that no other screen opens.
 */
public class MainActivity extends AppCompatActivity implements CustomHospitalAdaptor.customButtonListener {

    static Button notifCount;
    static String mNotifCount = "0";
    private Toolbar mToolbar;
    String[] operations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Each call wires one button id to one screen, so adding a screen takes one more line
        // here.
        entry(R.id.btnProfile, ProfileActivity.class);
        entry(R.id.btnFamily, FamilyActivity.class);
        entry(R.id.btnBMI, BMIActivity.class);
        entry(R.id.btnPreferredLocation, DefaultLocationActivity.class);
        entry(R.id.btnInsurance, InsuranceActivity.class);
        entry(R.id.btnHealthRecords, PHRActivity.class);
        entry(R.id.btnLabTests, LabTestBooking.class);
        entry(R.id.btnImagingTests, ImagingTestBooking.class);
        entry(R.id.btnHealthPackages, HealthPackageActivity.class);
        entry(R.id.btnMyBookings, MyBookingActivity.class);

        // The operation cards: a tapped one lists the hospitals for that operation.
        operations = getResources().getStringArray(R.array.operations);
        // Two cards per row; CustomHospitalAdaptor draws each title from the operations array.
        RecyclerView rvOperations = (RecyclerView) findViewById(R.id.rvOperations);
        rvOperations.setLayoutManager(new GridLayoutManager(this, 2));
        CustomHospitalAdaptor operationCards = new CustomHospitalAdaptor(this, operations);
        operationCards.setCustomButtonListner(this);
        rvOperations.setAdapter(operationCards);
    }

    @Override
    public void onButtonClickListner(int position, String value) {
        // The operation is looked up in operations by position, not taken from value, so the
        // adapter must keep the array's order.
        Intent i = new Intent(MainActivity.this, HospitalListActivity.class);
        i.putExtra("Operation", operations[position]);
        startActivity(i);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    /** One plain entry: its button opens the screen. */
    private void entry(int id, final Class<?> screen) {
        // screen is final so that the listener can read it after entry returns.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The notification count is read each time the menu is built, so it shows the count stored
        // when the menu was created.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        notifCount.setText(mNotifCount);
        return true;
    }
}
