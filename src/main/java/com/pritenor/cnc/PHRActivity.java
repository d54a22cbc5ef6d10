/*
 * Lists the user's past health record categories with a document count for each, and opens the
 * matching category screen when a row is tapped. onCreate fills fixed lists of seven category
 * names and seven icons. getPHRCategoryCount then asks getPastRecordCount.php for the counts and,
 * once they arrive, binds all three lists to CustomPHRAdapter. The action bar badge shows the
 * notification count last saved through SharedPrefManager and opens NotificationActivity when
 * tapped.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PHRActivity extends AppCompatActivity {
    /**
     * Static, so the badge field holds the button from whichever instance of this activity built
     * its menu most recently.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    JSONParser jsonParser;
    private Toolbar mToolbar;
    ListView lstPHRCategory;
    /**
     * The name, icon and count lists are parallel: entry i in each belongs to the same row, so
     * adding or reordering a category means changing all three lists and the count keys read in
     * doInBackground together.
     */
    ArrayList<String> arr_category_name;
    ArrayList<Integer> arr_icon;
    ArrayList<String> arr_count;
    ProgressDialog progressDialog;
    SharedPrefManager sharedPrefManager;
    SqlController controller;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phr);
        username = "";
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        controller = new SqlController(this);
        // The value returned here is sent to the server as the mobile query parameter.
        username = controller.returnUsername();

        jsonParser = new JSONParser();

        lstPHRCategory = (ListView) findViewById(R.id.lstPHRCategory);

        arr_category_name = new ArrayList<String>();
        arr_icon = new ArrayList<Integer>();
        arr_count = new ArrayList<String>();

        arr_category_name.add("Pathology");
        arr_category_name.add("Imaging");
        arr_category_name.add("Clinic Docs");
        arr_category_name.add("Hospital Docs");
        arr_category_name.add("Dr's Prescription");
        arr_category_name.add("Others");
        arr_category_name.add("Total");

        arr_icon.add(R.drawable.ic_pathology);
        arr_icon.add(R.drawable.ic_imaging_past);
        arr_icon.add(R.drawable.ic_clinic);
        arr_icon.add(R.drawable.ic_hospital_past);
        arr_icon.add(R.drawable.ic_prescription);
        arr_icon.add(R.drawable.ic_others);
        arr_icon.add(R.mipmap.ic_launcher_round);

        // Without a connection no request is made, and the list stays empty until the activity is
        // created again.
        if (new ConnectionDetector(PHRActivity.this).isConnectingToInternet()) {
            new getPHRCategoryCount().execute(username);
        } else {
            Toast.makeText(PHRActivity.this, "Please Connect To Working Internet", Toast.LENGTH_SHORT).show();
        }

        lstPHRCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Categories map to values 1..6; the "Total" row (index 6) maps to 0
                Intent next = new Intent(PHRActivity.this, PHRCategoryWiseDocument.class);
                if (position != 6) {
                    // For example, tapping the third row, Clinic Docs at position 2, passes "3".
                    next.putExtra("value", "" + (position + 1));
                } else {
                    next.putExtra("value", "0");
                }
                startActivity(next);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item = menu.findItem(R.id.actionbar_item).setVisible(true);

        // Show the notification count button as the item's action view
        MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item);


        // The count comes back as a string, in the form NotificationActivity saved it, and is
        // shown unchanged on the badge.
        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PHRActivity.this, NotificationActivity.class);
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Counts still loading must not leave their dialog's window behind.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    public class getPHRCategoryCount extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PHRActivity.this);
            progressDialog.setMessage("Loading....Please Wait");
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it, or until onDestroy does if the activity goes first.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The mobile value goes in the query string; the POST body is empty.
            String url = Config.Server_URL + "getPastRecordCount.php?mobile=" + args[0];

            Log.d("ALEXURL-", url);
            JSONObject object = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                JSONArray array = object.getJSONArray("response");
                // Each object in the reply appends seven counts in the same order as the category
                // names; a reply with one object gives exactly one count per row.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // getString throws when a key is missing, which sends control to the catch
                    // block.
                    arr_count.add("" + obj.getString("Pathology"));
                    arr_count.add("" + obj.getString("Imaging"));
                    arr_count.add("" + obj.getString("Clinic_docs"));
                    arr_count.add("" + obj.getString("Hospital_documents"));
                    arr_count.add("" + obj.getString("Doctor_prescription"));
                    arr_count.add("" + obj.getString("Other"));
                    arr_count.add("" + obj.getString("Total"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Counts that stopped partway would not line up with the categories.
                arr_count.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            progressDialog.dismiss();
            // An empty count list, whether the reply was empty or parsing failed, shows a toast
            // instead of a list with no counts.
            if (arr_count.size() > 0) {
                CustomPHRAdapter customPHRAdapter = new CustomPHRAdapter(PHRActivity.this, arr_category_name, arr_icon, arr_count);
                lstPHRCategory.setAdapter(customPHRAdapter);
            } else {
                Toast.makeText(PHRActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
