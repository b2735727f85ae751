package com.caltadex.philips.vtr5102plus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.view.DialogViews;

/**
 * Loading dialog with a stage text and a percentage, used while a recording is uploaded and
 * transcribed. Whether the back key may stop it is set by setKeyDown; when it does, the dialog
 * closes and the OnKeyDownListener is told.
 */
public class ProLoadingDialog extends Dialog {

    public interface OnKeyDownListener {
        void onKeyDownClick();
    }

    private TextView tvText;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private OnKeyDownListener onKeyDownListener;

    public ProLoadingDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DialogViews.dp(context, 20);
        panel.setPadding(pad, pad, pad, pad);
        tvText = DialogViews.text(context, R.id.dlg_loading_text, 16);
        tvText.setGravity(Gravity.CENTER);
        panel.addView(tvText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = DialogViews.dp(context, 12);
        panel.addView(progressBar, barParams);
        tvProgress = DialogViews.text(context, R.id.dlg_progress_text, 14);
        tvProgress.setGravity(Gravity.CENTER);
        panel.addView(tvProgress);
        setContentView(panel);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onKeyDownListener != null) {
                    onKeyDownListener.onKeyDownClick();
                }
            }
        });
    }

    /**
     * Shows the dialog with the stage text and the progress back at 0; when it is already showing
     * only the text and progress change.
     */
    public void showDialog(String text) {
        tvText.setText(text);
        setProgress(0);
        if (!isShowing()) {
            show();
            DialogViews.setWidth(this, 0.7f);
        }
    }

    public void setLoadText(String text) {
        tvText.setText(text);
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        tvProgress.setText(progress + "%");
    }

    /**
     * true lets the back key close the dialog and call the OnKeyDownListener.
     */
    public void setKeyDown(boolean keyDown) {
        setCancelable(keyDown);
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        this.onKeyDownListener = listener;
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
