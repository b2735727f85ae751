/*
 * Binds SelectAppActivity's four fields by id and sends clicks on the back icon and on both app
 * choices to its onViewClicked method. The title is bound without a listener. unbind clears the
 * fields and listeners and throws if it is called again.
 */
package com.caltadex.philips.vtr5102.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class SelectAppActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind to mark the bindings as gone.
   */
  private SelectAppActivity target;

  private View imgBackView;
  private View selectApp1View;
  private View selectApp2View;

  /**
   * Uses the decor view as the search root, so the content view must already be set.
   */
  public SelectAppActivity_ViewBinding(SelectAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectAppActivity_ViewBinding(final SelectAppActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field and the method if img_back is missing.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // Debounced, so a second tap that arrives before the first is released is dropped instead of
    // starting another action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.selectAppTitle = Utils.findRequiredViewAsType(source, R.id.select_app_title, "field 'selectAppTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_app_1, "field 'selectApp1' and method 'onViewClicked'");
    // The two app choices are LinearLayouts used as tap targets, and castView fails if the layout
    // uses another type.
    target.selectApp1 = Utils.castView(view, R.id.select_app_1, "field 'selectApp1'", LinearLayout.class);
    selectApp1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_app_2, "field 'selectApp2' and method 'onViewClicked'");
    target.selectApp2 = Utils.castView(view, R.id.select_app_2, "field 'selectApp2'", LinearLayout.class);
    selectApp2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SelectAppActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.selectAppTitle = null;
    target.selectApp1 = null;
    target.selectApp2 = null;

    // Removing the listeners drops the anonymous objects that hold the activity.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    selectApp1View.setOnClickListener(null);
    selectApp1View = null;
    selectApp2View.setOnClickListener(null);
    selectApp2View = null;
  }
}
