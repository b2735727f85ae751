/*
 * Binds the sync-play screen's views by resource id into the activity's fields and attaches click
 * listeners to twelve of them, all of which forward to the activity's single onViewClicked method.
 * Besides image icons and a Button, the clickable set includes a LinearLayout container and a
 * CircleProgressBar. Lookups run in one pass in the constructor, and the first missing id or wrong
 * view type throws there. The binding keeps separate references to the twelve clickable views so
 * unbind can detach their listeners after nulling the activity's fields. unbind may run once; a
 * second call throws.
 */
package com.caltadex.philips.vtr5102.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.view.CircleProgressBar;

public class SbcSyncPlayActivity_ViewBinding implements Unbinder {
    /**
     * Activity receiving the views. It becomes null after unbind, which marks the binding as
     * cleared.
     */
    private SbcSyncPlayActivity target;
    /**
     * The twelve ...ViewRef fields hold the clickable views so their listeners can be removed in
     * unbind independently of the activity's fields.
     */
    private View imgBackViewRef;
    private View imgSettingViewRef;
    private View editSureViewRef;
    private View tranLayoutViewRef;
    private View syncProViewRef;
    private View syncImgViewRef;
    private View imgRecordViewRef;
    private View imgEditViewRef;
    private View imgAgainViewRef;
    private View imgTtsViewRef;
    private View imgSaveViewRef;
    private View imgShareViewRef;

    public SbcSyncPlayActivity_ViewBinding(SbcSyncPlayActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be set
        // or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public SbcSyncPlayActivity_ViewBinding(final SbcSyncPlayActivity target, View source) {
        // Fields are assigned in the order below. A failing lookup leaves the earlier fields set
        // and the later ones unset.
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, quoting this description, when the id is
        // not under source.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
        imgBackViewRef = view;
        // The debouncing listener ignores a click that arrives too soon after an earlier debounced
        // one, so quick repeat taps trigger the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All clicks share onViewClicked, so that method must branch on v's id for each of
                // the twelve views.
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
        // editSure is bound near the top here and must be a Button, or castView throws.
        view = Utils.findRequiredView(source, R.id.edit_sure, "field 'editSure' and method 'onViewClicked'");
        target.editSure = Utils.castView(view, R.id.edit_sure, "field 'editSure'", Button.class);
        editSureViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Non-clickable views are found and cast together, and the binding keeps no reference to
        // them.
        target.resultLog = Utils.findRequiredViewAsType(source, R.id.resultLog, "field 'resultLog'", TextView.class);
        target.tvSyncPro = Utils.findRequiredViewAsType(source, R.id.tv_sync_pro, "field 'tvSyncPro'", TextView.class);
        target.tvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_original, "field 'tvOriginal'", TextView.class);
        target.logLayout = Utils.findRequiredViewAsType(source, R.id.log_layout, "field 'logLayout'", LinearLayout.class);
        target.recText = Utils.findRequiredViewAsType(source, R.id.rec_text, "field 'recText'", EditText.class);
        target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", RecyclerView.class);
        target.modifyEt = Utils.findRequiredViewAsType(source, R.id.modify_et, "field 'modifyEt'", EditText.class);
        target.modifyLinear = Utils.findRequiredViewAsType(source, R.id.modify_linear, "field 'modifyLinear'", LinearLayout.class);
        target.listViewLayout = Utils.findRequiredViewAsType(source, R.id.listViewLayout, "field 'listViewLayout'", LinearLayout.class);
        target.tvTranslation = Utils.findRequiredViewAsType(source, R.id.tv_translation, "field 'tvTranslation'", TextView.class);
        // The tran_text id is stored in a field named tranEditResult in this activity.
        target.tranEditResult = Utils.findRequiredViewAsType(source, R.id.tran_text, "field 'tranEditResult'", EditText.class);
        // The tran_Layout container is bound as clickable on this screen, so onViewClicked also
        // receives clicks carrying the tran_Layout id.
        view = Utils.findRequiredView(source, R.id.tran_Layout, "field 'tranLayout' and method 'onViewClicked'");
        target.tranLayout = Utils.castView(view, R.id.tran_Layout, "field 'tranLayout'", LinearLayout.class);
        tranLayoutViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sync_pro, "field 'syncPro' and method 'onViewClicked'");
        // castView requires the custom CircleProgressBar type. If the layout declares another
        // class at sync_pro, binding fails here.
        target.syncPro = Utils.castView(view, R.id.sync_pro, "field 'syncPro'", CircleProgressBar.class);
        syncProViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The sync image is clickable alongside the progress bar, and each reports its own id to
        // onViewClicked.
        view = Utils.findRequiredView(source, R.id.sync_img, "field 'syncImg' and method 'onViewClicked'");
        target.syncImg = Utils.castView(view, R.id.sync_img, "field 'syncImg'", ImageView.class);
        syncImgViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The RelativeLayout around the sync views is only looked up; no listener is attached to
        // it.
        target.syncProLayout = Utils.findRequiredViewAsType(source, R.id.syncProLayout, "field 'syncProLayout'", RelativeLayout.class);
        // The record, edit, again, tts, save and share icons below follow the same look-up, cast,
        // keep and listen sequence as the top icons.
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
        view = Utils.findRequiredView(source, R.id.img_save, "field 'imgSave' and method 'onViewClicked'");
        target.imgSave = Utils.castView(view, R.id.img_save, "field 'imgSave'", ImageView.class);
        imgSaveViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The share icon is the last clickable view attached, making twelve listeners in all.
        view = Utils.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onViewClicked'");
        target.imgShare = Utils.castView(view, R.id.img_share, "field 'imgShare'", ImageView.class);
        imgShareViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Final lookup. Only after it succeeds is every field of the activity set.
        target.playLayout = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Reads into a local so the field can be cleared before the activity's fields are nulled
        // through the local.
        SbcSyncPlayActivity target = this.target;
        // Guards against a double unbind by throwing when the binding is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each field the constructor assigned, so the activity keeps no references to these
        // views.
        target.imgBack = null;
        target.imgSetting = null;
        target.editSure = null;
        target.resultLog = null;
        target.tvSyncPro = null;
        target.tvOriginal = null;
        target.logLayout = null;
        target.recText = null;
        target.listview = null;
        target.modifyEt = null;
        target.modifyLinear = null;
        target.listViewLayout = null;
        target.tvTranslation = null;
        target.tranEditResult = null;
        target.tranLayout = null;
        target.syncPro = null;
        target.syncImg = null;
        target.syncProLayout = null;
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

        // Listeners are detached through the binding's own references, since the activity's fields
        // are already null at this point.
        imgBackViewRef.setOnClickListener(null);
        imgBackViewRef = null;
        imgSettingViewRef.setOnClickListener(null);
        imgSettingViewRef = null;
        editSureViewRef.setOnClickListener(null);
        editSureViewRef = null;
        // The container and the sync progress views get their listeners removed just like the
        // icons.
        tranLayoutViewRef.setOnClickListener(null);
        tranLayoutViewRef = null;
        syncProViewRef.setOnClickListener(null);
        syncProViewRef = null;
        syncImgViewRef.setOnClickListener(null);
        syncImgViewRef = null;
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
        // Share is the last of the twelve pairs, matching the twelve listeners attached in the
        // constructor.
        imgShareViewRef.setOnClickListener(null);
        imgShareViewRef = null;
    }
}
