/*
 * Full-screen one-time-code entry screen. It reads a mobile number and a "Preference" flag from
 * the "OTP" preferences file. It then sends the typed code with CheckOTP, or asks for a new code
 * with CommonResendOTP. Both tasks leave the server reply in static fields for their onPostExecute
 * to act on. A correct code leads to ResetPasswordActivity when the flag is "ForgotPassword",
 * otherwise to ProfileActivity, and the back key is disabled.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonOTPActivity extends AppCompatActivity {

    JSONParser jsonParser = new JSONParser();
    static Button notifCount;
    static int mNotifCount = 0;
    /**
     * Name of the preferences file that onCreate reads MobileNo and Preference from.
     */
    public static String pref_name = "OTP";
    /**
     * Static fields shared by both tasks: doInBackground writes response and message, and
     * onPostExecute reads them after it returns.
     */
    public static String response = "", message = "", url, mobileno = "", otp = "",preference="";
    ProgressDialog pDialog;
    EditText txtOTP;
    TextView txtResendOTP;
    Button btnOTP;
    SharedPreferences sharedPreferences;
    LinearLayout layoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 16 the window flag hides the status bar; from 16 the decor view's system UI
        // flag is used instead.
        if(Build.VERSION.SDK_INT < 16){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_common_otp);

        txtOTP = (EditText)findViewById(R.id.txtOTP);
        txtResendOTP = (TextView)findViewById(R.id.txtResendOTP);
        btnOTP = (Button)findViewById(R.id.btnOTP);
        layoutMain = (LinearLayout)findViewById(R.id.layoutMain);

        Drawable img_otp = getResources().getDrawable( R.drawable.scalpel_black );
        img_otp.setBounds( 0, 0, 60, 60 );
        txtOTP.setCompoundDrawables(img_otp, null, null, null);

        btnOTP.setBackgroundResource(R.drawable.roundedshapepink);
        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);
        txtResendOTP.setBackgroundResource(R.drawable.roundedshapetransparentlightgrey);

        // Both keys default to null and must be stored before this screen opens; with no
        // Preference value, the trim() in CheckOTP's onPostExecute throws NullPointerException.
        sharedPreferences = getSharedPreferences(pref_name,MODE_PRIVATE);
        mobileno = sharedPreferences.getString("MobileNo",null);
        preference = sharedPreferences.getString("Preference",null);

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = txtOTP.getText().toString().trim();
                // Trimmed first, so input of only spaces is treated as empty.
                if(otp.length()<=0)
                    Toast.makeText(CommonOTPActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                else if(new ConnectionDetector(CommonOTPActivity.this).isConnectingToInternet()) {
                    otp = txtOTP.getText().toString().trim();
                    // Argument order is mobile number, then code, matching args[0] and args[1].
                    new CheckOTP().execute(mobileno,otp);
                }
                else
                Toast.makeText(CommonOTPActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        });

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new ConnectionDetector(CommonOTPActivity.this).isConnectingToInternet())
                    new CommonResendOTP().execute(mobileno);
                else
                    Toast.makeText(CommonOTPActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        });

    }

//  check OTP backgroundThread
    private class CheckOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CommonOTPActivity.this);
            pDialog.setMessage("Verifying OTP.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The code is URL-encoded as UTF-8, so "12 34" becomes "12+34", but the mobile number
            // is inserted as is and only its spaces become %20.
            url = Config.Server_URL + "checkOTP.php?mobileno=" + args[0] + "&otp=" + encodeParam(args[1]);
            url = url.replace(" ", "%20");

            // the OTP is left out of the log
            Log.d("URL-", Config.Server_URL + "checkOTP.php?mobileno=" + args[0]);

            // The params list stays empty, so all data travels in the query string even though the
            // method is POST.
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                // Response is set before Message is read, but a missing Message key still lands in
                // the catch, which resets response to "", so either missing key means failure.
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

            if (response.trim().equals("Success")) {
                Toast.makeText(CommonOTPActivity.this, message, Toast.LENGTH_SHORT).show();
                // Only "ForgotPassword" leads to the reset screen; any other value is treated as a
                // mobile-number update.
                if(preference.trim().equals("ForgotPassword")){
                    Intent i = new Intent(CommonOTPActivity.this, ResetPasswordActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    finish();
                }
                else {
                    Toast.makeText(CommonOTPActivity.this, "Mobile Number Updated Successfully", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(CommonOTPActivity.this, ProfileActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    finish();
                }
            }
            else{
                // On failure the field is cleared and refocused, and the server's message, or the
                // catch's fallback text, is shown.
                txtOTP.setText("");
                txtOTP.requestFocus();
                Toast.makeText(CommonOTPActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Asks the server to send a new code to the stored number; only "Response" is read, so message
     * keeps its earlier value.
     */
    private class CommonResendOTP extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CommonOTPActivity.this);
            pDialog.setMessage("Resending OTP.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();


            // Here the number is neither encoded nor space-replaced.
            url = Config.Server_URL + "commonResendOTP.php?mobileno=" + args[0];

            Log.d("URL-", url);

            JSONObject json = jsonParser.makeHttpRequest(url, "POST",params);
            try {
                response = json.getString("Response");
                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
                response = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            super.onPostExecute(s);

            if (response.trim().equals("Success")) {
                Toast.makeText(CommonOTPActivity.this, "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CommonOTPActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * The empty body never calls super, so the back key does nothing; this screen is left only
     * through a successful check.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Every Java platform must support UTF-8, so the catch should not run; it rethrows unchecked
     * so callers need no handler.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
