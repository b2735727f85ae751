/*
 * Looks up the activity's views by resource ID in a given root view, stores each one in the
 * matching field of a PlayRecord2Activity, and attaches click handlers to ten of them. The
 * constructor runs first: it assigns the fields and registers the listeners in the order they
 * appear. unbind() is called once afterwards to undo this. It clears the activity's fields,
 * removes the listeners and drops this object's own references. Every registered listener sends
 * its click to the activity's single onViewClicked(View) method.
 */
package com.caltadex.philips.vtr5102plus.ui;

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

public class PlayRecord2Activity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(). Setting it to null marks this binding as cleared, so
   * a second unbind() call can be detected.
   */
  private PlayRecord2Activity target;

  /**
   * Each of the ten View fields keeps a clickable view as a plain View so that unbind() can remove
   * its listener. They are needed even if the activity later overwrites its own typed field.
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

  private View tranLayoutView;

  /**
   * Uses the window's decor view as the search root, so a resource ID anywhere in the activity's
   * content can be found.
   */
  public PlayRecord2Activity_ViewBinding(PlayRecord2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A lookup or cast can fail partway through and throw. If that happens, the fields and listeners
   * set before the failure stay in place, because this constructor undoes nothing.
   */
  public PlayRecord2Activity_ViewBinding(final PlayRecord2Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the ID is absent from source. The
    // description string names the field and the method in that error message.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    // castView checks that the found view really is an ImageView and throws, again using the
    // description, if it has another class.
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled. It captures target, so the view keeps the activity reachable until unbind()
    // detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten listeners call the same method with the clicked view. onViewClicked therefore
        // has to tell them apart, for example by v.getId().
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'onViewClicked'");
    target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
    imgSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are looked up and cast in one step. No extra View field is kept
    // for them, because unbind() has no listener to remove from them.
    target.resultLog = Utils.findRequiredViewAsType(source, R.id.resultLog, "field 'resultLog'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", RecyclerView.class);
    target.modifyEt = Utils.findRequiredViewAsType(source, R.id.modify_et, "field 'modifyEt'", EditText.class);
    target.modifyLinear = Utils.findRequiredViewAsType(source, R.id.modify_linear, "field 'modifyLinear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onViewClicked'");
    target.imgRecord = Utils.castView(view, R.id.img_record, "field 'imgRecord'", ImageView.class);
    imgRecordView = view;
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
    imgEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_again, "field 'imgAgain' and method 'onViewClicked'");
    target.imgAgain = Utils.castView(view, R.id.img_again, "field 'imgAgain'", ImageView.class);
    imgAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_tts, "field 'imgTts' and method 'onViewClicked'");
    target.imgTts = Utils.castView(view, R.id.img_tts, "field 'imgTts'", ImageView.class);
    imgTtsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_save, "field 'imgSave' and method 'onViewClicked'");
    target.imgSave = Utils.castView(view, R.id.img_save, "field 'imgSave'", ImageView.class);
    imgSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onViewClicked'");
    target.imgShare = Utils.castView(view, R.id.img_share, "field 'imgShare'", ImageView.class);
    imgShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.playLayout = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", LinearLayout.class);
    target.listViewLayout = Utils.findRequiredViewAsType(source, R.id.listViewLayout, "field 'listViewLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_sure, "field 'editSure' and method 'onViewClicked'");
    // Unlike the image views, edit_sure must be a Button, or the cast fails.
    target.editSure = Utils.castView(view, R.id.edit_sure, "field 'editSure'", Button.class);
    editSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_original, "field 'tvOriginal'", TextView.class);
    target.tvTranslation = Utils.findRequiredViewAsType(source, R.id.tv_translation, "field 'tvTranslation'", TextView.class);
    target.tranText = Utils.findRequiredViewAsType(source, R.id.tran_text, "field 'tranText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tran_Layout, "field 'tranLayout' and method 'onViewClicked'");
    // tran_Layout is a LinearLayout container, yet it gets the same click handling as the image
    // buttons.
    target.tranLayout = Utils.castView(view, R.id.tran_Layout, "field 'tranLayout'", LinearLayout.class);
    tranLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.logLayout = Utils.findRequiredViewAsType(source, R.id.log_layout, "field 'logLayout'", LinearLayout.class);
    // tv_sync_pro is the last required lookup. The constructor has succeeded only if it gets past
    // this line.
    target.tvSyncPro = Utils.findRequiredViewAsType(source, R.id.tv_sync_pro, "field 'tvSyncPro'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local variable so the field can be cleared before the activity's views
    // are released.
    PlayRecord2Activity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets every field that the constructor filled to null, so the activity no longer holds views
    // from a layout that may have been torn down.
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
    target.tranText = null;
    target.tranLayout = null;
    target.logLayout = null;
    target.tvSyncPro = null;

    // Removes each listener before dropping the view. The anonymous listeners reference the
    // activity, so views that outlive this binding would otherwise keep it alive and could still
    // deliver clicks.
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
    tranLayoutView.setOnClickListener(null);
    tranLayoutView = null;
  }
}
