/*
 * Builds the settings panel in code: two language rows, two switch rows and the cancel/OK pair,
 * with the value TextViews and switches kept in fields. The switch states live in tranChecked and
 * peopleChecked. They are loaded from SharedPreferencesUtils when the dialog is built and copied
 * onto the switches each time showDialog runs, so toggles made in a cancelled dialog are dropped
 * on the next open. showDialog must come before any OK, since it sets callBack, showPeople and the
 * texts restore falls back to.
 */
package com.caltadex.philips.vtr5102plus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.view.DialogViews;

/**
 * Transcription settings: the recognition language and the translation language (a tap on either
 * asks the owner to pick one, through onLangClick 0 or 1, and the owner writes the choice back with
 * setRecText / setTranText), a translation switch and, where the screen transcribes files, a
 * speaker separation switch. OK closes the dialog, stores the switches (SharedPreferencesUtils
 * saveRecTran, and savePeopleRec when that switch is shown) and reports the languages and
 * switches. Cancel or the back key puts back what the dialog showed when it opened.
 */
public class TranDialog extends Dialog {

    /**
     * Implemented by the screen that opens the dialog; which is 0 for the recognition row and 1
     * for the translation row.
     */
    public interface LangCallBack {
        void onLangClick(int which);

        /**
         * recText and tranText are the texts the two value views show when OK is pressed.
         */
        void onSureClick(String recText, String tranText, boolean isPeopleRec, boolean isTran);
    }

    private TextView tvTitle;
    private TextView tvRec;
    private TextView tvTran;
    private LinearLayout peopleRow;
    private Switch swPeople;
    private Switch swTran;
    private LangCallBack callBack;
    private boolean tranChecked;
    private boolean peopleChecked;
    private boolean showPeople;
    /**
     * The language texts captured by showDialog, which restore writes back; they stay empty until
     * the first showDialog.
     */
    private CharSequence openRec = "";
    private CharSequence openTran = "";

    public TranDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        tranChecked = SharedPreferencesUtils.getRecTran();
        peopleChecked = SharedPreferencesUtils.getPeopleRec();
        // The preferences are read before createView runs, so the fields already hold the stored
        // states when the switches are made.
        DialogViews.setUp(this, createView(context), this::restore);
    }

    private View createView(Context context) {
        LinearLayout panel = DialogViews.panel(context);
        tvTitle = DialogViews.title(context, R.id.dlg_title);
        panel.addView(tvTitle);

        // The returned value views are where setRecText and setTranText write; the last argument
        // is the which later sent to onLangClick.
        tvRec = addLangRow(context, panel, R.string.rec_lang, R.id.dlg_rec_lang, 0);
        tvTran = addLangRow(context, panel, R.string.translation_lang, R.id.dlg_tran_lang, 1);

        swPeople = new Switch(context);
        swPeople.setId(R.id.dlg_speaker_switch);
        // The speaker row is kept in a field so showDialog can hide it; it sits above the
        // translation switch.
        peopleRow = addSwitchRow(context, panel, R.string.dlg_speaker_switch, swPeople);
        swTran = new Switch(context);
        swTran.setId(R.id.dlg_tran_switch);
        addSwitchRow(context, panel, R.string.dlg_tran_switch, swTran);

        DialogViews.addCancelOk(this, panel, this::restore, this::answerSure);
        return panel;
    }

    private void answerSure() {
        // The translation switch is always read and saved. The speaker switch is read only when
        // its row was shown; otherwise peopleChecked keeps its stored value, and that is what
        // onSureClick reports.
        tranChecked = swTran.isChecked();
        SharedPreferencesUtils.saveRecTran(tranChecked);
        if (showPeople) {
            peopleChecked = swPeople.isChecked();
            SharedPreferencesUtils.savePeopleRec(peopleChecked);
        }
        // dismiss comes before the callback, so the dialog is already closed when onSureClick
        // runs.
        dismiss();
        if (callBack != null) {
            callBack.onSureClick(tvRec.getText().toString(), tvTran.getText().toString(),
                    peopleChecked, tranChecked);
        }
    }

    private TextView addLangRow(Context context, LinearLayout panel, int label, int valueId, final int which) {
        LinearLayout row = DialogViews.row(context);
        int pad = DialogViews.dp(context, 10);
        row.setPadding(0, pad, 0, pad);
        TextView tvLabel = DialogViews.text(context, View.NO_ID, 15);
        tvLabel.setText(label);
        // Width 0 with weight 1 gives the label the spare width, pushing the value to the row's
        // right end.
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvValue = DialogViews.text(context, valueId, 15);
        tvValue.setTextColor(DialogViews.ACCENT_COLOR);
        row.addView(tvValue);
        row.setClickable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) callBack.onLangClick(which);
            }
        };
        row.setOnClickListener(listener);
        // The row and the value share one listener, so a tap on either sends the same which.
        tvValue.setOnClickListener(listener);
        panel.addView(row);
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // A 1-pixel, full-width divider under each language row.
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return tvValue;
    }

    private LinearLayout addSwitchRow(Context context, LinearLayout panel, int label, Switch sw) {
        LinearLayout row = DialogViews.row(context);
        int pad = DialogViews.dp(context, 6);
        row.setPadding(0, pad, 0, pad);
        TextView tvLabel = DialogViews.text(context, View.NO_ID, 15);
        tvLabel.setText(label);
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(sw);
        panel.addView(row);
        return row;
    }

    /**
     * showPeople shows the speaker separation switch.
     */
    public void showDialog(String title, boolean showPeople, LangCallBack callBack) {
        this.callBack = callBack;
        this.showPeople = showPeople;
        tvTitle.setText(title);
        // GONE also removes the row's space from the panel.
        peopleRow.setVisibility(showPeople ? View.VISIBLE : View.GONE);
        swPeople.setChecked(peopleChecked);
        swTran.setChecked(tranChecked);
        // A snapshot is taken at each open, so language picks made while this dialog is up are
        // undone by restore if it is cancelled.
        openRec = tvRec.getText();
        openTran = tvTran.getText();
        show();
        DialogViews.setWidth(this, 0.85f);
    }

    private void restore() {
        tvRec.setText(openRec);
        tvTran.setText(openTran);
    }

    public void setRecText(String text) {
        tvRec.setText(text);
    }

    public void setTranText(String text) {
        tvTran.setText(text);
    }

    /**
     * The translation switch's state for the next time the dialog opens.
     */
    public void setTranCheck(boolean check) {
        // Nothing is saved to preferences here; only OK saves. The switch shows the change at
        // once, and the next showDialog copies tranChecked onto it again.
        tranChecked = check;
        swTran.setChecked(check);
    }

    public void dismissDialog() {
        // The check makes the call a no-op on a dialog that is not showing.
        if (isShowing()) {
            dismiss();
        }
    }
}
