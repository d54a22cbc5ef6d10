/*
 * Runs one online payment in two background stages that share this activity's fields. RenderView
 * fetches the gateway key, fills encVal and, only when encVal is non-empty, posts the form to
 * Constants.TRANS_URL inside the WebView. The WebViewClient waits for a page under the redirect
 * URL, then injected JavaScript hands that page's HTML to MyJavaScriptInterface.
 * MyJavaScriptInterface either starts BookPaidOnline or closes the screen. All values come from
 * the starting Intent's extras through extra(). pDialog is reused by both tasks.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Pays a booking online through the payment gateway. The amount and currency are encrypted with
 * the RSA key fetched from rsa_key_url and posted to the gateway in a WebView. When the gateway's
 * answer reaches redirect_url, its page is read: on success the booking of the extra "Flag" is
 * made, paid online, and that booking's confirmation screen opens; otherwise nothing is booked.
 */
public class OnlinePayment extends AppCompatActivity {

    /**
     * Found in onCreate, but only configured and loaded after encryption succeeds in
     * RenderView.onPostExecute.
     */
    WebView webview;
    /**
     * Each task's onPreExecute replaces this with a new dialog, and its onPostExecute dismisses
     * the current one.
     */
    ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * An empty value means the key fetch or the encryption failed. It is written on the background
     * thread and read in onPostExecute, which AsyncTask runs after doInBackground completes.
     */
    String encVal = "";
    /**
     * Kept so that extra() can read any extra at any later point, including from the WebView
     * callbacks.
     */
    Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment);
        mainIntent = getIntent();
        webview = (WebView) findViewById(R.id.webview);
        new RenderView().execute();
    }

    /**
     * Turns a missing extra into "", so callers never see null. For example, an absent "Flag"
     * matches none of the named cases and so picks the imaging endpoint and
     * ImagingTestConfirmation.
     */
    private String extra(String name) {
        return ServiceUtility.chkNull(mainIntent.getStringExtra(name)).toString();
    }

    /** Fetches the gateway's RSA key, encrypts the amount and currency, and posts them to the gateway. */
    class RenderView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(OnlinePayment.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(AvenuesParams.ACCESS_CODE, extra(AvenuesParams.ACCESS_CODE)));
            params.add(new BasicNameValuePair(AvenuesParams.ORDER_ID, extra(AvenuesParams.ORDER_ID)));
            // This is a network call, so it runs here off the UI thread. trim() removes
            // surrounding whitespace from the response before the Base64 decode.
            String key = jsonParser.makeHttpRequestString(extra(AvenuesParams.RSA_KEY_URL), "POST", params).trim();
            try {
                // Only the amount and the currency are encrypted. The other gateway fields are
                // sent as plain, URL-encoded form values in onPostExecute.
                String plain = AvenuesParams.AMOUNT + Constants.PARAMETER_EQUALS + extra(AvenuesParams.AMOUNT) + Constants.PARAMETER_SEP
                        + AvenuesParams.CURRENCY + Constants.PARAMETER_EQUALS + extra(AvenuesParams.CURRENCY);
                // The response must be Base64 text of an X.509-encoded RSA public key. A bad
                // decode or key spec throws into the catch below.
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // NO_WRAP keeps the Base64 text on one line, so it can be URL-encoded as a single
                // form value.
                encVal = Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("RSA", e.toString());
                // Any failure, whether network, key or cipher, leaves encVal empty, which
                // onPostExecute treats as "do not start".
                encVal = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // With no encrypted value the gateway is never loaded. The user gets a toast and the
            // screen closes.
            if (encVal.equals("")) {
                Toast.makeText(OnlinePayment.this, "Payment Could Not Be Started. Try Again!", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            webview.getSettings().setJavaScriptEnabled(true);
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only pages under the redirect URL are read, so the gateway's own pages load
                    // untouched. startsWith also accepts that URL with a query string or deeper
                    // path.
                    if (url.startsWith(extra(AvenuesParams.REDIRECT_URL))) {
                        // Wraps the page's html inner HTML in head tags and passes it as one
                        // string to processHTML.
                        view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }
            });
            try {
                // Each of these five fields is URL-encoded and followed by the separator, so the
                // encrypted value appended after the loop comes last, with no trailing separator.
                String[] names = {AvenuesParams.ACCESS_CODE, AvenuesParams.MERCHANT_ID, AvenuesParams.ORDER_ID,
                        AvenuesParams.REDIRECT_URL, AvenuesParams.CANCEL_URL};
                StringBuilder postData = new StringBuilder();
                for (String name : names) {
                    postData.append(name).append(Constants.PARAMETER_EQUALS).append(URLEncoder.encode(extra(name), "UTF-8")).append(Constants.PARAMETER_SEP);
                }
                postData.append(AvenuesParams.ENC_VAL).append(Constants.PARAMETER_EQUALS).append(URLEncoder.encode(encVal, "UTF-8"));
                // postUrl sends the built body as a form POST and loads the gateway's answer in
                // this WebView.
                webview.postUrl(Constants.TRANS_URL, postData.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                // An encoding failure is only logged. Nothing is loaded and the screen stays open.
                Log.e("Payment", e.toString());
            }
        }
    }

    /** Reads the page that redirect_url shows with the transaction's status. */
    class MyJavaScriptInterface {
        /**
         * The annotation makes this method callable from page JavaScript on API 17 and above.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            // WebView calls bridge methods on its own background thread, so the toast, finish()
            // and the new AsyncTask are moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A plain substring test on the whole page: any page containing "Success"
                    // counts as paid. Otherwise "Aborted" means cancelled, and anything else is
                    // reported as declined.
                    if (html.contains("Success")) {
                        new BookPaidOnline().execute();
                    } else {
                        Toast.makeText(OnlinePayment.this, html.contains("Aborted") ? "Transaction Cancelled!" : "Transaction Declined!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }

    /** Books through the booking call of the Flag, paid online, and opens that booking's confirmation. */
    class BookPaidOnline extends AsyncTask<String, String, String> {
        /**
         * Stays 0 unless the response carries success 1, so a missing field counts as failure.
         */
        int success = 0;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(OnlinePayment.this);
            pDialog.setMessage("Booking Appointment.. Please Wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // packagename repeats testname, and orderid is the same order id that was sent to the
            // gateway. Every other value comes straight from an extra of the same or a similar
            // name.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", extra("username")));
            params.add(new BasicNameValuePair("labid", extra("LabID")));
            params.add(new BasicNameValuePair("labname", extra("labname")));
            params.add(new BasicNameValuePair("testname", extra("testname")));
            params.add(new BasicNameValuePair("date", extra("date")));
            params.add(new BasicNameValuePair("time", extra("time")));
            params.add(new BasicNameValuePair("name", extra("name")));
            params.add(new BasicNameValuePair("address", extra("address")));
            params.add(new BasicNameValuePair("bookingcontact", extra("BookingContact")));
            params.add(new BasicNameValuePair("amount", extra("Amount")));
            params.add(new BasicNameValuePair("finalamount", extra("DiscountAmount")));
            params.add(new BasicNameValuePair("discountper", extra("DiscountPer")));
            params.add(new BasicNameValuePair("promocode", extra("promocode")));
            params.add(new BasicNameValuePair("paymentmethod", "Online"));
            params.add(new BasicNameValuePair("orderid", extra(AvenuesParams.ORDER_ID)));
            params.add(new BasicNameValuePair("packagename", extra("testname")));
            // Flag "Hospital", "Package" or "PritenorPackage" picks its own endpoint, and any
            // other value, including "", goes to the imaging endpoint.
            String url = extra("Flag").equals("Hospital") ? "book_appointment_hospital.php" : extra("Flag").equals("Package")
                    ? "book_package_appointment.php" : extra("Flag").equals("PritenorPackage") ? "corporate_book_appointment.php" : "imaging_book_appointment.php";
            JSONObject json = jsonParser.makeHttpRequest(Config.Server_URL + url, "POST", params);
            // optInt and optString give 0 and "" for missing keys, which onPostExecute reads as a
            // failed booking with an empty message.
            success = json.optInt("success");
            message = json.optString("message");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // The server's message is shown as-is, and the screen closes with nothing opened.
            if (success != 1) {
                Toast.makeText(OnlinePayment.this, message, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // endsWith("Package") sends both "Package" and "PritenorPackage" to
            // HealthPackageConfirmation. "Hospital" opens its own screen, and every other Flag
            // opens ImagingTestConfirmation.
            Intent confirmation = new Intent(OnlinePayment.this, extra("Flag").equals("Hospital") ? HospitalConfirmationActivity.class
                    : extra("Flag").endsWith("Package") ? HealthPackageConfirmation.class : ImagingTestConfirmation.class);
            Bundle args = new Bundle();
            args.putString("LabName", extra("labname"));
            args.putString("TestName", extra("testname"));
            // The test name is stored under both keys, so the confirmation screens can read it
            // under either one.
            args.putString("Packagename", extra("testname"));
            args.putString("AppointmentDate", extra("date"));
            args.putString("AppointmentTime", extra("time"));
            args.putString("Name", extra("name"));
            args.putString("BookingContact", extra("BookingContact"));
            args.putString("Address", extra("address"));
            args.putString("Amount", extra("Amount"));
            args.putString("DiscountAmount", extra("DiscountAmount"));
            args.putString("DiscountPer", extra("DiscountPer"));
            // Upper-cased for display only. The booking request above sent the promo code as
            // typed.
            args.putString("Promocode", extra("promocode").toUpperCase());
            args.putString("HomeCollection", extra("HomeCollection"));
            confirmation.putExtras(args);
            startActivity(confirmation);
            overridePendingTransition(R.animator.enter, R.animator.exit);
            // Closing this screen means Back from the confirmation does not return to the finished
            // gateway page.
            finish();
        }
    }
}
