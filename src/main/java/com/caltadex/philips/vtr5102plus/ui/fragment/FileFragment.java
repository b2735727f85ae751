/*
 * Shows the locally stored audio recordings as a list and lets the user open, share, rename,
 * search and delete them. Loading runs through refreshSync, which starts a SyncAudioListTask whose
 * result comes back to mHandler as message 103; the handler stores it in syncBeanList and hands it
 * to the adapter. Search filters syncBeanList without reloading it, while delete and rename change
 * files on disk, edit the "name=value" lines of audioInfo.txt and then reload. Tapping a row while
 * recording first asks to stop; the row opens only after the "STO" reply arrives over EventBus.
 * The adapter calls back into editeTop and selectAll to switch the header between browsing and
 * multi-select mode.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.PinyinUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.view.BottomDialog2;
import com.caltadex.philips.vtr5102.view.ClearEditText;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102plus.adapter.SyncFileAdapter;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.SyncAudioListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileFragment extends Fragment implements UpdateTop2Listener, View.OnTouchListener {

    String TAG = "FileFragment";
    @BindView(R.id.file_list)
    ListView fileList;
    @BindView(R.id.edit_file)
    TextView editFile;
    @BindView(R.id.no_file)
    TextView noFile;
    @BindView(R.id.save_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.sync_refresh)
    TextView syncRefresh;
    @BindView(R.id.refresh_layout)
    RelativeLayout refreshLayout;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.searchFile)
    ImageView searchFile;
    @BindView(R.id.search_edit)
    ClearEditText searchEdit;
    @BindView(R.id.cancelSearch)
    TextView cancelSearch;
    @BindView(R.id.search_layout)
    LinearLayout searchLayout;
    @BindView(R.id.record_view)
    View recordView;
    Unbinder unbinder;
    private SyncBean mSyncBean;
    /**
     * Full, unfiltered result of the last load. refreshSync empties it until the handler delivers
     * the new list, and search always filters from it.
     */
    private List<SyncBean> syncBeanList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private SyncFileAdapter syncFileAdapter;

    /**
     * True while the search bar replaces the title bar. It decides whether list touches are
     * swallowed and whether the filter is applied again after a reload.
     */
    private boolean isSearch = false;
    /**
     * Mirrors onHiddenChanged. It starts true, so an onResume before the fragment is reported
     * visible closes search instead of reloading.
     */
    private boolean isHidden = true;

    private MessageShowDialog messageShowDialog;
    private BottomDialog2 bottomDialog;

    /**
     * Snapshot of the adapter's checked items, taken when a bottom-dialog action is tapped. It
     * stays null until then, and the batch delete path reads it.
     */
    private List<SyncBean> selectList;
    /**
     * Set when a row is tapped during recording. It marks that the next "STO" reply should open
     * the row saved in tranFileItem, and it is cleared on cancel, on a timeout or once used.
     */
    private boolean isToTranFile = false;
    private int tranFileItem = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_files_fragment_p, null);
        // Binding must come before initData, which already touches refreshLayout.
        unbinder = ButterKnife.bind(this, inflate);
        // Paired with the unregister in onDestroyView, which runs when this view goes away.
        EventBus.getDefault().register(this);
        // Order matters: initData creates the loading dialog that refreshSync shows, and initView
        // creates the adapter that mHandler fills.
        initData();
        initView();
        refreshSync();
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only when visible. A hidden fragment just drops any open search so it reappears
        // in its normal state.
        if (!isHidden) {
            refreshSync();
        } else {
            cancelSearch();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!isHidden) {
            refreshSync();
        } else {
            cancelSearch();
        }
    }

    private void initData() {
        refreshLayout.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(getActivity());
        messageShowDialog = new MessageShowDialog(getActivity());
        bottomDialog = new BottomDialog2(getActivity());
    }

    private void initView() {
        // The adapter gets this fragment as its UpdateTop2Listener, which is how editeTop and
        // selectAll are reached.
        syncFileAdapter = new SyncFileAdapter(getActivity(), this);
        fileList.setAdapter(syncFileAdapter);
        // See onTouch: touches are swallowed while search is open with an empty query.
        fileList.setOnTouchListener(this);
        syncFileAdapter.setSyncOnClick(new SyncFileAdapter.SyncOnClick() {
            @Override
            public void syncFile(int select) {
                //同步文件
            }

            @Override
            public void deleteFile(int select) {
                SyncBean syncBean = syncFileAdapter.getItem(select);
                messageShowDialog.showDialog(String.format(getString(R.string.dialog_delete_info), syncBean.getFileName()), new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        // When the file has a transcript, the transcript result and its JSON file
                        // are removed together with the audio.
                        loadingDialog.showLoading(getString(R.string.delete_loading));
                        FileUtils.deleteFile(syncBean.getFilePath());
                        if (syncBean.isTransfer()) {
                            FileUtils.deleteFile(syncBean.getResultPath());
                            FileUtils.deleteFile(syncBean.getJsonPath());
                        }
                        // false skips the "all selected" shortcut, so only this file's line is
                        // removed from audioInfo.txt. The list is then reloaded from disk, and the
                        // handler dismisses the loading dialog.
                        deleteInfo(syncBean.getFileName(), false);
                        refreshSync();
                    }

                    @Override
                    public void doCancel() {

                    }
                });
            }

            @Override
            public void shareFile(int select) {
                SyncBean syncBeanTemp = syncFileAdapter.getItem(select);
                //分享文件
                File file = new File(syncBeanTemp.getFilePath());
                // A missing file means the list is stale, so it is reloaded instead of shared.
                if (file.exists()) {
                    Tool.shareAudioFile(getActivity(), file);
                } else {
                    refreshSync();
                }
            }
        });
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final SyncBean syncBeanTemp = syncFileAdapter.getItem(position);
                // In edit mode a tap only toggles the row's checkbox. The state is stored by
                // position in the adapter's static map, and the select-all label is set by
                // comparing the checked count to the full list size.
                if (syncFileAdapter.isEdit()) {
                    SyncFileAdapter.ViewHolder holder = (SyncFileAdapter.ViewHolder) view.getTag();
                    holder.cb_select.toggle();// 获得checkBox,并且改变状态
                    SyncFileAdapter.getIsSelected().put(position, holder.cb_select.isChecked());
                    Logger.error(TAG, "onItemClick: " + SyncFileAdapter.getSelectSize());
                    // 设置图标显示
                    if (SyncFileAdapter.getSelectSize() == syncBeanList.size()) {
                        syncFileAdapter.setAll(true);
                    } else {
                        syncFileAdapter.setAll(false);
                    }
                } else {
                    // Checks run in a fixed order: a running recording comes first, then a sync in
                    // progress, then authorization. Only when all pass does the row open.
                    if (PlusConstant.isRecord) {
                        //选中的录音文件停止录音，并且跳转转写文件
                        isToTranFile = true;
                        tranFileItem = position;
                        toTranFile();
                        return;
                    }
                    if (PlusConstant.isSync) {
                        Tool.showToast(getActivity(), getString(R.string.to_waite_sync_file));
                        return;
                    }
                    if (!PlusConstant.haveAuth) {
                        //未授权进行授权提醒
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                    } else {
                        //查看录音
                        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
                        // The whole SyncBean goes to PlayRecordActivity as an extra under
                        // "syncFileBean".
                        intent.putExtra("syncFileBean", syncBeanTemp);
                        startActivity(intent);
                    }
                }
            }
        });

        // Returning true consumes the long press, so the ordinary item click does not fire as
        // well. In edit mode nothing happens.
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //非编辑状态下长按列表项
                if (!syncFileAdapter.isEdit()) {
                    //修改名称
                    final SyncBean syncBean = syncFileAdapter.getItem(position);
                        messageShowDialog.showInputDialog(getString(R.string.dialog_rename), syncBean.getFilePath(), new MessageShowDialog.EditCallBack() {
                            @Override
                            public void doSure(String newName) {

                                // The name clash is checked in mLocalAudioPath, while the rename
                                // itself targets the current file's own parent directory.
                                File localFile2 = new File(PlusConstant.mLocalAudioPath + "/" + newName);
                                if (localFile2.exists()) {
                                    Tool.showToast(getActivity(), getString(R.string.file_exists2));
                                    Log.e(TAG, "doSure: " + "本地文件存在" + localFile2.getPath());
                                    return;
                                }
                                File dir = new File(syncBean.getFilePath());
                                // The new path keeps the parent directory and swaps only the file
                                // name, e.g. "/rec/a1.wav" with "b.wav" gives "/rec/b.wav".
                                File file = new File(dir.getParentFile(), newName);
                                Logger.error(TAG, "doSure: " + newName + "===" + file.getPath());
                                // Each rename below happens only when its source file exists, so a
                                // missing transcript or JSON file is skipped without error.
                                if (dir.exists()) {
                                    dir.renameTo(file);
                                }
                                if (syncBean.isTransfer()) {
                                    File dir2 = new File(syncBean.getResultPath());
                                    // "meeting.wav" becomes "meeting.txt", and a name without a dot
                                    // just gets ".txt" appended.
                                    String newName2 = (newName.lastIndexOf(".") < 0 ? newName : newName.substring(0, newName.lastIndexOf("."))) + ".txt";
                                    File file2 = new File(dir2.getParentFile(), newName2);
                                    Logger.error(TAG, "转写文件 " + newName2 + "===" + file2.getPath());
                                    if (dir2.exists()) {
                                        dir2.renameTo(file2);
                                    }
                                    File dir3 = new File(syncBean.getJsonPath());
                                    if (dir3.exists()) {
                                        // The JSON file is named as a dot-prefixed copy of the
                                        // transcript name, e.g. "meeting.txt" gives
                                        // ".meeting.txt".
                                        File file3 = new File(dir3.getParentFile(), "." + newName2);
                                        Logger.error(TAG, "json文件: " + newName2 + "===" + file3.getPath());
                                        dir3.renameTo(file3);
                                    }
                                }
                                String AUDIO_INFO_PATH = PlusConstant.LOCAL_OTG_PATH + "/audioInfo.txt";
                                String txtContent = FileUtils.readTxtContent(AUDIO_INFO_PATH);
                                // audioInfo.txt is only rewritten when it contains at least one
                                // newline. Only the line whose key equals the old file name is
                                // changed.
                                if (txtContent.contains("\n")) {
                                    String[] split = txtContent.split("\n");
                                    for (String item : split) {
                                        Logger.info(TAG, "doInBackground: " + "文件定位信息地址" + item);
                                        // Each line's key is the text before the first "=",
                                        // compared with the old file name including its extension.
                                        if (item.split("=")[0].equals(dir.getName())) {
                                            //存在重新设置里面的值
                                            String newStr = ("\n" + txtContent + "\n").replace("\n" + item + "\n", "\n" + newName + item.substring(dir.getName().length()) + "\n");
                                            // Strips the two padding newlines again, leaving
                                            // "c.wav=1\nb.wav=2".
                                            newStr = newStr.substring(1, newStr.length() - 1);
                                            Logger.info(TAG, "doSure:" + "修改后位置信息 " + newStr);
                                            FileUtils.writeText(AUDIO_INFO_PATH, newStr);
                                            break;
                                        }
                                    }
                                }
                                refreshSync();
                            }

                            @Override
                            public void doCancel() {

                            }
                        });
                }
                return true;
            }
        });

        // The keyboard's search action only hides the keyboard, because filtering already happens
        // as text changes.
        searchEdit.setOnEditorActionListener(EnterListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.error(TAG, "onTextChanged: " + s.toString());
                searchEdit.setClearIconVisible(s.toString().length() > 0);
                // Filtering runs on every keystroke. Clearing the text reloads the full list
                // instead.
                updateListUI(s.toString());
                // record_view is visible while the query is empty and hidden once there is text.
                if (TextUtils.isEmpty(s.toString())) {
                    setListColor(true);
                } else {
                    setListColor(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the stop command is sent here. The row opens in recordStatus when the "STO" reply
     * arrives, and cancelling clears the pending flag so a later stop opens nothing.
     */
    private void toTranFile() {
        messageShowDialog.showDialog(getString(R.string.record_to_stop), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                Event.sendMsg(new Event.RecordEvent("APP&STO"));//停止录音
            }

            @Override
            public void doCancel() {
                isToTranFile = false;
            }
        });
    }

    /**
     * Starts an asynchronous reload of mLocalAudioPath. The task posts its list to mHandler with
     * what 103, and that handler closes the loading dialog.
     */
    public void refreshSync() {
        Logger.error(TAG, "refreshSync: 刷新列表");
        syncBeanList = new ArrayList<>();
        loadingDialog.showLoading(getString(R.string.dialog_loading_file));
        new SyncAudioListTask(mHandler, PlusConstant.mLocalAudioPath, 103).execute();
    }

    /**
     * 从audioInfo.txt中删除文件定位信息
     *
     * @param filename    文件名
     * @param isDeleteAll 是否为批量删除
     */
    private void deleteInfo(final String filename, final boolean isDeleteAll) {
        String AUDIO_INFO_PATH = PlusConstant.LOCAL_OTG_PATH + "/audioInfo.txt";
        if (isDeleteAll) {
            //选中的文件都删除了，文件定位只需要删除audioInfo.txt即可
            if (selectList.size() == syncBeanList.size()) {
                FileUtils.deleteFile(AUDIO_INFO_PATH);
                return;
            }
        }
        // The file is read and rewritten on a new thread, one call at a time, so each call in a
        // batch starts from the content left by the previous one.
        new Thread() {
            public void run() {
                super.run();
                // Locking on the class keeps two of these threads from reading and writing the
                // file at the same moment.
                synchronized (FileFragment.class) {
                    String txtContent = FileUtils.readTxtContent(AUDIO_INFO_PATH);
                    // Content without any newline is left unchanged.
                    if (!TextUtils.isEmpty(txtContent) && txtContent.contains("\n")) {
                        String[] split = txtContent.split("\n");
                        for (String item : split) {
                            String s = item.split("=")[0];
                            // Keys are stored with the ".wav" extension, while filename comes
                            // without it, so "a" matches the key "a.wav".
                            if (s.equals(filename + ".wav")) {
                                //存在删除
                                Logger.error(TAG, "deleteAllFile: 删除位置信息" + filename);
                                // Removes the matched line with its newline. For example,
                                // "a.wav=1\nb.wav=2" with filename "a" becomes "b.wav=2".
                                String newStr = txtContent.replace(item + "\n", "");
                                FileUtils.writeText(AUDIO_INFO_PATH, newStr);
                                break;
                            }
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Created during field initialization, so it handles messages on the looper of the thread that
     * builds the fragment. It reacts only to 103, the code passed in refreshSync.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 103) {
                // The dialog is closed before the view check, so it is dismissed even when the
                // view has already been unbound.
                loadingDialog.dismissDialog();
                // fileList is null after unbinder.unbind(), so a result that arrives after the
                // view is destroyed is dropped.
                if (fileList == null) {
                    return;
                }
                syncBeanList = (List<SyncBean>) msg.obj;
                //获取所有文件列表
                syncFileAdapter.setSync(syncBeanList);
                if (syncBeanList.size() > 0) {
                    fileList.setVisibility(View.VISIBLE);
                    noFile.setVisibility(View.GONE);
                } else {
                    //取消编辑
                    fileList.setVisibility(View.GONE);
                    noFile.setVisibility(View.VISIBLE);
                    // An empty list leaves multi-select mode, because nothing is left to select.
                    if (syncFileAdapter.isEdit()) {
                        syncFileAdapter.setEdit(false);
                        syncFileAdapter.selectAll(false);
                    }
                }
                // After a reload the current query is applied again, so an open search keeps
                // showing filtered results.
                if (isSearch && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    updateListUI(searchEdit.getText().toString());
                }
            }
        }
    };

    /**
     * Runs on the main thread. Type 1 carries a device reply such as "APP&STO", whose action is
     * the part after the first "&", here "STO". Type 2 with "APP&ERR" means the recording command
     * timed out and the pending open is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg baseResponse) {
        if (baseResponse.type == 1) {
            if (!baseResponse.msg.contains("&")) {
                Logger.info(TAG, "updateBtStatus: " + "错误指令" + baseResponse.msg);
                return;
            }
            String action = baseResponse.msg.split("&")[1];
            switch (action) {
                case "STO"://停止录音
                    if (isToTranFile) {
                        isToTranFile = false;
                        Logger.error(TAG, "recordStatus: " + "停止录音，跳转转写文件");
                        // Uses the adapter position saved when the row was tapped.
                        SyncBean syncFileBean = syncFileAdapter.getItem(tranFileItem);
                        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
                        intent.putExtra("syncFileBean", syncFileBean);
                        startActivity(intent);
                    }
                    break;
            }
        } else if (baseResponse.type == 2) {
            if (baseResponse.msg.equals("APP&ERR")) {
                //开始录音操作超时
                Log.e(TAG, "recordStatus: " + "操作录音超时");
                isToTranFile = false;
            }

        }
    }

    @OnClick({R.id.searchFile, R.id.cancelSearch, R.id.edit_file, R.id.tv_all, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancelSearch:
                cancelSearch();
                break;
            case R.id.edit_file:
                // Edit mode starts with nothing checked and only when there is at least one file.
                if (syncBeanList.size() > 0) {
                    syncFileAdapter.setEdit(true);
                    syncFileAdapter.selectAll(false);
                    bottomDialog.showDialog(new BottomDialog2.OnClickListener() {
                        @Override
                        public void onPopItemClick(int position) {
                            // The selection is read when an action is tapped, not when the dialog
                            // opens. Position 1 deletes, and position 0 does nothing.
                            selectList = syncFileAdapter.getSelectList();
                            if (selectList.size() == 0) {
                                Tool.showToast(getActivity(), getString(R.string.please_select_file));
                            } else {
                                Logger.error(TAG, "onPopItemClick: " + selectList.size());
                                switch (position) {
                                    case 0:
                                        break;
                                    case 1:
                                        //删除文件
                                        deleteAllFile(getString(R.string.delete_select_file));
                                        break;
                                }
                            }
                        }
                    }, true);
                }
                break;
            case R.id.searchFile:
                // Search opens only when there is something to filter. record_view is shown
                // because the query starts out empty.
                if (syncBeanList.size() > 0) {
                    setListColor(true);
                    toSearch();
                }
                break;
            case R.id.tv_all:
                // Toggles between selecting every row and clearing the selection. The label itself
                // is updated through the selectAll callback.
                if (!syncFileAdapter.isAll()) {
                    syncFileAdapter.setAll(true);
                    syncFileAdapter.selectAll(true);
                } else {
                    syncFileAdapter.setAll(false);
                    syncFileAdapter.selectAll(false);
                }
                break;
            case R.id.tv_cancel:
                syncFileAdapter.setEdit(false);
                syncFileAdapter.selectAll(false);
                break;
        }
    }

    //搜索
    private void toSearch() {
        // Guarded so a second tap while searching does nothing. Clearing the text fires the
        // watcher, which reloads the full list.
        if (!isSearch) {
            isSearch = true;
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            //延时弹出软键盘
            final Timer timer = new Timer();
            // The keyboard is toggled about 200 ms later on the Timer's own thread, giving the
            // focus request time to take effect. The timer cancels itself after one run.
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }
    }

    //取消搜索，恢复列表
    public boolean cancelSearch() {
        // Returns whether a search was actually closed, so callers can tell if anything happened.
        // Clearing the text again makes the watcher reload the full list.
        if (isSearch) {
            isSearch = false;
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            setListColor(false);
            closeSoftInput();
            return true;
        }
        return false;
    }

    /**
     * The parameter shadows the isSearch field and only controls whether record_view is visible.
     */
    private void setListColor(boolean isSearch) {
        if (isSearch) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    public void closeSoftInput() {
        // Hides the keyboard by the window token of the activity's decor view, so it does not
        // depend on which view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While search is open with an empty query, returning true consumes the touch so list rows
        // cannot be tapped. In every other case the list handles it normally.
        if (isSearch && searchEdit.getText().toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    private TextView.OnEditorActionListener EnterListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    closeSoftInput();
                    break;
            }
            // Returning false leaves the editor action to the default handling.
            return false;
        }
    };

    private void deleteAllFile(String string) {
        // The confirmation is shown only when at least one item is selected. The text argument is
        // the dialog message.
        if (selectList != null && selectList.size() > 0) {
            messageShowDialog.showDialog(string, getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    //删除本地文件
                    deleteLocalFile();
                }

                @Override
                public void doCancel() {

                }
            });
        }
    }

    private void deleteLocalFile() {
        // For each selected item this removes the audio file, the synced ".pcm" copy under
        // mSyncAudioPath if it was synced, and the transcript and JSON files if it was
        // transcribed. It then passes true to deleteInfo, so a selection that covers everything
        // drops audioInfo.txt as a whole.
        for (SyncBean item : selectList) {
            FileUtils.deleteFile(item.getFilePath());
            if (item.isSync()) {
                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + item.getFileName() + ".pcm");
            }
            if (item.isTransfer()) {
                FileUtils.deleteFile(item.getResultPath());
                FileUtils.deleteFile(item.getJsonPath());
            }
            //删除文本信息
            deleteInfo(item.getFileName(), true);
        }
        // Files are deleted synchronously before the toast, but the audioInfo.txt edits run on
        // their own threads and may finish later.
        Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        refreshSync();
    }

    /**
     * An empty query reloads from disk instead of filtering. Otherwise a row matches if the query
     * is a case-sensitive substring of its file name or transcript content, or of the name's
     * first-letter spelling in raw, lower or upper case, or of its full pinyin.
     */
    private void updateListUI(String s) {
        List<SyncBean> searchList = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            refreshSync();
        } else {
            //说明有内容，过滤出符合内容的列表
            for (SyncBean item : syncBeanList) {
                String fileName = item.getFileName();
                String tranContent = item.getContent();
                if (fileName.contains(s) || (!TextUtils.isEmpty(tranContent) && tranContent.contains(s))
                        || PinyinUtils.getFirstSpell(fileName).contains(s) || PinyinUtils.getFirstSpell(fileName).toLowerCase().contains(s)
                        || PinyinUtils.getFirstSpell(fileName).toUpperCase().contains(s) || PinyinUtils.getPingYin(fileName).contains(s)) {
                    searchList.add(item);
                }
            }
            Logger.error(TAG, "updateListUI: 刷新界面");
            // When nothing matches, the list is hidden and the empty-state text switches to the
            // "no search result" message.
            if (searchList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncFileAdapter.setUiSync(searchList, s);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(R.string.no_search_file);
            }
        }
    }

    @Override
    public void editeTop(boolean isEdit) {
        Logger.error(TAG, "updateTop:===== " + isEdit);
        if (isEdit) {
            editFile.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            tvAll.setText(getString(R.string.tv_all));
            searchFile.setVisibility(View.GONE);
        } else {
            editFile.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            searchFile.setVisibility(View.VISIBLE);
            bottomDialog.dismissDialog();
            if (syncBeanList.size() == 0) {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void selectAll(boolean isAll) {
        if (isAll) {
            tvAll.setText(getString(R.string.tv_none));
        } else {
            tvAll.setText(getString(R.string.tv_all));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes search, ends multi-select and hides the action dialog, so the
        // fragment always returns in browsing mode.
        cancelSearch();
        if (syncFileAdapter.isEdit()) {
            syncFileAdapter.setEdit(false);
            syncFileAdapter.selectAll(false);
        }
        bottomDialog.dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views are null, which is what mHandler checks through
        // fileList.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
