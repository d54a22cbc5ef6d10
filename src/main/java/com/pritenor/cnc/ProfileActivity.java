/*
 * Shows the signed-in user's profile, fetched from the server, and caches it locally. onCreate
 * reads the user id from the first record in the local SQLite store and wires the edit icons to
 * the update-profile and change-password screens. On each onResume, if the device is online, a
 * getUserDetails task requests the profile by that id. On its background thread the task fills the
 * parallel string-array fields. onPostExecute then writes those fields into the text views and
 * into the "User_Details" shared preferences. Because the fetch runs on every resume, coming back
 * from an edit screen reloads the data. The options menu shows a notification count read from
 * SharedPrefManager and opens the notification list.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity
{
    String id = "";
    private Toolbar mToolbar;

    /**
     * Static, so the count button and its text are shared across instances; the count is read
     * again each time the menu is created.
     */
    static Button notifCount;
    static String mNotifCount = "0";

    JSONParser jParser = new JSONParser();
    JSONArray usrDetails = null;

    // url to update the user details
    private static String url_update_user = Config.Server_URL + "editUserDetails.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";

    /**
     * Parallel arrays filled by doInBackground, where index i holds entry i of the response array.
     * They are read by onPostExecute and stay on the instance across fetches.
     */
    String[] fname,mname,lname,email,mobile,dob,gender,aadharNo,address,pincode,city,state,country,password;

    SharedPrefManager sharedPrefManager;

    ProgressDialog pDialog;

    TextView resName,resMobile,resEmail,resAadharNo,resAddress,resDOB,resGender,resPassword;

    ImageView imgEditPersonal,imgEditPassword;

    SqlController sqlController;

    SharedPreferences sharedPreferences;
    /**
     * Name of the private preferences file that onPostExecute writes the fetched profile into.
     */
    public static String pref_name = "User_Details";
    SharedPreferences.Editor editor;

    String url_user_details;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        sqlController = new SqlController(ProfileActivity.this);

        // The local store must hold at least one record, or get(0) throws. Only the first record's
        // id is used for the profile request.
        GetterSetter gs = sqlController.getDetails().get(0);
        id = gs.getId();

        resName = (TextView)findViewById(R.id.txtName);
        resMobile = (TextView)findViewById(R.id.txtMobileNo);
        resEmail = (TextView)findViewById(R.id.txtEmail);
        resAadharNo = (TextView)findViewById(R.id.txtAadhar);
        resAddress = (TextView)findViewById(R.id.txtAddress);
        resDOB = (TextView)findViewById(R.id.txtDOB);
        resGender = (TextView)findViewById(R.id.txtGender);
        resPassword = (TextView)findViewById(R.id.txtPassword);

        imgEditPersonal = (ImageView)findViewById(R.id.imgEditPersonal);
        imgEditPassword = (ImageView)findViewById(R.id.imgEditPassword);

        // Opening the edit screen with startActivity means onResume runs when the user comes back,
        // so edits are fetched and shown again.
        imgEditPersonal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ProfileActivity.this,UpdateProfileActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

        imgEditPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ProfileActivity.this,ChangePasswordActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);

        // The item's action view is replaced by a layout whose root must be a Button, because the
        // next lines cast it to one.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1,R.layout.notification_update_count_layout);
        notifCount=(Button) MenuItemCompat.getActionView(item1);
        //get notification count value
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open the notification list
                Intent i = new Intent(ProfileActivity.this,NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home/up arrow acts like the back button. The item is still passed to the
        // superclass afterwards.
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Connectivity is checked on every resume. When offline, only a toast is shown and the
        // views keep whatever they last displayed.
        ConnectionDetector cd = new ConnectionDetector(ProfileActivity.this);

        Boolean isInternet = cd.isConnectingToInternet();
        if(isInternet)
        {
            // A new task object is created on each resume, since an AsyncTask instance can be
            // executed only once.
            new getUserDetails().execute();
        }

        else
        {
            Toast.makeText(ProfileActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }
    }

    class getUserDetails extends AsyncTask<String, String, String>
    {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ProfileActivity.this);
            pDialog.setMessage("Fetching Profile Details.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            url_user_details = Config.Server_URL + "getProfileDetails.php";

            // Building the query string
            url_user_details = url_user_details + "?userid="+id;
            // Spaces in the URL are percent-encoded; for example, an id of "12 3" gives
            // "?userid=12%203".
            url_user_details = url_user_details.replaceAll(" ", "%20");

            Log.e("URL->", url_user_details);

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_user_details, "POST", params);

            try
            {
                // Getting the array of user details
                usrDetails = json.getJSONArray("response");

                // Every array gets the same length, so index i lines up across all fields.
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
                password = new String[usrDetails.length()];

                // looping through all entries
                for (int i = 0; i < usrDetails.length(); i++)
                {
                    JSONObject jsonObject = usrDetails.getJSONObject(i);
                    fname[i] = jsonObject.getString("FName");
                    mname[i] = jsonObject.getString("MName");
                    lname[i] = jsonObject.getString("LName");
                    email[i] =  jsonObject.getString("Email");
                    mobile[i] = jsonObject.getString("Mobile");
                    dob[i] = jsonObject.getString("DateOfBirth");
                    gender[i] = jsonObject.getString("Gender");
                    aadharNo[i] = jsonObject.getString("AadharCardNo");
                    address[i] = jsonObject.getString("Address");
                    pincode[i] = jsonObject.getString("PinCode");
                    state[i] = jsonObject.getString("State");
                    city[i] = jsonObject.getString("City");
                    country[i] = jsonObject.getString("Country");
                    password[i] = jsonObject.getString("Password");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the array fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            // dismiss the dialog after getting the profile details
            pDialog.dismiss();

            // Nothing was parsed from the response
            if (fname == null)
            {
                return;
            }

            // Get All User Data

            for(int i=0;i<fname.length;i++)
            {
                String UserName = "";
                String txtaddress = "";
                String DateOfBirth = "";

                // User Name

                if(!fname[i].trim().equals("") && mname[i].trim().equals("") && lname[i].trim().equals(""))
                {
                    UserName = fname[i];
                    resName.setText(UserName);
                }

                else if (!fname[i].trim().equals("") && !mname[i].trim().equals("") && lname[i].trim().equals(""))
                {
                    UserName = fname[i]+" "+mname[i];
                    resName.setText(UserName);
                }

                else if(!fname[i].trim().equals("") && mname[i].trim().equals("") && !lname[i].trim().equals(""))
                {
                    UserName = fname[i]+" "+lname[i];
                    resName.setText(UserName);
                }

                else if(!fname[i].trim().equals("") && !mname[i].trim().equals("") && !lname[i].trim().equals(""))
                {
                    UserName = fname[i]+" "+mname[i]+" "+lname[i];
                    resName.setText(UserName);
                }

                // User Mobile No

                resMobile.setText(mobile[i]);

                // User Email

                resEmail.setText(email[i]);


                // User Address

                if(address[i].equals("") && city[i].equals("") && pincode[i].equals("") && state[i].equals("") && country[i].equals(""))
                {
                    txtaddress = "";
                }

                else
                {
                    txtaddress = address[i] + "," + city[i] + " " + pincode[i] + "," + state[i] + " " + country[i];
                }

                resAddress.setText(txtaddress);

                // User Aadhar No

                resAadharNo.setText(aadharNo[i]);

                // User Gender

                resGender.setText(gender[i]);

                // User Password

                resPassword.setText(password[i]);

                // DOB Formatting

                if(dob[i].equals("0000-00-00"))
                {
                    DateOfBirth = "";
                }

                else
                {
                    String date = dob[i];
                    SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd");
                    Date newDate = null;
                    try
                    {
                        newDate = spf.parse(date);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                    spf= new SimpleDateFormat("dd-MM-yyyy");
                    DateOfBirth = newDate == null ? "" : spf.format(newDate);
                }

                resDOB.setText(DateOfBirth);

                // The raw server values are cached, with DOB stored in its original yyyy-MM-dd
                // form rather than the displayed form. apply() writes to disk asynchronously.
                sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);
                editor = sharedPreferences.edit();

                editor.putString("FName",fname[i]);
                editor.putString("MName",mname[i]);
                editor.putString("LName", lname[i]);
                editor.putString("Mobile", mobile[i]);
                editor.putString("Email",email[i]);
                editor.putString("DOB", dob[i]);
                editor.putString("Address",address[i]);
                editor.putString("City",city[i]);
                editor.putString("PinCode",pincode[i]);
                editor.putString("State", state[i]);
                editor.putString("Country",country[i]);
                editor.putString("AadharNo", aadharNo[i]);
                editor.putString("Gender", gender[i]);
                editor.apply();
            }
        }
    }
}
