/*
 * Completes a pending registration by verifying a one-time code sent to the user's mobile number.
 * onCreate loads the name, email, number and password saved in the Pref_Register preferences. The
 * screen then offers three actions: submit the code, which runs Register against register.php;
 * resend the code to the current number; or open a popup to enter a different number, which also
 * runs ResendOTP. The resendfrom field, set just before each ResendOTP starts, decides which
 * progress message is shown and how its result is applied. A successful registration clears the
 * saved preferences and moves on to LoginActivity, finishing this screen.
 */
package com.pritenor.cnc;

import android.app.Dialog;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    EditText txtMobileNo, txtOTP, txtPopUpMobileNo;
    Button btnOTP, btnUpdate;
    ProgressDialog pDialog;
    TextView txtResendOTP;
    public static String pref_name = "Pref_Register";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String resendfrom = "", response = "", message = "", newmobile = "", mobile = "";
    /**
     * These static values come from the saved preferences in onCreate; mobileno is replaced when a
     * popup number change succeeds, so the next submit or resend uses the new number.
     */
    public static String name = "", email = "", mobileno = "", password = "", otp = "";
    JSONParser jsonParser = new JSONParser();
    static String url;
    LinearLayout layoutMain;
    ImageView imgUpdate;
    Dialog dialog;
    ImageView imgCancel;
    FrameLayout layoutUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Devices below API 16 hide the status bar with a window flag; newer ones use the system
        // UI visibility flag on the decor view.
        if (Build.VERSION.SDK_INT < 16)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_otp);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        txtOTP = (EditText) findViewById(R.id.txtOTP);
        txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
        btnOTP = (Button) findViewById(R.id.btnOTP);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        imgUpdate = (ImageView) findViewById(R.id.imgUpdate);

        Drawable img_mobile = getResources().getDrawable(R.drawable.phone_black);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly to
        // 60 by 60 pixels; a drawable's bounds start empty, and without this the icon would have
        // no size.
        img_mobile.setBounds(0, 0, 60, 60);
        txtMobileNo.setCompoundDrawables(img_mobile, null, null, null);

        Drawable img_otp = getResources().getDrawable(R.drawable.scalpel_black);
        img_otp.setBounds(0, 0, 60, 60);
        txtOTP.setCompoundDrawables(img_otp, null, null, null);

        btnOTP.setBackgroundResource(R.drawable.roundedshapepink);
        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);
        txtResendOTP.setBackgroundResource(R.drawable.roundedshapetransparentlightgrey);

        sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);
        // A key that is missing from the preferences yields null here.
        name = sharedPreferences.getString("Name", null);
        email = sharedPreferences.getString("EmailID", null);
        mobileno = sharedPreferences.getString("MobileNo", null);
        password = sharedPreferences.getString("Password", null);

        txtMobileNo.setText(mobileno);

        imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(OTPActivity.this);
                dialog.setContentView(R.layout.custom_popup_update_mobile);

                txtPopUpMobileNo = (EditText) dialog.findViewById(R.id.txtPopUpMobileNo);
                btnUpdate = (Button) dialog.findViewById(R.id.btnUpdate);
                layoutUpdate = (FrameLayout) dialog.findViewById(R.id.layoutUpdate);
                imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);

                // The popup reuses the same 60 by 60 phone drawable instance created for the main
                // number field.
                txtPopUpMobileNo.setCompoundDrawables(img_mobile, null, null, null);

                layoutUpdate.setBackgroundResource(R.drawable.roundedshapewhite);
                btnUpdate.setBackgroundResource(R.drawable.roundedshapepink);

                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new ConnectionDetector(OTPActivity.this).isConnectingToInternet()) {
                            // resendfrom must be set before execute because ResendOTP reads it in
                            // both onPreExecute and onPostExecute to choose the popup path.
                            resendfrom = "PopUp";
                            mobile = txtPopUpMobileNo.getText().toString().trim();
                            new ResendOTP().execute(mobile);
                        } else {
                            Toast.makeText(OTPActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = txtOTP.getText().toString().trim();
                // The code is trimmed first, so input made only of spaces counts as empty and is
                // rejected before any network check.
                if (otp.length() <= 0) {
                    Toast.makeText(OTPActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                } else if (new ConnectionDetector(OTPActivity.this).isConnectingToInternet()) {
                    // Argument order matters: Register reads args[0] to args[4] as username,
                    // mobile number, email, password and code.
                    new Register().execute(name, mobileno, email, password, otp);
                } else {
                    Toast.makeText(OTPActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(OTPActivity.this).isConnectingToInternet()) {
                    // Clearing resendfrom sends the result down the plain resend path, which only
                    // shows a toast and leaves the stored number alone.
                    resendfrom = "";
                    new ResendOTP().execute(mobileno);
                } else {
                    Toast.makeText(OTPActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private class Register extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(OTPActivity.this);
            pDialog.setMessage("Verifying OTP.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            url = Config.Server_URL + "register.php";
            params.add(new BasicNameValuePair("username", args[0]));
            params.add(new BasicNameValuePair("mobileno", args[1]));
            params.add(new BasicNameValuePair("emailid", args[2]));
            params.add(new BasicNameValuePair("password", args[3]));
            params.add(new BasicNameValuePair("otp", args[4]));
            Log.d("URL-", url);
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                response = json.getString("Response");
                message = json.getString("Message");
                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
                // Blanking response stops a value left over from an earlier attempt from being
                // read as Success, and the fallback message is what the failure toast then shows.
                response = "";
                message = "Something Went Wrong";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            super.onPostExecute(s);
            // Only an exact, case-sensitive Success after trimming counts; any other reply,
            // including an empty one, keeps the user here to retry.
            if (response.trim().equals("Success")) {
                editor = sharedPreferences.edit();
                // clear removes every key in Pref_Register, including the saved password, once the
                // server has accepted the registration; apply writes the change in the background.
                editor.clear();
                editor.apply();
                Toast.makeText(OTPActivity.this, message, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(OTPActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                // finish removes this screen from the back stack, so going back from the login
                // screen does not reopen verification.
                finish();
            } else {
                // On failure the code field is emptied and focused so a new code can be typed
                // straight away.
                txtOTP.setText("");
                txtOTP.requestFocus();
                Toast.makeText(OTPActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ResendOTP extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(OTPActivity.this);
            if (resendfrom.trim().equals("PopUp")) {
                pDialog.setMessage("Updating Mobile Number.. Please Wait..");
            } else {
                pDialog.setMessage("Resending OTP.. Please Wait..");
            }
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The number is sent in the query string with an empty POST body.
            url = Config.Server_URL + "resendOTP.php?mobileno=" + args[0];
            // Only spaces are escaped, so a number typed as "98 765" is sent as "98%20765"; other
            // characters pass through unchanged.
            url = url.replace(" ", "%20");
            // newmobile keeps the requested number so onPostExecute can adopt it, but only after
            // the server confirms success.
            newmobile = args[0];
            Log.d("URL-", url);
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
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
                if (resendfrom.trim().equals("PopUp")) {
                    // Adopting the new number here, not when the popup button is pressed, means a
                    // rejected number never replaces the one Register will send.
                    mobileno = newmobile;
                    txtMobileNo.setText(newmobile);
                    txtMobileNo.clearFocus();
                    dialog.dismiss();
                } else {
                    Toast.makeText(OTPActivity.this, "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
                }
            } else if (response.trim().equals("Exist")) {
                txtPopUpMobileNo.setText("");
                txtPopUpMobileNo.requestFocus();
                Toast.makeText(OTPActivity.this, "Mobile Number Already in use", Toast.LENGTH_SHORT).show();
            } else {
                // Any other reply, including the blank value set when parsing failed, ends in a
                // generic toast.
                Toast.makeText(OTPActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
