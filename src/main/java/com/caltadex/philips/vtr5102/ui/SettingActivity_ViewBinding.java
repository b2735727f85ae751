/*
 * Wires SettingActivity's settings layout to its fields through ButterKnife's Utils lookups. The
 * constructor looks up every required view by id in source and assigns it into the target; ten of
 * them are also kept in this object's own fields and given a debouncing listener that forwards the
 * clicked view to target.OnClick. Display-only views such as lightTime, recordType and deviceSize
 * get a field but no listener. unbind works once: it nulls the target's fields, then removes and
 * forgets the ten listeners, and a second call throws.
 */
package com.caltadex.philips.vtr5102.ui;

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

/**
 * Binds SettingActivity's view fields and sends clicks on its ten tappable views to its OnClick.
 * The target's fields are assigned directly, so they cannot be private.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state marks the binding as cleared.
   */
  private SettingActivity target;

  /**
   * One field per clickable view, ten in all, kept so unbind can remove their listeners after the
   * target's own fields are set to null.
   */
  private View imgBackView;
  private View layoutBackLightView;
  private View layoutRecordTypeView;
  private View layoutPlayView;
  private View layoutAboutView;
  private View layoutAppGuideView;
  private View layoutSwitchView;
  private View layoutAppUpdateView;
  private View layoutTimeView;
  private View disDevicesView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this constructor runs or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the field and method from this
    // description string; castView throws if the view is not of the given class.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'OnClick'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // Every clickable view shares OnClick, which tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back_light, "field 'layoutBackLight' and method 'OnClick'");
    target.layoutBackLight = Utils.castView(view, R.id.layout_back_light, "field 'layoutBackLight'", RelativeLayout.class);
    layoutBackLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // These lookups are interleaved with the clickable ones but take no clicks, so they have no
    // entry among the listener fields or in unbind's listener section.
    target.lightTime = Utils.findRequiredViewAsType(source, R.id.light_time, "field 'lightTime'", TextView.class);
    target.layoutLight = Utils.findRequiredViewAsType(source, R.id.layout_light, "field 'layoutLight'", RelativeLayout.class);
    target.recordType = Utils.findRequiredViewAsType(source, R.id.record_type, "field 'recordType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_record_type, "field 'layoutRecordType' and method 'OnClick'");
    // Most clickable rows are RelativeLayouts; a layout that changes a row's class must change the
    // class passed here too, or the cast fails at start.
    target.layoutRecordType = Utils.castView(view, R.id.layout_record_type, "field 'layoutRecordType'", RelativeLayout.class);
    layoutRecordTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.playType = Utils.findRequiredViewAsType(source, R.id.play_type, "field 'playType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_play, "field 'layoutPlay' and method 'OnClick'");
    target.layoutPlay = Utils.castView(view, R.id.layout_play, "field 'layoutPlay'", RelativeLayout.class);
    layoutPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // versionName only displays text; the click for this area goes to layoutAbout, bound next.
    target.versionName = Utils.findRequiredViewAsType(source, R.id.versionName, "field 'versionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_about, "field 'layoutAbout' and method 'OnClick'");
    target.layoutAbout = Utils.castView(view, R.id.layout_about, "field 'layoutAbout'", RelativeLayout.class);
    layoutAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_app_guide, "field 'layoutAppGuide' and method 'OnClick'");
    target.layoutAppGuide = Utils.castView(view, R.id.layout_app_guide, "field 'layoutAppGuide'", RelativeLayout.class);
    layoutAppGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // imgOff and imgOn are bound without listeners; the click here belongs to layoutSwitch, the
    // only clickable row cast as a LinearLayout.
    target.imgOff = Utils.findRequiredViewAsType(source, R.id.img_off, "field 'imgOff'", ImageView.class);
    target.imgOn = Utils.findRequiredViewAsType(source, R.id.img_on, "field 'imgOn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_switch, "field 'layoutSwitch' and method 'OnClick'");
    target.layoutSwitch = Utils.castView(view, R.id.layout_switch, "field 'layoutSwitch'", LinearLayout.class);
    layoutSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_app_update, "field 'layoutAppUpdate' and method 'OnClick'");
    target.layoutAppUpdate = Utils.castView(view, R.id.layout_app_update, "field 'layoutAppUpdate'", RelativeLayout.class);
    layoutAppUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_time, "field 'layoutTime' and method 'OnClick'");
    target.layoutTime = Utils.castView(view, R.id.layout_time, "field 'layoutTime'", RelativeLayout.class);
    layoutTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dis_devices, "field 'disDevices' and method 'OnClick'");
    // disDevices is the only Button among the clickable views; the cast fails if the layout
    // declares another class for dis_devices.
    target.disDevices = Utils.castView(view, R.id.dis_devices, "field 'disDevices'", Button.class);
    disDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // deviceSize is looked up last and only displayed, so it appears in unbind's field section but
    // not its listener section.
    target.deviceSize = Utils.findRequiredViewAsType(source, R.id.device_size, "field 'deviceSize'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind finds target null here and throws, since the first call cleared it before
    // touching anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every one of the eighteen fields the constructor assigned must be nulled here, or the
    // activity keeps references to views after unbind.
    target.imgBack = null;
    target.layoutBackLight = null;
    target.lightTime = null;
    target.layoutLight = null;
    target.recordType = null;
    target.layoutRecordType = null;
    target.playType = null;
    target.layoutPlay = null;
    target.versionName = null;
    target.layoutAbout = null;
    target.layoutAppGuide = null;
    target.imgOff = null;
    target.imgOn = null;
    target.layoutSwitch = null;
    target.layoutAppUpdate = null;
    target.layoutTime = null;
    target.disDevices = null;
    target.deviceSize = null;

    // Clearing each listener releases its captured target, so later taps on a view that outlives
    // the binding call nothing.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    layoutBackLightView.setOnClickListener(null);
    layoutBackLightView = null;
    layoutRecordTypeView.setOnClickListener(null);
    layoutRecordTypeView = null;
    layoutPlayView.setOnClickListener(null);
    layoutPlayView = null;
    layoutAboutView.setOnClickListener(null);
    layoutAboutView = null;
    layoutAppGuideView.setOnClickListener(null);
    layoutAppGuideView = null;
    layoutSwitchView.setOnClickListener(null);
    layoutSwitchView = null;
    layoutAppUpdateView.setOnClickListener(null);
    layoutAppUpdateView = null;
    layoutTimeView.setOnClickListener(null);
    layoutTimeView = null;
    disDevicesView.setOnClickListener(null);
    disDevicesView = null;
  }
}
