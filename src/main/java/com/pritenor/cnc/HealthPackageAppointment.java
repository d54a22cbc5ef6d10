/*
 * Books a health package appointment for one lab: it reads the package, lab and display settings
 * from the launching Intent, loads the package price and then the user's family members, and
 * collects date, name, mobile number, address, payment mode and an optional promo code. The
 * background tasks and dialogs share the activity's fields: LoadAllLabs fills Amount,
 * DiscountedAmount and DiscountPer, ApplyCode overwrites their first entries, and the confirmation
 * dialog and booking tasks read the same entries. The flow runs from the Book button through
 * validation, an optional terms dialog and a confirmation dialog. From there a cash booking posts
 * to a server script, and an online payment hands the details to OnlinePayment.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Serves as its own click listener for the apply-code link, the date field and the Book button, so
 * onClick tells them apart by view id.
 */
public class HealthPackageAppointment extends AppCompatActivity implements View.OnClickListener {

    TextView txtPackageName, txtLabname, txtApplyCode;
    RadioButton radioButtonCash, radioButtonOnline;
    EditText txtPromoCode, txtAppointmentDate;
    AutoCompleteTextView txtBookingName;
    EditText txtMobileNo;
    EditText txtAddress;
    Button btnBookAppointment;
    /**
     * Filled in onCreate from Intent extras and the local database. showPrice and
     * terms_and_condition are compared with "1" to decide whether prices are shown and whether
     * terms must be accepted first.
     */
    String testname = "", labid = "", labname = "", username = "", promocode = "", location = "", terms_and_condition = "", showPrice = "",accesscode="";
    String packageid = "", packagetype = "";
    /**
     * Snapshot of the form taken when Book passes validation; the confirmation dialog, the booking
     * tasks and the payment Intent all read these copies rather than the live views.
     */
    String str_date = "", str_name = "", str_address = "", bookingcontact = "";
    SharedPrefManager sharedPrefManager;
    private Toolbar mToolbar;
    /**
     * Static, so the count shown in the toolbar badge is shared by every instance of this
     * activity; onCreateOptionsMenu writes it into notifCount.
     */
    static String mNotifCount = "0";
    static Button notifCount;
    /**
     * Shared parser used by ApplyCode, the booking tasks and FetchFamilyMember; LoadAllLabs
     * creates its own instance instead.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Static and reassigned to the same value inside LoadAllLabs before each price request.
     */
    private static String url_get_package_price = Config.Server_URL + "getTestPriceofPackage.php";
    private static String url_applycode = Config.Server_URL + "applyCodePackage.php";
    private static String url_book_appointment = Config.Server_URL + "book_package_appointment.php";
    private static String url_corporate_appointment = Config.Server_URL + "corporate_book_appointment.php";
    /**
     * Holds the last "response" array from the price request; only LoadAllLabs reads it, to size
     * and fill the three price arrays.
     */
    JSONArray labs = null;
    RadioGroup rdnGroup;
    private static String url_get_family_member = Config.Server_URL + "getAllFamilyMemberName.php";
    /**
     * Parallel arrays, one entry per row of the price response. Only index 0 is ever displayed or
     * sent, and ApplyCode replaces DiscountedAmount[0] and DiscountPer[0] after a valid promo
     * code.
     */
    String[] Amount, DiscountedAmount, DiscountPer;
    /**
     * UserName and Address always have a single slot, while FamilyMemberName and MobileNo have one
     * slot per response row. AllMemberName joins the user and the family names for the name
     * suggestions and, once set, stops LoadAllLabs from fetching members again.
     */
    String[] UserName, FamilyMemberName, AllMemberName, MobileNo, Address;
    ArrayAdapter<String> name_adapter = null;

    /**
     * Shared by every task: each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Arrives from the Intent as "Both", "Online" or anything else, and onCreate reduces it to
     * "COD" or "Online". The Book button later resets it from the radio buttons.
     */
    String payment_term = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_package_appointment);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The user name and access code come from the local database, not from the Intent; the
        // access code is later passed to the online payment screen.
        SqlController controller = new SqlController(HealthPackageAppointment.this);
        username = controller.returnUsername();
        accesscode = controller.getAccessCode();
        txtPackageName = (TextView) findViewById(R.id.txtPackageName);
        txtLabname = (TextView) findViewById(R.id.txtLabName);
        radioButtonCash = (RadioButton) findViewById(R.id.rdnCash);
        radioButtonOnline = (RadioButton) findViewById(R.id.rdnOnline);
        txtPromoCode = (EditText) findViewById(R.id.txtPromoCode);
        txtApplyCode = (TextView) findViewById(R.id.txtApplyCode);
        txtAppointmentDate = (EditText) findViewById(R.id.txtAppointmentDate);
        txtBookingName = (AutoCompleteTextView) findViewById(R.id.txtBookingName);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        btnBookAppointment = (Button) findViewById(R.id.btnBook);

        // These keys must match what the launching screen puts in its bundle; testname doubles as
        // the package name in every server request.
        testname = getIntent().getExtras().getString("TestName");
        labid = getIntent().getExtras().getString("LabID");
        labname = getIntent().getExtras().getString("LabName");
        location = getIntent().getExtras().getString("Location");
        payment_term = getIntent().getExtras().getString("PaymentType");
        terms_and_condition = getIntent().getExtras().getString("TnC");
        showPrice = getIntent().getExtras().getString("ShowPrice");
        packageid = getIntent().getExtras().getString("PackageID");
        packagetype = getIntent().getExtras().getString("packagetype");
        txtPackageName.setText(testname);
        txtLabname.setText(labname);

        txtApplyCode.setOnClickListener(HealthPackageAppointment.this);
        txtAppointmentDate.setOnClickListener(HealthPackageAppointment.this);
        btnBookAppointment.setOnClickListener(HealthPackageAppointment.this);

        // Each icon is given fixed 60×60 pixel bounds before setCompoundDrawables, because that
        // method draws only drawables whose bounds are already set.
        Drawable img_password = getResources().getDrawable(R.drawable.ic_date);
        img_password.setBounds(0, 0, 60, 60);
        txtAppointmentDate.setCompoundDrawables(img_password, null, null, null);

        Drawable img_mobile = getResources().getDrawable(R.drawable.phone_black);
        img_mobile.setBounds(0, 0, 60, 60);
        txtMobileNo.setCompoundDrawables(img_mobile, null, null, null);

        Drawable img_user = getResources().getDrawable(R.drawable.user_black);
        img_user.setBounds(0, 0, 60, 60);
        txtBookingName.setCompoundDrawables(img_user, null, null, null);

        Drawable img_add = getResources().getDrawable(R.drawable.address_black);
        img_add.setBounds(0, 0, 60, 60);
        txtAddress.setCompoundDrawables(img_add, null, null, null);

        // "Both" shows the two options with cash preselected. "Online" hides cash. Any other
        // value, including an empty one, hides online and forces cash. This way exactly one
        // visible button starts checked.
        if(payment_term.equalsIgnoreCase("Both")){
            payment_term = "COD";
            radioButtonCash.setVisibility(View.VISIBLE);
            radioButtonOnline.setVisibility(View.VISIBLE);
            radioButtonCash.setChecked(true);
            radioButtonOnline.setChecked(false);

        }else if(payment_term.equalsIgnoreCase("Online")){
            payment_term = "Online";
            radioButtonCash.setVisibility(View.GONE);
            radioButtonOnline.setVisibility(View.VISIBLE);
            radioButtonCash.setChecked(false);
            radioButtonOnline.setChecked(true);

        }else{
            payment_term = "COD";
            radioButtonCash.setVisibility(View.VISIBLE);
            radioButtonOnline.setVisibility(View.GONE);
            radioButtonCash.setChecked(true);
            radioButtonOnline.setChecked(false);
        }

        // Without a connection the price arrays stay null, and the Book button's price check then
        // blocks booking when prices are meant to be shown.
        ConnectionDetector cd = new ConnectionDetector(HealthPackageAppointment.this);
        if (cd.isConnectingToInternet()) {
            new LoadAllLabs().execute();
        } else {
            Toast.makeText(HealthPackageAppointment.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a date picker limited to the range from today to the same day one month later, and
     * puts the picked date into the date field through mDateSetListener.
     */
    public void openDialog() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog limited to the coming month
        DatePickerDialog dialog = new DatePickerDialog(this,
                new mDateSetListener(), mYear, mMonth, mDay);
        // The bounds are built as text and parsed back, so each Date falls at local midnight.
        // Because today's minimum is midnight, today itself stays selectable.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date minDate=null, maxDate=null;
        try {
            minDate = sdf.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
            // The month is advanced by adding one more to the 1-based month. With month index 11
            // the string holds month 13, and SimpleDateFormat's default lenient parsing rolls that
            // into month 1 of the next year. An overflowing day, such as 31 in a 30-day month,
            // rolls forward the same way.
            maxDate = sdf.parse(mYear + "-" + ((mMonth + 1)+1) + "-" + mDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("DATE", mYear + "-" + (mMonth + 1) + "-" + mDay);
        Log.d("TIME", "" + minDate.getTime());
        // setMinDate and setMaxDate take epoch milliseconds, which is why the parsed Dates are
        // reduced with getTime().
        dialog.getDatePicker().setMinDate(minDate.getTime());
        dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.txtAppointmentDate:
                openDialog();
                break;
            case R.id.txtApplyCode:
                // The label is the only record of whether a code is active: ApplyCode sets it to
                // "Cancel Code" on success. Cancelling clears the code and reloads the
                // undiscounted prices through LoadAllLabs. Because AllMemberName is already set by
                // then, that reload does not overwrite the typed name, mobile number or address.
                if (txtApplyCode.getText().toString().equals("Cancel Code")) {
                    txtApplyCode.setText("Apply Code");
                    txtPromoCode.setEnabled(true);
                    txtPromoCode.setText("");
                    promocode = "";
                    ConnectionDetector cd = new ConnectionDetector(HealthPackageAppointment.this);
                    if (cd.isConnectingToInternet()) {
                        new LoadAllLabs().execute();
                    } else {
                        Toast.makeText(HealthPackageAppointment.this, "Please Connect to Working Internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // promocode is stored before the request because ApplyCode sends this field.
                    // If the server rejects the code, the field is cleared again on the main
                    // thread.
                    if (txtPromoCode.getText().toString().trim().length() > 0) {
                        promocode = txtPromoCode.getText().toString().trim();
                        ConnectionDetector cd = new ConnectionDetector(HealthPackageAppointment.this);
                        if (cd.isConnectingToInternet()) {
                            new ApplyCode().execute();
                        } else {
                            Toast.makeText(HealthPackageAppointment.this, "Please Connect to Working Internet", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HealthPackageAppointment.this, "Please Enter Promocode", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btnBook:
                // Values are trimmed so that a field holding only spaces counts as empty in the
                // checks below.
                str_date = txtAppointmentDate.getText().toString().trim();
                str_name = txtBookingName.getText().toString().trim();
                str_address = txtAddress.getText().toString().trim();
                bookingcontact = txtMobileNo.getText().toString().trim();

                // The radio buttons are read again at booking time because the user may have
                // switched options since onCreate; any state other than cash checked counts as
                // online.
                if(radioButtonCash.isChecked()){
                    payment_term = "COD";
                }else{
                    payment_term = "Online";
                }

                // The checks run in this order and stop at the first failure, so the user sees one
                // message at a time. Validation.isValidNumber is reached only with a non-empty
                // number.
                if (str_date.length() <= 0) {
                    Toast.makeText(HealthPackageAppointment.this, "Select Date", Toast.LENGTH_SHORT).show();
                } else if (str_name.length() <= 0) {
                    Toast.makeText(HealthPackageAppointment.this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else if (bookingcontact.length() <= 0) {
                    Toast.makeText(HealthPackageAppointment.this, "Enter Mobile No", Toast.LENGTH_SHORT).show();
                } else if (Validation.isValidNumber(bookingcontact) == false) {
                    Toast.makeText(HealthPackageAppointment.this, "Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() <= 0) {
                    Toast.makeText(HealthPackageAppointment.this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (showPrice.equalsIgnoreCase("1") && (Amount == null || Amount.length == 0)) {
                    // The price did not load, so there is nothing to confirm.
                    Toast.makeText(HealthPackageAppointment.this, "Price Not Available. Please Try Again", Toast.LENGTH_SHORT).show();
                } else {
                    ConnectionDetector cd = new ConnectionDetector(HealthPackageAppointment.this);
                    if (cd.isConnectingToInternet()) {
                        // When terms apply, the confirmation dialog opens only after the user taps
                        // Yes in the terms dialog; No just closes it and the form stays as typed.
                        if (terms_and_condition.equalsIgnoreCase("1")) {
                            final Dialog dialog1 = new Dialog(HealthPackageAppointment.this);
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog1.setContentView(R.layout.custom_terms_and_condition_alert);
                            dialog1.setCancelable(false);
                            // JavaScript and script-opened windows are enabled for the terms page,
                            // which is loaded from the server for this package id.
                            WebView web = (WebView) dialog1.findViewById(R.id.webView);
                            WebSettings webSettings = web.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                            // Loading each clicked link in the same WebView and returning true
                            // keeps navigation inside the dialog instead of handing the link to
                            // another app.
                            web.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                            web.loadUrl(Config.Server_URL + "getPackageTermsandCondition.php?packageid=" + packageid);
                            TextView txtYes = (TextView) dialog1.findViewById(R.id.tvYES);
                            TextView txtNo = (TextView) dialog1.findViewById(R.id.tvNO);
                            txtYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showConfirmation(showPrice);
                                    dialog1.dismiss();
                                }
                            });
                            txtNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else {
                            showConfirmation(showPrice);
                        }
                    } else {
                        Toast.makeText(HealthPackageAppointment.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Writes the picked date into the form as year-month-day, without zero padding.
     */
    class mDateSetListener implements
            DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // The picker reports months from 0, hence the +1. Month index 2 and day 7 become
            // "-3-7", and the booking requests send this exact text.
            txtAppointmentDate.setText(new StringBuilder()
                    .append(year).append("-")
                    .append(monthOfYear + 1).append("-")
                    .append(dayOfMonth));

        }
    }

    /**
     * Shows one of two summary dialogs, with or without prices, depending on the flag. Both end
     * the same way: Yes on a cash booking starts the corporate or the regular booking task
     * according to packagetype, and Yes on an online booking opens OnlinePayment and finishes this
     * activity.
     */
    public void showConfirmation(String showPriceFlag) {
        if (showPriceFlag.equalsIgnoreCase("1")) {
            final Dialog dialog1 = new Dialog(HealthPackageAppointment.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_appointment_confirmation_alert);
            dialog1.setCancelable(false);
            TextView txtLab = (TextView) dialog1.findViewById(R.id.tv_Lab2);
            TextView txtTestTitle = (TextView) dialog1.findViewById(R.id.tv_Test1);
            // The layout is shared with other bookings, so the title row is relabelled for a
            // package here.
            txtTestTitle.setText("Package Name");
            TextView txtTest = (TextView) dialog1.findViewById(R.id.tv_Test2);
            TextView txtBookingDate = (TextView) dialog1.findViewById(R.id.tv_Book2);
            TextView txtAppointmentDate = (TextView) dialog1.findViewById(R.id.tv_AD2);
            TextView txtAppointmentTime = (TextView) dialog1.findViewById(R.id.tv_AT2);
            TextView txtName = (TextView) dialog1.findViewById(R.id.tv_Name2);
            TextView txtAddress = (TextView) dialog1.findViewById(R.id.tv_Address2);
            TextView txtTestAmount = (TextView) dialog1.findViewById(R.id.tv_TestAmount2);
            TextView txtDiscount = (TextView) dialog1.findViewById(R.id.tv_Discount2);
            TextView txtHomeCollection = (TextView) dialog1.findViewById(R.id.tv_NetAmount2);
            TextView txtPayment = (TextView) dialog1.findViewById(R.id.tv_Payment2);
            TextView txtPromocode = (TextView) dialog1.findViewById(R.id.tv_Promocode2);
            final TextView txtNetAmount = (TextView) dialog1.findViewById(R.id.tv_HomeCollectionCharges2);
            TextView tv_Mobile2 = (TextView) dialog1.findViewById(R.id.tv_Mobile2);
            TextView txtYes = (TextView) dialog1.findViewById(R.id.tvYES);
            TextView txtNo = (TextView) dialog1.findViewById(R.id.tvNO);

            txtLab.setText(labname);
            txtTest.setText(testname);

            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DATE);

            // Today's date is shown as the booking date, built from Calendar with the month
            // shifted from 0-based; the string holds a space before the first dash.
            txtBookingDate.setText(yy + " " + "-" + (mm + 1) + "-" + dd);
            txtAppointmentDate.setText(str_date);
            txtAppointmentTime.setText("NA");
            txtName.setText(str_name);
            tv_Mobile2.setText(bookingcontact);
            txtAddress.setText(str_address);
            // Index 0 is the only price shown. If a promo code was applied, the discount and net
            // amount already hold the values written by ApplyCode.
            txtTestAmount.setText(Amount[0]);
            txtDiscount.setText(DiscountPer[0]);
            txtNetAmount.setText(DiscountedAmount[0]);
            txtPromocode.setText(promocode.toUpperCase());
            txtHomeCollection.setText("NA");

            // payment_term holds "COD" or "Online" by now, because the Book button set it from the
            // radio buttons.
            if (payment_term.equals("COD")) {
                txtPayment.setText("Cash");
            } else {
                txtPayment.setText("Online");
            }

            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cash booking stays on this screen while the task runs, and the task opens
                    // the confirmation screen itself on success.
                    if (payment_term.equals("COD")) {
                        if (packagetype.equalsIgnoreCase("Corporate")) {
                            new BookCorporateAppointment().execute();
                        } else {
                            new BookAppointment().execute();
                        }

                    } else {
                        // The order id is a random integer from ServiceUtility.randInt, so
                        // repeated attempts get different ids that are not checked for uniqueness
                        // here.
                        Integer randomNum = ServiceUtility.randInt(0, 9999999);
                        Intent intent = new Intent(HealthPackageAppointment.this, OnlinePayment.class);
                        intent.putExtra("access_code", ServiceUtility.chkNull(accesscode).toString().trim());
                        intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim());
                        intent.putExtra("order_id", ServiceUtility.chkNull(randomNum.toString()).toString().trim());
                        intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                        // The amount is read back from the net amount view, which was set from
                        // DiscountedAmount[0], so a promo discount is included.
                        intent.putExtra("amount", ServiceUtility.chkNull(txtNetAmount.getText()).toString().trim());
                        intent.putExtra("redirect_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/GetRSA.php").toString().trim());
                        intent.putExtra("username", username);
                        intent.putExtra("labname", labname);
                        intent.putExtra("testname", testname);
                        intent.putExtra("date", str_date);
                        intent.putExtra("time", "NA");
                        intent.putExtra("name", str_name);
                        intent.putExtra("address", str_address);
                        intent.putExtra("BookingContact", bookingcontact);
                        intent.putExtra("Amount", Amount[0]);
                        intent.putExtra("DiscountAmount", DiscountedAmount[0]);
                        intent.putExtra("DiscountPer", DiscountPer[0]);
                        intent.putExtra("LabID", labid);
                        intent.putExtra("Location", "");
                        intent.putExtra("promocode", promocode);
                        // packagetype picks both the booking endpoint for cash and this flag for
                        // online payment, so the payment screen can tell corporate and regular
                        // packages apart.
                        if (packagetype.equalsIgnoreCase("Corporate")) {
                            intent.putExtra("Flag", "PritenorPackage");
                        } else {
                            intent.putExtra("Flag", "Package");
                        }
                        intent.putExtra("HomeCollection", "");
                        startActivity(intent);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        // finish() removes this form from the back stack, so returning from the
                        // payment screen does not show it again.
                        finish();
                    }
                    // Runs on both paths, including after finish(), so the dialog is closed before
                    // the activity goes away.
                    dialog1.dismiss();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        } else {
            // Without prices the summary leaves out amount, discount and promo rows, but the Yes
            // handler still follows the same cash or online split.
            final Dialog dialog1 = new Dialog(HealthPackageAppointment.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_health_no_price_confirmation);
            dialog1.setCancelable(false);
            TextView txtLab = (TextView) dialog1.findViewById(R.id.tv_Lab2);
            TextView txtTestTitle = (TextView) dialog1.findViewById(R.id.tv_Test1);
            txtTestTitle.setText("Package Name");
            TextView txtTest = (TextView) dialog1.findViewById(R.id.tv_Test2);
            TextView txtBookingDate = (TextView) dialog1.findViewById(R.id.tv_Book2);
            TextView txtAppointmentDate = (TextView) dialog1.findViewById(R.id.tv_AD2);
            TextView txtAppointmentTime = (TextView) dialog1.findViewById(R.id.tv_AT2);
            TextView txtName = (TextView) dialog1.findViewById(R.id.tv_Name2);
            TextView txtAddress = (TextView) dialog1.findViewById(R.id.tv_Address2);
            TextView txtPayment = (TextView) dialog1.findViewById(R.id.tv_Payment2);
            TextView tv_Mobile2 = (TextView) dialog1.findViewById(R.id.tv_Mobile2);
            TextView txtYes = (TextView) dialog1.findViewById(R.id.tvYES);
            TextView txtNo = (TextView) dialog1.findViewById(R.id.tvNO);

            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DATE);

            txtBookingDate.setText(yy + " " + "-" + (mm + 1) + "-" + dd);

            txtLab.setText(labname);
            txtTest.setText(testname);
            txtAppointmentDate.setText(str_date);
            txtAppointmentTime.setText("NA");
            txtName.setText(str_name);
            tv_Mobile2.setText(bookingcontact);
            txtAddress.setText(str_address);

            if (payment_term.equals("COD")) {
                txtPayment.setText("Cash");
            } else {
                txtPayment.setText("Online");
            }
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payment_term.equals("COD")) {
                        if (packagetype.equalsIgnoreCase("Corporate")) {
                            new BookCorporateAppointment().execute();
                        } else {
                            new BookAppointment().execute();
                        }
                    } else {
                        Integer randomNum = ServiceUtility.randInt(0, 9999999);
                        Intent intent = new Intent(HealthPackageAppointment.this, OnlinePayment.class);
                        intent.putExtra("access_code", ServiceUtility.chkNull(accesscode).toString().trim());
                        intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim());
                        intent.putExtra("order_id", ServiceUtility.chkNull(randomNum.toString()).toString().trim());
                        intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                        // Unlike the priced branch, the amount comes straight from
                        // DiscountedAmount[0], because this layout has no net amount view to read
                        // it from.
                        intent.putExtra("amount", ServiceUtility.chkNull(DiscountedAmount[0]).toString().trim());
                        intent.putExtra("redirect_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/GetRSA.php").toString().trim());
                        intent.putExtra("username", username);
                        intent.putExtra("labname", labname);
                        intent.putExtra("testname", testname);
                        intent.putExtra("date", str_date);
                        intent.putExtra("time", "NA");
                        intent.putExtra("name", str_name);
                        intent.putExtra("address", str_address);
                        intent.putExtra("BookingContact", bookingcontact);
                        intent.putExtra("Amount", Amount[0]);
                        intent.putExtra("DiscountAmount", DiscountedAmount[0]);
                        intent.putExtra("DiscountPer", DiscountPer[0]);
                        intent.putExtra("LabID", labid);
                        intent.putExtra("Location", "");
                        intent.putExtra("promocode", promocode);
                        if (packagetype.equalsIgnoreCase("Corporate")) {
                            intent.putExtra("Flag", "PritenorPackage");
                        } else {
                            intent.putExtra("Flag", "Package");
                        }
                        intent.putExtra("HomeCollection", "");
                        startActivity(intent);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        finish();
                    }
                    dialog1.dismiss();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {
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
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        // Stored in the static notifCount so the badge button can be reached outside this method.
        notifCount = (Button) MenuItemCompat.getActionView(item1);

        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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

    /**
     * Sends the promo code with the user, lab and package to the server, and on success swaps in
     * the discounted price and shows the discount as a percentage or a flat amount.
     */
    class ApplyCode extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets a JVM-wide system property that turns off persistent HTTP connections for
            // HttpURLConnection; it stays set for the rest of the process.
            System.setProperty("http.keepAlive", "false");
            // Replaces the shared dialog field, so this task's onPostExecute dismisses this dialog
            // as long as no other task has started in between.
            pDialog = new ProgressDialog(HealthPackageAppointment.this);
            pDialog.setMessage("Applying Code.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Applying the promo code to the package price
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("testname", testname));
            params.add(new BasicNameValuePair("promocode", promocode));

            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(url_applycode, "POST", params);
            try {
                // A success value other than 1 is treated as a rejection and the server's message
                // is shown. A missing key throws JSONException, which is only printed, so the code
                // stays active and the label is not changed.
                int success = json.getInt("success");
                if (success == 1) {
                    final String totalamount = json.getString("totalamount");
                    // The returned promo code is read but not used; the value the user typed stays
                    // in promocode.
                    json.getString("promocode");
                    final String PromoType = json.getString("Type");
                    final String Discount = json.getString("Discount");

                    // View and field updates are posted to the main looper because doInBackground
                    // runs on a worker thread.
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            txtApplyCode.setText("Cancel Code");
                            txtPromoCode.setEnabled(false);
                            // Only the discounted amount and the discount text change; Amount[0]
                            // keeps the original price for the summary. Cancelling the code is the
                            // only path that restores the old values, by reloading them.
                            DiscountedAmount[0] = totalamount;
                            // The discount label depends on the type: Type "Percentage" with
                            // Discount "10" shows "10%", and any other type shows "Rs. 10".
                            if (PromoType.equals("Percentage")) {
                                DiscountPer[0] = Discount + "%";
                            } else {
                                DiscountPer[0] = "Rs. " + Discount;
                            }
                        }
                    });
                } else {
                    final String message = json.getString("message");
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // Clearing promocode here means a rejected code is not sent with the
                            // booking, even though the text field still shows it.
                            promocode = "";
                            Toast.makeText(HealthPackageAppointment.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs after the posted Runnable has been queued but not necessarily run, so the dialog
         * can close just before the label changes.
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
        }
    }

    /**
     * Posts a regular package booking. The payment method is always sent as "Cash", because this
     * task is started only on the cash path. On success it opens HealthPackageConfirmation with
     * the booking summary.
     */
    class BookAppointment extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(HealthPackageAppointment.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Booking the package appointment
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("packagename", testname));
            params.add(new BasicNameValuePair("date", str_date));
            params.add(new BasicNameValuePair("name", str_name));
            params.add(new BasicNameValuePair("address", str_address));
            // Fixed text rather than payment_term, which would be "COD" on this path.
            params.add(new BasicNameValuePair("paymentmethod", "Cash"));
            params.add(new BasicNameValuePair("promocode", promocode));
            params.add(new BasicNameValuePair("bookingcontact", bookingcontact));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_book_appointment, "POST", params);
            // Logs the full response. The parse below expects both "success" and "message"; if
            // either is missing the exception is printed and nothing is shown.
            Log.d("Create Response", json.toString());

            try {
                // The message is read before the success check because the failure branch shows
                // it.
                final int success = json.getInt("success");
                final String message = json.getString("message");
                if (success == 1) {
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // This activity is not finished here, so Back from the confirmation
                            // screen returns to the filled form.
                            Intent confirmation = new Intent(HealthPackageAppointment.this, HealthPackageConfirmation.class);
                            Bundle args = new Bundle();
                            args.putString("LabName", labname);
                            args.putString("Packagename", testname);
                            args.putString("AppointmentDate", str_date);
                            args.putString("Name", str_name);
                            args.putString("Address", str_address);
                            // The same flag that chose the summary dialog decides whether real
                            // prices or "-" placeholders go to the confirmation screen.
                            if(showPrice.equalsIgnoreCase("1")){
                                args.putString("Amount", Amount[0]);
                                args.putString("DiscountAmount", DiscountedAmount[0]);
                                args.putString("DiscountPer", DiscountPer[0]);
                            }else{
                                args.putString("Amount", "-");
                                args.putString("DiscountAmount", "-");
                                args.putString("DiscountPer", "-");
                            }
                            args.putString("Promocode", promocode.toUpperCase());
                            args.putString("HomeCollection", "NA");
                            args.putString("BookingContact", bookingcontact);
                            confirmation.putExtras(args);

                            startActivity(confirmation);
                            overridePendingTransition(R.animator.enter, R.animator.exit);
                        }
                    });
                } else {
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(HealthPackageAppointment.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
        }
    }

    /**
     * Same request and result handling as BookAppointment, but posted to the corporate booking
     * script. It is chosen when packagetype is "Corporate".
     */
    class BookCorporateAppointment extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(HealthPackageAppointment.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Booking the corporate package appointment
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("packagename", testname));
            params.add(new BasicNameValuePair("date", str_date));
            params.add(new BasicNameValuePair("name", str_name));
            params.add(new BasicNameValuePair("address", str_address));
            params.add(new BasicNameValuePair("paymentmethod", "Cash"));
            params.add(new BasicNameValuePair("promocode", promocode));
            params.add(new BasicNameValuePair("bookingcontact", bookingcontact));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_corporate_appointment, "POST", params);
            Log.d("Create Response", json.toString());

            try {
                final int success = json.getInt("success");
                final String message = json.getString("message");
                if (success == 1) {
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Intent confirmation = new Intent(HealthPackageAppointment.this, HealthPackageConfirmation.class);
                            Bundle args = new Bundle();
                            args.putString("LabName", labname);
                            args.putString("Packagename", testname);
                            args.putString("AppointmentDate", str_date);
                            args.putString("Name", str_name);
                            args.putString("Address", str_address);
                            if(showPrice.equalsIgnoreCase("1")){
                                args.putString("Amount", Amount[0]);
                                args.putString("DiscountAmount", DiscountedAmount[0]);
                                args.putString("DiscountPer", DiscountPer[0]);
                            }else{
                                args.putString("Amount", "-");
                                args.putString("DiscountAmount", "-");
                                args.putString("DiscountPer", "-");
                            }
                            args.putString("Promocode", promocode.toUpperCase());
                            args.putString("HomeCollection", "NA");
                            args.putString("BookingContact", bookingcontact);
                            confirmation.putExtras(args);

                            startActivity(confirmation);
                            overridePendingTransition(R.animator.enter, R.animator.exit);
                        }
                    });
                } else {
                    Handler handler = new Handler(HealthPackageAppointment.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(HealthPackageAppointment.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the package price rows for the package, lab and location, and fills the three
     * parallel price arrays. On the first load it also triggers FetchFamilyMember.
     */
    class LoadAllLabs extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(HealthPackageAppointment.this);
            pDialog.setMessage("Loading... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the package prices from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Resets the static URL before each request; the value is the same one the field
            // starts with.
            url_get_package_price = Config.Server_URL + "getTestPriceofPackage.php";
            params.add(new BasicNameValuePair("packagename", testname));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("location", location));
            Log.d("URL LAB", url_get_package_price);
            // Getting JSON from URL
            JSONParser jParser = new JSONParser();
            // A fresh JSONParser is used here, not the shared jsonParser field.
            JSONObject json = jParser.makeHttpRequest(url_get_package_price, "POST", params);

            try {
                Log.d("All Labs Result: ", json.toString());

                // Getting Array of prices
                labs = json.getJSONArray("response");

                // The arrays are sized from the response before the loop fills them. If a row is
                // missing a key, the arrays stay allocated with null entries from that row on.
                Amount = new String[labs.length()];
                DiscountedAmount = new String[labs.length()];
                DiscountPer = new String[labs.length()];

                // Looping through All Labs
                for (int i = 0; i < labs.length(); i++) {
                    JSONObject c = labs.getJSONObject(i);

                    Log.d("AMOUNT", c.getString("TestAmount") + "--" + c.getString("DiscountedAmount") + "--" + c.getString("DiscountPercentage"));

                    Amount[i] = c.getString("TestAmount");
                    DiscountedAmount[i] = c.getString("DiscountedAmount");
                    // A percent sign is appended here, so DiscountPer is display text such as
                    // "15%" rather than a number; ApplyCode later writes the same kind of text.
                    DiscountPer[i] = c.getString("DiscountPercentage") + "%";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task load the family members;
         * the progress dialog is dismissed there
         **/
        protected void onPostExecute(String file_url) {
            // The progress dialog is handed over: on the first load FetchFamilyMember dismisses it
            // when it finishes, and on later loads (after a code is cancelled) it is dismissed
            // here. Any exception, for example from a dialog whose window is gone, is swallowed.
            try {
                // Call Fetch Family member API; after a cancelled code only the price is loaded
                // again, so the typed mobile number and address stay
                if (AllMemberName == null) new FetchFamilyMember().execute();
                else pDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads the user's profile and family rows, then fills the name suggestions, the mobile number
     * and the address on the form. It reuses the progress dialog opened by LoadAllLabs.
     */
    class FetchFamilyMember extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // No dialog of its own: the one opened by LoadAllLabs stays visible until this task's
            // onPostExecute.
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            JSONObject json = jsonParser.makeHttpRequest(url_get_family_member, "POST", params);

            try {
                // Each row holds both the user's own fields and one family member's fields. If the
                // key is missing, the exception leaves UserName null, and onPostExecute then fails
                // inside its catch and changes nothing on the form.
                JSONArray usrDetails = json.getJSONArray("response");
                Log.d("LENGTH", "" + usrDetails.length());
                // UserName and Address get one slot each, and every row overwrites it, so the
                // values from the last row remain.
                UserName = new String[1];
                Address = new String[1];
                FamilyMemberName = new String[usrDetails.length()];
                MobileNo = new String[usrDetails.length()];
                for (int i = 0; i < usrDetails.length(); i++) {
                    JSONObject jsonObject1 = usrDetails.getJSONObject(i);
                    String create_user_full_name = "";
                    // Name parts are joined with single spaces, and empty middle or last names are
                    // skipped: first "F", middle "", last "L" gives "F L".
                    create_user_full_name = jsonObject1.getString("UserFirstName");

                    if (!jsonObject1.getString("UserMiddleName").equals(""))
                        create_user_full_name = create_user_full_name + " " + jsonObject1.getString("UserMiddleName");
                    if (!jsonObject1.getString("UserLastName").equals(""))
                        create_user_full_name = create_user_full_name + " " + jsonObject1.getString("UserLastName");
                    UserName[0] = create_user_full_name;
                    Address[0] = jsonObject1.getString("Address") + " "
                            + jsonObject1.getString("City") + " "
                            + jsonObject1.getString("Pincode") + " "
                            + jsonObject1.getString("State") + " "
                            + jsonObject1.getString("Country");

                    String create_family_full_name = "";
                    create_family_full_name = jsonObject1.getString("FirstName");
                    if (!jsonObject1.getString("MiddleName").equals(""))
                        create_family_full_name = create_family_full_name + " " + jsonObject1.getString("MiddleName");
                    if (!jsonObject1.getString("LastName").equals(""))
                        create_family_full_name = create_family_full_name + " " + jsonObject1.getString("LastName");
                    FamilyMemberName[i] = create_family_full_name;
                    // One mobile number per family row; only the first is used, to prefill the
                    // form.
                    MobileNo[i] = jsonObject1.getString("MobileNo");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Dismissed before the form is filled, so an exception below still leaves no dialog on
            // screen.
            pDialog.dismiss();
            try {
                if (UserName.length > 0) {
                    if (FamilyMemberName.length > 0) {
                        // Places the user's own name first and then the family names shifted by
                        // one. Two family rows give [user, family 0, family 1]. With no rows the
                        // array has one slot holding UserName[0], which stays null.
                        int len = UserName.length + FamilyMemberName.length;
                        AllMemberName = new String[len];
                        AllMemberName[0] = UserName[0];
                        for (int i = 1; i < AllMemberName.length; i++) {
                            AllMemberName[i] = FamilyMemberName[i - 1];
                        }
                    } else {
                        AllMemberName = new String[UserName.length];
                        AllMemberName[0] = UserName[0];
                    }
                    // With an empty response MobileNo has no entries, so this lookup throws after
                    // AllMemberName has already been set; the catch only logs it, and the adapter
                    // and address are left unset.
                    txtMobileNo.setText(MobileNo[0]);
                    Log.d("ALL MEMBER", "" + AllMemberName.length);
                    name_adapter = new ArrayAdapter<String>(HealthPackageAppointment.this, android.R.layout.simple_list_item_1, AllMemberName);
                    txtBookingName.setAdapter(name_adapter);
                }
                // Address is always of length one once the parse succeeded; trim removes the
                // spaces that empty address parts leave at the ends.
                if (Address.length > 0) {
                    txtAddress.setText(Address[0].trim());
                }
            } catch (Exception e) {
                Log.d("EXCEPTION", String.valueOf(e));
            }
        }
    }
}
