/*
 * Connects MainActivity's layout to its fields and click handler through ButterKnife's Utils
 * lookups. The constructor finds each required view by id and assigns it straight into the target;
 * for the four tab containers it also keeps the view in its own field and attaches a debouncing
 * listener that forwards to target.OnClick. unbind works once: it clears every target field it set
 * and detaches the four listeners, and a second call throws. The one-argument constructor searches
 * the window's decor view, so the content view must already be set.
 */
package com.caltadex.philips.vtr5102.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

/**
 * Binds MainActivity's tab views and sends clicks on the four main_ containers to its OnClick.
 * The target's fields are assigned directly, so they cannot be private. activity_main is shared with
 * MainPlusActivity, so the ids are the ones its binding looks up.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; set to null by unbind, which is how a repeated
   * call is detected.
   */
  private MainActivity target;

  /**
   * Kept apart from the target's fields so unbind can still reach these views to remove their
   * listeners after those fields are nulled.
   */
  private View mainRecordingView;
  private View mainTranFileView;
  private View mainRecordFileView;
  private View mainSyncFileView;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the field and method in that error; castView fails the same way if the view is not a
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.main_recording, "field 'mainRecording' and method 'OnClick'");
    target.mainRecording = Utils.castView(view, R.id.main_recording, "field 'mainRecording'", LinearLayout.class);
    mainRecordingView = view;
    // All four containers share OnClick, which tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_tranFile, "field 'mainTranFile' and method 'OnClick'");
    target.mainTranFile = Utils.castView(view, R.id.main_tranFile, "field 'mainTranFile'", LinearLayout.class);
    mainTranFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_recordFile, "field 'mainRecordFile' and method 'OnClick'");
    target.mainRecordFile = Utils.castView(view, R.id.main_recordFile, "field 'mainRecordFile'", LinearLayout.class);
    mainRecordFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // The sync container fills the field mainRecordMy; id and field names differ here and in the
    // recordMy and imgRecordMy lookups below, so search by id rather than by field name.
    view = Utils.findRequiredView(source, R.id.main_syncFile, "field 'mainRecordMy' and method 'OnClick'");
    target.mainRecordMy = Utils.castView(view, R.id.main_syncFile, "field 'mainRecordMy'", LinearLayout.class);
    mainSyncFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // These text and image views only get fields, no listeners, so unbind nulls them but has
    // nothing to detach for them.
    target.recording = Utils.findRequiredViewAsType(source, R.id.recording, "field 'recording'", TextView.class);
    target.tranFile = Utils.findRequiredViewAsType(source, R.id.tranFile, "field 'tranFile'", TextView.class);
    target.recordFile = Utils.findRequiredViewAsType(source, R.id.recordFile, "field 'recordFile'", TextView.class);
    target.recordMy = Utils.findRequiredViewAsType(source, R.id.syncFile, "field 'recordMy'", TextView.class);
    target.imgRecording = Utils.findRequiredViewAsType(source, R.id.img_recording, "field 'imgRecording'", ImageView.class);
    target.imgTranFile = Utils.findRequiredViewAsType(source, R.id.img_tranFile, "field 'imgTranFile'", ImageView.class);
    target.imgRecordFile = Utils.findRequiredViewAsType(source, R.id.img_recordFile, "field 'imgRecordFile'", ImageView.class);
    target.imgRecordMy = Utils.findRequiredViewAsType(source, R.id.img_syncFile, "field 'imgRecordMy'", ImageView.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is cleared before anything else, so a second unbind reaches this throw instead of
    // touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainRecording = null;
    target.mainTranFile = null;
    target.mainRecordFile = null;
    target.mainRecordMy = null;
    target.recording = null;
    target.tranFile = null;
    target.recordFile = null;
    target.recordMy = null;
    target.imgRecording = null;
    target.imgTranFile = null;
    target.imgRecordFile = null;
    target.imgRecordMy = null;
    target.mainContent = null;

    // Removing each listener drops its reference to the target, so the views no longer call into
    // an activity whose fields are now null.
    mainRecordingView.setOnClickListener(null);
    mainRecordingView = null;
    mainTranFileView.setOnClickListener(null);
    mainTranFileView = null;
    mainRecordFileView.setOnClickListener(null);
    mainRecordFileView = null;
    mainSyncFileView.setOnClickListener(null);
    mainSyncFileView = null;
  }
}
