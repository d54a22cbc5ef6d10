/*
 * A full-screen form that starts password recovery: the user enters a username, ForgotPasswordOTP
 * sends it to the server, and on a "Success" reply the returned mobile number is saved and
 * CommonOTPActivity opens. The task passes its results to onPostExecute through the static fields
 * response, message and mobile rather than a return value, so doInBackground must set them before
 * the UI thread reads them. A link span in the footer text goes back to LoginActivity.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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

public class ForgotPasswordActivity extends AppCompatActivity {
    //JSON Parser
    JSONParser jsonParser = new JSONParser();
    static String url;
    /**
     * Static fields written by the background task and read in onPostExecute; being static, they
     * carry over between instances of the activity.
     */
    public static String response = "";
    public static String message = "";
    public static String username = "";
    public static String mobile = "";

    //UI
    EditText txtUsername;
    TextView txtLogin;
    Button btnSubmit;
    LinearLayout layoutMain;

    //ProgressDialog
    ProgressDialog pDialog;

    //Shared Preferences
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * Preferences file where a successful request stores the mobile number and the flow marker.
     */
    public static String pref_name = "OTP";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_FULLSCREEN exists only from API 16, so older devices use the window
        // fullscreen flag instead.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_forgot_password);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtLogin = (TextView) findViewById(R.id.txtLogin);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        //Set DrawableLeft icon
        Drawable img = getResources().getDrawable(R.drawable.user_black);
        // setCompoundDrawables draws with the drawable's current bounds, so the icon must be sized
        // to 60 by 60 first or it may not appear.
        img.setBounds(0, 0, 60, 60);
        txtUsername.setCompoundDrawables(img, null, null, null);

        btnSubmit.setBackgroundResource(R.drawable.roundedshapepink);
        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);
        txtLogin.setBackgroundResource(R.drawable.roundedshapetransparentlightgrey);

        // Spannable Text with Clickable Span
        SpannableString ss = new SpannableString("Already registered? Login Now");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Offsets 20 to 29 cover "Login Now": "Already registered? " has 20 characters and "Login
        // Now" has 9, so the end is exclusive at 29.
        ss.setSpan(clickableSpan, 20, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorMaterialPink)), 20, 29,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLogin.setText(ss);
        // Without a LinkMovementMethod the TextView does not send taps to the ClickableSpan.
        txtLogin.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored box that would otherwise flash behind the link
        // when it is tapped.
        txtLogin.setHighlightColor(Color.TRANSPARENT);

        //Buttons
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is rejected
                // without a request.
                username = txtUsername.getText().toString().trim();

                if (username.equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else {
                    if (new ConnectionDetector(ForgotPasswordActivity.this).isConnectingToInternet()) {
                        new ForgotPasswordOTP().execute(username);
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }

    private class ForgotPasswordOTP extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ForgotPasswordActivity.this);
            pDialog.setMessage("Processing.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Encode the username so it cannot alter the query string
            String encodedUsername = args[0];
            try {
                // URLEncoder turns spaces into "+" and escapes "&", "=" and similar characters, so
                // "a b&c" is sent as "a+b%26c"; if encoding throws, the raw username is used.
                encodedUsername = URLEncoder.encode(args[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = Config.Server_URL+"forgotPasswordOTP.php?username=" + encodedUsername;
            // After encoding, only spaces elsewhere in the URL can remain, and they become %20.
            url = url.replace(" ", "%20");

            Log.d("URL-", url);
            // getting JSON string from URL

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            // A reply without these keys leaves a failure, not the values of an earlier attempt.
            response = "";
            message = "Something Went Wrong";
            try {
                // Keys are read in order, so a missing "Message" leaves response already set but
                // mobile unchanged from any earlier value.
                response = json.getString("Response");
                message = json.getString("Message");
                mobile = json.getString("MobileNo");
                Log.d("Response", response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String s) {
            // The dialog is dismissed first so it closes on both outcomes.
            pDialog.dismiss();
            super.onPostExecute(s);
            // Only the exact word "Success", after trimming, counts; any other reply, including
            // the empty default, takes the failure branch.
            if (response.trim().equals("Success")) {
                sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString("MobileNo", mobile);
                // The "ForgotPassword" marker is written next to the mobile number so the shared
                // OTP screen knows which flow started it.
                editor.putString("Preference", "ForgotPassword");
                editor.apply();

                Intent i = new Intent(ForgotPasswordActivity.this, CommonOTPActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                finish();

            } else {
                // On failure the field is cleared and focused so the user can retype at once, and
                // the server message, or the default set in doInBackground, is shown.
                txtUsername.setText("");
                txtUsername.requestFocus();
                Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
