/*
 * Binds the RealTranFragment's text fields, labels, list and five clickable views from a source
 * view into the fragment's fields. Every clickable view forwards to the fragment's single OnClick
 * method through a debouncing listener. unbind reverses this: it nulls the twelve fragment fields
 * and removes the five listeners, and it throws if the bindings were already cleared.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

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
  /**
   * Nulled by unbind; a later unbind finds it null and throws.
   */
  private RealTranFragment target;

  /**
   * Each view2131… field holds one clickable view so its listener can be removed in unbind.
   */
  private View view2131296761;

  private View view2131296776;

  private View view2131296787;

  private View view2131296788;

  private View view2131296756;

  public RealTranFragment_ViewBinding(final RealTranFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the required lookup and the type check; a missing id or a
    // widget that is not a TextView throws, with the quoted description in the message.
    target.tvLog = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tvLog'", TextView.class);
    // edResult and tranResult must both be EditText widgets, or binding fails here.
    target.edResult = Utils.findRequiredViewAsType(source, R.id.ed_result, "field 'edResult'", EditText.class);
    target.tranResult = Utils.findRequiredViewAsType(source, R.id.tran_result, "field 'tranResult'", EditText.class);
    // The description names both the field and OnClick, so an error message shows which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.tran_setting, "field 'tranSetting' and method 'OnClick'");
    target.tranSetting = Utils.castView(view, R.id.tran_setting, "field 'tranSetting'", TextView.class);
    view2131296761 = view;
    // The listener holds the captured target, which is why unbind must detach it; the debouncing
    // base class drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // tranSetting, tvEdit, tvSave, tvShare and tranImg all land in this same OnClick, which
        // must tell them apart by the view it gets.
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'OnClick'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    view2131296776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'OnClick'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    view2131296787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'OnClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    view2131296788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // tranLayout, tvFrom and tvTo have no click handler, so they are only looked up and cast.
    target.tranLayout = Utils.findRequiredViewAsType(source, R.id.tran_layout, "field 'tranLayout'", LinearLayout.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tran_img, "field 'tranImg' and method 'OnClick'");
    // tranImg is checked as an ImageView, unlike the other clickable views here, which are
    // TextViews.
    target.tranImg = Utils.castView(view, R.id.tran_img, "field 'tranImg'", ImageView.class);
    view2131296756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // listview is bound last; a missing or non-ListView view here still aborts the whole
    // constructor.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  public void unbind() {
    RealTranFragment target = this.target;
    // Clearing this.target right after this check turns a second unbind into an
    // IllegalStateException rather than a repeated teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled first, so the stored view2131… fields are the only way left
    // to reach the clickable views.
    target.tvLog = null;
    target.edResult = null;
    target.tranResult = null;
    target.tranSetting = null;
    target.tvEdit = null;
    target.tvSave = null;
    target.tvShare = null;
    target.tranLayout = null;
    target.tvFrom = null;
    target.tvTo = null;
    target.tranImg = null;
    target.listview = null;

    // Setting the listener to null removes the reference back to the fragment held through the
    // captured target.
    view2131296761.setOnClickListener(null);
    view2131296761 = null;
    view2131296776.setOnClickListener(null);
    view2131296776 = null;
    view2131296787.setOnClickListener(null);
    view2131296787 = null;
    view2131296788.setOnClickListener(null);
    view2131296788 = null;
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
  }
}
