package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

/**
 * The action bar at the bottom of a file list in edit mode. It does not block the list: rows can
 * still be tapped to select them while it shows, and it stays until the list leaves edit mode
 * (dismissDialog). Item 0 deletes the selected files on the recorder, item 1 on the phone; with
 * localOnly only item 1 is offered.
 */
public class BottomDialog2 extends Dialog {

    public interface OnClickListener {
        void onPopItemClick(int position);
    }

    private TextView tvDevice;
    private TextView tvPhone;
    private OnClickListener listener;

    public BottomDialog2(Context context) {
        super(context, R.style.AlertDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bar = DialogViews.row(context);
        bar.setBackgroundColor(Color.WHITE);
        tvDevice = DialogViews.button(context, R.id.dlg_bottom_device,
                context.getString(R.string.dlg_delete_device), Color.parseColor("#E53935"));
        tvPhone = DialogViews.button(context, R.id.dlg_bottom_phone,
                context.getString(R.string.dlg_delete_phone), Color.parseColor("#E53935"));
        bar.addView(tvDevice);
        bar.addView(tvPhone);
        setContentView(bar);
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPopItemClick(0);
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPopItemClick(1);
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Touches outside the bar and the keys go on to the screen below.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showDialog(OnClickListener listener, boolean localOnly) {
        this.listener = listener;
        tvDevice.setVisibility(localOnly ? View.GONE : View.VISIBLE);
        tvPhone.setText(getContext().getString(localOnly ? R.string.dlg_delete : R.string.dlg_delete_phone));
        if (!isShowing()) {
            show();
        }
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
