/*
 * Connects SettingActivity's view fields and click handling to its layout. The constructor looks
 * up each required view by id and casts it into the matching field of the activity. For eleven of
 * those views it installs a debounced click listener that forwards every click to the activity's
 * single onViewClicked(View), which can tell the source apart by the view's id. The clickable
 * views are also kept in this object's own fields so that unbind() can later detach their
 * listeners. After unbind(), which may run only once, all twenty bound fields of the activity are
 * null.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views. unbind() sets it to null, and that null is how a second
   * unbind() call is detected.
   */
  private SettingActivity target;

  /**
   * Each view that got a click listener is held in one of these fields. They are read only in
   * unbind(), to clear the listeners after the activity's own references have been nulled.
   */
  private View view2131296447;

  private View view2131296486;

  private View view2131296489;

  private View view2131296484;

  private View view2131296481;

  private View view2131296490;

  private View view2131296479;

  private View view2131296480;

  private View view2131296478;

  private View view2131296386;

  private View view2131296485;

  /**
   * Binds against the window's decor view, so ids are searched across the whole activity window.
   * This needs setContentView to have run first, otherwise every required lookup fails.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException, quoting the field description string, if
   * the id is missing from source. castView also throws if the view is not the expected widget
   * class. So a renamed or retyped layout element fails here rather than later as a null field.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Steps for a clickable view: look it up once, cast it into the activity field, remember it
    // for unbind(), then attach the listener.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    view2131296447 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks. The raw View p0 is passed on
    // unchanged so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views like this text view get no listener and therefore no field in this class.
    target.recordType = Utils.findRequiredViewAsType(source, R.id.record_type, "field 'recordType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_record_type, "field 'layoutRecordType' and method 'onViewClicked'");
    target.layoutRecordType = Utils.castView(view, R.id.layout_record_type, "field 'layoutRecordType'", RelativeLayout.class);
    view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // imgOn and imgOff are bound on their own; only layoutSwitch carries the click listener.
    target.imgOn = Utils.findRequiredViewAsType(source, R.id.img_on, "field 'imgOn'", ImageView.class);
    target.imgOff = Utils.findRequiredViewAsType(source, R.id.img_off, "field 'imgOff'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_switch, "field 'layoutSwitch' and method 'onViewClicked'");
    target.layoutSwitch = Utils.castView(view, R.id.layout_switch, "field 'layoutSwitch'", LinearLayout.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutLight = Utils.findRequiredViewAsType(source, R.id.layout_light, "field 'layoutLight'", RelativeLayout.class);
    target.playType = Utils.findRequiredViewAsType(source, R.id.play_type, "field 'playType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_play, "field 'layoutPlay' and method 'onViewClicked'");
    target.layoutPlay = Utils.castView(view, R.id.layout_play, "field 'layoutPlay'", RelativeLayout.class);
    view2131296484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lightTime = Utils.findRequiredViewAsType(source, R.id.light_time, "field 'lightTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_back_light, "field 'layoutBackLight' and method 'onViewClicked'");
    target.layoutBackLight = Utils.castView(view, R.id.layout_back_light, "field 'layoutBackLight'", RelativeLayout.class);
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_time, "field 'layoutTime' and method 'onViewClicked'");
    target.layoutTime = Utils.castView(view, R.id.layout_time, "field 'layoutTime'", RelativeLayout.class);
    view2131296490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.deviceSize = Utils.findRequiredViewAsType(source, R.id.device_size, "field 'deviceSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_app_guide, "field 'layoutAppGuide' and method 'onViewClicked'");
    target.layoutAppGuide = Utils.castView(view, R.id.layout_app_guide, "field 'layoutAppGuide'", RelativeLayout.class);
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_app_update, "field 'layoutAppUpdate' and method 'onViewClicked'");
    target.layoutAppUpdate = Utils.castView(view, R.id.layout_app_update, "field 'layoutAppUpdate'", RelativeLayout.class);
    view2131296480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_about, "field 'layoutAbout' and method 'onViewClicked'");
    target.layoutAbout = Utils.castView(view, R.id.layout_about, "field 'layoutAbout'", RelativeLayout.class);
    view2131296478 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // disDevices is the one Button here. If the layout declares another widget type under this id,
    // castView throws.
    view = Utils.findRequiredView(source, R.id.dis_devices, "field 'disDevices' and method 'onViewClicked'");
    target.disDevices = Utils.castView(view, R.id.dis_devices, "field 'disDevices'", Button.class);
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recordQuality = Utils.findRequiredViewAsType(source, R.id.record_quality, "field 'recordQuality'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_record_quality, "field 'layoutRecordQuality' and method 'onViewClicked'");
    target.layoutRecordQuality = Utils.castView(view, R.id.layout_record_quality, "field 'layoutRecordQuality'", RelativeLayout.class);
    view2131296485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls the activity's fields first, then removes every listener. The anonymous listeners
   * capture target, so detaching them stops the views from keeping the activity reachable.
   */
  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.recordType = null;
    target.layoutRecordType = null;
    target.imgOn = null;
    target.imgOff = null;
    target.layoutSwitch = null;
    target.layoutLight = null;
    target.playType = null;
    target.layoutPlay = null;
    target.lightTime = null;
    target.layoutBackLight = null;
    target.layoutTime = null;
    target.deviceSize = null;
    target.layoutAppGuide = null;
    target.versionName = null;
    target.layoutAppUpdate = null;
    target.layoutAbout = null;
    target.disDevices = null;
    target.recordQuality = null;
    target.layoutRecordQuality = null;

    // All eleven listener fields are non-null here because the constructor assigns each of them
    // before it can return.
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296480.setOnClickListener(null);
    view2131296480 = null;
    view2131296478.setOnClickListener(null);
    view2131296478 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
    view2131296485.setOnClickListener(null);
    view2131296485 = null;
  }
}
