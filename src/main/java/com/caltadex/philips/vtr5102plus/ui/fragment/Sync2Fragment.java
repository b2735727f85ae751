/*
 * Lists the audio files on a connected recorder, or the already synced local files when no device
 * is connected, and lets the user upload, resume, queue, rename, search and delete them. Commands
 * go out as "APP&..." strings through Event.sendMsg, and replies come back on EventBus as
 * "&"-separated strings whose second field picks the case in recordStatus. While an upload runs,
 * progress events feed saveBreakPoint and recognizer events build lyricsArrayList, which is
 * written to transcript files once the device reports the end. mHandler runs timeouts, list
 * rebuilds, queued uploads and recognition steps as numbered messages, and syncPosition marks the
 * row being uploaded.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.PinyinUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.view.BottomDialog2;
import com.caltadex.philips.vtr5102.view.ClearEditText;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102plus.adapter.SyncFileAdapter;
import com.caltadex.philips.vtr5102plus.bean.DisPlusBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.PlayRecord2Activity;
import com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.SyncAudioListTask;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.utils.ble.AppProtocol;
import com.caltadex.tranlibrary.base.TBaseFragment;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;
import com.evdavel.hp.audio.utils.AudioUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Also acts as the result listener of TranPresenter, whose onSuccess receives translations, as the
 * touch listener of the file list, and as the UpdateTop2Listener that SyncFileAdapter calls to
 * switch the title bar between normal and edit mode.
 */
public class Sync2Fragment extends TBaseFragment<TranPresenter> implements UpdateTop2Listener, View.OnTouchListener {
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.back_upper)
    LinearLayout backUpper;
    @BindView(R.id.edit_file)
    TextView editFile;
    @BindView(R.id.searchFile)
    ImageView searchFile;
    @BindView(R.id.searchEdit)
    ClearEditText searchEdit;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.recordView)
    View recordView;
    @BindView(R.id.cancelSearch)
    TextView cancelSearch;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    @BindView(R.id.fileList)
    ListView fileList;
    @BindView(R.id.no_file)
    TextView noFile;
    @BindView(R.id.sync_refresh)
    TextView syncRefresh;
    String TAG = "Sync2Fragment";
    private SyncFileAdapter syncFileAdapter;
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageShowDialog;
    private BottomDialog2 bottomDialog;
    /**
     * Row most recently tapped or taken from the queue for upload. The U/C reply attaches the
     * breakpoint record to it and opens the player with it, so it has to be set before APP&U or
     * APP&C is sent.
     */
    private SyncBean mSyncBean;
    /**
     * Breakpoint record of the running upload, stored by disName. It is set on the U/C reply,
     * saved on pause, interruption and disconnect, and deleted and nulled on APP&OFF.
     */
    private DisPlusBean disBean = null;
    private List<SyncBean> syncBeanList = new ArrayList<>();
    /**
     * Snapshot of all DisPlusBean rows. initDisData replaces it after each database change, so
     * contains() and name lookups see the current rows.
     */
    private List<DisPlusBean> disBeanList = new ArrayList<>();

    /**
     * Transcript text path of the running upload, derived from AudioFileFunc.AUIO_NAME when the
     * U/C reply arrives and written by saveSyncTxt.
     */
    private String syncTxtPath = "";
    /**
     * fileSize is the total byte count from the U/C reply. breakSize is the offset a resumed
     * upload starts from, and zero for a fresh one. saveBreakPoint adds breakSize to each received
     * count before dividing by fileSize.
     */
    private long fileSize = 0, breakSize = 0;
    /**
     * Recognition and translation settings from SharedPreferencesUtils; to indexes tranLangValue
     * when a final result is sent for translation.
     */
    private boolean isTran;
    private int from, to;
    /**
     * True while the search bar replaces the title bar. The adapter may then hold a filtered list,
     * so tapped positions are mapped back to syncBeanList with getSyncPosition before they are
     * stored.
     */
    private boolean isSearch = false;

    /**
     * Index in syncBeanList of the row being uploaded, or -1 when none. U/C replies are dropped at
     * -1. The timeout, message 999, APP&OFF, an empty-file reply, disconnect and onDestroy reset
     * it.
     */
    private int syncPosition = -1;
    /**
     * Recognized sentences of the running upload. The last entry is the sentence still being
     * built, and it is replaced on every temporary or final result.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    private StringBuffer resultStr = new StringBuffer();
    /**
     * Accumulated translated text. startSbcRec restores it from the breakpoint record on resume,
     * and saveSyncTxt appends it below the transcript.
     */
    private StringBuffer en_resultStr = new StringBuffer();
    Unbinder unbinder;
    /**
     * Upload progress in percent, last computed by saveBreakPoint and posted with RecSendMsg 99.
     */
    private float syncPro = 0;
    /**
     * isToTranFile and tranFileItem remember a tapped synced row while the recorder is asked to
     * stop recording. The STO reply then opens that row in the player.
     */
    private boolean isToTranFile = false;
    private int tranFileItem = -1;
    /**
     * Queue of rows waiting to upload, from list position to device name. TreeMap ordering makes
     * message 104 start the lowest position first. It is cleared on disconnect, on a new
     * connection, when leaving a folder and on an empty-file reply.
     */
    private TreeMap<Integer, String> syncMap = new TreeMap<>();
    /**
     * Device folder being listed. Empty means the root, which on BLE devices shows the A to D
     * folder rows instead of a device listing.
     */
    private String dirName = "";
    private String lyricsFilePath;
    private MyReceiver mReceiver;
    /**
     * Set when recognition fails with the device authentication error, so that the AUTH_SUCCESS
     * broadcast re-initializes the recognizer only after that error.
     */
    private boolean isAuthError = false;
    /**
     * Lines of syncInfo.txt from a read in initSyncBean, kept between calls.
     */
    private String[] infoStr;
    private String[] tranLangValue;
    /**
     * True while a device delete chain waits for D replies. onResume skips its reconciliation
     * during that time.
     */
    private boolean isDelete = false;
    /**
     * The row whose APP&D is pending. selectList holds the remaining selected rows, and each D
     * reply removes its first entry.
     */
    private SyncBean selectBean;
    private List<SyncBean> selectList;
    /**
     * Latest temporary and final recognition texts. stopSbcRec uses them to keep a sentence that
     * only ever got a temporary result.
     */
    private String tempResult = "";
    private String lastResult = "";

    /**
     * Hides the keyboard when the search action key is pressed. Returning false leaves the
     * editor's default handling in place. Filtering happens in the text watcher as the text
     * changes, not here.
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
     * Views must be bound before initView uses them, and initData must create the presenter and
     * dialogs before any refresh shows one, so the order here matters. The receiver is registered
     * once per instance. While the recorder is recording no listing is requested at all; onResume,
     * which follows, may still reconcile the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_files_fragment_p, null);
        //绑定初始化
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initData();
        initDisData();
        initView();
        if (mReceiver == null) {
            initReceiver();
        }
        if (PlusConstant.isRecord) {
            Logger.error(TAG, "onCreateView: 正在录音");
        } else { //直接读取文件
            refreshSync();
        }
        return view;
    }

    /**
     * Loads every DisPlusBean row from LitePal into a new disBeanList. Callers run it after each
     * delete or save so later lookups match the database.
     */
    private void initDisData() {
        //获取本地同步数据表
        disBeanList = LitePal.findAll(DisPlusBean.class);
        Logger.error(TAG, "initDisData: 数据库大小" + disBeanList.size());
    }

    /**
     * Offline, the list is rebuilt from the local sync folder. Online, the current rows are
     * reconciled with local files by updateSyncTask instead of asking the device again, unless a
     * device delete chain is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        if (!PlusConstant.isConnection) {
            refreshSync();
        } else {
            if (!isDelete) {
                new updateSyncTask().execute();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again an open search is closed first so the full list is redrawn,
        // then the list is refreshed as in onResume, and the language settings are reread so an
        // upload started afterwards uses the current ones.
        if (!hidden) {
            cancelSearch();
            if (!PlusConstant.isConnection) {
                refreshSync();
            } else {
                new updateSyncTask().execute();
            }
            //获取本地语言配置
            isTran = SharedPreferencesUtils.getRecTran();
            from = SharedPreferencesUtils.getFromLan();
            to = SharedPreferencesUtils.getToLan();
        }
    }

    /**
     * Listens for the broadcasts handled in MyReceiver. onDestroy unregisters the receiver from
     * the same activity.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        filter.addAction("com.caltadex.philips.VTR5102Plus.SYNC_REFRESH");
        filter.addAction("com.caltadex.philips.VTR5102Plus.STOP_SYNC");
        filter.addAction("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END");
        filter.addAction("com.caltadex.philips.VTR5102Plus.BT_DISCONN");
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        // 注册BroadcastReceiver
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Creates the presenter, dialogs and language table and loads the recognition settings; it
     * must run before initView and before any refresh that shows a dialog.
     */
    private void initData() {
        mPresenter = new TranPresenter(this);
        loadingDialog = new LoadingDialog(getActivity());
        messageShowDialog = new MessageShowDialog(getActivity());
        bottomDialog = new BottomDialog2(getActivity());
        tranLangValue = getActivity().getResources().getStringArray(R.array.tran_lang_value);
        //获取本地语言配置
        isTran = SharedPreferencesUtils.getRecTran();
        from = SharedPreferencesUtils.getFromLan();
        to = SharedPreferencesUtils.getToLan();
    }

    /**
     * Wires the adapter's row buttons, row taps, the long-press rename and the search text
     * watcher. A tap can come from a filtered search list, so positions are mapped back to
     * syncBeanList before they are stored in syncPosition or syncMap.
     */
    private void initView() {
        syncFileAdapter = new SyncFileAdapter(getActivity(), this);
        fileList.setAdapter(syncFileAdapter);
        fileList.setOnTouchListener(this);
        syncFileAdapter.setSyncOnClick(new SyncFileAdapter.SyncOnClick() {
            @Override
            public void syncFile(int positon) {
                // Uploading is refused while the recorder records or is paused. Without
                // authentication the auth screen is requested by broadcast and nothing else
                // happens.
                if (PlusConstant.isRecord || PlusConstant.isPause) {
                    Logger.error(TAG, "initView: 录音笔正在录音,不能上传文件");
                    Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                    return;
                }
                if (!PlusConstant.haveAuth) {
                    //跳转到认证界面
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                    return;
                }

                SyncBean syncBean = syncFileAdapter.getItem(positon);
                mSyncBean = syncBean;
                // 停止同步
                if (syncBean.isDisPause()) {
                    // A paused row resumes only when no row is uploading and isSync is clear. A
                    // tap on the active paused row stops it if it is syncing; a tap on another row
                    // while one uploads is only logged. syncPosition is set before contSync so the
                    // C reply updates the right row.
                    if (syncPosition == -1) {
                        if (!PlusConstant.isSync) {//断点开始
                            if (isSearch) {
                                cancelSearch();
                                syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                            } else {
                                syncPosition = positon;
                            }
                            AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                            // breakSize takes the stored offset, which saveBreakPoint adds to the
                            // byte counts of the resumed stream.
                            breakSize = syncBean.getDisBean().getFileSize();
                            contSync(syncBean.getMcuName(), syncBean.getDirName(), syncBean.getDisBean().getFileSize());
                        } else {
                            Logger.error(TAG, "initView: 正在上传1");
                        }
                    } else {
                        if (syncPosition == positon) {
                            if (syncBean.isSyncing()) {
                                stopSync();
                            }
                        } else {
                            Logger.error(TAG, "initView: 正在上传其他文件");
                        }
                    }
                    return;
                }

                // A tap on the row being uploaded sends APP&SHUT through stopSync; a row still
                // decoding ignores the tap.
                if (syncBean.isSyncing()) {
                    stopSync();
                    return;
                }

                //正在解码
                if (syncBean.isDecode()) {
                    Logger.error(TAG, "onItemClick: 正在解码文件");
                    return;
                }

                // Fresh upload: old pcm and opus files of the same name are deleted before the new
                // stream is requested, the loading dialog arms the 5 s timeout, and APP&U carries
                // the device name, prefixed with the folder and "&" when the row sits in a folder.
                if (!PlusConstant.isSync) {//非断点开始
                    if (isSearch) {
                        cancelSearch();
                        syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                    } else {
                        syncPosition = positon;
                    }
                    FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                    FileUtils.deleteFile(PlusConstant.mOpusAudioPath + syncBean.getFileName() + ".opus");
                    showLoading(getString(R.string.init_syncing_file));
                    AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                    AudioFileFunc.MCU_NAME = syncBean.getMcuName();
                    breakSize = 0;
                    if (TextUtils.isEmpty(syncBean.getDirName())) {
                        sendBtMsg("APP&U", syncBean.getMcuName());
                    } else {
                        sendBtMsg("APP&U", syncBean.getDirName() + "&" + syncBean.getMcuName());
                    }
                } else {
                    Logger.error(TAG, "syncFile: 正在上传2");
                    // While another upload runs, the row is queued in syncMap under its position
                    // in the full list and marked waiting. Message 104 picks it up after APP&OFF.
                    int listPosition = positon;
                    if (isSearch) {
                        cancelSearch();
                        listPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                    }
                    syncMap.put(listPosition, syncBean.getMcuName());
                    syncBean.setWaiting(true);
                    syncBeanList.set(listPosition, syncBean);
                    syncFileAdapter.setSync(syncBeanList);
                }
            }

            @Override
            public void deleteFile(int position) {
                SyncBean syncBean = syncFileAdapter.getItem(position);
                messageShowDialog.showDialog(String.format(getString(R.string.dialog_delete_info), syncBean.getFileName()), new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        loadingDialog.showLoading(getString(R.string.delete_loading));
                        //删除本地音频文件和断点文件
                        if (syncBean.isSync()) {
                            FileUtils.deleteFile(syncBean.getFilePath());
                            FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                        }

                        //删除转写文件
                        if (syncBean.isTransfer()) {
                            FileUtils.deleteFile(syncBean.getResultPath());
                            FileUtils.deleteFile(syncBean.getJsonPath());
                        }

                        //判断是否有数据库
                        if (syncBean.getDisBean() != null && disBeanList.contains(syncBean.getDisBean())) {
                            Logger.error(TAG, "doSure: 删除本地文件,删除数据库");
                            LitePal.deleteAll(DisPlusBean.class, "disName = ?", syncBean.getFileName());
                            initDisData();
                        }
                        deleteInfo(syncBean.getFileName(), false);
                        //更新UI界面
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
            public void shareFile(int position) {
                SyncBean syncBean = syncFileAdapter.getItem(position);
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

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marker rows do nothing. In edit mode a tap toggles the row's checkbox. Otherwise
                // a folder opens, a synced row opens the player, and an unsynced row starts,
                // resumes, queues or unqueues an upload.
                SyncBean syncBean = syncFileAdapter.getItem(i);

                if (syncBean.isNone()) {
                    return;
                }

                // 编辑模式
                if (syncFileAdapter.isEdit()) {
                    // Selecting all is detected by comparing the checked count with the number of
                    // selectable rows.
                    SyncFileAdapter.ViewHolder holder = (SyncFileAdapter.ViewHolder) view.getTag();
                    // The checkbox state is stored in the adapter's static selection map under the
                    // tapped position.
                    holder.cb_select.toggle();
                    SyncFileAdapter.getIsSelected().put(i, holder.cb_select.isChecked());
                    Logger.error(TAG, "onItemClick: " + SyncFileAdapter.getSelectSize() + "=" + syncBeanList.size());
                    int selectable = 0;
                    for (SyncBean bean : syncBeanList) {
                        if (!bean.isNone()) {
                            selectable++;
                        }
                    }
                    if (SyncFileAdapter.getSelectSize() == selectable) {
                        syncFileAdapter.setAll(true);
                    } else {
                        syncFileAdapter.setAll(false);
                    }
                } else {

                    //点击目录
                    if (syncBean.isDir()) {
                        // Opening a folder stores its name, so refreshSync lists that folder with
                        // APP&LIST and the back row becomes visible.
                        dirName = syncBean.getFileName();
                        backUpper.setVisibility(View.VISIBLE);
                        refreshSync();
                        return;
                    }

                    if (!PlusConstant.haveAuth) {
                        //跳转到认证界面
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                        return;
                    }

                    // 本地
                    if (syncBean.isSync()) {
                        //正在解码
                        if (syncBean.isDecode()) {
                            Logger.error(TAG, "onItemClick: 正在解码文件");
                            return;
                        }

                        // A synced row cannot be opened while the recorder records. The user is
                        // asked to stop first, and the STO reply opens it.
                        if (PlusConstant.isRecord) {
                            isToTranFile = true;
                            tranFileItem = i;
                            toTranFile();
                            return;
                        }
                        // During an upload the player is not opened; a wait toast is shown
                        // instead.
                        if (PlusConstant.isSync) {
                            Tool.showToast(getActivity(), getString(R.string.to_waite_sync_file));
                        } else {
                            Intent mainIntent = new Intent(getActivity(), PlayRecordActivity.class);
                            mainIntent.putExtra("syncFileBean", syncBean);
                            startActivity(mainIntent);

                        }
                    } else {//未同步 同步
                        //录音笔正在录音
                        if (PlusConstant.isRecord || PlusConstant.isPause) {
                            Logger.error(TAG, "onItemClick: 录音笔正在录音,不能上传文件");
                            Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                            return;
                        }

                        mSyncBean = syncBean;
                        // 停止同步
                        if (syncBean.isDisPause()) {
                            // Same resume rules as the row button, except that a second tap on the
                            // active row does nothing here; stopping goes through the row button.
                            if (syncPosition == -1) {
                                if (!PlusConstant.isSync) {//断点开始
                                    if (isSearch) {
                                        cancelSearch();
                                        syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                                    } else {
                                        syncPosition = i;
                                    }
                                    AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                                    breakSize = syncBean.getDisBean().getFileSize();
                                    contSync(syncBean.getMcuName(), syncBean.getDirName(), syncBean.getDisBean().getFileSize());
                                } else {
                                    Logger.error(TAG, "onItemClick: 正在上传1");
                                }
                            } else {
                                if (syncPosition != i) {
                                    Logger.error(TAG, "onItemClick: 正在上传其他文件" + syncPosition);
                                }
                            }
                            return;
                        }

                        // A row that is already uploading ignores taps.
                        if (syncBean.isSyncing()) {
                            return;
                        }

                        // During an upload a tap toggles the row in the queue: a waiting row is
                        // removed from syncMap and unmarked, and any other row is added and marked
                        // waiting.
                        if (PlusConstant.isSync) {
                            int listPosition = i;
                            if (isSearch) {
                                cancelSearch();
                                listPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                            }
                            if (syncBean.isWaiting()) {
                                syncMap.remove(listPosition);
                                syncBean.setWaiting(false);
                                syncBeanList.set(listPosition, syncBean);
                                syncFileAdapter.setSync(syncBeanList);
                                Logger.error(TAG, "syncFile: 等待下载的大小" + syncMap.size());
                            } else {
                                Logger.error(TAG, "onItemClick: 正在上传2");

                                syncMap.put(listPosition, syncBean.getMcuName());
                                syncBean.setWaiting(true);
                                syncBeanList.set(listPosition, syncBean);
                                syncFileAdapter.setSync(syncBeanList);
                            }
                        } else {
                            // With no upload running, a waiting row is only dequeued, and any
                            // other row starts a fresh upload as in the row button path.
                            if (syncBean.isWaiting()) {
                                syncMap.remove(i);
                                syncBean.setWaiting(false);
                                syncBeanList.set(i, syncBean);
                                syncFileAdapter.setSync(syncBeanList);
                                Logger.error(TAG, "syncFile: 等待下载的大小" + syncMap.size());
                            } else {
                                if (isSearch) {
                                    cancelSearch();
                                    syncPosition = getSyncPosition(syncBean.getFileName(), syncBeanList);
                                } else {
                                    syncPosition = i;
                                }
                                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                                FileUtils.deleteFile(PlusConstant.mOpusAudioPath + syncBean.getFileName() + ".opus");
                                showLoading(getString(R.string.init_syncing_file));
                                AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                                AudioFileFunc.MCU_NAME = syncBean.getMcuName();
                                breakSize = 0;
                                if (TextUtils.isEmpty(syncBean.getDirName())) {
                                    sendBtMsg("APP&U", syncBean.getMcuName());
                                } else {
                                    sendBtMsg("APP&U", syncBean.getDirName() + "&" + syncBean.getMcuName());
                                }
                            }
                        }
                    }
                }
            }
        });

        // 长按事件
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (syncFileAdapter.isEdit()) {
                    return true;
                }
                SyncBean syncBean = syncFileAdapter.getItem(i);
                if (syncBean.isNone()) {
                    return true;
                }
                if (syncBean.isDir()) {
                    return true;
                }
                if (!syncBean.isSync()) {
                    return true;
                }
                messageShowDialog.showInputDialog(getString(R.string.dialog_rename), syncBean.getFilePath(), new MessageShowDialog.EditCallBack() {
                    @Override
                    public void doSure(String fileName) {
                        //判断是否存在
                        File files = new File(new File(syncBean.getFilePath()).getParentFile(), fileName);
                        if (files.exists()) {
                            Tool.showToast(getActivity(), getString(R.string.file_exists2));
                            Log.e(TAG, "doSure: 本地文件存在" + files.getPath());
                            return;
                        }
                        //音频文件重命名
                        File file = new File(syncBean.getFilePath());
                        String oldName = file.getName();
                        File newFile = new File(file.getParentFile(), fileName);
                        Logger.error(TAG, "doSure: " + fileName + "===" + newFile.getPath());
                        if (file.exists()) {
                            file.renameTo(newFile);
                        }
                        //转写文件重命名
                        if (syncBean.isTransfer()) {
                            File file1 = new File(syncBean.getResultPath());
                            // For example "meeting.wav" gives transcript "meeting.txt" and JSON
                            // ".meeting.txt"; a name without a dot just gets ".txt" appended.
                            String txtname = (fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."))) + ".txt";
                            File newFile1 = new File(file1.getParentFile(), txtname);
                            Logger.info(TAG, "转写文件 " + txtname + "===" + newFile1.getPath());
                            if (file1.exists()) {
                                file1.renameTo(newFile1);
                            }
                            //转写json重命名
                            File file2 = new File(syncBean.getJsonPath());
                            if (file2.exists()) {
                                // The json copy is hidden behind a leading dot, matching the name
                                // derived above.
                                File newFile2 = new File(file2.getParentFile(), "." + txtname);
                                Logger.info(TAG, "json文件: " + txtname + "===" + newFile2.getPath());
                                file2.renameTo(newFile2);
                            }
                        }
                        //重命名位置文件
                        FileUtils.updateCityFile(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt", oldName, fileName);
                        // Location and rename records are kept under the old file name, so they
                        // are moved to the new one. renameInfo also stores the device name, which
                        // a later listing uses to find the renamed local file.
                        FileUtils.updateReNameFile(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt", oldName, fileName, syncBean.getMcuName());

                        //更新列表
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
                return true;
            }
        });

        searchEdit.setOnEditorActionListener(EnterListener);
        // Every text change reruns the filter over syncBeanList. recordView is shown while the
        // query is empty and hidden otherwise.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.error(TAG, "onTextChanged: " + s.toString());
                //设置清除按钮的显示和隐藏
                searchEdit.setClearIconVisible(s.toString().length() > 0);
                updateListUI(s.toString());
                if (TextUtils.isEmpty(s.toString())) {
                    //显示录音笔
                    setListColor(true);
                } else {
                    //隐藏录音笔
                    setListColor(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //获取所在位置
    private int getSyncPosition(String AuioName, List<SyncBean> syncBeanList) {
        int position = 0;
        for (int i = 0; i < syncBeanList.size(); i++) {
            SyncBean bean = syncBeanList.get(i);
            if (!bean.isNone()) {
                if (bean.getFileName().equals(AuioName)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Asks the user to stop the recording. Confirming sends APP&STO; cancelling clears
     * isToTranFile so a later STO reply opens nothing.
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
     * Turns a list position into a child index among the visible rows, e.g. first visible 5 and
     * position 7 give child 2. Rows above the visible area give a negative offset and are skipped.
     */
    private void updateView(int position, float syncPro) {
        //得到要更新的item的view
        int visiblePosition = fileList.getFirstVisiblePosition();
        int offset = position - visiblePosition;
        //只有在可见区域才更新
        if (offset < 0) {
            return;
        }
        View view = fileList.getChildAt(offset);
        syncFileAdapter.updateView(view, position, syncPro);
    }

    /**
     * Offline, SyncAudioListTask scans the local sync folder and posts the result as message 103.
     * Online at a BLE root, the four folder rows are shown. Otherwise the list is emptied and
     * APP&LIST asks the device, whose LIST and F replies rebuild it.
     */
    public void refreshSync() {
        if (!PlusConstant.isConnection) {
            loadingDialog.showLoading(getString(R.string.init_sync_file2));
            new SyncAudioListTask(mHandler, PlusConstant.mSyncAudioPath, 103).execute();
        } else {
            if (AppProtocol.checkBle() && TextUtils.isEmpty(dirName)) {
                syncBeanList = new ArrayList<>();
                AddDirFile();
                syncFileAdapter.setSync(syncBeanList);
                return;
            }

            //录音笔正在录音
            if (PlusConstant.isRecord || PlusConstant.isPause) {
                Logger.error(TAG, "录音笔正在录音,不能上传文件");
                Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                return;
            }
            // A new empty list is shown before the request; each F reply then adds one row through
            // message 101.
            syncBeanList = new ArrayList<>();
            fileList.setVisibility(View.VISIBLE);
            noFile.setVisibility(View.GONE);
            syncFileAdapter.setSync(syncBeanList);
            showLoading(getString(R.string.init_sync_file));
            sendBtMsg("APP&LIST", dirName);
        }
    }

    //添加目录
    private void AddDirFile() {
        dirName = "";
        String[] dirStr = new String[]{"A", "B", "C", "D"};
        for (String str : dirStr) {
            SyncBean bean = new SyncBean();
            bean.setDir(true);
            bean.setFileName(str);
            syncBeanList.add(bean);
        }
    }

    /**
     * Both forms wrap the command in Event.RecordEvent; the second one carries a payload such as a
     * device name or folder&name.
     */
    private void sendBtMsg(String msg) {
        Event.sendMsg(new Event.RecordEvent(msg));
    }

    private void sendBtMsg(String msg, String info) {
        Event.sendMsg(new Event.RecordEvent(msg, info));
    }

    /**
     * Shows the dialog and arms message 100 after 5000 ms. Replies such as LIST and U/C remove
     * message 100 first, so the timeout fires only if they do not arrive.
     */
    private void showLoading(String msg) {
        loadingDialog.showLoading(msg);
        mHandler.sendEmptyMessageDelayed(100, 5000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg event) {
        if (event.type == 1) {
            String[] msg;
            // A reply without "&" has no command field and is ignored.
            if (!event.msg.contains("&")) {
                return;
            }
            msg = event.msg.split("&");
            switch (msg[1]) {
                case "STO":
                    // STO confirms that recording stopped. If a synced row was waiting for that,
                    // it opens in the player from position tranFileItem.
                    if (isToTranFile) {
                        isToTranFile = false;
                        Logger.error(TAG, "recordStatus: 停止录音，跳转转写文件");
                        SyncBean tranBean = syncFileAdapter.getItem(tranFileItem);
                        Intent tranIntent = new Intent(getActivity(), PlayRecordActivity.class);
                        tranIntent.putExtra("syncFileBean", tranBean);
                        startActivity(tranIntent);
                    }
                    break;
                case "LIST":
                    // The count "000" means an empty folder. Otherwise a marker row, built with
                    // true, is appended; when it is the only row, the no-file text is shown.
                    Logger.error(TAG, "updateBtStatus: 文件个数" + msg[2]);
                    mHandler.removeMessages(100);
                    loadingDialog.dismissDialog();
                    if (msg[2].equals("000")) {
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(getString(R.string.device_no_file2));
                    } else {
                        int msgSize = Integer.parseInt(msg[2]);
                        SyncBean bean = new SyncBean(true);
                        bean.setMcuName("00000000000000");
                        syncBeanList.add(bean);
                        if (syncBeanList.size() == 1) {
                            fileList.setVisibility(View.GONE);
                            noFile.setVisibility(View.VISIBLE);
                            noFile.setText(getString(R.string.device_no_file));
                        } else {
                            fileList.setVisibility(View.VISIBLE);
                            noFile.setVisibility(View.GONE);
                            syncFileAdapter.setSync(syncBeanList);
                        }
                        Logger.error(TAG, "recordStatus: 文件个数" + msgSize);
                    }
                    break;
                case "F":
                    // A file entry carries the device name in the third field, or the folder in
                    // the third and the name in the fourth. Names must be 14 characters long and
                    // contain "20", or they are dropped.
                    Bundle bundle = new Bundle();
                    String fileName = "";
                    if (msg.length > 3) {
                        fileName = msg[3];
                        bundle.putString("dirName", msg[2]);
                        Logger.info(TAG, "updateBtStatus: 文件名" + msg[2] + "==" + msg[3]);
                    } else {
                        fileName = msg[2];
                        Logger.info(TAG, "updateBtStatus: 文件名" + fileName);
                    }
                    if (!fileName.contains("20") || fileName.length() != 14) {
                        return;
                    }

                    // Tool.dateTosiData gives the display name, and message 101 builds the row
                    // with both names and the folder.
                    String newName = Tool.dateTosiData(fileName);
                    bundle.putString("mucName", fileName);
                    bundle.putString("fileName", newName);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 101;
                    mHandler.sendMessage(message);
                    // Each entry moves the silence timeout to 3 s from now, replacing any pending
                    // one.
                    mHandler.removeMessages(100);
                    mHandler.sendEmptyMessageDelayed(100, 3000);
                    break;
                case "U":
                case "C":
                    // U answers a fresh upload and C a resume; the third field is the total size
                    // as nine digits. Without an active row the reply is dropped.
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(100);
                    Logger.error(TAG, "recordStatus: 文件大小" + msg[2]);
                    if (syncPosition == -1) {
                        Logger.error(TAG, "recordStatus: no upload slot");
                        break;
                    }
                    // A size of nine zeros is treated as an empty file: the row's flags are
                    // cleared, the upload slot is freed and the queue is dropped.
                    if (msg[2].equals("000000000")) {
                        Tool.showToast(getActivity(), "空文件，无法同步");
                        SyncBean syncBean = syncBeanList.get(syncPosition);
                        syncBean.setDecode(false);
                        syncBean.setSyncing(false);
                        syncBean.setDisPause(false);
                        syncBeanList.set(syncPosition, syncBean);
                        syncFileAdapter.setSync(syncBeanList);
                        syncPosition = -1;
                        syncMap.clear();
                    } else {
                        // Otherwise recognition is enabled, the transcript paths are derived from
                        // AudioFileFunc.AUIO_NAME, and isSync is set, which routes later taps to
                        // the queue.
                        PlusConstant.isSyncSpeech = true;
                        sTime = System.currentTimeMillis();
                        fileSize = Long.parseLong(msg[2]);
                        syncTxtPath = PlusConstant.mResultPath + AudioFileFunc.AUIO_NAME + ".txt";
                        lyricsFilePath = PlusConstant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
                        Logger.error(TAG, "recordStatus: " + syncTxtPath);
                        PlusConstant.isSync = true;

                        // A resumed row keeps its breakpoint record with the new total and shows
                        // its stored progress; a fresh one gets a new record named after the file
                        // at 0. saveOrUpdate by disName stores either.
                        if (mSyncBean.isDisPause() && mSyncBean.getDisBean() != null) {
                            disBean = mSyncBean.getDisBean();
                            disBean.setTotalSize(fileSize);
                            updateView(syncPosition, disBean.getSyncPro());
                        } else {//从头上传
                            disBean = new DisPlusBean();
                            disBean.setDisName(AudioFileFunc.AUIO_NAME);
                            disBean.setTotalSize(fileSize);
                            updateView(syncPosition, 0);
                        }
                        disBean.saveOrUpdate("disName = ?", disBean.getDisName());
                        mSyncBean.setSyncing(true);
                        mSyncBean.setWaiting(false);
                        mSyncBean.setDisBean(disBean);
                        syncBeanList.set(syncPosition, mSyncBean);
                        // stringBuilder is reset here and again in startSbcRec, which message 102
                        // runs after clearing the text buffers. The player activity then opens
                        // with the active row.
                        stringBuilder = new StringBuilder();
                        mHandler.sendEmptyMessage(102);
                        Intent mainIntent = new Intent(getActivity(), PlayRecord2Activity.class);
                        mainIntent.putExtra("syncFileBean", mSyncBean);
                        startActivity(mainIntent);
                    }
                    break;
                case "SHUT":
                    // SHUT and OFF remove any pending message 99; OFF also clears isSync and
                    // reloads the records, while the finishing work runs on APP&OFF below.
                    mHandler.removeMessages(99);
                    break;
                case "OFF": //传输数据完成
                    mHandler.removeMessages(99);
                    initDisData();
                    PlusConstant.isSync = false;
                    break;
                // D confirms deletion of selectBean on the device. The matching row's local audio,
                // breakpoint pcm, transcript and json files, location and rename entries and
                // breakpoint records are removed, then the row and the first selection.
                case "D":
                    mHandler.removeMessages(100);
                    if (syncBeanList.size() > 0) {
                        for (int n = 0; n < syncBeanList.size(); n++) {
                            SyncBean syncBean = syncBeanList.get(n);
                            if (syncBean.getFileName().equals(selectBean.getFileName())) {
                                if (syncBean.isSync()) {
                                    FileUtils.deleteFile(syncBean.getFilePath()); //删除本地文件
                                }
                                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm"); //删除断点文件

                                //删除转写文件
                                if (syncBean.isTransfer()) {
                                    FileUtils.deleteFile(syncBean.getResultPath());
                                    FileUtils.deleteFile(syncBean.getJsonPath());
                                }
                                FileUtils.deleteFile(syncBean.getJsonPath());
                                //删除位置文件
                                deleteInfo(syncBean.getFileName(), false);
                                //录音笔文件删除,同时删除数据库
                                for (DisPlusBean dis : disBeanList) {
                                    if (dis.getDisName().equals(selectBean.getFileName())) {
                                        Logger.error(TAG, "handleMessage: 录音笔文件被删除，删除数据库");
                                        LitePal.deleteAll(DisPlusBean.class, "disName = ?", dis.getDisName());
                                        initDisData();
                                    }
                                }
                                //更新列表
                                syncBeanList.remove(n);
                                selectList.remove(0);
                                break;
                            }
                        }
                    }
                    // A size of 1 means only the marker row is left, so edit mode ends and the
                    // no-file text shows.
                    if (syncBeanList.size() == 1) {
                        cancelEdit();
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(getString(R.string.device_no_file));
                    } else {
                        syncFileAdapter.setSync(syncBeanList);
                    }
                    // Waits 200 ms on the main thread before the next command. The chain then
                    // continues with the next selection, or ends with APP&UPDATA, a cleared
                    // isDelete and a success toast.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (selectList.size() > 0) {
                        deleteRecordFile();
                    } else {
                        isDelete = false;
                        sendBtMsg("APP&UPDATA");
                        loadingDialog.dismissDialog();
                        Tool.showToast(getActivity(), getString(R.string.delete_success));
                    }
                    break;
                default:
                    break;
            }
        } else if (event.msg.equals("APP&ERR")) {
            // APP&ERR clears a pending stop-then-open request.
            Log.e(TAG, "recordStatus: 操作录音超时");
            isToTranFile = false;
        } else if (event.msg.equals("APP&OFF")) {//数据传输完成
            // APP&OFF ends a finished upload: recognition stops and keeps its last sentence, the
            // rename record links the local name to the device name, the breakpoint record is
            // deleted, the transcripts are written, the slot is freed, the list is reconciled and
            // message 104 starts the next queued row.
            Logger.error(TAG, "音频数据上传完成，停止识别");
            stopSbcRec();
            // The row just synced: a tap that queued another row meanwhile also set mSyncBean.
            mSyncBean = syncBeanList.get(syncPosition);
            FileUtils.saveSyncReNameFile(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt", mSyncBean.getFileName(), mSyncBean.getMcuName());
            //同步结束删除数据库
            if (disBean != null) {
                LitePal.deleteAll(DisPlusBean.class, "disName = ?", mSyncBean.getFileName());
                Logger.error(TAG, "handleMessage: 上传结束,删除数据库" + mSyncBean.getFileName());
                disBean = null;
            }
            saveSyncTxt();
            syncPosition = -1;
            initDisData();
            EventBus.getDefault().post(new Event.RecSendMsg(104, ""));
            new updateSyncTask().execute();
            // The next queued row, if any.
            mHandler.sendEmptyMessage(104);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent event) {
        if (!PlusConstant.isSyncSpeech) return;
        Message msg = new Message();
        msg.obj = event.result;
        switch (event.status) {
            case BACK_REC_START_FEED://识别开始
                Log.e(TAG, "recTranStatus: 开始翻译");
                speechStart = true;
                loadingDialog.dismissDialog();
                break;
            case BACK_REC_TEMPRESULT://临时识别结果
                msg.what = 1001;
                mHandler.sendMessage(msg);
                break;
            case BACK_REC_LASTRESULT://最终识别结果
                msg.what = 1002;
                mHandler.sendMessage(msg);
                break;
            case BACK_REC_ERROR://出错
                //返回的错误错误码和错误描述
                if (!TextUtils.isEmpty(event.result)) {
                    JSONObject jsonObject;
                    String errID, error;
                    try {
                        jsonObject = new JSONObject(event.result);
                        errID = jsonObject.getString("errId");
                        error = jsonObject.getString("error");
                        // Two error ids get their own toast and text; the second also clears
                        // haveAuth, sets isAuthError and sends the auth broadcast. Any other id
                        // shows the network text and the error, and the id is appended to the
                        // message.
                        if (errID.equals("70629")) {
                            Tool.showToast(getActivity(), getString(R.string.auth_error));
                            msg.obj = getString(R.string.auth_error);
                        } else if (errID.equals("72150")) {
                            //录音笔认证失败
                            Tool.showToast(getActivity(), getString(R.string.identify_error2));
                            msg.obj = getString(R.string.identify_error);
                            PlusConstant.haveAuth = false;
                            isAuthError = true;
                            //跳转到认证界面
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                        } else {
                            Tool.showLengthToast(getActivity(), getString(R.string.network_instability));
                            Tool.showToast(getActivity(), error);
                            msg.obj = getString(R.string.network_instability) + errID;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Message 400 is sent even when the result is empty or not valid JSON; msg.obj
                // then keeps the raw result.
                msg.what = 400;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the recognizer and resets the per-upload buffers. For a resumed row with saved
     * recognition text, the sentences and translation come from the breakpoint record and the last
     * sentence seeds stringBuilder so new results continue it. Otherwise the list starts with one
     * empty sentence for results to fill.
     */
    private void startSbcRec() {
        Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_RECORD_TRANING));
        tempResult = "";
        lastResult = "";
        en_resultStr = new StringBuffer();
        stringBuilder = new StringBuilder();
        //续传判断数据库有没有
        if (mSyncBean.isDisPause()) {
            DisPlusBean disPlusBean = mSyncBean.getDisBean();
            if (disPlusBean != null && !TextUtils.isEmpty(disPlusBean.getRecText())) {
                Logger.error(TAG, "startSbcRec: 识别内容" + disPlusBean.getRecText() + "==\n" + disPlusBean.getTranText());
                lyricsArrayList = new Gson().fromJson(disPlusBean.getRecText(), new TypeToken<List<Lyrics>>() {
                }.getType());
                en_resultStr.append(disPlusBean.getTranText());
                if (lyricsArrayList.size() > 0) {
                    stringBuilder.append(lyricsArrayList.get(lyricsArrayList.size() - 1).txt);
                }
            } else {//异常情况，续传没有数据，从头识别
                lyricsArrayList = new ArrayList<>();
                lyricsArrayList.add(new Lyrics("", 0, 0, ""));
            }
        } else {
            lyricsArrayList = new ArrayList<>();
            lyricsArrayList.add(new Lyrics("", 0, 0, ""));
        }
    }

    /**
     * Stops the recognizer and clears isSyncSpeech and speechStart, so writeSpeechData and
     * recTranStatus stop at once, and cancels the pending sentence break.
     */
    private void stopSbcRec() {
        Event.sendMsg(new Event.RecTranEvent(RecorderActions.STOP_RECORD_TRANING));
        PlusConstant.isSyncSpeech = false;
        mHandler.removeMessages(1003);
        speechStart = false;
        Log.e(TAG, "stopSbcRec--> tempResult:" + tempResult);
        Log.e(TAG, "stopSbcRec--> stringBuilder:" + lastResult);
        // 停止的时候，手动将缓存的末句写入集合
        if (!TextUtils.isEmpty(tempResult) && TextUtils.isEmpty(lastResult)) {
            if (lyricsArrayList.size() > 0) {
                lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(tempResult, 0, 0, ""));
            }
        }
    }


    /**
     * Static, so it is shared beyond this instance. It is set when the recognizer reports it
     * started feeding and cleared by stopSbcRec.
     */
    public static boolean speechStart = false;//标记识别开始
    /**
     * Final text of the sentence being built. Temporary results are shown after it, and message
     * 1003 starts a new sentence by replacing it.
     */
    private StringBuilder stringBuilder;
    /**
     * Start time of the upload, set on the U/C reply.
     */
    long sTime = 0;

    @Override
    public void onResponse(String result) {
    }

    @Override
    public void onTts(String data) {
    }

    @Override
    public void onError(ApiException e) {
        // Only code 1002 shows the translation error toast; other codes are ignored.
        if (e.getCode() != 1001) {
            if (e.getCode() == 1002) {
                Tool.showToast(getActivity(), getString(R.string.tran_error));
            }
        }
    }

    @Override
    public void onGoogleError() {
    }

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onSuccess(int type, boolean isEnd, String result) {
        // Each translation result is appended, and the whole translation so far is posted as
        // RecSendMsg 1000 for display.
        en_resultStr.append(result);
        EventBus.getDefault().post(new Event.RecSendMsg(1000, en_resultStr.toString()));
    }

    @Override
    public void onComplete() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SyncUiEvent(Event.EventSyncUiMsg eventSyncUiMsg) {
        // Transfer progress: point is the received byte count of this stream, and isEnd marks a
        // pause or interruption.
        saveBreakPoint(eventSyncUiMsg.point, eventSyncUiMsg.isEnd);
    }

    public void writeSpeechData(byte[] buffer, int readSize) {
        // Audio that arrives before the recognizer reports its start, or after stopSbcRec, is
        // dropped instead of fed.
        if (PlusConstant.isSyncSpeech && speechStart) {
            AsrManager.getInstance().upSibichiFeed(buffer, readSize);
        }
    }

    /**
     * Message codes: 100 device timeout, 101 add a listed file, 102 start recognition, 103 show a
     * rebuilt list, 104 start the next queued upload, 400 recognition error, 999 mark a stopped
     * upload paused, 1000 to 1003 translation and sentence updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://录音笔响应超时
                    // Timeout: the dialog closes and the upload slot and delete flag are released,
                    // so the user can try again.
                    loadingDialog.dismissDialog();
                    syncPosition = -1;
                    isDelete = false;
                    Tool.showToast(getActivity(), getString(R.string.send_out_time));
                    break;
                case 101://获取文件
                    // Builds one row for a device file. A file already present in the local
                    // recordings folder gets no row at all.
                    Bundle bundle = msg.getData();
                    String mucName = bundle.getString("mucName");
                    String fileName = bundle.getString("fileName");
                    String dirName = bundle.getString("dirName", "");
                    File local_file = new File(PlusConstant.mLocalAudioPath + "/" + fileName + ".wav");
                    File sync_file = new File(PlusConstant.mSyncAudioPath + "/" + fileName + ".wav");
                    File sync_file_pcm = new File(PlusConstant.mSyncAudioPath + "/" + fileName + ".pcm");
                    if (local_file.exists()) {//本地文件存在 不显示
                        return;
                    } else {
                        SyncBean syncBean = new SyncBean();
                        syncBean.setMcuName(mucName);
                        syncBean.setFileName(fileName);
                        syncBean.setDirName(dirName);
                        // A finished sync wav exists: a leftover breakpoint pcm is deleted and the
                        // row is filled from the wav.
                        if (sync_file.exists()) {
                            if (sync_file_pcm.exists()) {//同步文件存在 删除PCM
                                sync_file_pcm.delete();
                            }
                            initSyncBean(syncBean, sync_file, fileName);
                        } else {
                            //录音笔将源文件删除, 查看重命名文件
                            String info = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt");
                            if (info.contains(mucName)) {
                                String[] infoStr = info.split("\n");
                                Logger.error(TAG, "handleMessage: 文件存在");
                                boolean isOk = false;
                                for (String data : infoStr) {
                                    Logger.info(TAG, "doInBackground: " + data);
                                    if (data.contains(mucName) && data.contains("=")) {
                                        String[] write = data.split("=");
                                        Logger.error(TAG, "handleMessage: " + write[0]);
                                        sync_file = new File(PlusConstant.mSyncAudioPath + "/" + write[0]);
                                        Logger.error(TAG, "handleMessage:2222 " + sync_file.getPath());
                                        if (sync_file.exists()) {
                                            Logger.error(TAG, "handleMessage: 3333" + sync_file.getPath());
                                            String name = write[0].substring(0, write[0].lastIndexOf("."));
                                            initSyncBean(syncBean, sync_file, name);
                                            isOk = true;
                                            break;
                                        }
                                    }
                                }
                                // No renamed wav either: a breakpoint record with the display name
                                // marks the row paused if its pcm remains, and without a pcm the
                                // record is deleted.
                                if (!isOk) {
                                    //数据库文件
                                    for (DisPlusBean dis : disBeanList) {
                                        if (dis.getDisName().equals(fileName)) {
                                            if (sync_file_pcm.exists() && !sync_file.exists()) { //断点续传
                                                Logger.error(TAG, "handleMessage: 断点文件存在" + dis.getDisName());
                                                // Breakpoint offset is derived from the partial pcm
                                                // length with integer steps, for example 64000 bytes
                                                // gives 64000 / 640 * 80 = 8000. A remainder under
                                                // 640 bytes is dropped, so 1000 bytes gives 80.
                                                // The ASC model's frames are 82 bytes.
                                                long speSize = sync_file_pcm.length() / 640L * (AppProtocol.checkBle() ? 82 : 80);
                                                // A stored offset that differs from the pcm-derived
                                                // one is corrected and the progress recomputed, e.g.
                                                // 8000 of 32000 bytes gives 25.0. A total of 0 skips
                                                // the correction.
                                                if (dis.getFileSize() != speSize && dis.getTotalSize() != 0) {
                                                    //校正文件当前位置
                                                    float p2 = (speSize) / (float) dis.getTotalSize() * 100;
                                                    Logger.error(TAG, "handleMessage: 断点文件位置错误" + speSize + "=" + dis.getFileSize() + "\n" + dis.getSyncPro() + "=" + p2);
                                                    dis.setFileSize(speSize);
                                                    dis.setSyncPro(p2);
                                                    Log.e(TAG, "handleMessage: 重新保存数据库");
                                                    dis.saveOrUpdate("disName = ?", dis.getDisName());
                                                }
                                                syncBean.setDisBean(dis);
                                                syncBean.setDisPause(true);
                                            } else {//本地文件重命名，之前的数据库删除
                                                Logger.error(TAG, "handleMessage: 删除数据库");
                                                LitePal.deleteAll(DisPlusBean.class, "disName = ?", dis.getDisName());
                                                initDisData();
                                            }
                                        }
                                    }
                                    syncBean.setSync(false);
                                }
                            } else {
                                //查看数据库 有没有续传文件
                                for (DisPlusBean dis : disBeanList) {
                                    if (dis.getDisName().equals(fileName)) {
                                        if (sync_file_pcm.exists() && !sync_file.exists()) { //断点续传
                                            Logger.error(TAG, "handleMessage: 断点文件存在" + dis.getDisName());
                                            long speSize = sync_file_pcm.length() / 640L * (AppProtocol.checkBle() ? 82 : 80);
                                            if (dis.getFileSize() != speSize && dis.getTotalSize() != 0) {
                                                //校正文件当前位置
                                                float p2 = (speSize) / (float) dis.getTotalSize() * 100;
                                                Logger.error(TAG, "handleMessage: 断点文件位置错误" + speSize + "=" + dis.getFileSize() + "\n" + dis.getSyncPro() + "=" + p2);
                                                dis.setFileSize(speSize);
                                                dis.setSyncPro(p2);
                                                Log.e(TAG, "handleMessage: 重新保存数据库");
                                                dis.saveOrUpdate("disName = ?", dis.getDisName());
                                            }
                                            syncBean.setDisBean(dis);
                                            syncBean.setDisPause(true);
                                        } else {//本地文件重命名，之前的数据库删除
                                            Logger.error(TAG, "handleMessage: 删除数据库");
                                            LitePal.deleteAll(DisPlusBean.class, "disName = ?", dis.getDisName());
                                            initDisData();
                                        }
                                    }
                                }
                                syncBean.setSync(false);
                            }
                        }
                        fileList.setVisibility(View.VISIBLE);
                        noFile.setVisibility(View.GONE);
                        syncBeanList.add(syncBean);
                        // Rows are sorted by device name in descending order; the comparator
                        // returns -1 whenever either name is empty.
                        if (syncBeanList.size() > 1) {
                            Collections.sort(syncBeanList, new Comparator<SyncBean>() {
                                @Override
                                public int compare(SyncBean s1, SyncBean s2) {
                                    if (TextUtils.isEmpty(s1.getMcuName()) || TextUtils.isEmpty(s2.getMcuName())) {
                                        return -1;
                                    }
                                    return s2.getMcuName().compareTo(s1.getMcuName());
                                }
                            });
                        }
                        syncFileAdapter.setSync(syncBeanList);
                    }
                    break;
                case 102:
                    // Clears the text buffers, rereads the languages and starts recognition for
                    // the upload just accepted.
                    resultStr = new StringBuffer();
                    en_resultStr = new StringBuffer();
                    mHandler.sendEmptyMessage(99);
                    from = SharedPreferencesUtils.getFromLan();
                    to = SharedPreferencesUtils.getToLan();
                    startSbcRec();
                    break;

                case 103://更新UI
                    // Installs a list rebuilt by SyncAudioListTask or refreshUi. An empty list
                    // shows the offline or no-file text and leaves edit mode, and an open search
                    // is applied again to the new rows.
                    loadingDialog.dismissDialog();
                    syncBeanList = (List<SyncBean>) msg.obj;
                    syncFileAdapter.setSync(syncBeanList);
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
                    if (isSearch && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                        updateListUI(searchEdit.getText().toString());
                    }
                    break;
                case 104: //批量上传
                    // Starts the lowest queued position as a fresh upload, but only while
                    // connected with nothing uploading, then removes that key from syncMap. The
                    // row object is read from the adapter at that position.
                    if (!PlusConstant.isConnection || PlusConstant.isSync) return;
                    if (syncMap.size() > 0) {
                        Logger.error(TAG, "handleMessage: 批量上传" + syncMap.size());
                        Iterator k = syncMap.keySet().iterator();
                        int key;
                        if (k.hasNext()) {
                            key = (Integer) k.next();
                            syncPosition = key;
                            String name = syncMap.get(key);
                            mSyncBean = syncFileAdapter.getItem(syncPosition);
                            Logger.error(TAG, "recordStatus: =上传=" + syncPosition + "==" + name + "\n" + mSyncBean.getMcuName());
                            FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + mSyncBean.getFileName() + ".pcm");
                            FileUtils.deleteFile(PlusConstant.mOpusAudioPath + mSyncBean.getFileName() + ".opus");
                            AudioFileFunc.AUIO_NAME = mSyncBean.getFileName();
                            AudioFileFunc.MCU_NAME = mSyncBean.getMcuName();
                            breakSize = 0;
                            if (TextUtils.isEmpty(mSyncBean.getDirName())) {
                                sendBtMsg("APP&U", mSyncBean.getMcuName());
                            } else {
                                sendBtMsg("APP&U", mSyncBean.getDirName() + "&" + mSyncBean.getMcuName());
                            }
                        }
                        syncMap.remove(syncPosition);
                    }
                    break;
                case 400://识别出错
                    // A recognition error stops a running upload with APP&SHUT; with none running,
                    // isSyncPause is set instead.
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(1003);
                    if (PlusConstant.isSync) {
                        stopSync();
                    } else {
                        PlusConstant.isSyncPause = true;
                    }
                    Log.e(TAG, "handleMessage: 识别出现异常，停止同步" + PlusConstant.isSync);
                    break;
                case 1003://断句
                    // Sentence break after 1500 ms without results: a new empty sentence is
                    // appended when the current one has final text, so a pause in speech splits
                    // the transcript.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1000: //同步
                    // Translation text delivered in the bundle key "result", appended and posted
                    // like onSuccess.
                    String en_result = msg.getData().getString("result");
                    if (!TextUtils.isEmpty(en_result)) {
                        en_resultStr.append(en_result);
                        EventBus.getDefault().post(new Event.RecSendMsg(1000, en_resultStr.toString()));
                    }
                    break;
                case 1001: //同步 临时结果
                    // Temporary result: shown after the sentence's final text, e.g. final "Hello"
                    // plus temporary " wor" gives "Hello wor" as the last sentence. Each result
                    // restarts the 1500 ms break timer.
                    String tips = (String) msg.obj;
                    if (tips != null) {
                        tempResult = tips;
                        String temResults = stringBuilder.toString() + tips;
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(temResults, 0, 0, ""));
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 1500);
                    }
                    break;
                case 1002://同步识别结果
                    // Final result: a lone comma or period is dropped. Otherwise it is sent for
                    // translation when enabled, appended to the sentence and shown, and the break
                    // timer restarts.
                    tips = (String) msg.obj;
                    if (!TextUtils.isEmpty(tips)) {
                        if (tips.equals("，") || tips.equals(".")) {//便于优化识别翻译结果
                            return;
                        }
                        if (isTran) {
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(0), tranLangValue[to], tips);
                        }
                        lastResult = tips;
                        stringBuilder.append(tips);
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 1500);
                    }
                    break;
                case 999:
                    // After a pause or interruption while connected, the active row is shown
                    // paused with its breakpoint record, the slot is freed and the list
                    // reconciled.
                    if (syncPosition != -1 && PlusConstant.isConnection) {
                        updateView(syncPosition, syncPro);
                        SyncBean bean = syncBeanList.get(syncPosition);
                        bean.setDisPause(true);
                        bean.setDisBean(disBean);
                        bean.setSyncing(false);
                        syncBeanList.set(syncPosition, bean);
                        syncFileAdapter.setSync(syncBeanList);
                        syncPosition = -1;
                        Log.e(TAG, "handleMessage: 结束或停止");
                        new updateSyncTask().execute();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Progress is (breakSize + byteCount) / fileSize * 100, e.g. resumed at 8000 with 2000 new
     * bytes of 40000 gives 25.0; float division gives infinity or NaN when fileSize is 0. At isEnd
     * recognition stops, and the offset, progress, sentences and translation go into the
     * breakpoint record so a resume can continue them. isSync is cleared and, when connected,
     * message 999 marks the row paused.
     */
    public void saveBreakPoint(long byteCount, boolean isEnd) {
        long fileContLength = breakSize + byteCount;
        if (!isEnd) {
            syncPro = ((float) fileContLength / (float) fileSize) * 100;
            Logger.info(TAG, "saveBreakPoint: 文件大小" + fileContLength + "==" + breakSize + "==" + fileSize + "==" + syncPro);
        } else {//暂停和中断时触发
            stopSbcRec();
            if (disBean != null) {
                syncPro = ((float) fileContLength / (float) fileSize) * 100;
                disBean.setFileSize(fileContLength);
                disBean.setSyncPro(syncPro);
                disBean.setRecText(new Gson().toJson(lyricsArrayList));
                disBean.setTranText(en_resultStr.toString());
                disBean.saveOrUpdate("disName = ?", disBean.getDisName());
            }
            PlusConstant.isSync = false;
            initDisData();
            if (PlusConstant.isConnection) {
                mHandler.sendEmptyMessage(999);
            }
            Logger.error(TAG, "saveBreakPoint: 结束上传===" + syncPosition);
        }
        EventBus.getDefault().post(new Event.RecSendMsg(99, syncPro));
    }

    /**
     * Removes the entries for fileName from both the location file and the rename file.
     */
    private void deleteInfo(String fileName, boolean isDelRename) {
        String cityPath = PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt";
        String reNamePath = PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt";
        //删除位置文件
        FileUtils.deleteCityFile(cityPath, fileName);
        //删除重命名文件
        FileUtils.deleteReNameFile(reNamePath, fileName);
    }

    /**
     * Fills a row from a local wav: duration, path, display name and synced flag, then the
     * transcript with its text when present, the recognition json parsed with Gson, and the
     * location from syncInfo.txt.
     */
    private void initSyncBean(SyncBean syncBean, File file, String fileName) {
        //获取音频时长
        long duration = AudioUtil.getAudioFileReaderByFilePath(file.getPath()).read(file).getDuration();
        // When the reader reports a duration of 0, MediaPlayer is prepared on the file to read it
        // instead, and then released.
        if (duration == 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Logger.error(TAG, "initSyncBean: 播放异常" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            duration = mediaPlayer.getDuration();
            mediaPlayer.release();
        }
        syncBean.setFileLongTime(Tool.toPlayTime(duration));
        syncBean.setFilePath(file.getPath());
        syncBean.setFileName(fileName);
        syncBean.setSync(true);
        //转写文件
        File resultFile = new File(PlusConstant.mResultPath + fileName + ".txt");
        if (resultFile.exists()) {
            syncBean.setTransfer(true);
            syncBean.setResultPath(resultFile.getPath());
            syncBean.setContent(FileUtils.readTxtContent(resultFile.getPath()));
        }
        //识别json文件
        File jsonFile = new File(PlusConstant.mJsonPath + fileName + ".txt");
        if (jsonFile.exists()) {
            String text = FileUtils.readTxtContent(jsonFile.getPath());
            Logger.error(TAG, "doInBackground--> text:" + text);
            ArrayList<Lyrics> lyricsList = new Gson().fromJson(text, new TypeToken<List<Lyrics>>() {
            }.getType());
            syncBean.setLyricsList(lyricsList);
            syncBean.setJsonPath(jsonFile.getPath());
        } else {
            syncBean.setLyricsList(null);
        }
        //位置信息
        String info = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt");
        // A location line has the form name.wav=...=city. The name must match exactly with its
        // .wav extension, and the last "=" field is used; the first match ends the method.
        if (info.contains("\n")) {
            infoStr = info.split("\n");
            Logger.info(TAG, "initSyncBean: " + infoStr.length);
        }
        if (infoStr != null) {
            for (String data : infoStr) {
                if (data.contains(fileName) && data.contains("=")) {
                    String[] city = data.split("=");
                    if (city[0].equals(fileName + ".wav")) {
                        syncBean.setCity(city[city.length - 1]);
                        Logger.info(TAG, "initSyncBean: 添加位置信息" + fileName);
                        return;
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt bt) {
        switch (bt.status) {
            case 1:
                Logger.error(TAG, "updateBtStatus: 蓝牙连接中");
                break;
            case 2:
                Logger.error(TAG, "updateBtStatus: 设备断开");
                // 断开后继续按连接失败处理
            case 3:
                Logger.error(TAG, "updateBtStatus: BLE连接失败或断开");
                loadingDialog.dismissDialog();
                backUpper.setVisibility(View.GONE);
                messageShowDialog.dismissDialog();
                mHandler.removeMessages(99);
                mHandler.removeMessages(100);
                // On loss, the partial opus file length becomes the breakpoint offset together
                // with the last total and progress. Upload, queue, search, edit and delete state
                // is then reset, the interrupt broadcast is sent and the list reloaded.
                File syncF = new File(AudioFileFunc.getOpusFilePath());
                if (disBean != null) {
                    disBean.setFileSize(syncF.length());
                    disBean.setTotalSize(fileSize);
                    disBean.setSyncPro(syncPro);
                    disBean.saveOrUpdate("disName = ?", disBean.getDisName());
                    Logger.error(TAG, "recordStatus:蓝牙断开 中断同步" + disBean.getDisName() + "\n" + syncF.length());
                }
                isDelete = false;
                PlusConstant.isSync = false;
                syncMap.clear();
                initDisData();
                cancelSearch();
                cancelEdit();
                syncPosition = -1;
                //中断录音笔同步流程
                getActivity().sendBroadcast(new Intent("com.caltadex.philips.VTR5102Plus.CONN_DISDEVICE"));
                refreshSync();
                break;
            case 4:
                // A status-4 event carrying a device entry is ignored here. Otherwise rows, queue
                // and folder are cleared and the refresh prompt is shown.
                if (bt.deviceEntry != null) {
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
            default:
                break;
        }
    }

    /**
     * SYNC_REFRESH reconciles the list when connected, AUTH_SUCCESS re-initializes the recognizer
     * after an auth error, STOP_SYNC stops the upload and BT_DISCONN reloads the list.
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
            } else if (action.equals("com.caltadex.philips.vtr5102.AUTH_SUCCESS")) {
                if (isAuthError) {
                    isAuthError = false;
                    AsrManager.getInstance().initSibichi();
                }
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.STOP_SYNC")) {
                stopSync();
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END")) {

            } else if (action.equals("com.caltadex.philips.VTR5102Plus.BT_DISCONN")) {
                refreshSync();
            }
        }
    }

    /**
     * Resumes an upload with APP&C. When the partial opus file exists, its length replaces the
     * given offset. The offset goes out as nine zero-padded digits, e.g. 8000 becomes 000008000,
     * giving folder&name&000008000 or name&000008000.
     */
    private void contSync(String mcuName, String dirName, long fileSize) {
        File syncF = new File(AudioFileFunc.getOpusFilePath());
        Logger.error(TAG, "stopSync: 断点上传" + fileSize + "==" + syncF.length() + "=" + syncF.exists());
        if (syncF.exists()) {
            if (fileSize != syncF.length()) {
                fileSize = syncF.length();
            }
        }
        Logger.error(TAG, "contSync: 断点开始" + String.format("%09d", fileSize));
        showLoading(getString(R.string.init_syncing_file));
        if (!TextUtils.isEmpty(dirName)) {
            sendBtMsg("APP&C", dirName + "&" + mcuName + "&" + String.format("%09d", fileSize));
        } else {
            sendBtMsg("APP&C", mcuName + "&" + String.format("%09d", fileSize));
        }
    }

    //停止同步
    private void stopSync() {
        Logger.error(TAG, "stopSync: 停止上传");
        // APP&SHUT is sent only while isSync is set; otherwise nothing is sent.
        if (PlusConstant.isSync) {
            sendBtMsg("APP&SHUT");
        } else {
            Logger.error(TAG, "stopSync: 文件已经上传完");
        }
    }

    /**
     * Writes the sentence list as JSON to lyricsFilePath. If the shareable text is not blank, it
     * is written to syncTxtPath followed by a separator line carrying the target language index
     * and, with translation on, the translated text. An empty transcript writes nothing to
     * syncTxtPath.
     */
    private void saveSyncTxt() {
        double allTime = 0;
        String recognise = new Gson().toJson(lyricsArrayList);
        Logger.error(TAG, "同步结束--> result：" + recognise);
        FileUtils.writeText(lyricsFilePath, recognise);
        String txt = FileUtils.getShareTxt(lyricsArrayList).trim();
        String forTxt = en_resultStr.toString();
        if (!TextUtils.isEmpty(txt)) {
            Logger.error(TAG, "saveAllTxt: 保存到" + syncTxtPath);
            StringBuilder value = new StringBuilder();
            value.append(txt);
            value.append("\n\n" + (int) allTime + "=====译文=====" + to + "\n\n");
            if (!TextUtils.isEmpty(forTxt) && isTran) {
                value.append(forTxt);
            }
            FileUtils.writeText(syncTxtPath, value.toString());
        } else {
            Logger.error(TAG, "saveSyncTxt: 内容为空");
        }
    }

    @OnClick({R.id.tv_all, R.id.tv_cancel, R.id.edit_file, R.id.searchFile, R.id.cancelSearch, R.id.sync_refresh, R.id.back_upper})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_upper:
                // Going back to the folder list is refused during an upload. It closes search,
                // edit mode and the dialog, clears the queue and rows, and shows the four folder
                // rows.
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
            case R.id.cancelSearch:
                cancelSearch();
                break;
            case R.id.edit_file://编辑模式
                // Edit mode needs a real row: online the list must hold more than the marker row,
                // offline at least one row. At a BLE root isProList shows the folder rows and
                // stops here.
                if (PlusConstant.isSync) {
                    Tool.showToast(getActivity(), getString(R.string.syncing_file));
                    return;
                }
                if (!isProList()) {
                    return;
                }
                if (syncBeanList.size() <= 1) {
                    if (PlusConstant.isConnection || syncBeanList.size() <= 0) {
                        return;
                    }
                }
                syncFileAdapter.setEdit(true);
                syncFileAdapter.selectAll(false);
                bottomDialog.showDialog(new BottomDialog2.OnClickListener() {
                    @Override
                    public void onPopItemClick(int position) {
                        // Position 1 of the bottom dialog deletes local files; any other position
                        // deletes from the device.
                        selectList = syncFileAdapter.getSelectList();
                        if (selectList.size() == 0) {
                            Tool.showToast(getActivity(), getString(R.string.please_select_file));
                            return;
                        }
                        Logger.error(TAG, "onPopItemClick: " + selectList.size());
                        if (position == 1) {
                            deleteAllFile(getString(R.string.delete_select_file), false);
                        } else {
                            deleteAllFile(getString(R.string.delete_select_device_file), true);
                        }
                    }
                }, !PlusConstant.isConnection);
                break;
            case R.id.searchFile://查询模式
                if (!isProList()) {
                    return;
                }
                if (syncBeanList.size() <= 1) {
                    if (PlusConstant.isConnection || syncBeanList.size() <= 0) {
                        return;
                    }
                }
                setListColor(true);
                toSearch();
                break;
            case R.id.tv_all:
                // Toggles between selecting every row and none.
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
            case R.id.sync_refresh:
                // Manual refresh is refused during an upload; edit mode ends before the list is
                // reloaded.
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

    //刷新目录
    private boolean isProList() {
        // Returns false after showing the folder rows when a connected BLE device is at the root,
        // so callers have no file list to act on; true otherwise.
        if (AppProtocol.checkBle() && TextUtils.isEmpty(dirName)) {
            if (PlusConstant.isConnection) {
                Log.e(TAG, "isProList: 刷新目录");
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncBeanList = new ArrayList<>();
                AddDirFile();
                syncFileAdapter.setSync(syncBeanList);
                return false;
            }
        }
        return true;
    }

    /**
     * 进入查询模式
     */
    private void toSearch() {
        // Opens the search bar once. The keyboard is toggled 200 ms later on a Timer thread, after
        // the edit text has taken focus.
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
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }
    }

    /**
     * Returns whether a search was open. Clearing the text fires the watcher, which redraws the
     * full list before recordView is hidden.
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
        }
        return false;
    }

    private void cancelEdit() {
        // Leaves edit mode and clears the selection, but only when edit mode is on.
        if (syncFileAdapter.isEdit()) {
            syncFileAdapter.setEdit(false);
            syncFileAdapter.selectAll(false);
        }
    }

    private void setListColor(boolean isVisible) {
        if (isVisible) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    public void closeSoftInput() {
        // Hides the keyboard through the activity's decor view window token, whichever view has
        // focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes touches on the list while the search bar is open with empty text, so the list
        // cannot be tapped or scrolled until something is typed.
        if (isSearch && searchEdit.getText().toString().equals("")) {
            return true;
        }
        return false;
    }

    private void deleteAllFile(final String msg, final boolean isDeleteDevice) {
        // Confirms and then deletes the selection, either from the device one APP&D at a time or
        // locally; an empty selection shows nothing.
        if (selectList != null && selectList.size() > 0) {
            messageShowDialog.showDialog(msg, getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    if (isDeleteDevice) {//删除录音笔
                        loadingDialog.showLoading(getString(R.string.delete_loading));
                        deleteRecordFile();
                    } else {//删除本地文件
                        deleteLocalFile();
                    }

                }

                @Override
                public void doCancel() {

                }
            });
        }
    }

    //删除录音笔文件
    private void deleteRecordFile() {
        // Sends APP&D for the first selected row and arms an 8 s timeout. The D reply removes it
        // and calls back here for the next one. A row without a device name ends the chain and
        // reloads the list.
        mHandler.sendEmptyMessageDelayed(100, 8000);
        if (selectList.get(0) != null) {
            selectBean = selectList.get(0);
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
            loadingDialog.dismissDialog();
        }
    }

    //删除本地文件,删除数据库
    private void deleteLocalFile() {
        // Rows that are not synced are skipped. For the rest the audio, breakpoint pcm,
        // transcripts, breakpoint record and info entries are deleted, then the list is refreshed
        // once.
        Log.e(TAG, "deleteLocalFile: 已选择文件" + selectList.size());
        for (SyncBean bean : selectList) {
            if (bean.isSync()) {
                FileUtils.deleteFile(bean.getFilePath()); //删除本地文件
                FileUtils.deleteFile(PlusConstant.mSyncAudioPath + "/" + bean.getFileName() + ".pcm"); //删除断点文件
            } else {
                continue;
            }

            //删除转写文件
            if (bean.isTransfer()) {
                FileUtils.deleteFile(bean.getResultPath());
                FileUtils.deleteFile(bean.getJsonPath());
            }

            //判断是否有数据库
            if (bean.getDisBean() != null && disBeanList.contains(bean.getDisBean())) {
                Logger.error(TAG, "doSure: 删除本地文件,删除数据库");
                LitePal.deleteAll(DisPlusBean.class, "disName = ?", bean.getFileName());
                initDisData();
            }
            deleteInfo(bean.getFileName(), true);
        }
        Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        if (PlusConstant.isConnection) {
            new updateSyncTask().execute();
        } else {
            refreshSync();
        }
    }

    private void updateListUI(String currentText) {
        // Empty text shows the full list. Otherwise a non-marker row matches if the query is in
        // its file name, its transcript, its PinyinUtils first-spell form as is, lowercased or
        // uppercased, or its full PinyinUtils form. Matches go to the adapter with the query, so
        // adapter positions then differ from syncBeanList.
        List<SyncBean> searchList = new ArrayList<>();

        if (TextUtils.isEmpty(currentText)) {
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
            for (SyncBean data : syncBeanList) {
                if (data.isNone()) continue;
                String fileName = data.getFileName();
                String content = data.getContent();
                if (!fileName.contains(currentText) && (TextUtils.isEmpty(content) || !content.contains(currentText))
                        && !PinyinUtils.getFirstSpell(fileName).contains(currentText) //上海-shanghai
                        && !PinyinUtils.getFirstSpell(fileName).toLowerCase().contains(currentText)
                        && !PinyinUtils.getFirstSpell(fileName).toUpperCase().contains(currentText)
                        && !PinyinUtils.getPingYin(fileName).contains(currentText)) //s-shang hai
                    continue;
                searchList.add(data);
            }
            Logger.error(TAG, "updateListUI: 刷新界面");
            if (searchList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncFileAdapter.setUiSync(searchList, currentText);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(getString(R.string.no_search_file));
            }
        }
    }

    @Override
    public void editeTop(boolean isOpen) {
        // Edit mode hides the edit and search buttons and shows cancel and select-all. Leaving it
        // restores them and closes the bottom dialog; online with only the marker row left, the
        // no-file text is shown.
        Logger.error(TAG, "updateTop:===== " + isOpen);
        if (isOpen) {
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
            if (syncBeanList.size() == 1) {
                if (PlusConstant.isConnection) {
                    fileList.setVisibility(View.GONE);
                    noFile.setVisibility(View.VISIBLE);
                    noFile.setText(getString(R.string.no_voicePen_file));
                }
            }
        }
    }

    @Override
    public void selectAll(boolean isAll) {
        // The select-all label switches to its none text when every row is selected, and back
        // otherwise.
        if (isAll) {
            tvAll.setText(getString(R.string.tv_none));
        } else {
            tvAll.setText(getString(R.string.tv_all));
        }
    }

    /**
     * Runs on the updateSyncTask worker thread and reconciles device rows with local files. A list
     * of one row or none is left alone. It ends by posting the fragment's syncBeanList as message
     * 103, whose rows are the same objects updated here.
     */
    private void refreshUi(List<SyncBean> syncBeanList) {
        if (syncBeanList.size() > 1) {
            SyncBean syncBean;
            File pcmFile;
            File wavFile;
            File sync_file;
            String fileName = "";
            for (int i = 0; i < syncBeanList.size(); i++) {
                syncBean = syncBeanList.get(i);
                // Marker, folder and nameless rows are not files, and a copy already in the local
                // recordings folder is left unchanged.
                if (syncBean.isNone() || syncBean.isDir() || TextUtils.isEmpty(syncBean.getMcuName()))
                    continue;
                pcmFile = new File(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                wavFile = new File(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".wav");
                sync_file = new File(PlusConstant.mLocalAudioPath + "/" + syncBean.getFileName() + ".wav");
                if (sync_file.exists()) {
                    Logger.error(TAG, "refreshUi: 本地文件存在");
                    continue;
                }
                // A finished wav clears pause and syncing and reloads the row, deleting any
                // leftover pcm.
                if (wavFile.exists()) {//同步文件存在 更新界面
                    if (pcmFile.exists()) {//同步文件存在 删除PCM
                        pcmFile.delete();
                    }
                    syncBean.setSync(true);
                    syncBean.setDisPause(false);
                    syncBean.setSyncing(false);
                    fileName = wavFile.getName();
                    initSyncBean(syncBean, wavFile, fileName.substring(0, fileName.lastIndexOf(".")));
                    syncBeanList.set(i, syncBean);
                } else {//第一次刷新上传 和 断点续传 录音笔没文件
                    // The active upload row has no wav yet, so it only gets its syncing flag back.
                    if (syncPosition != -1 && syncPosition == i) {//两边都更新
                        Logger.error(TAG, "refreshUi: 正在上传，不刷新");
                        syncBean.setSyncing(true);
                        syncBeanList.set(i, syncBean);
                    } else {
                        // A row being decoded is left unchanged.
                        if (syncBean.isDecode()) {
                            Logger.error(TAG, "refreshUi: 正在解码，不刷新");
                        } else {
                            String info = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt");
                            if (TextUtils.isEmpty(syncBean.getMcuName())) {
                                //检测连接不上，获取不到文件
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshSync();
                                    }
                                });
                                break;
                            } else {
                                // A renamed local copy is looked up in renameInfo.txt as in
                                // message 101. If none exists the row is reset to unsynced, a
                                // paused row whose pcm is gone loses its pause flag and record,
                                // and the display name is rebuilt from the device name.
                                if (info.contains(syncBean.getMcuName())) { //录音笔将源文件删除, 查看重命名文件
                                    String[] infoStr = info.split("\n");
                                    Logger.error(TAG, "handleMessage: 文件存在");
                                    boolean isOk = false;
                                    for (String data : infoStr) {
                                        Logger.info(TAG, "doInBackground: " + data);
                                        if (data.contains(syncBean.getMcuName()) && data.contains("=")) {
                                            String[] write = data.split("=");
                                            Logger.error(TAG, "refreshUi: " + write[0]);
                                            sync_file = new File(PlusConstant.mSyncAudioPath + "/" + write[0]);
                                            Logger.error(TAG, "refreshUi:2222 " + sync_file.getPath());
                                            if (sync_file.exists()) {
                                                Logger.error(TAG, "refreshUi: 3333" + sync_file.getPath());
                                                String name = write[0].substring(0, write[0].lastIndexOf("."));
                                                initSyncBean(syncBean, sync_file, name);
                                                isOk = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isOk) {
                                        syncBean.setSync(false);
                                        syncBean.setTransfer(false);
                                        syncBean.setLyricsList(null);
                                        //检查数据库
                                        if (syncBean.isDisPause()) {
                                            File sync_file_pcm = new File(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                                            if (!sync_file_pcm.exists()) {//断点文件不存在
                                                syncBean.setDisPause(false);
                                                LitePal.deleteAll(DisPlusBean.class, "disName = ?", syncBean.getFileName());
                                                initDisData();
                                            }
                                        }
                                        //这里可能是wav, 也可能是日期,对fileName做修改
                                        String filename1 = "";
                                        // A device name without "20" and not 14 long is used as
                                        // is, e.g. "REC01.wav"; any other name goes through
                                        // Tool.dateTosiData.
                                        if (!syncBean.getMcuName().contains("20") && syncBean.getMcuName().length() != 14) {
                                            filename1 = syncBean.getMcuName();
                                        } else {
                                            String newName = Tool.dateTosiData(syncBean.getMcuName());
                                            filename1 = newName;
                                        }
                                        Logger.error(TAG, "refreshUi:=== " + syncBean.getFileName() + "==" + filename1);
                                        if (!syncBean.getFileName().equals(filename1)) {
                                            Logger.error(TAG, "refreshUi: ===改变文件名===");
                                            syncBean.setFileName(filename1);
                                        }
                                    }
                                    syncBeanList.set(i, syncBean);
                                } else { //没有重命名文件,因此文件都被录音笔删了
                                    // No rename record for this device name: the same reset as
                                    // above, without the lookup.
                                    syncBean.setSync(false);
                                    syncBean.setTransfer(false);
                                    syncBean.setLyricsList(null);
                                    //检查数据库
                                    if (syncBean.isDisPause()) {
                                        File sync_file_pcm = new File(PlusConstant.mSyncAudioPath + "/" + syncBean.getFileName() + ".pcm");
                                        if (!sync_file_pcm.exists()) {//断点文件不存在
                                            syncBean.setDisPause(false);
                                            LitePal.deleteAll(DisPlusBean.class, "disName = ?", syncBean.getFileName());
                                            initDisData();
                                        }
                                    }
                                    String filename1 = "";
                                    if (!syncBean.getMcuName().contains("20") && syncBean.getMcuName().length() != 14) {
                                        filename1 = syncBean.getMcuName();
                                    } else {
                                        String newName = Tool.dateTosiData(syncBean.getMcuName());
                                        filename1 = newName;
                                    }
                                    if (!syncBean.getFileName().equals(filename1)) {
                                        Logger.error(TAG, "refreshUi: ===改变文件名===");
                                        syncBean.setFileName(filename1);
                                    }
                                    syncBeanList.set(i, syncBean);
                                }
                            }
                        }
                    }
                }
            }
            Message msg = new Message();
            msg.what = 103;
            // this.syncBeanList is the field, not the copied parameter, so message 103 installs
            // the live list.
            msg.obj = this.syncBeanList;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Search, edit mode and the bottom dialog are closed on pause, so returning shows the
        // plain list.
        cancelSearch();
        cancelEdit();
        bottomDialog.dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the bind and register done in onCreateView; device replies after this are no
        // longer delivered here.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the upload slot and queue, drops every pending handler message and unregisters the
        // broadcast receiver from the activity.
        syncPosition = -1;
        syncMap.clear();
        mHandler.removeMessages(99);
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Runs refreshUi off the main thread. The result comes back as message 103, so doInBackground
     * returns null.
     */
    private class updateSyncTask extends AsyncTask<Void, Void, String> {
        // Copied on the main thread, so the worker never walks the list while taps and replies
        // change it; the rows it updates are the same objects.
        private final List<SyncBean> rows = new ArrayList<>(syncBeanList);

        @Override
        protected String doInBackground(Void... voids) {
            refreshUi(rows);
            return null;
        }
    }
}
