/*
 * Shows one city name per row by inflating card_location_list for each position and setting its
 * txtCity text from the array passed in.
 */
package com.pritenor.cnc;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomLocationAdapter extends ArrayAdapter<String> {

    ImageView imgCardbg;
    TextView txtCity;
    CardView card_view;
    private Context mContext;
    private String city[];
    public CustomLocationAdapter(Context context, String[] city) {
        // The array given to the superclass sets the row count, so getView is called for positions
        // 0 through city.length - 1.
        super(context, R.layout.card_location_list, city);
        mContext = context;
        this.city = city;

    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {
        // Inflated without a parent and not attached; convertView is not reused, so each call
        // builds a fresh card.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_location_list,
                null, false);


        TextView txtCity = (TextView) itemView.findViewById(R.id.txtCity);
        txtCity.setText(city[position]);

        return itemView;
    }
}
