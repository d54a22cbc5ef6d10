/*
 * Fields carry state between the steps of a booking, so order matters: onCreate starts
 * getTestPrice, its onPostExecute starts FetchFamilyMember, and only after both have run are the
 * price, the discount, the home collection charge and the name suggestions in place. getTestPrice
 * and FetchFamilyMember write their fields directly from doInBackground. ApplyCode and
 * BookAppointment post their changes to the main looper through a Handler. confirm() reads the
 * same fields to build its summary, and so does the Confirmation bundle.
 */
package com.pritenor.cnc;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books the chosen tests at one lab, paid at the lab. It fetches the price of the tests at that
 * lab and the names of the user's family; the user picks a date, a time, the person, the contact
 * and the address, may apply a promo code, confirms, and on success Confirmation opens.
 */
public class LabTestAppointment extends AppCompatActivity implements View.OnClickListener {
    Button btnBookAppointment;
    EditText txtAppointmentDate, txtAddress, txtMobileNo, txtPromoCode;
    AutoCompleteTextView txtBookingName;
    Spinner spnAppointmentTime;
    /**
     * Filled from the intent extras in onCreate and sent unchanged in every request; promocode
     * holds the code last sent to the server, and bookingcontact is read from the mobile field
     * when Book is pressed.
     */
    String testname = "", labid = "", labname = "", test_location = "", homecollection = "", username = "", promocode = "", bookingcontact = "";
    private Toolbar mToolbar;
    TextView txtTestName, txtLabName, txtApplyCode;
    static Button notifCount;
    /**
     * Refreshed from SharedPrefManager each time the options menu is built; the badge shows it as
     * text.
     */
    static String mNotifCount = "0";

    JSONParser jsonParser = new JSONParser();
    /**
     * getTestPrice, ApplyCode and BookAppointment each put a new dialog here in onPreExecute;
     * FetchFamilyMember shows none of its own and dismisses the one getTestPrice left open.
     */
    private ProgressDialog pDialog;
    private static String url_get_test_price = Config.Server_URL + "getTestPrice.php";
    private static String url_applycode = Config.Server_URL + "applyCode.php";
    private static String url_get_family_member = Config.Server_URL + "getAllFamilyMemberName.php";
    private static String url_book_appointment = Config.Server_URL + "book_appointment.php";
    /**
     * Copied from the form on each Book press; BookAppointment sends these copies and Confirmation
     * receives them, so edits made while the confirm dialog is open are not booked.
     */
    String str_date = "", str_time = "", str_name = "", str_address = "";
    /** The price of the tests at this lab, the amount after a promo code ("0" without one), and the code's discount. */
    String Amount = "", DiscountedAmount = "0", DiscountPer = "0%";
    /** The lab's home collection charge, "0" when it is free. */
    String HomeCollectionCharges = "0";
    /**
     * Index 0 is the user and indexes 1 to n are family members; it stays null until
     * FetchFamilyMember parses a "response" array.
     */
    String[] AllMemberName;
    /**
     * Taken from the family-member rows and written to the contact and address fields only when at
     * least one member row came back.
     */
    String UserMobile = "", UserAddress = "";
    SqlController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_test_appointment);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // returnUsername() supplies the username that FetchFamilyMember, ApplyCode and
        // BookAppointment send.
        controller = new SqlController(this);
        username = controller.returnUsername();

        txtLabName = (TextView) findViewById(R.id.txtLabName);
        txtTestName = (TextView) findViewById(R.id.txtTestName);
        txtAppointmentDate = (EditText) findViewById(R.id.txtAppointmentDate);
        spnAppointmentTime = (Spinner) findViewById(R.id.spnAppointmentTime);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtBookingName = (AutoCompleteTextView) findViewById(R.id.txtBookingName);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        txtPromoCode = (EditText) findViewById(R.id.txtPromoCode);
        txtApplyCode = (TextView) findViewById(R.id.txtApplyCode);
        btnBookAppointment = (Button) findViewById(R.id.btnBook);

        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets a 60 by 60
        // pixel box first or it would not show.
        Drawable img_date = getResources().getDrawable(R.drawable.ic_date);
        img_date.setBounds(0, 0, 60, 60);
        txtAppointmentDate.setCompoundDrawables(img_date, null, null, null);
        Drawable img_user = getResources().getDrawable(R.drawable.user_black);
        img_user.setBounds(0, 0, 60, 60);
        txtBookingName.setCompoundDrawables(img_user, null, null, null);
        Drawable img_mobile = getResources().getDrawable(R.drawable.phone_black);
        img_mobile.setBounds(0, 0, 60, 60);
        txtMobileNo.setCompoundDrawables(img_mobile, null, null, null);
        Drawable img_add = getResources().getDrawable(R.drawable.address_black);
        img_add.setBounds(0, 0, 60, 60);
        txtAddress.setCompoundDrawables(img_add, null, null, null);

        // The launching screen must pass these extras: getExtras() is dereferenced with no null
        // check, and testname and homecollection are used as strings later.
        testname = getIntent().getExtras().getString("TestName");
        labid = getIntent().getExtras().getString("LabID");
        labname = getIntent().getExtras().getString("LabName");
        test_location = getIntent().getExtras().getString("Location");
        homecollection = getIntent().getExtras().getString("HomeCollection");
        // A trailing comma is dropped for display only: "A,B," shows as "A,B", while the requests
        // still send the raw testname.
        txtTestName.setText(testname.endsWith(",") ? testname.substring(0, testname.length() - 1) : testname);
        txtLabName.setText(labname);

        // Without a connection neither task runs, so Amount stays "" and the name list stays null.
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            new getTestPrice().execute();
        } else {
            Toast.makeText(this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }

        txtAppointmentDate.setOnClickListener(this);
        txtApplyCode.setOnClickListener(this);
        btnBookAppointment.setOnClickListener(this);
    }

    /** The charge as Confirmation reads it: the lab's charge for a home visit, "NA" for a lab visit. */
    String homeCollection() {
        // For a "Home" visit with a charge of "150" this returns "150"; a free home visit returns
        // "0", shown as FREE; any other value returns "NA".
        return homecollection.equals("Home") ? HomeCollectionCharges : "NA";
    }

    /** Dates from today up to one month ahead, written as yyyy-M-d. */
    public void openDialog() {
        // DatePickerDialog months are zero-based, hence the +1: month index 2, day 5 becomes
        // "year-3-5".
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                txtAppointmentDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // One second before now, so today itself stays selectable.
        dialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
        // The calendar is moved only after the dialog took its start date, so the picker opens on
        // today and stops one month later.
        c.add(Calendar.MONTH, 1);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Date field, Apply/Cancel Code and Book all share this handler, told apart by view id.
        switch (v.getId()) {
            case R.id.txtAppointmentDate:
                openDialog();
                break;
            case R.id.txtApplyCode:
                // The label shows the state: after a code is accepted ApplyCode sets it to "Cancel
                // Code", so a tap here removes the code instead of applying one.
                if (txtApplyCode.getText().toString().equals("Cancel Code")) {
                    txtApplyCode.setText("Apply Code");
                    txtPromoCode.setEnabled(true);
                    txtPromoCode.setText("");
                    promocode = "";
                    // Back to the defaults, which makes confirm() price from Amount again and
                    // discards any discount that getTestPrice had loaded.
                    DiscountedAmount = "0";
                    DiscountPer = "0%";
                } else if (txtPromoCode.getText().toString().trim().length() > 0) {
                    // Stored before the request, because ApplyCode sends this field rather than
                    // the text box.
                    promocode = txtPromoCode.getText().toString().trim();
                    if (new ConnectionDetector(this).isConnectingToInternet()) {
                        new ApplyCode().execute();
                    } else {
                        Toast.makeText(this, "Please Connect to Working Internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Enter Promocode", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBook:
                str_date = txtAppointmentDate.getText().toString().trim();
                str_time = spnAppointmentTime.getSelectedItem().toString();
                str_name = txtBookingName.getText().toString().trim();
                str_address = txtAddress.getText().toString().trim();
                bookingcontact = txtMobileNo.getText().toString().trim();
                // The checks run in order and the first one to fail shows its toast and stops, so
                // only a complete form reaches confirm().
                if (str_date.length() <= 0) {
                    Toast.makeText(this, "Select Date", Toast.LENGTH_SHORT).show();
                } else if (str_name.length() <= 0) {
                    Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else if (bookingcontact.length() <= 0) {
                    Toast.makeText(this, "Enter Mobile No", Toast.LENGTH_SHORT).show();
                } else if (!Validation.isValidNumber(bookingcontact)) {
                    Toast.makeText(this, "Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() <= 0) {
                    Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (new ConnectionDetector(this).isConnectingToInternet()) {
                    confirm();
                } else {
                    Toast.makeText(this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /** Shows the booking for the user to confirm; YES books it. */
    private void confirm() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_appointment_confirmation_alert);
        dialog.setCancelable(false);
        Calendar calendar = Calendar.getInstance();
        // A DiscountedAmount of "0" means no discount, so net starts from Amount: Amount "1200",
        // no code, home visit with charge "150" gives 1350.0; a code leaving "1000" gives 1150.0.
        double net = Double.parseDouble(DiscountedAmount.equals("0") ? Amount : DiscountedAmount);
        if (!homeCollection().equals("NA")) net += Double.parseDouble(HomeCollectionCharges);
        ((TextView) dialog.findViewById(R.id.tv_Lab2)).setText(labname);
        ((TextView) dialog.findViewById(R.id.tv_Test1)).setText("Test Name");
        ((TextView) dialog.findViewById(R.id.tv_Test2)).setText(txtTestName.getText());
        ((TextView) dialog.findViewById(R.id.tv_Book2)).setText(calendar.get(Calendar.YEAR) + " " + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        ((TextView) dialog.findViewById(R.id.tv_AD2)).setText(str_date);
        ((TextView) dialog.findViewById(R.id.tv_AT2)).setText(str_time);
        ((TextView) dialog.findViewById(R.id.tv_Name2)).setText(str_name);
        ((TextView) dialog.findViewById(R.id.tv_Mobile2)).setText(bookingcontact);
        ((TextView) dialog.findViewById(R.id.tv_Address2)).setText(str_address);
        ((TextView) dialog.findViewById(R.id.tv_TestAmount2)).setText(Amount);
        ((TextView) dialog.findViewById(R.id.tv_Discount2)).setText(DiscountPer);
        // As in its siblings, this dialog shows the home collection charge in tv_NetAmount2 and the net amount in tv_HomeCollectionCharges2.
        ((TextView) dialog.findViewById(R.id.tv_NetAmount2)).setText(homeCollection().equals("0") ? "FREE" : homeCollection());
        ((TextView) dialog.findViewById(R.id.tv_HomeCollectionCharges2)).setText("" + net);
        ((TextView) dialog.findViewById(R.id.tv_Payment2)).setText("Cash");
        ((TextView) dialog.findViewById(R.id.tv_Promocode2)).setText(promocode.toUpperCase());
        dialog.findViewById(R.id.tvYES).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so YES cannot be tapped twice.
                dialog.dismiss();
                new BookAppointment().execute();
            }
        });
        dialog.findViewById(R.id.tvNO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the price of the tests at this lab and its home collection charge.
     */
    class getTestPrice extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LabTestAppointment.this);
            pDialog.setMessage("Loading... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("test", testname));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("location", test_location));
            JSONObject json = jsonParser.makeHttpRequest(url_get_test_price, "POST", params);
            try {
                // Each row overwrites the four fields, so the last row wins; a missing "response"
                // array or key leaves the fields as they were and still goes on to
                // FetchFamilyMember.
                JSONArray price = json.getJSONArray("response");
                for (int i = 0; i < price.length(); i++) {
                    JSONObject c = price.getJSONObject(i);
                    Amount = c.getString("TestAmount");
                    DiscountedAmount = c.getString("DiscountedAmount");
                    // The server may already send a discount here, so a price can show as
                    // discounted before any promo code.
                    DiscountPer = c.getString("DiscountPercentage") + "%";
                    HomeCollectionCharges = c.getString("HomeCollectionCharges");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /** Loads the family members next; the progress dialog is dismissed there. */
        protected void onPostExecute(String file_url) {
            new FetchFamilyMember().execute();
        }
    }

    /**
     * Builds the name suggestions and prefills contact and address from the user's own record.
     */
    class FetchFamilyMember extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("username", username));
            JSONObject object = jsonParser.makeHttpRequest(url_get_family_member, "POST", list);
            try {
                JSONArray members = object.getJSONArray("response");
                // The user comes first, then each member; every row carries the user's own name and address.
                AllMemberName = new String[members.length() + 1];
                for (int i = 0; i < members.length(); i++) {
                    JSONObject row = members.getJSONObject(i);
                    // Every row repeats the user's name, so slot 0 is rewritten with the same
                    // value on each pass.
                    AllMemberName[0] = fullName(row.getString("UserFirstName"), row.getString("UserMiddleName"), row.getString("UserLastName"));
                    UserAddress = row.getString("Address") + " " + row.getString("City") + " " + row.getString("Pincode") + " " + row.getString("State") + " " + row.getString("Country");
                    AllMemberName[i + 1] = fullName(row.getString("FirstName"), row.getString("MiddleName"), row.getString("LastName"));
                    // The first row carries the user's own mobile number.
                    if (i == 0) UserMobile = row.getString("MobileNo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Length 1 means only the user slot exists and no member row came back; then the
            // adapter is not set and the contact and address fields stay empty.
            if (AllMemberName != null && AllMemberName.length > 1) {
                txtBookingName.setAdapter(new ArrayAdapter<String>(LabTestAppointment.this, android.R.layout.simple_list_item_1, AllMemberName));
                txtMobileNo.setText(UserMobile);
                txtAddress.setText(UserAddress.trim());
            }
        }
    }

    /**
     * Joins only the non-empty parts with single spaces: ("A", "", "C") gives "A C".
     */
    private static String fullName(String first, String middle, String last) {
        String name = first;
        if (!middle.equals("")) name += " " + middle;
        if (!last.equals("")) name += " " + last;
        return name;
    }

    /**
     * Sends the code and, if the server accepts it, swaps the shown discount and net amount for
     * the code's.
     */
    class ApplyCode extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LabTestAppointment.this);
            pDialog.setMessage("Applying Code.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("testname", testname));
            params.add(new BasicNameValuePair("promocode", promocode));
            JSONObject json = jsonParser.makeHttpRequest(url_applycode, "POST", params);
            try {
                // success 1 means accepted; the reply then carries the new total and the discount
                // and its type.
                if (json.getInt("success") == 1) {
                    final String totalamount = json.getString("totalamount");
                    final String Discount = json.getString("Discount");
                    final String PromoType = json.getString("Type");
                    // doInBackground runs off the main thread, so view changes and the fields read
                    // by confirm() are posted to the main looper.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            txtApplyCode.setText("Cancel Code");
                            txtPromoCode.setEnabled(false);
                            DiscountedAmount = totalamount;
                            // A "Percentage" type with Discount "10" shows "10%"; any other type
                            // shows "Rs. 10".
                            DiscountPer = PromoType.equals("Percentage") ? Discount + "%" : "Rs. " + Discount;
                            Toast.makeText(LabTestAppointment.this, "Promocode Applied: " + DiscountPer + " Off", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    final String message = json.getString("message");
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A refused code is not booked with.
                            promocode = "";
                            Toast.makeText(LabTestAppointment.this, message, Toast.LENGTH_LONG).show();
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
            // A JSONException above skips both branches, so the only visible result is the
            // progress dialog closing.
            pDialog.dismiss();
        }
    }

    /**
     * Books with the form values copied on the Book press; a Confirmation screen replaces this one
     * on success.
     */
    class BookAppointment extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LabTestAppointment.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("testname", testname));
            params.add(new BasicNameValuePair("date", str_date));
            params.add(new BasicNameValuePair("time", str_time));
            params.add(new BasicNameValuePair("name", str_name));
            params.add(new BasicNameValuePair("address", str_address));
            params.add(new BasicNameValuePair("paymentmethod", "Cash"));
            params.add(new BasicNameValuePair("promocode", promocode));
            params.add(new BasicNameValuePair("bookingcontact", bookingcontact));
            // Sends the raw visit type from the intent, not the charge that homeCollection()
            // returns.
            params.add(new BasicNameValuePair("homecollection", homecollection));
            JSONObject json = jsonParser.makeHttpRequest(url_book_appointment, "POST", params);
            try {
                // A reply without "success" or "message" throws before anything is posted, so only
                // the progress dialog closes.
                final int success = json.getInt("success");
                final String message = json.getString("message");
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A refusal keeps this screen and its form for another try.
                        if (success != 1) {
                            Toast.makeText(LabTestAppointment.this, message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent confirmation = new Intent(LabTestAppointment.this, Confirmation.class);
                        Bundle args = new Bundle();
                        args.putString("LabName", labname);
                        args.putString("TestName", txtTestName.getText().toString());
                        args.putString("AppointmentDate", str_date);
                        args.putString("AppointmentTime", str_time);
                        args.putString("Name", str_name);
                        args.putString("BookingContact", bookingcontact);
                        args.putString("Address", str_address);
                        args.putString("Amount", Amount);
                        args.putString("DiscountPer", DiscountPer);
                        args.putString("DiscountAmount", DiscountedAmount);
                        args.putString("Promocode", promocode.toUpperCase());
                        // Confirmation gets the charge for a home visit and "NA" for a lab visit.
                        args.putString("HomeCollection", homeCollection());
                        confirmation.putExtras(args);
                        startActivity(confirmation);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        // Finished so that going back from Confirmation skips this form.
                        finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The badge button in the action view opens NotificationActivity instead of a menu item.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LabTestAppointment.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like Back, with the reverse animation; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }
}
