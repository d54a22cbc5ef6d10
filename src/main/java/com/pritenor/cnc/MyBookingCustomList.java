/*
 * ArrayAdapter showing one booking per row, built from four string arrays that share an index. The
 * row count comes from testname, so labname, bookingname and appointmentdate must be at least as
 * long.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyBookingCustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] testname;
    private final String[] labname;
    private final String[] appointmentdate;
    private final String[] bookingname;

    public MyBookingCustomList(Activity context, String[] testname, String[] labname, String[] bookingname, String[] appointmentdate) {
        super(context, R.layout.list_my_booking, testname);
        this.context = context;
        this.testname = testname;
        this.labname = labname;
        this.bookingname = bookingname;
        this.appointmentdate = appointmentdate;
    }

    /**
     * A new row is inflated on every call, and the recycled view is not used. The details line
     * joins booking name and date with " - ", so "A" and "B" show as "A - B".
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_my_booking, null, true);

        TextView txtTestNames = (TextView) rowView.findViewById(R.id.txtTestNames);
        TextView txtLabName = (TextView) rowView.findViewById(R.id.txtLabName);
        TextView txtDetails = (TextView) rowView.findViewById(R.id.txtDetails);

        txtTestNames.setText(testname[position]);
        txtLabName.setText(labname[position]);
        txtDetails.setText(bookingname[position] + " - " + appointmentdate[position]);
        return rowView;
    }
}
