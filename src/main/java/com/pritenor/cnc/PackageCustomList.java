/*
 * Shows lab test packages as list rows built from parallel string lists, where entry i of every
 * list describes row i. The adapter's row count comes from the package-name list handed to the
 * superclass, so every other list must be at least that long. Each row shows the package and lab
 * names, a test count, optional prices and a logo. Taps on the test count, the details label or
 * the book button are passed to the one registered customButtonListener with the row position, an
 * action string and this adapter's tabname.
 */
package com.pritenor.cnc;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PackageCustomList extends ArrayAdapter<String> {
    /**
     * Passed back unchanged with every click callback, so one listener can serve several adapters
     * and tell them apart by tab.
     */
    private String tabname = "";
    /**
     * The adapter only reads these lists by position and never resizes them.
     */
    ArrayList<String> packagename ,labname, imagepath,address,city,
            pincode,showPrice,TestCount,TestName,Amount,DiscountedAmount,paymentType,terms_And_condition;
    private final Activity context;
    customButtonListener customListner;

    /**
     * The value argument is "Details" for the test-count and details taps, and "Book" for the book
     * button.
     */
    public interface customButtonListener {
        void onButtonClickListner(int position,String value,String tabname);
    }

    /**
     * Must be called before any row is tapped, because every click handler calls customListner
     * directly.
     */
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public PackageCustomList(Activity context, ArrayList<String> packagename, ArrayList<String> labname,ArrayList<String> logo, ArrayList<String> address, ArrayList<String> city,
                             ArrayList<String> pincode, ArrayList<String> TestCount, ArrayList<String> TestName, ArrayList<String> Amount, ArrayList<String> DiscountedAmount
            , String tabname, ArrayList<String> showPrice, ArrayList<String> paymentType, ArrayList<String> terms_And_condition) {
        // The superclass gets packagename, so getCount follows its size; a shorter companion list
        // makes get(position) throw IndexOutOfBoundsException.
        super(context, R.layout.packagelist, packagename);
        this.context = context;
        this.packagename = packagename;
        this.labname = labname;
        this.imagepath = logo;
        this.address = address;
        this.city = city;
        this.pincode = pincode;
        this.Amount = Amount;
        this.DiscountedAmount = DiscountedAmount;
        this.TestName = TestName;
        this.TestCount = TestCount;
        this.tabname = tabname;
        this.showPrice = showPrice;
        this.paymentType = paymentType;
        this.terms_And_condition = terms_And_condition;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not read, so each row's
        // click handlers capture that call's position.
        View rowView = inflater.inflate(R.layout.packagelist, null, true);
        TextView txtPackageName = (TextView) rowView.findViewById(R.id.txtPackageName);
        TextView txtLabName = (TextView) rowView.findViewById(R.id.txtLabName);
        TextView txtOGPrice = (TextView) rowView.findViewById(R.id.txtOGPrice);
        TextView txtCutPrice = (TextView) rowView.findViewById(R.id.txtCutPrice);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.imgLabLogo);
        ViewHolder holder = new ViewHolder();
        holder.txtTestCount = (TextView) rowView.findViewById(R.id.txtTestCount);
        holder.btnBook = (Button) rowView.findViewById(R.id.btnBook);
        holder.txtDetails = (TextView) rowView.findViewById(R.id.txtDetails);
        // With a count of "5" the label reads "Tests:5 nos ".
        holder.txtTestCount.setText("Tests:"+TestCount.get(position)+" nos ");
        rowView.setTag(holder);
        // Tapping the test count is treated the same as tapping the details label and sends
        // "Details".
        holder.txtTestCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customListner.onButtonClickListner(position,"Details",tabname);
            }
        });
        holder.txtDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position,"Details",tabname);

            }
        });
        holder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customListner.onButtonClickListner(position,"Book",tabname);
            }
        });

        txtPackageName.setText(packagename.get(position));
        txtLabName.setText(labname.get(position));
        // Prices appear only when showPrice is "1". With Amount "1200" and DiscountedAmount "999",
        // the row shows "Rs.1200" struck through, followed by "Rs.999". Any other value blanks
        // both price views.
        if (showPrice.get(position).equalsIgnoreCase("1")){
            txtOGPrice.setText("Rs."+Amount.get(position));
            // OR-ing the flag onto the current paint flags adds the strike-through and keeps any
            // flags the layout already set.
            txtOGPrice.setPaintFlags(txtOGPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtCutPrice.setText("Rs."+DiscountedAmount.get(position));
        }else {
            txtOGPrice.setText("");
            txtCutPrice.setText("");
        }
        // Glide loads the logo path or URL asynchronously into the row's image view, tied to the
        // hosting activity.
        Glide.with(context).load(imagepath.get(position)).into(imgView);

        return rowView;
    }
    /**
     * Stored as the row's tag; getView builds a fresh holder every time and does not read the tag
     * back.
     */
    public class ViewHolder {
        TextView txtTestCount,txtDetails;
        Button btnBook;
    }
}
