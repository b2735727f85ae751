/*
 * Binds SettingGuideActivity's pager, dot container and back image from the activity's window, and
 * routes clicks on the back image through a debounced listener to onViewClicked. unbind() nulls
 * those three fields, removes the listener and can run only once.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class SettingGuideActivity_ViewBinding implements Unbinder {
  private SettingGuideActivity target;

  /**
   * Holds the back image only so that unbind() can remove its click listener.
   */
  private View view2131296447;

  public SettingGuideActivity_ViewBinding(SettingGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingGuideActivity_ViewBinding(final SettingGuideActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.guideLlPoint = Utils.findRequiredViewAsType(source, R.id.guide_ll_point, "field 'guideLlPoint'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingGuideActivity target = this.target;
    // Throws on a second call, since the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.guideLlPoint = null;
    target.imgBack = null;

    view2131296447.setOnClickListener(null);
    view2131296447 = null;
  }
}
