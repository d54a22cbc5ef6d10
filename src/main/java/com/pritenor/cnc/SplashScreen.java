/*
 * Decides at launch whether the test, imaging-test and location lists stored through SqlController
 * must be downloaded again, then opens GetStartedFirst or, offline with a zero flag, closes.
 * onCreate checks the login state first, and a logged-in user gets an unread-notification count
 * saved through SharedPrefManager before the flag check. FetchFlag reads the server's flag and
 * compares it with the stored one. When they differ, the lists download strictly one after
 * another, each task starting the next from its onPostExecute: tests, then locations, then imaging
 * tests. The shared flag field carries the server value through that chain and is written to the
 * database only at its end.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Delay in milliseconds passed to postDelayed; at 0 the navigation Runnable still runs on a
     * later pass of the main looper, after the current callback has returned, not inline.
     */
    private final int SPLASH_DISPLAY_LENGTH = 0;
    SqlController controller;
    /**
     * Server flag shared by the tasks: FetchFlag writes it on a background thread, any load task
     * resets it to "" when its JSON cannot be parsed, and LoadAllImagingTest reads it last. Each
     * task starts the next from onPostExecute, so these accesses never overlap.
     */
    String flag = "";
    /**
     * Used by FetchFlag and the three load tasks; each starts only after the previous one has
     * finished, so no two requests use this instance at once.
     */
    JSONParser jParser = new JSONParser();
    private ProgressDialog pDialog;

    JSONArray products = null,imaging_tests = null, locations = null;
    ArrayList<HashMap<String, String>> testList;

    /**
     * id is the logged-in user's id read in onCreate; notification and url are filled by
     * NotificationGlobal.
     */
    String id = "", notification = "",url = "";

    /**
     * A separate parser, used only by NotificationGlobal.
     */
    JSONParser jsonParser = new JSONParser();
    SharedPrefManager sharedPrefManager;

    /**
     * Endpoint URLs are built once, when the class is initialised, from Config.Server_URL.
     */
    private static String url_all_test = Config.Server_URL + "fetch_testlist.php";
    private static String url_all_imaging_test = Config.Server_URL + "fetch_imaging_testlist.php";
    private static String url_all_location = Config.Server_URL + "getLocations.php";
    private static String url_flag = Config.Server_URL + "getUpdateFlag.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * The row array of both test endpoints, plain and imaging, is read under this same key.
     */
    private static final String TAG_PRODUCTS = "tests";
    private static final String TAG_NAME = "TestName";

    /**
     * Each array is filled and read inside one load task's doInBackground and replaced on every
     * run.
     */
    String[] test_list,imaging_test_list,location_list,location_city_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        controller = new SqlController(getApplicationContext());
        pDialog = new ProgressDialog(SplashScreen.this);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // A positive directLogin() count sends a logged-in user through NotificationGlobal, which
        // then runs the same flag check as the else branch below.
        if (controller.directLogin() > 0) {
            List<GetterSetter> arr_gs = controller.getDetails();
            // get(0) requires getDetails() to return at least one row whenever directLogin() is
            // positive.
            GetterSetter gs = arr_gs.get(0);
            id = gs.getId();
            new NotificationGlobal().execute();
        }
        else {
            // The stored flag must be integer text, or parseInt throws NumberFormatException. With
            // 0 the app does not continue offline; with any other value it can start from the
            // lists already stored.
            int dbflag = Integer.parseInt(controller.getFlag());

            if(dbflag==0){
                // Online, FetchFlag compares the server and stored flags whatever the stored value
                // is.
                if(cd.isConnectingToInternet())
                {
                    new FetchFlag().execute();
                }
                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please Connect To Internet");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the splash is the only way out when the flag is 0 and there
                            // is no connection.
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
            else {
                if (cd.isConnectingToInternet()) {
                    new FetchFlag().execute();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Offline with a nonzero flag, the server is skipped and the next
                            // screen opens with the lists already in the database.
                            Intent i = new Intent(SplashScreen.this, GetStartedFirst.class);
                            startActivity(i);
                            overridePendingTransition(R.animator.enter, R.animator.exit);
                            // finish() removes the splash from the back stack, so Back does not
                            // return to it.
                            finish();
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }
            }
        }
    }

    /**
     * Last step of the download chain: fetches imaging test names, stores them, then commits the
     * flag and leaves the splash.
     */
    class LoadAllImagingTest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the process-wide http.keepAlive system property to false, which the JDK's
            // HttpURLConnection reads when deciding whether to reuse connections.
            System.setProperty("http.keepAlive", "false");
        }


        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_imaging_test, "POST", params);


            try {
                // A success value other than 1 skips storing entirely and leaves flag unchanged,
                // so the new flag is still saved at the end even though nothing was written here.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    // Server order is kept: imaging_test_list[i] holds row i's TestName, and a row
                    // without that key throws JSONException, which skips storing.
                    imaging_tests = json.getJSONArray(TAG_PRODUCTS);
                    imaging_test_list = new String[imaging_tests.length()];

                    for (int i = 0; i < imaging_tests.length(); i++) {
                        JSONObject c = imaging_tests.getJSONObject(i);
                        imaging_test_list[i] = c.getString(TAG_NAME);

                    }

                    ArrayList<String> list_test = new ArrayList<String>();
                    list_test.clear();
                    // This write goes through a new local SqlController, not the activity's field.
                    SqlController controller = new SqlController(getApplicationContext());

                    ArrayList<GetterSetter> arr_gs = new ArrayList<>();

                    // split comma-separated names into a list of unique test names
                    for(int i=0;i<imaging_test_list.length;i++){
                        String[] arrStr = imaging_test_list[i].split(",");
                        for (String temp_test : arrStr){
                            String trimmed = temp_test.trim();
                            if((!trimmed.equals("")) && !(list_test.contains(trimmed))){
                                list_test.add(trimmed);
                            }
                        }
                    }

                    for(int i=0; i<list_test.size();i++){
                        GetterSetter gs = new GetterSetter();
                        gs.setTestName(list_test.get(i));
                        arr_gs.add(gs);
                    }

                    // An empty result skips addAllImagingTest, so this code leaves the table
                    // untouched.
                    if (arr_gs.size() > 0) {
                        controller.addAllImagingTest(arr_gs);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                flag = "";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            // The new flag is stored only here, after all three lists have been written, so a
            // chain cut short or a list that failed to download (flag "") leaves the old flag and
            // the next launch downloads again.
            if (!flag.equals("")) controller.setFlag(flag);

            Intent i = new Intent(SplashScreen.this, GetStartedFirst.class);
            startActivity(i);
            overridePendingTransition(R.animator.enter, R.animator.exit);
            finish();
        }

    }

    /**
     * Middle step of the chain: fetches locations, stores them, then starts LoadAllImagingTest.
     */
    class LoadAllLocations extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
        }


        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            JSONObject object = jParser.makeHttpRequest(url_all_location,"POST",params);
            try {
                // Unlike the test tasks, there is no success check: rows are read straight from
                // the "response" array, and a missing array throws JSONException, which clears
                // flag.
                JSONArray usrDetails = object.getJSONArray("response");
                location_list = new String[usrDetails.length()];
                // Parallel arrays: index i of location_list and location_city_list comes from the
                // same row, and the loop below pairs them back up by that index.
                location_city_list = new String[usrDetails.length()];
                for (int i = 0; i < usrDetails.length(); i++) {
                    JSONObject jsonObject = usrDetails.getJSONObject(i);
                    location_list[i] = jsonObject.getString("LocationName");
                    location_city_list[i] = jsonObject.getString("CityName");
                }

                ArrayList<GetterSetter> arr_gs = new ArrayList<>();
                for(int i=0;i<location_list.length; i++){
                    GetterSetter gs = new GetterSetter();
                    gs.setLocationName(location_list[i]);
                    gs.setCityName(location_city_list[i]);
                    arr_gs.add(gs);
                }

                if (arr_gs.size() > 0) {
                    // Unlike the test tasks, this write uses the activity's controller field.
                    controller.addAllLocation(arr_gs);
                }
            }catch (JSONException e){
                e.printStackTrace();
                flag = "";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Runs whether or not this download succeeded; a failure shows only through flag.
            new LoadAllImagingTest().execute();
        }
    }

    /**
     * First step of the download chain, started by FetchFlag when the flags differ: fetches lab
     * test names, stores them through addAllTest, then starts LoadAllLocations.
     */
    class LoadAllTest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
        }


        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_test, "POST", params);


            // Same parsing and de-duplication as LoadAllImagingTest, against the plain test
            // endpoint.
            try {
                if (json.getInt(TAG_SUCCESS) == 1) {
                    products = json.getJSONArray(TAG_PRODUCTS);
                    test_list = new String[products.length()];

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);
                        test_list[i] = c.getString(TAG_NAME);

                    }

                    ArrayList<String> list_test = new ArrayList<String>();
                    list_test.clear();
                    SqlController controller = new SqlController(getApplicationContext());

                    ArrayList<GetterSetter> arr_gs = new ArrayList<>();

                    // split comma-separated names into a list of unique test names
                    for(int i=0;i<test_list.length;i++){
                        String[] arrStr = test_list[i].split(",");
                        for (String temp_test : arrStr){
                            String trimmed = temp_test.trim();
                            if((!trimmed.equals("")) && !(list_test.contains(trimmed))){
                                list_test.add(trimmed);
                            }
                        }
                    }

                    for(int i=0; i<list_test.size();i++){
                        GetterSetter gs = new GetterSetter();
                        gs.setTestName(list_test.get(i));
                        arr_gs.add(gs);
                    }

                        if (arr_gs.size() > 0) {
                            controller.addAllTest(arr_gs);
                        }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Once any load task clears flag, no later task sets it again, so a parse failure
                // anywhere in the chain blocks the save at the end.
                flag = "";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Chained here rather than run alongside, so each request and database write finishes
            // before the next begins.
            new LoadAllLocations().execute();
        }
    }

    /**
     * Gets the server's current flag and decides whether the stored lists are out of date.
     */
    class FetchFlag extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("https.keepAlive", "false");
        }


        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject object = jParser.makeHttpRequest(url_flag, "POST", params);
            // Any exception, including a null response or a missing key, is swallowed, so the task
            // returns whatever flag held before.
            try {
                // With several rows the last row's Flag wins; an empty array leaves flag at its
                // previous value.
                JSONArray flag_Arr = object.getJSONArray("response");
                for (int i = 0; i < flag_Arr.length(); i++) {
                    JSONObject c = flag_Arr.getJSONObject(i);
                    flag = c.getString("Flag");

                }
            }catch (Exception e){
            }
            return flag;
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Example: stored "3" and fetched "3" goes straight to GetStartedFirst; fetched "4"
            // starts the chain, which saves "4" at its end. A failed fetch returns "", which
            // cannot equal the stored flag because that was parsed as an integer before this task
            // started, so the chain runs and nothing new is saved.
            String db_flag = controller.getFlag();
            if(db_flag.equals(file_url)){
                pDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SplashScreen.this, GetStartedFirst.class);
                        startActivity(i);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
            else {
                new LoadAllTest().execute();

            }
        }
    }

    /**
     * Fetches the logged-in user's unread notification count, saves it, then runs the same flag
     * check as onCreate.
     */
    class NotificationGlobal extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The user id goes in the query string; the POST body is empty.
            url = Config.Server_URL+"getUnreadNotificationNo.php?userid="+id;
            Log.d("URL-",url);
            JSONObject json = jsonParser.makeHttpRequest(url,"POST",params);
            try{
                notification = json.getString("Notification");

            }catch (JSONException e){
                // A reply without a Notification value is saved as a count of "0".
                notification = "0";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Saved before the flag check, so the count is stored whichever way the check goes,
            // even when the dialog then closes the app.
            SharedPrefManager.getInstance(getApplicationContext())
                    .saveNotification(notification);

            // Mirrors the branch logic in onCreate; a change to one has to be made in both.
            int dbflag = Integer.parseInt(controller.getFlag());
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

            if(dbflag==0){
                if(cd.isConnectingToInternet())
                {
                    new FetchFlag().execute();
                }
                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please Connect To Internet");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
            else {
                if (cd.isConnectingToInternet()) {
                    new FetchFlag().execute();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SplashScreen.this, GetStartedFirst.class);
                            startActivity(i);
                            overridePendingTransition(R.animator.enter, R.animator.exit);
                            finish();
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }
            }
        }
    }
}
