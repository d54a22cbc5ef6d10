/*
 * Shows labs that offer a chosen test at a chosen location, filtered by a home-collection or
 * lab-visit preference. The test, location and preference arrive as intent extras. Each load runs
 * LoadAllLabs once at start and again on every radio change. LoadAllLabs fetches a JSON list of
 * labs in the background, rebuilds a set of parallel lists and per-lab arrays, then binds them to
 * a LabTestCustomAdapter on the UI thread. A row button calls back into this activity, which opens
 * LabTestAppointment for the lab at that row's index.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabTestList extends AppCompatActivity implements LabTestCustomAdapter.customButtonListener{

    /**
     * homecollection holds "Home" or "Lab". It is sent as the preference query parameter and
     * handed on to the appointment screen.
     */
    String testname = "", location="", homecollection="";

    JSONArray labs = null;
    /**
     * Parallel lists with one entry per lab, filled in the same order, so index i in each refers
     * to the same lab. The adapter rows and the row-button callback both depend on that alignment.
     */
    ArrayList<String> labname,address, city, pincode,ISO,NABL,CAP,Service,HomeCollection,Amount,DiscountedAmount, Test, TestAmount,DoctorName,labid,logo;
    ListView lvresult;
    TextView txtNoRecordsFound;

    /**
     * Both arrays are reallocated to the response length on each load. Slots whose entry failed
     * before reaching them stay 0.
     */
    double[] HomeCollectionCharges, SortAmount;

    /**
     * Rebuilt from the base address on each load, so this starting value is replaced before any
     * request is sent.
     */
    private static String url_all_labs = Config.Server_URL + "search_labs_new.php";

    LabTestCustomAdapter labTestCustomAdapter;
    String isHomeVisit = "Home";
    RadioButton rdnHomeCollection, rdnLab;

    private Toolbar mToolbar;
    private ProgressDialog pDialog;

    SharedPrefManager sharedPrefManager;

    Button notifCount;
    /**
     * Static, so the last badge count read is shared by every instance of this activity.
     */
    static String mNotifCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_test_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // getExtras() must carry these three strings. homecollection is compared with equals
        // below, so a missing HomeCollection extra throws there.
        testname = getIntent().getExtras().getString("TestName");
        location = getIntent().getExtras().getString("Location");
        homecollection = getIntent().getExtras().getString("HomeCollection");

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

        rdnHomeCollection = (RadioButton) findViewById(R.id.rdnHomeCollection);
        rdnLab = (RadioButton) findViewById(R.id.rdnLab);
        lvresult = (ListView) findViewById(R.id.lv_result);
        txtNoRecordsFound = (TextView) findViewById(R.id.txtNoRecordsFound);

        lvresult.setItemsCanFocus(true);

        // The radio is set before its listeners are attached, so this does not trigger a load; the
        // explicit load at the end of onCreate does that. Any value other than "Home" selects the
        // lab radio.
        if(homecollection.equals("Home"))
            rdnHomeCollection.setChecked(true);
        else
            rdnLab.setChecked(true);

        // Checked means Home and unchecked means Lab. The lab radio's listener mirrors this, and
        // each change reloads the list with the new preference.
        rdnHomeCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    isHomeVisit = "Home";
                    homecollection = "Home";
                }
                else {
                    isHomeVisit = "Lab";
                    homecollection = "Lab";
                }

                ConnectionDetector connectionDetector = new ConnectionDetector(LabTestList.this);
                if (connectionDetector.isConnectingToInternet()) {
                    new LoadAllLabs().execute();
                } else {
                    Toast.makeText(LabTestList.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rdnLab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    isHomeVisit = "Home";
                    homecollection = "Home";
                }
                else {
                    isHomeVisit = "Lab";
                    homecollection = "Lab";
                }

                 ConnectionDetector connectionDetector = new ConnectionDetector(LabTestList.this);
                if (connectionDetector.isConnectingToInternet()) {
                    new LoadAllLabs().execute();
                } else {
                    Toast.makeText(LabTestList.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Initial load. Without a connection no request is made and only a toast appears.
        ConnectionDetector connectionDetector = new ConnectionDetector(LabTestList.this);
        if (connectionDetector.isConnectingToInternet()) {
            new LoadAllLabs().execute();
        } else {
            Toast.makeText(LabTestList.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * position is the adapter row. It matches the index into labid and labname because the adapter
     * was built from these same lists. The current homecollection is passed, so a radio change
     * made before the tap carries through.
     */
    @Override
    public void onButtonClickListner(int position, String value) {
        Intent i = new Intent(LabTestList.this, LabTestAppointment.class);
        Bundle bu = new Bundle();
        bu.putString("TestName",testname);
        bu.putString("LabID",labid.get(position));
        bu.putString("LabName",labname.get(position));
        bu.putString("Location", location);
        bu.putString("HomeCollection",homecollection);

        i.putExtras(bu);

        startActivity(i);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }


    /**
     * Runs the search off the UI thread. doInBackground only fills fields, and onPostExecute is
     * the only part that touches views.
     */
    class LoadAllLabs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The URL is rebuilt from the base on every run, so query strings do not pile up
            // across loads. Each value is percent-encoded by Uri.encode.
            url_all_labs = Config.Server_URL + "search_labs.php";
            url_all_labs = url_all_labs + "?test=" + Uri.encode(testname) + "&location=" + Uri.encode(location) + "&preference=" + Uri.encode(homecollection);

            url_all_labs = url_all_labs.replaceAll(" ", "%20");

            JSONParser jParser = new JSONParser();

            // params is empty, so every input travels in the query string.
            JSONObject json = jParser.makeHttpRequest(url_all_labs, "POST", params);

            try {
                // A missing key or a non-numeric amount ends the loop. The entries before the
                // bad one keep their rows.
                labs = json.getJSONArray("response");

                // Clearing happens only after the response array is read. When "response" is
                // missing, the lists keep the previous load's rows.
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
                SortAmount = new double[labs.length()];

                Log.d("LABSEARCH:", "" + labs.toString() );

                for (int i = 0; i < labs.length(); i++) {
                    JSONObject c = labs.getJSONObject(i);

                    labid.add(c.getString("LabID"));
                    // The Logo value is appended to the prefix returned by Config.host.
                    logo.add(Config.host("https://www.labportal.example/admin/") + c.getString("Logo"));
                    labname.add(c.getString("LabName"));
                    address.add(c.getString("Address"));
                    city.add(c.getString("City"));
                    pincode.add(c.getString("Pincode"));

                    ISO.add(c.getString("ISOCertified"));
                    NABL.add(c.getString("NABLCertified"));
                    CAP.add(c.getString("CAPCertified"));
                    Service.add(c.getString("Service24Hrs"));
                    HomeCollection.add(c.getString("HomeCollectionFacility"));
                    Test.add(c.getString("Test"));
                    // TestAmount takes the "Amount" key, while the Amount list below takes the
                    // "TestAmount" key.
                    TestAmount.add(c.getString("Amount"));
                    DoctorName.add(c.getString("DrName"));

                    // Only the exact string "0" counts as no charge, so "0.00" takes the other
                    // branch. With "0" the strings are stored as sent. Otherwise they go through
                    // Double.parseDouble, so "500" is stored as "500.0". SortAmount takes the
                    // discounted price when one is given, else the test price: TestAmount "500"
                    // with DiscountedAmount "450" gives 450.
                    if(c.getString("HomeCollectionCharges").equals("0")) {

                        Amount.add(c.getString("TestAmount"));
                        DiscountedAmount.add(c.getString("DiscountedAmount"));

                        if(c.getString("DiscountedAmount").equals(""))
                            SortAmount[i] = Double.parseDouble(c.getString("TestAmount"));
                        else
                            SortAmount[i] = Double.parseDouble(c.getString("DiscountedAmount"));
                    }
                    else {
                        // An empty discount is stored as "" and never parsed.
                        if(c.getString("DiscountedAmount").equals("")) {
                            double cancelled_amt = Double.parseDouble(c.getString("TestAmount"));
                            Amount.add("" + cancelled_amt);
                            DiscountedAmount.add(c.getString("DiscountedAmount"));
                            SortAmount[i] = cancelled_amt;
                        }
                        else {
                            double cancelled_amt = Double.parseDouble(c.getString("TestAmount"));
                            Amount.add("" + cancelled_amt);
                            double amt = Double.parseDouble(c.getString("DiscountedAmount"));
                            DiscountedAmount.add("" + amt);
                            SortAmount[i] = amt;
                        }
                    }

                    // Parsed last, after every list already has its entry for this lab.
                    HomeCollectionCharges[i] = Double.parseDouble(c.getString("HomeCollectionCharges"));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // The fields already read from the bad entry are dropped, so the lists stay aligned.
                int rows = DiscountedAmount.size();
                // Removal always happens at index rows, at the end of each list, so the complete
                // rows before the failing entry are untouched.
                for (List<String> list : Arrays.asList(labid, logo, labname, address, city, pincode, ISO, NABL, CAP, Service, HomeCollection, Test, TestAmount, DoctorName, Amount, DiscountedAmount))
                    while (list.size() > rows) list.remove(rows);
            }
            return null;
        }

        /**
         * An empty result, or any exception while building the adapter, hides the list and shows
         * the no-records text. A new adapter is created on each load over the same list objects.
         */
        protected void onPostExecute(String file_url) {
            try {
                if (labname.size() > 0) {
                    // "Test" is passed as a fixed string, and HomeCollectionCharges goes in as the
                    // raw array sized to the response.
                    labTestCustomAdapter = new LabTestCustomAdapter(LabTestList.this, labname, logo, address, city, pincode, ISO, NABL, CAP, Service, HomeCollection, Amount, DiscountedAmount, Test, TestAmount, HomeCollectionCharges, "Test", DoctorName);
                    labTestCustomAdapter.setCustomButtonListner(LabTestList.this);
                    lvresult.setAdapter(labTestCustomAdapter);

                    lvresult.setVisibility(View.VISIBLE);
                    txtNoRecordsFound.setVisibility(View.GONE);
                } else{
                    lvresult.setVisibility(View.GONE);
                    txtNoRecordsFound.setVisibility(View.VISIBLE);
                    lvresult.setAdapter(null);
                }
            } catch (Exception e) {
                lvresult.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);
                lvresult.setAdapter(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_notification, menu);

        // The action view takes over the item's click handling, so the click listener is set on
        // the inflated button itself.
        final MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);

        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);

        // The badge text is re-read from SharedPrefManager each time the menu is built.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LabTestList.this, NotificationActivity.class);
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
        // The up arrow acts like back, with the reverse slide animation.
        // super.onOptionsItemSelected still runs afterwards.
        if(item.getItemId()==android.R.id.home){
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }
}
