/*
 * Renders past medical record documents as rows of list_document, filling six text views from
 * parallel arrays and choosing the field labels from each record's type. Each row's delete,
 * download and edit icons call the registered customButtonListener with the row position and the
 * word "Delete", "Download" or "Edit", so the hosting screen decides what each action does. The
 * edit icon is hidden for records whose source is "LIMS". setCustomButtonListner has to be called
 * before any icon is tapped, since the click handlers call customListner directly.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomPastRecordListAdapter extends ArrayAdapter<String> {

    /**
     * The arrays read by getView are indexed by row position and must be at least as long as
     * arr_name.
     */
    String []arr_name,arr_app_date,arr_testname,arr_type,arr_labhos,arr_desc,arr_addedFrom,arr_id,arr_filename,arr_filepath;
    Activity context;

    customButtonListener customListner;

    public interface customButtonListener {

        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    /**
     * The description array is the fifth array argument and the lab or hospital array the sixth;
     * swapping them shows each in the other's text view. The row count comes from arr_name.
     */
    public CustomPastRecordListAdapter(Activity context, String[] arr_name, String[] arr_app_date, String[] arr_testname, String[] arr_type, String[] arr_desc, String[] arr_labhos,String[] arr_addedFrom) {
        super(context, R.layout.list_document,arr_name);
        this.context = context;
        this.arr_name = arr_name;
        this.arr_app_date = arr_app_date;
        this.arr_testname = arr_testname;
        this.arr_type = arr_type;
        this.arr_labhos = arr_labhos;
        this.arr_desc = arr_desc;
        this.arr_addedFrom = arr_addedFrom;
    }

    public View getView(final int position, View v, ViewGroup vg) {

        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a new row and convertView is not reused, so no label text or icon
        // visibility set for one row carries over to another.
        View view = inflater.inflate(R.layout.list_document,null,true);

        ImageView imgDelete=(ImageView)view.findViewById(R.id.imgDelete);
        ImageView imgDownload=(ImageView)view.findViewById(R.id.imgDownload);
        ImageView imgEdit=(ImageView)view.findViewById(R.id.imgEdit);

        TextView txtName=(TextView)view.findViewById(R.id.txtName);
        TextView txtAppointmentDate=(TextView)view.findViewById(R.id.txtAppointmentDate);
        TextView txtTestName=(TextView)view.findViewById(R.id.txtTestName);
        TextView txtType=(TextView)view.findViewById(R.id.txtType);
        TextView txtLabHosDoc=(TextView)view.findViewById(R.id.txtLabHosDoc);
        TextView txtDescription=(TextView)view.findViewById(R.id.txtDescription);

        txtName.setText(arr_name[position]);
        txtAppointmentDate.setText(arr_app_date[position]);
        txtTestName.setText(arr_testname[position]);
        txtType.setText(arr_type[position]);
        txtLabHosDoc.setText(arr_labhos[position]);
        txtDescription.setText(arr_desc[position]);

        TextView lblName,lblAppDate,lblTestName,lblType,lblLabHospDoc,lblDesc;
        lblName=(TextView)view.findViewById(R.id.lblName);
        lblAppDate=(TextView)view.findViewById(R.id.lblAppDate);
        lblTestName=(TextView)view.findViewById(R.id.lblTestName);
        lblType=(TextView)view.findViewById(R.id.lblType);
        lblLabHospDoc=(TextView)view.findViewById(R.id.lblLabHospDoc);
        lblDesc=(TextView)view.findViewById(R.id.lblDesc);

        // Labels depend on the record type, compared ignoring case, so "PATHOLOGY" also matches.
        // Pathology and Imaging share the same labels, while for example a "Clinic docs" row
        // relabels the test field "Document/Disease/Complaint" and the lab field "Doctor Name". A
        // type matching none of the six branches keeps the labels the layout defines.
        if(arr_type[position].equalsIgnoreCase("Pathology")){

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Test Name");
            lblType.setText("Type");
            lblLabHospDoc.setText("Lab/Hospital/Document Name");
            lblDesc.setText("Description");
        } else if(arr_type[position].equalsIgnoreCase("Imaging")) {

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Test Name");
            lblType.setText("Type");
            lblLabHospDoc.setText("Lab/Hospital/Document Name");
            lblDesc.setText("Description");
        } else if(arr_type[position].equalsIgnoreCase("Clinic docs")) {

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Document/Disease/Complaint");
            lblType.setText("Type");
            lblLabHospDoc.setText("Doctor Name");
            lblDesc.setText("Description");
        } else if(arr_type[position].equalsIgnoreCase("Hospital Documents")) {

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Document/Disease/Surgery");
            lblType.setText("Type");
            lblLabHospDoc.setText("Hospital Name");
            lblDesc.setText("Description");
        } else if(arr_type[position].equalsIgnoreCase("Doctor Prescription")) {

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Disease");
            lblType.setText("Type");
            lblLabHospDoc.setText("Doctor Name");
            lblDesc.setText("Description");
        } else if(arr_type[position].equalsIgnoreCase("Others")) {

            lblName.setText("Name");
            lblAppDate.setText("Appointment Date");
            lblTestName.setText("Document Name");
            lblType.setText("Type");
            lblLabHospDoc.setText("Document Subtype");
            lblDesc.setText("Description");
        }

        // Records whose source is "LIMS", in any letter case, lose the edit icon; all other rows
        // keep the layout's visibility for it.
        if(arr_addedFrom[position].equalsIgnoreCase("LIMS")){
            imgEdit.setVisibility(View.GONE);
        }
        // Each handler forwards the position captured when the row was built plus a fixed action
        // word. customListner must already be set, or the click throws a NullPointerException.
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

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position, "Edit");
            }
        });

        return view;
    }
}
