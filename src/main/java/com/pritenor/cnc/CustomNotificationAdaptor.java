/*
 * Displays one notification message per row, inflating list_notification for each position and
 * setting its text from msg at that index; the number of rows equals msg.length.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomNotificationAdaptor extends ArrayAdapter<String> {

    TextView txtMessage;
    String []msg;
    Activity act;

    public CustomNotificationAdaptor(Activity act, String[] msg) {
        super(act, R.layout.list_notification, msg);
        this.msg = msg;
        this.act = act;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the convertView argument is ignored.
        View rowview = act.getLayoutInflater().inflate(R.layout.list_notification, null, true);

        txtMessage = (TextView) rowview.findViewById(R.id.txtMessage);

        txtMessage.setText(msg[position]);

        return rowview;
    }

}
