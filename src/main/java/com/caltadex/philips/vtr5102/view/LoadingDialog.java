package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

/**
 * A spinner with a line of text. It cannot be closed by the user: the screen that shows it
 * dismisses it when the work ends (callers arm their own time-outs).
 */
public class LoadingDialog extends Dialog {
    private TextView tvText;

    public LoadingDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DialogViews.dp(context, 20);
        panel.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        panel.addView(bar, new LinearLayout.LayoutParams(DialogViews.dp(context, 36), DialogViews.dp(context, 36)));
        tvText = DialogViews.text(context, R.id.dlg_loading_text, 16);
        tvText.setPadding(DialogViews.dp(context, 16), 0, 0, 0);
        panel.addView(tvText);
        setContentView(panel);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog with the text, or only changes the text when it is already showing.
     */
    public void showLoading(String text) {
        tvText.setText(text);
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
