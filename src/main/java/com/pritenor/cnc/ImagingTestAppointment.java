/*
 * Books an imaging test at one lab. Test, lab and location arrive as intent extras; the price is
 * then loaded from the server, and the user's family-member list is used to prefill the
 * booking-name suggestions, mobile number and address. A promo code can be applied, which
 * overwrites the discounted amount and the discount label in the shared price arrays, or
 * cancelled, which reloads the price from the server. Pressing Book checks the form in a fixed
 * order and shows a confirmation dialog. Confirming either posts a cash booking and opens the
 * confirmation screen, or passes all booking data to the online payment screen. Each server call
 * runs in an AsyncTask that shows the shared progress dialog, and results from the background
 * thread reach the views by posting to the main looper.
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

public class ImagingTestAppointment extends AppCompatActivity implements View.OnClickListener {
    Button btnBookAppointment;
    EditText txtAppointmentDate,txtAddress,txtMobileNo,txtPromoCode;
    AutoCompleteTextView txtBookingName;
    /**
     * Booking state shared by the click handler and the tasks. testname, labid, labname and
     * test_location come from the intent, while username and accesscode come from SqlController.
     * promocode is set just before ApplyCode runs, is kept if the server accepts the code, and is
     * cleared when the code is rejected or cancelled.
     */
    String testname="",labid="",labname="",test_location="",HomeCollection="",username="",promocode="",bookingcontact="",accesscode="",payment_term="";
    private Toolbar mToolbar;
    TextView txtTestName,txtLabName,txtApplyCode;
    RadioGroup rdnGroup;
    RadioButton radioButtonCash,radioButtonOnline;
    /**
     * Static action-bar badge and its text, set up in onCreateOptionsMenu from the count stored by
     * SharedPrefManager.
     */
    static Button notifCount;
    SharedPrefManager sharedPrefManager;
    static String mNotifCount = "0";

    JSONParser jsonParser = new JSONParser();
    /**
     * Each task's onPreExecute replaces this dialog, and onPostExecute dismisses it. Every dialog
     * is non-cancelable, so the user cannot start another action while one runs.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the most recent price response array; getTestPrice rebuilds the price arrays from it.
     */
    JSONArray labs = null;
    private static String url_get_test_price = Config.Server_URL +"getImagingTestPrice.php";
    private static String url_applycode = Config.Server_URL +"applyCodeImaging.php";
    private static String url_get_family_member = Config.Server_URL+"getAllFamilyMemberName.php";
    /**
     * str_time is never assigned in this class, so the booking request and the payment extras
     * carry an empty time. The confirmation dialog tells the user the time is confirmed by phone.
     */
    String str_date="",str_time="",str_name="",str_address="";
    /**
     * Filled by FetchFamilyMember. UserName and Address hold one entry each. AllMemberName is also
     * used as the sign that family data has loaded: getTestPrice.onPostExecute checks it for null.
     */
    String[] FamilyMemberName;
    String[] MobileNo;
    String Address[];
    String UserName[];
    String AllMemberName[];
    ArrayAdapter<String> name_adapter = null;
    SqlController controller;
    private static String url_book_appointment = Config.Server_URL +"imaging_book_appointment.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imaging_test_appointment);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The username and access code read here are reused later by every server request and by
        // the payment intent.
        controller = new SqlController(this);
        username = controller.returnUsername();
        accesscode = controller.getAccessCode();

        txtLabName = (TextView)findViewById(R.id.txtLabName);
        txtTestName = (TextView)findViewById(R.id.txtTestName);
        txtAppointmentDate = (EditText) findViewById(R.id.txtAppointmentDate);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtBookingName = (AutoCompleteTextView) findViewById(R.id.txtBookingName);
        txtMobileNo = (EditText)findViewById(R.id.txtMobileNo);
        radioButtonCash = (RadioButton)findViewById(R.id.rdnCash);
        radioButtonOnline = (RadioButton)findViewById(R.id.rdnOnline);
        txtPromoCode=(EditText)findViewById(R.id.txtPromoCode);
        txtApplyCode=(TextView)findViewById(R.id.txtApplyCode);

        btnBookAppointment = (Button) findViewById(R.id.btnBook);

        Drawable img_password = getResources().getDrawable( R.drawable.ic_date );
        // setCompoundDrawables draws with the drawable's own bounds, and a freshly loaded drawable
        // has empty bounds. Without this 60 by 60 pixel box the icon would not appear.
        img_password.setBounds(0, 0, 60, 60);
        txtAppointmentDate.setCompoundDrawables( img_password, null, null, null );

        Drawable img_user = getResources().getDrawable( R.drawable.user_black);
        img_user.setBounds(0, 0, 60, 60);
        txtBookingName.setCompoundDrawables(img_user, null, null, null);

        Drawable img_mobile = getResources().getDrawable( R.drawable.phone_black );
        img_mobile.setBounds(0, 0, 60, 60);
        txtMobileNo.setCompoundDrawables(img_mobile, null, null, null);

        Drawable img_add = getResources().getDrawable( R.drawable.address_black );
        img_add.setBounds(0, 0, 60, 60);
        txtAddress.setCompoundDrawables(img_add, null, null, null);

        // Default term only; it is recomputed from the radio buttons each time Book is pressed.
        payment_term = "COD";

        testname = getIntent().getExtras().getString("TestName");
        labid = getIntent().getExtras().getString("LabID");
        labname = getIntent().getExtras().getString("LabName");
        test_location = getIntent().getExtras().getString("Location");
        // Only the displayed name loses a trailing comma: "X," is shown as "X". The raw value,
        // comma included, is still sent to the server and shown in the confirmation dialog.
        if(testname.endsWith(",")){
            txtTestName.setText(testname.substring(0,testname.length()-1));
        }else{
            txtTestName.setText(testname);
        }


        txtLabName.setText(labname);

        // When offline the price is not requested, so Amount stays null and pressing Book reports
        // that the price is not available.
        ConnectionDetector cd = new ConnectionDetector(this);
        if(cd.isConnectingToInternet()){
            new getTestPrice().execute();
        }else{
            Toast.makeText(this,"Please Connect To Working Internet",Toast.LENGTH_SHORT).show();
        }

        // These three views are handled by the shared onClick below, which switches on the view
        // id.
        txtAppointmentDate.setOnClickListener(this);
        txtApplyCode.setOnClickListener(this);

        btnBookAppointment.setOnClickListener(this);


    }

    /**
     * Limits the picker to the range from today to the same day next month. Both bounds are built
     * as "year-month-day" strings with month index plus one and plus two. For example, month index
     * 4 and day 10 give "Y-5-10" and "Y-6-10". The default lenient SimpleDateFormat rolls an
     * overflowing month 13 into January of the next year, and rolls a day past the end of a
     * shorter month into the following month. Parsing with no time gives midnight, so the whole of
     * today stays selectable.
     */
    public void openDialog(){
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new mDateSetListener(), mYear, mMonth, mDay);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date minDate = null;
        Date maxDate = null;

        // Selectable range: from today up to one month ahead
        try {
            minDate = sdf.parse(mYear+"-"+(mMonth+1)+"-"+mDay);
            maxDate = sdf.parse(mYear+"-"+(mMonth+2)+"-"+mDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("DATE",mYear+"-"+(mMonth+1)+"-"+mDay);
        Log.d("TIME",""+minDate.getTime());
        dialog.getDatePicker().setMinDate(minDate.getTime());
        dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();

    }


    /**
     * Writes the chosen date as year-month-day without zero padding. The month gets plus one
     * because picker months start at zero, so index 0 and day 5 become "Y-1-5". This text is what
     * Book sends to the server as the date.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            txtAppointmentDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);

        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the date field, the apply/cancel label and the Book button by view id.
        int id = v.getId();
        switch (id){
            case R.id.txtAppointmentDate:
                openDialog();
                break;

            case R.id.txtApplyCode:
                // The label text itself is the toggle state. Cancelling clears the code,
                // re-enables the field and fetches the price again. The fresh arrays from
                // getTestPrice replace the discounted values that ApplyCode had written.
                if(txtApplyCode.getText().toString().equals("Cancel Code")){
                    txtApplyCode.setText("Apply Code");
                    txtPromoCode.setEnabled(true);
                    txtPromoCode.setText("");
                    promocode="";
                    ConnectionDetector cd=new ConnectionDetector(this);
                    if(cd.isConnectingToInternet()){
                        new getTestPrice().execute();
                    }else{
                        Toast.makeText(this,"Please Connect to Working Internet",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Codes that are empty or only spaces are refused. The trimmed code is stored
                    // in promocode first, because ApplyCode reads that field rather than the text
                    // box.
                    if(txtPromoCode.getText().toString().trim().length()>0){
                        promocode=txtPromoCode.getText().toString().trim();
                        ConnectionDetector cd=new ConnectionDetector(this);
                        if(cd.isConnectingToInternet()){
                            new ApplyCode().execute();
                        }else{
                            Toast.makeText(this,"Please Connect to Working Internet",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"Please Enter Promocode",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.btnBook:
                // The form values are copied into fields because the confirmation dialog,
                // BookAppointment and the payment intent all read them later.
                str_date = txtAppointmentDate.getText().toString().trim();
                str_name = txtBookingName.getText().toString().trim();
                str_address = txtAddress.getText().toString().trim();
                bookingcontact=txtMobileNo.getText().toString().trim();


                // The checks run in order: date, name, mobile present, mobile valid, then address.
                // Only the first failure is reported in a toast.
                if(str_date.length()> 0){
                    if(str_name.length() > 0){
                        if(bookingcontact.length()>0){
                            if(Validation.isValidNumber(bookingcontact)){
                                if(str_address.length() > 0) {
                                    // Any radio state other than Cash checked gives Online,
                                    // including the case where neither button is checked.
                                    if (radioButtonCash.isChecked()) {
                                        payment_term = "COD";
                                    } else {
                                        payment_term = "Online";
                                    }
                                    ConnectionDetector cd = new ConnectionDetector(ImagingTestAppointment.this);
                                    // Amount is null until a price response is parsed, and empty
                                    // when the response array has no rows. Blocking both cases
                                    // keeps the index-0 reads of the three price arrays below
                                    // within range, since all three are created with the same
                                    // length.
                                    if (Amount == null || Amount.length == 0) {
                                        // The price did not load, so there is nothing to confirm.
                                        Toast.makeText(ImagingTestAppointment.this, "Price Not Available. Please Try Again", Toast.LENGTH_SHORT).show();
                                    } else if (cd.isConnectingToInternet()) {
                                        // The dialog is non-cancelable, so only the Yes and No
                                        // labels close it.
                                        final Dialog dialog = new Dialog(ImagingTestAppointment.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_appointment_confirmation_alert);
                                        dialog.setCancelable(false);

                                        TextView txtLab = (TextView) dialog.findViewById(R.id.tv_Lab2);
                                        TextView txtTestTitle = (TextView) dialog.findViewById(R.id.tv_Test1);
                                        txtTestTitle.setText("Test Name");
                                        TextView txtTest = (TextView) dialog.findViewById(R.id.tv_Test2);
                                        TextView txtBookingDate = (TextView) dialog.findViewById(R.id.tv_Book2);
                                        // These locals hide the activity's txtAppointmentDate and
                                        // txtAddress inside this block, so the setText calls below
                                        // write into the dialog, not the form.
                                        TextView txtAppointmentDate = (TextView) dialog.findViewById(R.id.tv_AD2);
                                        TextView txtAppointmentTime = (TextView) dialog.findViewById(R.id.tv_AT2);
                                        TextView txtName = (TextView) dialog.findViewById(R.id.tv_Name2);
                                        TextView txtAddress = (TextView) dialog.findViewById(R.id.tv_Address2);
                                        TextView txtTestAmount = (TextView) dialog.findViewById(R.id.tv_TestAmount2);
                                        TextView txtDiscount = (TextView) dialog.findViewById(R.id.tv_Discount2);
                                        TextView txtHomeCollection = (TextView) dialog.findViewById(R.id.tv_NetAmount2);
                                        TextView txtPayment = (TextView) dialog.findViewById(R.id.tv_Payment2);
                                        TextView txtPromocode = (TextView) dialog.findViewById(R.id.tv_Promocode2);
                                        TextView txtNetAmount = (TextView) dialog.findViewById(R.id.tv_HomeCollectionCharges2);
                                        TextView tv_Mobile2 = (TextView) dialog.findViewById(R.id.tv_Mobile2);
                                        TextView txtYes = (TextView) dialog.findViewById(R.id.tvYES);
                                        TextView txtNo = (TextView) dialog.findViewById(R.id.tvNO);

                                        txtLab.setText(labname);
                                        txtTest.setText(testname);
                                        Calendar calendar = Calendar.getInstance();
                                        int yy = calendar.get(Calendar.YEAR);
                                        int mm = calendar.get(Calendar.MONTH);
                                        int dd = calendar.get(Calendar.DAY_OF_MONTH);

                                        // The booking date is today, shown as year, a space, a
                                        // hyphen, the month plus one (Calendar months start at
                                        // zero), a hyphen and the day.
                                        txtBookingDate.setText(yy + " " + "-" + (mm + 1) + "-" + dd);
                                        txtAppointmentDate.setText(str_date);
                                        txtAppointmentTime.setText("(Will Be Confirmed On Phone Call."+")");
                                        txtName.setText(str_name);

                                        tv_Mobile2.setText(bookingcontact);
                                        txtAddress.setText(str_address);
                                        txtTestAmount.setText(Amount[0]);

                                        txtDiscount.setText(DiscountPer[0]);
                                        // DiscountedAmount "0" means there is no discount. For
                                        // example, Amount "500" with DiscountedAmount "0" shows
                                        // 500. After ApplyCode stores a totalamount of "450", it
                                        // shows 450. The online path later charges whatever this
                                        // view holds.
                                        if(DiscountedAmount[0].equals("0")){
                                            txtNetAmount.setText(Amount[0]);
                                        }else{
                                            txtNetAmount.setText(DiscountedAmount[0]);
                                        }
                                        txtPromocode.setText(promocode.toUpperCase());
                                        // The home-collection value is always "NA" for this
                                        // booking type; the payment intent sends it empty.
                                        txtHomeCollection.setText("NA");


                                        if(payment_term.equals("COD")){
                                            txtPayment.setText("Cash");
                                        }else{
                                            txtPayment.setText("Online");
                                        }

                                        txtYes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Yes either posts a cash booking or starts online
                                                // payment. In both cases the dialog is dismissed
                                                // afterwards.
                                                if (payment_term.equals("COD")) {
                                                    new BookAppointment().execute();
                                                } else {
                                                    // A new order id between 0 and 9999999 is drawn on
                                                    // each confirmation; nothing in this class checks it
                                                    // for uniqueness.
                                                    Integer randomNum = ServiceUtility.randInt(0, 9999999);
                                                    final Intent intent = new Intent(ImagingTestAppointment.this, OnlinePayment.class);
                                                    intent.putExtra("access_code", ServiceUtility.chkNull(accesscode).toString().trim());
                                                    intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim());
                                                    intent.putExtra("order_id", ServiceUtility.chkNull(randomNum.toString()).toString().trim());
                                                    intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                                                    // The amount comes from the dialog's net-amount
                                                    // text, so an accepted promo discount is what gets
                                                    // charged.
                                                    intent.putExtra("amount", ServiceUtility.chkNull(txtNetAmount.getText()).toString().trim());
                                                    intent.putExtra("redirect_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                                                    intent.putExtra("cancel_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/ccavResponseHandler.php").toString().trim());
                                                    intent.putExtra("rsa_key_url", ServiceUtility.chkNull(Config.Server_URL+"PHP/GetRSA.php").toString().trim());
                                                    intent.putExtra("username", username);
                                                    intent.putExtra("labname", labname);
                                                    intent.putExtra("testname", testname);
                                                    intent.putExtra("date", str_date);
                                                    intent.putExtra("time", str_time);
                                                    intent.putExtra("name", str_name);
                                                    intent.putExtra("BookingContact", bookingcontact);
                                                    intent.putExtra("address", str_address);
                                                    intent.putExtra("Amount", Amount[0]);
                                                    intent.putExtra("DiscountAmount", DiscountedAmount[0]);
                                                    intent.putExtra("DiscountPer", DiscountPer[0]);
                                                    intent.putExtra("LabID", labid);
                                                    intent.putExtra("Location", test_location);
                                                    intent.putExtra("promocode", promocode);
                                                    intent.putExtra("Flag", "ImagingAppointment");
                                                    intent.putExtra("HomeCollection", "");

                                                    startActivity(intent);
                                                    overridePendingTransition(R.animator.enter, R.animator.exit);
                                                    // Finishing this screen means pressing back from the
                                                    // payment screen does not return to this form.
                                                    finish();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        txtNo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();

                                            }
                                        });


                                        dialog.show();
                                    } else {
                                        Toast.makeText(ImagingTestAppointment.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(this,"Enter Address",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(this,"Enter Valid Mobile No",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this,"Enter Mobile No",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"Enter Name",Toast.LENGTH_SHORT).show();
                    }

                    }else{
                    Toast.makeText(this,"Select Date",Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    /**
     * Price data with one entry per row of the price response; only index 0 is ever read.
     * getTestPrice writes these arrays on a background thread, and ApplyCode overwrites index 0 on
     * the main thread.
     */
    String Amount[];
    String DiscountedAmount[];
    String DiscountPer[];
    /**
     * Posts test name, lab name, lab id and location, then parses TestAmount, DiscountedAmount and
     * DiscountPercentage from each response row.
     */
    class getTestPrice extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns off connection reuse for the standard java.net HTTP connections across the
            // whole process; every task here sets it before its request.
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(ImagingTestAppointment.this);
            pDialog.setMessage("Loading... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();

            // The URL is reassigned to the same value it was initialised with.
            url_get_test_price =Config.Server_URL +"getImagingTestPrice.php";
            params.add(new BasicNameValuePair("test", testname));
            params.add(new BasicNameValuePair("labname", labname));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("location", test_location));

            Log.d("URLDEMOLAB", url_get_test_price);
            JSONParser jParser = new JSONParser();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_get_test_price, "POST", params);

            try {
                Log.d("All Labs Result: ", json.toString());
                // New arrays sized to the response replace the old ones. This drops any promo
                // discount that ApplyCode had written, which is how cancelling a code restores the
                // server price.
                labs = json.getJSONArray("response"); //Get The response Array

                Amount= new String[labs.length()];
                DiscountedAmount=new String[labs.length()];
                DiscountPer= new String[labs.length()];

                for (int i = 0; i < labs.length(); i++) {
                    JSONObject c = labs.getJSONObject(i);
                    Amount[i]=c.getString("TestAmount");
                    DiscountedAmount[i]=c.getString("DiscountedAmount");
                    // A percentage of "10" is stored as the label "10%".
                    DiscountPer[i]=c.getString("DiscountPercentage")+"%";
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Loads the family members next; the progress dialog is dismissed there.
         **/
        protected void onPostExecute(String file_url) {
            // On first load the family fetch runs next while the progress dialog stays up, and
            // FetchFamilyMember dismisses it. On later reloads only the dialog is closed.
            try{
                // After a cancelled code only the price is loaded again, so the typed mobile
                // number and address stay.
                if (AllMemberName == null) new FetchFamilyMember().execute();
                else pDialog.dismiss();

            }catch(Exception e){}
        }

    }

    /**
     * Posts the username and builds the name, mobile and address lists. It reuses the progress
     * dialog that getTestPrice left open.
     */
    class FetchFamilyMember extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("username",username));
            JSONObject object = jsonParser.makeHttpRequest(url_get_family_member,"POST",list);

            try {
                JSONArray usrDetails = object.getJSONArray("response");
                Log.d("LENGTH",""+usrDetails.length());
                JSONObject jsonObject;
                // Each row carries the account holder's name and address along with one member's
                // details. UserName and Address keep a single slot that is overwritten on every
                // row, so the values from the last row remain.
                UserName = new String[1];
                Address = new String[1];
                FamilyMemberName = new String[usrDetails.length()];
                MobileNo = new String[usrDetails.length()];

                for(int i=0; i < usrDetails.length(); i++){
                    jsonObject = usrDetails.getJSONObject(i);

                    //Create name from different parts
                    String create_user_full_name = "" + jsonObject.getString("UserFirstName");
                    if (!jsonObject.getString("UserMiddleName").equals(""))
                        create_user_full_name += " " + jsonObject.getString("UserMiddleName");
                    if (!jsonObject.getString("UserLastName").equals(""))
                        create_user_full_name += " " + jsonObject.getString("UserLastName");
                    UserName[0] = create_user_full_name;
                    // The address parts are joined with single spaces, so an empty part leaves a
                    // double space; only the ends are trimmed when the address is displayed.
                    Address[0] = jsonObject.getString("Address")+" "+jsonObject.getString("City")+" "+jsonObject.getString("Pincode")+" "+jsonObject.getString("State")+" "+jsonObject.getString("Country");

                    String create_family_full_name = "" + jsonObject.getString("FirstName");
                    if (!jsonObject.getString("MiddleName").equals(""))
                        create_family_full_name += " " + jsonObject.getString("MiddleName");
                    if (!jsonObject.getString("LastName").equals(""))
                        create_family_full_name += " " + jsonObject.getString("LastName");

                    FamilyMemberName[i] = create_family_full_name;
                    MobileNo[i] = jsonObject.getString("MobileNo");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Dismisses the progress dialog and fills the name suggestions,
         * mobile number and address.
         **/
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            try {
                if(UserName.length>0){
                    if(FamilyMemberName.length>0){
                        // Places the account holder first, followed by the members. For example,
                        // two members give a length of 3: the user, member 0 and member 1.
                        int len = UserName.length+FamilyMemberName.length;
                        AllMemberName = new String[len];
                        AllMemberName[0] = UserName[0];
                        for (int i = 1; i < AllMemberName.length; i++) {
                            AllMemberName[i] = FamilyMemberName[i - 1];
                        }
                    } else{
                        AllMemberName = new String[UserName.length];
                        AllMemberName[0] = UserName[0];

                    }

                    // The mobile number is prefilled from the first member row, not from the
                    // account holder.
                    txtMobileNo.setText(MobileNo[0]);
                    Log.d("ALL MEMBER", "" + AllMemberName.length);
                    // The adapter only offers suggestions; the booking name remains free text and
                    // is validated only as non-empty.
                    name_adapter = new ArrayAdapter<String>(ImagingTestAppointment.this, android.R.layout.simple_list_item_1, AllMemberName);
                    txtBookingName.setAdapter(name_adapter);

                }

                if(Address.length>0){
                    txtAddress.setText(Address[0].trim());
                }
            }catch(Exception e){
                Log.d("EXCEPTION",String.valueOf(e));
            }


        }
    }


    /**
     * Posts the booking with paymentmethod fixed to "Cash", since only the COD branch of the
     * confirmation dialog starts this task.
     */
    class BookAppointment extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(ImagingTestAppointment.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username",username));
            params.add(new BasicNameValuePair("labname",labname));
            params.add(new BasicNameValuePair("testname",testname));
            params.add(new BasicNameValuePair("date", str_date));
            params.add(new BasicNameValuePair("time",str_time));
            params.add(new BasicNameValuePair("name",str_name));
            params.add(new BasicNameValuePair("address",str_address));
            params.add(new BasicNameValuePair("paymentmethod","Cash"));
            params.add(new BasicNameValuePair("promocode",promocode));
            params.add(new BasicNameValuePair("bookingcontact",bookingcontact));

            JSONObject json = jsonParser.makeHttpRequest(url_book_appointment,
                    "POST", params);

            Log.d("CreateDEMOResponse1", json.toString());

            // check json success tag
            try {
                Log.d("Create Response", json.toString());
                int success = json.getInt("success");
                final String message = json.getString("message");

                if (success == 1) {
                    // doInBackground runs on a worker thread, so the screen change and the toast
                    // are posted to the main looper. The progress dialog is closed separately in
                    // onPostExecute.
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The confirmation screen receives the same values the dialog showed.
                            // This activity is not finished here, so back returns to the form.
                            Intent confirmation = new Intent(ImagingTestAppointment.this, ImagingTestConfirmation.class);
                            Bundle args = new Bundle();
                            args.putString("LabName", labname);
                            args.putString("TestName", testname);
                            args.putString("AppointmentDate", str_date);
                            args.putString("AppointmentTime", str_time);
                            args.putString("Name",str_name);
                            args.putString("Address",str_address);
                            args.putString("Amount", Amount[0]);
                            Log.d("Discount Per",DiscountPer[0]);
                            args.putString("DiscountAmount",DiscountedAmount[0]);
                            args.putString("DiscountPer",DiscountPer[0]);
                            args.putString("Promocode", promocode.toUpperCase());
                            args.putString("HomeCollection","NA");
                            args.putString("BookingContact", bookingcontact);
                            confirmation.putExtras(args);
                            startActivity(confirmation);
                            overridePendingTransition(R.animator.enter,R.animator.exit);
                        }
                    });
                } else {
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the server's message is shown and the form stays as it
                            // is.
                            Toast.makeText(ImagingTestAppointment.this, message, Toast.LENGTH_LONG).show();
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
            pDialog.dismiss();
        }
    }





    /**
     * Posts the username, lab id, lab name, test name and code. A success response must carry
     * totalamount, promocode, Type and Discount.
     */
    class ApplyCode extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(ImagingTestAppointment.this);
            pDialog.setMessage("Applying Code.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username",username));
            params.add(new BasicNameValuePair("labid",labid));
            params.add(new BasicNameValuePair("labname",labname));
            params.add(new BasicNameValuePair("testname",testname));
            params.add(new BasicNameValuePair("promocode",promocode));

            JSONObject json = jsonParser.makeHttpRequest(url_applycode,
                    "POST", params);

            // check json success tag
            try {
                int success = json.getInt("success");
                if (success == 1) {
                    final String totalamount=json.getString("totalamount");
                    // If any of these keys is missing, getString throws JSONException and the
                    // discount update is never posted.
                    json.getString("promocode");
                    final String PromoType=json.getString("Type");
                    final String Discount=json.getString("Discount");
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Locks the field and flips the label so the next tap cancels the
                            // code. A Type of "Percentage" with Discount "10" gives the label
                            // "10%"; any other type with "50" gives "Rs. 50".
                            txtApplyCode.setText("Cancel Code");
                            txtPromoCode.setEnabled(false);
                            DiscountedAmount[0]=totalamount;
                            if(PromoType.equals("Percentage")){
                                DiscountPer[0]=Discount+"%";
                            }else{
                                DiscountPer[0]="Rs. "+Discount;
                            }
                        }
                    });

                } else {
                    final String message = json.getString("message");
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A rejected code is cleared from promocode so a booking cannot send
                            // it, even though the text stays in the field for editing.
                            promocode = "";
                            Toast.makeText(ImagingTestAppointment.this,message,Toast.LENGTH_LONG).show();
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
            pDialog.dismiss();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // Replaces the menu item's view with a button layout and shows the stored notification
        // count on it. Tapping it opens NotificationActivity.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ImagingTestAppointment.this,NotificationActivity.class);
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
        // The home arrow calls super.onBackPressed directly rather than this class's override, so
        // the slide animation is applied only once.
        if (item.getItemId() == android.R.id.home)
        {
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Every back navigation from this screen uses the same slide-out transition as the home
        // arrow.
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
    }
}
