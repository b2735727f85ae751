/*
 * Shows the recordings found by LocalAudioListTask as a list and lets the user play, rename,
 * share, delete and search them. Each load or reload goes through initData or updateListUI, which
 * start the task with the handler field; that handler then swaps the adapter's data or shows the
 * empty view. The fields recordingFileBean, selectList and mRecordingFileList are shared between
 * the list listeners, the dialog callbacks and both handlers, so each callback acts on the last
 * bean chosen. Renames and deletes also touch the transcript, the hidden JSON file and the
 * info.txt under Constant.LOCAL_OTG_PATH, then reload the list.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.caltadex.philips.vtr5102.adapter.AudioFileAdapter;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.LocalAudioListTask;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.PinyinUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.SbcPlayRecordActivity;
import com.caltadex.philips.vtr5102.view.BottomDialog2;
import com.caltadex.philips.vtr5102.view.ClearEditText;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileFragment extends Fragment implements AudioFileAdapter.OnAudioClickListener, UpdateTop2Listener {
    /**
     * Set in onCreateView and released in onDestroyView; after unbind the bound view fields are
     * null, which the load handler checks for.
     */
    Unbinder unbinder;


    String TAG = FileFragment.class.getSimpleName();

    @BindView(R.id.file_list)
    ListView fileList;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.noFile)
    TextView noFile;
    @BindView(R.id.edit_file)
    TextView editFile;
    /**
     * Shown or hidden only through setListColor.
     */
    View recordView;
    @BindView(R.id.searchEdit)
    ClearEditText searchEdit;
    @BindView(R.id.cancelSearch)
    TextView cancelSearch;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    @BindView(R.id.searchFile)
    ImageView searchFile;

    private AudioFileAdapter audioFileAdapter;
    private BottomDialog2 bottomDialog;

    /**
     * The most recently loaded full list; search filters always start from it, not from an earlier
     * filtered result.
     */
    private List<RecordingFileBean> mRecordingFileList = new ArrayList<>();
    private MessageShowDialog messageShowDialog;
    private LoadingDialog loadingDialog;
    /**
     * Selection taken from the adapter when a bottom-dialog item is picked; deleteAllFile reads it
     * later.
     */
    List<RecordingFileBean> selectList;
    /**
     * Item last tapped, long-pressed, shared or deleted; the dialog callbacks and mHandler read it
     * after the dialog closes.
     */
    RecordingFileBean recordingFileBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_files2_fragment, null);
        // initView must run before initData, because initData uses the loadingDialog that initView
        // creates.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    /**
     * Starts true, so onResume reloads only after onHiddenChanged(false) has run at least once;
     * the first load comes from onCreateView.
     */
    boolean isHidden = true;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            Log.e(TAG, "onResume: ");
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!isHidden) {
            // Hiding leaves search mode, so the search bar is closed the next time the fragment is
            // shown.
            initData();
        } else {
            cancelSearch();
        }
    }

    private void initData() {
        // The dialog stays up until the handler receives the task's list and dismisses it.
        loadingDialog.showLoading(getString(R.string.dialog_loading_file));
        new LocalAudioListTask(handler, 1).execute();
    }

    private void initView() {
        bottomDialog = new BottomDialog2(getActivity());//底部弹出框
        messageShowDialog = new MessageShowDialog(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        searchEdit.setOnEditorActionListener(EnterListener); //设置回车键监听

        searchEdit.addTextChangedListener(new TextWatcher() { //输入框文字改变监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: " + s.toString());
                // An empty query also reloads the full list through updateListUI.
                searchEdit.setClearIconVisible(s.toString().length() > 0);
                updateListUI(s.toString());

                if (TextUtils.isEmpty(s.toString())) { //搜索为空的话，取消高亮显示
                    setListColor(true);
                } else {
                    setListColor(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        audioFileAdapter = new AudioFileAdapter(getActivity(), FileFragment.this);
        audioFileAdapter.setOnAudioClickListener(FileFragment.this);

        fileList.setAdapter(audioFileAdapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode a tap plays the file. While a recording or speech session is
                // active, the user is first asked to stop it. Without permission an auth broadcast
                // is sent instead of opening the player.
                if (!audioFileAdapter.isEdit()) { //没有处于编辑状态，则对文件进行播放
                    recordingFileBean = audioFileAdapter.getItem(position);
                    closeSoftInput();
                    // Drops an earlier wait-for-stop message so a stale poll cannot open a
                    // different file.
                    mHandler.removeMessages(100);
                    if (Constant.isSpeech || Constant.isRecord) {
                        toTranFile();
                    } else {
                        if (!Constant.haveAuth) { //判断是否有权限
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                        } else {
                            Intent intent = new Intent(getActivity(), SbcPlayRecordActivity.class);
                            intent.putExtra("recordingFile_bean", recordingFileBean);
                            startActivity(intent);
                        }
                    }
                } else {            //处于编辑状态，则对item点击后，操作只能是选中当前的文件
                    AudioFileAdapter.ViewHolder holder = (AudioFileAdapter.ViewHolder) view.getTag();
                    holder.cb_select.toggle();//进行选中或者非选中的切换
                    // The adapter's static selection map is keyed by list position. When the count
                    // of selected items equals the loaded list size, select-all is turned on;
                    // otherwise it is turned off.
                    AudioFileAdapter.getIsSelected().put(position, holder.cb_select.isChecked());
                    if (AudioFileAdapter.getSelectSize() == mRecordingFileList.size()) {
                        audioFileAdapter.setAll(true);
                    } else {
                        audioFileAdapter.setAll(false);
                    }
                }
            }
        });

        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { //长按显示提示框修改文件名
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press is ignored in edit mode but always returns true, so it is treated as
                // consumed and no click follows.
                if (!audioFileAdapter.isEdit()) {
                    recordingFileBean = audioFileAdapter.getItem(position);
                    // The text the user enters is used as the whole new file name, extension
                    // included.
                    messageShowDialog.showInputDialog(getString(R.string.dialog_rename), recordingFileBean.get_path(), new MessageShowDialog.EditCallBack() {
                        @Override
                        public void doSure(String editText) {
                            File oldFile = new File(recordingFileBean.get_path());
                            String oldName = oldFile.getName();
                            File newFile = new File(oldFile.getParentFile(), editText);

                            Logger.error(TAG, "doSure: " + editText + "===" + newFile.getPath());
                            // Renaming onto an existing name is refused before any file is
                            // touched.
                            if (newFile.exists()) {
                                Tool.showToast(getActivity(), getString(R.string.file_exists2));
                                return;
                            }
                            // A missing audio file is not an error. The transcript, JSON and
                            // info.txt updates below still run.
                            if (oldFile.exists()) {
                                if (!oldFile.renameTo(newFile)) {
                                    Tool.showToast(getActivity(), getString(R.string.rename_error));
                                    return;
                                }
                            }
                            if (recordingFileBean.isTransfer()) {
                                File resultOldFile = new File(recordingFileBean.get_resultPath());

                                // The transcript takes the new name with its last extension
                                // replaced by .txt, e.g. "meeting.wav" gives "meeting.txt" and
                                // "notes" gives "notes.txt".
                                int dotIndex = editText.lastIndexOf(".");
                                String txtName = (dotIndex >= 0 ? editText.substring(0, dotIndex) : editText) + ".txt";
                                File resultNewFile = new File(resultOldFile.getParentFile(), txtName);
                                Logger.error(TAG, "转写文本: " + txtName + "===" + resultNewFile.getPath());
                                if (resultOldFile.exists()) {
                                    resultOldFile.renameTo(resultNewFile);
                                }

                                File originOldFile = new File(recordingFileBean.getJsonPath());
                                if (originOldFile.exists()) {
                                    // The JSON file is renamed to the transcript name with a
                                    // leading dot, e.g. ".meeting.txt", in its own folder.
                                    String resultName = "." + txtName;
                                    File originFile = new File(originOldFile.getParentFile(), resultName);
                                    Logger.error(TAG, "json文件: " + txtName + "===" + originFile.getPath());
                                    originOldFile.renameTo(originFile);

                                }
                            }
                            // info.txt is updated with the old and new file names so its entries
                            // keep matching the renamed file.
                            FileUtils.updateCityFile(Constant.LOCAL_OTG_PATH + "/info.txt", oldName, editText);

                            initData();
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Asks the user to stop the active session before playing. On confirm it sends the stop
     * broadcast that matches the session type. It then polls every 200 ms through mHandler, and
     * after 3000 ms message 2 ends the polling, so the player opens only if recording stopped
     * within about 3 s.
     */
    private void toTranFile() {
        messageShowDialog.showDialog(getString(R.string.record_to_stop), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (Constant.isSpeech) {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_REC2"));
                } else {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                }
                mHandler.sendEmptyMessageDelayed(1, 200);
                mHandler.sendEmptyMessageDelayed(2, 3000);
            }

            @Override
            public void doCancel() {

            }
        });
    }

    @OnClick({R.id.tv_all, R.id.tv_cancel, R.id.searchFile, R.id.edit_file, R.id.cancelSearch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_all: //全选/反选
                // The adapter's isAll flag decides the direction, so the button alternates between
                // selecting and clearing every item.
                if (!audioFileAdapter.isAll()) {
                    audioFileAdapter.setAll(true);
                    audioFileAdapter.selectAll(true);
                } else {
                    audioFileAdapter.setAll(false);
                    audioFileAdapter.selectAll(false);
                }
                break;
            case R.id.tv_cancel: //取消
                // Leaving edit mode also clears all selections and closes the bottom action
                // dialog.
                audioFileAdapter.setEdit(false);
                audioFileAdapter.selectAll(false);
                bottomDialog.dismissDialog();
                break;
            case R.id.cancelSearch://取消搜索
                cancelSearch();
                break;
            case R.id.edit_file: //编辑
                // Edit mode and search are only offered when the loaded list has items.
                if (mRecordingFileList.size() > 0) {
                    audioFileAdapter.setEdit(true);
                    bottomDialog.showDialog(new BottomDialog2.OnClickListener() {
                        @Override
                        public void onPopItemClick(int pos) {
                            selectList = audioFileAdapter.getSelectList();
                            // Every bottom-dialog item requires at least one selection. Only
                            // position 1 (delete) does anything further here.
                            if (selectList.size() == 0) {
                                Tool.showToast(getActivity(), getString(R.string.please_select_file));
                                return;
                            }
                            Log.e(TAG, "onPopItemClick: " + selectList.size());
                            if (pos == 1) { //删除
                                deleteAllFile();
                            }
                        }
                    }, true);
                }
                break;
            case R.id.searchFile://搜索文件
                if (mRecordingFileList.size() > 0) {
                    Log.e(TAG, "onViewClicked: 扫搜");
                    setListColor(true);
                    toSearch();
                }
                break;
        }

    }

    /**
     * Deletes every selected recording, plus its transcript and JSON when it has been transcribed.
     * When the selection covers the whole loaded list, info.txt is removed outright. Otherwise
     * each file's name is removed from it through FileUtils.deleteCityFile. The list is then
     * reloaded.
     */
    private void deleteAllFile() {
        if (selectList != null && selectList.size() > 0) {
            messageShowDialog.showDialog(getString(R.string.delete_select_file), getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    String infoPath = Constant.LOCAL_OTG_PATH + "/info.txt";
                    FileUtils.readTxtContent(infoPath);
                    for (RecordingFileBean bean : selectList) {
                        FileUtils.deleteFile(bean.get_path());
                        if (bean.isTransfer()) {
                            FileUtils.deleteFile(bean.get_resultPath());
                            FileUtils.deleteFile(bean.getJsonPath());
                        }
                        if (selectList.size() == mRecordingFileList.size()) {
                            if (new File(infoPath).exists()) {
                                new File(infoPath).delete();
                            }
                        } else {
                            String fileName = new File(bean.get_path()).getName();
                            FileUtils.deleteCityFile(infoPath, fileName);
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    initData();
                }

                @Override
                public void doCancel() {

                }
            });
        }
    }

    @Override
    public void editeTop(boolean isEdit) {
        Log.e(TAG, "editeTop:===== " + isEdit);
        if (isEdit) {
            editFile.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            // Each entry into edit mode resets the toggle label to "select all".
            tvAll.setText(getString(R.string.tv_all));
            searchFile.setVisibility(View.GONE);
        } else {
            editFile.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            searchFile.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void selectAll(boolean isAll) {
        if (isAll) {
            tvAll.setText(R.string.tv_none);
        } else {
            tvAll.setText(getString(R.string.tv_all));
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // The adapter's delete button confirms with the item's title before anything is removed.
        recordingFileBean = audioFileAdapter.getItem(position);
        showDeleteFile(recordingFileBean.get_title());
    }

    @Override
    public void onShareClick(int position) {
        recordingFileBean = audioFileAdapter.getItem(position);
        // A missing bean or missing file means the list is stale, so it is reloaded instead of
        // sharing.
        if (null != recordingFileBean) {
            File file = new File(recordingFileBean.get_path());
            if (file.exists()) {
                Tool.shareAudioFile(getActivity(), file);
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    /**
     * Confirms, then deletes recordingFileBean's audio file and, if transcribed, its transcript
     * and JSON. Nothing happens at all if the audio file is already gone.
     */
    private void showDeleteFile(String name) {
        messageShowDialog.showDialog(String.format(getString(R.string.dialog_delete_info), name), new MessageShowDialog.ClickCallBack() {

            @Override
            public void doSure() {
                File file = new File(recordingFileBean.get_path());
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    if (recordingFileBean.isTransfer()) {
                        FileUtils.deleteFile(recordingFileBean.get_resultPath());
                        FileUtils.deleteFile(recordingFileBean.getJsonPath());
                    }
                    String pathTxt = Constant.LOCAL_OTG_PATH + "/info.txt";
                    String contentStr = FileUtils.readTxtContent(pathTxt);
                    // Only the first info.txt line containing the title is removed, together with
                    // its newline. Example: "a.wav,x\nb.wav,y\n" with title "b" becomes
                    // "a.wav,x\n". Content without any newline is left unchanged.
                    if (contentStr.contains("\n")) {
                        String[] split = contentStr.split("\n");
                        for (String value : split) {
                            Logger.info(TAG, "doInBackground: 文件第定位信息地址" + value);
                            if (value.contains(recordingFileBean.get_title())) {
                                Logger.info(TAG, "doSure: 删除位置信息");
                                FileUtils.writeText(pathTxt, contentStr.replace(value + "\n", ""));
                                break;
                            }
                        }
                        Log.e(TAG, "doInBackground: " + split.length);
                    }
                    // The toast depends only on the audio delete result; the list is reloaded
                    // either way.
                    if (isDelete) {
                        Tool.showToast(getActivity(), getString(R.string.delete_success));
                    }
                    initData();
                }
            }

            @Override
            public void doCancel() {

            }
        });
    }


    /**
     * Message 1 checks Constant.isRecord every 200 ms and opens the player for recordingFileBean
     * once it is false. Message 2 only stops that polling. Both are cleared again when the player
     * opens and in onDestroyView.
     */
    private Handler mHandler = new Handler() { //等待录音停止后打开播放界面
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (Constant.isRecord) {
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, 200); //循环检查，直到isRecord为false再打开播放界面
                    } else {
                        mHandler.removeMessages(1);
                        mHandler.removeMessages(2);
                        Intent intent = new Intent(getActivity(), SbcPlayRecordActivity.class);
                        intent.putExtra("recordingFile_bean", recordingFileBean);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    mHandler.removeMessages(1);
                    break;
            }
        }
    };

    /**
     * Closes the keyboard on the search action but returns false, so the default editor handling
     * still runs.
     */
    private TextView.OnEditorActionListener EnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logger.info("---", "回车键操作执行");
                closeSoftInput();
            }
            return false;
        }
    };

    /**
     * Guards toSearch and cancelSearch so each runs its layout switch only once per search
     * session.
     */
    boolean isSearch = false;

    private void toSearch() {
        if (!isSearch) {
            isSearch = true;
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

            // Clearing the text fires the watcher, which reloads the full list and turns the
            // highlight view on.
            searchEdit.setText("");
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            //显示软键盘
            final Timer timer = new Timer();
            // Runs on a Timer thread 200 ms after the focus request, then ends the Timer. Nothing
            // happens if the fragment has been detached by then.
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    Context context = getActivity();
                    if (context == null) {
                        return;
                    }
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }, 200);
        }
    }

    private void cancelSearch() {
        if (isSearch) {
            isSearch = false;
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            // Runs after setText(""), whose watcher call turned the view on, so the view ends
            // hidden.
            setListColor(false);
            closeSoftInput();
        }
    }

    private void setListColor(boolean isColor) {
        if (isColor) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭软键盘
     */
    public void closeSoftInput() {
        // Uses the activity's decor view token, so it works whichever view holds focus, but it
        // needs the fragment to be attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Receives the LocalAudioListTask result. Only message code 1 is handled, and its obj is taken
     * as the new full list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The dialog is dismissed before the view check, so it closes even if the view has
                // been destroyed.
                loadingDialog.dismiss();
                mRecordingFileList = (List<RecordingFileBean>) msg.obj;
                if (fileList == null) {
                    return;
                }
                if (mRecordingFileList.size() > 0) {
                    fileList.setVisibility(View.VISIBLE);
                    noFile.setVisibility(View.GONE);
                    audioFileAdapter.setFileItemList(mRecordingFileList);
                } else {
                    fileList.setVisibility(View.GONE);
                    noFile.setVisibility(View.VISIBLE);
                    // An empty result also leaves edit mode, since there is nothing left to
                    // select.
                    if (audioFileAdapter.isEdit()) {
                        audioFileAdapter.setEdit(false);
                        audioFileAdapter.selectAll(false);
                        bottomDialog.dismissDialog();
                    }
                }
            }
        }
    };

    /**
     * 搜索输入框输入文字，更新list
     */
    private void updateListUI(String input) {
        List<RecordingFileBean> serList = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            // An empty query reloads the full list asynchronously, without the loading dialog.
            new LocalAudioListTask(handler, 1).execute();
        } else {
            for (RecordingFileBean bean : mRecordingFileList) { //在列表中匹配输入框字符
                String title = bean.get_title();
                String content = bean.get_content();
                // A bean matches when the query appears in its title, in its non-empty content, or
                // in PinyinUtils.getFirstSpell of the title (as returned, lowercased or
                // uppercased), or in PinyinUtils.getPingYin of the title. The other checks are
                // case-sensitive.
                if (title.contains(input)
                        || PinyinUtils.getFirstSpell(title).contains(input)
                        || (!TextUtils.isEmpty(content) && content.contains(input))
                        || PinyinUtils.getFirstSpell(title).toLowerCase().contains(input)
                        || PinyinUtils.getFirstSpell(title).toUpperCase().contains(input)
                        || PinyinUtils.getPingYin(title).contains(input)) {
                    serList.add(bean);
                }
            }
            Log.e(TAG, "updateListUI: 刷新界面");
            if (serList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                // The adapter is given the query as well as the matches.
                audioFileAdapter.setFileItemInput(serList, input);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                // No match shows the empty view with the "no search result" text instead of the
                // list.
                noFile.setText(R.string.no_search_file);
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always ends search and edit mode, so neither state survives a pause.
        cancelSearch();
        if (audioFileAdapter.isEdit()) { //退出编辑状态
            audioFileAdapter.setEdit(false);
            audioFileAdapter.selectAll(false);
            bottomDialog.dismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending polls are dropped so a stopped recording cannot open the player after the view
        // is gone.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
