/*
 * Shows lab health packages for one of four package types, picked by the page number given to
 * newInstance: page 1 loads "All", 2 "Women", 3 "Common" and 4 "Corporate". onCreateView builds a
 * city spinner from the locally stored locations. Each selection of a real city clears the shared
 * row lists and starts the matching load task, which posts the type and city to the package
 * endpoint and refills the lists in the background. The task's onPostExecute wraps the lists in a
 * PackageCustomList adapter, whose row buttons call back onButtonClickListner with a row position.
 * Seventeen parallel lists hold one entry per package at the same index, so every reader depends
 * on them being filled together, and packageLoad marks the newest load so an older one never
 * redraws the list.
 */
package com.pritenor.cnc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the row-button listener of each PackageCustomList it creates, so a row tap comes
 * back to onButtonClickListner here: "Details" opens the test dialog and any other value opens the
 * appointment screen.
 */
public class HealthPackagePageFragment extends Fragment implements PackageCustomList.customButtonListener{

    private ProgressDialog pADialog;
    /**
     * Parallel row lists: index i in every list describes the same package, filled in one pass
     * over the response array; the adapter and the click handler both read them by list position.
     */
    ArrayList<String> packagenameAll, labnameAll, logoAll, addressAll, AmountAll, DiscountedAmountAll, cityAll, pincodeAll;
    /**
     * package_idAll, labidAll and SubTestNameAll, with packagetype on the next line, are never
     * handed to the adapter; only onButtonClickListner reads them, so they must stay index-aligned
     * with the lists the adapter shows.
     */
    ArrayList<String> labidAll, TestNameAll, SubTestNameAll, TestCountAll, package_idAll;
    /**
     * showPrice, paymentType and terms_and_condition go both to the adapter and into the
     * appointment extras.
     */
    ArrayList<String> showPrice, paymentType,terms_and_condition, packagetype;

    ProgressDialog progressDialog;
    JSONParser jsonParser;
    SqlController controller;
    PackageCustomList packageCustomList;
    private ProgressDialog pWDialog;
    Spinner spnCityWomen;
    ListView  lvWomenresult;
    private ProgressDialog pCDialog;
    Spinner spnCityCorporate;
    ListView   lvCorporateresult;
    Spinner  spnCityCommon;
    ListView  lvCommonresult;
    Spinner spnCityAll;
    ListView  lvAllresult;
    TextView txtNoRecords,txtNoRecordsFound;
    /**
     * Bundle key under which newInstance stores the page number that onCreate reads back.
     */
    public  static final String ARG_PAGE="ARG_PAGE";

    /**
     * Page number 1 to 4 that selects the layout, spinner, list view, load task and Type string
     * for this instance; any other value leaves the fragment without a view.
     */
    private int mPage;

    /**
     * Last response array parsed by a load task; assigned on the background thread, and the same
     * task reads its rows from it straight away.
     */
    JSONArray package_list = null;
    /** The load of the city selected last; an earlier one that finishes later shows nothing. */
    AsyncTask<String, String, String> packageLoad;
    /**
     * Single endpoint for all four loaders; they differ only in the Type value they post here.
     */
    private static String url_all_package = Config.Server_URL + "getPackageList.php";
    ArrayAdapter<String> City_adapter;
    /**
     * Spinner items: "Select City" at index 0, then the stored city names, so item i (i >= 1) is
     * location i-1.
     */
    String[] city_list;
    String username = "", flag = "0", defaultcity = "",defaultlocation = "";


    /**
     * The only path by which the page number reaches the fragment; onCreate reads ARG_PAGE from
     * the arguments without a null check, so a fragment built with the bare constructor fails
     * there.
     */
    public static HealthPackagePageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        Log.d("Page->",page+"");
        HealthPackagePageFragment fragment = new HealthPackagePageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fragment arguments are kept when the system recreates the fragment, so mPage comes back
        // with the same page after a configuration change.
        mPage = getArguments().getInt(ARG_PAGE);
        jsonParser = new JSONParser();
        // The stored username, default city and default location are read once at creation, so a
        // default city changed later only shows in a newly created fragment.
        controller = new SqlController(getActivity());
        username = controller.returnUsername();
        defaultcity = controller.getDefaultCity();
        defaultlocation = controller.getDefaultLocation();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Pages 1 to 4 repeat the same setup against their own layout, spinner and list view; only
        // the view ids, the task class and the Type string differ.
        if(mPage==1){
            Log.d("CALLV->","ALL");
            View aview = inflater.inflate(R.layout.fragment_allpackage, container, false);
            spnCityAll = (Spinner)aview.findViewById(R.id.spnCityAll);
            lvAllresult = (ListView)aview.findViewById(R.id.lvAllresult);
            txtNoRecordsFound = (TextView)aview.findViewById(R.id.txtNoRecordsFound);
            // Placeholder text until the first load finishes or the placeholder city is chosen.
            txtNoRecordsFound.setText("Fetching Details Please Wait");
            // Cities come from the local store, not the server; with three stored locations the
            // array has four slots and indexes 1 to 3 hold the names.
            ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
            city_list=new String[arr_gs_location.size()+1];
            city_list[0] = "Select City";
            for(int i=0;i<arr_gs_location.size();i++)
            {
                GetterSetter gs = new  GetterSetter();
                gs = arr_gs_location.get(i);
                Log.d("CITY",gs.getCityName());
                city_list[i+1] = gs.getCityName();
            }
            // spinner_item serves as the layout for both the closed spinner and its dropdown rows,
            // as no separate dropdown resource is set.
            City_adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,city_list);
            spnCityAll.setAdapter(City_adapter);
            // Exact string match of the stored default city against the items; a name not in the
            // list makes getPosition return -1.
            int defaultcitypos = City_adapter.getPosition(defaultcity);
            spnCityAll.setSelection(defaultcitypos);
            // Fresh lists each time the view is created; the listener and load tasks below clear
            // and refill these same objects rather than assigning new ones.
            package_idAll = new ArrayList<String>();
            labidAll = new ArrayList<String>();
            logoAll = new ArrayList<String>();
            labnameAll = new ArrayList<String>();
            packagenameAll = new ArrayList<String>();
            AmountAll = new ArrayList<String>();
            DiscountedAmountAll = new ArrayList<String>();
            TestCountAll = new ArrayList<String>();
            addressAll = new ArrayList<String>();
            cityAll = new ArrayList<String>();
            pincodeAll  = new  ArrayList<String>();
            TestNameAll = new ArrayList<String>();
            SubTestNameAll = new ArrayList<String>();
            showPrice  = new ArrayList<String>();
            paymentType  = new ArrayList<String>();
            terms_and_condition  = new ArrayList<String>();
            packagetype = new ArrayList<String>();
            // The default city chosen above still reaches this listener: the spinner reports its
            // selection once it is laid out, so the page loads without a tap, or shows the empty
            // state if the default resolved to the placeholder.
            spnCityAll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the "Select City" placeholder and shows the empty state
                    // instead of loading.
                    if(position > 0) {
                        // Without a connection only a toast appears; the list view and status text
                        // keep what they showed before.
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.isConnectingToInternet()) {
                            // Empties every parallel list and detaches the adapter first, so no
                            // row from the previous city stays on screen or clickable while the
                            // new city loads.
                            package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                            cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                            lvAllresult.setAdapter(null); lvAllresult.setVisibility(View.GONE);
                            txtNoRecordsFound.setText("Fetching Details Please Wait");
                            txtNoRecordsFound.setVisibility(View.VISIBLE);
                            (packageLoad = new LoadAllPackage()).execute(spnCityAll.getSelectedItem().toString(),"All");
                        } else {
                            Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // Placeholder chosen: the list is detached and hidden and the empty-state
                        // text replaces it.
                        lvAllresult.setAdapter(null);lvAllresult.setVisibility(View.GONE);txtNoRecordsFound.setText("No Records Found");txtNoRecordsFound.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            return aview;
        }
        else if(mPage==2){
            // Page 2: same flow as page 1 with the women layout, LoadWomenPackage and Type
            // "Women".
            Log.d("CALLV->","WOMEN");
            View wview = inflater.inflate(R.layout.fragment_womenpackage, container, false);
            spnCityWomen = (Spinner)wview.findViewById(R.id.spnCityWomen);
            lvWomenresult = (ListView)wview.findViewById(R.id.lvWomenresult);
            txtNoRecordsFound = (TextView)wview.findViewById(R.id.txtNoRecordsFound);
            txtNoRecordsFound.setText("Fetching Details Please Wait");
            ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
            city_list=new String[arr_gs_location.size()+1];
            city_list[0] = "Select City";
            for(int i=0;i<arr_gs_location.size();i++)
            {
                GetterSetter gs = new  GetterSetter();
                gs = arr_gs_location.get(i);
                Log.d("CITY",gs.getCityName());
                city_list[i+1] = gs.getCityName();
            }
            City_adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,city_list);
            spnCityWomen.setAdapter(City_adapter);
            int defaultcitypos = City_adapter.getPosition(defaultcity);
            spnCityWomen.setSelection(defaultcitypos);
            // As on page 1, the lists are rebuilt whenever the view is recreated, so rows from an
            // earlier view are dropped.
            package_idAll = new ArrayList<String>();
            labidAll = new ArrayList<String>();
            logoAll = new ArrayList<String>();
            labnameAll = new ArrayList<String>();
            packagenameAll = new ArrayList<String>();
            AmountAll = new ArrayList<String>();
            DiscountedAmountAll = new ArrayList<String>();
            TestCountAll = new ArrayList<String>();
            addressAll = new ArrayList<String>();
            cityAll = new ArrayList<String>();
            pincodeAll  = new  ArrayList<String>();
            TestNameAll = new ArrayList<String>();
            SubTestNameAll = new ArrayList<String>();
            showPrice  = new ArrayList<String>();
            paymentType  = new ArrayList<String>();
            terms_and_condition  = new ArrayList<String>();
            packagetype = new ArrayList<String>();
            spnCityWomen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real city starts a women load; the placeholder falls to the empty
                    // state below.
                    if(position > 0) {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.isConnectingToInternet()) {
                            package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                            cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                            lvWomenresult.setAdapter(null); lvWomenresult.setVisibility(View.GONE);
                            txtNoRecordsFound.setText("Fetching Details Please Wait");
                            txtNoRecordsFound.setVisibility(View.VISIBLE);
                            (packageLoad = new LoadWomenPackage()).execute(spnCityWomen.getSelectedItem().toString(),"Women");
                        } else {  Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show(); }
                    }
                    else {  lvWomenresult.setAdapter(null); lvWomenresult.setVisibility(View.GONE);txtNoRecordsFound.setText("No Records Found");txtNoRecordsFound.setVisibility(View.VISIBLE);   }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            return wview;
        }
        else if(mPage==3){
            // Page 3: same flow with the common layout, LoadCommonPackage and Type "Common".
            Log.d("CALLV->","COMMON");
            View cview = inflater.inflate(R.layout.fragment_commonpackage, container, false);
            spnCityCommon = (Spinner)cview.findViewById(R.id.spnCityCommon);
            lvCommonresult = (ListView)cview.findViewById(R.id.lvCommonresult);
            txtNoRecordsFound = (TextView)cview.findViewById(R.id.txtNoRecordsFound);
            txtNoRecordsFound.setText("Fetching Details Please Wait");
            ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
            city_list=new String[arr_gs_location.size()+1];
            city_list[0] = "Select City";
            for(int i=0;i<arr_gs_location.size();i++)
            {
                GetterSetter gs = new  GetterSetter();
                gs = arr_gs_location.get(i);
                Log.d("CITY",gs.getCityName());
                city_list[i+1] = gs.getCityName();
            }
            City_adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,city_list);
            spnCityCommon.setAdapter(City_adapter);
            int defaultcitypos = City_adapter.getPosition(defaultcity);
            spnCityCommon.setSelection(defaultcitypos);
            // Lists recreated for this view, so any rows from an earlier view of page 3 are gone.
            package_idAll = new ArrayList<String>();
            labidAll = new ArrayList<String>();
            logoAll = new ArrayList<String>();
            labnameAll = new ArrayList<String>();
            packagenameAll = new ArrayList<String>();
            AmountAll = new ArrayList<String>();
            DiscountedAmountAll = new ArrayList<String>();
            TestCountAll = new ArrayList<String>();
            addressAll = new ArrayList<String>();
            cityAll = new ArrayList<String>();
            pincodeAll  = new  ArrayList<String>();
            TestNameAll = new ArrayList<String>();
            SubTestNameAll = new ArrayList<String>();
            showPrice  = new ArrayList<String>();
            paymentType  = new ArrayList<String>();
            terms_and_condition  = new ArrayList<String>();
            packagetype = new ArrayList<String>();
            spnCityCommon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.isConnectingToInternet()) {
                            package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                            cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                            lvCommonresult.setAdapter(null); lvCommonresult.setVisibility(View.GONE);
                            txtNoRecordsFound.setText("Fetching Details Please Wait");
                            txtNoRecordsFound.setVisibility(View.VISIBLE);
                            (packageLoad = new LoadCommonPackage()).execute(spnCityCommon.getSelectedItem().toString(),"Common");
                        } else {  Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show(); }
                    }
                    else {  lvCommonresult.setAdapter(null); lvCommonresult.setVisibility(View.GONE);  txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);  }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {   }
            });
            return cview;
        }
        else if(mPage==4){
            // Page 4: same flow with the corporate layout, LoadCorporatePackage and Type
            // "Corporate".
            Log.d("CALLV->","CORPORATE");
            View cview = inflater.inflate(R.layout.fragment_corporatepackage, container, false);
            spnCityCorporate = (Spinner)cview.findViewById(R.id.spnCityCorporate);
            lvCorporateresult = (ListView)cview.findViewById(R.id.lvCorporateresult);
            txtNoRecordsFound = (TextView)cview.findViewById(R.id.txtNoRecordsFound);
            txtNoRecordsFound.setText("Fetching Details Please Wait");
            ArrayList<GetterSetter> arr_gs_location = controller.getAllLocation();
            city_list=new String[arr_gs_location.size()+1];
            city_list[0] = "Select City";
            for(int i=0;i<arr_gs_location.size();i++)
            {
                GetterSetter gs = new  GetterSetter();
                gs = arr_gs_location.get(i);
                Log.d("CITY",gs.getCityName());
                city_list[i+1] = gs.getCityName();
            }
            City_adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,city_list);
            spnCityCorporate.setAdapter(City_adapter);
            int defaultcitypos = City_adapter.getPosition(defaultcity);
            spnCityCorporate.setSelection(defaultcitypos);
            // Lists recreated for this view, so any rows from an earlier view of page 4 are gone.
            package_idAll = new ArrayList<String>();
            labidAll = new ArrayList<String>();
            logoAll = new ArrayList<String>();
            labnameAll = new ArrayList<String>();
            packagenameAll = new ArrayList<String>();
            AmountAll = new ArrayList<String>();
            DiscountedAmountAll = new ArrayList<String>();
            TestCountAll = new ArrayList<String>();
            addressAll = new ArrayList<String>();
            cityAll = new ArrayList<String>();
            pincodeAll  = new  ArrayList<String>();
            TestNameAll = new ArrayList<String>();
            SubTestNameAll = new ArrayList<String>();
            showPrice  = new ArrayList<String>();
            paymentType  = new ArrayList<String>();
            terms_and_condition  = new ArrayList<String>();
            packagetype = new ArrayList<String>();
            spnCityCorporate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.isConnectingToInternet()) {
                            package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                            cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                            lvCorporateresult.setAdapter(null); lvCorporateresult.setVisibility(View.GONE);
                            txtNoRecordsFound.setText("Fetching Details Please Wait");
                            txtNoRecordsFound.setVisibility(View.VISIBLE);
                            (packageLoad = new LoadCorporatePackage()).execute(spnCityCorporate.getSelectedItem().toString(),"Corporate");
                        } else {  Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show(); }
                    }
                    else {  lvCorporateresult.setAdapter(null);  lvCorporateresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);}
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {   }
            });
            return cview;
        }
        else{
            // A page outside 1 to 4 gets no view at all, so nothing is drawn for it.
            return null;
        }

    }

    /**
     * Handles a row button: value "Details" shows the package's tests in a dialog, any other value
     * opens HealthPackageAppointment for that row. position indexes the parallel lists directly,
     * so it is only valid while they still hold the rows the adapter was built from; a new city
     * selection clears them and detaches the adapter first.
     */
    @Override
    public void onButtonClickListner(int position, String value,String tabname){
        if(value.equals("Details")){
            // Testname is a comma-separated list of test names used in order; SubPackage is a
            // comma-separated token stream saying how to nest them.
            String[] separated = TestNameAll.get(position).split(",");
            // li_cnt is 1 once a group's nested <ul> has received a child item and still needs
            // "</ul></li>" before the next YES or NO token.
            String ul_li_str = "<ul>";int li_cnt = 0;
            String[] header_tests = SubTestNameAll.get(position).split(",");
            int cnt = 0;
            // Empty tokens are skipped; NO takes the next test name as a plain item, YES takes the
            // next one and opens a nested list, and any other token becomes a literal child item.
            // For Testname "Blood Panel,Sugar" and SubPackage "YES,CBC,ESR,NO" the result is
            // <ul><li>Blood Panel<ul><li>CBC</li><li>ESR</li></ul></li><li>Sugar</li></ul>.
            for(String header_test : header_tests){
                if(!header_test.equals("")) {
                    if(header_test.equals("NO")){
                        if(li_cnt==1){
                            ul_li_str = ul_li_str + "</ul></li>";li_cnt=0;
                        }
                        // cnt advances only on YES and NO, so a SubPackage value must hold no more
                        // YES/NO tokens than Testname has names, or separated[cnt] throws
                        // ArrayIndexOutOfBoundsException.
                        ul_li_str = ul_li_str + "<li>"+separated[cnt]+"" +
                                "</li>";
                        cnt++;
                    }
                    else if(header_test.equals("YES")){
                        if(li_cnt==1){
                            ul_li_str = ul_li_str + "</ul></li>";li_cnt=0;
                        }
                        ul_li_str = ul_li_str + "<li>"+separated[cnt]+"<ul>";
                        cnt++;
                    }
                    else{
                        // Literal tokens are written as given and do not move cnt, so they never
                        // consume a name from Testname.
                        ul_li_str = ul_li_str+ "<li>"+header_test+"</li>";li_cnt=1;
                    }
                }
            }
            // Closes the outer list opened with "<ul>" at the start.
            ul_li_str = ul_li_str + "</ul>";
            Log.d("UL",ul_li_str);


            // A new dialog is built on every tap and only the Close button's listener holds it.
            final Dialog dialog1 = new Dialog(getActivity());
            // Hide the Title Bar
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setContentView must come after requestWindowFeature, since a window feature cannot
            // be requested once content is set.
            dialog1.setContentView(R.layout.packagetestlist);
            // Custom TextView for the dialog title
            TextView txtTitle = (TextView) dialog1.findViewById(R.id.txtTitle);
            WebView webView = (WebView) dialog1.findViewById(R.id.webView);

            // The nested <ul> markup built above gives the grouped layout; the WebView draws the
            // bullets and indentation.
            webView.loadData(ul_li_str, "text/html", "utf-8");
            txtTitle.setText("Test's Included in Package :");
            Button txtOk = (Button) dialog1.findViewById(R.id.txtOK);
            txtOk.setText("Close");
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
        else{
            // Every extra comes from the same index in the parallel lists, including
            // package_idAll, labidAll and packagetype, which the adapter never receives.
            Intent next=new Intent(getActivity(),HealthPackageAppointment.class);
            Bundle args=new Bundle();
            args.putString("TestName",packagenameAll.get(position));
            args.putString("LabID",labidAll.get(position));
            args.putString("LabName",labnameAll.get(position));
            args.putString("Location",cityAll.get(position));
            args.putString("ShowPrice",showPrice.get(position));
            args.putString("PaymentType",paymentType.get(position));
            args.putString("TnC",terms_and_condition.get(position));
            args.putString("PackageID",package_idAll.get(position));
            args.putString("packagetype",packagetype.get(position));
            next.putExtras(args);
            startActivity(next);
        }

    }

    /**
     * Loads corporate packages for one city: onPreExecute runs on the UI thread, doInBackground
     * posts and parses off it, and onPostExecute redraws lvCorporateresult only if this is still
     * the newest load.
     */
    class LoadCorporatePackage extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("CALL->","CORPORATE");
            // Sets a process-wide system property that turns off HTTP keep-alive for connections
            // opened afterwards, not just this request.
            System.setProperty("http.keepAlive", "false");
        }

        @Override
        protected String doInBackground(String... args) {
            // args[0] is the city and args[1] the type, in the order the spinner listener passes
            // them.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Type", args[1]));
            params.add(new BasicNameValuePair("City", args[0]));
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url_all_package, "POST", params);
            try
            {
                // If the "response" array is missing, JSONException skips this task's clear and
                // the loop below, leaving the lists as they were.
                package_list = json.getJSONArray("response");
                // Clears again on the background thread: the default execute() runs tasks one at a
                // time, so an earlier city's task may have refilled the lists after the listener
                // cleared them, and this drops those rows before adding new ones.
                package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                // One package per array element; each field goes to its list at the same index,
                // and getString throws on a missing field, ending the loop with the rows added so
                // far.
                for (int i = 0; i < package_list.length(); i++) {
                    JSONObject c = package_list.getJSONObject(i);
                    package_idAll.add(c.getString("PackageID"));
                    packagenameAll.add(c.getString("Package_Name"));
                    labidAll.add(c.getString("LabID"));
                    // The stored logo entry is the Config.host result for a fixed base joined with
                    // the server's Logo value.
                    logoAll.add(Config.host("https://www.labportal.example/admin/")+c.getString("Logo"));
                    labnameAll.add(c.getString("LabName"));
                    addressAll.add(c.getString("Address"));
                    cityAll.add(c.getString("City"));
                    pincodeAll.add(c.getString("Pincode"));
                    AmountAll.add(c.getString("OG_Price"));
                    DiscountedAmountAll.add(c.getString("Package_Price"));
                    TestNameAll.add(c.getString("Testname"));
                    TestCountAll.add(c.getString("Count"));
                    SubTestNameAll.add(c.getString("SubPackage"));
                    showPrice.add(c.getString("ShowPrice"));
                    paymentType.add(c.getString("PaymentType"));
                    terms_and_condition.add(c.getString("TermsAndConditions"));
                    packagetype.add(c.getString("PackageType"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute reads the shared lists instead.
            return null;
        }

        protected void onPostExecute(String file_url)
        {
            // A later city's load has replaced this one, and its rows fill the lists now.
            if (this != packageLoad) return;
            try {
                // labnameAll's size stands for the row count; zero rows, including after a failed
                // parse, show "No Records Found".
                if (labnameAll.size() > 0) {
                    // Thirteen of the lists go to the adapter, along with the label "Corporate"
                    // placed between the prices and showPrice.
                    packageCustomList = new PackageCustomList(getActivity(), packagenameAll, labnameAll, logoAll, addressAll, cityAll, pincodeAll,TestCountAll,TestNameAll,AmountAll,DiscountedAmountAll,"Corporate",showPrice,paymentType,terms_and_condition);
                    // Registers the fragment so the adapter's row buttons reach
                    // onButtonClickListner with the row position.
                    packageCustomList.setCustomButtonListner(HealthPackagePageFragment.this);
                    lvCorporateresult.setAdapter(null);
                    // The list is shown and the status text hidden only after the new adapter is
                    // attached.
                    lvCorporateresult.setAdapter(packageCustomList); lvCorporateresult.setVisibility(View.VISIBLE);txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvCorporateresult.setAdapter(null); lvCorporateresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // Any exception while building or attaching the adapter falls back to the same
                // empty state as zero rows.
                lvCorporateresult.setAdapter(null); lvCorporateresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same steps as LoadCorporatePackage, but started from page 3 with Type "Common" and drawing
     * into lvCommonresult.
     */
    class LoadCommonPackage extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("CALL->","COMMON");
            // The keep-alive property is set on every load, by each task's onPreExecute.
            System.setProperty("http.keepAlive", "false");
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Type", args[1]));
            params.add(new BasicNameValuePair("City", args[0]));
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url_all_package, "POST", params);
            try
            {
                // A response without the "response" array ends parsing here, so the lists keep
                // their contents from before this task.
                package_list = json.getJSONArray("response");
                // Needed because the spinner can fire again while a task runs; the later task's
                // clear drops the earlier city's rows before its own are added.
                package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                // For a response with two packages, and every field present, each of the seventeen
                // lists ends with two entries in array order.
                for (int i = 0; i < package_list.length(); i++) {
                    JSONObject c = package_list.getJSONObject(i);
                    package_idAll.add(c.getString("PackageID"));
                    packagenameAll.add(c.getString("Package_Name"));
                    labidAll.add(c.getString("LabID"));
                    logoAll.add(Config.host("https://www.labportal.example/admin/")+c.getString("Logo"));
                    labnameAll.add(c.getString("LabName"));
                    addressAll.add(c.getString("Address"));
                    cityAll.add(c.getString("City"));
                    pincodeAll.add(c.getString("Pincode"));
                    AmountAll.add(c.getString("OG_Price"));
                    DiscountedAmountAll.add(c.getString("Package_Price"));
                    TestNameAll.add(c.getString("Testname"));
                    TestCountAll.add(c.getString("Count"));
                    SubTestNameAll.add(c.getString("SubPackage"));
                    showPrice.add(c.getString("ShowPrice"));
                    paymentType.add(c.getString("PaymentType"));
                    terms_and_condition.add(c.getString("TermsAndConditions"));
                    packagetype.add(c.getString("PackageType"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null result; the shared lists carry the parsed rows to onPostExecute.
            return null;
        }

        protected void onPostExecute(String file_url)
        {
            // A later city's load has replaced this one, and its rows fill the lists now.
            if (this != packageLoad) return;
            try {
                if (labnameAll.size() > 0) {
                    // A new adapter is built for each load rather than updated in place, and the
                    // setAdapter calls below replace the old one.
                    packageCustomList = new PackageCustomList(getActivity(), packagenameAll, labnameAll, logoAll, addressAll, cityAll, pincodeAll,TestCountAll,TestNameAll,AmountAll,DiscountedAmountAll,"Common",showPrice,paymentType,terms_and_condition);
                    packageCustomList.setCustomButtonListner(HealthPackagePageFragment.this);
                    lvCommonresult.setAdapter(null);
                    lvCommonresult.setAdapter(packageCustomList); lvCommonresult.setVisibility(View.VISIBLE);txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvCommonresult.setAdapter(null); lvCommonresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // Errors while drawing fall back to the empty state.
                lvCommonresult.setAdapter(null); lvCommonresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page 2's loader: posts Type "Women" and fills lvWomenresult, otherwise the same as
     * LoadCorporatePackage.
     */
    class LoadWomenPackage extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("CALL->","WOMEN");
            // Turns keep-alive off process-wide before the women request.
            System.setProperty("http.keepAlive", "false");
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Type and City are the only posted fields; the endpoint is shared by all four
            // loaders.
            params.add(new BasicNameValuePair("Type", args[1]));
            params.add(new BasicNameValuePair("City", args[0]));
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url_all_package, "POST", params);
            try
            {
                // Without a "response" array JSONException is caught below and only its stack
                // trace is printed.
                package_list = json.getJSONArray("response");
                // Background clear so rows from an earlier women load that finished late are not
                // mixed with this city's rows.
                package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                // Each field lands at the same index across the lists, which keeps row positions
                // valid for the adapter and click handler.
                for (int i = 0; i < package_list.length(); i++) {
                    JSONObject c = package_list.getJSONObject(i);
                    package_idAll.add(c.getString("PackageID"));
                    packagenameAll.add(c.getString("Package_Name"));
                    labidAll.add(c.getString("LabID"));
                    logoAll.add(Config.host("https://www.labportal.example/admin/")+c.getString("Logo"));
                    labnameAll.add(c.getString("LabName"));
                    addressAll.add(c.getString("Address"));
                    cityAll.add(c.getString("City"));
                    pincodeAll.add(c.getString("Pincode"));
                    AmountAll.add(c.getString("OG_Price"));
                    DiscountedAmountAll.add(c.getString("Package_Price"));
                    TestNameAll.add(c.getString("Testname"));
                    TestCountAll.add(c.getString("Count"));
                    SubTestNameAll.add(c.getString("SubPackage"));
                    showPrice.add(c.getString("ShowPrice"));
                    paymentType.add(c.getString("PaymentType"));
                    terms_and_condition.add(c.getString("TermsAndConditions"));
                    packagetype.add(c.getString("PackageType"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The lists, not this return value, carry the rows to onPostExecute.
            return null;
        }

        protected void onPostExecute(String file_url)
        {
            // A later city's load has replaced this one, and its rows fill the lists now.
            if (this != packageLoad) return;
            try {
                // Zero rows show the empty state instead of an empty list.
                if (labnameAll.size() > 0) {
                    // Same thirteen lists as the other loaders, with the label "Women".
                    packageCustomList = new PackageCustomList(getActivity(), packagenameAll, labnameAll, logoAll, addressAll, cityAll, pincodeAll,TestCountAll,TestNameAll,AmountAll,DiscountedAmountAll,"Women",showPrice,paymentType,terms_and_condition);
                    packageCustomList.setCustomButtonListner(HealthPackagePageFragment.this);
                    lvWomenresult.setAdapter(null);
                    lvWomenresult.setAdapter(packageCustomList); lvWomenresult.setVisibility(View.VISIBLE);txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvWomenresult.setAdapter(null); lvWomenresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // Errors while drawing fall back to the empty state.
                lvWomenresult.setAdapter(null); lvWomenresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page 1's loader: posts Type "All" and draws into lvAllresult, otherwise the same as
     * LoadCorporatePackage.
     */
    class LoadAllPackage extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("CALL->","ALL");
            // Keep-alive is turned off process-wide before the request.
            System.setProperty("http.keepAlive", "false");
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Type", args[1]));
            // City comes from args[0], the spinner's selected name; Type is the fixed "All".
            params.add(new BasicNameValuePair("City", args[0]));
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url_all_package, "POST", params);
            try
            {
                // Without a "response" array the catch below prints the trace and the lists keep
                // their earlier contents.
                package_list = json.getJSONArray("response");
                // Background clear drops rows an earlier "All" task may have added after the
                // listener's clear.
                package_idAll.clear();labidAll.clear(); logoAll.clear(); labnameAll.clear(); packagenameAll.clear(); AmountAll.clear(); DiscountedAmountAll.clear(); TestCountAll.clear(); addressAll.clear();
                cityAll.clear(); pincodeAll.clear();  TestNameAll.clear();  SubTestNameAll.clear();  showPrice.clear(); paymentType.clear(); terms_and_condition.clear(); packagetype.clear();
                for (int i = 0; i < package_list.length(); i++) {
                    JSONObject c = package_list.getJSONObject(i);
                    package_idAll.add(c.getString("PackageID"));
                    packagenameAll.add(c.getString("Package_Name"));
                    labidAll.add(c.getString("LabID"));
                    // Logo entries are built the same way in all four loaders.
                    logoAll.add(Config.host("https://www.labportal.example/admin/")+c.getString("Logo"));
                    labnameAll.add(c.getString("LabName"));
                    addressAll.add(c.getString("Address"));
                    cityAll.add(c.getString("City"));
                    pincodeAll.add(c.getString("Pincode"));
                    AmountAll.add(c.getString("OG_Price"));
                    DiscountedAmountAll.add(c.getString("Package_Price"));
                    TestNameAll.add(c.getString("Testname"));
                    TestCountAll.add(c.getString("Count"));
                    SubTestNameAll.add(c.getString("SubPackage"));
                    showPrice.add(c.getString("ShowPrice"));
                    paymentType.add(c.getString("PaymentType"));
                    terms_and_condition.add(c.getString("TermsAndConditions"));
                    packagetype.add(c.getString("PackageType"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null result; onPostExecute reads the lists.
            return null;
        }

        protected void onPostExecute(String file_url)
        {
            // A later city's load has replaced this one, and its rows fill the lists now.
            if (this != packageLoad) return;
            try {
                // labnameAll's size decides between the list and the empty-state text.
                if (labnameAll.size() > 0) {
                    // Adapter built from the thirteen display lists with the label "All".
                    packageCustomList = new PackageCustomList(getActivity(), packagenameAll, labnameAll, logoAll, addressAll, cityAll, pincodeAll,TestCountAll,TestNameAll,AmountAll,DiscountedAmountAll,"All",showPrice,paymentType,terms_and_condition);
                    packageCustomList.setCustomButtonListner(HealthPackagePageFragment.this);
                    lvAllresult.setAdapter(null);
                    // Shows the list and hides the status text once the adapter is attached.
                    lvAllresult.setAdapter(packageCustomList); lvAllresult.setVisibility(View.VISIBLE);txtNoRecordsFound.setVisibility(View.GONE);
                } else {
                    lvAllresult.setAdapter(null); lvAllresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // Any failure while drawing shows the empty state.
                lvAllresult.setAdapter(null); lvAllresult.setVisibility(View.GONE); txtNoRecordsFound.setText("No Records Found"); txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
        }
    }
}
