/*
 * Finds the FileFragment's views inside the given source view, checks each one's type, and stores
 * it in the matching fragment field. Five of these views also get a debouncing click listener that
 * forwards to the fragment's onViewClicked. The constructor does all of the binding at once.
 * unbind then reverses it by nulling the fragment's fields and removing the listeners, and calling
 * unbind a second time throws.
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

public class FileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value here is how a repeated unbind is detected.
   */
  private FileFragment target;

  /**
   * Each view2131… field keeps a view that has a click listener, so unbind can still reach it
   * after the fragment's own field for that view has been nulled.
   */
  private View view2131296625;

  private View view2131296339;

  private View view2131296391;

  private View view2131296774;

  private View view2131296772;

  public FileFragment_ViewBinding(final FileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and its message includes the
    // quoted description, so a missing view fails at bind time rather than later as a null.
    view = Utils.findRequiredView(source, R.id.searchFile, "field 'searchFile' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView; any other widget type under this id
    // throws instead of being assigned.
    target.searchFile = Utils.castView(view, R.id.searchFile, "field 'searchFile'", ImageView.class);
    view2131296625 = view;
    // The anonymous listener captures target, so this view keeps the fragment reachable until
    // unbind removes it. DebouncingOnClickListener drops rapid repeat clicks before they reach
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five clickable views call the same onViewClicked, which gets the clicked view and
        // has to tell the buttons apart by it.
        target.onViewClicked(v);
      }
    });
    // Views without a click handler are found and cast in one call, and no extra field keeps them
    // here.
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
    // recordView is stored as a plain View, so no type check is made.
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
  }

  @Override
  public void unbind() {
    FileFragment target = this.target;
    // Because this.target is cleared right after this check, any second call to unbind reaches the
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the bound views be freed even if the fragment object
    // lives on.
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

    // Removing each listener breaks the link from the view back to the fragment through the
    // captured target.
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
  }
}
