/*
 * Adapts a list of DeviceEntry values to an adapter view. setDeviceList swaps the whole list and
 * asks the view to redraw. getView builds a vertical two-line row only when no recycled row is
 * offered, then fills it from the entry's BluetoothDevice on every call.
 */
package com.caltadex.philips.vtr5102.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.bean.DeviceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorders found by a Bluetooth scan: one row per entry with the device's name and address.
 * Rows are built in code.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, and never null: a null list becomes an empty one, so getCount
     * and getItem work on an empty list.
     */
    private List<DeviceEntry> deviceList;

    public DeviceListAdapter(Context context, List<DeviceEntry> deviceList) {
        this.context = context;
        this.deviceList = deviceList == null ? new ArrayList<DeviceEntry>() : deviceList;
    }

    public void setDeviceList(List<DeviceEntry> deviceList) {
        this.deviceList = deviceList == null ? new ArrayList<DeviceEntry>() : deviceList;
        // Without this call the view keeps showing the old rows and counts until it next redraws.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public DeviceEntry getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so an ID no longer names the same device after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            float density = context.getResources().getDisplayMetrics().density;
            // 16 dp in pixels; at density 2.0 this is 32 px.
            int pad = (int) (16 * density);
            // Top and bottom padding are pad/2 + pad/4 with integer division. For pad 32 that is
            // 16 + 8 = 24 px; for pad 42 it is 21 + 10 = 31 px.
            row.setPadding(pad, pad / 2 + pad / 4, pad, pad / 2 + pad / 4);
            holder = new ViewHolder();
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            holder.name.setTextColor(Color.parseColor("#333333"));
            holder.name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.address = new TextView(context);
            holder.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.address.setTextColor(Color.GRAY);
            row.addView(holder.name);
            row.addView(holder.address);
            // The holder rides on the row's tag, so a recycled row reaches its two TextViews
            // through getTag on the else branch without searching its children.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceEntry entry = getItem(position);
        // Both texts are set on every call, so a recycled row never shows the previous device.
        holder.name.setText(entry.device.getName());
        holder.address.setText(entry.device.getAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView address;
    }
}
