/*
 * Looks up the views of SbcSyncPlayRecordActivity's layout by resource id, stores each in the
 * matching field of the activity, and routes clicks on nine of them to the activity's single
 * onViewClicked method. The constructor does every lookup at once and fails fast if any id is
 * absent or has the wrong widget type, and unbind later undoes that work. Between the two calls
 * the activity's view fields are live. After unbind they are null and the clickable views have no
 * listeners, so each instance serves one bind followed by at most one unbind.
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

public class SbcSyncPlayRecordActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. It also serves as the state flag for unbind, which sets it
   * to null so that a repeated call can be detected.
   */
  private SbcSyncPlayRecordActivity target;

  /**
   * Clickable views are also kept here as plain View references so that unbind can remove their
   * listeners after it has already nulled the target's typed fields.
   */
  private View imgBackView;
  private View imgSettingView;
  private View imgRecordView;
  private View imgEditView;
  private View imgAgainView;
  private View imgTtsView;
  private View imgSaveView;
  private View imgShareView;
  private View editSureView;

  /**
   * Searches from the window's decor view, so the activity must already have called
   * setContentView, or the first required lookup throws.
   */
  public SbcSyncPlayRecordActivity_ViewBinding(SbcSyncPlayRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, for callers whose layout is not the window content. The target is final
   * because every anonymous listener below captures it.
   */
  public SbcSyncPlayRecordActivity_ViewBinding(final SbcSyncPlayRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is not found under source, and the
    // description string names the field and method in that message. The view is fetched untyped
    // first because the same reference is needed both for the cast and for the listener.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    // castView throws if the view is not an ImageView, so changing the widget type in the layout
    // fails here at bind time rather than later inside the activity.
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier debounced click has
    // been released, so a quick double tap does not run onViewClicked twice. Each handler passes
    // in the clicked view, and the activity tells the nine controls apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'onViewClicked'");
    target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
    imgSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without a click handler are looked up and cast in one call, with the same exceptions
    // for a missing id or a wrong type. They are not cached here because there is no listener to
    // remove later.
    target.resultLog = Utils.findRequiredViewAsType(source, R.id.resultLog, "field 'resultLog'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", RecyclerView.class);
    target.modifyEt = Utils.findRequiredViewAsType(source, R.id.modify_et, "field 'modifyEt'", EditText.class);
    target.modifyLinear = Utils.findRequiredViewAsType(source, R.id.modify_linear, "field 'modifyLinear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onViewClicked'");
    target.imgRecord = Utils.castView(view, R.id.img_record, "field 'imgRecord'", ImageView.class);
    imgRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.recordName = Utils.findRequiredViewAsType(source, R.id.recordName, "field 'recordName'", TextView.class);
    target.sbProgramPlay = Utils.findRequiredViewAsType(source, R.id.sb_program_play, "field 'sbProgramPlay'", SeekBar.class);
    target.tvTimePlay = Utils.findRequiredViewAsType(source, R.id.tv_time_play, "field 'tvTimePlay'", TextView.class);
    target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tv_time_total, "field 'tvTimeTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_edit, "field 'imgEdit' and method 'onViewClicked'");
    target.imgEdit = Utils.castView(view, R.id.img_edit, "field 'imgEdit'", ImageView.class);
    imgEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_again, "field 'imgAgain' and method 'onViewClicked'");
    target.imgAgain = Utils.castView(view, R.id.img_again, "field 'imgAgain'", ImageView.class);
    imgAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_tts, "field 'imgTts' and method 'onViewClicked'");
    target.imgTts = Utils.castView(view, R.id.img_tts, "field 'imgTts'", ImageView.class);
    imgTtsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_save, "field 'imgSave' and method 'onViewClicked'");
    target.imgSave = Utils.castView(view, R.id.img_save, "field 'imgSave'", ImageView.class);
    imgSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onViewClicked'");
    target.imgShare = Utils.castView(view, R.id.img_share, "field 'imgShare'", ImageView.class);
    imgShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.playLayout = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", LinearLayout.class);
    target.listViewLayout = Utils.findRequiredViewAsType(source, R.id.listViewLayout, "field 'listViewLayout'", LinearLayout.class);
    // editSure is the only clickable view typed as a Button rather than an ImageView, and it still
    // goes to the same onViewClicked.
    view = Utils.findRequiredView(source, R.id.edit_sure, "field 'editSure' and method 'onViewClicked'");
    target.editSure = Utils.castView(view, R.id.edit_sure, "field 'editSure'", Button.class);
    editSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_original, "field 'tvOriginal'", TextView.class);
    target.tvTranslation = Utils.findRequiredViewAsType(source, R.id.tv_translation, "field 'tvTranslation'", TextView.class);
    target.tranEditText = Utils.findRequiredViewAsType(source, R.id.tran_text, "field 'tranEditText'", EditText.class);
    target.tranLayout = Utils.findRequiredViewAsType(source, R.id.tran_Layout, "field 'tranLayout'", LinearLayout.class);
    target.logLayout = Utils.findRequiredViewAsType(source, R.id.log_layout, "field 'logLayout'", LinearLayout.class);
    target.tvSyncPro = Utils.findRequiredViewAsType(source, R.id.tv_sync_pro, "field 'tvSyncPro'", TextView.class);
    target.recText = Utils.findRequiredViewAsType(source, R.id.rec_text, "field 'recText'", EditText.class);
  }

  @Override
  public void unbind() {
    SbcSyncPlayRecordActivity target = this.target;
    // A second call finds the target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, and the local copy is used for the rest, so any later call sees the bindings
    // as gone.
    this.target = null;

    // Nulling all 26 fields stops the activity from holding view references after unbind. Activity
    // code that touches them afterwards gets a NullPointerException.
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

    // Removing each listener releases the anonymous object that captured the target, so the views
    // no longer reach the activity through it. The cached view reference is then dropped as well.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgSettingView.setOnClickListener(null);
    imgSettingView = null;
    imgRecordView.setOnClickListener(null);
    imgRecordView = null;
    imgEditView.setOnClickListener(null);
    imgEditView = null;
    imgAgainView.setOnClickListener(null);
    imgAgainView = null;
    imgTtsView.setOnClickListener(null);
    imgTtsView = null;
    imgSaveView.setOnClickListener(null);
    imgSaveView = null;
    imgShareView.setOnClickListener(null);
    imgShareView = null;
    editSureView.setOnClickListener(null);
    editSureView = null;
  }
}
