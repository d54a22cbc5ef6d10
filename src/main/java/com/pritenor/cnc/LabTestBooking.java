/*
 * Lets the user pick one or more lab tests, a city and a location from data read through
 * SqlController, then opens LabTestList with those choices. onCreate fills the test chips and the
 * city list, puts the stored default city into the city field and calls setLocation, which loads
 * that city's locations and the default location. Later, when the city field loses focus, the
 * location list is reloaded for whatever city was typed. The search click checks that all three
 * fields are filled and that ConnectionDetector reports a connection, then starts LabTestList with
 * the test text, the location and the visit mode kept in isHomeVisit. The options menu shows a
 * notification count from SharedPrefManager and opens NotificationActivity when tapped.
 */
package com.pritenor.cnc;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LabTestBooking extends AppCompatActivity {
    private MultiAutoCompleteTextView txttestname;
    InstantAutoComplete txtCity;
    InstantAutoComplete txtLocation;
    ArrayAdapter<String> City_adapter;
    ArrayAdapter<String> Location_adapter;
    Button btnSearch;
    String defaultcity = "";
    String defaultlocation = "";
    SqlController controller;
    /**
     * Built from SqlController rows; city_list is searched by exact text in setLocation and the
     * city focus listener, and location_list is rebuilt there for each city.
     */
    String[] test_list;
    String[] city_list;
    String[] location_list;
    JSONParser jParser = new JSONParser();
    ArrayList<HashMap<String, String>> testList;
    RadioButton rdnHomeCollection, rdnLabVisit;
    /**
     * Visit mode passed as the HomeCollection extra; it stays "Lab" unless the home radio button
     * gets checked.
     */
    String isHomeVisit = "Lab";
    SharedPrefManager sharedPrefManager;
    private Toolbar mToolbar;
    /**
     * Static, so the count and its button are shared by every instance of this activity; both are
     * set in onCreateOptionsMenu.
     */
    static String mNotifCount = "0";
    static Button notifCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_test_booking);
        testList = new ArrayList<HashMap<String, String>>();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        txttestname = (MultiAutoCompleteTextView) findViewById(R.id.txtTestName);
        txtCity = (InstantAutoComplete) findViewById(R.id.txtCity);
        txtLocation = (InstantAutoComplete) findViewById(R.id.txtLocation);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        rdnHomeCollection = (RadioButton) findViewById(R.id.rdnHomeCollection);
        rdnLabVisit = (RadioButton) findViewById(R.id.rdnLab);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole trimmed text of the multi-entry test field is sent as TestName, with
                // no check that each entry is a known test.
                String testname = txttestname.getEditableText().toString().trim();
                if (testname.length() <= 0) {
                    Toast.makeText(LabTestBooking.this, "Enter Test Name", Toast.LENGTH_SHORT).show();
                    txttestname.requestFocus();
                } else if (txtCity.getText().toString().trim().equals("")) {
                    Toast.makeText(LabTestBooking.this, "Please Select City", Toast.LENGTH_SHORT).show();
                } else if (txtLocation.getText().toString().trim().equals("")) {
                    Toast.makeText(LabTestBooking.this, "Please Select Location", Toast.LENGTH_SHORT).show();
                } else {
                    String location = txtLocation.getText().toString().trim();

                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(txttestname.getWindowToken(), 0);
                    keyboard.hideSoftInputFromInputMethod(txtLocation.getWindowToken(), 0);
                    keyboard.hideSoftInputFromWindow(txtCity.getWindowToken(), 0);

                    // LabTestList is opened only when ConnectionDetector reports a connection; the
                    // city itself is not passed, only the location text.
                    if (new ConnectionDetector(LabTestBooking.this).isConnectingToInternet()) {
                        Intent i = new Intent(LabTestBooking.this, LabTestList.class);
                        i.putExtra("TestName", testname);
                        i.putExtra("Location", location);
                        i.putExtra("HomeCollection", isHomeVisit);
                        startActivity(i);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                    } else {
                        Toast.makeText(LabTestBooking.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The two listeners agree: checking home or unchecking lab gives "Home", and the reverse
        // gives "Lab", so the value is right whichever button's event comes last.
        rdnHomeCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    isHomeVisit = "Home";
                } else {
                    isHomeVisit = "Lab";
                }
            }
        });
        rdnLabVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    isHomeVisit = "Home";
                } else {
                    isHomeVisit = "Lab";
                }
            }
        });
        //Test Name
        controller = new SqlController(this);
        // Every stored test name goes into test_list in query order; with no tests the chip helper
        // is skipped entirely.
        ArrayList<GetterSetter> arr_gs = controller.getAllTest();
        test_list = new String[arr_gs.size()];
        for (int i = 0; i < arr_gs.size(); i++) {
            GetterSetter gs = arr_gs.get(i);
            test_list[i] = gs.getTestName();
        }
        if (test_list.length > 0) {
            ChipBubbleText cp = new ChipBubbleText(getApplicationContext(), txttestname, test_list, 1);
            cp.setChipColor("#06A7F1");
            cp.setChipTextSize(16);
            cp.initialize();
        }
        //City Location
        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
        // city_list gets one entry per row returned by getAllLocation, in that order.
        city_list = new String[arr_gs_location.size()];
        for (int i = 0; i < arr_gs_location.size(); i++) {
            GetterSetter gs = arr_gs_location.get(i);
            Log.d("CITY", gs.getCityName());
            city_list[i] = gs.getCityName();
        }
        // The defaults are read once; defaultlocation is used again only inside setLocation.
        defaultcity = controller.getDefaultCity();
        defaultlocation = controller.getDefaultLocation();

        // With no cities, the city field gets no adapter and no default, and setLocation is not
        // called, so the location field stays empty with no adapter.
        if (city_list.length > 0) {
            City_adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, city_list);
            txtCity.setThreshold(1);
            txtCity.setAdapter(City_adapter);
            // The position is only logged; the field is filled by setting its text, not by
            // selecting that adapter row.
            int defaultcitypos = City_adapter.getPosition(defaultcity);
            Log.d("TestBook->", defaultcitypos + "-" + defaultcity);
            // This setText runs before the city TextWatcher below is added, so the default
            // location that setLocation writes next is not wiped by it.
            txtCity.setText(defaultcity);
            setLocation();
        }
        // A view keeps a single OnFocusChangeListener, so this drop-down listener on the city
        // field is replaced by the one set further down; the location field keeps its drop-down
        // listener.
        txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                {
                    txtCity.showDropDown();
                }
            }
        });
        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                {
                    txtLocation.showDropDown();
                }
            }
        });
        // Any edit to the city text, including the dialog clearing it, empties the location so a
        // location from another city is not left behind.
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
        // On losing focus, the typed text must exactly equal an entry of city_list, case and
        // spaces included; e.g. "Pune" in {"Mumbai","Pune"} gives index 1 and loads Pune's
        // locations, while "pune" gives -1 and shows the dialog.
        txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    final List<String> listcity = Arrays.asList(city_list);
                    int index = listcity.indexOf(txtCity.getText().toString());
                    if (index >= 0) {
                        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocationCityWise(city_list[index]);
                        location_list = new String[arr_gs_location.size()];
                        for (int i = 0; i < arr_gs_location.size(); i++) {
                            GetterSetter gs = arr_gs_location.get(i);
                            Log.d("LOCATION", gs.getLocationName());
                            location_list[i] = gs.getLocationName();
                        }
                        // When the city has no locations, the previous adapter and text are left
                        // as they were.
                        if (location_list.length > 0) {
                            Location_adapter = new ArrayAdapter<String>(LabTestBooking.this, android.R.layout.select_dialog_item, location_list);
                            txtLocation.setText("");
                            txtLocation.setThreshold(1);
                            txtLocation.setAdapter(Location_adapter);
                        }
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(LabTestBooking.this).create();
                        alertDialog.setMessage("No Such City Found");
                        // Pressing OK clears the city, which through the TextWatcher also clears
                        // the location.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
    }

    /**
     * Same lookup as the city focus listener, but it writes defaultlocation into the field instead
     * of clearing it. Because onCreate calls it right after setting the default city, a default
     * city missing from city_list shows the "No Such City Found" dialog as the screen opens.
     */
    public void setLocation() {
        final List<String> listcity = Arrays.asList(city_list);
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
                int posLocation = Location_adapter.getPosition(defaultlocation);
                txtLocation.setText(defaultlocation);
            }
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("No Such City Found");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    txtCity.setText("");
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The count button is the action view of actionbar_item; the count text is read from
        // SharedPrefManager here, when the menu is built.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LabTestBooking.this, NotificationActivity.class);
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
        // The toolbar up arrow acts as back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
