/*
 * Wraps one ActionSheetDialog that is built once in the constructor and reused by every call, so
 * callers can show a list of choices, with or without a title, and dismiss it.
 */
package com.caltadex.philips.vtr5102.view;

import android.content.Context;

import com.caltadex.philips.vtr5102.view.ActionSheetDialog.OnSheetItemClickListener;

public class SheetDialog {
    private ActionSheetDialog mDialog;
    private Context mContext;

    public SheetDialog(Context context) {
        this.mContext = context;
        mDialog = new ActionSheetDialog(mContext).builder();
    }

    public void show(String[] strings, OnSheetItemClickListener listener) {
        mDialog.setSheetItems(strings, listener).show();
    }

    public void show(String title, String[] strings, OnSheetItemClickListener listener) {
        mDialog.setTitle(title);
        show(strings, listener);
    }

    /**
     * Works like the titled show, but fills the items through setSheetItems2 instead of
     * setSheetItems.
     */
    public void show2(String title, String[] strings, OnSheetItemClickListener listener) {
        mDialog.setTitle(title);
        mDialog.setSheetItems2(strings, listener).show();
    }

    public void dismiss() {
        if (mDialog == null) return;
        mDialog.dismiss();
    }
}
