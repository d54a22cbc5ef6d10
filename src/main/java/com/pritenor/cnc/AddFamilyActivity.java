/*
 * Collects a new family member's details in a form, checks them field by field, and posts them
 * with the signed-in user's id to a server script before opening the family list. onCreate reads
 * the user id from the first local database row and wires the views, a date-of-birth picker and
 * the submit button. The click handler copies the field text into the send* fields, and
 * AddUserFamilyDetails later reads them on a background thread, so they must be filled before the
 * task starts. The server's reply message is shown as a toast through the main looper. The toolbar
 * carries a notification count button.
 */
package com.pritenor.cnc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class AddFamilyActivity extends AppCompatActivity {
    public Toolbar mToolbar;
    Button btnUpdate;
    /**
     * resAadharNo is read and sent like the other inputs, but no check for emptiness or format is
     * applied to it.
     */
    EditText resName, resEmail, resMobile, resAadharNo, resAddress, resPinCode, resCity, resState, resCountry;
    /**
     * Free-text field whose suggestions come from R.array.spinner_relation; typed text outside
     * that list is accepted as well.
     */
    AutoCompleteTextView spnRelation;
    String username, currentDateandTime;
    SimpleDateFormat sdf;
    ProgressDialog pDialog;
    ArrayAdapter<String> adapter;
    JSONParser jParser = new JSONParser();
    /**
     * Both fields are static, so every instance of this class shares them; each call to
     * onCreateOptionsMenu overwrites them with the newest button and stored count.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    RadioGroup radioGroup;
    RadioButton rdMale, rdFemale;
    EditText resDOB;
    /**
     * The submit handler writes these values and AddUserFamilyDetails.doInBackground reads them,
     * so the task sends whatever the last valid click stored.
     */
    String sendRelation, sendName, sendEmail, sendMobile, sendDOB, sendGender, sendAadharNo, sendCity, sendState, sendCountry, sendAddress, sendPincode;
    /**
     * Holds the user id from the first local database row, read in onCreate and sent as "userid".
     */
    String id="";
    SqlController sqlController;
    SharedPrefManager sharedPrefManager;
    private static final String TAG_SUCCESS = "success";
    private static String url_add_family_member = Config.Server_URL + "addUserFamilyDetails.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The dd-MM-yyyy pattern matches the text that onDateSet writes into resDOB.
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        currentDateandTime = sdf.format(new Date());

        sqlController = new SqlController(this);
        List<GetterSetter> arr_gs = sqlController.getDetails();
        // At least one stored row is required, because get(0) on an empty list throws
        // IndexOutOfBoundsException and onCreate fails.
        GetterSetter gs = arr_gs.get(0);
        id=gs.getId();


        resName = (EditText) findViewById(R.id.editName);
        resMobile = (EditText) findViewById(R.id.editMobile);
        resEmail = (EditText) findViewById(R.id.txtEmail);
        resAadharNo = (EditText) findViewById(R.id.txtAadharNo);
        resAddress = (EditText) findViewById(R.id.txtAddress);
        resPinCode = (EditText) findViewById(R.id.txtPinCode);
        resCity = (EditText) findViewById(R.id.txtCity);
        resState = (EditText) findViewById(R.id.txtState);
        resCountry = (EditText) findViewById(R.id.txtCountry);
        resDOB=(EditText)findViewById(R.id.DOB);

        radioGroup = (RadioGroup) findViewById(R.id.gender);
        rdMale = (RadioButton) findViewById(R.id.rdMale);
        rdFemale = (RadioButton) findViewById(R.id.rdFemale);

        spnRelation = (AutoCompleteTextView) findViewById(R.id.spnRelationship);

        String[] Relation_Array_Resource = getResources().getStringArray(R.array.spinner_relation);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Relation_Array_Resource);
        spnRelation.setAdapter(adapter);

        btnUpdate=(Button)findViewById(R.id.btnUpdate);

        Drawable img = getResources().getDrawable( R.drawable.ic_date );
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 60x60
        // pixels; with empty bounds the icon would not be drawn.
        img.setBounds( 0, 0, 60, 60 );
        resDOB.setCompoundDrawables( img, null, null, null );

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // A tap on the field opens the date picker, and the chosen date replaces the field's text.
        resDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming keeps surrounding spaces from passing the empty checks or reaching the
                // server. The relation text is not trimmed, so a lone space passes its check.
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

                // Only a checked rdMale gives the male label. A checked female button and no
                // selection at all (id -1) both give rdFemale's label.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rdMale) {
                    sendGender = rdMale.getText().toString().trim();
                } else {
                    sendGender = rdFemale.getText().toString().trim();
                }
                Log.d("Gender", sendGender);

                sendDOB = resDOB.getText().toString().trim();

                // The checks run in a fixed order, and only the first failure is reported. For
                // example, a valid name with an empty email shows just "Enter Email". The task
                // starts only after every check and the connectivity test pass.
                if (sendName.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendName)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid Name", Toast.LENGTH_SHORT).show();
                } else if (sendEmail.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidEmail(sendEmail)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
                } else if (sendMobile.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidNumber(sendMobile)) {

                    Toast.makeText(AddFamilyActivity.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (sendDOB.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Date Of Birth", Toast.LENGTH_SHORT).show();
                } else if (sendAddress.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (sendPincode.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Pincode", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidPincode(sendPincode)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                } else if (sendCity.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter City", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCity)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid City", Toast.LENGTH_SHORT).show();
                } else if (sendState.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter State", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendState)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid State", Toast.LENGTH_SHORT).show();
                } else if (sendCountry.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Country", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCountry)) {
                    Toast.makeText(AddFamilyActivity.this, "Enter Valid Country", Toast.LENGTH_SHORT).show();
                } else if (sendRelation.length() <= 0) {
                    Toast.makeText(AddFamilyActivity.this, "Select Relation", Toast.LENGTH_SHORT).show();
                } else if (new ConnectionDetector(AddFamilyActivity.this).isConnectingToInternet()) {
                    new AddUserFamilyDetails().execute();
                } else {
                    Toast.makeText(AddFamilyActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void openDialog() {
        // The picker opens on today's date, and setMaxDate(now) stops a future birth date from
        // being chosen.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new mDateSetListener(), mYear, mMonth, mDay);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        // ---------------------------------------------
        // Date Selected Listener
        // ---------------------------------------------
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1, and "00" pads day and month. For example, 5
            // March 1990 (month index 2) becomes "05-03-1990", the same dd-MM-yyyy shape as sdf.
            DecimalFormat mFormat = new DecimalFormat("00");
            resDOB.setText(mFormat.format(dayOfMonth)
                    + "-" + mFormat.format(monthOfYear + 1) + "-" + year);
        }
    }

    /**
     * Posts the form to url_add_family_member off the main thread. onPreExecute and onPostExecute
     * run on the main thread and surround the request with a progress dialog.
     */
    class AddUserFamilyDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot dismiss it and submit again while
            // the request runs; it stays up until onPostExecute.
            pDialog = new ProgressDialog(AddFamilyActivity.this);
            pDialog.setMessage("Processing...Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // The keys here are the parameter names the server script receives. The values are the
            // send* fields captured at click time.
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

            JSONObject json = jParser.makeHttpRequest(url_add_family_member, "POST", params);
            try {
                // If the reply lacks "success" or "message", or they have the wrong type, the
                // JSONException is caught, only its stack trace is printed, and no toast appears.
                int success = json.getInt(TAG_SUCCESS);
                final String message = json.getString("message");

                if (success == 1) {
                    // doInBackground runs on a worker thread, so the toast is posted to the main
                    // looper instead of being shown here. With success 1 the server's message
                    // shows briefly; any other value shows it with LENGTH_LONG.
                    Handler mainHandler = new Handler(AddFamilyActivity.this.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddFamilyActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    };
                    mainHandler.post(myRunnable);
                } else {
                    Handler mainHandler = new Handler(AddFamilyActivity.this.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddFamilyActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value carries nothing, and onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs after every request, whatever the outcome and including a parse failure, and
            // opens the family list. This activity is not finished, so it stays below
            // FamilyActivity in the back stack.
            Intent i = new Intent(AddFamilyActivity.this, FamilyActivity.class);
            startActivity(i);
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
            pDialog.dismiss();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the notification item's view with a button layout that shows the stored count;
        // tapping the button opens NotificationActivity.
        getMenuInflater().inflate(R.menu.menu_notification, menu);

        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);

        // The count is read from SharedPrefManager each time the menu is created.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddFamilyActivity.this, NotificationActivity.class);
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

        // This local id is the menu item id and hides the field that holds the user id.
        int id = item.getItemId();
        // The toolbar's up arrow goes through the back handling, and the call then still falls
        // through to super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
