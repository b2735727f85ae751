/*
 * Binds the RecordingFragment's status labels, recording controls and container views from a
 * source view into the fragment's fields. Seven of them, including the start, pause and stop
 * images, get debouncing listeners that all forward to the fragment's OnClick. unbind nulls the
 * fourteen fragment fields and then detaches the seven listeners, and it throws if it has already
 * run.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class RecordingFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value here marks the bindings as already cleared.
   */
  private RecordingFragment target;

  /**
   * The seven view2131… fields hold the clickable views, so unbind can detach their listeners once
   * the fragment's fields are gone.
   */
  private View view2131296647;

  private View view2131296379;

  private View view2131296720;

  private View view2131296378;

  private View view2131296455;

  private View view2131296454;

  private View view2131296456;

  public RecordingFragment_ViewBinding(final RecordingFragment target, View source) {
    this.target = target;

    View view;
    // A missing setting_tv view, or one that is not a TextView, makes findRequiredView or castView
    // throw with the quoted description, and binding stops there.
    view = Utils.findRequiredView(source, R.id.setting_tv, "field 'settingTv' and method 'OnClick'");
    target.settingTv = Utils.castView(view, R.id.setting_tv, "field 'settingTv'", TextView.class);
    view2131296647 = view;
    // The anonymous listener captures target, so this view keeps the fragment reachable until
    // unbind clears it. Repeated rapid clicks are dropped by the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view in this binding calls this same OnClick, which receives the clicked
        // view and must branch on it.
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_tv, "field 'deviceTv' and method 'OnClick'");
    target.deviceTv = Utils.castView(view, R.id.device_tv, "field 'deviceTv'", TextView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The test field is bound and made clickable like the other controls, using the same OnClick
    // route.
    view = Utils.findRequiredView(source, R.id.test, "field 'test' and method 'OnClick'");
    target.test = Utils.castView(view, R.id.test, "field 'test'", TextView.class);
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_status, "field 'deviceStatus' and method 'OnClick'");
    target.deviceStatus = Utils.castView(view, R.id.device_status, "field 'deviceStatus'", TextView.class);
    view2131296378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // recordingRing, timeTv and layoutRecording are only looked up and type-checked; they get no
    // listener and no stored field here.
    target.recordingRing = Utils.findRequiredViewAsType(source, R.id.recording_ring, "field 'recordingRing'", ImageView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.layoutRecording = Utils.findRequiredViewAsType(source, R.id.layout_recording, "field 'layoutRecording'", LinearLayout.class);
    // The start, pause and stop images are each checked as ImageView and each gets its own
    // listener; all three still end in the same OnClick.
    view = Utils.findRequiredView(source, R.id.img_record_start, "field 'imgRecordStart' and method 'OnClick'");
    target.imgRecordStart = Utils.castView(view, R.id.img_record_start, "field 'imgRecordStart'", ImageView.class);
    view2131296455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_record_pause, "field 'imgRecordPause' and method 'OnClick'");
    target.imgRecordPause = Utils.castView(view, R.id.img_record_pause, "field 'imgRecordPause'", ImageView.class);
    view2131296454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // recordLeft is bound between the pause and stop images, but this order has no effect beyond
    // which failure is reported first when several views are missing.
    target.recordLeft = Utils.findRequiredViewAsType(source, R.id.record_left, "field 'recordLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_record_stop, "field 'imgRecordStop' and method 'OnClick'");
    target.imgRecordStop = Utils.castView(view, R.id.img_record_stop, "field 'imgRecordStop'", ImageView.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.recordRight = Utils.findRequiredViewAsType(source, R.id.record_right, "field 'recordRight'", TextView.class);
    // mainView is kept as a plain View, so no type check is made.
    target.mainView = Utils.findRequiredView(source, R.id.main_view, "field 'mainView'");
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordingFragment target = this.target;
    // Clearing this.target right after this check makes a second call to unbind fail here instead
    // of touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all fourteen fragment fields lets their views be freed even if the fragment itself
    // lives on.
    target.settingTv = null;
    target.deviceTv = null;
    target.test = null;
    target.deviceStatus = null;
    target.recordingRing = null;
    target.timeTv = null;
    target.layoutRecording = null;
    target.imgRecordStart = null;
    target.imgRecordPause = null;
    target.recordLeft = null;
    target.imgRecordStop = null;
    target.recordRight = null;
    target.mainView = null;
    target.deviceName = null;

    // Each listener is set to null before its field is cleared; the fragment's own fields are
    // already null, so the stored views are the only way to reach them.
    view2131296647.setOnClickListener(null);
    view2131296647 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
    view2131296378.setOnClickListener(null);
    view2131296378 = null;
    view2131296455.setOnClickListener(null);
    view2131296455 = null;
    view2131296454.setOnClickListener(null);
    view2131296454 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
  }
}
