/*
 * Feeds a RecyclerView with one card per city name, showing the name over an image that Glide
 * fetches from the server's cities folder. Taps are not handled here; each card reports its
 * position and the string Location to the listener registered with setCustomButtonListner.
 */
package com.pritenor.cnc;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class CustomDefaultLocationAdaptor extends RecyclerView.Adapter<CustomDefaultLocationAdaptor.MyViewHolder>
{

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtCity;
        CardView card_view;
        RelativeLayout layoutCardbg;
        ImageView imgCardbg;
        public MyViewHolder(View view)
        {
            super(view);
            txtCity = (TextView) view.findViewById(R.id.txtCity);
            card_view = (CardView) view.findViewById(R.id.card_view);
            layoutCardbg=(RelativeLayout)view.findViewById(R.id.layoutCardbg);
            imgCardbg=(ImageView)view.findViewById(R.id.imgCardbg);
        }
    }
    private String[] city;
    private Context mContext;

    /**
     * This listener must be set through setCustomButtonListner before any card is tapped, because
     * the click handler calls it without a check.
     */
    customButtonListener customListner;

    public interface customButtonListener
    {
        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(customButtonListener listener)
    {
        this.customListner = listener;
    }

    public CustomDefaultLocationAdaptor(Context mContext, String[] city) {
        this.mContext = mContext;
        this.city = city;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_location_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.txtCity.setText(city[position]);
        // The image file name is the city name in lower case, with all spaces removed and .jpg
        // added, so New Delhi loads newdelhi.jpg.
        String imgcityname=city[position].toLowerCase();
        imgcityname=imgcityname.replace(" ","")+".jpg";
        // The position is captured at bind time, so the listener receives the adapter position
        // from when the card was bound, not from when it was clicked.
        final int positions=holder.getAdapterPosition();
        Log.d("Image->",imgcityname);

        Glide.with(mContext.getApplicationContext()).load(Config.Server_URL+"cities/"+imgcityname).into(holder.imgCardbg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(positions, "Location");
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one card for each element of the city array given to the constructor; an empty
        // array shows no cards.
        return city.length;
    }
}
