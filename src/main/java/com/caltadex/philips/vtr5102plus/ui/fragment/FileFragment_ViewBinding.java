/*
 * Binds the views of a fragment's layout to the fields of a FileFragment and sends clicks on six
 * of those views to its onViewClicked method. The constructor looks up each view by resource id in
 * the given root and casts it to the field's type. For each clickable view it keeps a reference in
 * a view field and attaches a debouncing listener. unbind() later clears every fragment field and
 * detaches those listeners, so it must run after the constructor has finished.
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

public class FileFragment_ViewBinding implements Unbinder {
  private FileFragment target;

  /**
   * Each view-numbered field holds one clickable view only so that unbind() can remove its
   * listener; they are written in the constructor and nulled in unbind().
   */
  private View view2131296625;

  private View view2131296391;

  private View view2131296774;

  private View view2131296772;

  private View view2131296339;

  private View view2131296712;

  /**
   * source must be the root holding every id below: findRequiredView throws IllegalStateException
   * when an id is absent, and castView throws when the view is not the field's type. A failure
   * partway leaves earlier fields set and their listeners attached.
   */
  public FileFragment_ViewBinding(final FileFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only to build the error message when the lookup or cast
    // fails.
    view = Utils.findRequiredView(source, R.id.searchFile, "field 'searchFile' and method 'onViewClicked'");
    target.searchFile = Utils.castView(view, R.id.searchFile, "field 'searchFile'", ImageView.class);
    view2131296625 = view;
    // All six listeners call the same onViewClicked, so that method must tell the views apart by
    // clickedView's id; DebouncingOnClickListener drops repeated clicks arriving in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_file, "field 'editFile' and method 'onViewClicked'");
    target.editFile = Utils.castView(view, R.id.edit_file, "field 'editFile'", TextView.class);
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view2131296774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    view2131296772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which does the lookup and cast in
    // one step and keeps no view field.
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.cancelSearch, "field 'cancelSearch' and method 'onViewClicked'");
    target.cancelSearch = Utils.castView(view, R.id.cancelSearch, "field 'cancelSearch'", TextView.class);
    view2131296339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.fileList = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'fileList'", ListView.class);
    target.noFile = Utils.findRequiredViewAsType(source, R.id.noFile, "field 'noFile'", TextView.class);
    // recordView is bound as a plain View with no cast, so any view type in the layout satisfies
    // it.
    target.recordView = Utils.findRequiredView(source, R.id.recordView, "field 'recordView'");
    view = Utils.findRequiredView(source, R.id.sync_refresh, "field 'syncRefresh' and method 'onViewClicked'");
    target.syncRefresh = Utils.castView(view, R.id.sync_refresh, "field 'syncRefresh'", TextView.class);
    view2131296712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FileFragment target = this.target;
    // A second call, or a call after a failed unbind, finds target null and throws instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means this binding drops its hold on the fragment even though the
    // field clearing below still runs.
    this.target = null;

    target.searchFile = null;
    target.editFile = null;
    target.tvCancel = null;
    target.tvAll = null;
    target.titleLayout = null;
    target.searchEdit = null;
    target.cancelSearch = null;
    target.searchLayout = null;
    target.fileList = null;
    target.noFile = null;
    target.recordView = null;
    target.syncRefresh = null;
    target.refreshLayout = null;

    // Each listener captures target, so detaching it stops a retained view from keeping the
    // fragment reachable or calling into it after unbinding.
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296772.setOnClickListener(null);
    view2131296772 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
    view2131296712.setOnClickListener(null);
    view2131296712 = null;
  }
}
