/*
 * Lists the recordings on a connected recorder, or the recordings already synced to local storage
 * when no device is connected. It pulls a chosen recording over the Bluetooth command link into a
 * local opus file, and a worker thread then decodes that file to PCM and WAV. Commands go out
 * through Event.sendMsg, and replies come back as EventBus messages to recordStatus, which drives
 * the list. The Handler puts progress polling, reply timeouts, queued syncs and decode completion
 * onto the main thread. syncBeanList, syncPosition, mSyncBean, disBean and the global flags
 * PlusConstant.isSync and PlusConstant.isConnection are shared by all these paths. A transfer that
 * is cut short is kept as a DisPlusBean row through LitePal, so a later tap can resume it from the
 * opus file's current length.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.actions.asc.jni.ASCDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.caltadex.philips.vtr5102plus.bean.DisPlusBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity;
import com.caltadex.philips.vtr5102plus.utils.FTools;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.ShortByteUtil;
import com.caltadex.philips.vtr5102plus.utils.SyncAudioListTask;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.utils.ble.AppProtocol;
import com.sogou.speech.opus.OpusUtil;
import com.evdavel.hp.audio.utils.AudioUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class SyncFragment extends Fragment implements
        UpdateTop2Listener, View.OnTouchListener {
    /**
     * Log tag used by every Logger and Log call in this fragment and its inner classes.
     */
    String TAG = "SyncFragment";
    /**
     * These views are bound by ButterKnife in onCreateView and released by unbinder.unbind() in
     * onDestroyView. They are only usable between those two calls, which is why handler and
     * EventBus code must not run after onDestroyView.
     */
    @BindView(R.id.file_list)
    ListView fileList;
    @BindView(R.id.sync_refresh)
    TextView syncRefresh;
    @BindView(R.id.edit_file)
    TextView editFile;
    @BindView(R.id.no_file)
    TextView noFile;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.searchFile)
    ImageView searchFile;
    @BindView(R.id.searchEdit)
    ClearEditText searchEdit;
    @BindView(R.id.cancelSearch)
    TextView cancelSearch;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.back_upper)
    LinearLayout backUpper;
    @BindView(R.id.recordView)
    View recordView;

    /**
     * Returned by ButterKnife.bind and kept only so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;
    private SyncFileAdapter syncFileAdapter;
    private BottomDialog2 bottomDialog;
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageShowDialog;
    /**
     * The row being synced, or the row last tapped to start a sync. A tap, message 104 and the OFF
     * reply all reassign it. The U/C reply marks this object as syncing and stores it at
     * syncPosition.
     */
    private SyncBean mSyncBean;
    /**
     * The LitePal resume record for the transfer under way. It is created or reused on a U/C
     * reply, saved again with byte counts on SHUT or a disconnect, and set back to null after OFF
     * deletes its row.
     */
    private DisPlusBean disBean = null;
    /**
     * The full list behind the adapter. Search shows filtered copies through setUiSync, but
     * syncPosition, syncMap keys and the decode index all refer to positions in this list. That is
     * why every sync path cancels search and looks the row up again by name.
     */
    private List<SyncBean> syncBeanList = new ArrayList<>();
    /**
     * Cache of every DisPlusBean row in the database. Each LitePal.deleteAll and saveOrUpdate in
     * this fragment is followed by initDisData so the cache matches the table.
     */
    private List<DisPlusBean> disBeanList = new ArrayList<>();
    private MyReceiver mReceiver;
    private String lyricsFilePath;//歌词json文件路径
    private String syncTxtPath = "";//转写文件路径
    /**
     * Byte count the device announces in the U/C reply. It is the divisor for progress in message
     * 99, is saved as totalSize in the resume record, and is compared against the opus file length
     * on SHUT.
     */
    private long fileSize = 0;//文件大小
    /**
     * Lines of syncInfo.txt kept across initSyncBean calls. They are replaced only when the file
     * text contains a newline.
     */
    private String[] infoStr;
    /**
     * Rows checked for batch deletion. Device deletion takes them from the front one at a time,
     * and each D reply removes index 0.
     */
    private List<SyncBean> selectList;
    /**
     * The head of selectList whose device delete is in flight. The D reply finds the matching row
     * by comparing file names with it.
     */
    private SyncBean selectBean;
    /**
     * True while the search bar replaces the title bar. The adapter then shows a filtered list
     * whose positions differ from syncBeanList.
     */
    private boolean isSearch = false;
    /**
     * Set when the user asks to open a synced file while the device is recording. The STO reply
     * then opens tranFileItem, and cancelling the dialog or an APP&ERR message clears it.
     */
    private boolean isToTranFile = false;
    private int tranFileItem = -1;//转写的索引
    /**
     * -1 means no transfer is in progress. Otherwise it is the index in syncBeanList of the row
     * being transferred, and it is reset to -1 on OFF, SHUT, an empty-file reply, a timeout or a
     * disconnect.
     */
    private int syncPosition = -1;//同步的索引
    /**
     * Queue of rows tapped while another transfer ran, keyed by list position and holding the
     * device name. TreeMap iterates keys in ascending order, so message 104 always starts the
     * lowest queued position next.
     */
    private TreeMap<Integer, String> syncMap = new TreeMap<>();
    /**
     * Device folder being listed. Empty means the top level, where devices for which
     * AppProtocol.checkBle() is true show the fixed folders from AddDirFile instead of asking the
     * device.
     */
    private String dirName = "";
    /**
     * True while a device-side batch delete runs. onResume checks it so a row refresh does not
     * reshuffle syncBeanList between D replies.
     */
    private boolean isDelete = false;
    /**
     * Only the search action hides the keyboard. Returning false leaves the default handling of
     * the action to the EditText.
     */
    private TextView.OnEditorActionListener EnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH/* 搜索 */ ) {
                Logger.info("---", "回车键操作执行");
                closeSoftInput();
            }
            return false;
        }
    };
    long sTime = 0;
    /**
     * Last transfer percentage computed by message 99. It is written into the resume record on
     * SHUT or a disconnect so the row can show where it stopped.
     */
    private float syncPro = 0;
    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, so the decode
     * threads and background tasks post here to touch views and list state on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the decode threads at most every 100 ms. proItem is the list index the
                // row had when OFF started decoding.
                case 98://解码进度
                    Bundle bundle = msg.getData();
                    int decodeItem = bundle.getInt("proItem");
                    float decodePro = bundle.getFloat("decodePro");
                    updateView(decodeItem, decodePro);
                    break;
                case 99://下载进度
                    // The opus file grows as data arrives, so progress is its length over the
                    // announced size. For example, 500000 of 2000000 bytes gives 25. The message
                    // requeues itself every 200 ms until isSync becomes false or
                    // removeMessages(99) runs.
                    if (PlusConstant.isSync) {
                        File file = new File(AudioFileFunc.getOpusFilePath());
                        syncPro = ((float) file.length() / (float) fileSize) * 100;
                        mHandler.sendEmptyMessageDelayed(99, 200);
                        Logger.info(TAG, "handleMessage: 文件大小" + file.length() + "==" + fileSize + "==" + syncPro);
                        updateView(syncPosition, syncPro);
                    }
                    break;
                // Reply timeout. It is armed for 5000 ms by showLoading, re-armed for 3000 ms
                // after each F reply and armed for 8000 ms per device delete. Every reply that
                // ends the wait removes it first.
                case 100:
                    isDelete = false;
                    loadingDialog.dismiss();
                    syncPosition = -1;
                    Tool.showToast(getActivity(), getString(R.string.send_out_time));
                    break;
                // Builds one row for a recording name reported by an F reply. A copy in
                // mLocalAudioPath drops the row entirely. A WAV in mSyncAudioPath makes it a
                // synced row. Otherwise renameInfo.txt is searched for a renamed synced copy, and
                // if none exists the row is marked unsynced, possibly with a resume record.
                case 101:
                    Bundle bundle2 = msg.getData();
                    String mcuName = bundle2.getString("mucName");
                    String fileName = bundle2.getString("fileName");
                    String dir = bundle2.getString("dirName", "");
                    File file = new File(PlusConstant.mLocalAudioPath + "/" + fileName + ".wav");
                    File syncFile = new File(PlusConstant.mSyncAudioPath + "/" + fileName + ".wav");
                    File opusFile = new File(PlusConstant.mOpusAudioPath + fileName + ".opus");
                    // Returning here skips the list add and the sort below, so recordings already
                    // in the local audio folder never appear in this list.
                    if (file.exists()) {
                        Logger.error(TAG, "handleMessage: 本地文件存在");
                        return;
                    }
                    SyncBean syncBean = new SyncBean();
                    syncBean.setMcuName(mcuName);
                    syncBean.setFileName(fileName);
                    syncBean.setDirName(dir);
                    if (syncFile.exists()) {
                        // A complete WAV means the transfer finished, so any opus left from it is
                        // removed.
                        if (opusFile.exists()) {
                            opusFile.delete();
                        }
                        initSyncBean(syncBean, syncFile, fileName);
                    } else {
                        // Lines of renameInfo.txt are split on '=' and the part before it is taken
                        // as a file name in mSyncAudioPath. A line matches when it also contains
                        // the device name, which is how renamed synced copies are found.
                        String renameStr = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt");
                        if (TextUtils.isEmpty(mcuName) || !renameStr.contains(mcuName)) {
                            for (DisPlusBean bean : disBeanList) {
                                if (bean.getDisName().equals(fileName)) {
                                    // A partial opus with no local copy makes the row resumable.
                                    // In every other case the database row for that name is
                                    // deleted and the cache is reloaded.
                                    if (opusFile.exists() && !file.exists()) {
                                        Logger.error(TAG, "handleMessage: 断点文件存在" + bean.getDisName());
                                        //开始位置不正确
                                        if (opusFile.length() != bean.getFileSize() && bean.getTotalSize() != 0) {
                                            // The saved byte count no longer matches the file, so
                                            // progress is recomputed from the real length. For
                                            // example, 300000 of a 1200000 total gives 25.0. The
                                            // totalSize check avoids dividing by zero for records
                                            // never saved after a SHUT.
                                            float pro = ((float) opusFile.length() / bean.getTotalSize()) * 100;
                                            Logger.error(TAG, "handleMessage: 断点文件位置错误" + opusFile.length() + "=" + bean.getFileSize() + "\n" + bean.getSyncPro() + "=" + pro);
                                            bean.setFileSize(opusFile.length());
                                            bean.setSyncPro(pro);
                                        }
                                        syncBean.setDisBean(bean);
                                        syncBean.setDisPause(true);
                                    } else {
                                        Logger.error(TAG, "handleMessage: 删除数据库");
                                        LitePal.deleteAll(DisPlusBean.class, "disName = ?", bean.getDisName());
                                        initDisData();
                                    }
                                }
                            }
                            syncBean.setSync(false);
                        } else {
                            // The device name is listed in renameInfo.txt, so the synced copy may
                            // exist under its new name.
                            String[] s = renameStr.split("\n");
                            Logger.error(TAG, "handleMessage: 文件存在");
                            boolean isExists = false;
                            for (String item : s) {
                                Logger.info(TAG, "doInBackground: " + item);
                                if (item.contains(mcuName)
                                        && item.contains("=")) {
                                    String str = item.split("=")[0];
                                    Logger.error(TAG, "handleMessage: " + str);
                                    syncFile = new File(PlusConstant.mSyncAudioPath + "/" + str);
                                    Logger.error(TAG, "handleMessage:2222 " + syncFile.getPath());
                                    if (syncFile.exists()) {
                                        Logger.error(TAG, "handleMessage: 3333" + syncFile.getPath());
                                        isExists = true;
                                        // Drops the extension so the row shows the bare name. For
                                        // example, "meeting.wav" becomes "meeting".
                                        str = str.substring(0, str.lastIndexOf("."));
                                        initSyncBean(syncBean, syncFile, str);
                                        break;
                                    }
                                }
                            }
                            // No renamed copy exists on disk, so the same resume-or-forget check
                            // as the branch above is applied.
                            if (!isExists) {
                                for (DisPlusBean bean : disBeanList) {
                                    if (bean.getDisName().equals(fileName)) {
                                        if (opusFile.exists() && !file.exists()) {
                                            Logger.error(TAG, "handleMessage: ####断点文件存在####" + bean.getDisName());
                                            if (opusFile.length() != bean.getFileSize() && bean.getTotalSize() != 0) {
                                                float pro = ((float) opusFile.length() / bean.getTotalSize()) * 100;
                                                Logger.error(TAG, "handleMessage: 断点文件位置错误" + opusFile.length() + "=" + bean.getFileSize() + "\n" + bean.getSyncPro() + "=" + pro);
                                                bean.setFileSize(opusFile.length());
                                                bean.setSyncPro(pro);
                                            }
                                            syncBean.setDisBean(bean);
                                            syncBean.setDisPause(true);
                                        } else {
                                            Logger.error(TAG, "handleMessage: 删除数据库" + bean.getDisName());
                                            LitePal.deleteAll(DisPlusBean.class, "disName = ?", bean.getDisName());
                                            initDisData();
                                        }
                                    }
                                }
                                syncBean.setSync(false);
                            }
                        }
                    }
                    // At least one row now exists, so the empty-state text is hidden.
                    fileList.setVisibility(View.VISIBLE);
                    noFile.setVisibility(View.GONE);
                    //不存在本地文件，则新增同步音源文件数据
                    syncBeanList.add(syncBean);
                    //对数组进行排序
                    if (syncBeanList.size() > 0) {
                        // Sorts named rows by device name in descending string order. When either
                        // name is empty the comparison returns -1 without looking further.
                        Collections.sort(syncBeanList, new Comparator<SyncBean>() {
                            @Override
                            public int compare(SyncBean o1, SyncBean o2) {
                                if (!TextUtils.isEmpty(o1.getMcuName()) && !TextUtils.isEmpty(o2.getMcuName())) {
                                    return o2.getMcuName().compareTo(o1.getMcuName());
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }
                    // The adapter is given the whole list again after every F reply, so rows
                    // appear one by one as names arrive.
                    syncFileAdapter.setSync(syncBeanList);
                    break;
                case 102:
                    // The U/C reply posts this so the first progress poll runs from the queue
                    // rather than inside the EventBus callback.
                    mHandler.sendEmptyMessage(99);
                    break;
                // Delivers a rebuilt list, either from SyncAudioListTask scanning local files or
                // from refreshUi on a worker thread, and makes it the new syncBeanList.
                case 103://录音列表更改
                    loadingDialog.dismiss();
                    // Replaces the field itself, so positions held elsewhere (syncPosition,
                    // syncMap) refer to this list from here on.
                    syncBeanList = (List<SyncBean>) msg.obj;
                    syncFileAdapter.setSync(syncBeanList);
                    if (!PlusConstant.isConnection) {
                        backUpper.setVisibility(View.GONE);
                    }
                    if (syncBeanList.size() > 0) {
                        fileList.setVisibility(View.VISIBLE);
                        noFile.setVisibility(View.GONE);
                    } else {
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        if (!PlusConstant.isConnection) {
                            noFile.setText(getString(R.string.tv_not_connected));
                        } else {
                            noFile.setText(R.string.device_no_file);
                        }
                        cancelEdit();
                    }
                    //当前是搜索模式,刷新搜索结果
                    if (isSearch && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                        // Reapplies the typed filter so the search results reflect the refreshed
                        // rows.
                        updateListUI(searchEdit.getText().toString());
                    }
                    break;
                // Starts the next queued transfer, but only while connected, idle and with
                // something queued. The loop handles just the first key before breaking, and that
                // key is then removed, so each 104 starts one row. The next one waits for that
                // row's 105.
                case 104://循环同步文件
                    if (PlusConstant.isConnection && !PlusConstant.isSync && syncMap.size() > 0) {
                        Logger.error(TAG, "handleMessage: 批量上传" + syncMap.size());
                        for (int key : syncMap.keySet()) {
                            syncPosition = key;
                            String syncName = syncMap.get(key);
                            mSyncBean = syncFileAdapter.getItem(syncPosition);
                            Logger.error(TAG, "recordStatus: =上传=" + syncPosition + "==" + syncName + "\n" + mSyncBean.getMcuName());
                            // Old PCM and opus files for this name are removed so the new transfer
                            // begins from empty files.
                            FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + mSyncBean.getFileName() + ".pcm");
                            FileUtils.deleteFile(PlusConstant.mOpusAudioPath + mSyncBean.getFileName() + ".opus");
                            AudioFileFunc.AUIO_NAME = mSyncBean.getFileName();
                            AudioFileFunc.MCU_NAME = mSyncBean.getMcuName();
                            // The APP&U argument is the device name, prefixed with "folder&" when
                            // the row came from a folder listing.
                            if (TextUtils.isEmpty(mSyncBean.getDirName())) {
                                sendBtMsg("APP&U", mSyncBean.getMcuName());
                            } else {
                                sendBtMsg("APP&U", mSyncBean.getDirName() + "&" + mSyncBean.getMcuName());
                            }
                            break;
                        }
                        syncMap.remove(syncPosition);
                    }
                    break;
                // Posted by a decode thread when it finishes. When disconnected the list is
                // rebuilt from local files. Otherwise the row's decoding flag is cleared, the
                // queue is resumed, and updateSyncTask re-checks rows so the new WAV shows as
                // synced.
                case 105://解码完成
                    if (!PlusConstant.isConnection) {
                        refreshSync();
                        return;
                    }
                    if (syncBeanList != null && syncBeanList.size() > 0) {
                        // The index captured when OFF started the decode thread, not the current
                        // syncPosition, which OFF has already reset to -1.
                        int decodeIndex = (int) msg.obj;
                        SyncBean bean = syncBeanList.get(decodeIndex);
                        Logger.error(TAG, "handleMessage:同步解码完成" + bean.getFileName());
                        bean.setDecode(false);
                        syncBeanList.set(decodeIndex, bean);
                        // Shows the loading dialog, which also arms the 5 s timeout, before the
                        // next queued transfer is requested.
                        if (syncMap.size() > 0) {
                            showLoading(getString(R.string.init_syncing_file));
                            mHandler.sendEmptyMessage(104);
                        }
                        new updateSyncTask().execute();
                    }
                    break;
            }
        }
    };


    /**
     * Builds the view and registers for events before any list work. The list is loaded straight
     * away unless the device is recording.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 填充布局
        View view = inflater.inflate(R.layout.activity_files_fragment_p, null);
        // Views must be bound before initView and refreshSync use them.
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so recordStatus and updateBtStatus
        // only arrive while views are bound.
        EventBus.getDefault().register(this);
        initData();
        initDisData();
        initView();
        initReceiver();
        // While recording nothing is requested. The list stays empty until another refresh trigger
        // such as onResume.
        if (PlusConstant.isRecord) {
            Logger.error(TAG, "onCreateView: 正在录音");
        } else {
            refreshSync();
        }
        return view;
    }

    /**
     * 初始化断点下载数据
     */
    private void initDisData() {
        // Replaces the cache with every row in the DisPlusBean table.
        disBeanList = LitePal.findAll(DisPlusBean.class);
        Logger.error(TAG, "initDisData: 数据库大小" + disBeanList.size());
    }

    /**
     * Connected devices re-check existing rows in the background instead of re-listing, except
     * during a device batch delete, where a refresh would change positions between D replies.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!PlusConstant.isConnection) {
            refreshSync();
        } else {
            if (!isDelete) {
                new updateSyncTask().execute();
            }
        }
    }

    /**
     * Coming back into view closes search and refreshes the same way onResume does, but without
     * the isDelete check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            cancelSearch();
            if (!PlusConstant.isConnection) {
                refreshSync();
            } else {
                new updateSyncTask().execute();
            }
        }
    }

    /**
     * Registers for refresh, stop and disconnect broadcasts. MyReceiver handles SYNC_REFRESH,
     * STOP_SYNC and BT_DISCONN. The receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.VTR5102Plus.SYNC_REFRESH");
        filter.addAction("com.caltadex.philips.VTR5102Plus.STOP_SYNC");
        filter.addAction("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END");
        filter.addAction("com.caltadex.philips.VTR5102Plus.BT_DISCONN");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * The dialogs are created once and reused for every prompt and loading state.
     */
    private void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        messageShowDialog = new MessageShowDialog(getActivity());
        bottomDialog = new BottomDialog2(getActivity());
    }

    /**
     * Wires the adapter's per-row buttons, row taps, long presses and the search box. The adapter
     * also calls back into editeTop and selectAll through UpdateTop2Listener.
     */
    private void initView() {
        syncFileAdapter = new SyncFileAdapter(getActivity(), this);
        fileList.setAdapter(syncFileAdapter);
        fileList.setOnTouchListener(this);
        // Callbacks from buttons inside each row. The item positions they receive are adapter
        // positions, which differ from syncBeanList positions during search.
        syncFileAdapter.setSyncOnClick(new SyncFileAdapter.SyncOnClick() {
            @Override
            public void syncFile(int syncItem) {
                // The device cannot send a file while it records or is paused, so the tap is
                // refused before any state changes.
                if (PlusConstant.isPause || PlusConstant.isRecord) {
                    Logger.error(TAG, "initView: 录音笔正在录音,不能上传文件");
                    Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                    return;
                }
                SyncBean syncBean = syncFileAdapter.getItem(syncItem);
                mSyncBean = syncBean;
                // Drops a pending queued start so this tap decides what the link does next.
                mHandler.removeMessages(104);
                // A row with a resume record either resumes from its saved size when nothing is
                // transferring, or stops its own transfer when tapped again. Taps on other rows
                // during a transfer are only logged.
                if (mSyncBean.isDisPause()) {
                    if (syncPosition == -1) {
                        if (!PlusConstant.isSync) {
                            // Search positions do not match syncBeanList, so search is closed and
                            // the position is found by file name in the full list.
                            if (isSearch) {
                                cancelSearch();
                                syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                            } else {
                                syncPosition = syncItem;
                            }
                            AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                            contSync(syncBean.getMcuName(), syncBean.getDirName(), syncBean.getDisBean().getFileSize());
                        } else {
                            Logger.error(TAG, "initView: 正在上传1");
                        }
                    } else {
                        // Compares the stored list position with the adapter position of the tap.
                        // Outside search these are the same.
                        if (syncPosition == syncItem) {//当前文件在同步
                            if (syncBean.isSyncing()) {
                                Log.e(TAG, "syncFile: =====");
                                stopSync();
                            }
                        } else {
                            Logger.error(TAG, "initView: 正在上传其他文件");
                        }
                    }
                    return;
                } else {
                    // Tapping a row that is already transferring sends APP&SHUT. The SHUT reply
                    // then saves it as resumable.
                    if (syncBean.isSyncing()) {
                        Log.e(TAG, "syncFile: ===2==");
                        stopSync();
                        return;
                    }
                }
                if (syncBean.isDecode()) {
                    Logger.error(TAG, "onItemClick: 正在解码文件");
                    return;
                }
                // Idle link: starts a fresh transfer. While another one runs, the row is queued
                // instead.
                if (!PlusConstant.isSync) {
                    if (isSearch) {
                        cancelSearch();
                        syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                    } else {
                        syncPosition = syncItem;
                    }
                    FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                    FileUtils.deleteFile(PlusConstant.mOpusAudioPath + syncBean.getFileName() + ".opus");
                    showLoading(getString(R.string.init_syncing_file));
                    // AUIO_NAME and MCU_NAME must be set before the request, because the U/C reply
                    // builds the transcript paths and the resume record name from AUIO_NAME.
                    AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                    AudioFileFunc.MCU_NAME = syncBean.getMcuName();
                    if (TextUtils.isEmpty(syncBean.getDirName())) {
                        sendBtMsg("APP&U", syncBean.getMcuName());
                    } else {
                        sendBtMsg("APP&U", syncBean.getDirName() + "&" + syncBean.getMcuName());
                    }
                } else {
                    Logger.error(TAG, "syncFile: 正在上传2");
                    // queueSync marks the row as waiting, and message 104 picks it up after the
                    // current decode ends.
                    queueSync(syncItem, syncBean);
                }
            }

            @Override
            public void deleteFile(int fileNum) {
                SyncBean syncBean = syncFileAdapter.getItem(fileNum);
                messageShowDialog.showDialog(String.format(getString(R.string.dialog_delete_info), syncBean.getFileName()), new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        loadingDialog.showLoading(getString(R.string.delete_loading));
                        // Only synced rows own a local WAV and PCM, and only transcribed rows own
                        // transcript and JSON files.
                        if (syncBean.isSync()) {
                            FileUtils.deleteFile(syncBean.getFilePath());
                            FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                        }
                        if (syncBean.isTransfer()) {
                            FileUtils.deleteFile(syncBean.getResultPath());
                            FileUtils.deleteFile(syncBean.getJsonPath());
                        }
                        // contains relies on DisPlusBean equality with a cached row. When matched,
                        // every database row with this file name is deleted.
                        if (syncBean.getDisBean() != null && disBeanList.contains(syncBean.getDisBean())) {
                            Logger.error(TAG, "doSure: 删除本地文件,删除数据库");
                            LitePal.deleteAll(DisPlusBean.class, "disName = ?", syncBean.getFileName());
                            initDisData();
                        }
                        // Removes the name's lines from syncInfo.txt and renameInfo.txt so a later
                        // listing does not treat it as synced or renamed.
                        deleteInfo(syncBean.getFileName(), false);
                        if (PlusConstant.isConnection) {
                            new updateSyncTask().execute();
                        } else {
                            refreshSync();
                        }
                    }

                    @Override
                    public void doCancel() {

                    }
                });
            }

            @Override
            public void shareFile(int fileNum) {
                SyncBean syncBean = syncFileAdapter.getItem(fileNum);
                File file = new File(syncBean.getFilePath());
                if (file.exists()) {
                    Tool.shareAudioFile(getActivity(), file);
                } else {
                    if (PlusConstant.isConnection) {
                        new updateSyncTask().execute();
                    } else {
                        refreshSync();
                    }
                }
            }

        });
        // Row taps: in edit mode they toggle selection; otherwise they open a folder, play a
        // synced file, or start, resume, stop or queue a transfer like the row button.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SyncBean SyncBean = syncFileAdapter.getItem(i);
                // Rows where isNone() is true carry no recording and ignore taps.
                if (SyncBean.isNone()) {//当前情况下咩有文件
                    return;
                }
                if (syncFileAdapter.isEdit()) {//正在编辑
                    SyncFileAdapter.ViewHolder holder = (SyncFileAdapter.ViewHolder) view.getTag();
                    holder.cb_select.toggle();
                    syncFileAdapter.getIsSelected().put(i, holder.cb_select.isChecked());
                    Logger.error(TAG, "onItemClick: " + SyncFileAdapter.getSelectSize());
                    // The connected list carries one extra row that is not a recording, so all
                    // rows count as selected at size minus one. For example, 4 checked out of 5
                    // rows turns on select-all.
                    if (SyncFileAdapter.getSelectSize() == syncBeanList.size() - 1) {
                        syncFileAdapter.setAll(true);
                    } else {
                        syncFileAdapter.setAll(false);
                    }
                } else {
                    // Entering a folder sets dirName, and refreshSync then asks the device to list
                    // that folder.
                    if (SyncBean.isDir()) {//当前点击的item是文件夹
                        dirName = SyncBean.getFileName();
                        backUpper.setVisibility(View.VISIBLE);
                        refreshSync();
                        return;
                    }
                    // A synced row opens PlayRecordActivity, after checking in order: still
                    // decoding, device recording, a transfer running, and missing authorization.
                    if (SyncBean.isSync()) {//当前文件已经同步到本地
                        if (SyncBean.isDecode()) {
                            Logger.error(TAG, "onItemClick: 正在解码文件");
                            return;
                        }
                        // The device must stop recording first. The dialog sends APP&STO, and the
                        // STO reply opens this row.
                        if (PlusConstant.isRecord) {
                            isToTranFile = true;
                            tranFileItem = i;
                            toTranFile();
                            return;
                        }
                        if (PlusConstant.isSync) {
                            Tool.showToast(getActivity(), getString(R.string.to_waite_sync_file));
                            return;
                        }
                        // Without authorization a broadcast is sent to start that flow, and the
                        // row does not open.
                        if (!PlusConstant.haveAuth) {
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                            return;
                        }
                        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
                        intent.putExtra("syncFileBean", SyncBean);
                        startActivity(intent);
                    } else {//当前文件未同步到本地
                        // From here the unsynced branch follows the same rules as the row button's
                        // syncFile callback.
                        if (PlusConstant.isPause || PlusConstant.isRecord) {
                            Logger.error(TAG, "onItemClick: 录音笔正在录音,不能上传文件");
                            Tool.showToast(getActivity(), "正在录音，请停止录音再试");
                            return;
                        }
                        mSyncBean = SyncBean;
                        if (mSyncBean.isDisPause()) {
                            if (syncPosition == -1) {
                                if (!PlusConstant.isSync) {
                                    if (isSearch) {
                                        cancelSearch();
                                        syncPosition = getSyncPosition(SyncBean.getFileName(), syncBeanList);
                                    } else {
                                        syncPosition = i;
                                    }
                                    AudioFileFunc.AUIO_NAME = SyncBean.getFileName();
                                    contSync(SyncBean.getMcuName(), SyncBean.getDirName(), SyncBean.getDisBean().getFileSize());
                                } else {
                                    Logger.error(TAG, "onItemClick: 正在上传1");
                                }
                            } else {
                                if (syncPosition == i) {//当前文件在同步
                                    if (mSyncBean.isSyncing()) {
                                        Log.e(TAG, "onItemClick: ===3==");
                                        stopSync();
                                    }
                                } else {
                                    Logger.error(TAG, "initView: 正在上传其他文件");
                                }
                            }
                            return;
                        } else {
                            if (mSyncBean.isSyncing()) {
                                stopSync();
                                return;
                            }
                        }
                        if (SyncBean.isDecode()) {
                            Logger.error(TAG, "onItemClick: 正在解码文件");
                            return;
                        }
                        if (!PlusConstant.isSync) {
                            if (isSearch) {
                                cancelSearch();
                                syncPosition = getSyncPosition(SyncBean.getFileName(), syncBeanList);
                            } else {
                                syncPosition = i;
                            }
                            FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + SyncBean.getFileName() + ".pcm");
                            FileUtils.deleteFile(PlusConstant.mOpusAudioPath + SyncBean.getFileName() + ".opus");
                            showLoading(getString(R.string.init_syncing_file));
                            mHandler.removeMessages(104);
                            AudioFileFunc.AUIO_NAME = SyncBean.getFileName();
                            AudioFileFunc.MCU_NAME = SyncBean.getMcuName();
                            if (TextUtils.isEmpty(SyncBean.getDirName())) {
                                sendBtMsg("APP&U", SyncBean.getMcuName());
                            } else {
                                sendBtMsg("APP&U", SyncBean.getDirName() + "&" + SyncBean.getMcuName());
                            }
                        } else {
                            queueSync(i, SyncBean);
                        }
                    }
                }
            }
        });
        // Long press renames a synced row's local files. Edit mode, rows without a recording,
        // folders and unsynced rows are ignored, and the event is always consumed.
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!syncFileAdapter.isEdit()) {
                    SyncBean syncBean = syncFileAdapter.getItem(position);
                    if (syncBean.isNone()) {//当前情况下咩有文件
                        return true;
                    }
                    if (syncBean.isDir()) {
                        return true;
                    }
                    if (!syncBean.isSync()) {
                        Logger.error(TAG, "onItemLongClick: 未上传" + syncBean.getFileName());
                        return true;
                    }
                    // The input dialog is seeded with the full file path, and the name it returns
                    // is used as a file name in the same folder.
                    messageShowDialog.showInputDialog(getString(R.string.dialog_rename), syncBean.getFilePath(), new MessageShowDialog.EditCallBack() {
                        @Override
                        public void doSure(String name) {
                            // The rename is rejected when a file with the new name already exists
                            // in the folder that holds the recording.
                            File file = new File(new File(syncBean.getFilePath()).getParentFile(), name);
                            if (file.exists()) {
                                Tool.showToast(getActivity(), getString(R.string.file_exists2));
                                Log.e(TAG, "doSure: 本地文件存在" + file.getPath());
                                return;
                            }
                            // Renames the audio file in place. The transcript then gets the new
                            // base name with .txt, and the JSON file the same name with a leading
                            // dot. For example, "notes.wav" gives "notes.txt" and ".notes.txt".
                            File sourceFile = new File(syncBean.getFilePath());
                            String filename = sourceFile.getName();
                            String path = new File(sourceFile.getParentFile(), name).getPath();
                            File targetFile = new File(path);
                            Logger.error(TAG, "doSure: " + name + "===" + targetFile.getPath());
                            if (sourceFile.exists()) {
                                sourceFile.renameTo(targetFile);
                            }
                            if (syncBean.isTransfer()) {
                                File txtFile = new File(syncBean.getResultPath());
                                // A name without a dot is used whole, so "notes" also becomes
                                // "notes.txt".
                                String txt = (name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."))) + ".txt";
                                String txtPath = new File(txtFile.getParentFile(), txt).getPath();
                                File newTxtFile = new File(txtPath);
                                Logger.error(TAG, "转写文件 " + txt + "===" + newTxtFile.getPath());
                                if (txtFile.exists()) {
                                    txtFile.renameTo(newTxtFile);
                                }
                                File jsonFile = new File(syncBean.getJsonPath());
                                if (jsonFile.exists()) {
                                    txtPath = new File(jsonFile.getParentFile(), "." + txt).getPath();
                                    File newJsonFile = new File(txtPath);
                                    Logger.error(TAG, "json文件: " + txt + "===" + newJsonFile.getPath());
                                    jsonFile.renameTo(newJsonFile);
                                }
                            }
                            //重命名日期文件
                            FileUtils.updateCityFile(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt", filename, name);
                            // renameInfo.txt keeps the device name next to the new file name,
                            // which is what message 101 and refreshUi search to map a device
                            // recording to its renamed copy.
                            FileUtils.updateReNameFile(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt", filename, name, syncBean.getMcuName());
                            if (!PlusConstant.isConnection) {
                                refreshSync();
                            } else {
                                new updateSyncTask().execute();
                            }
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                }
                return true;
            }
        });
        // Search filters on every keystroke rather than on submit. The editor action only hides
        // the keyboard.
        searchEdit.setOnEditorActionListener(EnterListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.error(TAG, "onTextChanged: " + charSequence.toString());
                searchEdit.setClearIconVisible(charSequence.toString().length() > 0);
                updateListUI(charSequence.toString());
                if (TextUtils.isEmpty(charSequence.toString())) {
                    setListColor(true);
                } else {
                    setListColor(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 通过名称获取在列表中的索引
     */
    private int getSyncPosition(String name, List<SyncBean> tempList) {
        // Returns 0 when no row matches, and rows where isNone() is true are never matched.
        int num = 0;
        for (int i = 0; i < tempList.size(); i++) {
            SyncBean syncBean = tempList.get(i);
            if (!syncBean.isNone() && syncBean.getFileName().equals(name)) {
                num = i;
                break;
            }
        }
        return num;
    }

    /**
     * Asks the device to stop recording. The STO reply opens the chosen file, while cancelling or
     * an APP&ERR message clears isToTranFile.
     */
    private void toTranFile() {
        messageShowDialog.showDialog(getString(R.string.record_to_stop), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                Event.sendMsg(new Event.RecordEvent("APP&STO"));
            }

            @Override
            public void doCancel() {
                isToTranFile = false;
            }
        });
    }

    /**
     * A row tapped while another syncs is queued by position, as in Sync2Fragment; message 104
     * starts it once the current one is decoded.
     */
    private void queueSync(int position, SyncBean syncBean) {
        // Queued keys must be positions in syncBeanList, so a tap during search is mapped back by
        // name.
        if (isSearch) {
            position = getSyncPosition(syncBean.getFileName(), syncBeanList);
        }
        // A position queued twice keeps one entry, because put replaces the earlier value.
        syncMap.put(position, syncBean.getMcuName());
        syncBean.setWaiting(true);
        syncBeanList.set(position, syncBean);
        syncFileAdapter.setSync(syncBeanList);
    }

    /**
     * 刷新UI进度
     *
     * @param fileNum 当前view索引
     * @param syncPro 同步进度
     */
    private void updateView(int fileNum, float syncPro) {
        // Turns a list index into a child index among the visible rows. For example, first visible
        // 10 and index 12 gives child 2. Rows scrolled above the top give a negative number and
        // are skipped.
        int position = fileNum - fileList.getFirstVisiblePosition();
        if (position >= 0) {
            View view = fileList.getChildAt(position);
            syncFileAdapter.updateView(view, fileNum, syncPro);
        }
    }

    /**
     * Chooses how to rebuild the list. Disconnected means a local folder scan that answers with
     * 103. At the top level on devices where AppProtocol.checkBle() is true, the fixed folders are
     * shown. While recording the request is refused. Otherwise the list is emptied and the device
     * is asked to list dirName.
     */
    public void refreshSync() {
        if (!PlusConstant.isConnection) {
            loadingDialog.showLoading(getString(R.string.init_sync_file2));
            SyncAudioListTask syncAudioListTask = new SyncAudioListTask(mHandler, PlusConstant.mSyncAudioPath, 103);
            syncAudioListTask.execute();
        } else if (AppProtocol.checkBle() && TextUtils.isEmpty(dirName)) {
            fileList.setVisibility(View.VISIBLE);
            noFile.setVisibility(View.GONE);
            syncBeanList = new ArrayList<>();
            AddDirFile();
            syncFileAdapter.setSync(syncBeanList);
        } else if (PlusConstant.isPause || PlusConstant.isRecord) {
            Logger.error(TAG, "录音笔正在录音,不能上传文件");
            Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
        } else {
            syncBeanList = new ArrayList<>();
            fileList.setVisibility(View.VISIBLE);
            noFile.setVisibility(View.GONE);
            syncFileAdapter.setSync(syncBeanList);
            showLoading(getString(R.string.init_sync_file));
            // The device answers with F replies, one per recording, that add rows through message
            // 101, and a LIST reply with the count.
            sendBtMsg("APP&LIST", dirName);
        }
    }

    /**
     * Resets dirName to the top level and appends the four folder rows A to D to whatever
     * syncBeanList already holds, so callers pass an empty list.
     */
    private void AddDirFile() {
        dirName = "";
        String[] name = new String[]{"A", "B", "C", "D"};
        for (String s : name) {
            SyncBean syncBean = new SyncBean();
            syncBean.setDir(true);
            syncBean.setFileName(s);
            syncBeanList.add(syncBean);
        }
    }

    /**
     * Sends a command with no argument, such as APP&SHUT or APP&UPDATA.
     */
    private void sendBtMsg(String command) {
        Event.sendMsg(new Event.RecordEvent(command));
    }

    /**
     * Sends a command with an argument string. The parameter shadows the dirName field but is just
     * the argument text.
     */
    private void sendBtMsg(String command, String dirName) {
        Event.sendMsg(new Event.RecordEvent(command, dirName));
    }

    /**
     * Every loading prompt shown through here also arms the 5 s timeout, which clears syncPosition
     * and shows a timeout toast unless a reply removes message 100 first.
     */
    private void showLoading(String syncFile) {
        loadingDialog.showLoading(syncFile);
        mHandler.sendEmptyMessageDelayed(100, 5000);
    }


    /**
     * Handles device replies on the main thread. Type 1 texts are split on '&', and the second
     * part selects the case. For example, "MCU&LIST&012" has command LIST and count 12.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg msg) {
        if (msg.type == 1) {
            // Texts without '&' are logged and ignored.
            if (!msg.msg.contains("&")) {
                Logger.info(TAG, "updateBtStatus: 错误指令" + msg.msg);
                return;
            }
            String[] str = msg.msg.split("&");
            switch (str[1]) {
                // Recording has stopped. If a file open was pending, the row at tranFileItem is
                // opened now.
                case "STO"://录音已停止
                    if (isToTranFile) {
                        isToTranFile = false;
                        Logger.error(TAG, "recordStatus: 停止录音，跳转转写文件");
                        SyncBean tranBean = syncFileAdapter.getItem(tranFileItem);
                        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
                        intent.putExtra("syncFileBean", tranBean);
                        startActivity(intent);
                    }
                    break;
                // Ends a listing. "000" means the device has no recordings. Otherwise one extra
                // row is appended, and if no F rows came before it that row is alone and the empty
                // text is shown.
                case "LIST"://文件列表
                    Logger.error(TAG, "updateBtStatus: 文件个数" + str[2]);
                    mHandler.removeMessages(100);
                    loadingDialog.dismiss();
                    if (str[2].equals("000")) {//空文件
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(getString(R.string.device_no_file2));
                    } else {
                        // The count is only logged. The rows themselves come from the F replies.
                        int num = Integer.parseInt(str[2]);
                        SyncBean item = new SyncBean(true);
                        item.setMcuName("00000000000000");
                        syncBeanList.add(item);
                        if (syncBeanList.size() == 1) {
                            fileList.setVisibility(View.GONE);
                            noFile.setVisibility(View.VISIBLE);
                            noFile.setText(getString(R.string.device_no_file));
                        } else {
                            fileList.setVisibility(View.VISIBLE);
                            noFile.setVisibility(View.GONE);
                            syncFileAdapter.setSync(syncBeanList);
                        }
                        Logger.error(TAG, "recordStatus: 文件个数" + num);
                    }
                    break;
                // One recording name. With a folder the text is "X&F&folder&name", and without one
                // "X&F&name".
                case "F"://文件名
                    String mucName;
                    Bundle bundle = new Bundle();
                    if (str.length > 3) {
                        mucName = str[3];
                        bundle.putString("dirName", str[2]);
                        Logger.info(TAG, "updateBtStatus: 文件名" + str[2] + "==" + str[3]);
                    } else {
                        mucName = str[2];
                        Logger.info(TAG, "updateBtStatus: 文件名" + mucName);
                    }
                    // Only 14-character names containing "20" are turned into rows. The timeout is
                    // re-armed for 3 s after each name, so it fires only once names stop arriving.
                    if (mucName.contains("20") && mucName.length() == 14) {
                        String fileName = Tool.dateTosiData(mucName);
                        bundle.putString("mucName", mucName);
                        bundle.putString("fileName", fileName);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 101;
                        mHandler.sendMessage(message);
                        mHandler.removeMessages(100);
                        mHandler.sendEmptyMessageDelayed(100, 3000);
                    }
                    break;
                // The device accepted a fresh (U) or resumed (C) transfer, and the third part is
                // the byte count as nine digits. A count of all zeros means an empty file, which
                // resets the row and clears the queue.
                case "U":
                case "C":
                    Logger.error(TAG, "recordStatus: 文件大小" + str[2]);
                    loadingDialog.dismiss();
                    mHandler.removeMessages(100);
                    if (str[2].equals("000000000")) {
                        Tool.showToast(getActivity(), "空文件，无法同步");
                        SyncBean item = syncBeanList.get(syncPosition);
                        item.setDecode(false);//正在解码
                        item.setSyncing(false);//正在同步
                        item.setDisPause(false);//断点
                        syncBeanList.set(syncPosition, item);
                        syncFileAdapter.setSync(syncBeanList);
                        syncPosition = -1;
                        syncMap.clear();
                        return;
                    }
                    // Records the start time of this transfer.
                    sTime = System.currentTimeMillis();
                    fileSize = Long.parseLong(str[2]);
                    // Both paths are built from AUIO_NAME, set when the transfer was requested.
                    syncTxtPath = PlusConstant.mResultPath + AudioFileFunc.AUIO_NAME + ".txt";
                    lyricsFilePath = PlusConstant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";//Json文件保存路径
                    Logger.error(TAG, "recordStatus: " + syncTxtPath);
                    // From here other taps queue instead of starting, and message 99 keeps polling
                    // until this flag is cleared.
                    PlusConstant.isSync = true;
                    // A resumed row keeps its record and starts its progress at the saved
                    // percentage. A fresh transfer creates a record named after AUIO_NAME and
                    // starts at 0. saveOrUpdate keyed by disName inserts or updates that row.
                    if (mSyncBean.isDisPause() && mSyncBean.getDisBean() != null) {
                        disBean = mSyncBean.getDisBean();
                        updateView(syncPosition, disBean.getSyncPro());
                    } else {
                        disBean = new DisPlusBean();
                        disBean.setDisName(AudioFileFunc.AUIO_NAME);
                        updateView(syncPosition, 0);
                    }
                    disBean.saveOrUpdate("disName = ?", disBean.getDisName());
                    // The syncing flag is what makes a second tap on this row send APP&SHUT.
                    mSyncBean.setSyncing(true);
                    mSyncBean.setWaiting(false);
                    syncBeanList.set(syncPosition, mSyncBean);
                    mHandler.sendEmptyMessage(102);
                    break;
                // The transfer finished. The rename mapping is saved, the resume record is
                // deleted, the row is marked as decoding and decoding starts on a worker thread.
                // isSync and syncPosition are reset so the queue can continue after message 105.
                case "OFF":
                    mHandler.removeMessages(99);
                    // The row just synced: a tap that queued another row meanwhile also set mSyncBean.
                    mSyncBean = syncBeanList.get(syncPosition);
                    FileUtils.saveSyncReNameFile(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt", mSyncBean.getFileName(), mSyncBean.getMcuName());
                    if (disBean != null) {
                        LitePal.deleteAll(DisPlusBean.class, "disName = ?", mSyncBean.getFileName());
                        Logger.error(TAG, "handleMessage: 上传结束,删除数据库" + mSyncBean.getFileName());
                        disBean = null;
                    }
                    initDisData();
                    SyncBean item = syncBeanList.get(syncPosition);
                    item.setDecode(true);//正在解码
                    item.setSyncing(false);//正在同步
                    item.setDisPause(false);//断点
                    syncBeanList.set(syncPosition, item);
                    syncFileAdapter.setSync(syncBeanList);
                    PlusConstant.isSync = false;
                    // This loading dialog is shown without arming the 100 timeout.
                    loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                    String opusPath = AudioFileFunc.getOpusFilePath();
                    String rawPath = AudioFileFunc.getSyncRawFilePath();
                    String wavPath = AudioFileFunc.getSyncWavFilePath();
                    // Rows from devices where AppProtocol.checkBle() is true are decoded with
                    // ASCDecoder frames, and the rest with OpusUtil.
                    if (AppProtocol.checkBle()) {
                        new decodeThread2(syncPosition, opusPath, rawPath, wavPath).start();
                    } else {
                        new decodeThread(syncPosition, opusPath, rawPath, wavPath).start();
                    }
                    // The thread already holds the index it reports back in message 105, so the
                    // position can be released here.
                    syncPosition = -1;
                    break;
                // The device confirmed a stop. If every announced byte already arrived, an OFF
                // message is posted to this same handler so the finished path runs. Otherwise the
                // partial size, total and percentage are saved and the row is marked resumable.
                case "SHUT":
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(99);
                    File file = new File(AudioFileFunc.getOpusFilePath());
                    // Equal lengths mean the stop came after the last byte arrived.
                    if (fileSize == file.length()) {
                        Log.e(TAG, "recordStatus: 中断同步，文件同步完成");
                        EventBus.getDefault().post(new Event.EventSendMsg(1, "", "MCU&OFF"));
                        return;
                    }
                    if (disBean != null) {
                        disBean.setFileSize(file.length());
                        disBean.setTotalSize(fileSize);
                        disBean.setSyncPro(syncPro);
                        disBean.saveOrUpdate("disName = ?", disBean.getDisName());
                        Logger.error(TAG, "recordStatus: 中断同步" + disBean.getDisName() + "\n" + file.length());
                    }
                    initDisData();
                    // The row keeps the resume record, so the next tap calls contSync with the
                    // saved size.
                    SyncBean item1 = syncBeanList.get(syncPosition);
                    item1.setSyncing(false);
                    item1.setDisPause(true);
                    item1.setDisBean(disBean);
                    syncBeanList.set(syncPosition, item1);
                    syncFileAdapter.setSync(syncBeanList);
                    syncPosition = -1;
                    PlusConstant.isSync = false;
                    break;
                // The device deleted selectBean. Its local files, text records and resume record
                // are removed along with the row, and the next selected row is then sent, or
                // APP&UPDATA when none remain.
                case "D":
                    mHandler.removeMessages(100);
                    if (syncBeanList.size() > 0) {
                        for (int i = 0; i < syncBeanList.size(); i++) {
                            SyncBean syncBean = syncBeanList.get(i);
                            // Rows are matched by file name, and only the first match is removed.
                            if (syncBean.getFileName().equals(selectBean.getFileName())) {
                                if (syncBean.isSync()) {
                                    FileUtils.deleteFile(syncBean.getFilePath());
                                }
                                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                                if (syncBean.isTransfer()) {
                                    FileUtils.deleteFile(syncBean.getResultPath());
                                    FileUtils.deleteFile(syncBean.getJsonPath());
                                }
                                FileUtils.deleteFile(syncBean.getJsonPath());
                                deleteInfo(syncBean.getFileName(), false);
                                for (DisPlusBean disItem : disBeanList) {
                                    if (disItem.getDisName().equals(selectBean.getFileName())) {
                                        Logger.error(TAG, "handleMessage: 录音笔文件被删除，删除数据库");
                                        LitePal.deleteAll(DisPlusBean.class, "disName = ?", disItem.getDisName());
                                        initDisData();
                                    }
                                }
                                syncBeanList.remove(i);
                                // Drops the head of selectList, which deleteRecordFile sent last,
                                // so index 0 is the next row to delete.
                                selectList.remove(0);
                                break;
                            }
                        }
                    }
                    // Only the extra non-recording row remains, so edit mode ends and the empty
                    // text is shown.
                    if (syncBeanList.size() == 1) {
                        cancelEdit();
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(getString(R.string.device_no_file));
                    } else {
                        syncFileAdapter.setSync(syncBeanList);
                    }
                    // Waits 200 ms on the main thread before the next delete request is sent.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (selectList.size() > 0) {
                        deleteRecordFile();
                    } else {
                        sendBtMsg("APP&UPDATA");
                        loadingDialog.dismiss();
                        isDelete = false;
                        Tool.showToast(getActivity(), getString(R.string.delete_success));
                    }
                    break;
            }
        } else if (msg.type == 2) {
            if (msg.msg.equals("APP&ERR")) {
                Log.e(TAG, "recordStatus: 操作录音超时");
                isToTranFile = false;
            }
        }
    }

    /**
     * 删除sdcard/syncInfo及renameInfo文件中的信息
     */
    private void deleteInfo(String str, boolean isDisPlay) {
        // Both text files use file names as keys, so every line for this name is removed from
        // each.
        String syncFileStr = PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt";
        String renameStr = PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt";
        FileUtils.deleteCityFile(syncFileStr, str);
        FileUtils.deleteReNameFile(renameStr, str);
    }

    /**
     * Fills a synced row from local files: duration from the WAV, the transcript and its text from
     * mResultPath, timed lyrics from the JSON file in mJsonPath, and the city from syncInfo.txt.
     */
    private void initSyncBean(SyncBean syncBean, File file, String str) {
        long time = AudioUtil.getAudioFileReaderByFilePath(file.getPath()).read(file).getDuration();
        // A duration of 0 means the audio reader could not read it, so MediaPlayer is asked
        // instead, and its result is in milliseconds.
        if (time == 0) {//读取不了时间
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Logger.error(TAG, "initSyncBean: 播放异常" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            time = mediaPlayer.getDuration();
            mediaPlayer.release();
        }
        syncBean.setFileLongTime(Tool.toPlayTime(time));
        syncBean.setFilePath(file.getPath());
        syncBean.setFileName(str);
        syncBean.setSync(true);
        // Transcript and JSON files share the name "<name>.txt" but live in different folders.
        File txtFile = new File(PlusConstant.mResultPath + str + ".txt");
        if (txtFile.exists()) {
            syncBean.setTransfer(true);
            syncBean.setResultPath(txtFile.getPath());
            String text = FileUtils.readTxtContent(txtFile.getPath());
            syncBean.setContent(text);
        }
        txtFile = new File(PlusConstant.mJsonPath + str + ".txt");
        if (txtFile.exists()) {
            String text = FileUtils.readTxtContent(txtFile.getPath());
            Logger.error(TAG, "doInBackground--> text:" + text);
            Gson gson = new Gson();
            // The JSON text is parsed as a list of Lyrics objects through a TypeToken so Gson
            // keeps the element type.
            ArrayList<Lyrics> lyricsList = gson.fromJson(text, new TypeToken<List<Lyrics>>() {
            }.getType());
            syncBean.setLyricsList(lyricsList);
            syncBean.setJsonPath(txtFile.getPath());
        } else {
            syncBean.setLyricsList(null);
        }
        String str2 = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt");
        // infoStr is replaced only when the text has a newline. Otherwise the lines kept from an
        // earlier call are scanned.
        if (str2.contains("\n")) {
            infoStr = str2.split("\n");
        }
        if (infoStr != null) {
            for (String item : infoStr) {
                if (item.contains(str)
                        && item.contains("=")) {
                    String[] split = item.split("=");
                    // A line matches when the part before the first '=' is exactly "<name>.wav",
                    // and the city is the last '='-separated part. For example,
                    // "talk.wav=CityName" gives "CityName".
                    if (split[0].equals(str + ".wav")) {
                        syncBean.setCity(split[split.length - 1]);
                        break;
                    }
                }
            }
        }
    }

    @OnClick({R.id.back_upper, R.id.edit_file, R.id.tv_cancel, R.id.tv_all, R.id.searchFile, R.id.cancelSearch, R.id.sync_refresh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Going back up is ignored while a transfer runs. Otherwise the queue and list are
            // cleared and the top-level folders are shown again.
            case R.id.back_upper:
                if (!PlusConstant.isSync) {
                    backUpper.setVisibility(View.GONE);
                    cancelSearch();
                    cancelEdit();
                    bottomDialog.dismissDialog();
                    syncMap.clear();
                    syncBeanList.clear();
                    AddDirFile();
                    syncFileAdapter.setSync(syncBeanList);
                    fileList.setVisibility(View.VISIBLE);
                    noFile.setVisibility(View.GONE);
                }
                break;
            // Search and edit need at least one real row. A connected list carries one extra row,
            // so it needs more than one, while a local list needs at least one.
            case R.id.searchFile://搜索
                if (PlusConstant.isSync) {
                    Tool.showToast(getActivity(), getString(R.string.syncing_file));
                    return;
                }
                // isProList returns false after it has replaced the list with the folder rows,
                // which ends the action.
                if (!isProList()) {
                    return;
                }
                if (syncBeanList.size() > 1 || (!PlusConstant.isConnection && syncBeanList.size() > 0)) {
                    setListColor(true);
                    toSearch();
                }
                break;
            case R.id.cancelSearch://取消搜索
                cancelSearch();
                break;
            // Edit mode opens a bottom menu. Choice 1 deletes the selected local copies, and any
            // other choice deletes the recordings on the device.
            case R.id.edit_file://编辑
                if (PlusConstant.isSync) {
                    Tool.showToast(getActivity(), getString(R.string.syncing_file));
                    return;
                }
                if (!isProList()) {
                    return;
                }
                if (syncBeanList.size() > 1 || (!PlusConstant.isConnection && syncBeanList.size() > 0)) {
                    syncFileAdapter.setEdit(true);
                    syncFileAdapter.selectAll(false);
                    bottomDialog.showDialog(new BottomDialog2.OnClickListener() {
                        @Override
                        public void onPopItemClick(int num) {
                            selectList = syncFileAdapter.getSelectList();
                            if (selectList.size() == 0) {
                                Tool.showToast(getActivity(), getString(R.string.please_select_file));
                            } else {
                                Logger.error(TAG, "onPopItemClick: " + selectList.size());
                                if (num == 1) {
                                    deleteAllFile(getString(R.string.delete_select_file), false);
                                } else {
                                    deleteAllFile(getString(R.string.delete_select_device_file), true);
                                }
                            }
                        }
                    }, !PlusConstant.isConnection);
                }
                break;
            // Turning edit off goes through the adapter, which reports back to editeTop to restore
            // the title bar.
            case R.id.tv_cancel://取消编辑
                syncFileAdapter.setEdit(false);
                syncFileAdapter.selectAll(false);
                break;
            // Toggles between selecting every row and selecting none, based on the adapter's
            // current all-selected flag.
            case R.id.tv_all://全选
                if (!syncFileAdapter.isAll()) {
                    syncFileAdapter.setAll(true);
                    syncFileAdapter.selectAll(true);
                } else {
                    syncFileAdapter.setAll(false);
                    syncFileAdapter.selectAll(false);
                }
                break;
            // Refreshing is refused during a transfer because it would empty syncBeanList under
            // syncPosition.
            case R.id.sync_refresh://刷新
                if (PlusConstant.isSync) {
                    Tool.showToast(getActivity(), getString(R.string.syncing_file));
                    return;
                }
                cancelEdit();
                if (isProList()) {
                    refreshSync();
                }
                break;
        }
    }

    /**
     * At the top level of a connected device where AppProtocol.checkBle() is true, there is no
     * file list to act on, so the folder rows are shown and false tells the caller to stop.
     */
    private boolean isProList() {
        if (AppProtocol.checkBle() && TextUtils.isEmpty(dirName) && PlusConstant.isConnection) {
            Log.e(TAG, "isProList: 刷新目录");
            fileList.setVisibility(View.VISIBLE);
            noFile.setVisibility(View.GONE);
            syncBeanList = new ArrayList<>();
            AddDirFile();
            syncFileAdapter.setSync(syncBeanList);
            return false;
        }
        return true;
    }

    /**
     * Swaps the title bar for the search box and focuses it. The keyboard is toggled 200 ms later
     * from a Timer thread, and the Timer cancels itself after that single run.
     */
    private void toSearch() {
        if (!isSearch) {
            isSearch = true;
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }, 200);
        }
    }

    /**
     * Returns true only when search was open. Clearing the text also triggers the text watcher,
     * which restores the full list.
     */
    public boolean cancelSearch() {
        if (isSearch) {
            isSearch = false;
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            setListColor(false);
            closeSoftInput();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves edit mode only when it is active, so calling it outside edit mode has no effect.
     */
    private void cancelEdit() {
        if (syncFileAdapter.isEdit()) {
            syncFileAdapter.setEdit(false);
            syncFileAdapter.selectAll(false);
        }
    }

    /**
     * recordView is shown only while the search box is open and empty.
     */
    private void setListColor(boolean isView) {
        if (isView) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard using the activity's window token, whichever view has focus.
     */
    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * While search is open with an empty box the list consumes every touch, so rows cannot be
     * tapped until something is typed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (isSearch) {
            String inputStr = searchEdit.getText().toString();
            if (inputStr.equals("")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Confirms a batch delete. isDel true deletes on the device one row at a time, and false
     * deletes local copies only.
     */
    private void deleteAllFile(String msg, boolean isDel) {
        if (selectList != null && selectList.size() > 0) {
            messageShowDialog.showDialog(msg, getString(R.string.tv_tips),
                    new MessageShowDialog.ClickCallBack() {
                        @Override
                        public void doSure() {
                            if (isDel) {
                                loadingDialog.showLoading(getString(R.string.delete_loading));
                                deleteRecordFile();
                            } else {
                                deleteLocalFile();
                            }
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
        }
    }

    /**
     * Sends a delete request for the head of selectList, with an 8 s timeout. The D reply removes
     * that head and calls back here until the list is empty.
     */
    private void deleteRecordFile() {
        mHandler.sendEmptyMessageDelayed(100, 8000);
        try {
            if (selectList.get(0) != null) {
                selectBean = selectList.get(0);
                // A row without a device name cannot be deleted on the device, so the batch ends
                // and the list is reloaded.
                if (!TextUtils.isEmpty(selectList.get(0).getMcuName())) {
                    isDelete = true;
                    if (TextUtils.isEmpty(selectBean.getDirName())) {
                        sendBtMsg("APP&D", selectBean.getMcuName());
                    } else {
                        sendBtMsg("APP&D", selectBean.getDirName() + "&" + selectBean.getMcuName());
                    }
                } else {
                    isDelete = false;
                    selectList.clear();
                    refreshSync();
                }
            } else {
                isDelete = false;
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only synced rows have local files. The device copies stay and the list is refreshed
     * afterwards.
     */
    private void deleteLocalFile() {
        for (SyncBean syncBean : selectList) {
            if (syncBean.isSync()) {
                FileUtils.deleteFile(syncBean.getFilePath());
                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                if (syncBean.isTransfer()) {
                    FileUtils.deleteFile(syncBean.getResultPath());
                    FileUtils.deleteFile(syncBean.getJsonPath());
                }
                if (syncBean.getDisBean() != null && disBeanList.contains(syncBean.getDisBean())) {
                    Logger.error(TAG, "doSure: 删除本地文件,删除数据库");
                    LitePal.deleteAll(DisPlusBean.class, "disName = ?", syncBean.getFileName());
                    initDisData();
                }
                deleteInfo(syncBean.getFileName(), true);
            }
        }
        Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        if (PlusConstant.isConnection) {
            new updateSyncTask().execute();
        } else {
            refreshSync();
        }
    }

    /**
     * Empty text restores the full list. Otherwise rows are kept when the text appears in the file
     * name, the transcript, the name's first-letter spelling (as returned, lower-cased or
     * upper-cased) or its full spelling from PinyinUtils.
     */
    private void updateListUI(String str) {
        List<SyncBean> tempList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {//输入为空
            if (syncBeanList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncFileAdapter.setSync(syncBeanList);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(getString(R.string.no_search_file));
            }
        } else {
            // Rows where isNone() is true are never search results.
            for (SyncBean syncBean : syncBeanList) {
                if (!syncBean.isNone()) {
                    String name = syncBean.getFileName();
                    String content = syncBean.getContent();
                    if (name.contains(str)
                            || (!TextUtils.isEmpty(content) && content.contains(str))
                            || PinyinUtils.getFirstSpell(name).contains(str)
                            || PinyinUtils.getFirstSpell(name).toLowerCase().contains(str)
                            || PinyinUtils.getFirstSpell(name).toUpperCase().contains(str)
                            || PinyinUtils.getPingYin(name).contains(str)) {
                        tempList.add(syncBean);
                    }
                }
            }
            if (tempList.size() > 0) {
                Logger.error(TAG, "updateListUI: 刷新界面");
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                // The adapter gets the filtered rows plus the search text, so its positions now
                // refer to tempList, not syncBeanList.
                syncFileAdapter.setUiSync(tempList, str);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(getString(R.string.no_search_file));
            }
        }
    }

    /**
     * Called by the adapter when edit mode changes. It swaps the title buttons, and on leaving
     * edit mode it shows the empty text if only the extra row is left.
     */
    @Override
    public void editeTop(boolean isChecked) {
        Logger.error(TAG, "updateTop:===== " + isChecked);
        if (isChecked) {//编辑按钮状态
            editFile.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            tvAll.setText(getString(R.string.tv_all));
            searchFile.setVisibility(View.GONE);
        } else {//未编辑按钮状态
            editFile.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            searchFile.setVisibility(View.VISIBLE);
            bottomDialog.dismissDialog();
            if (syncBeanList.size() == 1 && PlusConstant.isConnection) {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(getString(R.string.no_voicePen_file));
            }
        }
    }

    /**
     * Called by the adapter when the all-selected state changes, and updates the label of the
     * select-all button.
     */
    @Override
    public void selectAll(boolean isChecked) {
        if (isChecked) {//选中状态
            tvAll.setText(getString(R.string.tv_none));
        } else {//未选中状态
            tvAll.setText(getString(R.string.tv_all));
        }
    }

    /**
     * Runs on an AsyncTask worker. It re-checks each device row against local files and resume
     * records, then posts 103. With one row or fewer nothing is posted.
     */
    private void refreshUi(List<SyncBean> syncBeanList) {
        Log.e(TAG, "refreshUi: ");
        if (syncBeanList.size() > 1) {
            for (int i = 0; i < syncBeanList.size(); i++) {
                SyncBean item = syncBeanList.get(i);
                // Rows without a recording, folders and rows with no device name are left
                // untouched.
                if (item.isNone() || item.isDir() || TextUtils.isEmpty(item.getMcuName())) {
                    continue;
                }
                File opusFile = new File(PlusConstant.mOpusAudioPath + item.getFileName() + ".opus");
                File syncFile = new File(PlusConstant.mSyncAudioPath + "/" + item.getFileName() + ".wav");
                File file = new File(PlusConstant.mLocalAudioPath + "/" + item.getFileName() + ".wav");
                // A copy in the local audio folder leaves the row as it is.
                if (file.exists()) {
                    Logger.error(TAG, "refreshUi: 本地文件存在");
                    continue;
                }
                // A synced WAV exists, so leftover opus data is removed and the row is reset to
                // synced with its details read from disk.
                if (syncFile.exists()) {
                    if (opusFile.exists()) {
                        opusFile.delete();
                    }
                    item.setSync(true);
                    item.setDisPause(false);
                    item.setSyncing(false);
                    String str = syncFile.getName();
                    str = str.substring(0, str.lastIndexOf("."));
                    initSyncBean(item, syncFile, str);
                    syncBeanList.set(i, item);
                } else {//本地文件不存在同步音频文件
                    boolean isItemExists = false;//当前音频是否在txt中
                    // The row being transferred keeps its syncing flag and is not re-checked.
                    if (syncPosition != -1) {
                        if (syncPosition == i) {
                            Logger.error(TAG, "refreshUi: 正在上传，不刷新");
                            item.setSyncing(true);
                            syncBeanList.set(i, item);
                            continue;
                        }
                    }
                    // A decoding row keeps its state until message 105 clears it.
                    if (item.isDecode()) {
                        Logger.error(TAG, "refreshUi: 正在解码，不刷新");
                        continue;
                    }
                    // Looks for a renamed synced copy the same way message 101 does.
                    String renameStr = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt");
                    if (!TextUtils.isEmpty(item.getMcuName()) && renameStr.contains(item.getMcuName())) {
                        String[] s = renameStr.split("\n");
                        Logger.error(TAG, "handleMessage: 文件存在");
                        for (String s1 : s) {
                            Logger.info(TAG, "doInBackground: " + s1);
                            if (s1.contains(item.getMcuName())
                                    && s1.contains("=")) {
                                String str = s1.split("=")[0];
                                Logger.error(TAG, "refreshUi: " + str);
                                syncFile = new File(PlusConstant.mSyncAudioPath + "/" + str);
                                Logger.error(TAG, "refreshUi:2222 " + syncFile.getPath());
                                if (syncFile.exists()) {
                                    Logger.error(TAG, "refreshUi: 3333" + syncFile.getPath());
                                    str = str.substring(0, str.lastIndexOf("."));
                                    initSyncBean(item, syncFile, str);
                                    isItemExists = true;
                                    break;
                                }
                            }
                        }
                        // No renamed copy exists. A resumable row whose opus file has disappeared
                        // loses its resume record, and the row's name is reset from the device
                        // name.
                        if (!isItemExists) {
                            item.setSync(false);
                            item.setTransfer(false);
                            if (item.isDisPause()) {
                                File opusPause = new File(PlusConstant.mOpusAudioPath + item.getFileName() + ".opus");
                                if (!opusPause.exists()) {
                                    item.setDisPause(false);
                                    LitePal.deleteAll(DisPlusBean.class, "disName = ?", item.getFileName());
                                    initDisData();
                                }
                            }
                            String mucName;
                            // Names containing "20" or 14 characters long pass through
                            // Tool.dateTosiData, and other device names are used as they are.
                            if (item.getMcuName().contains("20") || item.getMcuName().length() == 14) {
                                mucName = Tool.dateTosiData(item.getMcuName());
                            } else {
                                mucName = item.getMcuName();
                            }
                            Logger.error(TAG, "refreshUi:=== " + item.getFileName() + "==" + mucName);
                            if (!item.getFileName().equals(mucName)) {
                                Logger.error(TAG, "refreshUi: ===改变文件名===");
                                item.setFileName(mucName);
                            }
                        }
                    } else {
                        // Not in renameInfo.txt, so the same reset applies.
                        item.setSync(false);
                        item.setTransfer(false);
                        if (item.isDisPause()) {
                            File opusPause = new File(PlusConstant.mOpusAudioPath + item.getFileName() + ".opus");
                            if (!opusPause.exists()) {
                                item.setDisPause(false);
                                LitePal.deleteAll(DisPlusBean.class, "disName = ?", item.getFileName());
                                initDisData();
                            }
                        }
                        //文件名与录音笔上的名称不一致时，按mcu名字更换文件名
                        String mucName;
                        if (item.getMcuName().contains("20") || item.getMcuName().length() == 14) {
                            mucName = Tool.dateTosiData(item.getMcuName());
                        } else {
                            mucName = item.getMcuName();
                        }
                        if (!item.getFileName().equals(mucName)) {
                            Logger.error(TAG, "refreshUi: ===改变文件名===");
                            item.setFileName(mucName);
                        }
                    }
                    syncBeanList.set(i, item);
                }
            }
            // Posts the fragment's current list field, not the copy passed in. The rows changed
            // above are shared with it only while the list has not been replaced since the copy
            // was taken.
            Message message = new Message();
            message.what = 103;
            message.obj = this.syncBeanList;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt event) {
        // Status 1 only logs. Status 2 falls through to status 3, which handles disconnects.
        // Status 4 is a new connection.
        switch (event.status) {
            case 1:
                Logger.error(TAG, "updateBtStatus: 蓝牙连接中");
                break;
            case 2:
                Logger.error(TAG, "updateBtStatus: 设备断开");
                // 继续按断开处理
            case 3:
                Logger.error(TAG, "updateBtStatus: BLE连接失败或断开");
                // Stops progress polling and the reply timeout before any state is reset.
                mHandler.removeMessages(99);
                mHandler.removeMessages(100);
                backUpper.setVisibility(View.GONE);
                loadingDialog.dismissDialog();
                messageShowDialog.dismissDialog();
                // An interrupted transfer is saved the same way as on SHUT, so it can be resumed
                // after reconnecting.
                File file = new File(AudioFileFunc.getOpusFilePath());
                if (disBean != null) {
                    disBean.setFileSize(file.length());
                    disBean.setTotalSize(fileSize);
                    disBean.setSyncPro(syncPro);
                    disBean.saveOrUpdate("disName = ?", disBean.getDisName());
                    Logger.error(TAG, "recordStatus:蓝牙断开 中断同步" + disBean.getDisName() + "\n" + file.length());
                }
                // Resets all transfer and delete state and the queue, then rebuilds the list from
                // local files because isConnection is expected to be false by now.
                isDelete = false;
                PlusConstant.isSync = false;
                syncPosition = -1;
                syncMap.clear();
                initDisData();
                cancelSearch();
                cancelEdit();
                refreshSync();
                break;
            case 4:
                // Events carrying a deviceEntry are ignored. Otherwise the list is cleared and the
                // user is prompted to refresh.
                if (event.deviceEntry != null) {
                    return;
                }
                Logger.error(TAG, "updateBtStatus:ble连接成功");
                syncMap.clear();
                syncBeanList.clear();
                backUpper.setVisibility(View.GONE);
                dirName = "";
                syncFileAdapter.setSync(syncBeanList);
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(getString(R.string.sync_update_refresh));
                break;
        }
    }

    /**
     * 断点续传
     */
    private void contSync(String mucName, String dirName, long fSize) {
        // Resumes from the real opus file length rather than the saved size. The offset is sent as
        // nine digits, for example 12345 becomes "000012345", and the device answers with a C
        // reply.
        File file = new File(AudioFileFunc.getOpusFilePath());
        Logger.error(TAG, "stopSync: " + "断点上传" + fSize + "==" + file.length());
        if (fSize != file.length()) {
            fSize = file.length();
        }
        Logger.error(TAG, "contSync: 断点开始" + String.format("%09d", fSize));
        showLoading(getString(R.string.init_syncing_file));
        if (!TextUtils.isEmpty(dirName)) {
            sendBtMsg("APP&C", dirName + "&" + mucName + "&" + String.format("%09d", fSize));
        } else {
            sendBtMsg("APP&C", mucName + "&" + String.format("%09d", fSize));
        }
    }

    /**
     * Asks the device to stop the transfer, and the SHUT reply saves it as resumable. The loading
     * dialog arms the 5 s timeout.
     */
    private void stopSync() {
        Logger.error(TAG, "stopSync: " + "停止上传");
        showLoading(getString(R.string.stop_syncing_file));
        sendBtMsg("APP&SHUT");
    }

    /**
     * Re-checks rows on a background thread through refreshUi. The task returns nothing, and
     * refreshUi posts any result as message 103.
     */
    private class updateSyncTask extends AsyncTask<Void, Void, String> {
        // Copied on the main thread, so the worker never walks the list while taps and replies
        // change it; the rows it updates are the same objects.
        private final List<SyncBean> rows = new ArrayList<>(syncBeanList);

        @Override
        protected String doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground: ");
            refreshUi(rows);
            return null;
        }
    }


    /**
     * Closes search, edit mode and the bottom menu when the fragment pauses, so no half-open mode
     * remains on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelSearch();
        cancelEdit();
        bottomDialog.dismissDialog();
    }

    /**
     * After this no EventBus events arrive. Handler messages already queued may still run until
     * onDestroy clears them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the transfer index and queue, drops every pending handler message so no delayed poll
     * or timeout runs later, and unregisters the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        syncPosition = -1;
        syncMap.clear();
        mHandler.removeMessages(99);
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Reacts to app broadcasts: SYNC_REFRESH re-checks rows only while connected, STOP_SYNC sends
     * a stop request and BT_DISCONN rebuilds the list.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "onReceive: 上传广播" + action);
            if (action.equals("com.caltadex.philips.VTR5102Plus.SYNC_REFRESH")) {
                if (PlusConstant.isConnection) {
                    new updateSyncTask().execute();
                }
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.STOP_SYNC")) {//停止同步
                stopSync();
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.BT_DISCONN")) {
                refreshSync();
            }
        }
    }

    /**
     * Decodes a finished transfer from devices where AppProtocol.checkBle() is true. It scans the
     * file for frame heads with ASCDecoder, appends decoded samples to the PCM file, then writes
     * the WAV and reports to the handler.
     */
    private class decodeThread2 extends Thread {
        private String opusPath;
        private String pcmPath;
        private String wavPath;
        private int dItem;
        /**
         * Kept as a field so the finally block can close it after success or failure.
         */
        private FileChannel channel;

        public decodeThread2(int dItem, String opusPath, String pcmPath, String wavPath) {
            this.dItem = dItem;
            this.opusPath = opusPath;
            this.pcmPath = pcmPath;
            this.wavPath = wavPath;
        }

        @Override
        public void run() {
            super.run();
            // The WAV and city steps run only when the decode loop finished without an exception.
            boolean decoded = false;
            try {
                // One 82-byte frame per read, converted to 41 little-endian shorts.
                byte[] buffer = new byte[82]; // 一次读取82个字节
                long decodeSize = 0;//解码文件大小
                File opusFile = new File(opusPath);
                long fileSize = opusFile.length();
                long sTime = System.currentTimeMillis();
                try (RandomAccessFile raf = new RandomAccessFile(opusPath, "r")) {
                    int i = 0;
                    // Append mode: the PCM file must be empty when decoding starts, which the tap
                    // paths ensure by deleting the earlier .pcm file.
                    FileOutputStream fos = new FileOutputStream(pcmPath, true);
                    channel = fos.getChannel();
                    while (true) {
                        // i is a byte offset into the opus file. Each pass re-reads 82 bytes from
                        // it, so a failed head check can move forward by a single byte.
                        raf.seek(i);
                        int temp = raf.read(buffer, 0, 82);
                        if (temp >= 82) {
                            short[] outArray = new short[buffer.length / 2];
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(outArray);

                            // A result of 0 means these bytes do not start a frame.
                            int result = ASCDecoder.getInstance().readHead(outArray);
                            if (result == 0) {//如果不包含则跳过去
                                i++;
                            } else {
                                // A recognised frame uses up the whole 82 bytes just read, so the
                                // next pass starts at the following frame.
                                i += temp;
                                // The first short (the head) is dropped. The other 40 shorts are
                                // passed to decode with a length of 40.
                                short[] inArray = new short[buffer.length / 2 - 1];
                                System.arraycopy(outArray, 1, inArray, 0, outArray.length - 1);
                                // Each recognised frame's remaining shorts are decoded with a
                                // third argument of 6, and a null result writes nothing.
                                short[] out = ASCDecoder.getInstance().decode(inArray, (short) inArray.length, (short) 6);
                                if (out != null) {
                                    ByteBuffer byteBuffer = ByteBuffer.allocate(out.length * 2);
                                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    byteBuffer.asShortBuffer().put(out);
                                    channel.write(byteBuffer);
                                    // Progress counts only bytes from recognised frames, so
                                    // skipped bytes keep the percentage below 100.
                                    decodeSize += temp;
                                    float pro = ((float) decodeSize / (float) fileSize) * 100;
                                    long current = System.currentTimeMillis();
                                    // Progress is posted at most once every 100 ms to keep the
                                    // main thread queue small.
                                    if (current - sTime >= 100) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("proItem", dItem);
                                        bundle.putFloat("decodePro", pro);
                                        Message message = new Message();
                                        message.what = 98;
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                        sTime = current;
                                    }
                                }
                            }
                        }
                        // A short read means the end of the file, so a trailing piece under 82
                        // bytes is never decoded.
                        if (temp < 82) {
                            break;
                        }
                    }
                    // Drops progress updates still queued so none arrives after the loop ends.
                    mHandler.removeMessages(98);
                }
                Logger.error(TAG, "--------opus解码成功------");
                decoded = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "--------opus解码失败------" + e.getLocalizedMessage());
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (decoded) {
                FTools.getInstance().pcmToWav(pcmPath, wavPath);
                if (!TextUtils.isEmpty(PlusConstant.city)) {
                    FileUtils.writeCityInfo(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt", new File(wavPath).getName(), PlusConstant.city);
                }
            }
            // Message 105 is posted only while the fragment is attached and the device is
            // connected. Otherwise the row keeps its decoding flag until the list is rebuilt.
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && PlusConstant.isConnection) {
                Message message = new Message();
                message.what = 105;
                message.obj = dItem;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Decodes a finished transfer with OpusUtil, reading fixed 80-byte packets and writing up to
     * 320 decoded samples per packet to a fresh PCM file. It then writes the WAV and reports to
     * the handler.
     */
    private class decodeThread extends Thread {
        private String opusPath;
        private String pcmPath;
        private String wavPath;
        private int dItem;

        public decodeThread(int dItem, String opusPath, String pcmPath, String wavPath) {
            this.dItem = dItem;
            this.opusPath = opusPath;
            this.pcmPath = pcmPath;
            this.wavPath = wavPath;
        }

        @Override
        public void run() {
            super.run();
            try (FileInputStream fis = new FileInputStream(opusPath); // 读取一个opus文件
                 FileOutputStream fos = new FileOutputStream(pcmPath)) {
                byte[] buffer = new byte[80]; // 一次读取80个字节
                int n = 0; // 本次读取的字节数
                int m_out_len = 0; // 解码后的pcm数组大小
                // Output buffer reused for every packet. Only the first m_out_len samples of each
                // call are written.
                short[] decodedData = new short[320];
                long decodeSize = 0;//解码文件大小
                File opusFile = new File(opusPath);
                long fileSize = opusFile.length();
                long sTime = System.currentTimeMillis();
                while (-1 != (n = fis.read(buffer, 0, buffer.length))) {
                    decodeSize += n;
                    // Each 80-byte read is passed as one packet, and the return value is the
                    // number of samples decoded.
                    m_out_len = OpusUtil.getInstance().decodeByteArray(buffer, decodedData);
                    byte[] bytes = ShortByteUtil.shortArray2ByteArray(decodedData);
                    // Each sample is two bytes, so m_out_len samples take m_out_len * 2 bytes of
                    // the converted array.
                    fos.write(bytes, 0, m_out_len * 2);
                    float pro = ((float) decodeSize / (float) fileSize) * 100;
                    long current = System.currentTimeMillis();
                    if (current - sTime >= 100) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("proItem", dItem);
                        bundle.putFloat("decodePro", pro);
                        Message message = new Message();
                        message.what = 98;
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        sTime = current;
                    }
                }
                mHandler.removeMessages(98);
                Logger.error(TAG, "--------opus解码成功------");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "--------opus解码失败------" + e.getLocalizedMessage());
            }
            // Unlike decodeThread2, the WAV step and the city entry run whether or not the decode
            // loop finished.
            FTools.getInstance().pcmToWav(pcmPath, wavPath);
            if (!TextUtils.isEmpty(PlusConstant.city)) {
                FileUtils.writeCityInfo(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt", new File(wavPath).getName(), PlusConstant.city);
            }

            // Message 105 clears the row's decoding flag and resumes the queue, and it is only
            // sent while the device is still connected.
            if (!getActivity().isFinishing() && PlusConstant.isConnection) {
                Message message = new Message();
                message.what = 105;
                message.obj = dItem;
                mHandler.sendMessage(message);
            }
        }
    }
}
