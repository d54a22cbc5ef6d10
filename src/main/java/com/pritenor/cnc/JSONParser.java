package com.pritenor.cnc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to a server script and returns its reply. The URL keeps its query string and
 * the pairs travel as a form body. Callers check nothing, so a failed request or an unreadable
 * reply comes back as an empty JSONObject or "", never as null.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        String reply = makeHttpRequestString(url, method, params);
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return new JSONObject();
        }
    }

    public String makeHttpRequestString(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                if (body.length() > 0) body.append(Constants.PARAMETER_SEP);
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append(Constants.PARAMETER_EQUALS)
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
            }
            InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (is == null) return "";
            return new String(readAll(is), "UTF-8");
        } catch (Exception e) {
            Log.e("Buffer Error", "Error sending request " + e.toString());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The name of a document that the user picked, as the device shows it. */
    public static String documentName(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        return name;
    }

    /** A picked document's bytes as Base64, to send in a form field. */
    public static String documentBase64(Context context, Uri uri) throws IOException {
        return Base64.encodeToString(readAll(context.getContentResolver().openInputStream(uri)), Base64.NO_WRAP);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
