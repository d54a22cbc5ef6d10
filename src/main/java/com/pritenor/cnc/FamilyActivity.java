/*
 * Shows the signed-in user's family members in a list loaded from the server, and lets the user
 * add, edit or delete them. onCreate reads the user id from the first row of the local
 * SqlController data. Each onResume then starts GetFamilyDetails, which fills thirteen parallel
 * arrays, one per field, all indexed by list position. The adapter shows only names and relations
 * and calls onButtonClickListner with a position and an action: Delete asks for confirmation and
 * runs DeleteUserFamilyDetails, which reloads the list when it finishes, and Update copies that
 * position's fields into the "Family_ID" preferences before opening UpdateFamilyActivity.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends AppCompatActivity implements CustomFamilyAdaptor.customButtonListener {
    /**
     * Static, so the count button built by the last onCreateOptionsMenu call is shared by every
     * instance of this activity.
     */
    static Button notifCount;
    /**
     * Holds the notification count as text; it is replaced from SharedPrefManager each time the
     * menu is created.
     */
    static String mNotifCount = "0";

    /**
     * Dialog for the delete task, kept apart from pDialog so the delete dialog can be dismissed
     * before the reload task shows its own.
     */
    ProgressDialog progressDialog;

    // Progress Dialog
    ProgressDialog pDialog;

    // JSON parser class
    JSONParser jParser = new JSONParser();
    /**
     * Rebuilt on every load because the user id is appended as a query parameter.
     */
    String url_family_list;
    JSONArray family = null;
    TextView txtNoRecordsFound;

    public Toolbar mToolbar;

    SharedPrefManager sharedPrefManager;


    ListView lstFamily;
    CustomFamilyAdaptor customFamilyAdaptor;

    private static final String TAG_SUCCESS = "success";

    //Array for Family Details
    String family_id[];
    String person_name[];
    String mobile[];
    String email[];
    String dob[];
    String address[];
    String pincode[];
    String city[];
    String state[];
    String country[];
    String aadharno[];
    String gender[];
    String relationship[];



    /*** Updation Of FamilyDetails ***/
    SqlController sqlController;
    /**
     * User id from the first local record; both server tasks send it to choose whose family rows
     * to read or delete.
     */
    String id = "";

    //Editor and Shared Preferences
    public static String pref_name = "Family_ID";
    /**
     * Delete endpoint; the user id and family id go in the POST body, not the query string.
     */
    private static String url_delete_family_member = Config.Server_URL + "deleteUserFamilyDetails.php";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);

        mToolbar = findViewById(R.id.toolbar);
        lstFamily = findViewById(R.id.lstFamily);
        txtNoRecordsFound = findViewById(R.id.txtNoRecordsFound);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FamilyActivity.this, AddFamilyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // Needs at least one stored row, because get(0) on an empty list throws and the activity
        // would fail to start.
        sqlController = new SqlController(this);
        GetterSetter gs = sqlController.getDetails().get(0);
        id = gs.getId();

    }//end of on create

    /**
     * The position indexes every parallel array; for example, with three loaded members, position
     * 2 reads family_id[2] and person_name[2]. Any value other than "Delete" or "Update" is
     * ignored.
     */
    @Override
    public void onButtonClickListner(final int position, String value) {
        if (value.equals("Delete")) {

            //Alert Dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FamilyActivity.this);
            alertDialog.setTitle("Confirm Action");
            alertDialog.setMessage("Are you sure you want to delete?");
            alertDialog.setIcon(R.drawable.delete_pink);
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The connection is checked only once the user confirms, so tapping NO never
                    // needs the network.
                    if (new ConnectionDetector(FamilyActivity.this).isConnectingToInternet()) {
                        new DeleteUserFamilyDetails().execute(family_id[position]);
                    } else {
                        Toast.makeText(FamilyActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        } else if (value.equals("Update")) {
            // All fields go into the "Family_ID" preferences so UpdateFamilyActivity can be opened
            // without extras; apply() updates the in-memory copy at once, so it is visible before
            // the write reaches disk.
            sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            editor.putString("FamilyID", family_id[position]);
            editor.putString("Name", person_name[position]);
            editor.putString("Mobile", mobile[position]);
            editor.putString("Email", email[position]);
            editor.putString("DOB", dob[position]);
            editor.putString("Address", address[position]);
            editor.putString("City", city[position]);
            editor.putString("PinCode", pincode[position]);
            editor.putString("State", state[position]);
            editor.putString("Country", country[position]);
            editor.putString("AadharNo", aadharno[position]);
            editor.putString("Gender", gender[position]);
            editor.putString("Relation", relationship[position]);

            editor.apply();
            Intent i = new Intent(this, UpdateFamilyActivity.class);
            startActivity(i);
            overridePendingTransition(R.animator.enter, R.animator.exit);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        // Replaces the menu item's view with a custom layout whose root is cast to Button, so the
        // layout's root must stay a Button.
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        // The count is read again whenever the menu is built, so it is only as current as the last
        // menu creation.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FamilyActivity.this, NotificationActivity.class);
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

        // The Up arrow behaves like Back; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

            return super.onOptionsItemSelected(item);
        }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list after returning from
        // AddFamilyActivity or UpdateFamilyActivity.
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            new GetFamilyDetails().execute();
        } else {
            Toast.makeText(this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one member on the server, reporting the server's message as a toast, and then
     * reloads the list.
     */
    class DeleteUserFamilyDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FamilyActivity.this);
            progressDialog.setMessage("Processing...Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {

            Log.d("FAMILYID", params[0]);

            // Building Parameters
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userid", id));
            param.add(new BasicNameValuePair("FamilyID", params[0]));

            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(url_delete_family_member, "POST", param);

            try {
                int success = json.getInt("success");
                final String message = json.getString("message");
                // Success code 1 gives a short toast; any other code shows the same server message
                // for longer.
                if (success == 1) {
                    // doInBackground runs off the main thread, so toasts are posted to the main
                    // looper instead of being shown directly.
                    Handler handler = new Handler(FamilyActivity.this.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FamilyActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    Handler handler = new Handler(FamilyActivity.this.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FamilyActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute (String file_url){
            progressDialog.dismiss();

            // Reloading after the dialog closes makes the list drop the deleted row, with the
            // connection checked again first.
            if (new ConnectionDetector(FamilyActivity.this).isConnectingToInternet()){
                new GetFamilyDetails().execute();
            } else {
                Toast.makeText(FamilyActivity.this,"Please Connect To Working Internet",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the user's family list, fills the field arrays and then shows the list, or the
     * empty-state text when no records came back.
     */
    class GetFamilyDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FamilyActivity.this);
            pDialog.setMessage("Loading Family Details... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            url_family_list = Config.Server_URL + "getUserFamilyList.php";
            url_family_list += "?userid="+id;
            // Spaces are the only characters escaped; the id is otherwise appended as it stands.
            url_family_list = url_family_list.replaceAll(" ", "%20");
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_family_list, "POST", params);

            // Check your log cat for JSON reponse
            Log.d("Family Detail: ", json.toString());
            try {
                // If the reply has no "response" array, the JSONException is caught before any
                // array is replaced, so the previous load's arrays remain.
                family = json.getJSONArray("response");

                // Every array is sized from the same JSON array, so index i in each refers to the
                // same member.
                family_id = new String[family.length()];
                person_name = new String[family.length()];
                relationship = new String[family.length()];
                mobile = new String[family.length()];
                email = new String[family.length()];
                gender = new String[family.length()];
                dob = new String[family.length()];
                aadharno = new String[family.length()];
                address = new String[family.length()];
                pincode = new String[family.length()];
                city = new String[family.length()];
                state = new String[family.length()];
                country = new String[family.length()];

                // A record missing a key throws and ends the loop, leaving that and later slots
                // null while earlier slots stay filled.
                for (int i = 0; i < family.length(); i++) {
                    JSONObject c = family.getJSONObject(i);
                    family_id[i] = c.getString("FamilyId");
                    person_name[i] = c.getString("Name");
                    relationship[i] = c.getString("Relation");
                    mobile[i] = c.getString("MobileNo");
                    email[i] = c.getString("EmailID");
                    gender[i] = c.getString("Gender");
                    dob[i] = c.getString("DateOfBirth");
                    aadharno[i] = c.getString("AadharCardNo");
                    address[i] = c.getString("Address");
                    pincode[i] = c.getString("PinCode");
                    city[i] = c.getString("City");
                    state[i] = c.getString("State");
                    country[i] = c.getString("Country");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {

            // Only names and relations go to the adapter; the other arrays are kept for the Update
            // action.
            if (person_name != null && person_name.length > 0) {
                customFamilyAdaptor = new CustomFamilyAdaptor(FamilyActivity.this, person_name, relationship);
                customFamilyAdaptor.setCustomButtonListner(FamilyActivity.this);
                lstFamily.setAdapter(customFamilyAdaptor);
                lstFamily.setVisibility(View.VISIBLE);
                txtNoRecordsFound.setVisibility(View.GONE);
            }
            else {
                lstFamily.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);
            }
            // Dismissed on both branches so the non-cancelable dialog never stays on screen.
            pDialog.dismiss();
        }

    }
}
