/*
 * Feeds a RecyclerView with one card per operation name, each showing the name and an image that
 * Glide loads from the server's operation folder. It follows the same pattern as the city card
 * adapter: a listener registered through setCustomButtonListner receives the tapped card's
 * position and the string Operation.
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

public class CustomHospitalAdaptor  extends RecyclerView.Adapter<CustomHospitalAdaptor.MyViewHolder>
{
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtOperation;
        CardView card_view_hospital;
        RelativeLayout layoutOperation;
        ImageView imgOperations;
        public MyViewHolder(View view)
        {
            super(view);
            txtOperation = (TextView) view.findViewById(R.id.txtOperation);
            card_view_hospital = (CardView) view.findViewById(R.id.card_view_hospital);
            layoutOperation=(RelativeLayout)view.findViewById(R.id.layoutOperation);
            imgOperations=(ImageView)view.findViewById(R.id.imgOperations);
        }
    }

    private String[] operation;
    private Context mContext;

    /**
     * This listener has to be set before any card is tapped, because the click handler calls it
     * without a null check.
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

    public CustomHospitalAdaptor(Context mContext, String[] operation) {
        this.mContext = mContext;
        this.operation = operation;
    }

    @Override
    public CustomHospitalAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_hospital_operation_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CustomHospitalAdaptor.MyViewHolder holder, final int position) {

        holder.txtOperation.setText(operation[position]);
        // The image name is the operation in lower case, with spaces removed and .jpg added, so
        // Knee Replacement requests operation/kneereplacement.jpg under Config.Server_URL.
        String imgoperationname=operation[position].toLowerCase();
        imgoperationname=imgoperationname.replace(" ","")+".jpg";
        // Taken from the holder when the card is bound and kept in the click handler, so the
        // listener gets the position from bind time.
        final int positions=holder.getAdapterPosition();
        Log.d("Image->",imgoperationname);

        Glide.with(mContext.getApplicationContext()).load(Config.Server_URL+"operation/"+imgoperationname).into(holder.imgOperations);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(positions, "Operation");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The card count is the length of the operation array; an empty array gives an empty list.
        return operation.length;
    }

}
