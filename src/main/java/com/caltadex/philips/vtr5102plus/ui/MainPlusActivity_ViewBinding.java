/*
 * Connects MainPlusActivity to its layout: a content frame plus four clickable rows for recording,
 * translated files, recorded files and synced files, each with an icon and a label. The
 * constructor looks up every view, stores it in the activity's fields, and gives each of the four
 * rows a debounced listener. All four forward to the same onViewClicked, which therefore has to
 * tell the rows apart by the clicked view. unbind clears the same fields and listeners and may run
 * only once.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class MainPlusActivity_ViewBinding implements Unbinder {
  private MainPlusActivity target;

  private View mainRecordingView;
  private View mainTranFileView;
  private View mainRecordFileView;
  private View mainSyncFileView;

  /**
   * Uses the decor view, so it must run after setContentView; the two-argument constructor accepts
   * a different root.
   */
  public MainPlusActivity_ViewBinding(MainPlusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainPlusActivity_ViewBinding(final MainPlusActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts the view. A missing id or a view of another
    // class throws an exception that names the field.
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", FrameLayout.class);
    target.imgRecording = Utils.findRequiredViewAsType(source, R.id.img_recording, "field 'imgRecording'", ImageView.class);
    target.recording = Utils.findRequiredViewAsType(source, R.id.recording, "field 'recording'", TextView.class);
    // Each row is looked up once as a plain View, kept for unbind, and then cast for the field.
    view = Utils.findRequiredView(source, R.id.main_recording, "field 'mainRecording' and method 'onViewClicked'");
    target.mainRecording = Utils.castView(view, R.id.main_recording, "field 'mainRecording'", LinearLayout.class);
    mainRecordingView = view;
    // The listener passes on the clicked view p0, so onViewClicked receives the row itself rather
    // than the icon or label inside it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The same pattern repeats for the remaining rows, so changing a layout id means changing both
    // the lookup and the cast arguments.
    target.imgTranFile = Utils.findRequiredViewAsType(source, R.id.img_tranFile, "field 'imgTranFile'", ImageView.class);
    target.tranFile = Utils.findRequiredViewAsType(source, R.id.tranFile, "field 'tranFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_tranFile, "field 'mainTranFile' and method 'onViewClicked'");
    target.mainTranFile = Utils.castView(view, R.id.main_tranFile, "field 'mainTranFile'", LinearLayout.class);
    mainTranFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgRecordFile = Utils.findRequiredViewAsType(source, R.id.img_recordFile, "field 'imgRecordFile'", ImageView.class);
    target.recordFile = Utils.findRequiredViewAsType(source, R.id.recordFile, "field 'recordFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_recordFile, "field 'mainRecordFile' and method 'onViewClicked'");
    target.mainRecordFile = Utils.castView(view, R.id.main_recordFile, "field 'mainRecordFile'", LinearLayout.class);
    mainRecordFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgSyncFile = Utils.findRequiredViewAsType(source, R.id.img_syncFile, "field 'imgSyncFile'", ImageView.class);
    target.syncFile = Utils.findRequiredViewAsType(source, R.id.syncFile, "field 'syncFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_syncFile, "field 'mainSyncFile' and method 'onViewClicked'");
    target.mainSyncFile = Utils.castView(view, R.id.main_syncFile, "field 'mainSyncFile'", LinearLayout.class);
    mainSyncFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainPlusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind throw.
    this.target = null;

    // Fields are nulled so that the activity stops holding its views after unbinding.
    target.mainContent = null;
    target.imgRecording = null;
    target.recording = null;
    target.mainRecording = null;
    target.imgTranFile = null;
    target.tranFile = null;
    target.mainTranFile = null;
    target.imgRecordFile = null;
    target.recordFile = null;
    target.mainRecordFile = null;
    target.imgSyncFile = null;
    target.syncFile = null;
    target.mainSyncFile = null;

    // Listeners are removed because the row views can outlive the binding and would otherwise
    // still call into the activity.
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
