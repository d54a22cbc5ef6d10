/*
 * Login screen. If SqlController reports a stored login it skips straight to MainActivity;
 * otherwise it collects a username and password and checks them with the server. CheckLogin posts
 * both values to checkLogin.php in the background and copies the reply's keys into activity
 * fields. Its onPostExecute then reads those fields on the UI thread. On "Success" it records the
 * user and access code through SqlController and opens MainActivity; otherwise it shows the server
 * message and clears the form. Back does nothing here, and the activity finishes once a login
 * succeeds.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class LoginActivity extends AppCompatActivity {

    Button btnLogin;
    TextView txtNewAccount, txtForgotPassword;
    EditText txtUsername, txtPassword;
    LinearLayout layoutMain;

    /**
     * Static, and rebuilt from Config.Server_URL on every request.
     */
    static String url;

    JSONParser jsonParser = new JSONParser();

    ProgressDialog pDialog;
    SqlController sqlController;
    SharedPrefManager sharedPrefManager;

    /**
     * Written by CheckLogin.doInBackground and read in onPostExecute. response starts empty, so a
     * reply without a Response key leaves a non-"Success" value and takes the failure branch.
     */
    String userid = "", name = "", response = "", message = "", emailid = "", mobileno = "", photo = "", notification = "", id = "", accesscode="";
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Below API 16 fullscreen uses the window flag. From 16 on, the status bar is hidden
        // through the decor view's system UI flags instead.
        if(Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_login);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtNewAccount = (TextView) findViewById(R.id.txtNewAccount);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        Drawable img = getResources().getDrawable( R.drawable.user_black );
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 60 by
        // 60 pixels. A drawable with unset, zero bounds would draw at no size.
        img.setBounds( 0, 0, 60, 60 );
        txtUsername.setCompoundDrawables(img, null, null, null);

        Drawable imglock = getResources().getDrawable( R.drawable.key_black );
        imglock.setBounds( 0, 0, 60, 60 );
        txtPassword.setCompoundDrawables(imglock, null, null, null);

        layoutMain.setBackgroundResource(R.drawable.roundedshapewhite);
        txtNewAccount.setBackgroundResource(R.drawable.roundedshapetransparentlightgrey);

        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword.setTransformationMethod(new PasswordTransformationMethod());

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fi = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(fi);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });


        // Characters 24 to 36 are "Register Now": the prefix "Do not have an account? " is 24
        // characters and the whole string is 36. Both spans below cover exactly that phrase.
        SpannableString ss = new SpannableString("Do not have an account? Register Now");

        // The underline is turned off, so the link stands out only through the pink colour span.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ss.setSpan(clickableSpan, 24, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorMaterialPink));
        ss.setSpan(foregroundColorSpan, 24, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtNewAccount.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight hides the pressed background.
        txtNewAccount.setMovementMethod(LinkMovementMethod.getInstance());
        txtNewAccount.setHighlightColor(Color.TRANSPARENT);

        sqlController = new SqlController(this);

        // A positive count from directLogin bypasses the form, and finish() takes this screen off
        // the back stack. The code after this block still runs, because finish() does not end
        // onCreate.
        if (sqlController.directLogin() > 0) {
            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.animator.enter, R.animator.exit);
            finish();
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty.
                username = txtUsername.getText().toString().trim();
                password = txtPassword.getText().toString().trim();

                if(username.length()<=0) {
                    Toast.makeText(LoginActivity.this, "Please Enter Email Address/Mobile Number", Toast.LENGTH_SHORT).show();
                    txtUsername.requestFocus();
                }
                else if(password.length()<=0) {
                    Toast.makeText(LoginActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    txtPassword.requestFocus();
                }
                else {
                    ConnectionDetector connectionDetector = new ConnectionDetector(LoginActivity.this);
                    if (connectionDetector.isConnectingToInternet()) {
                        new CheckLogin().execute(username, password);
                    } else {
                        Toast.makeText(LoginActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The progress dialog cannot be cancelled, so the form stays blocked until the reply arrives.
     */
    private class CheckLogin extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Authenticating...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            url = Config.Server_URL;
            url = url + "checkLogin.php";
            // args[0] is the username and args[1] the password, in the order execute() passes
            // them.
            params.add(new BasicNameValuePair("username", args[0]));
            params.add(new BasicNameValuePair("password", args[1]));
            url = url.replace(" ", "%20");

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            // Keys are read in order. A missing key throws, leaving that field and every later one
            // at its earlier value.
            try {
                response = json.getString("Response");
                message = json.getString("Message");
                userid = json.getString("UserID");
                name = json.getString("Name");
                emailid = json.getString("EmailID");
                mobileno = json.getString("MobileNo");
                photo = json.getString("Photo");
                accesscode = json.getString("AccessCode");

                Log.d("Response", response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String res) {

            pDialog.dismiss();

            // response is trimmed, so whitespace around the server's value still matches
            // "Success".
            if(response.trim().equals("Success"))
            {
                sqlController.checkLogin(mobileno);
                sqlController.insertUser(userid, name, mobileno, emailid, photo);
                sqlController.insertAccessCode(accesscode);
                // The server's message is shown on success and on failure alike.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                finish();
            }
            else
            {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                // Both fields are cleared and focus returns to the username for another attempt.
                txtUsername.setText("");
                txtPassword.setText("");
                txtUsername.requestFocus();
            }

        }
    }

    /**
     * The body is empty and super is not called, so back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
