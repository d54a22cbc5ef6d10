/*
 * Shows a full-screen form for a new password. Once both entries are non-empty and equal and a
 * connection is found, a background task posts the password to the server's resetPassword.php,
 * with the mobile number put in the URL query; that number is read from the "OTP" preferences when
 * the screen is created. The task leaves the server's Response and Message in static fields.
 * "Success" opens LoginActivity and closes this screen; anything else toasts the message.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Trimmed entries from the last Reset tap.
     */
    public static String password = "";
    public static String repassword = "";

    EditText txtPassword, txtReTypePassword;
    Button btnReset;
    LinearLayout layoutMain;
    JSONParser jsonParser = new JSONParser();
    public static String url;
    public static String response = "";
    public static String message = "";
    /**
     * Loaded once in onCreate from the "OTP" preferences; getString yields null when the key is
     * absent.
     */
    public static String mobileno = "";
    public static String pref_name = "OTP";
    SharedPreferences sharedPreferences;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_reset_password);

        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtReTypePassword = (EditText) findViewById(R.id.txtReTypePassword);
        btnReset = (Button) findViewById(R.id.btnReset);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        // Both password fields are masked with dots while keeping the default typeface.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword.setTransformationMethod(new PasswordTransformationMethod());

        txtReTypePassword.setTypeface(Typeface.DEFAULT);
        txtReTypePassword.setTransformationMethod(new PasswordTransformationMethod());

        // One 60 by 60 icon with explicit bounds, as setCompoundDrawables requires, is shared by
        // both fields.
        Drawable img_password = getResources().getDrawable(R.drawable.password_black);
        img_password.setBounds(0, 0, 60, 60);
        txtPassword.setCompoundDrawables(img_password, null, null, null);
        txtReTypePassword.setCompoundDrawables(img_password, null, null, null);

        btnReset.setBackgroundResource(R.drawable.roundedshapepink);
        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);

        sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);
        mobileno = sharedPreferences.getString("MobileNo", null);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                password = txtPassword.getText().toString().trim();
                repassword = txtReTypePassword.getText().toString().trim();

                // Checks stop at the first failure: empty password, then empty retype, then
                // mismatch. Trimming makes space-only input count as empty.
                if (password.length() <= 0) {
                    Toast.makeText(ResetPasswordActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    txtPassword.requestFocus();
                } else if (repassword.length() <= 0) {
                    Toast.makeText(ResetPasswordActivity.this, "Please Enter Password Again", Toast.LENGTH_SHORT).show();
                    txtReTypePassword.requestFocus();
                } else if (!password.equals(repassword)) {
                    Toast.makeText(ResetPasswordActivity.this, "Password Mismatch", Toast.LENGTH_SHORT).show();
                    txtPassword.requestFocus();
                } else {
                    ConnectionDetector connectionDetector = new ConnectionDetector(ResetPasswordActivity.this);
                    if (connectionDetector.isConnectingToInternet()) {
                        // Arguments are the mobile number, then the password, read by index in
                        // doInBackground.
                        new ResetPassword().execute(mobileno, password);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Resets the password off the UI thread and reports back through the static response and
     * message fields that onPostExecute reads.
     */
    private class ResetPassword extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog stays until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ResetPasswordActivity.this);
            pDialog.setMessage("Resetting Password.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The mobile number travels in the query string and the password in the POST body.
            // Spaces in the built URL become "%20", so a number typed as "12 34" is sent as
            // "mobileno=12%2034".
            url = Config.Server_URL + "resetPassword.php?mobileno=" + args[0];
            params.add(new BasicNameValuePair("password", args[1]));
            url = url.replace(" ", "%20");
            // Logs only the bare endpoint, without the query.
            Log.d("URLRESETPASSWORD-", Config.Server_URL + "resetPassword.php");

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            // A reply lacking either key throws JSONException and falls back to an empty response
            // and a generic message.
            try {
                response = json.getString("Response");
                message = json.getString("Message");
                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
                response = "";
                message = "Something Went Wrong";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            super.onPostExecute(s);
            // Only a reply whose trimmed Response equals "Success" leaves this screen; finish
            // keeps Back from returning to the form.
            if (response.trim().equals("Success")) {
                Intent i = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
            } else {
                Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
