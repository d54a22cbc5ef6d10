/*
 * Shows the user's bookings as swipeable tabs: a ViewPager fed by MyBookingViewPagerAdapter is
 * bound to a TabLayout, and the TabLayout takes its tab titles from that adapter. The toolbar
 * carries a notification button whose label is the count stored in SharedPrefManager, and tapping
 * it opens NotificationActivity. The up arrow acts as Back.
 */
package com.pritenor.cnc;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * My bookings: a tab each for the lab test, health package and imaging bookings
 * (MyBookingViewPagerAdapter). HistoryDetailsActivity comes back here.
 */
public class MyBookingActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Static, so every instance of this activity shares it, and it points at the button of
     * whichever instance built its menu last. It stays null until the first onCreateOptionsMenu
     * runs.
     */
    static Button notifCount;
    /**
     * Starts at "0" and is overwritten each time the menu is built.
     */
    static String mNotifCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow this shows is handled in onOptionsItemSelected as a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyBookingViewPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        // The root of this layout must be a Button, because the next line casts the action view to
        // one.
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        // Read only when the menu is created, so the label shows the count as it was at that
        // moment and nothing here refreshes it afterwards.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyBookingActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back finishes this screen. Control then still falls through to the superclass
            // handler, so true or false comes from there.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
