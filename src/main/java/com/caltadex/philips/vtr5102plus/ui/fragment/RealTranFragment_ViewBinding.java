/*
 * Binds the views of a fragment's layout to the fields of a RealTranFragment and routes clicks on
 * five of them to its onViewClicked method. Each view is found by id in the given root and cast to
 * its field type. The clickable views are also kept in view fields so unbind() can detach their
 * listeners. unbind() clears all thirteen fragment fields and may run only once.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltadex.philips.vtr5102.R;

public class RealTranFragment_ViewBinding implements Unbinder {
  private RealTranFragment target;

  /**
   * These view-numbered fields exist only so unbind() can reach the five clickable views and
   * remove their listeners.
   */
  private View view2131296756;

  private View view2131296761;

  private View view2131296776;

  private View view2131296787;

  private View view2131296788;

  /**
   * Every lookup throws IllegalStateException if the id is missing from source or the view has a
   * different type. Bindings are made in order, so an earlier field may already be set when a
   * later one fails.
   */
  public RealTranFragment_ViewBinding(final RealTranFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tran_img, "field 'tranImg' and method 'onViewClicked'");
    target.tranImg = Utils.castView(view, R.id.tran_img, "field 'tranImg'", ImageView.class);
    view2131296756 = view;
    // Each listener captures the final target and calls the shared onViewClicked, which must
    // branch on clickedView's id to act on the right view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The views bound with findRequiredViewAsType get no click listener, so no view field is kept
    // for them.
    target.tvLog = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tvLog'", TextView.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    // edResult and tranResult are cast to EditText, so the layout must declare an EditText or a
    // subclass of it at these ids.
    target.edResult = Utils.findRequiredViewAsType(source, R.id.ed_result, "field 'edResult'", EditText.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
    target.tranResult = Utils.findRequiredViewAsType(source, R.id.tran_result, "field 'tranResult'", EditText.class);
    target.tranLayout = Utils.findRequiredViewAsType(source, R.id.tran_layout, "field 'tranLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tran_setting, "field 'tranSetting' and method 'onViewClicked'");
    target.tranSetting = Utils.castView(view, R.id.tran_setting, "field 'tranSetting'", TextView.class);
    view2131296761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    view2131296776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    view2131296787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClicked'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    view2131296788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.fileRec = Utils.findRequiredViewAsType(source, R.id.file_rec, "field 'fileRec'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  public void unbind() {
    // target is read into a local before being nulled, so the fields below can still be cleared
    // through it.
    RealTranFragment target = this.target;
    // A repeat call finds target null and throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tranImg = null;
    target.tvLog = null;
    target.tvFrom = null;
    target.edResult = null;
    target.tvTo = null;
    target.tranResult = null;
    target.tranLayout = null;
    target.tranSetting = null;
    target.tvEdit = null;
    target.tvSave = null;
    target.tvShare = null;
    target.fileRec = null;
    target.listview = null;

    // Removing the listeners breaks the reference each view holds to the fragment through its
    // captured target.
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
    view2131296761.setOnClickListener(null);
    view2131296761 = null;
    view2131296776.setOnClickListener(null);
    view2131296776 = null;
    view2131296787.setOnClickListener(null);
    view2131296787 = null;
    view2131296788.setOnClickListener(null);
    view2131296788 = null;
  }
}
