/*
 * Shows the signed-in user's notifications in a list and then tells the server they were read.
 * Each time the screen resumes, Notifications shows a blocking progress dialog and posts to
 * getNotifications.php with the stored user id. It copies each entry's Message into msg and binds
 * the messages to the list. Only when at least one entry arrived does it start NotificationStatus,
 * which posts to updateNotificationStatus.php. Building the options menu also saves the badge
 * count through SharedPrefManager, where PHRActivity reads it.
 */
package com.pritenor.cnc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    Button notifCount;
    static int mNotifCount = 0;
    public static String url;
    String id = "";
    String response = "";
    String[] msg;
    JSONParser jsonParser = new JSONParser();
    ListView lstNotification;
    JSONArray arr;
    CustomNotificationAdaptor customNotificationAdaptor;
    private Toolbar mToolbar;
    SqlController sqlController;
    ProgressDialog progressDialog;
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lstNotification = (ListView) findViewById(R.id.lstNotification);
        sqlController = new SqlController(this);
        // The first row returned by SqlController supplies the user id that both requests put in
        // their query string; it is read once here, so a later change to the stored row is not
        // seen until the activity is recreated.
        GetterSetter gs = sqlController.getDetails().get(0);
        id = gs.getId();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem item = menu.findItem(R.id.actionbar_item).setVisible(true);
        // Show the notification count button as the item's action view
        MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);
        notifCount = (Button) MenuItemCompat.getActionView(item);
        menu.findItem(R.id.actionbar_item).setVisible(true);
        // The count is saved as a string so other screens, such as PHRActivity, can show the same
        // number on their own badge.
        SharedPrefManager.getInstance(getApplicationContext()).saveNotification(mNotifCount + "");
        notifCount.setText(String.valueOf(mNotifCount));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
    protected void onResume() {
        super.onResume();

        // Fetching from onResume rather than onCreate reloads the list every time the screen
        // returns to the foreground, not just on first launch.
        new Notifications().execute();
    }

    class Notifications extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NotificationActivity.this);
            progressDialog.setMessage("Processing.. Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The user id travels in the query string; the POST body stays empty because params
            // has no entries.
            url = Config.Server_URL + "getNotifications.php?userid=" + id;
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                arr = json.getJSONArray("response");
                Log.d("Array:", arr.toString());
                // msg is sized to the array so index i lines up with entry i; for a reply of two
                // entries with Message values "a" and "b", msg becomes {"a", "b"}.
                msg = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    msg[i] = obj.getString("Message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Resetting arr makes onPostExecute take the empty branch, even if some messages
                // were already copied into msg before a malformed entry.
                arr = null;
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            // Marking as read starts only after the messages are bound, so the server is told only
            // about notifications that were shown; a null or empty array clears the list instead.
            if (arr != null && arr.length() > 0) {
                customNotificationAdaptor = new CustomNotificationAdaptor(NotificationActivity.this, msg);
                lstNotification.setAdapter(customNotificationAdaptor);

                // Mark the shown notifications as read
                new NotificationStatus().execute();

            } else {
                lstNotification.setAdapter(null);
            }
        }
    }

    class NotificationStatus extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // This overwrites the same static url field as Notifications, which is not in use by
            // then because this task only starts from the fetch's onPostExecute.
            url = Config.Server_URL + "updateNotificationStatus.php?userid=" + id;
            Log.d("URL-", url);
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
            try {
                response = json.getString("Response");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
