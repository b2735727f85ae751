/*
 * Binds a list of Lyrics entries to ListView rows, each with an optional start-time line and the
 * entry text, with the speaker name as a colored prefix when present. edit() switches edit mode,
 * which shows an edit icon and makes the speaker and text parts tappable for editing.
 * updatePostion marks one row to be drawn in blue, and both calls redraw the whole list. Taps
 * reach the EditCallBack by position as editText, editSpeaker or itemClick, depending on the mode
 * and the part tapped.
 */
package com.caltadex.philips.vtr5102plus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import java.util.ArrayList;

public class AudioInfoAdapter extends BaseAdapter {
    private String TAG = AudioInfoAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    ArrayList<Lyrics> arrayList;
    private EditCallBack editCallBack;
    private boolean isEdit; // 判断当前是否在编辑
    /**
     * Row to draw in blue; -1 matches no position, so no row is marked until updatePostion is
     * called.
     */
    private int changePositon = -1;

    public AudioInfoAdapter(Context cxt, ArrayList<Lyrics> tempList) {
        arrayList = tempList;
        context = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    public void setEditCallBack(EditCallBack editCallBack) {
        this.editCallBack = editCallBack;
    }

    public void notify(ArrayList<Lyrics> tempArray) {
        arrayList = tempArray;
        this.notifyDataSetChanged();
    }

    public void updatePostion(int postion) {
        changePositon = postion;
        notifyDataSetChanged();
    }

    /**
     * 设置是否编辑文字
     */
    public void edit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // 复用已有的convertView
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.audioinfo_item, null);
            holder.time_lin = (LinearLayout) convertView.findViewById(R.id.time_lin);
            holder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.edit_img = (ImageView) convertView.findViewById(R.id.editImg);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Listeners are set on every bind, not only at inflation, so a recycled row reports its
        // current position rather than the one it was first built for.
        holder.edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallBack != null) {
                    editCallBack.editText(position);
                }
            }
        });

        holder.content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallBack != null) {
                    Logger.error(TAG, "onClick: ========" + position);
                    // In edit mode a tap on the row background does nothing; edits start from the
                    // icon or the text spans instead.
                    if (isEdit) {
                    } else {
                        editCallBack.itemClick(position);
                    }
                }
            }
        });

        Lyrics lyrics = arrayList.get(position);
        double start = lyrics.start;
        double end = lyrics.end;
        String time = null;
        String txt = lyrics.txt;
        String speaker = lyrics.speaker;
        Logger.info(TAG, "getView--> " + lyrics.toString());
        // A zero start or end hides only the time line; the text row is shown.
        if (start == 0 || end == 0) {
            holder.time_lin.setVisibility(View.GONE);
            holder.content_layout.setVisibility(View.VISIBLE);
        } else {
            holder.content_layout.setVisibility(View.VISIBLE);
            holder.time_lin.setVisibility(View.VISIBLE);
            // start is truncated to a whole number before being multiplied by 1000, so 12.7
            // becomes 12000 for the time label.
            time = Tool.getTimeString((long) (start) * 1000);
            holder.time_tv.setText(time);
            // Only timed entries are hidden when their text is empty; an untimed empty entry keeps
            // its row unless edit mode hides it below.
            if (TextUtils.isEmpty(txt)) {
                Logger.error(TAG, "getView: 内容为空，不显示");
                holder.time_lin.setVisibility(View.GONE);
                holder.content_layout.setVisibility(View.GONE);
            }
        }

        // The speaker becomes a prefix ending in a full-width colon: speaker "A" and text "hi"
        // give "A：hi" and a prefix length of 2, which bounds the spans below.
        if (!TextUtils.isEmpty(speaker)) {
            speaker = lyrics.speaker + "：";
            txt = speaker + txt;
        } else {
            // An empty speaker gives a zero-length prefix, so the speaker spans cover nothing and
            // the text span covers the whole string.
            speaker = "";
        }
        final SpannableString spannableText = new SpannableString(txt);
        // Edit mode overrides the visibility set above: a row with any text, speaker prefix
        // included, is shown with its edit icon, and a row with none is hidden.
        if (isEdit) {
            if (!TextUtils.isEmpty(txt)) {
                holder.edit_img.setVisibility(View.VISIBLE);
                holder.content_layout.setVisibility(View.VISIBLE);
            } else {
                holder.edit_img.setVisibility(View.GONE);
                holder.content_layout.setVisibility(View.GONE);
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
            // LinkMovementMethod is what lets the ClickableSpans in this TextView respond to taps.
            holder.content_tv.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content_tv.setText(spannableText);

        } else {
            holder.edit_img.setVisibility(View.GONE);
        }

        // Covers the text after the prefix; a tap edits the text in edit mode and acts as a plain
        // row click otherwise.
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
        // The speaker prefix keeps this color even on the highlighted row, because a foreground
        // span takes precedence over the TextView color set below.
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_bg_color2)), 0, speaker.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Set again once every span is attached, so the view shows the text span and the prefix
        // color as well.
        holder.content_tv.setText(spannableText);
        // Both branches set a color because a recycled row may still be blue from an earlier
        // highlighted position.
        if (changePositon == position) {
            holder.content_tv.setTextColor(context.getResources().getColor(R.color.blue_color));
        } else {
            holder.content_tv.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    /**
     * Puts plain text into an already bound row without rebuilding spans, prefix or visibility. It
     * relies on the view's tag being the ViewHolder set in getView, and returns at once for a null
     * view.
     */
    public void updateView(View view, String str) {
        if (view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.time_lin = (LinearLayout) view.findViewById(R.id.time_lin);
        holder.content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        holder.edit_img = (ImageView) view.findViewById(R.id.editImg);
        holder.content_tv = (TextView) view.findViewById(R.id.content_tv);

        holder.content_tv.setText(str);
    }

    public class ViewHolder {
        public LinearLayout time_lin;
        public LinearLayout content_layout;
        public ImageView edit_img;
        public TextView time_tv;
        public TextView content_tv;
    }

    /**
     * editText comes from the edit icon or, in edit mode, the text span. editSpeaker comes from
     * the speaker prefix in edit mode, and itemClick from the row or the text span outside edit
     * mode.
     */
    public interface EditCallBack {
        void editText(int position);

        void editSpeaker(int position);

        void itemClick(int position);
    }
}
