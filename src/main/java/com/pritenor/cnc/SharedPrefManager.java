/*
 * Process-wide holder that stores and reads a device token and a notification value as strings, in
 * two separate private preferences files, using the Context from the first getInstance call.
 */
package com.pritenor.cnc;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    private static final String SHARED_PREF_NOTIFICATION = "NotificationSharedPref";
    private static final String TAG_TOKEN = "tagtoken";
    private static final String TAG_NOTIFICATION = "tagnotification";
    /**
     * Created lazily by getInstance; the context captured then serves every later call, whatever
     * context later callers pass.
     */
    private static SharedPrefManager mInstance;
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Always returns true; apply queues the disk write and reports no failure.
     */
    public boolean saveDeviceToken(String token) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

    /**
     * Returns "0" when nothing has been saved yet.
     */
    public String getNotification() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NOTIFICATION, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_NOTIFICATION, "0");
    }

    public boolean saveNotification(String notif) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_NOTIFICATION, notif);
        editor.apply();
        return true;
    }
}
