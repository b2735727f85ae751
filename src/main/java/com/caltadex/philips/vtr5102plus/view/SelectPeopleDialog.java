/*
 * Builds a speaker-count question in code: a row of radio buttons for one to five speakers and a
 * box that turns off separation. showPeopleDialog stores the callback, presets the count and
 * clears the box. It must run before OK can give an answer, because it is what guarantees that a
 * button is checked. Ticking the box greys out the buttons, and OK reads the box first. The count
 * is saved for next time only when separation stays on.
 */
package com.caltadex.philips.vtr5102plus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.view.DialogViews;

/**
 * Asked before a recording is transcribed with speaker separation: how many people speak (1 to
 * MAX_PEOPLE, starting at the count chosen last time), or a box for no separation at all. OK
 * reports the count and the box; with the box ticked the count is 1. Cancel, or the back key,
 * reports onCancelClick.
 */
public class SelectPeopleDialog extends Dialog {

    /**
     * The callback set by each showPeopleDialog call replaces the previous one.
     */
    public interface OnSelectPeopleCallBack {
        void onSureClick(int num, boolean noSeparation);

        void onCancelClick();
    }

    /**
     * Fixes both the number of buttons and the accepted range for the remembered count.
     */
    private static final int MAX_PEOPLE = 5;

    private RadioGroup numGroup;
    private CheckBox cbNoPeople;
    private OnSelectPeopleCallBack callBack;

    public SelectPeopleDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        // answerCancel is passed here as the cancel action as well as to the Cancel button below.
        DialogViews.setUp(this, createView(context), this::answerCancel);
    }

    private View createView(Context context) {
        LinearLayout panel = DialogViews.panel(context);
        TextView title = DialogViews.title(context, R.id.dlg_title);
        title.setText(R.string.dlg_speaker_num);
        panel.addView(title);
        numGroup = new RadioGroup(context);
        numGroup.setId(R.id.dlg_people_group);
        numGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 1; i <= MAX_PEOPLE; i++) {
            RadioButton button = new RadioButton(context);
            // The button's id is its count, so the checked id is the answer.
            button.setId(i);
            button.setText(String.valueOf(i));
            button.setTextColor(DialogViews.TEXT_COLOR);
            numGroup.addView(button);
        }
        panel.addView(numGroup);
        cbNoPeople = new CheckBox(context);
        cbNoPeople.setId(R.id.dlg_no_people);
        cbNoPeople.setText(R.string.dlg_no_speaker);
        cbNoPeople.setTextColor(DialogViews.TEXT_COLOR);
        // Buttons are only disabled, not unchecked, so unticking the box brings back the earlier
        // choice.
        cbNoPeople.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < numGroup.getChildCount(); i++) {
                    numGroup.getChildAt(i).setEnabled(!isChecked);
                }
            }
        });
        panel.addView(cbNoPeople);

        DialogViews.addCancelOk(this, panel, this::answerCancel, this::answerSure);
        return panel;
    }

    private void answerCancel() {
        // Before any showPeopleDialog, callBack is null and cancelling reports nothing.
        if (callBack != null) callBack.onCancelClick();
    }

    private void answerSure() {
        boolean noSeparation = cbNoPeople.isChecked();
        // A RadioGroup cannot be emptied by the user, and showPeopleDialog always checks one
        // button, so num is 1 to 5 here.
        int num = noSeparation ? 1 : numGroup.getCheckedRadioButtonId();
        if (!noSeparation) {
            // Skipped when the box is ticked, so the remembered count is not overwritten with 1.
            SharedPreferencesUtils.setPeopleNum(num);
        }
        // The dialog is closed before the callback runs.
        dismiss();
        if (callBack != null) callBack.onSureClick(num, noSeparation);
    }

    public void showPeopleDialog(OnSelectPeopleCallBack callBack) {
        this.callBack = callBack;
        int num = SharedPreferencesUtils.getPeopleNum();
        // An out-of-range stored count is replaced. For example, 0 or 7 fails the 1-to-5 test and
        // checks button 1, while 3 checks button 3.
        numGroup.check(num >= 1 && num <= MAX_PEOPLE ? num : 1);
        // The box is reset on each showing, so the buttons start enabled.
        cbNoPeople.setChecked(false);
        show();
        DialogViews.setWidth(this, 0.8f);
    }

    public void dismissDialog() {
        // Guarded so a call while hidden is a no-op.
        if (isShowing()) {
            dismiss();
        }
    }
}
