/*
 * Binds Lyrics entries to RecyclerView rows through a BaseQuickAdapter, drawing the same time
 * line, speaker-prefixed text and edit controls as AudioInfoAdapter. edit() and updatePosition
 * redraw every row to switch edit mode or move the blue highlight. Taps reach the EditCallBack as
 * editText, editSpeaker or itemClick with the row's position. Two helpers act on the hosting
 * RecyclerView: moveToPosition brings a row to the top, and moveToEnd chooses whether a
 * LinearLayoutManager stacks items from the bottom.
 */
package com.caltadex.philips.vtr5102plus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import java.util.ArrayList;
import java.util.List;

public class AudioInfoRecyclerAdapter extends BaseQuickAdapter<Lyrics, BaseViewHolder> {
    private String TAG = AudioInfoRecyclerAdapter.class.getSimpleName();

    private Context context;
    private EditCallBack editCallBack;
    private boolean isEdit; // 判断当前是否在编辑
    /**
     * -1 matches no adapter position, so nothing is highlighted until updatePosition is called.
     */
    private int changePosition = -1;

    public AudioInfoRecyclerAdapter(Context cxt, List<Lyrics> data) {
        super(R.layout.audioinfo_item, data);
        context = cxt;
    }

    public void setEditCallBack(EditCallBack editCallBack) {
        this.editCallBack = editCallBack;
    }

    public void updatePosition(int position) {
        changePosition = position;
        notifyDataSetChanged();
    }

    /**
     * 设置是否编辑文字
     */
    public void edit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    /**
     * Hands the new list to the base class's setNewData in place of the current data.
     */
    public void notify(ArrayList<Lyrics> tempArray) {
        this.setNewData(tempArray);
    }

    @Override
    protected void convert(BaseViewHolder helper, Lyrics item) {
        final LinearLayout time_lin = (LinearLayout) helper.itemView.findViewById(R.id.time_lin);
        final LinearLayout content_layout = (LinearLayout) helper.itemView.findViewById(R.id.content_layout);
        final TextView time_tv = helper.itemView.findViewById(R.id.time_tv);
        final ImageView edit_img = helper.itemView.findViewById(R.id.editImg);
        final TextView content_tv = helper.itemView.findViewById(R.id.content_tv);

        // The position is read once per bind and captured by the listeners and spans below, so
        // callbacks report the position this row had when it was last bound.
        final int position = helper.getAdapterPosition();


        edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallBack != null) {
                    editCallBack.editText(position);
                }
            }
        });

        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallBack != null) {
                    Logger.error(TAG, "onClick: ========" + position);
                    // In edit mode a tap on the row background is ignored; editing starts from the
                    // icon or the text spans.
                    if (isEdit) {
                    } else {
                        editCallBack.itemClick(position);
                    }
                }
            }
        });

        // 时间
        double start = item.start;
        double end = item.end;
        String txt = item.txt;
        // A null speaker becomes an empty string here, so the prefix check and span lengths below
        // always work on a non-null value.
        String speaker = item.speaker == null ? "" : item.speaker;
        Logger.info(TAG, "getView--> " + item.toString());
        // A zero start or end hides only the time line; the text row is shown.
        if (start == 0 || end == 0) {
            content_layout.setVisibility(View.VISIBLE);
            time_lin.setVisibility(View.GONE);
        } else {
            content_layout.setVisibility(View.VISIBLE);
            time_lin.setVisibility(View.VISIBLE);
            // start is truncated before being multiplied by 1000, so a start of 12.7 produces
            // 12000 for the time label.
            String time = Tool.getTimeString((long) (start) * 1000);
            time_tv.setText(time);
            // A timed entry with empty text hides the whole row; an untimed empty entry stays
            // visible unless edit mode hides it below.
            if (TextUtils.isEmpty(txt)) {
                Logger.error(TAG, "getView: 内容为空，不显示");
                time_lin.setVisibility(View.GONE);
                content_layout.setVisibility(View.GONE);
            }
        }


        // A speaker "A" with text "hi" becomes "A：hi", giving a prefix length of 2 that bounds the
        // spans; an empty speaker leaves a zero-length prefix.
        if (!TextUtils.isEmpty(speaker)) {
            speaker = item.speaker + "：";
            txt = speaker + txt;
        }

        final SpannableString spannableText = new SpannableString(txt);
        // Edit mode overrides the visibility chosen above: any non-empty text shows the row with
        // its edit icon, and empty text hides both.
        if (isEdit) {
            if (!TextUtils.isEmpty(txt)) {
                edit_img.setVisibility(View.VISIBLE);
                content_layout.setVisibility(View.VISIBLE);
            } else {
                edit_img.setVisibility(View.GONE);
                content_layout.setVisibility(View.GONE);
            }
            final String finalSpeaker = speaker;
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(finalSpeaker)) {
                        editCallBack.editSpeaker(position);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, 0, speaker.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets the ClickableSpans in this TextView respond to taps.
            content_tv.setMovementMethod(LinkMovementMethod.getInstance());
            content_tv.setText(spannableText);

        } else {
            edit_img.setVisibility(View.GONE);
        }

        // Covers the text after the prefix, routing a tap to editText in edit mode and to
        // itemClick otherwise.
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isEdit) {
                    editCallBack.editText(position);
                } else {
                    editCallBack.itemClick(position);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, speaker.length(), txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // This span color outranks the TextView color set below, so the speaker prefix keeps it
        // even on the highlighted row.
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_bg_color2)), 0, speaker.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content_tv.setText(spannableText);
        // Both branches set a color because a recycled row may still carry the blue from another
        // position.
        if (changePosition == position) {
            content_tv.setTextColor(context.getResources().getColor(R.color.blue_color));
        } else {
            content_tv.setTextColor(context.getResources().getColor(R.color.black));
        }
    }


    public interface EditCallBack {
        void editText(int position);

        void editSpeaker(int position);

        void itemClick(int position);
    }

    /**
     * RecyclerView定位到指定位置上（包括上滑或者下滑）
     */
    public void moveToPosition(RecyclerView recyclerView, int n) {
        // 获取布局管理器
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager is handled; with any other layout manager the call does
        // nothing.
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            // 获取当前屏幕上可见的第一个滚动项
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // 获取当前屏幕上可见的最后一个滚动项
            int lastItem = layoutManager.findLastVisibleItemPosition();
            // A visible target is scrolled smoothly by its top offset so it reaches the top edge;
            // with first visible item 5 and target 7, child index 2 is read, and a top of 300
            // scrolls by 300 pixels.
            if (n >= firstItem && n <= lastItem) {// 表示需要定位到项为在当前屏幕项中
                // 获取目标项视图的顶部位置
                int top = recyclerView.getChildAt(n - firstItem).getTop();
                // 滚到指定位置
                recyclerView.smoothScrollBy(0, top);
            } else {
                // An off-screen target jumps without animation so that it sits at the top edge.
                layoutManager.scrollToPositionWithOffset(n, 0);
            }
        }
    }

    /**
     * 内容超出一屏时从底部开始排列
     */
    public void moveToEnd(RecyclerView recyclerView) {
        // 获取布局管理器
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            // 获取当前屏幕上可见的最后一个和第一个滚动项
            int lastItem = layoutManager.findLastVisibleItemPosition();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // Compares the span of visible indices with the item count: with 20 items and rows 0
            // to 9 visible, 9 < 19, so stacking from the end is turned on; with 5 items all
            // visible, 4 < 4 fails, so it is turned off.
            if ((lastItem - firstItem) < getItemCount() - 1) {
                Log.e("PlayRecord2Activity", "moveToEnd: " + true);
                layoutManager.setStackFromEnd(true);
            } else {
                Log.e("PlayRecord2Activity", "moveToEnd: " + false);
                layoutManager.setStackFromEnd(false);
            }
        }
    }
}
