/*
 * Shows the details of one booking and lets the user download, open or share its report file.
 * onCreate fills the screen from values in the "My_Booking" preferences. If the device is online,
 * it then starts one of three AsyncTasks, chosen by TestDetails ("Tests", "Imaging" or anything
 * else), to fetch the rest from the server. Those tasks write shared fields such as Report and
 * ReportFileName, and the two buttons later read them: the view button runs DownloadFileAsync, and
 * the share button either attaches a file already on storage or runs EmailDownloadFileAsync first.
 * A missing storage permission is requested, and onRequestPermissionsResult repeats the same
 * action once it is granted.
 */
package com.pritenor.cnc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailsActivity extends AppCompatActivity {
    Button btnEmail;
    /**
     * Name of the private SharedPreferences file that onCreate reads TestDetails, AppointmentID,
     * LabName, TestName, AppointmentDate and BookingName from.
     */
    public static String pref_name = "My_Booking";
    SharedPreferences sharedPreferences;
    public Toolbar mToolbar;
    JSONParser jParser = new JSONParser();
    /**
     * Static badge button and its text; onCreateOptionsMenu reassigns both each time the menu is
     * created.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    /**
     * Progress dialog of the running detail task; it is created in onPreExecute and dismissed at
     * the end of onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Static request URL. Each detail task rebuilds it from the server base, AppointmentID and its
     * own preference value before sending the request.
     */
    private static String url_history_details = "";
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Download progress dialog shared by both download tasks; each onPreExecute replaces it, so it
     * always belongs to the most recently started download.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The detail tasks write these fields on a background thread, and onPostExecute and the button
     * handlers read them on the UI thread. Report stays null until a task sets it. ReportFileName
     * is the name the report is saved under in the external storage folder.
     */
    String Report, ReportFileName = "", HomeCollectionCharges = "", Status, BookingDate, BookingAddress, AppointmentTime, Amount, Discount, PromocodeType, Total, PaymentMethod;

    /**
     * AppointmentID goes into every detail URL and is also stripped out of report names to form
     * ReportFileName.
     */
    String AppointmentID = "", TestDetails = "", LIMS = "";
    Button btn_done;
    TextView tvLab, tvTest, tvBookingDate, tvAppointmentDate, tvAppointmentTime, tvName, tvAddress, tvAmount, tvDiscount, tvTotal, tvPaymentMode, tvStatus, tvHomeCollectionCharges;
    SharedPrefManager sharedPrefManager;

    /**
     * Rows of the "response" array from the last detail request; the loop keeps only the last
     * row's single values, while Status gathers every row.
     */
    JSONArray tests = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE);

        tvLab = (TextView) findViewById(R.id.tv_Lab2);
        tvBookingDate = (TextView) findViewById(R.id.tv_Book2);
        tvTest = (TextView) findViewById(R.id.tv_Test2);
        tvAppointmentDate = (TextView) findViewById(R.id.tv_AD2);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_AT2);
        tvName = (TextView) findViewById(R.id.tv_Name2);
        tvAddress = (TextView) findViewById(R.id.tv_Address2);
        tvAmount = (TextView) findViewById(R.id.tv_Amount2);
        tvDiscount = (TextView) findViewById(R.id.tv_Discount2);
        tvTotal = (TextView) findViewById(R.id.tv_Total2);
        tvPaymentMode = (TextView) findViewById(R.id.tv_PaymentMode2);
        tvStatus = (TextView) findViewById(R.id.tv_Status);
        tvHomeCollectionCharges = (TextView) findViewById(R.id.tv_HomeCollectionCharges2);

        // The preferences must hold TestDetails before this activity starts, because equals is
        // called on it directly both here and when a task is chosen below.
        TestDetails = sharedPreferences.getString("TestDetails", null);
        TextView tv_Test1 = (TextView) findViewById(R.id.tv_Test1);

        // Only the Tests task later overwrites tvHomeCollectionCharges, so the "NA" and "FREE"
        // placeholders stay on screen for Imaging bookings and packages.
        if (TestDetails.equals("Tests")) {
            tv_Test1.setText("Test Name");
            tvHomeCollectionCharges.setText("");
        } else if (TestDetails.equals("Imaging")) {
            tv_Test1.setText("Imaging Tests");
            tvHomeCollectionCharges.setText("NA");
        } else {
            tv_Test1.setText("Package Name");
            tvHomeCollectionCharges.setText("FREE");
        }

        AppointmentID = sharedPreferences.getString("AppointmentID", null);

        tvLab.setText(sharedPreferences.getString("LabName", null));
        tvTest.setText(sharedPreferences.getString("TestName", null));
        // Fields that only the server supplies start blank; the detail task's onPostExecute fills
        // them.
        tvBookingDate.setText("");
        tvAppointmentDate.setText(sharedPreferences.getString("AppointmentDate", null));
        tvAppointmentTime.setText("");
        tvName.setText(sharedPreferences.getString("BookingName", null));
        tvAddress.setText("");
        tvAmount.setText("");
        tvDiscount.setText("");
        tvTotal.setText("");
        tvPaymentMode.setText("");
        tvStatus.setText("");

        btn_done = (Button) findViewById(R.id.btn_done);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDownload calls equals on Report. Before a detail task has set Report, that
                // call throws, and this catch shows "Report not found" instead.
                try {
                    startDownload();
                } catch (Exception e) {
                    Toast.makeText(HistoryDetailsActivity.this, "Report not found", Toast.LENGTH_SHORT).show();
                }
            }

        });

        btnEmail = (Button) findViewById(R.id.btnEmail);

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same guard as the view button: any exception, including an unset Report,
                    // ends in the "Report not found" toast.
                    startEmailDownload();
                } catch (Exception e) {
                    Toast.makeText(HistoryDetailsActivity.this, "Report not found", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // When offline, no request is made, so the server fields stay blank and Report stays
        // unset.
        if (new ConnectionDetector(HistoryDetailsActivity.this).isConnectingToInternet()) {
            if (TestDetails.equals("Tests")) {
                new HistoryDetails().execute();
            } else if (TestDetails.equals("Imaging")) {
                new ImagingHistoryDetails().execute();
            } else {
                new PackageHistoryDetails().execute();
            }
        } else {
            Toast.makeText(HistoryDetailsActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shares the report through a chooser. An empty Report means the last response row listed no
     * report. Without storage permission it asks with request code 13 and stops; a grant re-enters
     * here through onRequestPermissionsResult. A file already in the app's folder is attached at
     * once; otherwise EmailDownloadFileAsync downloads it and attaches it when done.
     */
    private void startEmailDownload() {
        if (Report.equals("")) {
            Toast.makeText(HistoryDetailsActivity.this, "Report Not Ready", Toast.LENGTH_SHORT).show();
        } else {
     /*
      * Permission check only required for Android OS Marshmallow and above
      */
            if (ContextCompat.checkSelfPermission(HistoryDetailsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HistoryDetailsActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13);
            } else {
                // Same folder and name the download tasks write to, so a report downloaded earlier
                // by either button is reused here.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/Pritenor/" + ReportFileName);
                if (file.exists()) {

                    try {

                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        // The recipient is blank, so the address is typed in the app the user
                        // picks.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Test Report - Pritenor");
                        // FileProvider turns the file into a content URI under this authority. If
                        // the file lies outside the provider's configured paths, the call throws,
                        // and the Throwable catch shows the message in a toast.
                        Uri URI = FileProvider.getUriForFile(HistoryDetailsActivity.this, "com.pritenor.cnc.provider", file);
                        if (URI != null) {
                            emailIntent.putExtra(Intent.EXTRA_STREAM, URI);
                        }
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello User,\nPlease Find Attached Test Report. \n\n-Pritenor");
                        startActivity(Intent.createChooser(emailIntent, "Share Report"));
                    } catch (final Throwable t) {
                        Toast.makeText(HistoryDetailsActivity.this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Spaces in the report URL are percent-encoded before it is opened; for
                    // example, ".../a b.pdf" becomes ".../a%20b.pdf".
                    String Imageurl = Report.replace(" ", "%20");
                    Log.d("URL REPORT", Imageurl);
                    new EmailDownloadFileAsync().execute(Imageurl);
                }
            }
        }
    }

    /**
     * Opens the report for viewing. Unlike the share path, it always downloads and overwrites any
     * existing copy. If storage permission is missing, it asks with request code 12 and returns;
     * the grant brings control back here.
     */
    private void startDownload() {
        if (Report.equals("")) {
            Toast.makeText(HistoryDetailsActivity.this, "Report Not Ready", Toast.LENGTH_SHORT).show();
        } else {
     /*
      * Permission check only required for Android OS Marshmallow and above
      */
            if (ContextCompat.checkSelfPermission(HistoryDetailsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HistoryDetailsActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            } else {
                String Imageurl = Report.replace(" ", "%20");

                Log.d("URL REPORT", Imageurl);
                new DownloadFileAsync().execute(Imageurl);
            }
        }
    }

    /**
     * Resolves name inside folder and rejects any name whose canonical path leaves the folder, so
     * a name such as "../x.pdf" throws IOException instead of writing beside it. The trailing
     * separator in base stops a sibling folder from matching; for example, "/data/reports2/x" does
     * not start with "/data/reports/". The download tasks' catch turns this exception into a
     * failed download.
     */
    private static File reportFile(File folder, String name) throws IOException {
        File file = new File(folder, name);
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid report file name: " + name);
        }
        return file;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);

        notifCount = (Button) MenuItemCompat.getActionView(item1);
        // The count is read each time the menu is built, so the badge shows the value from that
        // moment and is not updated while the menu stays open.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryDetailsActivity.this, NotificationActivity.class);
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
        // The Up arrow acts like Back, with the same slide animation; the item is still passed to
        // super afterwards.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Codes 12 and 13 match the requests in startDownload and startEmailDownload. A grant
        // repeats that same action; a denial, or an empty result when the dialog is cancelled,
        // does nothing.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startDownload();
                }
                break;
            case 13:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startEmailDownload();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Downloads the report URL into the external folder while showing a horizontal progress
     * dialog, then opens a share chooser with the file attached. doInBackground returns null on
     * success or the exception text on failure, and onPostExecute uses that to choose between
     * sharing and a failure toast.
     */
    class EmailDownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(HistoryDetailsActivity.this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed, so the screen stays blocked until onPostExecute
            // closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            File pdfFile = null;

            try {

                URL url = new URL(aurl[0]);
                // This connection only supplies the Content-Length; the bytes come from a separate
                // url.openStream() request below.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength gives -1 when the server sends no length, which turns off
                // progress updates in the loop.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                String PATH = Environment.getExternalStorageDirectory().toString();
                File folder = new File(PATH, "/Pritenor/");
                // The result of mkdir is not checked; if the folder can't be made, opening the
                // output stream fails and the catch reports the failure.
                folder.mkdir();
                Log.d("PATH", folder.getPath());
                pdfFile = reportFile(folder, ReportFileName);

                try {
                    // A failed createNewFile is only logged, because the FileOutputStream below
                    // creates or truncates the file itself.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(pdfFile);


                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The percent is computed in long, so total * 100 cannot overflow int on large
                    // files; for example, 512 of 2048 bytes publishes "25". An unknown length
                    // (zero or less) skips publishing and avoids dividing by zero.
                    total += count;
                    // publishing the progress....

                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.d("EXCEPTION", String.valueOf(e));
                // A failed download leaves no partial file to be opened or attached later.
                if (pdfFile != null) pdfFile.delete();
                return String.valueOf(e);
            }
            return null;
        }

        /**
         * Runs on the UI thread. The percent arrives as a String because of the task's type
         * parameters and is parsed back here.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // Dismissed before the error check, so the dialog closes on both success and failure.
            mProgressDialog.dismiss();
            if (error != null) {
                Toast.makeText(HistoryDetailsActivity.this, "Download Failed. Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }


            try {
                // Same folder and name that doInBackground just wrote.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/Pritenor/" + ReportFileName);

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{""});
                emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Test Report - Pritenor");

                Uri URI = FileProvider.getUriForFile(HistoryDetailsActivity.this, "com.pritenor.cnc.provider", file);
                if (URI != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, URI);
                }

                emailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Hello User,\nPlease Find Attached Test Report. \n\n-Pritenor");

                // The chooser lets the user pick which app sends the attachment.
                HistoryDetailsActivity.this.startActivity(Intent.createChooser(
                        emailIntent, "Sending email..."));
            } catch (final Throwable t) {
                Toast.makeText(HistoryDetailsActivity.this,
                        "Request failed try again: " + t.toString(),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Performs the same download as EmailDownloadFileAsync, with the same null-or-error result.
     * Only onPostExecute differs: it asks whether to open the saved file in a viewer.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(HistoryDetailsActivity.this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            File pdfFile = null;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                // As in the email task, this connection only supplies the length; the bytes come
                // from the openStream call below.
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                String PATH = Environment.getExternalStorageDirectory().toString();
                File folder = new File(PATH, "/Pritenor/");
                folder.mkdir();
                Log.d("PATH", folder.getPath());
                pdfFile = reportFile(folder, ReportFileName);

                try {
                    // A failed createNewFile is only logged; the FileOutputStream creates the file
                    // anyway.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(pdfFile);


                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Same long arithmetic as the email task; for example, 300 of 1200 bytes
                    // publishes "25", and an unknown length publishes nothing.
                    total += count;
                    // publishing the progress....

                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.d("EXCEPTION", String.valueOf(e));
                // A failed download leaves no partial file to be opened or attached later.
                if (pdfFile != null) pdfFile.delete();
                return String.valueOf(e);
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // Closed first so that neither outcome leaves the dialog on screen.
            mProgressDialog.dismiss();
            if (error != null) {
                Toast.makeText(HistoryDetailsActivity.this, "Download Failed. Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(HistoryDetailsActivity.this).create();
            alertDialog.setTitle("File Downloaded");
            alertDialog.setMessage("Do You Wish To View Report?");
            // NO only closes the dialog; the downloaded file stays in the folder.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            File file = new File(Environment.getExternalStorageDirectory() + "/Pritenor/" + ReportFileName);

                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // Takes everything after the last dot. For example, "cbc.v2.pdf" gives
                            // "pdf", which is then mapped to a MIME type.
                            String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                            // A name with no dot makes lastIndexOf return -1, so the whole name is
                            // treated as the extension. An unknown extension gives a null type,
                            // and the intent then carries only the URI.
                            String type = mime.getMimeTypeFromExtension(ext);

                            Uri path = FileProvider.getUriForFile(HistoryDetailsActivity.this, "com.pritenor.cnc.provider", file);

                            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The read grant lets the viewer app open the content URI for this one
                            // intent.
                            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            pdfOpenintent.setDataAndType(path, type);

                            try {
                                // If no installed app handles the type, ActivityNotFoundException
                                // is caught and nothing is shown.
                                startActivity(pdfOpenintent);
                            } catch (ActivityNotFoundException e) {

                            }
                        }
                    });
            alertDialog.show();

        }

    }

    /**
     * Loads lab-test details for AppointmentID. doInBackground only writes the activity's fields;
     * onPostExecute, back on the UI thread, copies them into the views and greys out the buttons
     * when there is no report.
     */
    class HistoryDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HistoryDetailsActivity.this);
            pDialog.setMessage("Loading Details... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            url_history_details = Config.Server_URL + "getHistoryDetails.php?appid=" + AppointmentID + "&preference=Tests";
            Log.e("URL->", url_history_details);
            // The parameter list is empty, so appid and preference travel only in the query
            // string, even though the method is POST.
            JSONObject json = jParser.makeHttpRequest(url_history_details, "POST", params);
            Log.d("JORDAN", "2");
            // A JSONException from a missing key ends the loop at that row, and whatever fields
            // were set before it are kept.
            try {
                tests = json.getJSONArray("response");
                Log.d("Tests No:", "" + tests.length());
                Status = "";
                // Every row overwrites the single-value fields, so the last row's values are
                // shown; only Status builds up across rows.
                for (int i = 0; i < tests.length(); i++) {
                    JSONObject c = tests.getJSONObject(i);
                    BookingDate = c.getString("BookingDate");
                    AppointmentTime = c.getString("AppointmentTime");
                    BookingAddress = c.getString("BookingAddress");
                    Amount = c.getString("TestAmount");
                    Discount = c.getString("Discount");
                    Total = c.getString("NetCollection");
                    PaymentMethod = c.getString("PaymentMethod");
                    LIMS = c.getString("LIMS");
                    // Status becomes a numbered HTML list; for example, two rows give "1.
                    // d1:<br><strong>s1</strong><br><hr size=2px><br>2. d2:...", which
                    // Html.fromHtml renders later.
                    Status = Status + (i + 1) + ". " + c.getString("Date") + ":<br><strong>" + c.getString("Status") + "</strong><br>" + "<hr size=2px><br>";
                    // An empty report in the last row clears Report. That greys out both buttons,
                    // and tapping them then shows "Report Not Ready".
                    if (c.getString("Report").equals("")) {
                        Report = "";
                    } else {
                        // Example: report "123 cbc.pdf" with AppointmentID "123" first becomes
                        // "123%20cbc.pdf" and then "%20cbc.pdf", so the saved name keeps the
                        // encoded space.
                        ReportFileName = c.getString("Report").replaceAll(" ", "%20");
                        ReportFileName = ReportFileName.replace(AppointmentID, "");
                        Log.d("FILENAME", ReportFileName);
                        // A LIMS value of "0", in any case, picks one report path; any other value
                        // picks the other. Spaces left in the first form are encoded later by
                        // startDownload and startEmailDownload.
                        if (LIMS.equalsIgnoreCase("0")) {
                            Report = Config.host("https://www.labreports.example/admin/report/") + c.getString("Report");
                        } else {
                            Report = Config.host("https://www.labreports.example/ilis/Lab/report/") + c.getString("Report").replaceAll(" ", "%20");
                        }
                        Log.d("SAM->", Report);

                    }
                    HomeCollectionCharges = c.getString("HomeCollectionCharges");
                    Log.d("HomeCollectionCharges", HomeCollectionCharges);
                    PromocodeType = c.getString("PromocodeType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                // An empty BookingDate leads to the redirect below. If no row set it, it is still
                // null, length() throws, and the catch shows the toast without redirecting.
                if (BookingDate.length() > 0) {

                    tvBookingDate.setText(BookingDate);
                    tvAppointmentTime.setText(AppointmentTime);
                    tvAddress.setText(BookingAddress);
                    tvAmount.setText(Amount);
                    // "percentage" in any case, or an empty type, shows the value as a percent,
                    // for example "10%"; any other type shows it as an amount, for example
                    // "Rs.10".
                    if (PromocodeType.toLowerCase().equals("percentage") || PromocodeType.equals("")) {
                        tvDiscount.setText(Discount + "%");
                    } else {
                        tvDiscount.setText("Rs." + Discount);
                    }
                    tvHomeCollectionCharges.setText(HomeCollectionCharges);
                    // Total is reparsed as a double, so "450" shows as "450.0"; a non-numeric
                    // value throws and lands in the catch.
                    tvTotal.setText("" + Double.parseDouble(Total));
                    tvPaymentMode.setText(PaymentMethod);

                    tvStatus.setText(Html.fromHtml(Status));
                    if (Report.equals("")) {
                        btn_done.setBackgroundResource(R.drawable.roundedshapelightgrey);
                        btnEmail.setBackgroundResource(R.drawable.roundedshapelightgrey);
                    }
                } else {
                    // No finish() is called, so this activity stays on the back stack under
                    // MyBookingActivity.
                    Intent i = new Intent(HistoryDetailsActivity.this, MyBookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    Toast.makeText(HistoryDetailsActivity.this, "No details found !!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("EXPECTION LAB", e.getMessage().toString());
                Toast.makeText(HistoryDetailsActivity.this, "No detail found !!", Toast.LENGTH_SHORT).show();
            }
            // Outside the try, so the loading dialog closes whichever branch ran.
            pDialog.dismiss();

        }
    }

    /**
     * Same flow as HistoryDetails for imaging bookings, with three differences: LIMS and
     * HomeCollectionCharges are not read, the report name is used unchanged as ReportFileName, and
     * any exception in onPostExecute returns to MyBookingActivity rather than only showing a
     * toast.
     */
    class ImagingHistoryDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HistoryDetailsActivity.this);
            pDialog.setMessage("Loading Details... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            url_history_details = Config.Server_URL + "getHistoryDetails.php?appid=" + AppointmentID + "&preference=Imaging";
            JSONObject json = jParser.makeHttpRequest(url_history_details, "POST", params);
            // The whole response is logged before parsing, so it shows up even when a key is
            // missing below.
            Log.d("All Tests: ", json.toString());
            try {
                tests = json.getJSONArray("response");
                Status = "";
                for (int i = 0; i < tests.length(); i++) {
                    JSONObject c = tests.getJSONObject(i);
                    BookingDate = c.getString("BookingDate");
                    AppointmentTime = c.getString("AppointmentTime");
                    BookingAddress = c.getString("BookingAddress");
                    Amount = c.getString("TestAmount");
                    Discount = c.getString("Discount");
                    Total = c.getString("NetCollection");
                    PaymentMethod = c.getString("PaymentMethod");
                    Status = Status + (i + 1) + ". " + c.getString("Date") + ":<br><strong>" + c.getString("Status") + "</strong><br>" + "<hr size=2px><br>";
                    if (c.getString("Report").equals("")) {
                        Report = "";
                    } else {
                        // Unlike the other tasks, the name keeps its spaces and AppointmentID;
                        // spaces in Report are encoded only when a download starts.
                        ReportFileName = c.getString("Report");
                        Report = Config.host("https://www.labreports.example/admin/reportimaging/") + c.getString("Report");
                    }
                    PromocodeType = c.getString("PromocodeType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                if (BookingDate.length() > 0) {

                    tvBookingDate.setText(BookingDate);
                    tvAppointmentTime.setText(AppointmentTime);
                    tvAddress.setText(BookingAddress);
                    tvAmount.setText(Amount);
                    if (PromocodeType.toLowerCase().equals("percentage") || PromocodeType.equals("")) {
                        tvDiscount.setText(Discount + "%");
                    } else {
                        tvDiscount.setText("Rs." + Discount);
                    }
                    // Total is shown exactly as sent, not reparsed as a number.
                    tvTotal.setText(Total);
                    tvPaymentMode.setText(PaymentMethod);

                    tvStatus.setText(Html.fromHtml(Status));
                    if (Report.equals("")) {
                        btn_done.setBackgroundResource(R.drawable.roundedshapelightgrey);
                        btnEmail.setBackgroundResource(R.drawable.roundedshapelightgrey);
                    }
                } else {
                    Intent i = new Intent(HistoryDetailsActivity.this, MyBookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    Toast.makeText(HistoryDetailsActivity.this, "No details found !!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure while filling the views, including an unset BookingDate, sends the
                // user back to the bookings list.
                Intent i = new Intent(HistoryDetailsActivity.this, MyBookingActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                Toast.makeText(HistoryDetailsActivity.this, "No details found !!", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();

        }
    }

    /**
     * Same flow as ImagingHistoryDetails for health packages. It differs in the preference value
     * and in how ReportFileName is cut from the report name.
     */
    class PackageHistoryDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HistoryDetailsActivity.this);
            pDialog.setMessage("Loading Details... Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The preference value "HealthPackage" selects package bookings on the server.
            url_history_details = Config.Server_URL + "getHistoryDetails.php?appid=" + AppointmentID + "&preference=HealthPackage";
            Log.d("URL", url_history_details);
            JSONObject json = jParser.makeHttpRequest(url_history_details, "POST", params);
            try {
                tests = json.getJSONArray("response");
                Status = "";
                for (int i = 0; i < tests.length(); i++) {
                    JSONObject c = tests.getJSONObject(i);
                    BookingDate = c.getString("BookingDate");
                    AppointmentTime = c.getString("AppointmentTime");
                    BookingAddress = c.getString("BookingAddress");
                    Amount = c.getString("TestAmount");
                    Discount = c.getString("Discount");
                    Total = c.getString("NetCollection");
                    PaymentMethod = c.getString("PaymentMethod");
                    Status = Status + (i + 1) + ". " + c.getString("Date") + ":<br><strong>" + c.getString("Status") + "</strong><br>" + "<hr size=2px><br>";
                    if (c.getString("Report").equals("")) {
                        Report = "";
                    } else {
                        ReportFileName = c.getString("Report").replaceAll(" ", "%20");
                        // The code strips AppointmentID followed by "P"; for example, "123P
                        // cbc.pdf" with AppointmentID "123" becomes "123P%20cbc.pdf" and then
                        // "%20cbc.pdf".
                        ReportFileName = ReportFileName.replace(AppointmentID + "P", "");
                        Log.d("FILENAMEPACKAGE", ReportFileName);
                        // Spaces are already encoded here, so the replace in startDownload finds
                        // none left to change.
                        Report = Config.host("https://www.labreports.example/admin/report/") + c.getString("Report").replaceAll(" ", "%20");
                        Log.d("SAMPACKAGE->", Report);

                    }
                    PromocodeType = c.getString("PromocodeType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                if (BookingDate.length() > 0) {

                    tvBookingDate.setText(BookingDate);
                    tvAppointmentTime.setText(AppointmentTime);
                    tvAddress.setText(BookingAddress);
                    tvAmount.setText(Amount);

                    if (PromocodeType.toLowerCase().equals("percentage") || PromocodeType.equals("")) {
                        tvDiscount.setText(Discount + "%");
                    } else {
                        tvDiscount.setText("Rs." + Discount);
                    }

                    // As with imaging, Total is shown exactly as sent.
                    tvTotal.setText(Total);
                    tvPaymentMode.setText(PaymentMethod);

                    tvStatus.setText(Html.fromHtml(Status));
                    if (Report.equals("")) {
                        btn_done.setBackgroundResource(R.drawable.roundedshapelightgrey);
                        btnEmail.setBackgroundResource(R.drawable.roundedshapelightgrey);
                    }
                } else {
                    Intent i = new Intent(HistoryDetailsActivity.this, MyBookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    Toast.makeText(HistoryDetailsActivity.this, "No details found !!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception while filling the views returns to MyBookingActivity with the same
                // toast as the empty-details case.
                Intent i = new Intent(HistoryDetailsActivity.this, MyBookingActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                Toast.makeText(HistoryDetailsActivity.this, "No details found !!", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after the try/catch, so the loading dialog closes even when the screen was
            // redirected.
            pDialog.dismiss();

        }
    }
}
