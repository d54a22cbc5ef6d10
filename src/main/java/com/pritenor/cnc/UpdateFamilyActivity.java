/*
 * Edits one family member's details on a form. onCreate fills the form from the "Family_ID"
 * SharedPreferences file and takes the user id from the first row of the local database. The
 * update button copies the trimmed fields into the send* fields, checks them in a fixed order, and
 * starts UpdateUserDetails only when a connection is present. That task POSTs the send* values
 * with the id and FamilyID, toasts the server's message, and returns a non-null result only when
 * success is 1, which closes the screen. Tapping the date field opens a picker that cannot go past
 * today.
 */
package com.pritenor.cnc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFamilyActivity extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file that onCreate reads every prefilled value and the
     * FamilyID from.
     */
    public static String pref_name = "Family_ID";

    /**
     * Key of the integer in the JSON reply; doInBackground treats only the value 1 as an accepted
     * update.
     */
    private static final String TAG_SUCCESS = "success";

    JSONParser jParser = new JSONParser();
    /**
     * Static, so the full address is fixed once, when the class loads, from Config.Server_URL plus
     * the script name.
     */
    private static String url_update_family_member = Config.Server_URL + "updateUserFamilyDetails.php";
    ProgressDialog pDialog;

    EditText resName, resMobile, resAadharNo, resEmail, resAddress, resPinCode, resCity, resState, resCountry;
    Button btnUpdate;
    public Toolbar mToolbar;
    RadioGroup radioGroup;
    RadioButton rdMale, rdFemale;
    EditText resDOB;

    SharedPreferences sharedPreference;

    AutoCompleteTextView spnRelation;

    ArrayAdapter<String> adapter;

    /**
     * Snapshots taken on the main thread when update is tapped; doInBackground reads these fields
     * rather than the views, because views must not be touched from the worker thread.
     */
    String sendName, sendMobile, sendAadharNo, sendEmail, sendAddress, sendPincode, sendCity, sendState, sendCountry;
    String sendGender, username;
    String sendDOB;
    /**
     * Loaded from preferences in onCreate and sent unchanged as the FamilyID parameter; null if
     * the key was never stored.
     */
    String FamilyID = "";
    SqlController sqlController;
    /**
     * Taken from the first row returned by SqlController.getDetails and sent as the userid
     * parameter.
     */
    String id = "";
    String currentDateandTime;
    SimpleDateFormat sdf;

    /**
     * Static, so the last menu inflated by any instance owns this button; onCreateOptionsMenu
     * reassigns it each time.
     */
    static Button notifCount;
    static String mNotifCount = "0";

    SharedPrefManager sharedPrefManager;
    String sendRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_family);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Same day-month-year pattern that onDateSet writes into the DOB field, e.g. 5 March 2020
        // gives "05-03-2020".
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        currentDateandTime = sdf.format(new Date());
        sqlController = new SqlController(this);
        List<GetterSetter> arr_gs = sqlController.getDetails();
        // getDetails must return at least one row, or get(0) throws and the screen fails to open.
        GetterSetter gs = arr_gs.get(0);
        id = gs.getId();

        resName        = (EditText)findViewById(R.id.editName);
        resMobile      = (EditText)findViewById(R.id.editMobile);
        resEmail       = (EditText)findViewById(R.id.txtEmail);
        resAadharNo    = (EditText)findViewById(R.id.txtAadharNo);
        resAddress     = (EditText)findViewById(R.id.txtAddress);
        resPinCode     = (EditText)findViewById(R.id.txtPinCode);
        resCity        = (EditText)findViewById(R.id.txtCity);
        resState       = (EditText)findViewById(R.id.txtState);
        resCountry     = (EditText)findViewById(R.id.txtCountry);
        resDOB         = (EditText)findViewById(R.id.DOB);
        radioGroup     = (RadioGroup) findViewById(R.id.gender);
        rdMale         = (RadioButton)findViewById(R.id.rdMale);
        rdFemale       = (RadioButton)findViewById(R.id.rdFemale);

      // ---------------------------------------- Start Relation Spinner ---------------------------------------
        spnRelation    = (AutoCompleteTextView)findViewById(R.id.spnRelationship);
        // The AutoCompleteTextView only suggests these entries and still accepts any typed text,
        // so sendRelation need not be one of them.
        String[] Relation_Array_Resource = getResources().getStringArray(R.array.spinner_relation);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Relation_Array_Resource);
        spnRelation.setAdapter(adapter);
      // ---------------------------------------- End Relation Spinner ---------------------------------------

        btnUpdate = (Button)findViewById(R.id.btnUpdate);

        Drawable img = getResources().getDrawable(R.drawable.ic_date);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 60 by
        // 60 pixels; without bounds the icon would not show.
        img.setBounds(0, 0, 60, 60);
        resDOB.setCompoundDrawables(img, null, null, null);

        sharedPreference = getSharedPreferences(pref_name, Context.MODE_PRIVATE);

        //-------------------- Set Family Details -----------------------
        FamilyID = sharedPreference.getString("FamilyID", null);
        // Missing keys return null, and setText(null) leaves the field empty.
        resName.setText(sharedPreference.getString("Name", null));
        resMobile.setText(sharedPreference.getString("Mobile", null));
        resEmail.setText(sharedPreference.getString("Email", null));
        resAddress.setText(sharedPreference.getString("Address", null));
        resAadharNo.setText(sharedPreference.getString("AadharNo", null));
        resPinCode.setText(sharedPreference.getString("PinCode", null));
        resCity.setText(sharedPreference.getString("City", null));
        resState.setText(sharedPreference.getString("State", null));
        resCountry.setText(sharedPreference.getString("Country", null));
        spnRelation.setText(sharedPreference.getString("Relation", null));
        // The Gender key must exist, because a null result makes equals throw; any stored value
        // other than exactly "Male" checks the female button.
        if(sharedPreference.getString("Gender", null).equals("Male")) {
            rdMale.setChecked(true);
        } else {
            rdFemale.setChecked(true);
        }
        resDOB.setText(sharedPreference.getString("DOB", null));
        //-------------------- Set Family Details End-----------------------

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        resDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        //Set onclick listner on update button
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get the field values from the inputs
                sendName = resName.getText().toString().trim();
                sendMobile = resMobile.getText().toString().trim();
                sendEmail = resEmail.getText().toString().trim();
                sendAadharNo = resAadharNo.getText().toString().trim();
                sendAddress = resAddress.getText().toString().trim();
                sendPincode = resPinCode.getText().toString().trim();
                sendCity = resCity.getText().toString().trim();
                sendState = resState.getText().toString().trim();
                sendCountry = resCountry.getText().toString().trim();
                sendRelation = spnRelation.getText().toString();
                // onCreate always checks one button, so this is either rdMale or rdFemale; the
                // button's label text, not a fixed code, is what gets sent as Gender.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rdMale) {
                    sendGender = rdMale.getText().toString().trim();
                } else {
                    sendGender = rdFemale.getText().toString().trim();
                }
                Log.d("Gender", sendGender);
                sendDOB = resDOB.getText().toString().trim();

                // Checks stop at the first failure, so one tap shows one toast; the Aadhar number
                // is never checked and may be sent empty.
                if (sendName.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendName)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid Name", Toast.LENGTH_SHORT).show();
                } else if (sendEmail.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidEmail(sendEmail)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
                } else if (sendMobile.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidNumber(sendMobile)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (sendDOB.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Date Of Birth", Toast.LENGTH_SHORT).show();
                } else if (sendAddress.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (sendPincode.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Pincode", Toast.LENGTH_SHORT).show();
                } else if(!Validation.isValidPincode(sendPincode)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                } else if (sendCity.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter City", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCity)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid City", Toast.LENGTH_SHORT).show();
                } else if (sendState.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter State", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendState)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid State", Toast.LENGTH_SHORT).show();
                } else if (sendCountry.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Country", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCountry)) {
                    Toast.makeText(UpdateFamilyActivity.this, "Enter Valid Country", Toast.LENGTH_SHORT).show();
                } else if (sendRelation.length() <= 0) {
                    Toast.makeText(UpdateFamilyActivity.this, "Select Relation", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a connection no task starts and the entered values stay on screen.
                    if (new ConnectionDetector(UpdateFamilyActivity.this).isConnectingToInternet()) {
                        new UpdateUserDetails().execute();
                    } else {
                        Toast.makeText(UpdateFamilyActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void openDialog() {
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date, not on the date already in the field.
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        DatePickerDialog dialog = new DatePickerDialog(UpdateFamilyActivity.this, new mDateSetListener(), mYear, mMonth, mDay);
        // Capping at the current time keeps a future date of birth from being picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // Forces the notification item visible before its action view is swapped for the count
        // button layout.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        // The stored count string becomes the button's text below; tapping the button opens
        // NotificationActivity.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UpdateFamilyActivity.this, NotificationActivity.class);
                startActivity(i);
                // Applies the custom enter and exit animations to the switch to
                // NotificationActivity.
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back and finishes this screen; the call to super below still runs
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

    /**
     * Receives the picked date and writes it into the DOB field as text.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            DecimalFormat mFormat= new DecimalFormat("00");

            // monthOfYear counts from 0, hence the +1, and "00" pads to two digits: year 1990,
            // month 0, day 7 gives "07-01-1990".
            resDOB.setText(mFormat.format(dayOfMonth) + "-"+mFormat.format(monthOfYear + 1) + "-"+ year);

        }
    }

    class UpdateUserDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the form stays blocked until onPostExecute dismisses the dialog.
            pDialog = new ProgressDialog(UpdateFamilyActivity.this);
            pDialog.setMessage("Processing...Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Runs on a worker thread and reads only the send* fields, id and FamilyID filled in on
         * the main thread before execute.
         */
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("userid", id));
            params.add(new BasicNameValuePair("Name", sendName));
            params.add(new BasicNameValuePair("Email", sendEmail));
            params.add(new BasicNameValuePair("Mobile", sendMobile));
            params.add(new BasicNameValuePair("DOB", sendDOB));
            params.add(new BasicNameValuePair("Gender", sendGender));
            params.add(new BasicNameValuePair("Aadhar", sendAadharNo));
            params.add(new BasicNameValuePair("Address", sendAddress));
            params.add(new BasicNameValuePair("Pincode", sendPincode));
            params.add(new BasicNameValuePair("State", sendState));
            params.add(new BasicNameValuePair("City", sendCity));
            params.add(new BasicNameValuePair("Country", sendCountry));
            params.add(new BasicNameValuePair("Relation", sendRelation));
            params.add(new BasicNameValuePair("FamilyID", FamilyID));
            // sending modified data through http request
            // Notice that the update url accepts POST method
            JSONObject json = jParser.makeHttpRequest(url_update_family_member, "POST", params);

            // check json success tag
            try {
                // getInt and getString throw JSONException when a key is missing or of the wrong
                // type; the catch below then leads to a null result.
                int success = json.getInt(TAG_SUCCESS);
                final String message = json.getString("message");

                if (success == 1) {
                    // Toasts must be shown on the main thread, so the message is posted to a
                    // Handler bound to the main looper.
                    Handler handler = new Handler(UpdateFamilyActivity.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                                Toast.makeText(UpdateFamilyActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Any non-null result tells onPostExecute to close the screen.
                    return "Updated";
                } else {
                    // A refused update still shows the server's message, for longer, but returns
                    // null below.
                    Handler handler = new Handler(UpdateFamilyActivity.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(UpdateFamilyActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when success is not 1 or the reply could not be read.
            return null;
        }

        //after competing background jobs
        protected void onPostExecute(String file_url) {
            // Runs on the main thread after doInBackground; the dialog is dismissed on every
            // outcome.
            pDialog.dismiss();
            // Closes the screen only after an update; a refused or unreadable reply keeps the
            // edits on screen.
            if (file_url != null) UpdateFamilyActivity.super.onBackPressed();
        }
    }
}
