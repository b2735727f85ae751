package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

import java.io.File;

/**
 * One reusable dialog for the app's questions: a message with cancel and OK, or an edit field for
 * a new file name or speaker name. Every show call replaces the callback of the one before. A
 * button closes the dialog before its callback runs, so the callback may show the dialog again;
 * closing it with the back key (where allowed) counts as cancel.
 */
public class MessageShowDialog extends Dialog {

    public interface ClickCallBack {
        void doSure();

        void doCancel();
    }

    public interface EditCallBack {
        void doSure(String text);

        void doCancel();
    }

    private TextView tvTitle;
    private TextView tvMessage;
    private EditText etInput;
    private ClickCallBack clickCallBack;
    private EditCallBack editCallBack;
    /**
     * Extension of the file being renamed, such as ".wav"; the field edits only the part before it.
     */
    private String extension = "";

    public MessageShowDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        DialogViews.setUp(this, createView(context), this::answerCancel);
    }

    private View createView(Context context) {
        LinearLayout panel = DialogViews.panel(context);
        tvTitle = DialogViews.title(context, R.id.dlg_title);
        panel.addView(tvTitle);
        tvMessage = DialogViews.text(context, R.id.dlg_message, 16);
        tvMessage.setPadding(0, 0, 0, DialogViews.dp(context, 12));
        panel.addView(tvMessage);
        etInput = new EditText(context);
        etInput.setId(R.id.dlg_input);
        etInput.setSingleLine(true);
        etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        panel.addView(etInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        DialogViews.addCancelOk(this, panel, this::answerCancel, this::answerSure);
        return panel;
    }

    public void showDialog(String msg, ClickCallBack callBack) {
        showMessage(null, msg, true, callBack);
    }

    /**
     * With cancelable false, only the two buttons close the dialog; the back key does not.
     */
    public void showDialog(String msg, boolean cancelable, ClickCallBack callBack) {
        showMessage(null, msg, cancelable, callBack);
    }

    public void showDialog(String msg, String title, ClickCallBack callBack) {
        showMessage(title, msg, true, callBack);
    }

    /**
     * Rename: the field holds the name of the file at path without its extension, and OK passes
     * back the new name with that extension again, such as "meeting.wav". An empty name is not
     * accepted.
     */
    public void showInputDialog(String title, String path, EditCallBack callBack) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        extension = dot > 0 ? name.substring(dot) : "";
        showEdit(title, dot > 0 ? name.substring(0, dot) : name, true, callBack);
    }

    /**
     * Speaker name: the field starts with the current name, and OK passes back the edited one.
     */
    public void showNameDialog(String title, String name, boolean cancelable, EditCallBack callBack) {
        extension = "";
        showEdit(title, name, cancelable, callBack);
    }

    private void showMessage(String title, String msg, boolean cancelable, ClickCallBack callBack) {
        clickCallBack = callBack;
        editCallBack = null;
        setTitleText(title);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(msg);
        etInput.setVisibility(View.GONE);
        open(cancelable);
    }

    private void showEdit(String title, String text, boolean cancelable, EditCallBack callBack) {
        editCallBack = callBack;
        clickCallBack = null;
        setTitleText(title);
        tvMessage.setVisibility(View.GONE);
        etInput.setVisibility(View.VISIBLE);
        etInput.setText(text == null ? "" : text);
        etInput.setSelection(etInput.getText().length());
        open(cancelable);
    }

    private void setTitleText(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private void open(boolean cancelable) {
        setCancelable(cancelable);
        show();
        DialogViews.setWidth(this, 0.8f);
    }

    private void answerSure() {
        if (editCallBack != null) {
            String text = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            EditCallBack callBack = editCallBack;
            dismiss();
            callBack.doSure(text + extension);
        } else {
            ClickCallBack callBack = clickCallBack;
            dismiss();
            if (callBack != null) {
                callBack.doSure();
            }
        }
    }

    private void answerCancel() {
        if (editCallBack != null) {
            editCallBack.doCancel();
        } else if (clickCallBack != null) {
            clickCallBack.doCancel();
        }
    }

    public boolean isShow() {
        return isShowing();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
