package com.caltadex.philips.vtr5102plus.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.view.CircleProgressBar;
import com.caltadex.philips.vtr5102plus.bean.DisPlusBean;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The plus model's list of recordings, on the recorder and on the phone, in the rows of
 * R.layout.sync_item; it works like vtr5102.adapter.SyncFileAdapter on the plus SyncBean. Besides
 * files it shows the recorder's folders (isDir), whose rows have no actions, and rows that wait in
 * the sync queue, upload, or are decoded after upload, whose progress updateView draws.
 */
public class SyncFileAdapter extends BaseAdapter {

    private String TAG = SyncFileAdapter.class.getSimpleName();
    private List<SyncBean> syncBeans;
    private SyncOnClick syncOnClick;
    private boolean isAll = false;
    private boolean isEdit = false;
    /**
     * Static, so every adapter instance shares one map, and the constructor and each setSync call
     * replace it. Keys are list positions.
     */
    private static Map<Integer, Boolean> isSelected;
    private Context context;
    private String inputStr = "";
    private UpdateTop2Listener updateTopListener;
    /**
     * A single character, which the span offsets after it rely on.
     */
    private final String ELLIPSIS_NORMAL = "\u2026";

    public interface SyncOnClick {
        void syncFile(int position);

        void deleteFile(int position);

        void shareFile(int position);
    }

    public void setSyncOnClick(SyncOnClick syncOnClick) {
        this.syncOnClick = syncOnClick;
    }

    public SyncFileAdapter(Context context, UpdateTop2Listener updateTopListener) {
        this.context = context;
        syncBeans = new ArrayList<>();
        isSelected = new HashMap<>();
        this.updateTopListener = updateTopListener;
    }

    /**
     * A new list clears the search keyword and the selection, then marks every position
     * unselected. An empty list also leaves edit and select-all mode and tells the top listener.
     */
    public void setSync(List<SyncBean> syncBeans) {
        this.syncBeans = syncBeans;
        inputStr = "";
        isSelected = new HashMap<>();
        notifyDataSetChanged();
        if (syncBeans.size() > 0) {
            isAllNoSelect();
        } else {
            setAll(false);
            setEdit(false);
        }
    }

    /**
     * Shows search results: like setSync, but keeps the keyword, which is highlighted in names and
     * transcripts, and leaves edit and select-all mode alone.
     */
    public void setUiSync(List<SyncBean> syncBeans, String inputStr) {
        this.syncBeans = syncBeans;
        this.inputStr = inputStr;
        isSelected = new HashMap<>();
        notifyDataSetChanged();
        if (syncBeans.size() > 0) {
            isAllNoSelect();
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        updateTopListener.editeTop(isEdit);
        notifyDataSetChanged();
    }

    public boolean isAll() {
        return isAll;
    }

    /**
     * Only records the flag and informs the listener. selectAll(boolean) is what changes the map
     * and redraws.
     */
    public void setAll(boolean all) {
        isAll = all;
        updateTopListener.selectAll(isAll);
    }

    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Folder rows and the file-count row have no check box, so they are never selected.
     */
    private void isAllSelect() {
        for (int i = 0; i < syncBeans.size(); i++) {
            SyncBean syncBean = syncBeans.get(i);
            getIsSelected().put(i, !syncBean.isDir() && !syncBean.isNone());
        }
    }

    private void isAllNoSelect() {
        for (int i = 0; i < syncBeans.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public void selectAll(boolean isAll) {
        if (isAll) {
            isAllSelect();
        } else {
            isAllNoSelect();
        }
        notifyDataSetChanged();
    }

    /**
     * Counts entries whose value is true, not the number of keys.
     */
    public static int getSelectSize() {
        int size = 0;
        for (Boolean selected : getIsSelected().values()) {
            if (selected) {
                size++;
            }
        }
        return size;
    }

    /**
     * Items come in map iteration order, not necessarily list order.
     */
    public List<SyncBean> getSelectList() {
        List<SyncBean> list = new ArrayList<>();
        Set<Map.Entry<Integer, Boolean>> set = getIsSelected().entrySet();
        Iterator<Map.Entry<Integer, Boolean>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            if (entry.getValue()) {
                list.add(getItem(entry.getKey()));
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return syncBeans.size();
    }

    @Override
    public SyncBean getItem(int position) {
        return syncBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sync_item, null);
            viewHolder = new ViewHolder();
            viewHolder.size_view = (TextView) convertView.findViewById(R.id.size_view);
            viewHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.fileLayout);
            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.selected);
            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.file_content = (TextView) convertView.findViewById(R.id.file_content);
            viewHolder.file_city = (TextView) convertView.findViewById(R.id.file_city);
            viewHolder.file_date = (TextView) convertView.findViewById(R.id.file_date);
            viewHolder.file_delete = (ImageView) convertView.findViewById(R.id.file_delete);
            viewHolder.file_share = (ImageView) convertView.findViewById(R.id.file_share);
            viewHolder.file_sync = (ImageView) convertView.findViewById(R.id.sync_img);
            viewHolder.syncProBar = convertView.findViewById(R.id.sync_pro_bar);
            viewHolder.syncPauseImg = convertView.findViewById(R.id.sync_pause_img);
            viewHolder.tvWait = convertView.findViewById(R.id.tv_wait);
            viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.linear_time);
            viewHolder.syncLayout = (LinearLayout) convertView.findViewById(R.id.sync_layout);
            viewHolder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
            viewHolder.syncProLayout = convertView.findViewById(R.id.sync_pro_layout);
            viewHolder.syncWaitLayout = convertView.findViewById(R.id.sync_wait_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        SyncBean syncBean = syncBeans.get(position);
        // Every branch sets each visibility explicitly, because recycled rows would otherwise keep
        // the state of their previous row.
        boolean selectable = !syncBean.isDir() && !syncBean.isNone();
        if (isEdit) {
            viewHolder.cb_select.setVisibility(selectable ? View.VISIBLE : View.GONE);
            viewHolder.file_delete.setVisibility(View.GONE);
            viewHolder.file_share.setVisibility(View.GONE);
            viewHolder.file_sync.setVisibility(View.GONE);
        } else {
            viewHolder.cb_select.setVisibility(View.GONE);
            viewHolder.file_delete.setVisibility(View.GONE);
            viewHolder.file_share.setVisibility(View.VISIBLE);
            viewHolder.file_sync.setVisibility(View.VISIBLE);
        }
        if (getIsSelected().get(position) != null) {
            viewHolder.cb_select.setChecked(getIsSelected().get(position));
        } else {
            viewHolder.cb_select.setChecked(false);
        }
        if (!syncBean.isNone()) {
            SpannableString spannableString = new SpannableString(syncBean.getFileName());
            // Only the first occurrence of the keyword in the name is highlighted.
            if (syncBean.getFileName().contains(inputStr) && !TextUtils.isEmpty(inputStr)) {
                int filterPos = syncBean.getFileName().indexOf(inputStr);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), filterPos, filterPos + inputStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.file_name.setText(spannableString);
            } else {
                viewHolder.file_name.setText(syncBean.getFileName());
            }
        }

        viewHolder.syncProLayout.setVisibility(View.GONE);
        viewHolder.syncWaitLayout.setVisibility(View.GONE);
        viewHolder.syncPauseImg.setVisibility(View.GONE);
        viewHolder.fileLayout.setVisibility(View.VISIBLE);
        viewHolder.size_view.setVisibility(View.GONE);
        if (syncBean.isNone()) {
            // The count excludes this placeholder row itself.
            viewHolder.fileLayout.setVisibility(View.GONE);
            viewHolder.syncLayout.setVisibility(View.GONE);
            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.size_view.setVisibility(View.VISIBLE);
            viewHolder.size_view.setText((syncBeans.size() - 1) + context.getString(R.string.file_num));
        } else if (syncBean.isDir()) {
            // A recorder folder: tapping the row opens it; it has no actions of its own.
            viewHolder.syncLayout.setVisibility(View.GONE);
            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.timeLayout.setVisibility(View.INVISIBLE);
        } else if (!syncBean.isSync()) {
            viewHolder.syncLayout.setVisibility(View.VISIBLE);
            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.timeLayout.setVisibility(View.INVISIBLE);
            DisPlusBean disBean = syncBean.getDisBean();
            if (syncBean.isSyncing() || syncBean.isDecode()) {
                // Uploading, or decoding what was uploaded; updateView moves the ring from here.
                viewHolder.syncLayout.setVisibility(View.GONE);
                viewHolder.syncProLayout.setVisibility(View.VISIBLE);
                viewHolder.syncProBar.setProgress(syncBean.isSyncing() && disBean != null ? disBean.getSyncPro() : 0);
            } else if (syncBean.isWaiting()) {
                viewHolder.syncLayout.setVisibility(View.GONE);
                viewHolder.syncWaitLayout.setVisibility(View.VISIBLE);
                viewHolder.tvWait.setText(R.string.to_waite_sync_file);
            } else if (syncBean.isDisPause() && disBean != null) {
                // A stopped upload that can resume from its saved point; a tap resumes it.
                viewHolder.syncLayout.setVisibility(View.GONE);
                viewHolder.syncProLayout.setVisibility(View.VISIBLE);
                viewHolder.syncPauseImg.setVisibility(View.VISIBLE);
                viewHolder.syncProBar.setProgress(disBean.getSyncPro());
            }
        } else {
            viewHolder.syncLayout.setVisibility(View.GONE);
            viewHolder.editLayout.setVisibility(View.VISIBLE);
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
            viewHolder.file_date.setText(syncBean.getFileLongTime());
            viewHolder.file_city.setText(syncBean.getCity());
        }

        // Transferred content gets the normal text colour. It is trimmed around the keyword only
        // when the keyword occurs in it.
        if (syncBean.isDir()) {
            viewHolder.file_content.setText("");
        } else if (syncBean.isTransfer() && !TextUtils.isEmpty(syncBean.getContent())) {
            viewHolder.file_content.setTextColor(context.getResources().getColor(R.color.main_text));
            if (!TextUtils.isEmpty(inputStr) && syncBean.getContent().contains(inputStr)) {
                ellipsizeByKeyword(viewHolder.file_content, syncBean.getContent(), inputStr, false);
            } else {
                viewHolder.file_content.setText(syncBean.getContent());
            }
        } else if (syncBean.isSync()) {
            viewHolder.file_content.setText(context.getString(R.string.no_tran_file));
            viewHolder.file_content.setTextColor(context.getResources().getColor(R.color.edit_bg));
        } else if (syncBean.isDisPause()) {
            viewHolder.file_content.setText(context.getString(R.string.sync_pause));
            viewHolder.file_content.setTextColor(context.getResources().getColor(R.color.edit_bg));
        } else {
            viewHolder.file_content.setText(context.getString(R.string.no_sync_file));
            viewHolder.file_content.setTextColor(context.getResources().getColor(R.color.edit_bg));
        }

        // Listeners are set again on every bind so that the captured position matches the row now
        // shown.
        viewHolder.file_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOnClick.syncFile(position);
            }
        });

        viewHolder.syncProBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOnClick.syncFile(position);
            }
        });

        viewHolder.file_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOnClick.deleteFile(position);
            }
        });

        viewHolder.file_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOnClick.shareFile(position);
            }
        });

        return convertView;
    }

    /**
     * Moves the progress ring of the row at position, shown by view, to syncPro percent, showing the
     * ring in place of the sync button. Nothing happens when the row is not on screen (view null)
     * or view now shows another row.
     */
    public void updateView(View view, int position, float syncPro) {
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder.position != position) {
            return;
        }
        viewHolder.syncLayout.setVisibility(View.GONE);
        viewHolder.syncWaitLayout.setVisibility(View.GONE);
        viewHolder.syncPauseImg.setVisibility(View.GONE);
        viewHolder.syncProLayout.setVisibility(View.VISIBLE);
        viewHolder.syncProBar.setProgress(syncPro);
    }

    private void ellipsizeByKeyword(TextView textView, String content, String keyword, boolean ignoreCase) {
        TextPaint paint = textView.getPaint();
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so indexes stay
        // comparable.
        String contentIngoreCase = ignoreCase ? content.toLowerCase(Locale.ENGLISH) : content;
        String keywordIngoreCase = ignoreCase ? keyword.toLowerCase(Locale.ENGLISH) : keyword;

        SpannableString spannableContent = new SpannableString(content);
        // The case-sensitive index places the highlight span in the original text. The possibly
        // lowercased index drives the layout decisions.
        int indexForContent = content.indexOf(keyword);
        int indexForContentIgnoreCase = contentIngoreCase.indexOf(keywordIngoreCase);
        // 如果关键字不在内容中相当于无效操作直接设置数据即可
        if (indexForContentIgnoreCase < 0) {
            textView.setText(content);
            return;
        }
        // 获取可用最大行数
        int lines = TextViewCompat.getMaxLines(textView);
        // TextViewCompat reports no positive maxLines when the limit is not set in lines, so there
        // is nothing to fit and the full text is shown.
        if (lines <= 0) {
            textView.setText(content);
            return;
        }
        // 内容显示区域的真实宽度= 宽度 - 左内边距 - 右内边距
        int availWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (availWidth <= 0) {
            textView.setText(content);
            return;
        }
        // 如果是单行
        if (lines < 2) {
            // 宽度
            float maxWidth = availWidth;
            String topContent = TextUtils.ellipsize(contentIngoreCase, paint, maxWidth, TextUtils.TruncateAt.END).toString();
            int offset = topContent.length();
            String subStr = topContent.substring(0, offset);
            // The keyword is already visible at the head, so the full text is highlighted and the
            // TextView truncates the end itself.
            if (subStr.contains(keywordIngoreCase)) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
                Log.e(TAG, "ellipsizeByKeyword: 在结束");
                spannableContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), indexForContent, indexForContent + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannableContent);
            } else {
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Steps back by half the spare visible characters so the keyword lands near the
                // middle. For example, with 20 visible characters, a 4-char keyword at index 50
                // gives 50 - 16/2 = 42.
                int realStartIndex = indexForContentIgnoreCase - (offset - keyword.length()) / 2;
                if (realStartIndex < 0) {
                    realStartIndex = 0;
                }
                String realSubStr = new StringBuilder().append(ELLIPSIS_NORMAL).append(content.substring(realStartIndex)).toString();
                String subhh = TextUtils.ellipsize(realSubStr, paint, maxWidth, TextUtils.TruncateAt.END).toString();
                if (subhh.contains(keywordIngoreCase)) {
                    Log.e(TAG, "ellipsizeByKeyword: 中间位置" + subhh);
                    SpannableString spannableString = new SpannableString(realSubStr);
                    int index = realSubStr.indexOf(keyword);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    textView.setText(spannableString);
                } else {
                    // Third attempt: keep the tail of the text, which suits a keyword near the
                    // end.
                    String endSubStr = TextUtils.ellipsize(contentIngoreCase, paint, maxWidth, TextUtils.TruncateAt.START).toString();
                    int endOffset = Math.max(endSubStr.length(), offset);
                    if (endSubStr.contains(keywordIngoreCase)) {
                        SpannableString spannableString = new SpannableString(endSubStr);
                        int index = endSubStr.indexOf(keywordIngoreCase);
                        textView.setEllipsize(TextUtils.TruncateAt.START);
                        Log.e(TAG, "ellipsizeByKeyword: 在结束");
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        textView.setText(spannableString);
                    } else if (endOffset <= keyword.length()) {
                        Log.e(TAG, "ellipsizeByKeyword: 关键字太长");
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        SpannableString spannableString = new SpannableString(ELLIPSIS_NORMAL + keyword);
                        // keyword.indexOf(keyword) is always 0, so the span starts at 1, just
                        // after the one-character ELLIPSIS_NORMAL.
                        int index = keyword.indexOf(keyword) + 1;
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        textView.setText(spannableString);
                    } else {
                        textView.setText(content);
                    }
                }
            }
        } else {
            // 多行的情况
            List<Point> p = getLineStartAndEnd(textView.getPaint(), contentIngoreCase, availWidth);
            int line = getKeywordLine(indexForContentIgnoreCase, p);
            // Checks the line holding the position one past the keyword's end. If the keyword
            // spans fewer lines than maxLines, the window is centred on it. Otherwise the text
            // starts right at the keyword.
            if (getKeywordLine(indexForContentIgnoreCase + keywordIngoreCase.length() + 1, p) - line < lines) {
                int keywordShowLine = lines / 2;
                int startLine = Math.max(Math.min(line + keywordShowLine, p.size() - 1) - (lines - 1), 0);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                if (startLine == 0) {
                    textView.setText(content);
                } else {
                    textView.setText(ELLIPSIS_NORMAL + content.substring(p.get(startLine).x));
                }
            } else {
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // The keyword needs more lines than allowed, so the text starts at the keyword
                // itself.
                textView.setText(ELLIPSIS_NORMAL + content.substring(indexForContentIgnoreCase));
            }
        }
    }

    /**
     * 判断关键字是否分行显示，如果分行后，在实际显示中应该是第几行
     */
    private static int getKeywordLine(int keywordStart, List<Point> positions) {
        for (int i = 0; i < positions.size(); i++) {
            if (keywordStart < positions.get(i).y) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 获取多行文本的每行的开头和结尾（这里的开头和结尾只用作查找字符串），返回的列表中每个点的x,y分别代表开头和结尾。
     */
    private static List<Point> getLineStartAndEnd(TextPaint paint, CharSequence content, int textViewWidth) {
        StaticLayout staticLayout = new StaticLayout(
                content, paint,
                textViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,
                0.0f, true);

        int lines = staticLayout.getLineCount();
        List<Point> startAndEnd = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            startAndEnd.add(new Point(staticLayout.getLineStart(i), staticLayout
                    .getLineEnd(i)));
        }
        return startAndEnd;
    }

    /**
     * Holds the row's views, looked up once per inflated view and kept as its tag.
     */
    public final class ViewHolder {
        public ImageView file_delete;
        public ImageView file_share;
        public RelativeLayout fileLayout;
        public TextView file_content;
        public TextView size_view;
        public TextView file_name;
        public TextView file_date;
        public TextView file_city;
        public LinearLayout timeLayout;
        public CheckBox cb_select;
        public ImageView file_sync;
        public CircleProgressBar syncProBar;
        public ImageView syncPauseImg;
        public TextView tvWait;
        public LinearLayout syncLayout;
        public LinearLayout syncWaitLayout;
        public LinearLayout editLayout;
        public LinearLayout syncProLayout;
        /**
         * The list position this row shows now.
         */
        int position = -1;
    }
}
