/*
 * Shows one tab of a user's booking history, the tab chosen by a page number passed through
 * newInstance. onCreate reads the user id from SqlController, and onCreateView inflates the page's
 * layout, wires a search box and row clicks, then starts MyBookingHistory. That task fetches one
 * category of bookings on a worker thread into five parallel arrays and, back on the UI thread,
 * binds them to a MyBookingCustomList adapter. Typing builds filtered copies of the arrays and
 * swaps the adapter, search_flag tells the click handler which arrays list positions refer to, and
 * a clicked row is saved to preferences before HistoryDetailsActivity opens.
 */
package com.pritenor.cnc;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between the UI-thread listeners and the background task: doInBackground
 * assigns and fills new arrays, and onPostExecute and afterTextChanged build adapters from
 * whatever arrays the fields hold at that moment.
 */
public class MyBookingPageFragment extends Fragment {

    /**
     * Name of the private preference file that row clicks write the selected booking into; being
     * public and static, other classes can open the same file by this name.
     */
    public static String pref_name = "My_Booking";
    ListView lvresult;
    String preference;
    EditText txtSearch;
    /**
     * Adapter currently on the list; it is replaced with a new instance, not updated, each time
     * the list contents change.
     */
    MyBookingCustomList bcl_obj;
    /**
     * First of five parallel arrays filled by doInBackground, one slot per element of the server's
     * "response" array; index i in each refers to the same booking, and slots whose row had a
     * success value other than 1 stay null.
     */
    String appointmentid[];
    String testname[];
    String labname[];
    String appointmentdate[];
    String bookingname[];
    /**
     * Preferences handle and editor, reopened on every row click rather than kept from an earlier
     * click.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * User id taken from the first SqlController record in onCreate and sent as the userid query
     * parameter; it is empty until onCreate runs.
     */
    String id = "";
    SqlController sqlController;
    // Progress Dialog
    private ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    // url to get the booking history
    private static String url_booking_history = Config.Server_URL+"booking_history.php";

    // bookings JSONArray
    JSONArray tests = null;
    /**
     * Last parsed server reply, overwritten by each load.
     */
    JSONObject json;

    /**
     * Full-array row indices, stored as decimal strings, that matched the current search text;
     * cleared at the start of each search and kept free of duplicates.
     */
    ArrayList<String> searched_id = new ArrayList<>();
    /**
     * True while the list shows the search_ arrays, so a click position must index those instead
     * of the full arrays; set back to false when the search text is cleared or a load finishes
     * with rows.
     */
    Boolean search_flag = false;
    /**
     * Set by onPostExecute once a load returns at least one row; until then non-empty search text
     * is ignored, because the full arrays may not exist yet.
     */
    boolean search_flag_for_no_records = false;
    /**
     * Filtered copies built by the search, in the same order as searched_id, so list position p
     * maps to full-array index searched_id.get(p).
     */
    String search_appointmentid[];
    String search_testname[];
    String search_labname[];
    String search_appointmentdate[];
    String search_bookingname[];
    /**
     * Shown in place of the list when a load returns no rows or fails, and hidden again when rows
     * arrive.
     */
    TextView txtNoRecordsFound;

    /**
     * Bundle key for the page number; 1 requests the "Test" category, 2 "HealthPackage" and 3
     * "ImagingTest" in onCreateView.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Page number read from the arguments; any value other than 1, 2 or 3 leaves view null in
     * onCreateView, so the fragment has no view.
     */
    private int mPage;

    /**
     * The page number goes into the arguments rather than a constructor parameter, because the
     * framework keeps a fragment's arguments when it recreates it through the no-argument
     * constructor.
     */
    public static MyBookingPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        MyBookingPageFragment fragment = new MyBookingPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds the page only when the fragment was built by newInstance; it must
        // be read here because onCreateView branches on it.
        mPage = getArguments().getInt(ARG_PAGE);

        sqlController = new SqlController(getActivity());
        // id has to be set before onCreateView starts the download, because doInBackground places
        // it in the request URL.
        GetterSetter gs = sqlController.getDetails().get(0); // returns the first object GetterSetter
        id=gs.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // All three branches build the same UI with their own layout, list id, category sent to
        // the server and "TestDetails" value saved on click; page 1 uses "Test" and "Tests".
        if (mPage == 1) {
            view = inflater.inflate(R.layout.fragment_test, container, false);
            txtSearch = (EditText) view.findViewById(R.id.txtSearch); //this reference to edittext is retrieved from view
            lvresult = (ListView) view.findViewById(R.id.lv_testbookinghistory); //this reference to listview is retrieved from view
            txtNoRecordsFound = (TextView) view.findViewById(R.id.txtNoRecordsFound);

            Drawable imgsearch = getResources().getDrawable(R.drawable.search_black); //get the search icon to be shown as "Search" image of EditText
            // setCompoundDrawables uses the drawable's current bounds instead of its intrinsic
            // size, so they are set to a 60 by 60 pixel box first; the icon goes in the right-hand
            // slot.
            imgsearch.setBounds(0, 0, 60, 60);
            txtSearch.setCompoundDrawables(null, null, imgsearch, null);    //show "Search" image in the EditText

            // Connectivity is checked again on every click, and when none is found a toast is
            // shown instead of opening the details screen.
            lvresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectionDetector cd = new ConnectionDetector(getActivity());
                    Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
                    if (isInternetPresent) {
                        // search_flag matches the adapter now on the list: when false that adapter
                        // was built from the full arrays, so position indexes them directly.
                        if (!search_flag) {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", appointmentid[position]);
                            editor.putString("TestName", testname[position]);
                            editor.putString("LabName", labname[position]);
                            editor.putString("BookingName", bookingname[position]);
                            editor.putString("AppointmentDate", appointmentdate[position]);
                            editor.putString("TestDetails", "Tests");
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the values can be read as soon as the next
                            // activity starts.
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            // Custom enter and exit animations are passed as activity options with
                            // the start request.
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        } else {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", search_appointmentid[position]);
                            editor.putString("TestName", search_testname[position]);
                            editor.putString("LabName", search_labname[position]);
                            editor.putString("BookingName", search_bookingname[position]);
                            editor.putString("AppointmentDate", search_appointmentdate[position]);
                            editor.putString("TestDetails", "Tests");
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            txtSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Runs after every edit: an empty box restores the full list, anything else
                // filters, but filtering happens only after a load has set
                // search_flag_for_no_records.
                public void afterTextChanged(Editable s) {
                    if (txtSearch.getText().toString().equals("")) {
                        search_flag = false;
                        try {
                            // Before the first load completes labname is still null; the exception
                            // from reading its length falls into the empty catch and the list
                            // stays as it is.
                            if (labname.length > 0) {
                                lvresult.setVisibility(View.VISIBLE);
                                bcl_obj = new MyBookingCustomList(getActivity(), testname, labname, bookingname, appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                                lvresult.setAdapter(bcl_obj); //set the list to Listview
                            }
                        } catch (Exception e) {

                        }
                    } else if(search_flag_for_no_records) {
                        // The text is trimmed and, like each field, lower-cased, so matching is a
                        // case-insensitive substring test; text of only spaces trims to "" and
                        // matches every filled row.
                        String search_text = txtSearch.getText().toString().trim();
                        search_flag = true;
                        searched_id.clear();
                        // Each filled row is tested against test name, lab name, booking name and
                        // appointment date; a row matching several fields is added once, and rows
                        // go in ascending index order. Searching "city" with labname {"City
                        // Lab","Apex","City Care"} and no other matches gives searched_id
                        // ["0","2"].
                        for (int i = 0; i < testname.length; i++) {
                            // A row whose success flag was not 1 was left unfilled.
                            if (testname[i] == null) continue;
                            if (testname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (labname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (bookingname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (appointmentdate[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                        }
                        // Arrays are sized to the match count; zero matches gives empty arrays and
                        // an empty list while search_flag stays true.
                        search_appointmentid = new String[searched_id.size()];
                        search_testname = new String[searched_id.size()];
                        search_labname = new String[searched_id.size()];
                        search_bookingname = new String[searched_id.size()];
                        search_appointmentdate = new String[searched_id.size()];
                        // Each match's five fields are copied by parsing its stored index back to
                        // an int.
                        for (int i = 0; i < searched_id.size(); i++) {
                            search_appointmentid[i] = appointmentid[Integer.parseInt(searched_id.get(i))];
                            search_testname[i] = testname[Integer.parseInt(searched_id.get(i))];
                            search_labname[i] = labname[Integer.parseInt(searched_id.get(i))];
                            search_bookingname[i] = bookingname[Integer.parseInt(searched_id.get(i))];
                            search_appointmentdate[i] = appointmentdate[Integer.parseInt(searched_id.get(i))];
                        }
                        try {
                            // A fresh adapter is built on every keystroke rather than filtering
                            // the previous one.
                            bcl_obj = new MyBookingCustomList(getActivity(), search_testname, search_labname, search_bookingname, search_appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                            lvresult.setAdapter(bcl_obj); //set the list to Listview
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // The download starts only when a connection is detected; otherwise the arrays stay
            // null, search stays disabled and only the toast appears.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
            if (isInternetPresent) {
                // The argument becomes the preference query parameter in doInBackground.
                new MyBookingHistory().execute("Test");
            } else {
                Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }

        }
        else if (mPage == 2) {
            // Page 2 repeats page 1 with the health-package layout and list, requests
            // "HealthPackage" and saves "Package" as TestDetails.
            view = inflater.inflate(R.layout.fragment_health_package, container, false);
            txtSearch = (EditText) view.findViewById(R.id.txtSearch); //this reference to edittext is retrieved from view
            lvresult = (ListView) view.findViewById(R.id.lv_healthpackagebookinghistory); //this reference to listview is retrieved from view
            txtNoRecordsFound = (TextView) view.findViewById(R.id.txtNoRecordsFound);

            Drawable imgsearch = getResources().getDrawable(R.drawable.search_black); //get the search icon to be shown as "Search" image of EditText
            imgsearch.setBounds(0, 0, 60, 60);
            txtSearch.setCompoundDrawables(null, null, imgsearch, null);    //show "Search" image in the EditText

            lvresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectionDetector cd = new ConnectionDetector(getActivity());
                    Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
                    if (isInternetPresent) {
                        // Same choice of array set as on page 1, driven by the shared search_flag.
                        if (!search_flag) {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", appointmentid[position]);
                            editor.putString("TestName", testname[position]);
                            editor.putString("LabName", labname[position]);
                            editor.putString("BookingName", bookingname[position]);
                            editor.putString("AppointmentDate", appointmentdate[position]);
                            editor.putString("TestDetails", "Package");
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        } else {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", search_appointmentid[position]);
                            editor.putString("TestName", search_testname[position]);
                            editor.putString("LabName", search_labname[position]);
                            editor.putString("BookingName", search_bookingname[position]);
                            editor.putString("AppointmentDate", search_appointmentdate[position]);
                            editor.putString("TestDetails", "Package");
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            txtSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Same restore-or-filter logic as page 1, over the arrays loaded for this
                    // page.
                    if (txtSearch.getText().toString().equals("")) {
                        search_flag = false;
                        try {
                            if (labname.length > 0) {
                                lvresult.setVisibility(View.VISIBLE);
                                bcl_obj = new MyBookingCustomList(getActivity(), testname, labname, bookingname, appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                                lvresult.setAdapter(bcl_obj); //set the list to Listview
                            }
                        }
                        catch (Exception e) {

                        }
                    } else if(search_flag_for_no_records) {
                        String search_text = txtSearch.getText().toString().trim();
                        search_flag = true;
                        searched_id.clear();
                        for (int i = 0; i < testname.length; i++) {
                            // A row whose success flag was not 1 was left unfilled.
                            if (testname[i] == null) continue;
                            if (testname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (labname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (bookingname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (appointmentdate[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                        }
                        search_appointmentid = new String[searched_id.size()];
                        search_testname = new String[searched_id.size()];
                        search_labname = new String[searched_id.size()];
                        search_bookingname = new String[searched_id.size()];
                        search_appointmentdate = new String[searched_id.size()];
                        for (int i = 0; i < searched_id.size(); i++) {
                            search_appointmentid[i] = appointmentid[Integer.parseInt(searched_id.get(i))];
                            search_testname[i] = testname[Integer.parseInt(searched_id.get(i))];
                            search_labname[i] = labname[Integer.parseInt(searched_id.get(i))];
                            search_bookingname[i] = bookingname[Integer.parseInt(searched_id.get(i))];
                            search_appointmentdate[i] = appointmentdate[Integer.parseInt(searched_id.get(i))];
                        }
                        try {
                            bcl_obj = new MyBookingCustomList(getActivity(), search_testname, search_labname, search_bookingname, search_appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                            lvresult.setAdapter(bcl_obj); //set the list to Listview
                        }
                        catch (Exception e) {

                        }
                    }
                }
            });

            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
            if (isInternetPresent) {
                // Requests the "HealthPackage" category for this page.
                new MyBookingHistory().execute("HealthPackage");
            } else {
                Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        }
        else if (mPage == 3) {
            // Page 3 repeats the pattern with the imaging layout and list, requests "ImagingTest"
            // and saves "Imaging" as TestDetails.
            view = inflater.inflate(R.layout.fragment_imaging_test, container, false);
            txtSearch = (EditText) view.findViewById(R.id.txtSearch); //this reference to edittext is retrieved from view
            lvresult = (ListView) view.findViewById(R.id.lv_imagingtestbookinghistory); //this reference to listview is retrieved from view
            txtNoRecordsFound = (TextView) view.findViewById(R.id.txtNoRecordsFound);

            Drawable imgsearch = getResources().getDrawable(R.drawable.search_black); //get the search icon to be shown as "Search" image of EditText
            imgsearch.setBounds(0, 0, 60, 60);
            txtSearch.setCompoundDrawables(null, null, imgsearch, null);    //show "Search" image in the EditText

            lvresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectionDetector cd = new ConnectionDetector(getActivity());
                    Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
                    if (isInternetPresent) {
                        if (!search_flag) {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", appointmentid[position]);
                            editor.putString("TestName", testname[position]);
                            editor.putString("LabName", labname[position]);
                            editor.putString("BookingName", bookingname[position]);
                            editor.putString("AppointmentDate", appointmentdate[position]);
                            editor.putString("TestDetails", "Imaging");
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        } else {
                            sharedPreferences = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("AppointmentID", search_appointmentid[position]);
                            editor.putString("TestName", search_testname[position]);
                            editor.putString("LabName", search_labname[position]);
                            editor.putString("BookingName", search_bookingname[position]);
                            editor.putString("AppointmentDate", search_appointmentdate[position]);
                            editor.putString("TestDetails", "Imaging");
                            editor.apply();
                            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(), R.animator.enter, R.animator.exit).toBundle();
                            getActivity().startActivity(i, bundle);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            txtSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (txtSearch.getText().toString().equals("")) {
                        search_flag = false;
                        try {
                            // Unlike pages 1 and 2 the list's visibility is not set here; it is
                            // left as onPostExecute set it.
                            if (labname.length > 0) {
                                bcl_obj = new MyBookingCustomList(getActivity(), testname, labname, bookingname, appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                                lvresult.setAdapter(bcl_obj); //set the list to Listview
                            }
                        }
                        catch (Exception e) {

                        }
                    } else if(search_flag_for_no_records) {
                        String search_text = txtSearch.getText().toString().trim();
                        search_flag = true;
                        searched_id.clear();
                        for (int i = 0; i < testname.length; i++) {
                            // A row whose success flag was not 1 was left unfilled.
                            if (testname[i] == null) continue;
                            if (testname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (labname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (bookingname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                            if (appointmentdate[i].toLowerCase().contains(search_text.toLowerCase())) {
                                int index = i;
                                if (!searched_id.contains("" + index)) {
                                    searched_id.add("" + index);
                                }
                            }
                        }
                        search_appointmentid = new String[searched_id.size()];
                        search_testname = new String[searched_id.size()];
                        search_labname = new String[searched_id.size()];
                        search_bookingname = new String[searched_id.size()];
                        search_appointmentdate = new String[searched_id.size()];
                        for (int i = 0; i < searched_id.size(); i++) {
                            search_appointmentid[i] = appointmentid[Integer.parseInt(searched_id.get(i))];
                            search_testname[i] = testname[Integer.parseInt(searched_id.get(i))];
                            search_labname[i] = labname[Integer.parseInt(searched_id.get(i))];
                            search_bookingname[i] = bookingname[Integer.parseInt(searched_id.get(i))];
                            search_appointmentdate[i] = appointmentdate[Integer.parseInt(searched_id.get(i))];
                        }
                        try {
                            bcl_obj = new MyBookingCustomList(getActivity(), search_testname, search_labname, search_bookingname, search_appointmentdate); //MyBookingCustomList constructor to show your custom layout & data
                            lvresult.setAdapter(bcl_obj); //set the list to Listview
                        }
                        catch (Exception e) {

                        }
                    }
                }
            });

            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();  //Check Internet Availability using ConnectionDetector
            if (isInternetPresent) {
                // Requests the "ImagingTest" category for this page.
                new MyBookingHistory().execute("ImagingTest");
            } else {
                Toast.makeText(getActivity(), "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        }
        // Null when mPage is not 1, 2 or 3.
        return view;
    }

    /**
     * Fetches one category of bookings for the current user, the category being the single execute
     * argument. onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
     * thread; results pass between them through the fragment's fields, since the returned value is
     * null.
     */
    class MyBookingHistory extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it;
            // getActivity() must be non-null when the task starts.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading History... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting History JSON
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The URL is rebuilt on each call from the user id and the page's preference,
            // replacing the initial value of url_booking_history. params stays empty, so everything the
            // server gets is in the query string.
            url_booking_history=Config.Server_URL+"getBookingHistory.php?userid="+id+"&preference="+args[0];
            // Records the category of the latest request, for example "HealthPackage" on page 2.
            preference = args[0];
            // getting JSON string from URL
            json = jParser.makeHttpRequest(url_booking_history, "POST", params);

            // The whole reply is logged under the same tag for every category.
            Log.d("All Tests: ", json.toString());
            try {
                // Getting Array of History
                tests = json.getJSONArray("response");

                // All five arrays get the length of "response" whatever each row's success value,
                // so labname.length counts rows returned, not rows filled: rows with success 1, 0,
                // 1 give length 3 with index 1 left null.
                appointmentid = new String[tests.length()];
                testname = new String[tests.length()];
                labname = new String[tests.length()];
                bookingname = new String[tests.length()];
                appointmentdate = new String[tests.length()];

                Log.d("Tests No:", "" + tests.length());
                // looping through All History
                for (int i = 0; i < tests.length(); i++) {
                    // getJSONObject, getInt and getString throw JSONException on a non-object row
                    // or missing key; the catch then ends the loop, leaving later slots null in
                    // arrays that are already allocated.
                    JSONObject c = tests.getJSONObject(i);

                    // Storing each json item in variable
                    if (c.getInt("success") == 1) {
                        // Only rows whose success is 1 are stored, each field under the same index
                        // i.
                        appointmentid[i] = c.getString("AppointmentID");
                        testname[i] = c.getString("TestName");
                        labname[i] = c.getString("LabName");
                        bookingname[i] = c.getString("BookingName");
                        appointmentdate[i] = c.getString("AppointmentDate");
                    }
                }
            } catch (JSONException e) {
                // On a parse error the trace is printed and what was filled so far is kept; if
                // "response" itself is missing, the arrays keep their previous values, which are
                // null on the first load.
                e.printStackTrace();
            }

            // Nothing is returned; onPostExecute reads the fields instead.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
                try {
                    // Rows found shows the list and hides the no-records text; a zero-length array
                    // does the reverse, and a null labname reaches the catch, which does the same.
                    if(labname.length > 0) {
                        lvresult.setVisibility(View.VISIBLE);
                        txtNoRecordsFound.setVisibility(View.INVISIBLE);
                        bcl_obj = new MyBookingCustomList(getActivity(), testname, labname, bookingname, appointmentdate);
                        lvresult.setAdapter(null);
                        lvresult.setAdapter(bcl_obj);
                        // The full list is shown, so clicks index the full arrays again.
                        search_flag = false;
                        // Enables filtering in afterTextChanged; nothing here clears it, so after
                        // a later empty load searches run over the new zero-length arrays and find
                        // nothing.
                        search_flag_for_no_records = true;
                    }
                    else {
                        lvresult.setVisibility(View.INVISIBLE);
                        txtNoRecordsFound.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {
                    lvresult.setVisibility(View.INVISIBLE);
                    txtNoRecordsFound.setVisibility(View.VISIBLE);
                }
            // The dismiss sits outside the try, so it runs on the normal path and after the catch
            // alike.
            pDialog.dismiss();
        }
    }
}
