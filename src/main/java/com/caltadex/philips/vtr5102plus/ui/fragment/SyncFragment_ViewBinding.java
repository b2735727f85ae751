/*
 * Fills the fragment's thirteen view fields from an inflated layout and attaches debounced click
 * listeners to seven of them. The seven clickable views are kept in private fields. unbind later
 * nulls both the fragment's fields and those listeners, in that order, and refuses to run twice.
 * The lookups here run in a different order from the other sync fragment's binding. Each lookup
 * stands alone, so order matters only for which fields are already set when a lookup throws.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.view.ClearEditText;

/**
 * Binds SyncFragment's list, search and edit views and sends clicks on seven of them to its one
 * onViewClicked method. unbind undoes both. activity_files_fragment_p is shared with FileFragment and
 * Sync2Fragment, so the ids are the ones FileFragment_ViewBinding looks up, plus back_upper.
 */
public class SyncFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null left behind is what the guard in unbind
   * tests.
   */
  private SyncFragment target;

  /**
   * Held only so unbind can reach these views to remove their listeners; non-clickable views need
   * no such field.
   */
  private View syncRefreshView;
  private View editFileView;
  private View tvCancelView;
  private View tvAllView;
  private View searchFileView;
  private View cancelSearchView;
  private View backUpperView;

  /**
   * Every id must exist under source with the right type, otherwise findRequiredView or castView
   * throws. Fields assigned before that point are left set.
   */
  public SyncFragment_ViewBinding(final SyncFragment target, View source) {
    this.target = target;

    View view;
    // Bound with no click handler, so no View field is kept for it.
    target.fileList = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'fileList'", ListView.class);
    // The message text names both the field and the method, so a missing sync_refresh id is
    // reported against each.
    view = Utils.findRequiredView(source, R.id.sync_refresh, "field 'syncRefresh' and method 'onViewClicked'");
    // The cast is checked, so a sync_refresh of another type fails here rather than later in the
    // fragment.
    target.syncRefresh = Utils.castView(view, R.id.sync_refresh, "field 'syncRefresh'", TextView.class);
    syncRefreshView = view;
    // Every clickable view shares onViewClicked, which tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // ButterKnife's debouncing listener ignores a click that comes while an earlier click from
      // any such listener is still pending. A quick double tap therefore calls onViewClicked only
      // once.
      @Override
      public void doClick(View clicked) {
        // This listener captures the final target parameter, tying the view to the fragment until
        // unbind removes it.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_file, "field 'editFile' and method 'onViewClicked'");
    target.editFile = Utils.castView(view, R.id.edit_file, "field 'editFile'", TextView.class);
    editFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.noFile = Utils.findRequiredViewAsType(source, R.id.noFile, "field 'noFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // titleLayout is cast to RelativeLayout, so the layout must keep that type for this id.
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchFile, "field 'searchFile' and method 'onViewClicked'");
    target.searchFile = Utils.castView(view, R.id.searchFile, "field 'searchFile'", ImageView.class);
    searchFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.cancelSearch, "field 'cancelSearch' and method 'onViewClicked'");
    target.cancelSearch = Utils.castView(view, R.id.cancelSearch, "field 'cancelSearch'", TextView.class);
    cancelSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_upper, "field 'backUpper' and method 'onViewClicked'");
    target.backUpper = Utils.castView(view, R.id.back_upper, "field 'backUpper'", LinearLayout.class);
    backUpperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // recordView is taken as a plain View with no cast, so its concrete type in the layout does
    // not matter. Being the last lookup, it is the point at which every field is bound.
    target.recordView = Utils.findRequiredView(source, R.id.recordView, "field 'recordView'");
  }

  @Override
  public void unbind() {
    // Read into a local first so the fragment is still reachable after the field is cleared below.
    SyncFragment target = this.target;
    // A second unbind finds target null and throws instead of nulling fields and listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the discarded views be collected even though the
    // fragment outlives them.
    target.fileList = null;
    target.syncRefresh = null;
    target.editFile = null;
    target.noFile = null;
    target.tvCancel = null;
    target.titleLayout = null;
    target.tvAll = null;
    target.searchFile = null;
    target.searchEdit = null;
    target.cancelSearch = null;
    target.searchLayout = null;
    target.backUpper = null;
    target.recordView = null;

    // Detaching the listener drops its captured fragment reference; the stored view is nulled
    // right after.
    syncRefreshView.setOnClickListener(null);
    syncRefreshView = null;
    editFileView.setOnClickListener(null);
    editFileView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    searchFileView.setOnClickListener(null);
    searchFileView = null;
    cancelSearchView.setOnClickListener(null);
    cancelSearchView = null;
    backUpperView.setOnClickListener(null);
    backUpperView = null;
  }
}
