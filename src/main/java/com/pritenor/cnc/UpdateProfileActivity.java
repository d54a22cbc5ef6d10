/*
 * Lets the user edit their profile. The form is prefilled from the cached "User_Details"
 * preferences while getUserDetails fetches the server copy in the background into one array per
 * field. Pressing Update runs the validation checks in a fixed order, and the first failure shows
 * a toast and stops. If every check passes, UpdateUserDetails posts the trimmed values, and the
 * server's "success" code picks what happens next. Code 1 saves the mobile number to the "OTP"
 * preferences and opens the OTP screen, code 2 returns to the profile screen, and any other code
 * only shows the server's message. The click handler and the tasks share state through the
 * activity's fields, and the toolbar carries a notification count badge.
 */
package com.pritenor.cnc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends AppCompatActivity {

    /**
     * One parser instance serves both background tasks. Each request returns the server's reply as
     * a JSONObject.
     */
    JSONParser jParser = new JSONParser();
    SharedPreferences sharedPreference;
    /**
     * id starts as "" and is replaced in onCreate by the id from the first local database row,
     * before either task can run. It is sent as "userid" in both requests.
     */
    String username, id = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SqlController sqlController;
    ProgressDialog pDialog;
    private Toolbar mToolbar;
    /**
     * Preferences file that the update path writes the new mobile number and the "UpdateProfile"
     * marker into before it opens CommonOTPActivity.
     */
    public static String pref_name = "OTP";

    /**
     * Preferences file holding the cached profile that onCreate uses to fill the form fields,
     * gender buttons and date of birth.
     */
    public static String prefname = "User_Details";
    private static final String TAG_SUCCESS = "success";
    /**
     * Built once when the class loads, by appending the script name to Config.Server_URL.
     */
    private static String url_update_user = Config.Server_URL + "editUserDetails.php";

    /**
     * Both fields are static, so they are shared by every instance of this activity.
     * onCreateOptionsMenu resets them each time the menu is built.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    ImageButton imgButton;
    RadioButton rdMale, rdFemale;
    SimpleDateFormat sdf;
    /**
     * getUserDetails fills these arrays, with slot i taken from element i of the server's
     * "response" array. They stay null until that task parses a reply.
     */
    String[] fname, mname, lname, mobile, email, dob, gender, aadharNo, address, pincode, state, city, country;
    String currentDateandTime, url_user_details;
    EditText resFName, resMName, resLName, resMobile, resEmail, resDOB, resAadharNo, resAddress, resPinCode,
            resCity, resState, resCountry;
    RadioGroup radioGroup;
    Button btnUpdate;
    /**
     * The Update click handler sets these trimmed copies of the form fields before it starts
     * UpdateUserDetails, which reads them on its background thread. Setting them in that order is
     * what makes the posted values match the screen.
     */
    String sendFName, sendMName, sendLName, sendMobile, sendEmail, sendDOB, sendAadharNo, sendAddress, sendPincode,
            sendCity, sendState, sendCountry, sendGender;
    JSONArray usrDetails = null;
    SharedPrefManager sharedPrefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        sqlController = new SqlController(this);
        // get(0) is taken directly, so the local table must hold at least one row when this screen
        // opens.
        GetterSetter gs = sqlController.getDetails().get(0);
        id = gs.getId();
        ConnectionDetector cd = new ConnectionDetector(this);
        // The server fetch starts only when a connection is found. Otherwise a toast appears and
        // the form shows only the cached preference values.
        if (cd.isConnectingToInternet()) {
            new getUserDetails().execute();
        } else {
            Toast.makeText(UpdateProfileActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }
        // Same day-month-year pattern that the date picker writes into the birth-date field.
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        currentDateandTime = sdf.format(new Date());
        resFName = (EditText) findViewById(R.id.editFName);
        resMName = (EditText) findViewById(R.id.editMName);
        resLName = (EditText) findViewById(R.id.editLName);
        resMobile = (EditText) findViewById(R.id.editMobile);
        resEmail = (EditText) findViewById(R.id.txtEmail);
        resAadharNo = (EditText) findViewById(R.id.txtAadharNo);
        resAddress = (EditText) findViewById(R.id.txtAddress);
        resPinCode = (EditText) findViewById(R.id.txtPinCode);
        resCity = (EditText) findViewById(R.id.txtCity);
        resState = (EditText) findViewById(R.id.txtState);
        resCountry = (EditText) findViewById(R.id.txtCountry);
        resDOB = (EditText) findViewById(R.id.DOB);
        radioGroup = (RadioGroup) findViewById(R.id.gender);
        rdMale = (RadioButton) findViewById(R.id.rdMale);
        rdFemale = (RadioButton) findViewById(R.id.rdFemale);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        // A key missing from the preferences returns null, and setText(null) leaves that field
        // empty.
        sharedPreference = getSharedPreferences(prefname, MODE_PRIVATE);
        resFName.setText(sharedPreference.getString("FName", null));
        resMName.setText(sharedPreference.getString("MName", null));
        resLName.setText(sharedPreference.getString("LName", null));
        resMobile.setText(sharedPreference.getString("Mobile", null));
        resEmail.setText(sharedPreference.getString("Email", null));
        resAddress.setText(sharedPreference.getString("Address", null));
        resAadharNo.setText(sharedPreference.getString("AadharNo", null));
        resPinCode.setText(sharedPreference.getString("PinCode", null));
        resCity.setText(sharedPreference.getString("City", null));
        resState.setText(sharedPreference.getString("State", null));
        resCountry.setText(sharedPreference.getString("Country", null));

        // Any stored value other than "Male" checks the female button.
        if (sharedPreference.getString("Gender", null).equals("Male")) {
            rdMale.setChecked(true);
        } else {
            rdFemale.setChecked(true);
        }
        // The stored date uses year-month-day order and is shown in day-month-year order, matching
        // what the picker writes. The parse and format steps only reorder the same three parts.
        String date = sharedPreference.getString("DOB", null);
        String DateOfBirth = "";
        // The server stores an unset date of birth as "0000-00-00"
        if (date.equals("0000-00-00")) {
            DateOfBirth = "";
        } else {
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = null;
            try {
                newDate = spf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            spf = new SimpleDateFormat("dd-MM-yyyy");
            DateOfBirth = spf.format(newDate);
        }
        resDOB.setText(DateOfBirth);
        // setCompoundDrawables draws the icon with whatever bounds it already has, so the 60 by 60
        // pixel bounds must be set first or the icon would not show.
        Drawable img = getResources().getDrawable(R.drawable.ic_date);
        img.setBounds(0, 0, 60, 60);
        resDOB.setCompoundDrawables(img, null, null, null);

        resDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        // The values are re-read from the widgets on every press, so the upload carries what is on
        // screen at that moment and not the cached preferences.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFName = resFName.getText().toString().trim();
                sendMName = resMName.getText().toString().trim();
                sendLName = resLName.getText().toString().trim();
                sendMobile = resMobile.getText().toString().trim();
                sendEmail = resEmail.getText().toString().trim();
                sendAadharNo = resAadharNo.getText().toString().trim();
                sendAddress = resAddress.getText().toString().trim();
                sendPincode = resPinCode.getText().toString().trim();
                sendCity = resCity.getText().toString().trim();
                sendState = resState.getText().toString().trim();
                sendCountry = resCountry.getText().toString().trim();
                // Gender is sent as the checked button's label text. If no button is checked,
                // getCheckedRadioButtonId returns -1 and the female label is used.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rdMale) {
                    sendGender = rdMale.getText().toString().trim();
                } else {
                    sendGender = rdFemale.getText().toString().trim();
                }
                Log.d("Gender", sendGender);

                sendDOB = resDOB.getText().toString().trim();
                // The checks run top to bottom, and only the first failure is reported. Middle and
                // last names are optional and are validated only when not empty. The Aadhar number
                // is never checked, and the birth date is only checked for being non-empty because
                // the picker fills it.
                if (sendFName.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter First Name", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendFName)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid First Name", Toast.LENGTH_SHORT).show();
                } else if ((!Validation.isValidCharacter(sendMName)) && (sendMName.length() > 0)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Middle Name", Toast.LENGTH_SHORT).show();
                } else if ((!Validation.isValidCharacter(sendLName)) && (sendLName.length() > 0)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Last Name", Toast.LENGTH_SHORT).show();
                } else if (sendEmail.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidEmail(sendEmail)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Email ID", Toast.LENGTH_SHORT).show();
                } else if (sendMobile.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidNumber(sendMobile)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
                } else if (sendDOB.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Date Of Birth", Toast.LENGTH_SHORT).show();
                } else if (sendAddress.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (sendPincode.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Pincode", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidPincode(sendPincode)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                } else if (sendCity.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter City", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCity)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid City", Toast.LENGTH_SHORT).show();
                } else if (sendState.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter State", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendState)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid State", Toast.LENGTH_SHORT).show();
                } else if (sendCountry.length() <= 0) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Country", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidCharacter(sendCountry)) {
                    Toast.makeText(UpdateProfileActivity.this, "Enter Valid Country", Toast.LENGTH_SHORT).show();
                } else {
                    // Connectivity is checked again at submit time, because the earlier check in
                    // onCreate could be out of date.
                    ConnectionDetector cd = new ConnectionDetector(UpdateProfileActivity.this);
                    if (cd.isConnectingToInternet()) {
                        new UpdateUserDetails().execute();
                    } else {
                        Toast.makeText(UpdateProfileActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The picker opens on today's date. setMaxDate with the current time stops the user from
     * choosing a future birth date.
     */
    public void openDialog() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new mDateSetListener(), mYear, mMonth, mDay);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Writes the chosen date as dd-MM-yyyy. monthOfYear counts from zero, so 1 is added, and the
     * "00" format pads single digits. For example, day 5 with month index 2 becomes "05-03-"
     * followed by the year.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            DecimalFormat mFormat = new DecimalFormat("00");
            resDOB.setText(new StringBuilder().append(mFormat.format(dayOfMonth)).append("-")
                    .append(mFormat.format(monthOfYear + 1)).append("-").append(year));
        }
    }

    /**
     * Installs a badge button as the notification item's action view, shows the count kept by
     * SharedPrefManager, and makes a tap open NotificationActivity. Returning true makes the menu
     * visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification,
                menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item)
                .setVisible(true);
        MenuItemCompat
                .setActionView(item1,
                        R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UpdateProfileActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    /**
     * The toolbar's up arrow behaves like the back button, then the item is also passed to the
     * superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Fetches the profile for id in the background. Each parsed field goes into its matching
     * array, and a progress dialog blocks the screen while the request runs.
     */
    class getUserDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot touch the form until
            // onPostExecute dismisses it. Both tasks assign this same field.
            pDialog = new ProgressDialog(UpdateProfileActivity.this);
            pDialog.setMessage("Fetching Profile Details.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The user id goes in the query string, and the params list posted with it is empty.
            url_user_details = Config.Server_URL + "getProfileDetails.php";
            url_user_details = url_user_details + "?userid=" + id;
            // Only spaces are escaped to %20. Other characters in the URL are sent as they are.
            url_user_details = url_user_details.replaceAll(" ", "%20");
            JSONObject json = jParser.makeHttpRequest(url_user_details, "POST", params);
            try {
                usrDetails = json.getJSONArray("response");
                // Every array gets the length of the response array, so an empty "response" leaves
                // them all at length zero.
                fname = new String[usrDetails.length()];
                mname = new String[usrDetails.length()];
                lname = new String[usrDetails.length()];
                email = new String[usrDetails.length()];
                mobile = new String[usrDetails.length()];
                dob = new String[usrDetails.length()];
                gender = new String[usrDetails.length()];
                aadharNo = new String[usrDetails.length()];
                address = new String[usrDetails.length()];
                pincode = new String[usrDetails.length()];
                state = new String[usrDetails.length()];
                city = new String[usrDetails.length()];
                country = new String[usrDetails.length()];
                // A JSONException from a missing key ends the loop. Arrays that were already
                // allocated keep the slots filled up to that point, and the rest stay null.
                for (int i = 0; i < usrDetails.length(); i++) {
                    JSONObject jsonObject = usrDetails.getJSONObject(i);
                    fname[i] = jsonObject.getString("FName");
                    mname[i] = jsonObject.getString("MName");
                    lname[i] = jsonObject.getString("LName");
                    email[i] = jsonObject.getString("Email");
                    mobile[i] = jsonObject.getString("Mobile");
                    dob[i] = jsonObject.getString("DateOfBirth");
                    gender[i] = jsonObject.getString("Gender");
                    aadharNo[i] = jsonObject.getString("AadharCardNo");
                    address[i] = jsonObject.getString("Address");
                    pincode[i] = jsonObject.getString("PinCode");
                    state[i] = jsonObject.getString("State");
                    city[i] = jsonObject.getString("City");
                    country[i] = jsonObject.getString("Country");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismissing here, on the UI thread, releases the screen whether or not parsing
            // succeeded.
            pDialog.dismiss();
            if (fname != null) {
                for (int i = 0; i < fname.length; i++) {
                }
            }
        }
    }

    /**
     * Posts the edited profile. The server's "success" code and "message" decide which toast
     * appears and which screen opens next.
     */
    class UpdateUserDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UpdateProfileActivity.this);
            pDialog.setMessage("Updating Details.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The request keys differ from the cached preference keys. For example, "Aadhar",
            // "Pincode" and "DOB" are sent instead of "AadharNo", "PinCode" and "DOB" in its
            // stored form. The birth date is sent in the day-month-year order shown in the field.
            list.add(new BasicNameValuePair("userid", id));
            list.add(new BasicNameValuePair("FName", sendFName));
            list.add(new BasicNameValuePair("MName", sendMName));
            list.add(new BasicNameValuePair("LName", sendLName));
            list.add(new BasicNameValuePair("Email", sendEmail));
            list.add(new BasicNameValuePair("Mobile", sendMobile));
            list.add(new BasicNameValuePair("DOB", sendDOB));
            list.add(new BasicNameValuePair("Gender", sendGender));
            list.add(new BasicNameValuePair("Aadhar", sendAadharNo));
            list.add(new BasicNameValuePair("Address", sendAddress));
            list.add(new BasicNameValuePair("Pincode", sendPincode));
            list.add(new BasicNameValuePair("State", sendState));
            list.add(new BasicNameValuePair("City", sendCity));
            list.add(new BasicNameValuePair("Country", sendCountry));

            JSONObject jsonObject = jParser.makeHttpRequest(url_update_user,
                    "POST", list);
            int success;
            try {
                // "message" is read before the branch. If that key is missing, a JSONException
                // skips every branch and only the dialog is dismissed afterwards.
                success = jsonObject.getInt(TAG_SUCCESS);
                final String message = jsonObject.getString("message");
                if (success == 1) {
                    // A Toast has to be shown from the main thread, so each message is posted to a
                    // Handler on the main looper instead of being shown from doInBackground.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(UpdateProfileActivity.this,
                                    message, Toast.LENGTH_SHORT).show();

                        }
                    });
                    // apply() writes the preferences asynchronously, but the in-memory values are
                    // visible at once, so the next screen can read the mobile number and the
                    // "UpdateProfile" marker immediately.
                    sharedPreferences = getSharedPreferences(pref_name,
                            MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("MobileNo", sendMobile);
                    editor.putString("Preference", "UpdateProfile");
                    editor.apply();
                    Intent i = new Intent(UpdateProfileActivity.this, CommonOTPActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                } else if (success == 2) {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(UpdateProfileActivity.this,
                                    message, Toast.LENGTH_SHORT).show();

                        }
                    });
                    Intent i = new Intent(UpdateProfileActivity.this, ProfileActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                } else {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(UpdateProfileActivity.this,
                                    message, Toast.LENGTH_LONG).show();

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs after doInBackground returns, whatever the result, so the dialog is closed on
            // every path, including after a JSONException.
            pDialog.dismiss();
        }

    }
}
