/*
 * Shows a full-screen sign-up form and checks its name, mobile, email and two password fields in a
 * fixed order. If the form passes and a connection is found, it posts the email and mobile number
 * to the server's checkRegister.php in a background task. The click handler copies the trimmed
 * field values into static fields, which the task and the permission callback read later. On a
 * "Success" reply the four values are saved to the "Pref_Register" preferences and the user moves
 * on to OTPActivity; otherwise the server's message, or a fallback, is toasted. A tappable "Login
 * Now" link switches to LoginActivity instead.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Trimmed form values from the last Register tap; they are static so the background task and
     * onRequestPermissionsResult can read them after the click handler returns.
     */
    public static String name = "";
    public static String email = "";
    public static String mobile = "";
    public static String password = "";
    public static String repassword = "";

    EditText txtName, txtEmailID, txtMobileNo, txtPassword, txtReTypePassword;
    TextView txtLogin;
    LinearLayout layoutMain;
    Button btnRegister;

    JSONParser jsonParser = new JSONParser();
    /**
     * Name of the private preferences file written by onPostExecute after a successful check.
     */
    public static String pref_name = "Pref_Register";
    /**
     * Rebuilt on each doInBackground run.
     */
    static String url;
    /**
     * Written by doInBackground and read by onPostExecute; on a parse failure they fall back to an
     * empty response and a generic message, which sends onPostExecute to the toast branch.
     */
    String response = "", message = "";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 16 a window flag hides the status bar; from 16 on, the decor view's system UI
        // visibility does it.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_register);

        txtName = (EditText) findViewById(R.id.txtName);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        txtEmailID = (EditText) findViewById(R.id.txtEmailID);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtReTypePassword = (EditText) findViewById(R.id.txtReTypePassword);

        // Masks both password fields with dots while keeping the default typeface.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword.setTransformationMethod(new PasswordTransformationMethod());

        txtReTypePassword.setTypeface(Typeface.DEFAULT);
        txtReTypePassword.setTransformationMethod(new PasswordTransformationMethod());

        txtLogin = (TextView) findViewById(R.id.txtLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        // setCompoundDrawables needs explicit bounds, so each icon is drawn at 60 by 60 pixels on
        // the left of its field.
        Drawable img_name = getResources().getDrawable(R.drawable.name_black);
        img_name.setBounds(0, 0, 60, 60);
        txtName.setCompoundDrawables(img_name, null, null, null);

        Drawable img_mobile = getResources().getDrawable(R.drawable.phone_black);
        img_mobile.setBounds(0, 0, 60, 60);
        txtMobileNo.setCompoundDrawables(img_mobile, null, null, null);

        Drawable img_email = getResources().getDrawable(R.drawable.envelope_black);
        img_email.setBounds(0, 0, 60, 60);
        txtEmailID.setCompoundDrawables(img_email, null, null, null);

        Drawable img_password = getResources().getDrawable(R.drawable.password_black);
        img_password.setBounds(0, 0, 60, 60);
        txtPassword.setCompoundDrawables(img_password, null, null, null);

        // The same Drawable instance is reused here, so both password fields share its bounds.
        txtReTypePassword.setCompoundDrawables(img_password, null, null, null);

        btnRegister.setBackgroundResource(R.drawable.roundedshapepink);
        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);

        txtLogin.setBackgroundResource(R.drawable.roundedshapetransparentlightgrey);
        // The span range 20 to 29 is "Login Now": "Already registered? " is 20 characters and
        // "Login Now" is 9, so the end index 29 is the string's full length.
        SpannableString ss = new SpannableString("Already registered? Login Now");

        // Tapping the link opens LoginActivity and finishes this screen, so Back does not return
        // to the form; the underline is removed, and the color comes from the ForegroundColorSpan.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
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

        ss.setSpan(clickableSpan, 20, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorMaterialPink)), 20, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLogin.setText(ss);
        // LinkMovementMethod makes the ClickableSpan respond to taps; the transparent highlight
        // hides the tap flash.
        txtLogin.setMovementMethod(LinkMovementMethod.getInstance());
        txtLogin.setHighlightColor(Color.TRANSPARENT);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are trimmed, so input made only of spaces counts as empty and fails the
                // first checks.
                name = txtName.getText().toString().trim();
                email = txtEmailID.getText().toString().trim();
                mobile = txtMobileNo.getText().toString().trim();
                password = txtPassword.getText().toString().trim();
                repassword = txtReTypePassword.getText().toString().trim();

                // Checks run for empty fields first, then password match, then format. Only the
                // first failure is reported, with focus moved to its field; an empty name plus a
                // bad email reports only the name.
                if (name.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                    txtName.requestFocus();
                } else if (mobile.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                    txtMobileNo.requestFocus();
                } else if (email.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
                    txtEmailID.requestFocus();
                } else if (password.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    txtPassword.requestFocus();
                } else if (repassword.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Password Again", Toast.LENGTH_SHORT).show();
                    txtReTypePassword.requestFocus();
                } else if (!password.equals(repassword)) {
                    Toast.makeText(RegisterActivity.this, "Password Mismatch", Toast.LENGTH_SHORT).show();
                    txtPassword.requestFocus();
                } else if (!Validation.isValidCharacter(name)) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
                    txtName.requestFocus();
                } else if (!Validation.isValidNumber(mobile)) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    txtMobileNo.requestFocus();
                } else if (!Validation.isValidEmail(email)) {
                    Toast.makeText(RegisterActivity.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                    txtEmailID.requestFocus();
                } else {
                    // The task starts only when a connection is found. Arguments go in the order
                    // name, email, mobile, password, which doInBackground reads by index.
                    ConnectionDetector connectionDetector = new ConnectionDetector(RegisterActivity.this);
                    if (connectionDetector.isConnectingToInternet()) {
                        new CheckRegister().execute(name, email, mobile, password);
                    } else {
                        Toast.makeText(RegisterActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * For request code 26, a granted first result re-runs the check with the static values from
     * the last Register tap; other codes and denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 26:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new CheckRegister().execute(name, email, mobile, password);
                }
                break;
        }
    }

    /**
     * Plays the same slide animation as the Login link when leaving with Back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }

    /**
     * Runs the registration check off the UI thread, with onPreExecute and onPostExecute on the UI
     * thread around it. The outcome is shared with doInBackground through the activity's response
     * and message fields.
     */
    private class CheckRegister extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks further taps until onPostExecute dismisses it.
            pDialog = new ProgressDialog(RegisterActivity.this);
            pDialog.setMessage("Registering User.. Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // Only the email (args[1]) and mobile (args[2]) are sent; name and password are
            // reassigned from args[0] and args[3] for the save step.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            url = Config.Server_URL + "checkRegister.php";
            params.add(new BasicNameValuePair("emailid", args[1]));
            params.add(new BasicNameValuePair("mobileno", args[2]));

            name = args[0];
            password = args[3];
            Log.d("URL-", url);

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            // Both keys must be present; a missing key throws JSONException and sets the fallback
            // values.
            try {
                response = json.getString("Response");
                message = json.getString("Message");
                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
                response = "";
                message = "Something Went Wrong";
            }
            // The return value is unused; the outcome travels through response and message.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            super.onPostExecute(s);
            // Trim tolerates whitespace around the server's "Success"; any other value, including
            // the empty fallback, shows message.
            if (response.trim().equals("Success")) {

                // Saves name, mobile, email and password under fixed keys. apply writes to disk
                // asynchronously, but readers of the same preferences in this process see the
                // values at once.
                sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString("Name", name);
                editor.putString("MobileNo", mobile);
                editor.putString("EmailID", email);
                editor.putString("Password", password);
                editor.apply();

                // finish removes the form, so Back from the OTP screen does not return here.
                Intent i = new Intent(RegisterActivity.this, OTPActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                finish();
            } else {
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
