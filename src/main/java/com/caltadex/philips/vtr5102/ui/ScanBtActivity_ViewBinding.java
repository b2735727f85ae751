/*
 * Binds ScanBtActivity's layout views to its fields by resource id and sends clicks on four of
 * them to the activity's OnClick method. The constructor looks up every view at once and throws if
 * an id is missing or a widget has another type. unbind clears the fields and listeners and may be
 * called only once.
 */
package com.caltadex.philips.vtr5102.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.view.loadText.FadeInTextView;

public class ScanBtActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, and unbind uses it to detect a repeated call.
   */
  private ScanBtActivity target;

  /**
   * Kept so that unbind can remove the click listeners from the four clickable views.
   */
  private View nextView;
  private View btnConnView;
  private View btnSearchView;
  private View tvBottomView;

  /**
   * Searches from the decor view, so the activity's content view must already be set.
   */
  public ScanBtActivity_ViewBinding(ScanBtActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanBtActivity_ViewBinding(final ScanBtActivity target, View source) {
    this.target = target;

    View view;
    // next is typed as a TextView but is wired for clicks. If the id is missing, the error text
    // passed here names both the field and the method.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'OnClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one is
    // released. It then calls OnClick with the view so the activity can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.btListView = Utils.findRequiredViewAsType(source, R.id.bt_list_view, "field 'btListView'", ListView.class);
    // The cast is checked against FadeInTextView, so the layout must use that class for
    // device_status or binding fails here.
    target.deviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatus'", FadeInTextView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_Layout, "field 'statusLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_conn, "field 'btnConn' and method 'OnClick'");
    target.btnConn = Utils.castView(view, R.id.btn_conn, "field 'btnConn'", Button.class);
    btnConnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'OnClick'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", Button.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.btnLayout = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'btnLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_bottom, "field 'tvBottom' and method 'OnClick'");
    target.tvBottom = Utils.castView(view, R.id.tv_bottom, "field 'tvBottom'", TextView.class);
    tvBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ScanBtActivity target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.btListView = null;
    target.deviceStatus = null;
    target.statusLayout = null;
    target.btnConn = null;
    target.btnSearch = null;
    target.btnLayout = null;
    target.tvBottom = null;
    target.refreshLayout = null;

    // Dropping the listeners releases the anonymous objects that captured the activity.
    nextView.setOnClickListener(null);
    nextView = null;
    btnConnView.setOnClickListener(null);
    btnConnView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    tvBottomView.setOnClickListener(null);
    tvBottomView = null;
  }
}
