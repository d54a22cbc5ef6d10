/*
 * Lists the labs that offer a chosen test in a chosen city, and lets the user book one or read its
 * description. The city spinner is filled from SqlController's locations behind a "Select City"
 * entry and is preset to the stored default city. Each selection starts LoadAllLabs, which POSTs
 * the test and city, refills seventeen parallel lists in the background and then binds them to
 * CustomHospitalListAdaptor or shows the no-records text. Row buttons call back into
 * onButtonClickListner with a position that indexes those same lists, so a position is only
 * meaningful for the lists as last loaded.
 */
package com.pritenor.cnc;

import android.app.Dialog;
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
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
 * Implementing the adaptor's button callback makes each row's buttons report back here with the
 * row position and a label value.
 */
public class HospitalListActivity extends AppCompatActivity implements CustomHospitalListAdaptor.customButtonListener{

    SqlController controller;
    Spinner spnCity;
    ListView lvresult;
    TextView txtTest, txtNoRecordsFound;
    ProgressDialog pDialog;

    String[] city_list;
    ArrayAdapter<String> City_adapter;
    String defaultcity,operation;

    // URL to get all Labs list
    String url_all_labs = Config.Server_URL+ "search_labs_hospital.php";


    // labs JSONArray
    JSONArray labs = null;

    /**
     * Parallel lists, where index i in each one belongs to the same lab row of the last response.
     * Amount holds the JSON "TestAmount" field and TestAmount holds the JSON "Amount" field.
     */
    ArrayList<String> labid,logo,labname,address,city,pincode,ISO,NABL,CAP,Service,Amount,DiscountedAmount,Test,TestAmount,PritenorAmount,AmountStatus,Description;

    CustomHospitalListAdaptor customHospitalListAdaptor;
    private Toolbar mToolbar;

    /**
     * Static, so the toolbar button and count are shared across instances of this activity;
     * onCreateOptionsMenu reassigns both each time it builds the menu.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        labid = new ArrayList<>();
        logo = new ArrayList<>();
        labname = new ArrayList<>();
        address = new ArrayList<>();
        city = new ArrayList<>();
        pincode = new ArrayList<>();
        ISO = new ArrayList<>();
        NABL = new ArrayList<>();
        CAP = new ArrayList<>();
        Service = new ArrayList<>();
        Amount = new ArrayList<>();
        DiscountedAmount = new ArrayList<>();
        Test = new ArrayList<>();
        TestAmount = new ArrayList<>();
        PritenorAmount = new ArrayList<>();
        AmountStatus = new ArrayList<>();
        Description = new ArrayList<>();


        spnCity = (Spinner)findViewById(R.id.spnCity);
        txtTest = (TextView)findViewById(R.id.txtTest);

        controller = new SqlController(this);

        ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
        // The array is one slot longer than the location list so that index 0 can hold the
        // placeholder; with three stored locations it has four entries, and the cities sit at
        // indices 1 to 3.
        city_list = new String[arr_gs_location.size()+1];
        city_list[0] = "Select City";
        for (int i=0;i < arr_gs_location.size(); i++)
        {
            GetterSetter gs = arr_gs_location.get(i);
            Log.d("CITY",gs.getCityName());
            city_list[i+1] = gs.getCityName();
        }




        City_adapter = new ArrayAdapter<>(this,R.layout.spinner_item,city_list);
        spnCity.setAdapter(City_adapter);

        lvresult = (ListView)findViewById(R.id.lv_result);
        txtNoRecordsFound = (TextView)findViewById(R.id.txtNoRecordsFound);
        lvresult.setItemsCanFocus(true);

        // The selected test name is kept in a field because LoadAllLabs reads it when it builds
        // each request.
        operation = getIntent().getExtras().getString("Operation");
        txtTest.setText("You have selected: " +operation );

        defaultcity = controller.getDefaultCity();
        // An empty stored default falls back to Mumbai before the spinner is positioned.
        if(defaultcity.equals(""))
        {
            defaultcity = "Mumbai";
        }


        Log.e("CityName->","-"+defaultcity+"-");
        // getPosition matches with equals, so the default is only preselected when the name
        // matches a spinner entry exactly.
        int defaultcitypos = City_adapter.getPosition(defaultcity);
        spnCity.setSelection(defaultcitypos);



        // Runs on every selection, including the one the spinner reports after setSelection and
        // first layout, so opening the screen already starts a search; choosing index 0 sends the
        // placeholder text as the city.
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // When offline, no task is started and the list keeps whatever the previous search
                // showed.
                ConnectionDetector cd = new ConnectionDetector(HospitalListActivity.this);
                if(cd.isConnectingToInternet()) {

                    new LoadAllLabs().execute(spnCity.getSelectedItem().toString());

                }
                else
                {
                    Toast.makeText(HospitalListActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    class LoadAllLabs extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run creates its own dialog in the shared field, which onPostExecute and
            // onDestroy dismiss; it cannot be cancelled, so the user waits for the reply.
            pDialog = new ProgressDialog(HospitalListActivity.this);
            pDialog.setMessage("Processing.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all labs from url
         * */
        protected String doInBackground(String... args) {


            // The city name, passed to execute from the spinner's current item.
            String defcity = args[0];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // getting JSON string from URL
            url_all_labs = Config.Server_URL+ "search_labs_hospital.php";
            // Read on the background thread from the activity field that onCreate set.
            params.add(new BasicNameValuePair("test", operation));
            params.add(new BasicNameValuePair("city", defcity));

            Log.d("URL->",url_all_labs);
            JSONParser jParser = new JSONParser();
            // The filters travel as form fields in the POST body.
            JSONObject json = jParser.makeHttpRequest(url_all_labs, "POST", params);


            try {
                // Clearing happens before "response" is read, so a reply without that array
                // shows no results rather than the previous search's.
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
                Amount.clear();
                DiscountedAmount.clear();
                Test.clear();
                TestAmount.clear();
                PritenorAmount.clear();
                AmountStatus.clear();
                Description.clear();
                // Getting Array of labs
                labs = json.getJSONArray("response");
                // Holds each row's effective price: DiscountedAmount when it is non-empty,
                // otherwise TestAmount; a row with DiscountedAmount "" and TestAmount "800" stores
                // 800.0.
                double SortAmount[]=new double[labs.length()];
                // looping through all labs
                for (int i = 0; i < labs.length(); i++) {
                    JSONObject c = labs.getJSONObject(i);

                    labid.add(c.getString("LabID"));
                    // The stored logo is the Config.host result followed by the file name from the
                    // row, so the adaptor receives a full address.
                    logo.add(Config.host("https://www.labportal.example/admin/") + c.getString("Logo"));
                    labname.add(c.getString("LabName"));
                    address.add(c.getString("Address"));
                    city.add(c.getString("City"));
                    pincode.add(c.getString("Pincode"));
                    ISO.add(c.getString("ISOCertified"));
                    NABL.add(c.getString("NABLCertified"));
                    CAP.add(c.getString("CAPCertified"));
                    Service.add(c.getString("Service24Hrs"));
                    Test.add(c.getString("Test"));
                    TestAmount.add(c.getString("Amount"));
                    PritenorAmount.add(c.getString("PritenorAmount"));
                    AmountStatus.add(c.getString("AmountStatus"));
                    Description.add(c.getString("Description"));
                    Amount.add(c.getString("TestAmount"));
                    // DiscountedAmount is added last, so its size counts the rows whose fields
                    // were all read.
                    DiscountedAmount.add(c.getString("DiscountedAmount"));

                    // A missing key or non-numeric amount stops the loop; the catch then cuts the
                    // lists back to the complete rows, so they stay of equal length.
                    if(c.getString("DiscountedAmount").equals(""))
                    {
                        SortAmount[i] = Double.parseDouble(c.getString("TestAmount"));
                    }
                    else
                    {
                        SortAmount[i] = Double.parseDouble(c.getString("DiscountedAmount"));
                    }
                }



            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // Every other list is cut back to that size. If row index 2 fails on "Address",
                // labid, logo and labname hold three entries and DiscountedAmount holds two, so
                // index 2 is removed from those three; if it fails in parseDouble instead, all its
                // fields were already added and the row is kept.
                int rows = DiscountedAmount.size();
                // DiscountedAmount is left out of this list because it is the reference length.
                for (List<String> list : Arrays.asList(labid, logo, labname, address, city, pincode, ISO, NABL, CAP, Service, Test, TestAmount, PritenorAmount, AmountStatus, Description, Amount))
                    while (list.size() > rows) list.remove(rows);
            }

            // The results travel in the activity's list fields rather than in the return value,
            // and onPostExecute ignores its argument.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all labs
            pDialog.dismiss();
            try {
                // labid and Description are not handed to the adaptor; onButtonClickListner reads
                // them by position instead.
                if (labname.size() > 0) {
                    customHospitalListAdaptor = new CustomHospitalListAdaptor(HospitalListActivity.this, labname, logo, address, city, pincode, ISO, NABL, CAP, Service,Amount,DiscountedAmount,Test, TestAmount, PritenorAmount, AmountStatus);

                    customHospitalListAdaptor.setCustomButtonListner(HospitalListActivity.this);
                    lvresult.setAdapter(customHospitalListAdaptor);
                    lvresult.setVisibility(View.VISIBLE);
                    txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvresult.setVisibility(View.GONE);
                    txtNoRecordsFound.setVisibility(View.VISIBLE);
                    lvresult.setAdapter(null);
                }
            }
            catch (Exception e)
            {
                // Any failure while building or binding the adaptor is shown the same way as an
                // empty result.
                lvresult.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);
                lvresult.setAdapter(null);
            }
        }

    }

    @Override
    public void onButtonClickListner(int position, String value) {

        Intent next;
        // The value "Book" books the row; any other value opens the row's description.
        if(value.equals("Book"))
        {
            String sendamount;
            // "MRP" sends the list price (Amount, filled from JSON "TestAmount"). Every other
            // status sends PritenorAmount.
            if(AmountStatus.get(position).equals("MRP"))
            {
                sendamount = Amount.get(position);
            }
            else
            {
                sendamount = PritenorAmount.get(position);
            }

            // The appointment screen receives the row's test, lab and chosen price, plus the city
            // currently selected in the spinner.
            next = new Intent(HospitalListActivity.this,HospitalAppointmentActivity.class);
            Bundle args = new Bundle();
            args.putString("TestName",Test.get(position));
            args.putString("LabID",labid.get(position));
            args.putString("LabName",labname.get(position));
            args.putString("Amount",sendamount);
            args.putString("City",spnCity.getSelectedItem().toString());

            next.putExtras(args);

            startActivity(next);
            overridePendingTransition(R.animator.enter, R.animator.exit);
        }
        else
        {

            // The row's Description text is loaded as HTML into a WebView inside a title-less
            // dialog, and Close only dismisses that dialog.
            String desp = Description.get(position);
            Log.d("UL",desp);
            final Dialog dialog1 = new Dialog(HospitalListActivity.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.packagetestlist);
            TextView txtTitle = (TextView)dialog1.findViewById(R.id.txtTitle);
            WebView webView = (WebView)dialog1.findViewById(R.id.webView);
            webView.loadData(desp,
                    "text/html", "utf-8");

            txtTitle.setText("Description :");

            Button txtOk = (Button)dialog1.findViewById(R.id.txtOK);
            txtOk.setText("Close");
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);


        final MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1,
                R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(HospitalListActivity.this, NotificationActivity.class);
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
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Home returns to the previous activity the same way the back key does, then still
            // falls through to super.onOptionsItemSelected.
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous activity; only the transition animation is changed.
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A search still running must not leave its dialog's window behind.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }


}
