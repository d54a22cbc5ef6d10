/*
 * Searches a server for labs offering an imaging test at a location and lists them so the user can
 * pick one to book. onCreate reads the test name and location from the launching intent, creates
 * one string list per lab attribute, and starts LoadAllLabs only when ConnectionDetector reports a
 * connection. The background task posts the two search terms, refills the parallel lists from the
 * "response" array in server order, and onPostExecute hands them to LabTestCustomAdapter or shows
 * the no-records text. A row's button calls back onButtonClickListner, whose row position selects
 * the lab ID and name passed to ImagingTestAppointment.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's button listener, so the positions it receives index the same
 * parallel lists the adapter was built from.
 */
public class ImagingTestList extends AppCompatActivity implements LabTestCustomAdapter.customButtonListener {

    private ProgressDialog pDialog;
    LabTestCustomAdapter labTestCustomAdapter;

    SharedPrefManager sharedPrefManager;

    static Button notifCount;

    static String mNotifCount = "0";

    private Toolbar mToolbar;

    /**
     * Parallel lists: index i in every list describes the same lab, and both the adapter and
     * onButtonClickListner depend on that alignment.
     */
    ArrayList<String> labid, logo, labname, Test;
    ArrayList<String> address, city, pincode, ISO, NABL, CAP, Service,
            HomeCollection, Amount, TestAmount, DiscountedAmount, DoctorName;
    ListView lvresult;
    /**
     * Reassigned to the same value in doInBackground before each request.
     */
    private static String url_all_labs = Config.Server_URL + "search_imaging_lab.php";
    TextView txtNoRecordsFound;
    String testname = "", location = "";
    /**
     * Holds one entry per item of the response array; the loop sets every entry to 0.
     */
    double HomeCollectionCharges[];
    JSONArray labs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imaging_test_list);

        // The launching intent must carry extras, otherwise getExtras() returns null and this call
        // throws.
        testname = getIntent().getExtras().getString("TestName");
        location = getIntent().getExtras().getString("Location");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Created once here and reused; doInBackground clears them before refilling, so a repeated
        // load does not append duplicates.
        labid = new ArrayList<String>();
        logo = new ArrayList<String>();
        labname = new ArrayList<String>();
        address = new ArrayList<String>();
        city = new ArrayList<String>();
        pincode = new ArrayList<String>();
        ISO = new ArrayList<String>();
        NABL = new ArrayList<String>();
        CAP = new ArrayList<String>();
        Service = new ArrayList<String>();
        HomeCollection = new ArrayList<String>();
        Amount = new ArrayList<String>();
        DiscountedAmount = new ArrayList<String>();
        Test = new ArrayList<String>();
        TestAmount = new ArrayList<String>();
        DoctorName = new ArrayList<String>();

        lvresult = (ListView) findViewById(R.id.lv_result);
        txtNoRecordsFound = (TextView) findViewById(R.id.txtNoRecordsFound);

        // Lets focusable children of a row, such as its button, take focus and clicks instead of
        // the row taking them.
        lvresult.setItemsCanFocus(true);

        ConnectionDetector cd = new ConnectionDetector(ImagingTestList.this);
        // Without a connection no task runs; only the toast is shown and the list and empty text
        // keep their layout defaults.
        if (cd.isConnectingToInternet()) {
            new LoadAllLabs().execute();
        } else {
            Toast.makeText(ImagingTestList.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The value argument is not used; only position matters. For example, the button in the third
     * row gives position 2, so labid.get(2) and labname.get(2) go to the appointment screen.
     */
    @Override
    public void onButtonClickListner(int position, String value) {

        Intent intent = new Intent(ImagingTestList.this, ImagingTestAppointment.class);
        Bundle bundle = new Bundle();
        bundle.putString("TestName", testname);
        bundle.putString("LabID", labid.get(position));
        bundle.putString("LabName", labname.get(position));
        bundle.putString("Location", location);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    class LoadAllLabs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets a JVM-wide system property that turns off HTTP keep-alive for connections
            // opened after this point.
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(ImagingTestList.this);
            pDialog.setMessage("Loading... Please wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... args) {

            // The search terms travel as form fields in the POST body.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("test", testname));
            params.add(new BasicNameValuePair("location", location));
            url_all_labs = Config.Server_URL + "search_imaging_lab.php";

            JSONParser jParser = new JSONParser();

            // getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url_all_labs, "POST", params);

            try {
                // Getting Array of Labs
                labs = json.getJSONArray("response");

                labid.clear();
                logo.clear();
                labname.clear();
                address.clear();
                city.clear();
                pincode.clear();
                ISO.clear();
                NABL.clear();
                CAP.clear();
                Service.clear();
                HomeCollection.clear();
                Amount.clear();
                DiscountedAmount.clear();
                Test.clear();
                TestAmount.clear();
                DoctorName.clear();
                HomeCollectionCharges = new double[labs.length()];

                Log.d("Labs No:", "" + labs.length());

                // looping through All Labs
                for (int i = 0; i < labs.length(); i++) {
                    JSONObject c = labs.getJSONObject(i);

                    // Storing each json item in variable
                    labid.add(c.getString("LabID"));
                    // The logo value is stored prefixed with a base from Config.host to form a
                    // full address.
                    logo.add(Config.host("https://www.clinic-portal.example/admin/") + c.getString("Logo"));
                    labname.add(c.getString("LabName"));
                    address.add(c.getString("Address"));
                    city.add(c.getString("City"));
                    pincode.add(c.getString("Pincode"));
                    ISO.add(c.getString("ISOCertified"));
                    NABL.add(c.getString("NABLCertified"));
                    CAP.add(c.getString("CAPCertified"));
                    Service.add(c.getString("Service24Hrs"));
                    HomeCollection.add(c.getString("HomeCollectionFacility"));
                    // Amount takes the server's TestAmount field, and TestAmount below takes its
                    // Amount field; the adapter receives them in that order.
                    Amount.add(c.getString("TestAmount"));
                    DiscountedAmount.add(c.getString("DiscountedAmount"));
                    Test.add(c.getString("Test"));
                    TestAmount.add(c.getString("Amount"));
                    DoctorName.add(c.getString("DrName"));
                    HomeCollectionCharges[i] = 0;
                }

            } catch (JSONException e) {
                // A malformed item stops the loop. Items before it stay in the lists and are still
                // shown; the fields already read from it are dropped, so the lists stay aligned.
                e.printStackTrace();
                // DoctorName is filled last, so its size counts the items read completely. For
                // example, if item 3 fails at "City", labid through address hold 4 entries and
                // DoctorName holds 3, so each list is cut back to 3 by repeatedly removing index
                // 3.
                int rows = DoctorName.size();
                for (List<String> list : Arrays.asList(labid, logo, labname, address, city, pincode, ISO, NABL, CAP, Service, HomeCollection, Amount, DiscountedAmount, Test, TestAmount))
                    while (list.size() > rows) list.remove(rows);
            }
            // The result is not used; onPostExecute reads the shared lists instead.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            try {


                // After the trimming in the catch, all lists have equal length, so checking
                // labname alone decides between the list and the empty text.
                if (labname.size() > 0) {
                    labTestCustomAdapter = new LabTestCustomAdapter(ImagingTestList.this, labname,
                            logo, address, city, pincode, ISO, NABL, CAP, Service, HomeCollection,
                            Amount, DiscountedAmount, Test, TestAmount, HomeCollectionCharges, "Imaging", DoctorName);

                    labTestCustomAdapter.setCustomButtonListner(ImagingTestList.this);

                    lvresult.setAdapter(labTestCustomAdapter);

                    lvresult.setVisibility(View.VISIBLE);
                    txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvresult.setVisibility(View.GONE);
                    txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                lvresult.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
            // Both branches and the catch fall through to here, so the progress dialog is
            // dismissed in every case.
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);


        MenuItem item = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item);

        // The stored count is read again each time the menu is created and shown as the badge
        // button's text.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        // Tapping the count badge opens NotificationActivity with the forward animation.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ImagingTestList.this, NotificationActivity.class);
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
        // The toolbar's up arrow acts like back with the reverse animation, then still passes the
        // item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition after the back handling replaces the default exit
        // animation with the left-to-right pair.
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }
}
