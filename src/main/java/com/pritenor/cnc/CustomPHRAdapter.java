/*
 * Builds the PHR category list, where each row shows an icon, a category name and a count taken
 * from three parallel lists at the same position. A row whose name is exactly "Total" hides its
 * icon and left-aligns its title, which sets it apart from the category rows.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomPHRAdapter extends ArrayAdapter<String> {

    /**
     * Indexed together by position; the row count comes from arr_category_name, so arr_icon and
     * arr_count need at least that many entries.
     */
    ArrayList<String> arr_category_name,arr_count;
    ArrayList<Integer> arr_icon;
    Activity context;

    public CustomPHRAdapter(Activity context, ArrayList<String> arr_category_name,ArrayList<Integer> arr_icon,ArrayList<String> arr_count) {
        super(context, R.layout.phr_list,arr_category_name);
        this.context = context;
        this.arr_category_name = arr_category_name;
        this.arr_count = arr_count;
        this.arr_icon = arr_icon;
    }

    public View getView(final int position, View v, ViewGroup vg) {

        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.phr_list,null,true);

        ImageView imgIcon=(ImageView)view.findViewById(R.id.imgIcon);
        TextView txtTitle=(TextView)view.findViewById(R.id.txtTitle);
        TextView txtCount=(TextView)view.findViewById(R.id.txtCount);

        // The match is case-sensitive, so "total" is treated as an ordinary category. The icon
        // resource is still set before being hidden, so arr_icon needs an entry for the Total row
        // too.
        if(arr_category_name.get(position).equals("Total")){
            imgIcon.setImageResource(arr_icon.get(position));
            imgIcon.setVisibility(View.GONE);
            txtTitle.setGravity(Gravity.LEFT);
        }else {
            imgIcon.setImageResource(arr_icon.get(position));
            imgIcon.setVisibility(View.VISIBLE);
        }

        txtTitle.setText(arr_category_name.get(position));
        txtCount.setText(arr_count.get(position));

        return view;
    }
}
