/*
 * Finds each view this screen needs in an inflated layout by resource id, stores it in the
 * activity's fields, and attaches click listeners to nine of them. All nine listeners forward to
 * the activity's single onViewClicked method. The constructor does every lookup in one pass, so a
 * missing id or a wrong view type fails at bind time rather than later. The binding keeps its own
 * references to the clickable views so that unbind can detach their listeners after the activity's
 * fields are cleared. unbind works once; a second call throws.
 */
package com.caltadex.philips.vtr5102.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class SbcPlayRecordActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in. unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private SbcPlayRecordActivity target;
    /**
     * Each ...ViewRef field holds the clickable view as found. It is kept apart from the
     * activity's field so unbind can remove the listener even after that field has been nulled.
     */
    private View imgBackViewRef;
    private View imgSettingViewRef;
    private View imgRecordViewRef;
    private View imgEditViewRef;
    private View imgAgainViewRef;
    private View imgTtsViewRef;
    private View imgSaveViewRef;
    private View imgShareViewRef;
    private View editSureViewRef;

    public SbcPlayRecordActivity_ViewBinding(SbcPlayRecordActivity target) {
        // Searches the window's decor view, so this must run after the activity's content view is
        // set; before that, the required lookups find nothing and throw.
        this(target, target.getWindow().getDecorView());
    }

    public SbcPlayRecordActivity_ViewBinding(final SbcPlayRecordActivity target, View source) {
        // source is the root searched for every id. Fields are written in the order below, so if a
        // lookup throws, the fields before it stay assigned and the rest stay unset.
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException if the id is absent under source. The
        // quoted text names both the field and the handler, for that error message.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView and throws with the field
        // description if it is not.
        target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
        imgBackViewRef = view;
        // DebouncingOnClickListener ignores clicks that follow too quickly after an earlier
        // debounced click, so a fast double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every bound click reaches the same onViewClicked, which must tell the views
                // apart by v's id.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'onViewClicked'");
        target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
        imgSettingViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views with no click handler are found and cast in a single call, and no reference to
        // them is kept in the binding.
        target.resultLog = Utils.findRequiredViewAsType(source, R.id.resultLog, "field 'resultLog'", TextView.class);
        target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", RecyclerView.class);
        target.modifyEt = Utils.findRequiredViewAsType(source, R.id.modify_et, "field 'modifyEt'", EditText.class);
        target.modifyLinear = Utils.findRequiredViewAsType(source, R.id.modify_linear, "field 'modifyLinear'", LinearLayout.class);
        // Same pattern as the back and setting icons: look up, cast, keep a reference for unbind,
        // then attach the forwarding listener.
        view = Utils.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onViewClicked'");
        target.imgRecord = Utils.castView(view, R.id.img_record, "field 'imgRecord'", ImageView.class);
        imgRecordViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.recordName = Utils.findRequiredViewAsType(source, R.id.recordName, "field 'recordName'", TextView.class);
        target.sbProgramPlay = Utils.findRequiredViewAsType(source, R.id.sb_program_play, "field 'sbProgramPlay'", SeekBar.class);
        target.tvTimePlay = Utils.findRequiredViewAsType(source, R.id.tv_time_play, "field 'tvTimePlay'", TextView.class);
        target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tv_time_total, "field 'tvTimeTotal'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_edit, "field 'imgEdit' and method 'onViewClicked'");
        target.imgEdit = Utils.castView(view, R.id.img_edit, "field 'imgEdit'", ImageView.class);
        imgEditViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_again, "field 'imgAgain' and method 'onViewClicked'");
        target.imgAgain = Utils.castView(view, R.id.img_again, "field 'imgAgain'", ImageView.class);
        imgAgainViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_tts, "field 'imgTts' and method 'onViewClicked'");
        target.imgTts = Utils.castView(view, R.id.img_tts, "field 'imgTts'", ImageView.class);
        imgTtsViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // From here to the share icon, the bottom-row actions also route to onViewClicked; only
        // the view id distinguishes save from share.
        view = Utils.findRequiredView(source, R.id.img_save, "field 'imgSave' and method 'onViewClicked'");
        target.imgSave = Utils.castView(view, R.id.img_save, "field 'imgSave'", ImageView.class);
        imgSaveViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onViewClicked'");
        target.imgShare = Utils.castView(view, R.id.img_share, "field 'imgShare'", ImageView.class);
        imgShareViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.playLayout = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", LinearLayout.class);
        target.listViewLayout = Utils.findRequiredViewAsType(source, R.id.listViewLayout, "field 'listViewLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.edit_sure, "field 'editSure' and method 'onViewClicked'");
        // editSure is the only clickable view here that must be a Button; any other widget type at
        // edit_sure makes castView throw.
        target.editSure = Utils.castView(view, R.id.edit_sure, "field 'editSure'", Button.class);
        editSureViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_original, "field 'tvOriginal'", TextView.class);
        target.tvTranslation = Utils.findRequiredViewAsType(source, R.id.tv_translation, "field 'tvTranslation'", TextView.class);
        // The tran_text id is stored in a field named tranEditText in this activity.
        target.tranEditText = Utils.findRequiredViewAsType(source, R.id.tran_text, "field 'tranEditText'", EditText.class);
        target.tranLayout = Utils.findRequiredViewAsType(source, R.id.tran_Layout, "field 'tranLayout'", LinearLayout.class);
        target.logLayout = Utils.findRequiredViewAsType(source, R.id.log_layout, "field 'logLayout'", LinearLayout.class);
        target.tvSyncPro = Utils.findRequiredViewAsType(source, R.id.tv_sync_pro, "field 'tvSyncPro'", TextView.class);
        // Last lookup. The binding is complete only once this line succeeds.
        target.recText = Utils.findRequiredViewAsType(source, R.id.rec_text, "field 'recText'", EditText.class);
    }

    @Override
    public void unbind() {
        // Copies to a local so the field can be cleared first and the activity's fields can still
        // be reached through the local.
        SbcPlayRecordActivity target = this.target;
        // A second unbind finds target null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field the constructor assigned, so the activity holds no view references
        // after unbinding.
        target.imgBack = null;
        target.imgSetting = null;
        target.resultLog = null;
        target.listview = null;
        target.modifyEt = null;
        target.modifyLinear = null;
        target.imgRecord = null;
        target.recordName = null;
        target.sbProgramPlay = null;
        target.tvTimePlay = null;
        target.tvTimeTotal = null;
        target.imgEdit = null;
        target.imgAgain = null;
        target.imgTts = null;
        target.imgSave = null;
        target.imgShare = null;
        target.playLayout = null;
        target.listViewLayout = null;
        target.editSure = null;
        target.tvOriginal = null;
        target.tvTranslation = null;
        target.tranEditText = null;
        target.tranLayout = null;
        target.logLayout = null;
        target.tvSyncPro = null;
        target.recText = null;

        // Listeners are removed through the binding's own references, because the activity's
        // fields were already nulled above.
        imgBackViewRef.setOnClickListener(null);
        imgBackViewRef = null;
        imgSettingViewRef.setOnClickListener(null);
        imgSettingViewRef = null;
        imgRecordViewRef.setOnClickListener(null);
        imgRecordViewRef = null;
        imgEditViewRef.setOnClickListener(null);
        imgEditViewRef = null;
        imgAgainViewRef.setOnClickListener(null);
        imgAgainViewRef = null;
        imgTtsViewRef.setOnClickListener(null);
        imgTtsViewRef = null;
        imgSaveViewRef.setOnClickListener(null);
        imgSaveViewRef = null;
        imgShareViewRef.setOnClickListener(null);
        imgShareViewRef = null;
        // editSure was the last listener attached and is the last removed. Each of the nine
        // clickable views bound in the constructor has a matching pair of lines here.
        editSureViewRef.setOnClickListener(null);
        editSureViewRef = null;
    }
}
