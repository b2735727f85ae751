/*
 * Shows a modal list of names, each paired with a text field for a replacement, and returns the
 * collected edits through a callback when OK is pressed. showDialog must run before OK is clicked,
 * because it stores the callback and builds the PeopleListAdapter that the OK handler reads. The
 * adapter keeps a single map from each shown name to the text typed for it. Rows add their name to
 * that map as they are bound, and their text watchers update it on every keystroke. Cancel or the
 * back key closes the dialog without calling back.
 */
package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatePeopleDialog extends Dialog implements View.OnClickListener {
    private Context context; // 上下文
    private Display display;
    private PeopleListAdapter listAdapter;
    private List<String> pList;
    private UpdatePeopleDialog.OnUpdateNameCallBack onUpdateNameCallBack;
    private static final String TAG = "UpdatePeopleDialog";

    private ListView peopleList;
    private TextView tvTitle;
    private TextView tvNo;
    private Button tvOk;

    public UpdatePeopleDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_people_dialog);
        // Touches outside the dialog do not close it, but the back key still does, so edits are
        // dropped unless OK is pressed.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // The width is computed as 80% of the default display's width, truncated to an int; for
        // example, 1080 pixels gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        initViews();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        peopleList = findViewById(R.id.people_list);
        tvNo = findViewById(R.id.tv_no);
        tvOk = findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    /**
     * Each call builds a new adapter with an empty map, so edits from an earlier showing are not
     * carried into this one.
     */
    public void showDialog(List<String> pList, UpdatePeopleDialog.OnUpdateNameCallBack onUpdateNameCallBack) {
        this.pList = pList;
        this.onUpdateNameCallBack = onUpdateNameCallBack;
        listAdapter = new PeopleListAdapter(context, pList);
        peopleList.setAdapter(listAdapter);
        show();
    }


    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // The callback receives the adapter's own map object, keyed by the original names,
                // before the dialog closes.
                onUpdateNameCallBack.onNameSure(listAdapter.getMap());
                dismissDialog();
                break;
            case R.id.tv_no:
                dismissDialog();
                break;
        }
    }

    class PeopleListAdapter extends BaseAdapter {
        private Context context;
        private List<String> pList;
        /**
         * Keyed by name rather than position, so duplicate names in the list share one entry, and
         * typing in either row overwrites it.
         */
        private Map<String, String> pMap;

        public PeopleListAdapter(Context cxt, List<String> pList) {
            this.pList = pList;
            this.context = cxt;
            pMap = new HashMap<>();
        }

        public Map<String, String> getMap() {
            return pMap;
        }

        @Override
        public int getCount() {
            return pList.size();
        }

        @Override
        public String getItem(int position) {
            return pList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 复用已有的convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.peple_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.updateName = (EditText) convertView.findViewById(R.id.update_name);
                convertView.setTag(holder);

            } else {
                holder = (PeopleListAdapter.ViewHolder) convertView.getTag();
            }
            Log.e(TAG, "getView: " + pList.get(position));
            holder.name.setText(pList.get(position));
            // Binding a row records its name with an empty value if it has none yet. A field that is
            // never typed in therefore reports "", and names whose rows were never bound are absent from the map.
            if (!pMap.containsKey(pList.get(position))) {
                pMap.put(pList.get(position), "");
            }
            // A reused row drops the listener of the name it showed before, so typing renames
            // only the name it shows now.
            holder.updateName.removeTextChangedListener(holder.watcher);
            // The stored text is restored before the new watcher is attached, so this setText does
            // not write back into the map.
            holder.updateName.setText(pMap.get(pList.get(position)));
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.e(TAG, "onTextChanged: " + position + "==" + s.toString());
                    // Each keystroke stores the whole current field text; typing "a" and then "b"
                    // leaves the entry at "ab".
                    pMap.put(pList.get(position), s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.updateName.addTextChangedListener(holder.watcher);

            return convertView;
        }

        public final class ViewHolder {
            TextView name;
            EditText updateName;
            TextWatcher watcher;
        }
    }

    /**
     * Implemented by the caller of showDialog; it receives the name-to-new-text map only when OK
     * is pressed.
     */
    public interface OnUpdateNameCallBack {
        void onNameSure(Map<String, String> nameMap);
    }
}
