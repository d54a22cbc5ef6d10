/*
 * Binds insurance records held in parallel string arrays to list rows. Each getView call inflates
 * list_insurance, fills five text views from the arrays at the row's position, and wires the
 * delete and download icons. The caller registers a customButtonListener through
 * setCustomButtonListner, and each icon click is forwarded to it with the row position and the
 * word "Delete" or "Download".
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomInsuranceAdaptor extends ArrayAdapter<String> {

    ImageView imgDelete, imgDownload;
    TextView txtCompanyName, txtNatureOfPolicy, txtPolicyNo, txtValidity, txtAmount;
    /**
     * Parallel arrays indexed by row position: getView reads compname, natureofpolicy, policyno,
     * validity and amount at the same index, so each must be at least as long as compname.
     */
    String[] insuranceid,compname, natureofpolicy, policyno, validity, amount;
    Activity act;

    customButtonListener customListner;

    public interface customButtonListener {

        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public CustomInsuranceAdaptor(Activity act, String[] insuranceid,String[] compname, String[] natureofpolicy, String[] policyno, String[] validity, String[] amount) {
        // The row count comes from compname, so a shorter companion array throws
        // ArrayIndexOutOfBoundsException in getView for the last rows.
        super(act, R.layout.list_insurance, compname);
        this.insuranceid = insuranceid;
        this.compname = compname;
        this.natureofpolicy = natureofpolicy;
        this.policyno = policyno;
        this.validity = validity;
        this.amount = amount;
        this.act = act;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so the view fields
        // below always refer to the most recently built row.
        View rowview = act.getLayoutInflater().inflate(R.layout.list_insurance, null, true);

        txtCompanyName = (TextView) rowview.findViewById(R.id.txtCompanyName);
        txtNatureOfPolicy = (TextView) rowview.findViewById(R.id.txtNatureOfPolicy);
        txtPolicyNo = (TextView) rowview.findViewById(R.id.txtPolicyNo);
        txtValidity = (TextView) rowview.findViewById(R.id.txtValidity);
        txtAmount = (TextView) rowview.findViewById(R.id.txtAmount);
        imgDelete = (ImageView) rowview.findViewById(R.id.imgDelete);
        imgDownload = (ImageView) rowview.findViewById(R.id.imgDownload);

        // The final position is captured here, so a click reports the row this view was built for,
        // not the row last rendered.
        imgDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position, "Delete");
            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position, "Download");
            }
        });

        txtCompanyName.setText(compname[position]);
        txtNatureOfPolicy.setText(natureofpolicy[position]);
        txtPolicyNo.setText(policyno[position]);
        txtValidity.setText(validity[position]);
        txtAmount.setText(amount[position]);

        return rowview;
    }

}
