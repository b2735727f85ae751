/*
 * Builds a bottom sheet dialog entirely in code. builder creates a vertical root holding a panel
 * with a hidden title and a scrollable item column, and a separate cancel panel below it; it must
 * run before setTitle, setSheetItems or show, since they use the views and dialog it creates. Both
 * item setters share fillItems and differ only in text color, and each item click dismisses the
 * dialog before calling the listener with the item's position. show widens the window to the full
 * screen width once it is visible.
 */
package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

/**
 * A list of choices sliding up from the bottom of the screen, with a title and a cancel line.
 * Built once with builder(); each setSheetItems call replaces the items. A tap closes the sheet and
 * reports the item's number, counted from 1 in the order given.
 */
public class ActionSheetDialog {

    /**
     * Receives the tapped item's position counted from 1, so the first string of the array arrives
     * as 1, not 0.
     */
    public interface OnSheetItemClickListener {
        void onSheetItemClick(int which);
    }

    /**
     * Text color used by the setSheetItems2 variant.
     */
    private static final int DESTRUCTIVE_COLOR = Color.parseColor("#E53935");

    private final Context context;
    /**
     * Created by builder and null until then; dismiss checks for that, but setTitle, setSheetItems
     * and show do not.
     */
    private Dialog dialog;
    private TextView tvTitle;
    private LinearLayout itemLayout;
    private ScrollView scrollView;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DialogViews.dp(context, 8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout sheet = DialogViews.panel(context);
        sheet.setPadding(0, DialogViews.dp(context, 8), 0, 0);
        tvTitle = DialogViews.text(context, R.id.dlg_sheet_title, 14);
        tvTitle.setTextColor(Color.GRAY);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, pad);
        // The title stays hidden until setTitle is given non-empty text.
        tvTitle.setVisibility(View.GONE);
        sheet.addView(tvTitle);
        scrollView = new ScrollView(context);
        itemLayout = new LinearLayout(context);
        itemLayout.setId(R.id.dlg_sheet_items);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemLayout);
        sheet.addView(scrollView);
        root.addView(sheet);

        LinearLayout cancelPanel = DialogViews.panel(context);
        cancelPanel.setPadding(0, 0, 0, 0);
        TextView cancel = DialogViews.button(context, R.id.dlg_sheet_cancel,
                context.getString(android.R.string.cancel), DialogViews.ACCENT_COLOR);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses and calls no listener, so the caller cannot tell it from a
                // tap outside or the back key.
                dialog.dismiss();
            }
        });
        cancelPanel.addView(cancel);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = pad;
        root.addView(cancelPanel, cancelParams);

        // Cancelable and cancel-on-touch-outside are both on, so back or a tap outside also closes
        // the sheet without any callback.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Gravity pins the sheet to the bottom edge; its full width is set in show.
            window.setGravity(Gravity.BOTTOM);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        tvTitle.setText(title);
        // Null or empty text hides the title row, so its space is reclaimed.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setSheetItems(String[] items, OnSheetItemClickListener listener) {
        return fillItems(items, listener, DialogViews.ACCENT_COLOR);
    }

    /**
     * Like setSheetItems, with the items drawn in red for choices that remove something.
     */
    public ActionSheetDialog setSheetItems2(String[] items, OnSheetItemClickListener listener) {
        return fillItems(items, listener, DESTRUCTIVE_COLOR);
    }

    private ActionSheetDialog fillItems(String[] items, final OnSheetItemClickListener listener, int color) {
        // Clearing first makes each call replace the items rather than append to them; the old
        // items' listeners go with their views.
        itemLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // Captured per iteration as i + 1, so the listener gets 1 for items[0], 2 for
            // items[1], and so on.
            final int which = i + 1;
            TextView item = DialogViews.button(context, View.NO_ID, items[i], color);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so a listener that opens another dialog does
                    // so after this one has closed.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSheetItemClick(which);
                    }
                }
            });
            itemLayout.addView(item);
        }
        // A long list scrolls inside at most half of the screen height.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        // Height is estimated at 48 dp per item: on a 1920 px high screen at density 3 the cap is
        // 960 px and each item counts 144 px, so 7 items (1008 px) get a fixed 960 px scroll area
        // while 6 items (864 px) wrap their content.
        int itemHeight = DialogViews.dp(context, 48);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                items.length * itemHeight > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Applied after each show, so the window spans the screen width while its height
            // follows the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        // Does nothing before builder has run or while the sheet is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
