/*
 * Lets the user pick a preferred location in two steps. onCreate loads every city from
 * SqlController into a list. Tapping a city opens a dialog listing that city's locations, and
 * tapping a location stores the pair with insertDefaultLocation, shows a toast, opens MainActivity
 * and finishes this activity. onButtonClickListner repeats the same dialog flow when called with
 * "Location", and both flows share the city_list, location_list, dialog and lstLocation fields.
 * The options menu shows a notification count read from SharedPrefManager and opens
 * NotificationActivity when tapped.
 */
package com.pritenor.cnc;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultLocationActivity extends AppCompatActivity implements CustomDefaultLocationAdaptor.customButtonListener {
    public Toolbar mToolbar;
    private CustomDefaultLocationAdaptor customDefaultLocationAdaptor;
    /**
     * Static, so these are shared by every instance of this activity; onCreateOptionsMenu
     * overwrites both each time the menu is built.
     */
    static String mNotifCount = "0";
    static Button notifCount;
    ListView lstLocation;
    SqlController controller;
    SharedPrefManager sharedPrefManager;
    Dialog dialog;
    ImageView imgCancel;
    FrameLayout layoutLocation;
    /**
     * city_list is filled once in onCreate and indexed by list position; location_list is rebuilt
     * each time a city's dialog opens and is read when a location is tapped.
     */
    String[] city_list, location_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_location);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lstLocation=(ListView)findViewById(R.id.lstDefaultLocation);

        controller = new SqlController(this);
        // Cities are copied in query order, so row i of the list shows city_list[i].
        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
        city_list = new String[arr_gs_location.size()];
        for (int i = 0; i < arr_gs_location.size(); i++) {
            GetterSetter gs = arr_gs_location.get(i);

            Log.d("CITY", gs.getCityName());
            city_list[i] = gs.getCityName();
        }

        CustomLocationAdapter adapter = new CustomLocationAdapter(this, city_list);
        lstLocation.setAdapter(adapter);
        lstLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                dialog = new Dialog(DefaultLocationActivity.this);
                dialog.setContentView(R.layout.custom_popup_location_list);
                // From here the field holds the dialog's list view instead of the activity's, and
                // the rest of this handler works on the dialog list.
                lstLocation = (ListView) dialog.findViewById(R.id.lstLocation);
                layoutLocation = (FrameLayout) dialog.findViewById(R.id.layoutLocation);
                imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);
                layoutLocation.setBackgroundResource(R.drawable.roundedshapewhite);
                // create a List which contains String array
                List<String> listcity = Arrays.asList(city_list);
                // use indexOf method of List; it will return the index of the city in the list
                final int index = listcity.indexOf(city_list[position]);
                // The value looked up comes from city_list itself, so indexOf always finds it and
                // index is never negative. With repeated names it returns the first match: for
                // cities A, B, A, a tap on position 2 gives index 0, which names the same city.
                if (index >= 0) {
                    ArrayList<GetterSetter> arr_gs_location = controller.getAllLocationCityWise(city_list[index]);
                    location_list = new String[arr_gs_location.size()];
                    for (int i = 0; i < arr_gs_location.size(); i++) {
                        GetterSetter gs = arr_gs_location.get(i);
                        Log.d("LOCATION", gs.getLocationName());
                        location_list[i] = gs.getLocationName();
                    }
                    // When the city has no locations, no adapter is set and the dialog still opens
                    // with an empty list.
                    if (location_list.length > 0) {
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(DefaultLocationActivity.this, android.R.layout.simple_list_item_1, location_list);
                        lstLocation.setAdapter(arrayAdapter);
                    }
                    lstLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Here position is the tapped location's row, shadowing the city
                            // position; index still selects the city.
                            Log.d("Position->", location_list[position] + "-" + city_list[index]);
                            // Saves the chosen location with its city before leaving; finish()
                            // after starting MainActivity removes this screen from the back stack.
                            controller.insertDefaultLocation(location_list[position], city_list[index]);
                            Toast.makeText(DefaultLocationActivity.this, "Your Preferred Location is set", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            Intent i = new Intent(DefaultLocationActivity.this, MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
                            finish();
                        }
                    });


                }

                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onButtonClickListner(int position, String value) {
        // Only the "Location" action is handled and any other value does nothing. The steps below
        // repeat those in onCreate's click handler, with position used as an index into city_list.
        if(value.equals("Location")) {
            dialog = new Dialog(DefaultLocationActivity.this);
            dialog.setContentView(R.layout.custom_popup_location_list);
            lstLocation=(ListView)dialog.findViewById(R.id.lstLocation);
            layoutLocation=(FrameLayout)dialog.findViewById(R.id.layoutLocation);
            imgCancel=(ImageView)dialog.findViewById(R.id.imgCancel);
            layoutLocation.setBackgroundResource(R.drawable.roundedshapewhite);
            // create a List which contains String array
            List<String> listcity = Arrays.asList(city_list);
            // use indexOf method of List; it will return the index of the city in the list
            final int index = listcity.indexOf(city_list[position]);
            if(index >= 0) {
                ArrayList<GetterSetter> arr_gs_location = controller.getAllLocationCityWise(city_list[index]);
                location_list = new String[arr_gs_location.size()];
                for (int i = 0; i < arr_gs_location.size(); i++) {
                    GetterSetter gs = arr_gs_location.get(i);
                    Log.d("LOCATION", gs.getLocationName());
                    location_list[i] = gs.getLocationName();
                }
                if (location_list.length > 0) {
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, location_list);
                    lstLocation.setAdapter(arrayAdapter);
                }
                lstLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d("Position->", location_list[position] + "-" + city_list[index]);
                        controller.insertDefaultLocation(location_list[position], city_list[index]);
                        Toast.makeText(DefaultLocationActivity.this, "Your Preferred Location is set", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        Intent i = new Intent(DefaultLocationActivity.this, MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
                        finish();
                    }
                });


            }

            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen and rounds the result,
     * e.g. 8 dp at density 2.0 gives 16.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // The item's action view is replaced by notification_update_count_layout, whose root is
        // cast to a Button; the count read from SharedPrefManager then becomes its text.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DefaultLocationActivity.this, NotificationActivity.class);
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
        // Calls the base onBackPressed directly, skipping this class's override, so the reverse
        // transition is applied here instead.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
    }

    /**
     * Item decoration for a grid of spanCount columns that splits spacing so that every column
     * gets the same total horizontal offset.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is derived from the adapter position, which treats every item as taking
            // one span with rows filling left to right.
            int column = position % spanCount; // item column

            // With edges, the outer sides get full spacing. For spanCount 3 and spacing 12,
            // left/right come to 12/4, 8/8 and 4/12 for columns 0, 1 and 2, so each inner gap is 4
            // + 8 = 12. Only the first row gets a top offset, and every item gets a bottom one.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get nothing: for spanCount 3 and spacing 12 the
                // columns get 0/8, 4/4 and 8/0, inner gaps are still 12, and top spacing goes on
                // every row but the first. Integer division truncates when spacing is not a
                // multiple of spanCount.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
