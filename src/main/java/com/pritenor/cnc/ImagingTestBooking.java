/*
 * Lets the user pick one or more imaging tests, a city and a location, then opens the test list
 * screen with the chosen tests and location. onCreate fills the test chips and the city
 * suggestions from SqlController, then presets the saved default city and, through setLocation,
 * that city's locations and default location. When the city field loses focus, the location
 * suggestions are reloaded for the typed city, and any edit to the city clears the location. The
 * search button checks the three fields in order and starts ImagingTestList only when a connection
 * is reported.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ImagingTestBooking extends AppCompatActivity {

    private Toolbar mToolbar;
    AutoCompleteTextView txtCity, txtLocation;
    Button btnSearch;
    SqlController controller;
    ArrayList<HashMap<String, String>> testList;

    /**
     * city_list is read once in onCreate, while location_list is rebuilt each time a city is
     * matched, either at startup or when the city field loses focus.
     */
    String[] test_list, city_list, location_list;
    /**
     * Saved defaults from the controller; defaultlocation is applied only by setLocation, once,
     * when the activity starts.
     */
    String defaultcity = "", defaultlocation = "";

    ArrayAdapter<String> Location_adapter, City_adapter;
    private MultiAutoCompleteTextView txttestname;
    SharedPrefManager sharedPrefManager;
    JSONParser jParser = new JSONParser();

    Button notifCount;
    /**
     * Static, so the last badge value read is shared by every instance of this activity.
     */
    static String mNotifCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imaging_test_booking);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        testList = new ArrayList<HashMap<String, String>>();

        txttestname = (MultiAutoCompleteTextView) findViewById(R.id.txtTestName);
        txtCity = (AutoCompleteTextView) findViewById(R.id.txtCity);
        txtLocation = (AutoCompleteTextView) findViewById(R.id.txtLocation);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        controller = new SqlController(this);

        // The test names are copied into an array for the chip widget, and the widget is only
        // created when at least one test exists.
        ArrayList<GetterSetter> arr_gs = controller.getAllImagingTest();
        test_list = new String[arr_gs.size()];
        for (int i = 0; i < arr_gs.size(); i++) {
            GetterSetter gs = arr_gs.get(i);
            test_list[i] = gs.getTestName();
        }
        if (test_list.length > 0) {

        ChipBubbleText cp = new ChipBubbleText(getApplicationContext(), txttestname, test_list, 1);

        cp.setChipColor("#06A7F1");
        cp.setChipTextSize(16f);

        cp.initialize();
    }

        // Only the city name of each returned row is kept, and the array feeds the city
        // suggestions and the exact-match lookups below.
        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
        city_list = new String[arr_gs_location.size()];
        for (int i = 0; i < arr_gs_location.size(); i++) {
            GetterSetter gs = arr_gs_location.get(i);
            Log.d("CITY", gs.getCityName());
            city_list[i] = gs.getCityName();
        }

        defaultcity = controller.getDefaultCity();
        defaultlocation = controller.getDefaultLocation();


        // With no cities the adapter, default city and setLocation are all skipped, and any city
        // typed later fails the focus-loss lookup because city_list is empty.
        if (city_list.length > 0) {
            City_adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, city_list);
            txtCity.setThreshold(0);
            txtCity.setAdapter(City_adapter);
            // The default city is set here, before the TextWatcher below is attached, so the
            // watcher does not clear the default location that setLocation writes next. If the
            // saved city is not in city_list, setLocation shows the not-found dialog as soon as
            // the screen opens.
            txtCity.setText(defaultcity);
            setLocation();
        }
        // Any change to the city text, including picking a suggestion or the dialog's reset,
        // empties the location so a location from another city is not left behind.
        txtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtLocation.setText("");
            }
        });
        // Location suggestions are rebuilt only when the city field loses focus, not while the
        // user types.
        txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    List<String> listcity = Arrays.asList(city_list);
                    // The match is exact and case-sensitive: with "Pune" in city_list, typing
                    // "pune" gives -1 and shows the dialog instead of loading locations.
                    int index = listcity.indexOf(txtCity.getText().toString());
                    if (index >= 0) {
                        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocationCityWise(city_list[index]);
                        location_list = new String[arr_gs_location.size()];
                        for (int i = 0; i < arr_gs_location.size(); i++) {
                            GetterSetter gs = arr_gs_location.get(i);
                            Log.d("LOCATION", gs.getLocationName());
                            location_list[i] = gs.getLocationName();
                        }

                        // When the city has no locations the previous adapter stays attached, so
                        // earlier suggestions remain available.
                        if (location_list.length > 0) {
                            Location_adapter = new ArrayAdapter<String>(ImagingTestBooking.this, android.R.layout.select_dialog_item, location_list);
                            txtLocation.setText("");
                            // One typed character is enough to show location suggestions.
                            txtLocation.setThreshold(1);
                            txtLocation.setAdapter(Location_adapter);
                        }
                    } else {
                        // Pressing OK empties the city, which through the TextWatcher also empties
                        // the location.
                        final AlertDialog alertDialog = new AlertDialog.Builder(ImagingTestBooking.this).create();
                        alertDialog.setMessage("No Such City Found");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                txtCity.setText("");
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in the order test name, city, location, and only the first empty
                // field is reported. For the test name, focus also moves back to that field.
                String testname = txttestname.getEditableText().toString().trim();
                if (testname.length() <= 0) {
                    Toast.makeText(ImagingTestBooking.this, "Enter Test Name", Toast.LENGTH_SHORT).show();
                    txttestname.requestFocus();
                } else if (txtCity.getText().toString().trim().equals("")) {
                    Toast.makeText(ImagingTestBooking.this, "Please Select City", Toast.LENGTH_SHORT).show();
                } else if (txtLocation.getText().toString().trim().equals("")) {
                    Toast.makeText(ImagingTestBooking.this, "Please Select Location", Toast.LENGTH_SHORT).show();
                } else {

                    // The city is not passed on; the next screen receives only the test text and
                    // the location.
                    String location = txtLocation.getText().toString().trim();

                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(txttestname.getWindowToken(), 0);
                    keyboard.hideSoftInputFromInputMethod(txtLocation.getWindowToken(), 0);
                    keyboard.hideSoftInputFromWindow(txtCity.getWindowToken(), 0);


                    // Without a reported connection nothing is started, and the fields keep their
                    // values.
                    ConnectionDetector cd = new ConnectionDetector(ImagingTestBooking.this);
                    if (cd.isConnectingToInternet()) {
                        Intent next = new Intent(ImagingTestBooking.this, ImagingTestList.class);
                        next.putExtra("TestName", testname);
                        next.putExtra("Location", location);
                        startActivity(next);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                    } else {
                        Toast.makeText(ImagingTestBooking.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



    }



    /**
     * Startup form of the focus-loss lookup: it finds the current city text in city_list and loads
     * that city's locations. Unlike the listener, it fills in the saved default location instead
     * of clearing the field. onCreate calls it only when city_list is non-empty.
     */
    public void setLocation() {
        List<String> listcity = Arrays.asList(city_list);
        int index = listcity.indexOf(txtCity.getText().toString());
        if (index >= 0) {
            ArrayList<GetterSetter> arr_gs_location = controller.getAllLocationCityWise(city_list[index]);
            location_list = new String[arr_gs_location.size()];
            for (int i = 0; i < arr_gs_location.size(); i++) {
                GetterSetter gs = arr_gs_location.get(i);
                Log.d("LOCATION", gs.getLocationName());
                location_list[i] = gs.getLocationName();
            }

            if (location_list.length > 0) {
                Location_adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, location_list);
                txtLocation.setThreshold(1);
                txtLocation.setAdapter(Location_adapter);
                txtLocation.setText(defaultlocation);
            }
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("No Such City Found");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    txtCity.setText("");
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

    }

    //to hide the soft keyboard for the currently focused view
    public static void hideKeyboardForFocusedView(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so the call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }




    /**
     * Puts a notification button in the action bar, labels it with the count saved in
     * SharedPrefManager and opens NotificationActivity when it is tapped. The count is read only
     * when the menu is built, so a later change shows only after the menu is created again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);

        // The action view's root is cast to Button on the next line, so that layout's root has to
        // stay a Button.
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);

        mNotifCount = SharedPrefManager.getInstance(getApplicationContext())
                        .getNotification();


        notifCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(ImagingTestBooking.this, NotificationActivity.class);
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

                // Up behaves like Back: this activity is popped rather than sent to a parent, and
                // the item still goes on to the superclass afterwards.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only defers to the default behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
