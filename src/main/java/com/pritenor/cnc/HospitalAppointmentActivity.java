/*
 * Books a hospital test appointment. onCreate reads the test, lab, city and amount from the
 * launching Intent, and FetchFamilyMember then fills the name suggestions and the default address.
 * ApplyCode can replace FinalAmount with a total priced by the server. The Book button checks
 * date, name and address, then shows a confirmation dialog. Confirming a cash booking runs
 * BookHospitalAppointment, which opens HospitalConfirmationActivity on success; an online booking
 * hands every booking value to OnlinePayment and finishes this screen. The dialog, the tasks and
 * the payment Intent all read the shared fields Amount, FinalAmount, Discount, DiscountPer,
 * str_date, str_name and str_address.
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
import android.widget.TableRow;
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
 * Handles its own clicks: onCreate registers this activity as the listener for the date field, the
 * apply-code link and the book button, and onClick dispatches on the view id.
 */
public class HospitalAppointmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress dialog shared by ApplyCode and BookHospitalAppointment; each task's onPreExecute
     * creates a new one and its onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    TextView txtApplyCode,txtTestName,txtLabName;
    EditText txtAppointmentDate,txtPromoCode,txtAddress;
    AutoCompleteTextView txtBookingName;
    RadioGroup rdnGroup;
    RadioButton radioButtonCash,radioButtonOnline;
    Button btnBookAppointment;
    private Toolbar mToolbar;
    /**
     * payment_term holds "COD" or "Online" and is set again from the radio buttons each time Book
     * passes validation; promocode stays empty until a code is entered and applied.
     */
    String testname="",labid="",labname="",test_location="",username="",promocode="",payment_term="";
    /**
     * Amount is the list price from the Intent; FinalAmount starts equal to it and becomes the
     * server's total after a code is accepted. Discount is the server's raw discount value;
     * DiscountPer is its display form, such as "10%" or "Rs. 10", and stays null while no code is
     * applied.
     */
    String Amount,FinalAmount="",DiscountPer,Discount="";
    SqlController controller;

    JSONParser jsonParser=new JSONParser();
    JSONArray labs=null;
    ArrayAdapter<String> name_adapter=null;
    ArrayAdapter<String> address_adapter=null;
    ArrayList<String> hours=null;
    /**
     * Filled by FetchFamilyMember: UserName and Address each hold one entry for the account owner,
     * FamilyMemberName holds one per reply row, and AllMemberName joins them for the name
     * suggestions.
     */
    String UserName[],Address[],FamilyMemberName[],AllMemberName[];

    /**
     * Static, so the last count read from SharedPrefManager is shared by every instance of this
     * activity.
     */
    static String mNotifCount = "0";
    SharedPrefManager sharedPrefManager;
    Button notifCount;
    String str_date="",str_time="",str_name="",str_address="";

    private static String url_get_test_price = Config.Server_URL+"getTestPrice.php";
    private static String url_applycode = Config.Server_URL+"applyCodeHospital.php";
    private static String url_get_family_member = Config.Server_URL + "getAllFamilyMemberName.php";
    private static String url_book_appointment = Config.Server_URL+"book_appointment_hospital.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_appointment);

        // The username comes from the local SqlController store and is sent with every server
        // request below.
        controller=new SqlController(this);
        username=controller.returnUsername();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtLabName=(TextView) findViewById(R.id.txtLabName);
        txtTestName=(TextView) findViewById(R.id.txtTestName);

        txtAppointmentDate=(EditText) findViewById(R.id.txtAppointmentDate);
        txtAddress=(EditText) findViewById(R.id.txtAddress);
        txtBookingName=(AutoCompleteTextView) findViewById(R.id.txtBookingName);
        radioButtonCash=(RadioButton) findViewById(R.id.rdnCash);
        radioButtonOnline=(RadioButton) findViewById(R.id.rdnOnline);
        txtPromoCode=(EditText) findViewById(R.id.txtPromoCode);
        txtApplyCode=(TextView) findViewById(R.id.txtApplyCode);
        btnBookAppointment=(Button) findViewById(R.id.btnBook);

        // setCompoundDrawables uses the drawable's own bounds, so each icon is given a 60 by 60
        // pixel box before it is placed at the left of its field.
        Drawable img_password = getResources().getDrawable(R.drawable.ic_date);
        img_password.setBounds(0, 0, 60, 60);
        txtAppointmentDate.setCompoundDrawables(img_password, null, null, null);

        Drawable img_user = getResources().getDrawable(R.drawable.user_black);
        img_user.setBounds(0, 0, 60, 60);
        txtBookingName.setCompoundDrawables(img_user, null, null, null);

        Drawable img_add = getResources().getDrawable(R.drawable.address_black);
        img_add.setBounds(0, 0, 60, 60);
        txtAddress.setCompoundDrawables(img_add, null, null, null);

        // Cash is the default payment term until the Book button reads the radio buttons.
        payment_term="COD";
        //Intent carries the selected test, lab, city and amount..
        testname=getIntent().getExtras().getString("TestName");
        // getExtras() must be non-null, so this activity has to be started with these extras; a
        // missing key leaves its field null.
        labid=getIntent().getExtras().getString("LabID");
        labname=getIntent().getExtras().getString("LabName");
        test_location=getIntent().getExtras().getString("City");
        Amount=getIntent().getExtras().getString("Amount");
        // With no code applied the net amount equals the list price, so the confirmation and the
        // booking request carry no reduction.
        FinalAmount=Amount;
        txtTestName.setText(testname);
        txtLabName.setText(labname);

        // Suggestions are fetched only when online; otherwise the name field has no adapter and
        // the address stays empty until typed.
        if(new ConnectionDetector(this).isConnectingToInternet())
            new FetchFamilyMember().execute();
        else
            Toast.makeText(this,"Please Connect To Working Internet",Toast.LENGTH_SHORT).show();

        // Clicks on these three views reach onClick below, which tells them apart by id.
        txtAppointmentDate.setOnClickListener(this);
        txtApplyCode.setOnClickListener(this);
        btnBookAppointment.setOnClickListener(this);
    }

    /**
     * Shows a date picker limited to the range from today to the same day next month; the chosen
     * date is written by mDateSetListener.
     */
    public void openDialog()
    {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new mDateSetListener(), mYear, mMonth, mDay);

        // The bounds are built as text and parsed back, so each falls at midnight of its day in
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date minDate=null,maxDate=null;
        try {
            minDate = sdf.parse(""+ mYear + "-" + (mMonth+1) + "-" + mDay);
            // For month index 10 (November), the strings are year-11-day and year-12-day. In
            // December mMonth+2 is 13, and SimpleDateFormat, which is lenient by default, rolls it
            // into January of the next year. A day past the end of the next month rolls forward
            // the same way, so the 31st becomes the 1st of the month after.
            maxDate = sdf.parse(""+ mYear + "-" + (mMonth+2) + "-" + mDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("DATE",""+ mYear + "-" + (mMonth+1) + "-" + mDay);
        Log.d("TIME",""+minDate.getTime());

        // Both limits are epoch milliseconds; the picker will not offer days outside them.
        dialog.getDatePicker().setMinDate(minDate.getTime());
        dialog.getDatePicker().setMaxDate(maxDate.getTime());

        dialog.show();
    }
    /**
     * Writes the picked date as year-month-day, converting the picker's zero-based month and
     * adding no zero padding. For example, month index 2 and day 5 give year-3-5. That string is
     * what Book validates and sends as the appointment date.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            txtAppointmentDate.setText(new StringBuilder()
                    .append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
        case R.id.txtAppointmentDate:
            openDialog();
            break;
        case R.id.txtApplyCode:
            // The link's label doubles as state. "Cancel Code" means a code is applied, so this
            // branch restores the list price, clears the code and discount, and re-enables the
            // entry box for a new code.
            if (txtApplyCode.getText().toString().equals("Cancel Code")) {
                txtApplyCode.setText("Apply Code");
                txtPromoCode.setEnabled(true);
                txtPromoCode.setText("");
                promocode="";
                FinalAmount=Amount;
                Discount="";
                DiscountPer=null;
            } else {
                // Only a non-blank code is sent; it is trimmed and stored in promocode before
                // ApplyCode reads it on the background thread.
                if(txtPromoCode.getText().toString().trim().length()>0) {
                    promocode = txtPromoCode.getText().toString().trim();
                    if (new ConnectionDetector(this).isConnectingToInternet())
                        new ApplyCode().execute();
                    else
                        Toast.makeText(this, "Please Connect to Working Internet", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "Please Enter Promocode", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.btnBook:
            // Inputs are trimmed into fields because the dialog, BookHospitalAppointment and the
            // payment Intent read these fields after this method returns.
            str_date=txtAppointmentDate.getText().toString().trim();
            str_name=txtBookingName.getText().toString().trim();
            str_address=txtAddress.getText().toString().trim();

            // Checks run in the order date, name, address, and only the first missing value is
            // reported.
            if(str_date.length()<=0)
                Toast.makeText(this,"Select Date",Toast.LENGTH_SHORT).show();
            else if(str_name.length()<=0)
                Toast.makeText(this,"Enter Name",Toast.LENGTH_SHORT).show();
            else if(str_address.length()<=0)
                Toast.makeText(this,"Enter Address",Toast.LENGTH_SHORT).show();
            else
            {
                // Any state other than cash being checked counts as online, including neither
                // button being checked.
                if (radioButtonCash.isChecked())
                    payment_term = "COD";
                else
                    payment_term = "Online";

                // Connectivity is checked before the dialog is built, so the dialog is never shown
                // while offline; it is not checked again when Yes is pressed.
                if(new ConnectionDetector(this).isConnectingToInternet())
                {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_appointment_confirmation_alert);
                    // Not cancelable, so the dialog closes only through the Yes or No handlers
                    // below.
                    dialog.setCancelable(false);

                    TextView txtLab = (TextView)dialog.findViewById(R.id.tv_Lab2);
                    TextView txtTestTitle=(TextView)dialog.findViewById(R.id.tv_Test1);
                    txtTestTitle.setText("Test Name");
                    TextView txtTest = (TextView)dialog.findViewById(R.id.tv_Test2);
                    TextView txtBookingDate = (TextView)dialog.findViewById(R.id.tv_Book2);
                    // These locals reuse the names txtAppointmentDate and txtAddress. For the rest
                    // of this block they hide the activity's fields of the same name and refer to
                    // the dialog's views.
                    TextView txtAppointmentDate = (TextView)dialog.findViewById(R.id.tv_AD2);
                    TextView txtAppointmentTime = (TextView)dialog.findViewById(R.id.tv_AT2);
                    TextView txtName = (TextView)dialog.findViewById(R.id.tv_Name2);
                    TextView txtAddress = (TextView)dialog.findViewById(R.id.tv_Address2);
                    TextView txtTestAmount = (TextView)dialog.findViewById(R.id.tv_TestAmount2);
                    TextView txtDiscount = (TextView)dialog.findViewById(R.id.tv_Discount2);
                    TableRow tableRow10 = (TableRow) dialog.findViewById(R.id.tableRow10);
                    TableRow tablerow5 = (TableRow) dialog.findViewById(R.id.tableRow5);

                    TextView txtPayment=(TextView) dialog.findViewById(R.id.tv_Payment2);
                    TextView txtPromocode=(TextView) dialog.findViewById(R.id.tv_Promocode2);
                    TextView txtNetAmount=(TextView) dialog.findViewById(R.id.tv_HomeCollectionCharges2);

                    // Rows 10 and 5 and the time view are hidden; this screen collects no
                    // appointment time and no home collection.
                    tableRow10.setVisibility(View.GONE);
                    tablerow5.setVisibility(View.GONE);
                    txtAppointmentTime.setVisibility(View.GONE);

                    TextView txtYes=(TextView)dialog.findViewById(R.id.tvYES);
                    TextView txtNo=(TextView)dialog.findViewById(R.id.tvNO);

                    txtLab.setText(labname);
                    txtTest.setText(testname);

                    Calendar calendar=Calendar.getInstance();
                    int yy=calendar.get(Calendar.YEAR);
                    int mm=calendar.get(Calendar.MONTH);
                    int dd=calendar.get(Calendar.DAY_OF_MONTH);

                    // Today's date, with the month index converted to 1 to 12, is shown as the
                    // booking date.
                    txtBookingDate.setText(yy+" "+"-"+(mm+1)+"-"+dd);
                    txtAppointmentDate.setText(str_date);
                    txtName.setText(str_name);
                    txtAddress.setText(str_address);
                    txtTestAmount.setText(Amount);
                    // Shows the formatted discount from ApplyCode; FinalAmount below is the net
                    // price the user confirms.
                    txtDiscount.setText(DiscountPer);
                    txtPromocode.setText(promocode.toUpperCase());
                    txtNetAmount.setText(FinalAmount);

                    if(payment_term.equals("COD"))
                        txtPayment.setText("Cash");
                    else
                        txtPayment.setText("Online");

                    // Yes either books directly for cash or hands off to the online payment
                    // screen, and both paths dismiss the dialog.
                    txtYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d("NET AMOUNT",txtNetAmount.getText().toString()+"--JORDAN");
                            if (payment_term.equals("COD"))
                            {
                                new BookHospitalAppointment().execute();
                            }
                            else {
                                // The order id is a random number from ServiceUtility.randInt with
                                // bounds 0 and 9999999, drawn fresh for each confirmation.
                                Integer randomNum = ServiceUtility.randInt(0, 9999999);

                                Intent intent = new Intent(HospitalAppointmentActivity.this, OnlinePayment.class);
                                intent.putExtra("access_code", ServiceUtility.chkNull("YOUR_ACCESS_CODE").toString().trim());
                                intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim());
                                intent.putExtra("order_id", ServiceUtility.chkNull(randomNum.toString()).toString().trim());
                                intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                                // The amount comes from the dialog's net amount text, which is
                                // FinalAmount, so it must parse as a number. For example, "450" is
                                // sent as "450.0".
                                intent.putExtra("amount", ServiceUtility.chkNull(Double.parseDouble(txtNetAmount.getText().toString())).toString().trim());
                                intent.putExtra("redirect_url", ServiceUtility.chkNull(Config.Server_URL + "PHP/ccavResponseHandler.php").toString().trim());
                                intent.putExtra("cancel_url", ServiceUtility.chkNull(Config.Server_URL + "PHP/ccavResponseHandler.php").toString().trim());
                                intent.putExtra("rsa_key_url", ServiceUtility.chkNull(Config.Server_URL + "PHP/GetRSA.php").toString().trim());
                                intent.putExtra("username", username);
                                intent.putExtra("labname", labname);
                                intent.putExtra("testname", testname);
                                intent.putExtra("date", str_date);
                                intent.putExtra("name", str_name);
                                intent.putExtra("address", str_address);
                                // Besides the gateway values, the extras carry every booking
                                // field. Amount is the list price, DiscountAmount is the net
                                // FinalAmount, and DiscountPer is the raw Discount value rather
                                // than its "%" or "Rs." display form. Preference, Flag and
                                // HomeCollection mark this as a hospital booking without home
                                // collection.
                                intent.putExtra("Amount", Amount);
                                intent.putExtra("DiscountAmount", FinalAmount);
                                intent.putExtra("DiscountPer", Discount);
                                intent.putExtra("LabID", labid);
                                intent.putExtra("Location", test_location);
                                intent.putExtra("promocode", promocode);
                                intent.putExtra("Preference", "Lab");
                                intent.putExtra("Flag", "Hospital");
                                intent.putExtra("HomeCollection", "NA");
                                startActivity(intent);
                                overridePendingTransition(R.animator.enter, R.animator.exit);
                                // finish removes this form from the back stack, so leaving the
                                // payment screen does not return here.
                                finish();
                            }

                            // On the cash path the dialog closes while BookHospitalAppointment
                            // runs behind its own progress dialog.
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
                }
                else
                {
                    Toast.makeText(this,"Please Connect To Working Internet",Toast.LENGTH_SHORT).show();
                }
            }
            }
    }
    /**
     * Shows the notification action with a count button; tapping the button opens
     * NotificationActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);

        MenuItem item = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);
        notifCount = (Button)MenuItemCompat.getActionView(item);

        // The count is read again from SharedPrefManager each time the menu is created, so it
        // reflects the value stored at that moment.
        mNotifCount=SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HospitalAppointmentActivity.this,NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }
    /**
     * The toolbar's up arrow behaves like Back and uses the same reverse slide animation as
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // super.onBackPressed bypasses this class's override, so the transition is set here as
            // well.
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right,R.animator.right_to_left);
    }

    /**
     * Checks promocode with the server, which replies with the discounted total; the client does
     * no discount arithmetic itself.
     */
    class ApplyCode extends AsyncTask<String, String, String>
    {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns off HTTP keep-alive through a JVM system property, which holds for the whole
            // process and for later connections too.
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(HospitalAppointmentActivity.this);
            pDialog.setMessage("Applying Code.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the promo code to the server for validation
         */
        @Override
        protected String doInBackground(String... args) {
            // The server receives the list price and lab together with the code, and replies with
            // the total to charge.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("labid", labid));
            params.add(new BasicNameValuePair("labname",labname));
            params.add(new BasicNameValuePair("amount", Amount));
            params.add(new BasicNameValuePair("promocode", promocode));
            JSONObject json = jsonParser.makeHttpRequest(url_applycode, "POST", params);
            try {
                // Only a success of 1 applies the code; any other value shows the reply's message.
                if (json.getInt("success") == 1) {
                    final String totalamount = json.getString("totalamount");
                    json.getString("promocode");
                    final String PromoType=json.getString("Type");

                    // Discount is written on this background thread. FinalAmount, DiscountPer and
                    // the views are set on the main thread through the Handler, since views may
                    // only be changed there.
                    Discount=json.getString("Discount");
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            txtApplyCode.setText("Cancel Code");
                            txtPromoCode.setEnabled(false);
                            FinalAmount=totalamount;

                            // Type decides the display: Discount 10 with type Percentage shows
                            // "10%", and any other type shows "Rs. 10".
                            if(PromoType.equals("Percentage"))
                                DiscountPer=Discount+"%";
                            else
                                DiscountPer="Rs. "+Discount;
                        }
                    });
                } else {

                    // On rejection promocode is cleared, but the typed text and the Apply Code
                    // label stay as they were, so the user can edit the code and retry.
                    final String message = json.getString("message");
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            promocode = "";
                            Toast.makeText(HospitalAppointmentActivity.this, message, Toast.LENGTH_LONG).show();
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
         * **/
        protected void onPostExecute(String file_url) {
            // Runs on the main thread after doInBackground returns, closing the dialog opened in
            // onPreExecute.
            pDialog.dismiss();
        }
    }
    /**
     * Loads the owner's name and address and the family members' names, so the booking name can be
     * picked from suggestions and the address prefilled.
     */
    class FetchFamilyMember extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("username", username));
            JSONObject object = jsonParser.makeHttpRequest(url_get_family_member, "POST", list);
            try {

                JSONArray usrDetails = object.getJSONArray("response");
                JSONObject jsonObject;
                String create_user_full_name,create_family_full_name;

                Log.d("LENGTH",""+usrDetails.length());

                // Each reply row repeats the owner's fields alongside one family member's name.
                // The owner's name and address therefore go into single slots that every row
                // overwrites, and the last row's values remain.
                UserName=new String[1];
                Address=new String[1];
                FamilyMemberName=new String[usrDetails.length()];

                // A missing key makes getString throw JSONException, which ends the loop and
                // leaves the remaining family slots null.
                for (int i = 0; i < usrDetails.length(); i++) {
                    jsonObject = usrDetails.getJSONObject(i);

                    create_user_full_name=jsonObject.getString("UserFirstName");

                    // Middle and last names are added with a space only when non-empty, so first
                    // "A", middle "" and last "B" become "A B".
                    if(!jsonObject.getString("UserMiddleName").equals(""))
                        create_user_full_name=create_user_full_name+" "+jsonObject.getString("UserMiddleName");

                    if(!jsonObject.getString("UserLastName").equals(""))
                        create_user_full_name=create_user_full_name+" "+jsonObject.getString("UserLastName");

                    UserName[0]=create_user_full_name;
                    Address[0]=jsonObject.getString("Address") + " " + jsonObject.getString("City") + " " + jsonObject.getString("Pincode") + " " + jsonObject.getString("State") + " " + jsonObject.getString("Country");

                    create_family_full_name=jsonObject.getString("FirstName");

                    if(!jsonObject.getString("MiddleName").equals(""))
                        create_family_full_name=create_family_full_name+" "+jsonObject.getString("MiddleName");

                    if(!jsonObject.getString("LastName").equals(""))
                        create_family_full_name=create_family_full_name+" "+jsonObject.getString("LastName");

                    FamilyMemberName[i]=create_family_full_name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            try
            {
                // UserName always has one slot once created, so this branch runs whenever
                // doInBackground got that far. The list puts the owner first, then the family
                // members in reply order.
                if(UserName.length>0) {

                    if(FamilyMemberName.length > 0)
                    {
                        // With two reply rows len is 1 + 2 = 3, giving owner, member 0, member 1;
                        // index i reads FamilyMemberName[i - 1] to step past the owner's slot.
                        int len = UserName.length + FamilyMemberName.length;
                        AllMemberName = new String[len];

                        AllMemberName[0] = UserName[0];
                        for (int i = 1; i < AllMemberName.length; i++)
                            AllMemberName[i] = FamilyMemberName[i - 1];
                    }
                    else
                    {
                        AllMemberName = new String[UserName.length];
                        AllMemberName[0] = UserName[0];
                    }

                    Log.d("ALL MEMBER",""+AllMemberName.length);

                    name_adapter = new ArrayAdapter<String>(HospitalAppointmentActivity.this, android.R.layout.simple_list_item_1, AllMemberName);
                    txtBookingName.setAdapter(name_adapter);
                }
                // The owner's address prefills the address field, which the user can still edit
                // before booking.
                if(Address.length>0) {
                    txtAddress.setText(Address[0] .trim());
                }
            } catch (final Exception e) {
                Log.d("EXCEPTION", e.getMessage());
            }
        }
    }
    /**
     * Submits a cash booking with the current pricing and form fields and, on success, opens
     * HospitalConfirmationActivity with the same details.
     */
    class BookHospitalAppointment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.setProperty("http.keepAlive", "false");
            pDialog = new ProgressDialog(HospitalAppointmentActivity.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            int success;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username",username));
            params.add(new BasicNameValuePair("labname",labname));
            params.add(new BasicNameValuePair("testname", testname));
            params.add(new BasicNameValuePair("amount", Amount));
            params.add(new BasicNameValuePair("finalamount", FinalAmount));
            params.add(new BasicNameValuePair("discountper", Discount));
            params.add(new BasicNameValuePair("date", str_date));
            params.add(new BasicNameValuePair("name", str_name));
            params.add(new BasicNameValuePair("address", str_address));
            // The payment method is fixed because this task is started only from the cash branch
            // of the confirmation dialog.
            params.add(new BasicNameValuePair("paymentmethod", "Cash"));
            params.add(new BasicNameValuePair("promocode", promocode));
            try {
                // The request sits inside the try, so a reply without success or message ends in
                // the catch below.
                JSONObject json = jsonParser.makeHttpRequest(url_book_appointment,"POST", params);
                Log.d("Create Response", json.toString());
                success = json.getInt("success");
                final String message = json.getString("message");
                if (success == 1) {
                    // The Toast and the new activity are posted to the main looper from this
                    // worker thread, and "Done" is returned for onPostExecute.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(HospitalAppointmentActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent confirmation=new Intent(HospitalAppointmentActivity.this,HospitalConfirmationActivity.class);
                            Bundle args=new Bundle();
                            args.putString("LabName",labname);
                            args.putString("TestName",testname);
                            args.putString("AppointmentDate",str_date);
                            args.putString("AppointmentTime",str_time);
                            args.putString("Name",str_name);
                            args.putString("Address",str_address);
                            args.putString("Amount",Amount);
                            args.putString("DiscountAmount",FinalAmount);
                            // With no code applied DiscountPer is still null, so "0%" is passed in
                            // its place; Promocode is upper-cased and is empty in that case.
                            args.putString("DiscountPer",DiscountPer == null ? "0%" : DiscountPer);
                            args.putString("Promocode",promocode.toUpperCase());
                            args.putString("HomeCollection","NA");

                            Log.d("NET AMOUNT",FinalAmount);

                            confirmation.putExtras(args);
                            startActivity(confirmation);
                            overridePendingTransition(R.animator.enter,R.animator.exit);
                        }
                    });
                    return "Done";
                }
                else {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(HospitalAppointmentActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            catch (JSONException e) {
                Log.e("BookExp->", "yes");
                e.printStackTrace();
                return "Something Went Wrong! Try Again";
            }
            return null;
        }

        // Shows "Done" after a booking, the failure after an unreadable reply; a refused booking
        // has shown the server's message already.
        protected void onPostExecute(String file_url) {
            if (file_url != null) Toast.makeText(HospitalAppointmentActivity.this, file_url, Toast.LENGTH_LONG).show();
            pDialog.dismiss();
        }
    }
}
