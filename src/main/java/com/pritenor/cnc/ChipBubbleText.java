package com.pritenor.cnc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

/**
 * Turns a MultiAutoCompleteTextView into a field of several names: it suggests the given names,
 * each chosen one ends with a comma, and each finished name shows as a chip in the chosen colour
 * and text size. The field's text stays the comma-joined names.
 */
public class ChipBubbleText {

    private final Context context;
    private final MultiAutoCompleteTextView field;
    private final String[] names;
    private final int threshold;
    private final ChipPropery chipPropery = new ChipPropery();

    /** threshold is how many letters are typed before the suggestions show. */
    public ChipBubbleText(Context context, MultiAutoCompleteTextView field, String[] names, int threshold) {
        this.context = context;
        this.field = field;
        this.names = names;
        this.threshold = threshold;
    }

    public void setChipColor(String color) {
        chipPropery.setChipColor(color);
    }

    public void setChipTextSize(float size) {
        chipPropery.setChipTextSize(size);
    }

    public void initialize() {
        field.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, names));
        field.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        field.setThreshold(threshold);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                chips(s);
            }
        });
    }

    /** Puts a chip over each name that a comma ends; spans leave the text itself as it is. */
    private void chips(Editable text) {
        for (ImageSpan old : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(old);
        }
        String plain = text.toString();
        int start = 0;
        for (int comma = plain.indexOf(','); comma >= 0; comma = plain.indexOf(',', start)) {
            String name = plain.substring(start, comma).trim();
            if (name.length() > 0) {
                text.setSpan(new ImageSpan(chip(name)), start, comma + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = comma + 1;
        }
    }

    private BitmapDrawable chip(String name) {
        TextView chip = new TextView(context);
        chip.setText(name);
        chip.setTextSize(chipPropery.getChipTextSize());
        chip.setTextColor(Color.WHITE);
        chip.setPadding(20, 6, 20, 6);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(chipPropery.getChipColor()));
        background.setCornerRadius(30);
        chip.setBackgroundDrawable(background);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        chip.measure(unspecified, unspecified);
        chip.layout(0, 0, chip.getMeasuredWidth(), chip.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(chip.getMeasuredWidth(), chip.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
