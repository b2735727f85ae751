/*
 * Binds a guide screen's views into GuidePlusActivity fields using ButterKnife helpers, and sends
 * clicks on the back image and the next button to the activity's onViewClicked. unbind reverses
 * every assignment and detaches both listeners.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class GuidePlusActivity_ViewBinding implements Unbinder {
  private GuidePlusActivity target;

  private View imgBackView;
  private View btNextView;

  /**
   * Searches the window's decor view, so the activity's content view must already be set.
   */
  public GuidePlusActivity_ViewBinding(GuidePlusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GuidePlusActivity_ViewBinding(final GuidePlusActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field if the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    // Kept so that unbind can detach this listener later.
    imgBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.guideTitle = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'guideTitle'", TextView.class);
    target.guideImg = Utils.findRequiredViewAsType(source, R.id.guide_img, "field 'guideImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onViewClicked'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    btNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.guideInfo = Utils.findRequiredViewAsType(source, R.id.guide_info, "field 'guideInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    GuidePlusActivity target = this.target;
    // A second unbind throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.guideTitle = null;
    target.guideImg = null;
    target.btNext = null;
    target.guideInfo = null;

    // Removing the listeners stops clicks from reaching an activity whose fields are now null.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    btNextView.setOnClickListener(null);
    btNextView = null;
  }
}
