/*
 * Shows the signed-in user's insurance records, fetched from a server, in a list, and lets a row
 * be deleted or have its attached file downloaded and opened. onCreate reads the user id from the
 * first local database row. Each onResume, and each successful delete, runs InsuranceDetails,
 * which refills eight parallel arrays indexed by list position; the adapter and the row-button
 * callback both read these arrays. Row buttons arrive through onButtonClickListner: "Delete" asks
 * for confirmation and runs DeleteInsurance, and "Download" runs DownloadFile at once or first
 * asks for storage write permission. While permission is pending, the URL and position wait in two
 * fields until onRequestPermissionsResult resumes the download.
 */
package com.pritenor.cnc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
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

/**
 * Each adapter built here registers this activity as its row-button listener, so
 * CustomInsuranceAdaptor calls back with a row position and a button label.
 */
public class InsuranceActivity extends AppCompatActivity implements CustomInsuranceAdaptor.customButtonListener {

    public Toolbar mToolbar;

    ListView listInsurance;
    JSONParser jsonParser = new JSONParser();
    /**
     * Static and rebuilt by each request task just before its request, so it holds whichever
     * request URL was built last.
     */
    public static String url;
    String response = "";
    ProgressDialog progressDialog;
    JSONArray arr;
    /**
     * Index i means the same record in all eight arrays, taken from element i of the server's
     * "response" array. Each load replaces them whole, and row positions from the adapter index
     * straight into them.
     */
    String[] insuranceid, compname, natureofpolicy, policyno, validity, amount, image, imageurl;
    /**
     * Set by each DownloadFile run to the URL it is fetching.
     */
    public static URL url_image;

    /**
     * User id read once in onCreate and sent as the userid parameter on every list load.
     */
    String id = "";

    TextView txtNoRecordsFound;

    CustomInsuranceAdaptor customInsuranceAdaptor;


    private ProgressDialog mProgressDialog;
    SqlController sqlController;
    int temp_position = -1;
    int index = 0;
    int top = 0;

    static Button notifCount;

    /**
     * Holds the notification count text, read from shared preferences each time the options menu
     * is built.
     */
    static String mNotifCount = "0";

    SharedPrefManager sharedPrefManager;

    /**
     * These two fields hold the download target while the permission prompt is open. The position
     * is kept as text because DownloadFile takes only String parameters.
     */
    String on_permission_image_url = "";
    String on_permission_image_position = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        listInsurance = (ListView) findViewById(R.id.listInsurance);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran on the line before.
        // The up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtNoRecordsFound = (TextView)findViewById(R.id.txtNoRecordsFound);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The add screen saves on its own; its record appears here on return because onResume
        // refetches the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InsuranceActivity.this,AddInsuranceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

        sqlController = new SqlController(this);

        // The first row from getDetails is taken as the signed-in user. id must be set here, and
        // onCreate always runs before the first onResume that loads the list with it.
        GetterSetter gs = sqlController.getDetails().get(0);
        id = gs.getId();

    }


    @Override
    public void onButtonClickListner(final int position, String value) {

        // Only the labels "Delete" and "Download" are handled; any other label does nothing.
        if (value.equals("Delete")) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    InsuranceActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle("Confirm Action");

            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want to delete?");

            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.delete_pink);

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (new ConnectionDetector(InsuranceActivity.this).isConnectingToInternet()) {
                                // position is captured when the dialog is built, but insuranceid
                                // is read only when YES is pressed, from whichever arrays are
                                // current at that moment.
                                new DeleteInsurance().execute(insuranceid[position]);

                            } else {
                                Toast.makeText(InsuranceActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        }else if (value.equals("Download")){
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                // The permission check runs only when connected. Without the permission, the
                // download starts later from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    on_permission_image_url = imageurl[position];
                    on_permission_image_position =""+position;
                    // Request code 12 is the one onRequestPermissionsResult matches to resume the
                    // download.
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},12);
                }else{
                    // The position travels as text, e.g. row 3 becomes "3", and doInBackground
                    // parses it back.
                    new DownloadFile().execute(imageurl[position], "" + position);
                }

            }else{
                Toast.makeText(this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Runs on first display and on every return to this screen, so a record added in
     * AddInsuranceActivity shows up on return when a connection exists.
     */
    public void onResume() {
        super.onResume();

        if (new ConnectionDetector(this).isConnectingToInternet()) {

            new InsuranceDetails().execute(id);
        } else {
            Toast.makeText(InsuranceActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);

        // Shows the notification item and swaps in a custom action view, whose root the next lines
        // treat as a Button.
        final MenuItem item = menu.findItem(R.id.actionbar_item).setVisible(true);

        MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item);
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(InsuranceActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // The Button's click opens NotificationActivity, and its text is the stored count string;
        // String.valueOf returns a String argument unchanged.
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home:

                // The toolbar's up arrow behaves like the Back key.
                super.onBackPressed();

                break;


        }
        // Every item, home included, still passes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 12:
                // grantResults is empty when the request is interrupted. If permission is denied,
                // nothing happens and no message is shown.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    new DownloadFile().execute(on_permission_image_url,on_permission_image_position);
                }
                break;
        }
    }

    /**
     * Takes the insurance id as args[0]. The server reply goes back through the response field,
     * not the task's return value.
     */
    public class DeleteInsurance extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // progressDialog is shared with InsuranceDetails; each task assigns its own dialog
            // before showing it, and its onPostExecute dismisses it.
            progressDialog = new ProgressDialog(InsuranceActivity.this);
            progressDialog.setMessage("Processing.. Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The id goes in the query string while the params list stays empty, e.g. id 17 gives
            // Server_URL + "deleteInsurance.php?id=17".
            url = Config.Server_URL + "deleteInsurance.php?" +
                    "id=" + args[0];

            // Spaces become %20, e.g. "a b" gives "a%20b".
            url = url.replace(" ", "%20");

            Log.d("URL-", url);
            // AsyncTask runs onPostExecute only after doInBackground returns, so response is set
            // before it is read on the UI thread.
            response =
                    jsonParser.makeHttpRequestString(url, "POST", params);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();

            // Only a body that equals "Success" after trimming counts as success. The list then
            // reloads so the deleted row disappears.
            if (response.trim().equals("Success")) {

                Toast.makeText(InsuranceActivity.this, "Insurance Details" + " deleted Successfully", Toast.LENGTH_SHORT).show();
                new InsuranceDetails().execute(id);
            } else {
                Toast.makeText(InsuranceActivity.this, "Something Went Wrong. Try Again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the list for the user id in args[0], fills the parallel arrays in the background, and
     * rebinds the ListView on the UI thread.
     */
    class InsuranceDetails extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(InsuranceActivity.this);
            progressDialog.setMessage("Processing.. Please Wait..");
            progressDialog.setIndeterminate(false);

            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // For example, userid 5 gives Server_URL + "getInsuranceDetails.php?userid=5".
            url = Config.Server_URL + "getInsuranceDetails.php?userid=" + args[0];
            url = url.replace(" ", "%20");

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                // The reply must be an object with a "response" array. Every element needs all
                // seven keys read below, or getString throws JSONException.
                arr = json.getJSONArray("response");
                Log.d("Array:", arr.toString());
                // All arrays are sized to arr.length(), so the same index lines up across them.
                insuranceid = new String[arr.length()];
                compname = new String[arr.length()];
                natureofpolicy = new String[arr.length()];
                policyno = new String[arr.length()];
                validity = new String[arr.length()];
                amount = new String[arr.length()];
                image = new String[arr.length()];
                imageurl = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    insuranceid[i] = obj.getString("InsuranceID");
                    compname[i] = obj.getString("CompanyName");
                    natureofpolicy[i] = obj.getString("NatureOfPolicy");
                    policyno[i] = obj.getString("PolicyNo");
                    validity[i] = obj.getString("Validity");
                    amount[i] = obj.getString("Amount");
                    image[i] = obj.getString("Image");
                    // The download URL is the server base plus "insurance/" plus the file name,
                    // e.g. "a.pdf" gives Server_URL + "insurance/a.pdf".
                    imageurl[i] = Config.Server_URL + "insurance/" + image[i];
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply shows no records, not half-filled rows or an earlier list.
                arr = new JSONArray();
            }


            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();

            // A non-empty result builds a fresh adapter from six of the arrays. image and imageurl
            // are read only by the download code here.
            if (arr.length() > 0) {

                customInsuranceAdaptor = new CustomInsuranceAdaptor
                        (InsuranceActivity.this, insuranceid, compname, natureofpolicy, policyno, validity, amount);
                customInsuranceAdaptor.setCustomButtonListner(InsuranceActivity.this);
                listInsurance.setAdapter(customInsuranceAdaptor);
                listInsurance.setVisibility(View.VISIBLE);
                txtNoRecordsFound.setVisibility(View.GONE);
            } else {
                listInsurance.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);

                // Clearing the adapter stops rows from an earlier load staying bound while hidden.
                listInsurance.setAdapter(null);
            }
        }
    }

    /**
     * Downloads a row's file into the Pritenor folder on external storage with a percentage
     * progress bar, then offers to open it. Parameters are the URL and the position as text.
     */
    class DownloadFile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(InsuranceActivity.this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Number of bytes returned by each read, or -1 at end of stream.
            int count;

            int pos = 0;

            try {
                Log.e("DownPhoto->", aurl[0]);
                // The position is parsed first. A non-numeric value throws NumberFormatException,
                // which the outer catch turns into a null result and the failure toast.
                pos = Integer.parseInt(aurl[1]);
                url_image = new URL(aurl[0]);
                URLConnection conexion = url_image.openConnection();
                // This connection is used only for the content length. url_image.openStream below
                // opens a second connection that supplies the bytes.
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conexion.getContentLength();


                File folder = new File(Environment
                        .getExternalStorageDirectory() + File.separator + "Pritenor/");

                // mkdir creates only the last path component.
                if (!folder.exists()) {
                    folder.mkdir();
                }

                Log.e("PATH", folder.getPath() + image[pos]);
                // The file name comes from the server, through image[pos].
                File pdfFile = new File(folder, image[pos]);
                // The canonical path must lie strictly inside the Pritenor folder. A name such as
                // "../x" or an absolute path resolves elsewhere and is refused with an
                // IOException, which the outer catch reports as a failed download.
                if (!pdfFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + image[pos]);
                }

                try {
                    // createNewFile returns false when the file already exists. An IOException
                    // here is only logged, and FileOutputStream below still opens the file and
                    // truncates any old contents.
                    pdfFile.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                InputStream input = new BufferedInputStream(url_image.openStream(), 8192);
                // Output stream
                OutputStream output = new FileOutputStream(pdfFile);
                // Copies in 4096-byte chunks until read returns -1.
                byte data[] = new byte[4096];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Returns the list position as text so onPostExecute can look up image[] again to
            // rebuild the same file path; a failed download returns null.
            return "" + pos;
        }

        /**
         * Runs on the UI thread with the percentage text published from doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(final String pos) {
            mProgressDialog.dismiss();
            // null comes only from the catch path in doInBackground.
            if (pos == null) {
                Toast.makeText(InsuranceActivity.this, "Download Failed. Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }

            // Offers to open the file. NO just closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(InsuranceActivity.this).create();
            alertDialog.setTitle("File Downloaded");
            alertDialog.setMessage("Do You Wish To View?");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Rebuilds the same path doInBackground wrote to, from the position string and
                    // image[].
                    File file = new File(Environment
                            .getExternalStorageDirectory()+"/Pritenor/" +image[Integer.parseInt(pos)]);

                    Log.e("FIle->",Environment
                            .getExternalStorageDirectory()+"/Pritenor/" +image[Integer.parseInt(pos)]);

                    try {
                        Intent intent = new Intent();
                        // Gives the app that views the file read access to the content URI passed
                        // to it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);


                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // Takes everything after the last dot, so "scan.v2.pdf" gives "pdf" for the
                        // MIME lookup.
                        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        // getMimeTypeFromExtension returns null for an unknown extension, and the
                        // intent then carries a null type.
                        String type = mime.getMimeTypeFromExtension(ext);
                        // The authority must match a FileProvider declared for a path covering
                        // this folder, or getUriForFile throws IllegalArgumentException. That
                        // exception lands in the catch below.
                        Uri uri = FileProvider.getUriForFile(InsuranceActivity.this,"com.pritenor.cnc.provider",file);
                        intent.setDataAndType(uri, type);
                        // Throws ActivityNotFoundException when no installed app handles the
                        // intent and type; the catch below shows the message dialog.
                        startActivity(intent);
                    } catch (Exception e) {
                        // This local dialog shadows the outer one, so the OK listener dismisses
                        // only this message dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(InsuranceActivity.this).create();
                        alertDialog.setMessage("No App Found to Open File");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }

                }
            });

            alertDialog.show();


        }
    }
}
