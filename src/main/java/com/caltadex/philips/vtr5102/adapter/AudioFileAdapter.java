/*
 * Binds recording files to list rows and keeps their selection, search highlighting and edit mode.
 * Selection is a static map from list position to a boolean. Each call to setFileItemList or
 * setFileItemInput replaces the map and marks every position unselected. Edit mode switches rows
 * between a checkbox and a share icon and reports the change to UpdateTop2Listener. A search
 * string colours its first match in the title and, through ellipsizeByKeyword, trims long content
 * so the match stays visible. For multi-line content, ellipsizeByKeyword relies on
 * getLineStartAndEnd and getKeywordLine. Share and delete taps are passed to OnAudioClickListener
 * as positions.
 */
package com.caltadex.philips.vtr5102.adapter;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AudioFileAdapter extends BaseAdapter {
	final String TAG = "AudioFileAdapter";
	private Context mContext;
	private List<RecordingFileBean> mFileItemList;
	/**
	 * The current search keyword; an empty string turns highlighting off.
	 */
	private String inputStr = "";
	/**
	 * Static, so every adapter instance shares it. Keys are row positions, not file identities,
	 * which is why the map is rebuilt whenever the list changes.
	 */
	private static Map<Integer, Boolean> isSelected;
	private boolean isAll = false;
	private boolean isEdit = false;
	private UpdateTop2Listener updateTopListener;

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Redraws all rows so each one switches between showing its checkbox and showing its share
	 * icon.
	 */
	public void setEdit(boolean edit) {
		isEdit = edit;
		if(updateTopListener != null){
			updateTopListener.editeTop(isEdit);
		}
		notifyDataSetChanged();
	}

	public boolean isAll() {
		return isAll;
	}

	/**
	 * Only records the flag and tells the listener; the map is changed and rows are redrawn only
	 * by selectAll.
	 */
	public void setAll(boolean all) {
		isAll = all;
		if(updateTopListener != null){
			updateTopListener.selectAll(isAll);
		}
	}

	public void setFileItemList(List<RecordingFileBean> list) {
		mFileItemList = list;
		inputStr = "";

		// A new map, then every position set to false. For an empty list the map stays empty.
		isSelected = new HashMap<>();

		notifyDataSetChanged();
		if (list.size() > 0)
			isAllNoSelect();
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(Map<Integer, Boolean> map) {
		AudioFileAdapter.isSelected = map;
	}

	public void setFileItemInput(List<RecordingFileBean> list, String input) {
		mFileItemList = list;
		inputStr = input;
		isSelected = new HashMap<>();
		notifyDataSetChanged();
		if (list.size() > 0)
			isAllNoSelect();
	}

	private void isAllSelect() {
		for (int i = 0; i < mFileItemList.size(); i++) {
			getIsSelected().put(i, true);
		}
	}

	private void isAllNoSelect() {
		for (int i = 0; i < mFileItemList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public void selectAll(boolean is) {
		if (is)
			isAllSelect();
		else
			isAllNoSelect();

		notifyDataSetChanged();
	}

	/**
	 * Counts entries marked true; for example, {0:true, 1:false, 2:true} gives 2.
	 */
	public static int getSelectSize() {
		List<Integer> list = new ArrayList<>();
		for (Map.Entry<Integer, Boolean> entry : getIsSelected().entrySet()) {
			int key = entry.getKey();
			boolean value = entry.getValue();
			if (value) {
				list.add(key);
			}
		}

		return list.size();
	}

	/**
	 * Items come back in HashMap iteration order, not necessarily in list order.
	 */
	public List<RecordingFileBean> getSelectList() {
		List<RecordingFileBean> list = new ArrayList<>();
		for (Map.Entry<Integer, Boolean> entry : getIsSelected().entrySet()) {
			int key = entry.getKey();
			boolean value = entry.getValue();
			if (value) {
				list.add(getItem(key));
			}
		}

		return list;
	}

	public AudioFileAdapter(Context mContext,UpdateTop2Listener updateTopListener) {
		this.mContext = mContext;
		mFileItemList = new ArrayList<RecordingFileBean>();
		this.updateTopListener = updateTopListener;

	}

	@Override
	public int getCount() {
		// Reports 0 when the list reference is null.
		return mFileItemList == null ? 0 : mFileItemList.size();
	}

	@Override
	public RecordingFileBean getItem(int i) {
		return mFileItemList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;

		// The holder is built once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.recordfile_list_item, null);
			holder = new ViewHolder();
			holder.cb_select = (CheckBox) view.findViewById(R.id.selected);
			holder.file_name = (TextView) view.findViewById(R.id.file_name);
			holder.file_content = (TextView) view.findViewById(R.id.file_content);
			holder.file_time = (TextView) view.findViewById(R.id.file_time);
			holder.file_date = (TextView) view.findViewById(R.id.file_date);
			holder.file_delete = (ImageView) view.findViewById(R.id.file_delete);
			holder.file_share = (ImageView) view.findViewById(R.id.file_share);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		RecordingFileBean item = mFileItemList.get(position);

		// The delete icon is hidden in both modes; only the checkbox and share icon swap.
		if (isEdit) {
			holder.cb_select.setVisibility(View.VISIBLE);
			holder.file_delete.setVisibility(View.GONE);
			holder.file_share.setVisibility(View.GONE);
		} else {
			holder.cb_select.setVisibility(View.GONE);
			holder.file_delete.setVisibility(View.GONE);
			holder.file_share.setVisibility(View.VISIBLE);
		}
		// The checkbox is updated only when the map has an entry for this position.
		if (getIsSelected().get(position) != null) {
			holder.cb_select.setChecked(getIsSelected().get(position));
		}

		String name = item.get_title();
		SpannableString ss = new SpannableString( item.get_title());
		// Only the first match is coloured. For example, title "memo2 memo" with input "memo"
		// colours characters 0–4.
		if(!TextUtils.isEmpty(inputStr) && item.get_title().contains(inputStr)){
			int index = name.indexOf(inputStr);

			ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_color));
			ss.setSpan(span, index, index+ inputStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.file_name.setText(ss);
		}else {
			holder.file_name.setText(name);
		}
		holder.file_date.setText(item.get_longTime());
		holder.file_time.setText(item.get_city());
		// Content is shown only for transferred items with non-empty text; otherwise the row shows
		// the no_tran_file string in the edit_bg colour.
		if (item.isTransfer() && !TextUtils.isEmpty(item.get_content())) {
			holder.file_content.setTextColor(mContext.getResources().getColor(R.color.main_text));
			if (!TextUtils.isEmpty(inputStr) && item.get_content().contains(inputStr)) {
				ellipsizeByKeyword(holder.file_content, item.get_content(), inputStr, false);
			}else {
				holder.file_content.setText(item.get_content());
			}
		} else {
			holder.file_content.setTextColor(mContext.getResources().getColor(R.color.edit_bg));
			holder.file_content.setText(mContext.getString(R.string.no_tran_file));
		}

		// Listeners are attached on every bind so that a recycled row reports its current
		// position; onAudioClickListener must be set before the first tap.
		holder.file_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAudioClickListener.onDeleteClick(position);
			}
		});
		holder.file_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAudioClickListener.onShareClick(position);
			}
		});

		return view;
	}

	public interface OnAudioClickListener {
		void onDeleteClick(int i);

		void onShareClick(int i);
	}

	private OnAudioClickListener onAudioClickListener;

	public void setOnAudioClickListener(OnAudioClickListener onAudioClickListener) {
		this.onAudioClickListener = onAudioClickListener;
	}

	public final class ViewHolder {
		public CheckBox cb_select;
		public TextView file_name, file_content, file_time, file_date;
		public ImageView file_delete, file_share;
	}

	private final String ELLIPSIS_NORMAL = "…";

	// 截断文本，使关键字保持可见并高亮显示
	private void ellipsizeByKeyword(TextView textView, String text, String keyword, boolean ignoreCase) {
		// s and k are the strings searched, lowercased when ignoreCase is set. text and keyword
		// are what gets displayed and where the spans are placed.
		String s = text, k = keyword;
		TextPaint textPaint = textView.getPaint();


		if (ignoreCase) {
			s = text.toLowerCase(Locale.ENGLISH);
			k = keyword.toLowerCase(Locale.ENGLISH);
		}
		SpannableString ss = new SpannableString(text);
		int textIndex = text.indexOf(keyword);
		int index = s.indexOf(k);
		if (index < 0) {
			textView.setText(text);
			return;
		}

		// A TextView without a positive line limit just shows the full text.
		int maxLineNum = TextViewCompat.getMaxLines(textView);
		if (maxLineNum <= 0) {
			textView.setText(text);
			return;
		}
		int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		// Single-line case, tried in order: a plain end ellipsis, then a cut that centres the
		// keyword, then a start ellipsis, then the keyword alone.
		if (maxLineNum < 2) {
			String firstEllipsisText = TextUtils.ellipsize(s, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
			int firstLength = firstEllipsisText.length();
			if (firstEllipsisText.contains(k)) {
				textView.setEllipsize(TextUtils.TruncateAt.END);
				Logger.info(TAG, "ellipsizeByKeyword: 在结束");
				ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_color));
				ss.setSpan(span, textIndex, textIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				textView.setText(ss);
			} else {
				textView.setEllipsize(TextUtils.TruncateAt.END);
				// Centres the keyword within the visible characters. For example, index 40,
				// firstLength 20 and keyword length 4 give start 40 − 8 = 32, leaving 8 characters
				// of context before the keyword.
				int start = index - (firstLength -  keyword.length()) / 2;
				if(start < 0){
					start = 0;
				}
				String t = ELLIPSIS_NORMAL + text.substring(start);
				String tempEllipsisText = TextUtils.ellipsize(t, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
				if(tempEllipsisText.contains(k)) {
					Logger.info(TAG, "ellipsizeByKeyword: 中间位置" + tempEllipsisText);
					ss = new SpannableString(t);
					int index1 = t.indexOf(keyword);
					ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_color));
					ss.setSpan(span, index1, index1 + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					textView.setText(ss);
				} else{
					// A start ellipsis keeps the end of the text, so this catches a keyword near
					// the end.
					String lastEllipsisText = TextUtils.ellipsize(s, textPaint, maxWidth, TextUtils.TruncateAt.START).toString();
					int lastLength = Math.max(lastEllipsisText.length(), firstLength);
					if (lastEllipsisText.contains(k)) {
						ss = new SpannableString(lastEllipsisText);
						index = lastEllipsisText.indexOf(k);
						textView.setEllipsize(TextUtils.TruncateAt.START);
						Logger.info(TAG, "ellipsizeByKeyword: 在结束");
						ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_color));
						ss.setSpan(span, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						textView.setText(ss);
					} else {
						// When no run that fits is longer than the keyword, the row shows only an
						// ellipsis followed by the keyword.
						if (lastLength <= keyword.length()) {
							Logger.info(TAG, "ellipsizeByKeyword: 关键字太长");
							textView.setEllipsize(TextUtils.TruncateAt.END);
							ss = new SpannableString(ELLIPSIS_NORMAL + keyword);
							// keyword.indexOf(keyword) is 0, so index is 1 and the span starts
							// just after the one-character ellipsis.
							index = keyword.indexOf(keyword) + 1;
							ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_color));
							ss.setSpan(span, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							textView.setText(ss);
						}
					}
				}
			}
		} else {
			// Multi-line case: lays out the searched text at the available width and finds the
			// lines where the keyword begins and ends.
			List<Point> points = getLineStartAndEnd(textView.getPaint(), s, maxWidth);
			int startLine = getKeywordLine(index, points);
			int endLine = getKeywordLine(index + k.length() + 1, points);

			int lines = endLine - startLine;

			if (lines < maxLineNum) {
				// Picks a window of maxLineNum lines around the keyword. For maxLineNum 3,
				// startLine 5 and 10 lines: line = 6 and startLine = 6 − 2 + 1 = 5. For maxLineNum
				// 4: line = 7 and startLine = 7 − 3 = 4, one line before the keyword.
				int line = Math.min(startLine + maxLineNum / 2, points.size() -1);
				startLine = Math.max(line - (maxLineNum - 1) + maxLineNum % 2 , 0);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				if(startLine == 0){
					textView.setText(text);
				}else {
					textView.setText(ELLIPSIS_NORMAL + text.substring(points.get(startLine).x));
				}
			} else {
				textView.setEllipsize(TextUtils.TruncateAt.END);
				// When the keyword spans maxLineNum lines or more, the shown text starts at the
				// keyword itself.
				textView.setText(ELLIPSIS_NORMAL + text.substring(index));
			}
		}
	}

	/**
	 * Returns the first line whose end offset (y) is greater than start, or 0 if none is. For
	 * lines (0,10),(10,20): start 12 gives 1 and start 25 gives 0.
	 */
	private static int getKeywordLine(int start, List<Point> lines) {
		for (int i = 0; i < lines.size(); i++) {
			if (start < lines.get(i).y) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Each Point holds one laid-out line, with x as its start offset and y as its end offset in
	 * text.
	 */
	private static List<Point> getLineStartAndEnd(TextPaint paint, CharSequence text, int width) {
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
		int count = layout.getLineCount();
		List<Point> points = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			points.add(new Point(layout.getLineStart(i), layout.getLineEnd(i)));
		}
		return points;
	}
}
