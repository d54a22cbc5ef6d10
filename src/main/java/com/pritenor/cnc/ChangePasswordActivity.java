/*
 * Lets a signed-in user change their password. The save button checks the three fields in order,
 * then checks connectivity, then starts the ChangePassword task. That task posts the user id,
 * taken from the first SqlController details row, with the current and new passwords. The server's
 * reply passes through the static response field from doInBackground to onPostExecute. On
 * "Success" the local session is logged out and the login screen opened. The menu shows a
 * notification-count button that opens NotificationActivity.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Used only by the background task to send the request and parse the JSON reply.
     */
    JSONParser jsonParser = new JSONParser();
    SharedPrefManager sharedPrefManager;
    /**
     * Filled from SharedPrefManager each time the menu is built; "0" only until then.
     */
    static String mNotifCount = "0";
    /**
     * Static, so these values are shared by every instance; onClick fills them and passes them on
     * as execute arguments.
     */
    public static String id="", curr_password = "",new_password = "",re_type_new_password = "";
    private Toolbar mToolbar;
    EditText txtCurrentPassword,txtNewPassword,txtReTypeNewPassword;
    Button btnSave;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask runs
     * onPostExecute only after doInBackground returns, so the read sees the new value.
     */
    public static String url = "", response = "";
    ProgressDialog pDialog;
    SqlController sqlController;
    static Button notifCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtCurrentPassword = (EditText)findViewById(R.id.txtCurrentPassword);
        txtNewPassword = (EditText)findViewById(R.id.txtNewPassword);
        txtReTypeNewPassword = (EditText)findViewById(R.id.txtReTypeNewPassword);
        btnSave = (Button)findViewById(R.id.btnSave);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // One drawable is shared by all three fields, and setCompoundDrawables draws it with its
        // bounds as set, hence the explicit 60x60 box.
        Drawable img_password = getResources().getDrawable(R.drawable.password_black);
        img_password.setBounds(0, 0, 60, 60);
        txtCurrentPassword.setCompoundDrawables(img_password, null, null, null);
        txtNewPassword.setCompoundDrawables(img_password, null, null, null);
        txtReTypeNewPassword.setCompoundDrawables(img_password, null, null, null);

        // The typeface is reset and the text masked, so each field shows dots in the normal font.
        txtCurrentPassword.setTypeface(Typeface.DEFAULT);
        txtCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());

        txtNewPassword.setTypeface(Typeface.DEFAULT);
        txtNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        txtReTypeNewPassword.setTypeface(Typeface.DEFAULT);
        txtReTypeNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        sqlController = new SqlController(ChangePasswordActivity.this);

        // Index 0 is taken as the signed-in user; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        List<GetterSetter> arr_gs = sqlController.getDetails();
        GetterSetter gs = arr_gs.get(0);
        id = gs.getId();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty and outer
                // spaces are never sent.
                curr_password = txtCurrentPassword.getText().toString().trim();
                new_password = txtNewPassword.getText().toString().trim();
                re_type_new_password = txtReTypeNewPassword.getText().toString().trim();

                // The first failing check shows its toast and stops the chain; e.g. new "abc" with
                // retype "abd" passes the empty checks and reaches the mismatch toast.
                if(curr_password.equals(""))
                    Toast.makeText(ChangePasswordActivity.this, "Please Enter Current Password",Toast.LENGTH_SHORT).show();
                else if(new_password.equals(""))
                    Toast.makeText(ChangePasswordActivity.this, "Please Enter New Password",Toast.LENGTH_SHORT).show();
                else if(re_type_new_password.equals(""))
                    Toast.makeText(ChangePasswordActivity.this, "Please Re-Enter New Password",Toast.LENGTH_SHORT).show();
                else if(!new_password.equals(re_type_new_password))
                    Toast.makeText(ChangePasswordActivity.this, "Password Mismatch",Toast.LENGTH_SHORT).show();
                else if(new ConnectionDetector(ChangePasswordActivity.this).isConnectingToInternet()) {
                    // Argument order id, current, new must match args[0..2] in doInBackground.
                    new ChangePassword().execute(id, curr_password, new_password);
                }
                else
                    Toast.makeText(ChangePasswordActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // The item's action view is replaced by a custom layout whose root is cast to a Button to
        // show the count.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item1);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangePasswordActivity.this, NotificationActivity.class);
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
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

//  Sends the password change request in the background
    public class ChangePassword extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ChangePasswordActivity.this);
            pDialog.setMessage("Processing.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();


            // The user id goes in the query string and the passwords as POST body pairs; only
            // spaces in the URL are rewritten, as %20.
            url = Config.Server_URL + "changePassword.php?userid=" + args[0];
            params.add(new BasicNameValuePair("curr_password", args[1]));
            params.add(new BasicNameValuePair("new_password", args[2]));
            url = url.replace(" ", "%20");
            Log.d("URL-", url);

            JSONObject json = jsonParser.makeHttpRequest(url,
                    "POST", params);

            try {
                // Only the "Response" key is read; a reply without it lands in the catch, which
                // sets response to "" and so leads to the generic error toast.
                response = json.getString("Response");
                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
                response = "";
            }
            // The result travels through the static response field, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            super.onPostExecute(s);

            // The trimmed reply is compared; on "Success" the local session is cleared, the login
            // screen is opened with CLEAR_TOP, and this screen is finished.
            if (response.trim().equals("Success")) {
                sqlController.logout();
                Intent i = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
            }
            else if(response.trim().equals("Invalid"))
                Toast.makeText(ChangePasswordActivity.this, "Current Password Invalid", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ChangePasswordActivity.this, "Something Went Wrong! Try Again", Toast.LENGTH_SHORT).show();
        }


    }
}
