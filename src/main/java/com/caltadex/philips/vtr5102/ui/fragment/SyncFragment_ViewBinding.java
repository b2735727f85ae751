/*
 * Binds the SyncFragment's search bar, file list, edit controls and sync controls from a source
 * view into the fragment's fields. Six views get debouncing click listeners that all call the
 * fragment's onViewClicked. The first five clickable views and their lookups match those in
 * FileFragment_ViewBinding, with syncBt as a sixth, and syncPlayOn is bound without a listener.
 * unbind nulls the thirteen fragment fields and detaches the six listeners, and it throws if
 * called again.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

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

public class SyncFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which makes any later unbind throw.
   */
  private SyncFragment target;

  /**
   * Each view2131… field holds a clickable view so its listener can be removed after the
   * fragment's field for it is nulled.
   */
  private View view2131296625;

  private View view2131296339;

  private View view2131296391;

  private View view2131296774;

  private View view2131296772;

  private View view2131296702;

  public SyncFragment_ViewBinding(final SyncFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the layout lacks this id, and
    // castView throws if the view is not an ImageView, so binding fails early rather than leaving
    // a null.
    view = Utils.findRequiredView(source, R.id.searchFile, "field 'searchFile' and method 'onViewClicked'");
    target.searchFile = Utils.castView(view, R.id.searchFile, "field 'searchFile'", ImageView.class);
    view2131296625 = view;
    // The listener captures target, so this view keeps the fragment reachable until unbind
    // detaches it; rapid repeat clicks are dropped before doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six clickable views call this same onViewClicked, which gets the clicked view and
        // has to tell them apart by it.
        target.onViewClicked(v);
      }
    });
    // Views without a click handler are found and cast in one call, with no retained field.
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.cancelSearch, "field 'cancelSearch' and method 'onViewClicked'");
    target.cancelSearch = Utils.castView(view, R.id.cancelSearch, "field 'cancelSearch'", TextView.class);
    view2131296339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.fileList = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'fileList'", ListView.class);
    target.noFile = Utils.findRequiredViewAsType(source, R.id.noFile, "field 'noFile'", TextView.class);
    // recordView is stored as a plain View with no type check.
    target.recordView = Utils.findRequiredView(source, R.id.recordView, "field 'recordView'");
    view = Utils.findRequiredView(source, R.id.edit_file, "field 'editFile' and method 'onViewClicked'");
    target.editFile = Utils.castView(view, R.id.edit_file, "field 'editFile'", TextView.class);
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view2131296774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    view2131296772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // syncBt is the one clickable view this binding adds beyond the five it shares with
    // FileFragment_ViewBinding, and it too is routed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.sync_bt, "field 'syncBt' and method 'onViewClicked'");
    target.syncBt = Utils.castView(view, R.id.sync_bt, "field 'syncBt'", TextView.class);
    view2131296702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // syncPlayOn has to be an ImageView; it is bound last and gets no listener.
    target.syncPlayOn = Utils.findRequiredViewAsType(source, R.id.sync_play_on, "field 'syncPlayOn'", ImageView.class);
  }

  @Override
  public void unbind() {
    SyncFragment target = this.target;
    // Because this.target is cleared right after this check, a second call to unbind always lands
    // in the exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the thirteen fragment fields lets the bound views be freed even if the fragment
    // object outlives its view.
    target.searchFile = null;
    target.titleLayout = null;
    target.searchEdit = null;
    target.cancelSearch = null;
    target.searchLayout = null;
    target.fileList = null;
    target.noFile = null;
    target.recordView = null;
    target.editFile = null;
    target.tvCancel = null;
    target.tvAll = null;
    target.syncBt = null;
    target.syncPlayOn = null;

    // Removing each of the six listeners breaks the link from the view back to the fragment
    // through the captured target.
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296772.setOnClickListener(null);
    view2131296772 = null;
    view2131296702.setOnClickListener(null);
    view2131296702 = null;
  }
}
