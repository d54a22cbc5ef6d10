/*
 * Builds each row of a lab listing from fifteen parallel lists indexed by row position, with the
 * row count taken from name. A row shows the lab name, its image, its tests one per line and a
 * bulleted list of certifications and services. It also shows the price, struck through beside a
 * second price when the amount status is not MRP. Taps on the Book button and on the more-info
 * area go to a registered listener as Book or MoreInfo, with the row position.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomHospitalListAdaptor extends ArrayAdapter<String>
{
    private final Activity context;
    private final ArrayList<String> name;
    private final ArrayList<String> imagepath;
    private final ArrayList<String> address;
    private final ArrayList<String> city;
    private final ArrayList<String> pincode;
    private final ArrayList<String> ISO;
    private final ArrayList<String> NABL;
    private final ArrayList<String> CAP;
    private final ArrayList<String> Service;
    private final ArrayList<String> Amount;
    private final ArrayList<String> DiscountedAmount;
    private final ArrayList<String> Test;
    private final ArrayList<String> TestAmount;
    private final ArrayList<String> PritenorAmount;

    /**
     * Holds a status per row; getView only checks whether it equals MRP.
     */
    private final ArrayList<String> AmountStatus;

    public class ViewHolder
    {
        Button btnBook;
        LinearLayout layoutMoreInfo;
    }

    /**
     * This listener must be set before any Book or more-info tap, because both click handlers call
     * it directly.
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

    /**
     * Every list is indexed by the same position and must have at least as many entries as name;
     * only name is passed to the superclass, so it alone sets getCount.
     */
    public CustomHospitalListAdaptor(Activity context,ArrayList<String>  name,ArrayList<String>  imagepath,ArrayList<String>  address,
            ArrayList<String>  city,ArrayList<String>  pincode,ArrayList<String>  ISO,
            ArrayList<String>  NABL,ArrayList<String>  CAP,ArrayList<String>  Service,
            ArrayList<String>  Amount,ArrayList<String>  DiscountedAmount,ArrayList<String>  Test,
            ArrayList<String>  TestAmount,ArrayList<String>  PritenorAmount,ArrayList<String>  AmountStatus)
    {
        super(context, R.layout.list_hospital, name);
        this.context = context;
        this.name = name;
        this.imagepath = imagepath;
        this.address = address;
        this.city = city;
        this.pincode = pincode;
        this.ISO = ISO;
        this.NABL = NABL;
        this.CAP = CAP;
        this.Service = Service;
        this.Amount = Amount;
        this.DiscountedAmount = DiscountedAmount;
        this.Test = Test;
        this.TestAmount = TestAmount;
        this.PritenorAmount = PritenorAmount;
        this.AmountStatus = AmountStatus;
    }

    public View getView(final int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call and the view argument is not reused.
        View rowView = inflater.inflate(R.layout.list_hospital, null, true);

        TextView txtName = (TextView) rowView.findViewById(R.id.title);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.list_image);
        TextView txtLabFeatures = (TextView) rowView.findViewById(R.id.txtISO);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtDiscountedAmount = (TextView) rowView.findViewById(R.id.txtDiscounted);
        TextView txtIndividualTest = (TextView)rowView.findViewById(R.id.txtIndividualTest);

        String test_comma_sep = Test.get(position);
        String amount_comma_sep = TestAmount.get(position);

        // Test holds comma-separated test names for a row, shown joined by newlines, so CBC,LFT
        // becomes two lines with no newline after the last one.
        List<String> lstTest = new ArrayList<String>(Arrays.asList(test_comma_sep.split(",")));
        List<String> lstAmount = new ArrayList<String>(Arrays.asList(amount_comma_sep.split(",")));
        String create_indi_test_amt_text = "";
        for(int i=0;i<lstTest.size();i++)
        {
            create_indi_test_amt_text = create_indi_test_amt_text + lstTest.get(i);
            if(i!=lstTest.size()-1)
                create_indi_test_amt_text = create_indi_test_amt_text + "\n";
        }
        txtIndividualTest.setText(create_indi_test_amt_text);

        txtName.setText(name.get(position));

        ViewHolder mHolder = new ViewHolder();
        mHolder.btnBook=(Button)rowView.findViewById(R.id.btnBook);
        mHolder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter of getView, so the tap reports the row this view
                // was built for.
                customListner.onButtonClickListner(position,"Book");
            }
        });

        mHolder.layoutMoreInfo = (LinearLayout)rowView.findViewById(R.id.layoutMoreInfo);
        mHolder.layoutMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position,"MoreInfo");
            }
        });

        // Each flag equal to "1" adds one bullet, and the <br /> separator is added only when an
        // earlier flag was also "1", so the text never starts with a break. For example, ISO "0",
        // NABL "1" and CAP "1" give a NABL line followed by a CAP line.
        String lab_Feature = "";
        if(ISO.get(position).equals("1")){
            lab_Feature = "&#8226; ISO Certified";}
        if(NABL.get(position).equals("1")){
            if(ISO.get(position).equals("1")){
                lab_Feature = lab_Feature + "<br /> &#8226; NABL Certified";}
            else {lab_Feature = "&#8226; NABL Certified";}}
        if(CAP.get(position).equals("1")){
            if(ISO.get(position).equals("1")||NABL.get(position).equals("1")){
                lab_Feature = lab_Feature + "<br /> &#8226; CAP Certified";}
            else {lab_Feature = "&#8226; CAP Certified";}
        }
        if(Service.get(position).equals("1")){
            if(ISO.get(position).equals("1")||NABL.get(position).equals("1")||CAP.get(position).equals("1")){
                lab_Feature = lab_Feature + "<br /> &#8226; 24 Hours Service";}
            else {lab_Feature = "&#8226; 24 Hours Service";}
        }
        // Html.fromHtml renders &#8226; as a bullet and <br /> as a line break.
        txtLabFeatures.setText(Html.fromHtml(lab_Feature));

        // "MRP" shows only the full price in blue. Any other status strikes through Amount and
        // shows PritenorAmount as the price to pay.
        if(AmountStatus.get(position).equals("MRP")) {
            txtAmount.setTextColor(Color.parseColor("#0391D1"));
            txtDiscountedAmount.setText("");
            txtAmount.setText("Rs." + Amount.get(position));
        }
        else{
            // Adds the strike-through flag to the view's existing paint flags instead of replacing
            // them.
            txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtDiscountedAmount.setText("Rs." + PritenorAmount.get(position));
            txtAmount.setText("Rs." + Amount.get(position));
        }

        try {
            // The entry in imagepath for this row is passed to Glide as given.
            Glide.with(context).load(imagepath.get(position)).into(imgView);
        } catch (Exception e) {

        }

        return rowView;
    }
}
