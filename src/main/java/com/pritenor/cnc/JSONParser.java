package com.pritenor.cnc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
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
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            is.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("Buffer Error", "Error sending request " + e.toString());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
