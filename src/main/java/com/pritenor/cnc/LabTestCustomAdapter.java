/*
 * Builds one list row per lab for an ArrayAdapter whose item count comes from the name list,
 * reading every other detail from parallel lists and an array at the same position. getView fills
 * a new row with the lab's name, doctor, address, city and logo, plus a line per test with its
 * price and bullet lines for each certification flag that is set. A price block follows, laid out
 * according to whether a discounted amount exists, FlagSearchFrom and the home collection charge.
 * The Book button reports its row position to the listener given through setCustomButtonListner.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

public class LabTestCustomAdapter extends ArrayAdapter<String> {

    /**
     * Callback for row buttons; value names the button, and only "Book" is sent here.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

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
    private final ArrayList<String> HomeCollection;
    private final ArrayList<String> Amount;
    private final ArrayList<String> DiscountedAmount;
    private final ArrayList<String> Test;
    private final ArrayList<String> TestAmount;
    /**
     * Indexed like the lists and read only when FlagSearchFrom is "Test", where 0.0 and 1.0 pick
     * special cases in getView.
     */
    private final double[] HomeCollectionCharges;
    customButtonListener customListner;
    /**
     * Compared with "Test" in getView; any other value hides the home collection line.
     */
    private final String FlagSearchFrom;
    private final ArrayList<String> DoctorName;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public LabTestCustomAdapter(Activity context, ArrayList<String> name, ArrayList<String> imagepath, ArrayList<String> address,
                                ArrayList<String> city, ArrayList<String> pincode, ArrayList<String> ISO,
                                ArrayList<String> NABL, ArrayList<String> CAP, ArrayList<String> Service,
                                ArrayList<String> HomeCollection, ArrayList<String> Amount, ArrayList<String> DiscountedAmount,
                                ArrayList<String> Test, ArrayList<String> TestAmount,
                                double[] HomeCollectionCharges, final String FlagSearchFrom, ArrayList<String> DoctorName) {
        // name is handed to ArrayAdapter, so its size sets the row count; each list read in
        // getView must hold at least that many entries, or the get for a missing position throws.
        super(context, R.layout.list_row, name);
        // The lists are kept as passed, not copied, so later changes by the caller show up in rows
        // built afterwards.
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
        this.HomeCollection = HomeCollection;
        this.Amount = Amount;
        this.DiscountedAmount = DiscountedAmount;
        this.Test = Test;
        this.TestAmount = TestAmount;
        this.HomeCollectionCharges = HomeCollectionCharges;
        this.FlagSearchFrom = FlagSearchFrom;
        this.DoctorName = DoctorName;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the view argument passed in is not reused.
        View rowView = inflater.inflate(R.layout.list_row, null, true);
        TextView txtName = (TextView) rowView.findViewById(R.id.title);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.list_image);
        TextView txtLabFeatures = (TextView) rowView.findViewById(R.id.txtISO);
        TextView txtCity = (TextView) rowView.findViewById(R.id.city);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.address);
        TextView txtDoctorName = (TextView) rowView.findViewById(R.id.txtDoctorName);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtDiscountedAmount = (TextView) rowView.findViewById(R.id.txtDiscounted);
        TextView txtIndividualTest = (TextView) rowView.findViewById(R.id.txtIndividualTest);
        TextView txtHomeCollection = (TextView) rowView.findViewById(R.id.txtHomeCharges);
        String test_comma_sep = Test.get(position);
        String amount_comma_sep = TestAmount.get(position);
        // Test and TestAmount hold comma-separated values paired by index; e.g. "CBC,Lipid" with
        // "200,500" gives "CBC - Rs.200" and "Lipid - Rs.500" on two lines, and TestAmount needs
        // at least as many entries as Test, or get(i) throws.
        ArrayList<String> lstTest = new ArrayList<String>(Arrays.asList(test_comma_sep.split(",")));
        ArrayList<String> lstAmount = new ArrayList<String>(Arrays.asList(amount_comma_sep.split(",")));
        String create_indi_test_amt_text = "";
        for (int i = 0; i < lstTest.size(); i++) {
            create_indi_test_amt_text = create_indi_test_amt_text + lstTest.get(i) + " - Rs." + lstAmount.get(i);
            if (i != lstTest.size() - 1) {
                create_indi_test_amt_text = create_indi_test_amt_text + "\n";
            }
        }
        txtIndividualTest.setText(create_indi_test_amt_text);
        txtName.setText(name.get(position));
        txtDoctorName.setText(DoctorName.get(position));
        txtAddress.setText(address.get(position));
        // The holder is not stored on the row; it only carries the button reference for this call.
        ViewHolder holder = new ViewHolder();
        holder.btnBook = (Button) rowView.findViewById(R.id.btnBook);
        holder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customListner must have been set through setCustomButtonListner before a click;
                // position is the one this row was built for.
                customListner.onButtonClickListner(position, "Book");
            }
        });
        // Each flag equal to "1" adds a bulleted line, joined with <br /> only when an earlier
        // flag was also set; e.g. ISO "0", NABL "1", CAP "1" gives NABL and CAP on two lines, and
        // with no flags set the text stays empty.
        String lab_Feature = "";
        if (ISO.get(position).equals("1")) {
            lab_Feature = "&#8226; ISO Certified";
        }
        if (NABL.get(position).equals("1")) {
            if (ISO.get(position).equals("1")) {
                lab_Feature = lab_Feature + "<br /> &#8226; NABL Certified";
            } else {
                lab_Feature = "&#8226; NABL Certified";
            }
        }
        if (CAP.get(position).equals("1")) {
            if (ISO.get(position).equals("1") || NABL.get(position).equals("1")) {
                lab_Feature = lab_Feature + "<br /> &#8226; CAP Certified";
            } else {
                lab_Feature = "&#8226; CAP Certified";
            }
        }
        if (Service.get(position).equals("1")) {
            if (ISO.get(position).equals("1") || NABL.get(position).equals("1") || CAP.get(position).equals("1")) {
                lab_Feature = lab_Feature + "<br /> &#8226; 24 Hours Service";
            } else {
                lab_Feature = "&#8226; 24 Hours Service";
            }
        }
        txtLabFeatures.setText(Html.fromHtml(lab_Feature));
        txtCity.setText(city.get(position));
        // An empty discounted amount shows only the normal price in colour; otherwise the normal
        // price is struck through and the discounted one is shown in txtDiscounted.
        if (DiscountedAmount.get(position).equals("")) {
            txtAmount.setTextColor(Color.parseColor("#0391D1"));
            txtDiscountedAmount.setText("");
            if (FlagSearchFrom.equals("Test")) {
                // 0.0 shows the charge as free, 1.0 hides the line, and any other value is printed
                // as a double; e.g. 50.0 gives "Home Collection Charges: Rs.50.0".
                if (HomeCollectionCharges[position] == 0.0) {
                    txtHomeCollection.setText("Home Collection Charges:FREE");
                    txtAmount.setText("Rs." + Amount.get(position));
                } else if (HomeCollectionCharges[position] == 1.0) {
                    txtHomeCollection.setVisibility(View.GONE);
                    txtAmount.setText("Rs." + Amount.get(position));
                } else {
                    txtHomeCollection.setText("Home Collection Charges: Rs." + HomeCollectionCharges[position]);
                    txtAmount.setText("Rs." + Amount.get(position));
                }
            } else {
                txtAmount.setText("Rs." + Amount.get(position));
                txtHomeCollection.setVisibility(View.GONE);
            }
        } else {
            txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtDiscountedAmount.setText("Rs." + DiscountedAmount.get(position));
            if (FlagSearchFrom.equals("Test")) {
                if (HomeCollectionCharges[position] == 0.0) {
                    txtHomeCollection.setText("Home Collection Charges:FREE");
                    txtAmount.setText("Rs." + Amount.get(position));
                } else if (HomeCollectionCharges[position] == 1.0) {
                    txtHomeCollection.setVisibility(View.GONE);
                    txtAmount.setText("Rs." + Amount.get(position));
                } else {
                    txtHomeCollection.setText("Home Collection Charges: Rs." + HomeCollectionCharges[position]);
                    txtAmount.setText("Rs." + Amount.get(position));
                    txtDiscountedAmount.setText("Rs." + DiscountedAmount.get(position));
                }
            } else {
                txtAmount.setText("Rs." + Amount.get(position));
                txtHomeCollection.setVisibility(View.GONE);
            }
        }
        // Any exception while starting the image load is ignored, so the row is still returned,
        // only without a logo.
        try {
            Glide.with(context)
                    .load(imagepath.get(position))
                    .into(imgView);
        } catch (Exception e) {

        }
        return rowView;
    }

    public class ViewHolder {
        Button btnBook;
    }
}
