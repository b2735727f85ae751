/*
 * Connects RecordingFragment to its layout. The constructor finds each required view in source by
 * id and stores it in the fragment's matching field. For the five clickable views it also keeps
 * the view and attaches a listener that forwards taps to onViewClicked. unbind reverses both steps
 * and must be called only once per binding.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class RecordingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards marks the bindings as cleared.
   */
  private RecordingFragment target;

  /**
   * Keeps the setting_tv view so unbind can remove its listener. The next four fields do the same
   * for device_tv, img_record_start, img_record_stop and test.
   */
  private View view2131296647;

  private View view2131296379;

  private View view2131296455;

  private View view2131296456;

  private View view2131296720;

  @UiThread
  public RecordingFragment_ViewBinding(final RecordingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and castView throws if the view is
    // not a TextView. The quoted text names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.setting_tv, "field 'settingTv' and method 'onViewClicked'");
    target.settingTv = Utils.castView(view, R.id.setting_tv, "field 'settingTv'", TextView.class);
    view2131296647 = view;
    // A DebouncingOnClickListener drops a tap that comes right after another, then passes the
    // clicked view on, so onViewClicked can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_tv, "field 'deviceTv' and method 'onViewClicked'");
    target.deviceTv = Utils.castView(view, R.id.device_tv, "field 'deviceTv'", TextView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and type-checked in one step.
    target.deviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatus'", TextView.class);
    target.recordingRing = Utils.findRequiredViewAsType(source, R.id.recording_ring, "field 'recordingRing'", ImageView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.layoutRecording = Utils.findRequiredViewAsType(source, R.id.layout_recording, "field 'layoutRecording'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_record_start, "field 'imgRecordStart' and method 'onViewClicked'");
    target.imgRecordStart = Utils.castView(view, R.id.img_record_start, "field 'imgRecordStart'", ImageView.class);
    view2131296455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recordLeft = Utils.findRequiredViewAsType(source, R.id.record_left, "field 'recordLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_record_stop, "field 'imgRecordStop' and method 'onViewClicked'");
    target.imgRecordStop = Utils.castView(view, R.id.img_record_stop, "field 'imgRecordStop'", ImageView.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recordRight = Utils.findRequiredViewAsType(source, R.id.record_right, "field 'recordRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.test, "field 'test' and method 'onViewClicked'");
    target.test = Utils.castView(view, R.id.test, "field 'test'", TextView.class);
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.btElectric = Utils.findRequiredViewAsType(source, R.id.btElectric, "field 'btElectric'", ImageView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", RelativeLayout.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordingFragment target = this.target;
    // A second call fails here instead of silently clearing an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first so any later unbind call hits the check above.
    this.target = null;

    target.settingTv = null;
    target.deviceTv = null;
    target.deviceStatus = null;
    target.recordingRing = null;
    target.timeTv = null;
    target.layoutRecording = null;
    target.imgRecordStart = null;
    target.recordLeft = null;
    target.imgRecordStop = null;
    target.recordRight = null;
    target.test = null;
    target.btElectric = null;
    target.statusLayout = null;
    target.deviceName = null;

    // Listeners are removed so the views no longer hold a reference back to the fragment through
    // the forwarding listener.
    view2131296647.setOnClickListener(null);
    view2131296647 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296455.setOnClickListener(null);
    view2131296455 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
  }
}
