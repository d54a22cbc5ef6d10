/*
 * Shows one category of a user's stored medical documents, fetched from a server, and lets the
 * user search, delete, download, open and edit them. onResume starts getDocumentDetails, which
 * fills the parallel arr_* arrays, one index per record, and binds them to the list. The search
 * box copies matching indices into parallel search_* arrays and rebinds the list to those.
 * search_flag records which array set the list currently shows, so every row callback reads the
 * same set the row came from. Deletes go through deletePHRDetails, which reloads the list on
 * success; downloads go through DownloadFile, which saves to external storage and can then hand
 * the file to a viewer app.
 */
package com.pritenor.cnc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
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
 * The list adapter calls back into onButtonClickListner with the row position and an action label
 * ("Delete", "Download" or "Edit").
 */
public class PHRCategoryWiseDocument extends AppCompatActivity implements CustomPastRecordListAdapter.customButtonListener {

    JSONParser jsonParser = new JSONParser();
    public Toolbar mToolbar;
    SqlController sqlController;
    String username = "";
    /**
     * Static and shared by both network tasks; each one overwrites it with its own request URL
     * before sending.
     */
    public static String url;
    /**
     * Also static; DownloadFile sets it and then opens it twice, once for the length and once for
     * the content.
     */
    public static URL url_image;
    /**
     * Raw reply text from the delete request; doInBackground writes it and onPostExecute reads it
     * after the task finishes.
     */
    String response = "";
    JSONArray arr;
    String id = "";
    /**
     * Category code taken from the launching intent. "0" means all categories; other codes are
     * sent to the server and passed on to AddEditPHR.
     */
    String value = "";
    private ProgressDialog mProgressDialog;
    EditText txtSearch;
    ListView lstDocumentList;
    TextView txtNoRecordsFound;
    ProgressDialog progressDialog;
    /**
     * True only after a load that returned at least one record. The search watcher filters only
     * while this is true, so typing before a load, or after an empty one, changes nothing.
     */
    boolean search_flag_for_no_records= false;
    /**
     * Parallel arrays: index i in each one describes the same record, in server order.
     * arr_filepath is derived as the server base URL plus the file name.
     */
    String[] arr_name, arr_labhos, arr_app_date, arr_testname, arr_type, arr_desc, arr_filepath, arr_addedFrom,arr_id,arr_filename;
    /**
     * Indices into the arr_* arrays, stored as decimal strings, with each index at most once and
     * in ascending order.
     */
    ArrayList<String> searched_id = new ArrayList<>();
    /**
     * Same layout as the arr_* arrays, but holding only the rows that match the search, in the
     * order of searched_id.
     */
    String[] search_name, search_labhos, search_app_date, search_testname, search_type, search_desc, search_filepath, search_addedfrom,search_id,search_filename;
    CustomPastRecordListAdapter customPastRecordListAdapter;
    /**
     * True while the list is bound to the search_* arrays. Row positions from the adapter index
     * into whichever set this selects.
     */
    Boolean search_flag=false;
    SharedPrefManager sharedPrefManager;
    /**
     * Static, so the count and its button are shared by every instance of this activity.
     */
    static String mNotifCount = "0";
    static Button notifCount;
    /**
     * Download URL and row position saved while the storage permission prompt is open;
     * onRequestPermissionsResult reads them back.
     */
    String on_permission_image_url="";
    String on_permission_image_position ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrcategory_wise_document);

        sqlController = new SqlController(this);
        // The stored username is later sent as the "mobile" query parameter of the list request.
        username = sqlController.returnUsername();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lstDocumentList = (ListView) findViewById(R.id.lstDocumentList);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        // Throws if the intent carries no extras, so callers must always supply "value".
        value = getIntent().getExtras().getString("value");

        Drawable imgsearch = getResources().getDrawable(R.drawable.search_black);
        // setCompoundDrawables draws nothing unless bounds are set, so the search icon is sized
        // here to 60 by 60 pixels.
        imgsearch.setBounds(0, 0, 60, 60);
        txtSearch.setCompoundDrawables(null, null, imgsearch, null);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtNoRecordsFound = (TextView) findViewById(R.id.txtNoRecordsFound);

        FloatingActionButton fab = findViewById(R.id.fab);
        // Adding a record needs a specific category, so the add button is hidden in the
        // all-categories view.
        if(value.equals("0")) {
            fab.setVisibility(View.GONE);
        }else{
            fab.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PHRCategoryWiseDocument.this, AddEditPHR.class);
                intent.putExtra("type",value);
                intent.putExtra("operation","Add");
                startActivity(intent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box restores the full list and switches row callbacks back to the
                // arr_* arrays.
                if (txtSearch.getText().toString().equals("")) {
                    search_flag=false;
                    try {
                        // Before the first load arr_name is null. The NullPointerException is
                        // swallowed by the empty catch, so nothing changes.
                        if (arr_name.length > 0) {
                            lstDocumentList.setAdapter(null);
                            customPastRecordListAdapter = new CustomPastRecordListAdapter(PHRCategoryWiseDocument.this, arr_name, arr_app_date, arr_testname, arr_type, arr_desc, arr_labhos, arr_addedFrom);
                            customPastRecordListAdapter.setCustomButtonListner(PHRCategoryWiseDocument.this);
                            lstDocumentList.setAdapter(customPastRecordListAdapter);
                            lstDocumentList.setVisibility(View.VISIBLE);
                            txtNoRecordsFound.setVisibility(View.GONE);
                        } else {
                            lstDocumentList.setAdapter(null);
                            lstDocumentList.setVisibility(View.GONE);
                            txtNoRecordsFound.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    if (search_flag_for_no_records) {
                        // Spaces around the query are trimmed, but not spaces inside it, so "x
                        // ray" does not match "x-ray".
                        String search_text = txtSearch.getText().toString().trim();
                        search_flag=true;
                        // Each keystroke rebuilds the match list from scratch against the full
                        // arrays.
                        searched_id.clear();
                        for (int i = 0; i < arr_name.length; i++) {
                            // An object without "Name" left its row unfilled.
                            if (arr_name[i] == null) continue;
                            // Matching is a case-insensitive substring test on six fields: name,
                            // test name, date, lab or hospital, type and description. For example,
                            // typing "blood" matches a test name of "Blood Sugar". The origin and
                            // file name fields are not searched.
                            if (arr_name[i].toLowerCase().contains(search_text.toLowerCase())) {
                                // A row that matches in several fields is still added once,
                                // because every field test checks for the index first.
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                            // The remaining fields are read without null checks; a row that has a
                            // name is assumed to have them all.
                            if (arr_testname[i].toLowerCase().contains(search_text.toLowerCase())) {
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                            if (arr_app_date[i].toLowerCase().contains(search_text.toLowerCase())) {
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                            if (arr_labhos[i].toLowerCase().contains(search_text.toLowerCase())) {
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                            if (arr_type[i].toLowerCase().contains(search_text.toLowerCase())) {
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                            if (arr_desc[i].toLowerCase().contains(search_text.toLowerCase())) {
                                if (!searched_id.contains("" + i)) {
                                    searched_id.add("" + i);
                                }
                            }
                        }

                        // Each search array is sized to the match count. With no match they are
                        // empty, which leads to the "no records" view below.
                        search_id = new String[searched_id.size()];
                        search_name = new String[searched_id.size()];
                        search_labhos = new String[searched_id.size()];
                        search_app_date = new String[searched_id.size()];
                        search_testname = new String[searched_id.size()];
                        search_type = new String[searched_id.size()];
                        search_desc = new String[searched_id.size()];
                        search_addedfrom = new String[searched_id.size()];
                        search_filename = new String[searched_id.size()];
                        search_filepath = new String[searched_id.size()];
                        // For example, if searched_id is ["2","5"], then search_name becomes
                        // {arr_name[2], arr_name[5]}.
                        for (int k = 0; k < searched_id.size(); k++) {
                            search_id[k] = arr_id[Integer.parseInt(searched_id.get(k))];
                            search_name[k] = arr_name[Integer.parseInt(searched_id.get(k))];
                            search_labhos[k] = arr_labhos[Integer.parseInt(searched_id.get(k))];
                            search_app_date[k] = arr_app_date[Integer.parseInt(searched_id.get(k))];
                            search_testname[k] = arr_testname[Integer.parseInt(searched_id.get(k))];
                            search_type[k] = arr_type[Integer.parseInt(searched_id.get(k))];
                            search_desc[k] = arr_desc[Integer.parseInt(searched_id.get(k))];
                            search_addedfrom[k] = arr_addedFrom[Integer.parseInt(searched_id.get(k))];
                            search_filename[k] = arr_filename[Integer.parseInt(searched_id.get(k))];
                            search_filepath[k] = arr_filepath[Integer.parseInt(searched_id.get(k))];
                        }

                        try {
                            if (search_id.length > 0) {
                                lstDocumentList.setAdapter(null);
                                customPastRecordListAdapter = new CustomPastRecordListAdapter(PHRCategoryWiseDocument.this, search_name, search_app_date, search_testname, search_type, search_desc, search_labhos, search_addedfrom);
                                customPastRecordListAdapter.setCustomButtonListner(PHRCategoryWiseDocument.this);
                                lstDocumentList.setAdapter(customPastRecordListAdapter);
                                lstDocumentList.setVisibility(View.VISIBLE);
                                txtNoRecordsFound.setVisibility(View.GONE);
                            } else {
                                lstDocumentList.setAdapter(null);
                                lstDocumentList.setVisibility(View.GONE);
                                txtNoRecordsFound.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onButtonClickListner(final int position, String value) {
        if(value.equals("Delete")){
            // The same row position means a different record depending on which array set is
            // shown, so the record ID is taken from the matching set.
            if(!search_flag)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PHRCategoryWiseDocument.this);
                alertDialog.setTitle("Confirm Action");
                alertDialog.setMessage("Are you sure you want to delete?");
                alertDialog.setIcon(R.drawable.delete_pink);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (new ConnectionDetector(PHRCategoryWiseDocument.this).isConnectingToInternet()) {
                            // The delete task receives only the server ID of the record.
                            new deletePHRDetails().execute(arr_id[position]);
                        } else {
                            Toast.makeText(PHRCategoryWiseDocument.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PHRCategoryWiseDocument.this);
                alertDialog.setTitle("Confirm Action");
                alertDialog.setMessage("Are you sure you want to delete?");
                alertDialog.setIcon(R.drawable.delete_pink);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (new ConnectionDetector(PHRCategoryWiseDocument.this).isConnectingToInternet()) {
                            new deletePHRDetails().execute(search_id[position]);
                        } else {
                            Toast.makeText(PHRCategoryWiseDocument.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }
        else if(value.equals("Download")){
            if (new ConnectionDetector(PHRCategoryWiseDocument.this).isConnectingToInternet()) {
                // Downloads write to external storage, so the write permission is checked first.
                if (ContextCompat.checkSelfPermission(PHRCategoryWiseDocument.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (!search_flag) {
                        // Only spaces are escaped, as %20; any other character is passed to the
                        // URL as it is.
                        on_permission_image_url = arr_filepath[position].replaceAll(" ", "%20");
                        on_permission_image_position = "" + position;
                    }
                    else
                    {
                        on_permission_image_url = search_filepath[position].replaceAll(" ", "%20");
                        on_permission_image_position = "" + position;
                    }
                    // Request code 12 must match the case in onRequestPermissionsResult, which
                    // resumes the download with the values saved above.
                    ActivityCompat.requestPermissions(PHRCategoryWiseDocument.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                }
                else {
                    if(!search_flag) {
                        // The second argument is the row position as text; DownloadFile uses it to
                        // find the file name and returns it for the open prompt.
                        new DownloadFile().execute(arr_filepath[position].replaceAll(" ", "%20"), position + "");
                    } else {
                        new DownloadFile().execute(search_filepath[position].replaceAll(" ", "%20"), position + "");
                    }
                }
            }
            else
            {
                Toast.makeText(PHRCategoryWiseDocument.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
            }
        }
        else if(value.equals("Edit")){
            if(!search_flag) {
                Intent intent = new Intent(PHRCategoryWiseDocument.this, AddEditPHR.class);
                // The parameter named value hides the field, so this.value is needed here to reach
                // the category code.
                if(!this.value.equals("0")){
                    intent.putExtra("type",this.value);
                }
                else{
                    // In the all-categories view the category code comes from the row's type text.
                    // A type that matches none of these six labels leaves out the "type" extra.
                    if(arr_type[position].equals("Pathology")) {
                        intent.putExtra("type", "1");
                    } else if(arr_type[position].equals("Imaging")) {
                        intent.putExtra("type", "2");
                    } else if(arr_type[position].equals("Clinic docs")) {
                        intent.putExtra("type", "3");
                    } else if(arr_type[position].equals("Hospital Documents")) {
                        intent.putExtra("type", "4");
                    } else if(arr_type[position].equals("Doctor Prescription")) {
                        intent.putExtra("type", "5");
                    } else if(arr_type[position].equals("Others")) {
                        intent.putExtra("type", "6");
                    }
                }
                // The current field values are passed as extras so the editor can start filled in.
                intent.putExtra("operation", "Edit");
                intent.putExtra("PHRID", arr_id[position]);
                intent.putExtra("Name", arr_name[position]);
                intent.putExtra("AppDate", arr_app_date[position]);
                intent.putExtra("TestName", arr_testname[position]);
                intent.putExtra("LabHos", arr_labhos[position]);
                intent.putExtra("Desc", arr_desc[position]);
                intent.putExtra("Image", arr_filepath[position]);
                startActivity(intent);
                overridePendingTransition(R.animator.enter, R.animator.exit);

            }
            else
            {
                Intent intent = new Intent(PHRCategoryWiseDocument.this, AddEditPHR.class);
                if(!this.value.equals("0")){
                    intent.putExtra("type",this.value);
                }
                else{
                    if(search_type[position].equals("Pathology")) {
                        intent.putExtra("type", "1");
                    } else if(search_type[position].equals("Imaging")) {
                        intent.putExtra("type", "2");
                    } else if(search_type[position].equals("Clinic docs")) {
                        intent.putExtra("type", "3");
                    } else if(search_type[position].equals("Hospital Documents")) {
                        intent.putExtra("type", "4");
                    } else if(search_type[position].equals("Doctor Prescription")) {
                        intent.putExtra("type", "5");
                    } else if(search_type[position].equals("Others")) {
                        intent.putExtra("type", "6");
                    }
                }
                intent.putExtra("operation", "Edit");
                intent.putExtra("PHRID", search_id[position]);
                intent.putExtra("Name", search_name[position]);
                intent.putExtra("AppDate", search_app_date[position]);
                intent.putExtra("TestName", search_testname[position]);
                intent.putExtra("LabHos", search_labhos[position]);
                intent.putExtra("Desc", search_desc[position]);
                intent.putExtra("Image", search_filepath[position]);
                startActivity(intent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        final MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);

        // The custom action view layout is expected to have a Button as its root, because it is
        // cast to Button below.
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);

        notifCount = (Button) MenuItemCompat.getActionView(item1);
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getApplicationContext());
        // The badge shows the count kept in shared preferences at the moment the menu is built.
        mNotifCount = sharedPrefManager.getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PHRCategoryWiseDocument.this, NotificationActivity.class);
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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up in the toolbar behaves like the back key.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means the list reflects changes made in AddEditPHR after
        // returning from it.
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            new getDocumentDetails().execute(username,value);
        } else {
            Toast.makeText(this, "Please Connect to Working Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // If the permission is refused, the saved download is dropped without a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadFile().execute(on_permission_image_url, on_permission_image_position);
                }
                break;
            }
        }
    }

    /**
     * Takes the file URL and the row position as text. It returns that position text on success,
     * or null on any failure.
     */
    class DownloadFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A horizontal, non-cancellable dialog, so the user waits until the download ends.
            mProgressDialog = new ProgressDialog(PHRCategoryWiseDocument.this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count, id = 0;
            try {
                Log.e("DownPhoto->", f_url[0]);
                // The row position arrives as text and is parsed back to an index.
                id = Integer.parseInt(f_url[1]);

                url_image = new URL(f_url[0]);
                URLConnection conexion = url_image.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length. The progress update
                // below is skipped in that case.
                int lenghtOfFile = conexion.getContentLength();

                // Downloads go to a "Pritenor" folder at the external storage root. mkdir creates
                // only that one level.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pritenor/");

                if (!folder.exists()) {
                    folder.mkdir();
                }
                Log.e("PATH", folder.getPath() + arr_filename[id]);
                File pdfFile = null;
                // search_flag is read at run time, so the file name comes from the array set shown
                // when the download runs.
                if(!search_flag)
                {
                    pdfFile = resolveInFolder(folder, arr_filename[id]);
                }
                else
                {
                    pdfFile = resolveInFolder(folder, search_filename[id]);
                }
                try {
                    // A failure here is only logged; FileOutputStream below creates the file
                    // anyway if it can.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // openStream makes a new request to the same URL; the earlier connection was used
                // only for the content length.
                InputStream input = new BufferedInputStream(url_image.openStream(), 8192);
                OutputStream output = new FileOutputStream(pdfFile);
                byte data[] = new byte[4096];

                long total = 0;

                // The loop copies 4096-byte chunks until read returns -1.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow. For example, 2048 bytes
                    // read of 8192 reports 25.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The position is returned so onPostExecute can rebuild the same file path.
            return "" + id;
        }

        /**
         * Returns folder/name only if its canonical path stays inside folder, so a name such as
         * "../x.pdf" or an absolute path is refused with IOException. The trailing separator in
         * base stops a sibling folder whose name starts with "Pritenor" from passing the prefix
         * test. The exception is caught in doInBackground, so no file is written.
         */
        private File resolveInFolder(File folder, String name) throws IOException {
            File file = new File(folder, name);
            String base = folder.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IOException("Invalid file name: " + name);
            }
            return file;
        }

        protected void onProgressUpdate(String... progress) {
            // Progress values arrive as strings of whole percentages from 0 to 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(final String result) {
            mProgressDialog.dismiss();
            // A null result means an exception was caught in doInBackground, including a refused
            // file name.
            if (result == null) {
                Toast.makeText(PHRCategoryWiseDocument.this, "Download Failed. Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(PHRCategoryWiseDocument.this).create();
            alertDialog.setTitle("File Downloaded");
            alertDialog.setMessage("Do You Wish To View?");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    File file = null;
                    if (!search_flag) {
                        // The path is rebuilt from the same folder and file name used for writing,
                        // chosen again by the current search_flag.
                        file = new File(Environment.getExternalStorageDirectory() + "/Pritenor/" + arr_filename[Integer.parseInt(result)]);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory() + "/Pritenor/" + search_filename[Integer.parseInt(result)]);
                    }
                    try {
                        Intent intent = new Intent();
                        // The viewer app gets read access only to this content URI, not to the
                        // storage folder.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        final MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // The extension is everything after the last dot, for example
                        // "report.v2.pdf" gives "pdf".
                        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        // getMimeTypeFromExtension returns null for an unknown extension, and the
                        // intent is then sent with no type.
                        String type = mime.getMimeTypeFromExtension(ext);
                        // The authority string has to match a FileProvider declared for the app.
                        // If it does not, or the file lies outside that provider's paths, an
                        // exception is thrown and handled by the catch below.
                        Uri uri = FileProvider.getUriForFile(PHRCategoryWiseDocument.this, "com.pritenor.cnc.provider", file);
                        intent.setDataAndType(uri, type);
                        // With no app able to handle the intent, startActivity throws, and the
                        // catch shows a message instead.
                        startActivity(intent);
                    } catch (Exception e) {
                        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(PHRCategoryWiseDocument.this).create();
                        alertDialog.setMessage("No App Found to Open File");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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

    /**
     * Takes the username and category code. It fills arr and the arr_* arrays off the main thread,
     * then binds them in onPostExecute.
     */
    class getDocumentDetails extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PHRCategoryWiseDocument.this);
            progressDialog.setMessage("Processing.. Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList();
            // The parameters are sent in the query string; the POST body list stays empty.
            url = Config.Server_URL + "getPastRecordApp.php?mobile=" + args[0] +"&i=" + args[1];
            // Only spaces are encoded, so other characters in the username or category reach the
            // URL as they are.
            url = url.replace(" ", "%20");
            Log.d("DOCLISTURL1", url);
            JSONObject json = jsonParser.makeHttpRequest(
                    url, "POST", params);
            try {

                // The reply must be an object with a "response" array of records.
                arr = json.getJSONArray("response");

                Log.d("Array:", arr.toString());

                // Fresh arrays on every load replace the previous ones. Earlier search_* arrays
                // keep their old values until the next search.
                arr_id = new String[arr.length()];
                arr_name = new String[arr.length()];
                arr_app_date = new String[arr.length()];
                arr_testname = new String[arr.length()];
                arr_type = new String[arr.length()];
                arr_desc = new String[arr.length()];
                arr_labhos = new String[arr.length()];
                arr_addedFrom = new String[arr.length()];
                arr_filename = new String[arr.length()];
                arr_filepath = new String[arr.length()];

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // An object without "Name" leaves every field at its index null. It is still
                    // counted by arr.length() and shown as a row.
                    if (obj.has("Name")) {
                        arr_id[i] = obj.getString("ID");
                        arr_name[i] = obj.getString("Name");
                        arr_app_date[i] = obj.getString("Appointment_Data");
                        arr_testname[i] = obj.getString("Test_Name");
                        arr_type[i] = obj.getString("Type");
                        arr_labhos[i] = obj.getString("LabName");
                        arr_desc[i] = obj.getString("Description");
                        arr_addedFrom[i] = obj.getString("AddedFrom");
                        arr_filename[i] = obj.getString("REPORTFILENAME");
                        // The download URL is the configured base plus the server-side file name.
                        arr_filepath[i] = Config.Server_URL_PastRecord + arr_filename[i];
                    }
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
            // The list is rebound to the full arrays, so row callbacks must stop using the search
            // arrays.
            search_flag = false;
            // arr.length() counts every object in the reply, including rows without a name.
            if (arr.length() > 0) {
                customPastRecordListAdapter = new CustomPastRecordListAdapter(PHRCategoryWiseDocument.this, arr_name, arr_app_date, arr_testname, arr_type, arr_desc, arr_labhos, arr_addedFrom);
                customPastRecordListAdapter.setCustomButtonListner(PHRCategoryWiseDocument.this);
                lstDocumentList.setAdapter(customPastRecordListAdapter);
                lstDocumentList.setVisibility(View.VISIBLE);
                txtNoRecordsFound.setVisibility(View.GONE);
                // Enables searching, which requires non-empty arr_* arrays.
                search_flag_for_no_records = true;
            } else {
                lstDocumentList.setVisibility(View.GONE);
                txtNoRecordsFound.setVisibility(View.VISIBLE);
                // Clearing the adapter removes the earlier rows, so they cannot be tapped once the
                // list is shown again.
                lstDocumentList.setAdapter(null);
                search_flag_for_no_records = false;
            }
        }
    }

    /**
     * Takes one record ID and asks the server to delete it; the plain-text reply decides what
     * follows.
     */
    public class deletePHRDetails extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PHRCategoryWiseDocument.this);
            progressDialog.setMessage("Processing.. Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList();
            // The record ID is sent in the query string, with no encoding.
            url = Config.Server_URL + "deletePastRecordDetailsApp.php?id=" + args[0];
            Log.d("URL-", url);
            // The reply is kept as plain text for onPostExecute.
            response = jsonParser.makeHttpRequestString(
                    url, "POST", params);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            // Only the exact text "Success", after trimming, counts as a successful delete.
            // Anything else shows the error toast.
            if(response.trim().equals("Success"))
            {
                Toast.makeText(PHRCategoryWiseDocument.this,"Past Record Details deleted Successfully",Toast.LENGTH_SHORT).show();
                // A new load replaces the arrays and resets search_flag, so the list no longer
                // shows the deleted row.
                new getDocumentDetails().execute(username,value);
            }
            else
            {
                Toast.makeText(PHRCategoryWiseDocument.this,"Something Went Wrong. Try Again!",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
