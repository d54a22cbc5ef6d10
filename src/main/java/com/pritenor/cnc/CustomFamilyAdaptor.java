/*
 * Lists family members in a ListView, one row per name with its relation taken from a parallel
 * array. Taps on a row's edit and delete icons go to a registered listener as Update or Delete,
 * together with the row position.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomFamilyAdaptor extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] name;
    /**
     * Read with the same index as name, so it needs at least as many entries as name; the row
     * count comes from name alone.
     */
    private final String[] relation;
    public class ViewHolder
    {
        ImageView imgEdit,imgDelete;
    }

    customButtonListener customListner;

    public interface customButtonListener
    {
        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(customButtonListener listener)
    {
        this.customListner = listener;
    }

    public CustomFamilyAdaptor(Activity context, String[] name, String[] relation)
    {
        super(context, R.layout.list_family, name);
        this.context = context;
        this.name = name;
        this.relation = relation;

    }
    public View getView(final int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the view argument is not reused, so the holder
        // stored as the row's tag is built fresh each time.
        View rowView = inflater.inflate(R.layout.list_family, null, true);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtRelation = (TextView) rowView.findViewById(R.id.txtRelation);

        txtName.setText(name[position]);
        txtRelation.setText(relation[position]);

        ViewHolder mHolder = new ViewHolder();
        mHolder.imgEdit=(ImageView)rowView.findViewById(R.id.imgEdit);
        mHolder.imgDelete=(ImageView)rowView.findViewById(R.id.imgDelete);
        rowView.setTag(mHolder);
        mHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customListner must be set before the first tap; position is the final parameter
                // of getView, captured when this row was built.
                customListner.onButtonClickListner(position, "Update");
            }
        });
        mHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position, "Delete");
            }
        });
        return rowView;
    }
}
