/*
 * Shows an array of language names, one single padded TextView per row. Rows are created once and
 * recycled. Text and colour are reset on every getView, so a reused row never keeps the check or
 * colour of another position.
 */
package com.caltadex.philips.vtr5102.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Language names for the language picker; the row at the preselected position is marked with a
 * check and the accent colour. Rows are built in code.
 */
public class LanguageListAdapter extends BaseAdapter {
    private static final int ACCENT_COLOR = Color.parseColor("#1E88E5");

    private final Context context;
    private final String[] languages;
    /**
     * Fixed at construction; a value outside 0 to length - 1, such as -1, marks no row.
     */
    private final int selected;

    public LanguageListAdapter(Context context, String[] languages, int selected) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 instead of failing.
        this.languages = languages == null ? new String[0] : languages;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public String getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        // The instanceof test also rejects null, so any convertView that is not a TextView gets a
        // fresh row.
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            // Vertical padding is three quarters of 16 dp; at density 2.0 this is 32 * 3 / 4 = 24
            // px.
            row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
        boolean isSelected = position == selected;
        // The selected row gets two spaces and a check mark after its name.
        row.setText(isSelected ? languages[position] + "  \u2713" : languages[position]);
        row.setTextColor(isSelected ? ACCENT_COLOR : Color.parseColor("#333333"));
        return row;
    }
}
