/*
 * Lists the recordings held on a Bluetooth-connected recorder and in local storage, and syncs one
 * recording at a time. During a sync, audio is captured once Constant.isHfp reports true,
 * recognized into text, optionally translated, and saved as WAV plus transcript files. Text
 * commands go out through sendBtMsg. Replies come back through the EventBus subscriber syncStatus,
 * which turns them into codes for mHandler; mHandler is the main-thread state machine for list
 * building, sync start, progress, pause, stop and end. The static playStatus (0 idle, 1 syncing, 2
 * paused), the lyrics list, the translation buffer and playDisBean are shared by the handler, the
 * recognition callbacks and the lifecycle methods. Breakpoints of interrupted syncs are kept as
 * DisBean rows in LitePal and merged into the list by updateSyncTask and syncStatus; resuming one
 * sends the stored command instead of the file's own.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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

import com.aispeech.export.config.AICloudASRConfig;
import com.aispeech.export.engines2.AICloudLASRRealtimeEngine;
import com.aispeech.export.intent.AICloudLASRRealtimeIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.adapter.SyncFileAdapter;
import com.caltadex.philips.vtr5102.bean.DisBean;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.bean.SyncBean;
import com.caltadex.philips.vtr5102.impl.UpdateTop2Listener;
import com.caltadex.philips.vtr5102.sbc.RecordThread;
import com.caltadex.philips.vtr5102.sbc.sdk.AILASRRealtimeListenerImpl;
import com.caltadex.philips.vtr5102.speech.manager.MessageStatusRecogListener;
import com.caltadex.philips.vtr5102.speech.manager.MyRecognizer;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.PinyinUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.SyncAudioListTask;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.tool.audio.AudioRecordFunc;
import com.caltadex.philips.vtr5102.ui.SbcSyncPlayActivity;
import com.caltadex.philips.vtr5102.ui.SbcSyncPlayRecordActivity;
import com.caltadex.philips.vtr5102.view.BottomDialog2;
import com.caltadex.philips.vtr5102.view.ClearEditText;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.tranlibrary.base.TBaseFragment;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;
import com.evdavel.hp.audio.utils.AudioUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SyncFragment extends TBaseFragment<TranPresenter> implements UpdateTop2Listener, AILASRRealtimeListenerImpl.OnASRRealtimeListener, RecordThread.OnSendAudioStream {

    String TAG = "SyncFragment";

    @BindView(R.id.file_list)
    ListView fileList;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.edit_file)
    TextView editFile;
    @BindView(R.id.sync_bt)
    TextView syncBt;
    @BindView(R.id.syncPlayOn)
    ImageView syncPlayOn;
    @BindView(R.id.no_file)
    TextView noFile;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;

    /**
     * Released in onDestroyView, after which the bound views are null; the runnable posted by
     * deleteLocalFile checks fileList for that reason.
     */
    Unbinder unbinder;
    /**
     * Translation target codes, indexed by to when case 1002 asks the presenter for a translation;
     * loaded from the tran_lang_value array in initView.
     */
    private String[] tranLangValue;
    private String[] recLangs;
    private String[] tranLangs;
    private String[] infoStr;
    /**
     * Language indices read from SharedPreferencesUtils. from selects the recognition path through
     * Tool.isBaiduRec(from), the engine language in startRec and the pid in inFile. Both are read
     * again at every sync start in case 12, so a settings change takes effect on the next sync.
     */
    private int from = 0;
    private int to = 0;
    private SyncFileAdapter syncFileAdapter;
    /**
     * The list the adapter shows. refreshSync, case 20 and updateBtStatus replace or clear it, and
     * updateSyncTask compares its snapshot reference with this field to drop results that belong
     * to an older list.
     */
    private List<SyncBean> mSyncFileList = new ArrayList<>();
    /**
     * Breakpoint rows loaded by initData. Every insert or delete of a DisBean in this class is
     * followed by initData, so the merges in syncStatus and updateSyncTask see the current rows.
     */
    private List<DisBean> mDisSyncList = new ArrayList<>();
    /**
     * Entry last tapped or started. Case 12 hands it to the play screen and falls back to idle if
     * it is null, and case 100 opens it once recording has stopped.
     */
    private SyncBean syncBean;
    /**
     * Entries picked in edit mode. Device deletes consume it from the head, one command per entry,
     * until it is empty; local deletes walk all of it.
     */
    private List<SyncBean> selectList;

    /**
     * Set when recognition reports an authorization error, so that the next AUTH_SUCCESS broadcast
     * rebuilds the realtime engine; cleared when that happens.
     */
    private boolean isAuthError;

    private MyRecognizer myRecognizer;

    /**
     * Sync state: 0 idle, 1 syncing, 2 paused. It is static, so it is shared by every instance and
     * outlives the view; onDestroyView resets it to 0.
     */
    public static int playStatus = 0;
    /**
     * Translation text for the current sync. It is reset at sync start, prefilled from the
     * breakpoint on resume, extended by case 1000 and onSuccess, and written into the breakpoint
     * and the transcript file.
     */
    private StringBuffer en_resultStr = new StringBuffer();

    /**
     * Output paths for the plain transcript and the lyrics JSON, both named after
     * AudioFileFunc.AUIO_NAME when a sync is requested and read by saveSyncTxt.
     */
    private String syncTxtPath = "";
    private String lyricsFilePath = "";


    private BottomDialog2 bottomDialog;
    private MessageShowDialog messageShowDialog;
    private LoadingDialog loadingDialog;

    //搜索
    @BindView(R.id.searchFile)
    ImageView searchFile;
    @BindView(R.id.searchEdit)
    ClearEditText searchEdit;
    @BindView(R.id.cancelSearch)
    TextView cancelSearch;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.recordView)
    View recordView;

    private boolean isHidden = true;
    /**
     * True between onResume and onPause. It gates the refresh toast, the saving dialog in case
     * 1001 and the list refresh after a disconnect.
     */
    private boolean isResume = false;

    /**
     * Append stream for raw audio on the Tool.isBaiduRec(from) path. It is opened by
     * initOutputSteam, written by case 1006 and closed by close().
     */
    FileOutputStream fos = null;


    /**
     * Progress clock: elapsed = now - startTime + pauseTime. Each pause moves startTime forward by
     * its length. pauseTime holds the resume offset taken from a breakpoint. fileTime is the file
     * length in ms, sTime marks when a pause began, and pro is the last percentage sent.
     */
    private long startTime = 0;
    private long pauseTime = 0;
    private long fileTime = 0;
    private long sTime = 0;
    private long eTime = 0;
    private int pro = 0;
    private String tempResult = "";
    private String lastResult = "";

    /**
     * Breakpoint for the sync in progress. Case 15 creates it from the recorder's position report,
     * each progress tick rewrites and saves it, and it is saved again or deleted when the sync
     * pauses, stops, ends or the link drops.
     */
    private DisBean playDisBean;

    /**
     * Realtime cloud recognizer used when Tool.isBaiduRec(from) is false. It is created lazily by
     * initRealtimeASR and fed with audio by RecordThread through sendAudioStream.
     */
    private AICloudLASRRealtimeEngine mEngine;


    private MyReceiver mReceiver;

    /**
     * Binding has to happen before initView, which touches the bound views. initView in turn
     * creates loadingDialog and the adapter that refreshSync needs, so refreshSync runs last.
     * EventBus registration here is undone in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sync_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        initView();
        initData();
        initReceiver();
        refreshSync();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When disconnected, the list is rebuilt from local files. When connected, the entries already
     * listed are only rechecked against local files by updateSyncTask, so coming back to the
     * screen sends no commands to the recorder.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.error(TAG, "onResume: ");
        isResume = true;
        if (!Constant.isConnected) {
            refreshSync();
        } else {
            if (mSyncFileList.size() > 0) {
                new updateSyncTask().execute();
            }
        }
    }

    /**
     * Showing the tab while disconnected reloads the local list. Hiding it closes any open search
     * so the title bar comes back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isHidden = hidden;
        if (!hidden) {
            if (!Constant.isConnected) {
                refreshSync();
            }
        } else {
            cancelSearch();
        }
    }

    /**
     * Transcript as a list of lines; the last element is the line being built. Cases 1001 and 1002
     * overwrite index size()-1, so the list must hold at least one element while text arrives.
     * Sync start seeds it with one blank Lyrics for that reason.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();

    /**
     * Committed text of the current line. Case 1002 appends to it and case 1003 starts a new line
     * after 4 s without another final result.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Main-thread state machine. Codes: 0 wait for Constant.isHfp, 2 resend, 5 start timeout, 10
     * progress tick, 11 add list entry, 12 start reply, 14 sync end, 15 position report, 20 list
     * loaded, 100/101 wait for recording to stop, 104 list timeout, 400/401 recognition errors,
     * 1000–1003 text results, 1006 raw audio, 1301 pause or resume, 1302 stop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reposts itself every 200 ms until Constant.isHfp is true; removeMessages(0)
                // before each post keeps only one poll pending. Then it sends the fixed command,
                // waits 300 ms and sends the file's own command from obj. It also schedules a
                // resend (2) after 4 s and replaces the start timeout (5) with one at 10 s;
                // syncStatus cancels both when the recorder answers.
                case 0:                                  //开始录音
                    String data = (String) msg.obj;
                    Message mess = new Message();
                    if (!Constant.isHfp) {
                        mess.what = 0;
                        mess.obj = data;
                        mHandler.removeMessages(0);
                        mHandler.sendMessageDelayed(mess, 200);
                    } else {
                        mHandler.removeMessages(0);
                        Logger.error(TAG, "handleMessage: 蓝牙mic已经切换成功，开始同步文件");
                        // Throughout this class, the same fixed command goes out before each
                        // file-specific command, with a 300 ms pause between them.
                        sendBtMsg("AE 11 01 00 00 10 00 BF");
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.removeMessages(5);
                        mess.what = 2;
                        mess.obj = data;
                        mHandler.sendMessageDelayed(mess, 4000);
                        mHandler.sendEmptyMessageDelayed(5, 10000);
                        sendBtMsg(data);
                    }
                    break;
                // Raw audio bytes arrive under the key "data" and are appended to fos; writeData
                // does nothing when fos was never opened.
                case 1006:
                    byte[] bytes = msg.getData().getByteArray("data");
                    writeData(bytes);
                    break;
                // Resend after 4 s without a reply. It repeats the fixed-command-then-file-command
                // pair once and does not reschedule itself, so the 10 s timeout (5) decides the
                // outcome if the recorder stays silent.
                case 2:
                    String msgInfo = (String) msg.obj;
                    Logger.error(TAG, "handleMessage: 一秒未收到指令，重新发送指令");
                    sendBtMsg("AE 11 01 00 00 10 00 BF");
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBtMsg(msgInfo);
                    break;
                case 3:
                    Tool.showToast(getActivity(), getActivity().getResources().getString(R.string.msg_error));
                    break;
                // Acts only while syncing. The first three errors restart the recognizer with
                // fresh parameters. On the fourth, error_count goes from 3 to 4, which is over 3,
                // so it is reset to 0 and the stop command goes to the recorder instead.
                case 4:
                    if (playStatus == 1) {
                        Log.e(TAG, "handleMessage: 同步文件出现网络异常");
                        error_count++;
                        Tool.showLengthToast(getActivity(), getString(R.string.msg_error));
                        if (error_count > 3) {
                            error_count = 0;
                            sendBtMsg("AE 13 01 00 00 12 00 BF");
                        } else {
                            myRecognizer.stop();
                            myRecognizer.start(inFile());
                        }
                    }
                    break;
                // Start timeout. Clearing AudioFileFunc.AUIO_NAME and removing 0 ends the
                // microphone poll. The toast tells the two cases apart: when Constant.isHfp is
                // true or the link is down, the recorder never answered; otherwise Constant.isHfp
                // never became true.
                case 5:
                    AudioFileFunc.AUIO_NAME = "";
                    loadingDialog.dismiss();
                    mHandler.removeMessages(0);
                    if (Constant.isHfp || !Constant.isConnected) {
                        Tool.showToast(getActivity(), getString(R.string.send_out_time));
                    } else {
                        Tool.showToast(getActivity(), getString(R.string.mic_error));
                    }
                    break;
                // Fires 3 s after the last partial result that arrives after a stop (see 1001) and
                // closes the saving dialog if no further text came.
                case 6:
                    Logger.error(TAG, "handleMessage: 保存断点信息超时");
                    loadingDialog.dismiss();
                    break;
                // Progress tick, every 50 ms while syncing. Example: pauseTime 20000 from a
                // breakpoint and 10000 ms since startTime give cha 30000; with fileTime 120000,
                // pro is 25. Once cha reaches fileTime it reports 100% and, if still syncing,
                // posts an end (14) after 500 ms. A position report (15) that arrives first
                // removes that pending end.
                case 10:
                    long cha = (System.currentTimeMillis() - startTime) + pauseTime;
                    if (cha >= fileTime) {
                        Logger.error(TAG, "handleMessage: 大于或等于同步时间" + (System.currentTimeMillis() - startTime + pauseTime) + "总时间" + fileTime);
                        EventBus.getDefault().post(new Event.RecSendMsg(10, "100%"));
                        if (playStatus == 1) {
                            Logger.error(TAG, "handleMessage: =============");
                            Message message = new Message();
                            message.what = 14;
                            message.obj = "31";
                            mHandler.sendMessageDelayed(message, 500);
                        }
                    } else {
                        pro = (int) (cha / (float) fileTime * 100);
                        EventBus.getDefault().post(new Event.RecSendMsg(10, pro));
                        Logger.info(TAG, "handleMessage: 同步进度" + pro);
                        mHandler.sendEmptyMessageDelayed(10, 50);
                        // The next tick is already scheduled above, so the early return on an
                        // empty file message does not stop the ticks. Each tick rebuilds a "12"
                        // command from the stored file tokens plus the current position and saves
                        // it together with the transcript, translation and progress, so a resume
                        // can start near this point.
                        if (playDisBean != null) {
                            long playTime = (System.currentTimeMillis() - startTime) + pauseTime;
                            String fileText = playDisBean.getFileMsg();
                            if (TextUtils.isEmpty(fileText)) {
                                return;
                            }
                            String rr02 = "12 " + fileText + " " + Tool.timeToHex(playTime);
                            // Same framing as every command built here: Tool.checkCode receives
                            // the tokens from "12" through the time, then "AE " goes in front and
                            // the check value, "00" and "BF" go behind.
                            rr02 = "AE " + rr02 + " " + Tool.checkCode(rr02.split(" ")) + " 00 BF";
                            playDisBean.setDisMsg(rr02);
                            playDisBean.setDisTime(playTime);
                            Logger.info(TAG, "syncStatus: 停止后断点指令2" + rr02 + "==" + playDisBean.getDisName());
                            playDisBean.setRecText(new Gson().toJson(lyricsArrayList));
                            playDisBean.setTranText(en_resultStr.toString());
                            playDisBean.setSyncPro(pro);
                            playDisBean.saveOrUpdate("disName = ?", playDisBean.getDisName());
                        }
                    }
                    break;
                // Runs synchronously through dispatchMessage from syncStatus, once per file the
                // recorder lists. If a WAV with this name is in the sync folder, the entry is
                // marked synced and filled in from local files. If only a copy in the local folder
                // exists, the entry is not added. Otherwise it is added as unsynced.
                case 11:
                    SyncBean bean = (SyncBean) msg.obj;
                    File wavFile = new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".wav");
                    File localFile = new File(Constant.mLocalAudioPath + "/" + bean.getFileName() + ".wav");
                    if (wavFile.exists()) {
                        bean.setSync(true);
                        // When the WAV reader reports a duration of 0, a MediaPlayer is prepared
                        // on the file just to read its duration and is released right after.
                        long time = AudioUtil.getAudioFileReaderByFilePath(wavFile.getPath()).read(wavFile).getDuration();
                        if (time == 0) {
                            MediaPlayer mp = new MediaPlayer();
                            try {
                                mp.setDataSource(wavFile.getPath());
                                mp.prepare();
                            } catch (IOException e) {
                                Logger.error(TAG, "initPlayer: 播放异常" + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                            time = mp.getDuration();
                            mp.release();
                        }
                        bean.setDesTime(Tool.toPlayTime(time));
                        Logger.error(TAG, "updateSync: 时间指令" + Tool.timeToHex(time));
                        bean.setFilePath(wavFile.getPath());
                        // syncInfo.txt holds one line per file; a line containing this WAV name
                        // and '=' supplies the city as the text after its last '='. When several
                        // lines match, the last one wins.
                        String info = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/syncInfo.txt");
                        String[] addressList = info.split("\n");
                        String name = wavFile.getName();
                        if (addressList != null) {
                            for (String s : addressList) {
                                Logger.info(TAG, "doInBackground: 文件第定位信息地址" + s);
                                if (s.contains(name) && s.contains("=")) {
                                    String[] values = s.split("=");
                                    bean.setCity(values[values.length - 1]);
                                    Logger.info(TAG, "doInBackground: 添加位置信息");
                                }
                            }
                        }
                        // Drops the extension so the transcript and lyrics files, which share the
                        // recording's base name, can be found.
                        name = name.substring(0, name.lastIndexOf("."));
                        File txtFile = new File(Constant.mLocalPath + name + ".txt");
                        if (txtFile.exists()) {
                            bean.setTransfer(true);
                            bean.setResultPath(txtFile.getPath());
                            bean.setContent(FileUtils.readTxtContent(txtFile.getPath()));
                        }
                        File jsonFile = new File(Constant.mJsonPath + name + ".txt");
                        if (jsonFile.exists()) {
                            String text = FileUtils.readTxtContent(jsonFile.getPath());
                            Logger.error(TAG, "doInBackground--> text:" + text);
                            Gson gson = new Gson();
                            bean.setLyricsList(gson.fromJson(text, new TypeToken<List<Lyrics>>() {
                            }.getType()));
                            bean.setJsonPath(jsonFile.getPath());
                        } else {
                            bean.setLyricsList(null);
                        }
                        bean.setCheck(false);
                    } else {
                        if (localFile.exists()) {
                            Logger.error(TAG, "handleMessage: 本地已经保存的文件" + localFile.getName());
                            return;
                        }
                    }
                    // Each added entry pushes the list timeout (104) 2 s further back. 104
                    // therefore fires only if entries stop arriving and no completion reply ("11
                    // 31") cancels it first.
                    mSyncFileList.add(bean);
                    noFile.setVisibility(View.GONE);
                    fileList.setVisibility(View.VISIBLE);
                    syncFileAdapter.setSync(mSyncFileList);

                    mHandler.removeMessages(104);
                    mHandler.sendEmptyMessageDelayed(104, 2000);
                    break;
                // The recorder's answer to a start request. Status "31" starts the sync and
                // anything else shows sync_error. fileTime comes from the "time" int; when
                // syncStatus put none, getInt yields 0 and the first tick treats the file as
                // complete.
                case 12:
                    loadingDialog.dismiss();
                    mHandler.removeMessages(12);
                    Bundle date = msg.getData();
                    String start = date.getString("status");
                    if (start.equals("31")) {
                        fileTime = date.getInt("time");
                        startTime = System.currentTimeMillis();
                        pauseTime = 0;
                        eTime = 0;
                        if (syncBean == null) {
                            playStatus = 0;
                            return;
                        }
                        // A repeated start reply while already syncing only resets the clock. It
                        // does not open a second play screen or restart recognition.
                        if (playStatus != 1) {
                            Logger.error(TAG, "handleMessage: 开始同步");
                            playStatus = 1;
                            en_resultStr = new StringBuffer();
                            stringBuilder = new StringBuilder();
                            from = SharedPreferencesUtils.getFromLan();
                            to = SharedPreferencesUtils.getToLan();
                            ContextWrapper wrapper = getActivity() == null ? MyApplication.getInstance() : getActivity();
                            Intent intent1 = new Intent(wrapper, SbcSyncPlayActivity.class);
                            intent1.putExtra("syncFileBean", syncBean);
                            startActivity(intent1);
                            // Two recognition paths. One uses the realtime engine fed by
                            // RecordThread. The other uses MyRecognizer, with the append stream
                            // for raw audio opened first so case 1006 has somewhere to write.
                            if (!Tool.isBaiduRec(from)) {
                                startRec();
                            } else {
                                initOutputSteam();
                                myRecognizer.start(inFile());
                            }
                            // pauseTime is zeroed and, for a breakpoint resume, set to the stored
                            // position, so progress continues from that point instead of from 0.
                            pauseTime = 0;
                            mHandler.sendEmptyMessageDelayed(10, 200);
                            if (syncBean.isDisPause()) {
                                DisBean disBean = syncBean.getDisBean();
                                if (disBean != null) {
                                    pauseTime = disBean.getDisTime();
                                    // The stored transcript is reused only if it contains both
                                    // braces, that is, if it looks like JSON. Its last line seeds
                                    // stringBuilder so new text continues that line. Every other
                                    // case seeds one blank line so cases 1001 and 1002 have an
                                    // element to overwrite.
                                    if (!TextUtils.isEmpty(disBean.getRecText()) && disBean.getRecText().contains("{") && disBean.getRecText().contains("}")) {
                                        Logger.error(TAG, "startSbcRec:断点开始， 识别内容" + disBean.getRecText() + "==\n" + disBean.getTranText());
                                        lyricsArrayList = new Gson().fromJson(disBean.getRecText(), new TypeToken<List<Lyrics>>() {
                                        }.getType());
                                        if (lyricsArrayList.size() > 0) {
                                            stringBuilder.append(lyricsArrayList.get(lyricsArrayList.size() - 1).txt);
                                        }
                                        en_resultStr.append(disBean.getTranText());
                                    } else {
                                        Logger.error(TAG, "老版本5102没有json");
                                        lyricsArrayList = new ArrayList<>();
                                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                                    }
                                } else {
                                    Logger.error(TAG, "识别内容");
                                    lyricsArrayList = new ArrayList<>();
                                    lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                                }
                            } else {
                                lyricsArrayList = new ArrayList<>();
                                lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                            }
                        }
                    } else {
                        Tool.showToast(getActivity(), getString(R.string.sync_error));
                    }
                    break;
                // Sync end. It stops the tick, marks idle, deletes the finished breakpoint, stops
                // recognition, broadcasts STOP_VOICE, converts the recorded PCM to WAV and writes
                // the transcript files. The final refresh then finds the new WAV and marks the
                // entry synced. With playStatus already 0, nothing happens, so a second end
                // message is ignored.
                case 14:                             //结束录音
                    if (playStatus != 0) {
                        String msg2 = (String) msg.obj;
                        if (!TextUtils.isEmpty(msg2)) {
                            if (msg2.equals("32")) {
                                Tool.showToast(getString(R.string.sync_error));
                            }
                        }
                        mHandler.removeMessages(1000);
                        mHandler.removeMessages(10);
                        playStatus = 0;
                        // A completed sync no longer needs its breakpoint, so the row is deleted
                        // and mDisSyncList reloaded before the list refresh further down reads it.
                        if (playDisBean != null) {
                            Logger.error(TAG, "handleMessage: 上传结束,删除数据库" + playDisBean.getDisName());
                            LitePal.deleteAll(DisBean.class, "disName = ?", playDisBean.getDisName());
                            initData();
                            playDisBean = null;
                        }
                        if (!Tool.isBaiduRec(from)) {
                            stopRec();
                        } else {
                            myRecognizer.stop2();
                            close();
                        }

                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_VOICE"));
                        AudioRecordFunc.getInstance().syncPcmToWav();
                        Tool.showToast(getActivity(), getString(R.string.sync_end));

                        saveSyncTxt();

                        EventBus.getDefault().post(new Event.RecSendMsg(14, ""));
                        Logger.error(TAG, "handleMessage: 同步结束");
                        new updateSyncTask().execute();
                    } else {
                        Logger.error(TAG, "handleMessage: 无法同步");
                    }
                    break;
                // The recorder's position report. It becomes the new playDisBean only while
                // syncing, holding the file name, the reframed "12" command, the six file tokens
                // and the start position in ms.
                case 15:
                    if (playStatus == 1) {
                        Bundle bundle = msg.getData();
                        String playName = bundle.getString("playName");
                        String playMsg = bundle.getString("playMsg");
                        String fileMsg = bundle.getString("fileMsg");
                        long startPlayTime = bundle.getLong("playTime");
                        playDisBean = new DisBean();
                        playDisBean.setDisName(playName);
                        playDisBean.setDisMsg(playMsg);
                        playDisBean.setFileMsg(fileMsg);
                        playDisBean.setDisTime(startPlayTime);
                    }
                    break;
                // Delete timeout, 5 s after a device delete was sent; it only closes the loading
                // dialog. A delete reply removes it first.
                case 16:
                    loadingDialog.dismiss();
                    break;
                // Result of SyncAudioListTask or updateSyncTask. The list in obj becomes
                // mSyncFileList. When it is empty, the message depends on the connection, and edit
                // mode is left so no empty selection stays open.
                case 20:
                    mSyncFileList = (List<SyncBean>) msg.obj;
                    loadingDialog.dismiss();
                    if (mSyncFileList.size() > 0) {
                        fileList.setVisibility(View.VISIBLE);
                        noFile.setVisibility(View.GONE);
                        syncFileAdapter.setSync(mSyncFileList);
                    } else {
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        if (!Constant.isConnected) {
                            noFile.setText(getString(R.string.device_noConn));
                        } else {
                            noFile.setText(R.string.device_no_file);
                        }
                        if (syncFileAdapter.isEdit()) {
                            syncFileAdapter.setEdit(false);
                            syncFileAdapter.selectAll(false);
                        }
                    }
                    break;
                // A translation result under "result" in the data bundle. While syncing it only
                // extends the text. After a stop it is the last piece: the breakpoint, if any, is
                // saved with the full text, then cleared and the list refreshed; without a
                // breakpoint the transcript files are written instead.
                case 1000: //翻译结果
                    String result = msg.getData().getString("result");
                    en_resultStr.append(result);
                    EventBus.getDefault().post(new Event.RecSendMsg(1000, en_resultStr.toString()));
                    if (playStatus == 0) {
                        mHandler.removeMessages(6);
                        loadingDialog.dismissDialog();
                        Logger.error(TAG, "handleMessage: 实时翻译结束，重新保存文件");
                        if (playDisBean != null) {
                            playDisBean.setRecText(new Gson().toJson(lyricsArrayList));
                            playDisBean.setTranText(en_resultStr.toString());
                            playDisBean.setSyncPro(pro);
                            Logger.error(TAG, "updateBtStatus: 保存断点信息222==" + playDisBean.getDisName() + "==识别" + new Gson().toJson(lyricsArrayList));
                            playDisBean.saveOrUpdate("disName = ?", playDisBean.getDisName());
                            initData();
                            playDisBean = null;
                            new updateSyncTask().execute();
                            return;
                        }
                        saveSyncTxt();
                    }
                    break;
                // Partial recognition result. The partial text is shown after the committed text
                // in the current line and is replaced by the next result.
                case 1001: //实时
                    String reText = (String) msg.obj;
                    if (reText != null) {
                        EventBus.getDefault().post(new Event.RecSendMsg(1001, reText));
                        tempResult = reText;
                        String s = stringBuilder.toString() + reText;
                        // Example: stringBuilder "Hello. " and the partial "how ar" set the last
                        // line to "Hello. how ar"; a later final result "how are you" turns it
                        // into "Hello. how are you".
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(s, 0, 0, ""));
                        // Removing a pending line break (1003) keeps the current line open while
                        // partial results keep arriving.
                        mHandler.removeMessages(1003);
                        // After a stop, late text can still come in. The saving dialog stays up
                        // until 3 s pass without more text, at which point message 6 closes it.
                        if (playStatus == 0 && isResume) {
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.showLoading(getString(R.string.is_save_dis_info));
                            }
                            mHandler.removeMessages(6);
                            mHandler.sendEmptyMessageDelayed(6, 3000);
                        }
                    }
                    break;
                // Final result for a sentence. It is appended to the current line, optionally sent
                // for translation (answer through onSuccess), and a new line starts if no further
                // final result comes within 4 s (1003).
                case 1002:
                    mHandler.removeMessages(1002);
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        // A final result that is only a full-width comma or a period is dropped,
                        // so it neither triggers a translation nor extends the line.
                        if (text.equals("，") || text.equals(".")) {
                            return;
                        }
                        EventBus.getDefault().post(new Event.RecSendMsg(1002, text));
                        if (SharedPreferencesUtils.getRecTran()) {
                            String tranFrom = Tool.getTranValue(0);
                            String deviceName = SharedPreferencesUtils.getDeviceName();
                            String tranToStr = tranLangValue[to];
                            mPresenter.tranText(deviceName, tranFrom, tranToStr, text);
                        }

                        lastResult = text;

                        stringBuilder.append(text);

                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));

                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 4000);
                    }
                    break;
                // Starts a new line only when the current one has text, so repeated 1003 messages
                // do not pile up blank lines.
                case 1003:
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                // Polls every 200 ms until Constant.isRecord turns false, then opens the play
                // screen for syncBean, or refreshes the list if its file is gone. 101, posted 3 s
                // after the first poll, stops the polling.
                case 100:
                    if (Constant.isRecord) {
                        mHandler.removeMessages(100);
                        mHandler.sendEmptyMessageDelayed(100, 200);
                    } else {
                        mHandler.removeMessages(100);
                        mHandler.removeMessages(101);
                        if (new File(syncBean.getFilePath()).exists()) {
                            Intent recINt = new Intent(getActivity(), SbcSyncPlayRecordActivity.class);
                            recINt.putExtra("syncFile_bean", syncBean);
                            startActivity(recINt);
                        } else {
                            new updateSyncTask().execute();
                        }
                    }
                    break;
                case 101:
                    mHandler.removeMessages(100);
                    break;
                // List timeout: no completion reply came. It closes the dialog, reports the
                // failure and still shows the entries collected so far.
                case 104:
                    loadingDialog.dismiss();
                    Tool.showToast(getActivity(), getString(R.string.init_sync_file_error));
                    if (mSyncFileList.size() > 0) {
                        syncFileAdapter.setSync(mSyncFileList);
                    }
                    break;
                // Recognition errors from onError (400) and onSpeechError (401). Both end an
                // active sync by sending the stop command to the recorder.
                case 400:
                    if (playStatus == 1) {
                        sendBtMsg("AE 13 01 00 00 12 00 BF");
                    }
                    break;
                case 401:
                    Tool.showToast(getActivity(), getString(R.string.identify_error));
                    if (playStatus == 1) {
                        sendBtMsg("AE 13 01 00 00 12 00 BF");
                    }
                    break;
                // Pause or resume from the recorder; "32" is ignored. Pausing stops the tick and
                // recognition and records sTime. Resuming moves startTime forward by the pause
                // length. Example: paused at t=50000 and resumed at t=58000 gives eTime 8000, so
                // the elapsed time leaves out those 8 s.
                case 1301:
                    String rr = (String) msg.obj;
                    mHandler.removeMessages(1003);
                    Logger.error(TAG, "handleMessage: msg02==" + rr);
                    if (!TextUtils.isEmpty(rr)) {
                        if (rr.equals("32")) {
                            return;
                        }
                        if (playStatus == 1) {
                            playStatus = 2;
                            sTime = System.currentTimeMillis();
                            mHandler.removeMessages(10);
                            Logger.error(TAG, "handleMessage: 暂停同步");
                            if (!Tool.isBaiduRec(from)) {
                                stopRec();
                            } else {
                                myRecognizer.stop2();
                            }
                        } else if (playStatus == 2) {
                            playStatus = 1;
                            eTime = System.currentTimeMillis() - sTime;
                            Logger.error(TAG, "handleMessage: 继续同步" + eTime);
                            // 累计暂停时间
                            startTime += eTime;
                            eTime = 0;
                            mHandler.sendEmptyMessage(10);
                            if (!Tool.isBaiduRec(from)) {
                                startRec();
                            } else {
                                myRecognizer.start(inFile());
                            }
                        }
                        EventBus.getDefault().post(new Event.RecSendMsg(1301, rr));
                    }
                    break;
                // Stop from the recorder; "32" is ignored. Recognition is stopped and the raw
                // stream closed, the breakpoint saved, the tick removed and the list refreshed so
                // the entry appears as resumable.
                case 1302:
                    String b = (String) msg.obj;
                    mHandler.removeMessages(1003);
                    Logger.error(TAG, "handleMessage: msg02==" + b);
                    if (!TextUtils.isEmpty(b)) {
                        if (b.equals("32")) {
                            return;
                        }
                        playStatus = 0;
                        if (!Tool.isBaiduRec(from)) {
                            stopRec();
                        } else {
                            myRecognizer.stop2();
                            close();
                        }

                        // playDisBean is saved but kept, so a translation arriving later (1000
                        // with playStatus 0) can save it again with the complete text and then
                        // clear it.
                        if (playDisBean != null) {
                            playDisBean.setRecText(new Gson().toJson(lyricsArrayList));
                            playDisBean.setTranText(en_resultStr.toString());
                            playDisBean.setSyncPro(pro);
                            Logger.error(TAG, "updateBtStatus: 停止同步，保存断点信息" + playDisBean.getDisName() + "==识别" + new Gson().toJson(lyricsArrayList));
                            playDisBean.saveOrUpdate("disName = ?", playDisBean.getDisName());
                            initData();
                        }

                        mHandler.removeMessages(10);
                        EventBus.getDefault().post(new Event.RecSendMsg(1302, b));

                        new updateSyncTask().execute();
                    }
                    break;
            }
        }
    };

    /**
     * Registered on the activity and unregistered in onDestroyView; the two calls must stay paired
     * on the same activity.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.vtr5102.STOP_SYNC");
        filter.addAction("com.caltadex.philips.vtr5102.SYNC_REFRESH");
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Reacts to app broadcasts and to system Bluetooth and connectivity changes. Each branch
     * either rebuilds the engine, refreshes the list, or sends the stop command to the recorder.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "onReceive: 同步广播" + action);
            // Rebuilds the engine only after an authorization error, not on every successful
            // authorization.
            if ("com.caltadex.philips.vtr5102.AUTH_SUCCESS".equals(action)) {
                if (isAuthError) {
                    isAuthError = false;
                    initRealtimeASR();
                }
            } else if (action.equals("com.caltadex.philips.vtr5102.SYNC_REFRESH")) {
                new updateSyncTask().execute();
            } else if (action.equals("com.caltadex.philips.vtr5102.STOP_SYNC")) {
                Logger.error(TAG, "onReceive: 正在通话，暂停同步");
                sendBtMsg("AE 13 01 00 00 12 00 BF");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    Logger.error(TAG,"检查到网络");
                    if (Constant.haveAuth && null == mEngine) {
                        Log.e(TAG, "onReceive: 去初始化");
                        initRealtimeASR();
                    }
                } else {
                    if (playStatus == 1) {
                        sendBtMsg("AE 13 01 00 00 12 00 BF");
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only the progress tick is stopped when Bluetooth turns off; updateBtStatus deals
                // with the disconnect itself.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        if (playStatus==1){
                            Logger.error(TAG,"onReceive: 蓝牙关闭，移除计时Handler");
                            mHandler.removeMessages(10);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Network errors counted by case 4 during a sync; reset to 0 after the fourth error triggers a
     * stop.
     */
    private int error_count = 0;

    /**
     * Each call creates and initializes a new engine whose listener reports into this fragment's
     * onSpeechInit, onSpeechResult, onError and onSpeechError.
     */
    private void initRealtimeASR() {
        AICloudASRConfig config = new AICloudASRConfig();
        config.setLocalVadEnable(false);
        mEngine = AICloudLASRRealtimeEngine.createInstance();
        mEngine.init(new AILASRRealtimeListenerImpl(this));
    }


    private RecordThread recordThread;

    /**
     * Builds the engine if needed, starts a session that expects audio fed by the app, then starts
     * RecordThread to supply it. The engine has to be started before audio arrives in
     * sendAudioStream.
     */
    private void startRec() {
        Logger.error(TAG, "startRec: ");
        if (mEngine == null) {
            initRealtimeASR();
        }

        AICloudLASRRealtimeIntent intent = new AICloudLASRRealtimeIntent();
        intent.setUseTxtSmooth(false);
        intent.setUseTProcess(true);
        intent.setUseSensitiveWdsNorm(false);

        // Only from == 1 sets English; every other index leaves the engine's default language.
        if (from == 1) {
            intent.setRes("en");
            intent.setLang("en");
        }
        intent.setForwardAddresses(null);
        intent.setAudioType(AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.WAV);
        intent.setUseCustomFeed(true);
        intent.setServer("wss://lasr.duiopen.com/live/ws2");

        mEngine.start(intent);
        startRecord();
    }

    /**
     * Cancels the engine session, then stops the record thread. When no engine exists, the record
     * thread is left alone.
     */
    private void stopRec() {
        if (mEngine != null) {
            mEngine.cancel();
            stopRecord();
        }
    }

    /**
     * A still-running thread is stopped, passing false, before a new one is made, so only one
     * thread feeds the engine at a time.
     */
    private void startRecord() {
        if (recordThread != null && recordThread.isAlive()) {
            recordThread.stopRecord(false);
        }
        recordThread = new RecordThread();
        recordThread.setOnSendAudioStream(this);
        recordThread.startRecord();
    }

    /**
     * Passes true, unlike the replacement in startRecord, and drops the reference so the next
     * startRecord creates a fresh thread.
     */
    private void stopRecord() {
        if (recordThread != null) {
            recordThread.stopRecord(true);
            recordThread = null;

        }
    }

    /**
     * Opens in append mode so a resumed sync adds to the audio already captured. For a fresh sync,
     * the click handlers delete the raw file beforehand so appending starts from empty.
     */
    private void initOutputSteam() {
        if (Tool.isBaiduRec(from)) {
            File file = new File(AudioFileFunc.getSyncRawFilePath());
            try {
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from case 1006 on the main thread; write errors are only logged and the sync goes on.
     */
    private void writeData(byte[] data) {
        if (fos != null) {
            try {
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fos is not cleared here; the next sync start replaces it in initOutputSteam.
     */
    private void close() {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads every breakpoint row into mDisSyncList; the loop only logs the names.
     */
    private void initData() {
        mDisSyncList = LitePal.findAll(DisBean.class);
        Logger.error(TAG, "initData: 断点文件个数" + mDisSyncList.size());
        for (DisBean bean : mDisSyncList) {
            Log.e(TAG, "initData: 断点文件" + bean.getDisName());
        }
    }

    /**
     * Leaving the screen closes the search and edit mode so the list is in its normal state on
     * return.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        cancelSearch();
        if (syncFileAdapter.isEdit()) {
            syncFileAdapter.setEdit(false);
            syncFileAdapter.selectAll(false);
        }
    }

    /**
     * Stops the engine, the recognizer (only if a sync was running on that path), the raw stream
     * and the record thread. It resets playStatus and then clears every pending handler message,
     * so no delayed code touches views after unbind. Unregistering EventBus and the receiver comes
     * last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mEngine != null) {
            mEngine.stop();
        }
        if (playStatus != 0 && Tool.isBaiduRec(from)) {
            myRecognizer.stop2();
        }
        close();
        playStatus = 0;
        stopRecord();

        mHandler.removeMessages(2);
        mHandler.removeMessages(4);
        mHandler.removeMessages(104);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(10);
        mHandler.removeMessages(16);
        mHandler.removeMessages(1001);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1003);
        mHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Disconnected: SyncAudioListTask loads local files and answers with code 20. Connected and
     * the recorder idle: the list is cleared, a 4 s list timeout (104) is armed, and two commands
     * go out 300 ms apart on a background thread. The recorder then answers with one "12" message
     * per file and an "11" completion, both handled in syncStatus.
     */
    public void refreshSync() {
        Logger.error(TAG, "refreshSync: 刷新列表");
        mSyncFileList = new ArrayList<>();
        if (!Constant.isConnected) {
            loadingDialog.showLoading(getString(R.string.init_sync_file2));
            SyncAudioListTask local = new SyncAudioListTask(mHandler, 20);
            local.execute();
        } else {
            if (!Constant.isSpeech && !Constant.isRecord && !Constant.isPause) {
                fileList.setVisibility(View.VISIBLE);
                syncFileAdapter.setSync(mSyncFileList);
                noFile.setVisibility(View.GONE);
                loadingDialog.showLoading(getString(R.string.init_sync_file));
                mHandler.sendEmptyMessageDelayed(104, 4000);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendBtMsg("AE 11 01 00 00 10 00 BF");
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendBtMsg("AE 11 02 00 00 13 00 BF");
                    }
                }).start();
            } else {
                Logger.error(TAG, "录音笔正在录音,不能同步文件");
                Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
            }
        }
    }


    /**
     * Empty commands are dropped. While connected, the command goes out as an EventBus event. When
     * Constant.noAudio is set, an audio-open broadcast goes out instead and this command is not
     * sent. It is also called from background threads in refreshSync and deleteRecordFile.
     */
    public void sendBtMsg(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            Log.e(TAG, "sendBtMsg: 指令为空");
            return;
        }
        Tool.HexCommandtoByte(cuid);
        if (Constant.isConnected) {
            Logger.error(TAG, "sendBtMsg: " + cuid);

            if (!Constant.noAudio) {
                Event.sendMsg(new Event.SendBtSppMsg(3, cuid));
            } else {
                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO"));
            }
        }
    }


    /**
     * Creates the presenter, language arrays, recognizer, dialogs, search listeners and adapter.
     * Later methods use these objects directly, so initView must run before anything else that
     * touches them.
     */
    private void initView() {
        mPresenter = new TranPresenter(this);
        tranLangValue = getActivity().getResources().getStringArray(R.array.tran_lang_value);
        recLangs = getActivity().getResources().getStringArray(R.array.rec_language);
        tranLangs = getActivity().getResources().getStringArray(R.array.gen_language);
        from = SharedPreferencesUtils.getFromLan();
        to = SharedPreferencesUtils.getToLan();
        // MyRecognizer reports through a listener built on mHandler.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(this.mHandler, true);
        myRecognizer = new MyRecognizer(getActivity(), listener);

        bottomDialog = new BottomDialog2(getActivity());
        messageShowDialog = new MessageShowDialog(getActivity());
        loadingDialog = new LoadingDialog(getActivity());

        //editText回车事件监听
        searchEdit.setOnEditorActionListener(EnterListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke refilters the list; the recordView overlay shows only while the
            // search text is empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.error(TAG, "onTextChanged: " + s.toString());
                searchEdit.setClearIconVisible(s.toString().length() > 0);
                updateListUI(s.toString());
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

        syncFileAdapter = new SyncFileAdapter(getActivity(), this);
        fileList.setAdapter(syncFileAdapter);
        // Adapter row actions: sync, delete and share. The sync action repeats the checks and
        // start sequence of the item click for unsynced entries.
        syncFileAdapter.setSyncOnClick(new SyncFileAdapter.SyncOnClick() {
            @Override
            public void syncFile(int pos) {
                syncBean = syncFileAdapter.getItem(pos);
                if (Constant.isSpeech || Constant.isRecord || Constant.isPause) {
                    Logger.error(TAG, "refreshSync: 录音笔正在录音,不能同步文件");
                    Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                    return;
                }
                if (syncBean.isNone()) {
                    return;
                }
                if (!Constant.isNetwork) {
                    Tool.showToast(getActivity(), getString(R.string.no_network));
                    return;
                }
                if (Constant.haveAuth) {
                    // AUIO_NAME names the recording for AudioFileFunc; the start timeout (5)
                    // clears it again.
                    AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                    Log.e(TAG, "syncFile: " + AudioFileFunc.AUIO_NAME);
                    syncTxtPath = Constant.mLocalPath + AudioFileFunc.AUIO_NAME + ".txt";
                    lyricsFilePath = Constant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
                    mHandler.removeMessages(0);
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                    loadingDialog.showLoading(getString(R.string.loading_init));

                    Message mess = new Message();
                    // A resume sends the stored breakpoint command and keeps the raw file so new
                    // audio is appended. A fresh sync deletes the raw file and sends the file's
                    // original command.
                    if (syncBean.isDisPause()) {//是否是断点续传
                        Logger.error(TAG, "syncFile: 开始断点续传");
                        mess.obj = syncBean.getDisBean().getDisMsg();
                    } else {
                        String pcmPath = AudioFileFunc.getSyncRawFilePath();
                        if (new File(pcmPath).exists()) {
                            String delPath = AudioFileFunc.getSyncRawFilePath();
                            new File(delPath).delete();
                        }
                        mess.obj = syncBean.getMsgInfo();
                    }
                    mess.what = 0;
                    // The microphone poll (0) starts after 1.2 s and the start timeout (5) is
                    // armed for 3 s; case 0 swaps that timeout for a 10 s one once Constant.isHfp
                    // is true.
                    mHandler.sendMessageDelayed(mess, 1200);
                    mHandler.sendEmptyMessageDelayed(5, 3000);

                } else {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                }

            }

            @Override
            public void deleteFile(int pos) {
                SyncBean bean = syncFileAdapter.getItem(pos);
                messageShowDialog.showDialog(String.format(getString(R.string.dialog_delete_info), bean.getFileName()), new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        if (bean.isSync()) {
                            FileUtils.deleteFile(bean.getFilePath());
                            if (bean.isTransfer()) {
                                FileUtils.deleteFile(bean.getResultPath());
                                FileUtils.deleteFile(bean.getJsonPath());
                            }
                            Tool.showToast(getActivity(), getString(R.string.delete_success));
                        }
                        String infoPath = Constant.LOCAL_OTG_PATH + "/syncInfo.txt";
                        String info = FileUtils.readTxtContent(infoPath);
                        // Only the first line containing the name is removed, and only if a
                        // newline follows it; a file with no newline at all is left unchanged.
                        if (info.contains("\n")) {
                            String[] addressList = info.split("\n");
                            for (String s : addressList) {
                                Logger.info(TAG, "deleteFile: 文件第定位信息地址" + s);
                                if (s.contains(bean.getFileName())) {
                                    Logger.error(TAG, "deleteFile: 删除位置信息" + bean.getFileName());
                                    FileUtils.writeText(infoPath, info.replace(s + "\n", ""));
                                    break;
                                }
                            }
                            Logger.info(TAG, "deleteFile: " + addressList.length);
                        }
                        if (Constant.isConnected) {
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
            public void shareFile(int pos) {
                SyncBean bean = syncFileAdapter.getItem(pos);
                Tool.shareAudioFile(getActivity(), new File(bean.getFilePath()));
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                syncBean = syncFileAdapter.getItem(pos);

                if (syncFileAdapter.isEdit()) {
                    Logger.error(TAG, "onItemClick: " + pos + "==" + syncBean.getFileName() + "==" + syncBean.isSync());
                    SyncFileAdapter.ViewHolder holder = (SyncFileAdapter.ViewHolder) view.getTag();
                    holder.cb_select.toggle();
                    // The selection map is static on the adapter and keyed by position. When the
                    // selected count equals the list size, the adapter's select-all state is set.
                    SyncFileAdapter.getIsSelected().put(pos, holder.cb_select.isChecked());
                    Logger.error(TAG, "onItemClick: " + SyncFileAdapter.getSelectSize());
                    if (SyncFileAdapter.getSelectSize() == mSyncFileList.size()) {
                        syncFileAdapter.setAll(true);
                    } else {
                        syncFileAdapter.setAll(false);
                    }
                } else if (syncBean.isSync()) {
                    closeSoftInput();
                    mHandler.removeMessages(100);

                    // While the recorder is speaking or recording, the user is first asked to
                    // stop; toTranFile then waits for the stop before opening the player.
                    if (Constant.isSpeech || Constant.isRecord) {
                        toTranFile();
                    } else {
                        String audioPath = syncBean.getFilePath();
                        if (new File(audioPath).exists()) {
                            FragmentActivity activity = getActivity();
                            Intent intent = new Intent(activity, SbcSyncPlayRecordActivity.class);
                            intent.putExtra("syncFile_bean", syncBean);
                            startActivity(intent);
                        } else {
                            new updateSyncTask().execute();
                        }
                    }
                } else {
                    if (syncBean.isNone()) {
                        return;
                    }
                    if (Constant.isSpeech || Constant.isRecord || Constant.isPause) {
                        Logger.error(TAG, "refreshSync: 录音笔正在录音,不能同步文件");
                        Tool.showToast(getActivity(), getString(R.string.is_record_no_sync));
                        return;
                    }
                    if (!Constant.isNetwork) {
                        Tool.showToast(getActivity(), getString(R.string.no_network));
                        return;
                    }
                    if (Constant.haveAuth) {
                        AudioFileFunc.AUIO_NAME = syncBean.getFileName();
                        syncTxtPath = Constant.mLocalPath + AudioFileFunc.AUIO_NAME + ".txt";
                        lyricsFilePath = Constant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
                        mHandler.removeMessages(0);
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                        loadingDialog.showLoading(getString(R.string.loading_init));
                        Message mess = new Message();
                        if (syncBean.isDisPause()) {
                            Logger.error(TAG, "syncFile: 开始断点续传");
                            mess.obj = syncBean.getDisBean().getDisMsg();
                        } else {
                            String pcmPath = AudioFileFunc.getSyncRawFilePath();
                            if (new File(pcmPath).exists()) {
                                String delPath = AudioFileFunc.getSyncRawFilePath();
                                new File(delPath).delete();
                            }
                            mess.obj = syncBean.getMsgInfo();
                        }
                        mess.what = 0;
                        mHandler.removeMessages(0);
                        mHandler.sendMessageDelayed(mess, 1000);
                        mHandler.sendEmptyMessageDelayed(5, 3000);
                    } else {
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                    }
                }
            }
        });
    }

    /**
     * On confirm, a stop broadcast matching the current mode is sent. Polling (100) then waits
     * until recording has stopped, and 101 ends the wait after 3 s.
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
                mHandler.sendEmptyMessageDelayed(100, 200);
                mHandler.sendEmptyMessageDelayed(101, 3000);
            }

            @Override
            public void doCancel() {

            }
        });
    }

    /**
     * Parameters for MyRecognizer. Audio data is requested back from the recognizer, and a copy
     * goes to play.pcm in the local folder. The pid is picked from from: 0, 1 and 2 each have
     * their own value, and every other index shares the last one.
     */
    private Map<String, Object> inFile() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("outfile", Constant.mLocalPath + "play.pcm");
        params.put("vad", "dnn");
        params.put("decoder", 0);
        params.put("vad.endpoint-timeout", 0);
        params.put("disable-punctuation", false);
        if (from == 0) {
            params.put("pid", 15372);
        } else if (from == 1) {
            params.put("pid", 17372);
        } else if (from == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 16372);
        }
        return params;
    }

    /**
     * Entry point for recorder replies, on the main thread. Only type 1 is handled; the text is
     * split on spaces and the second token, rr[1], selects the command. Results go to mHandler as
     * codes, some synchronously through dispatchMessage so list entries are in place before the
     * next reply is processed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncStatus(Event.EventSendMsg msg) {
        if (msg.type == 1) {
            String[] rr = msg.msg.split(" ");
            // Replies with fewer than four tokens are dropped, so rr[0] to rr[3] are safe to read
            // below; branches that read further check rr.length themselves.
            if (rr.length <= 3) {
                return;
            }
            switch (rr[1]) {
                // List and bulk-delete replies. rr[2] "31" ends the listing, "32" and "33" show an
                // empty list with different texts, and "03" carries the bulk-delete result in
                // rr[3].
                case "11":
                    loadingDialog.dismiss();
                    mHandler.removeMessages(104);
                    if (rr[2].equals("31")) {
                        if (mSyncFileList.size() == 0) {
                            fileList.setVisibility(View.GONE);
                            noFile.setVisibility(View.VISIBLE);
                            noFile.setText(R.string.device_no_file);
                            Logger.error(TAG, "recordStatus: 文件列表同步完成,没有需要同步的文件");
                            return;
                        }
                        noFile.setVisibility(View.GONE);
                        fileList.setVisibility(View.VISIBLE);
                        // Merges the breakpoint rows. An entry becomes resumable when a row with
                        // its name exists and its partial .pcm is present. An entry marked
                        // resumable whose .pcm has gone is unmarked, and its row deleted.
                        if (mDisSyncList.size() > 0) {
                            for (int i = 0; i < mSyncFileList.size(); i++) {
                                SyncBean bean = mSyncFileList.get(i);
                                for (DisBean bean1 : mDisSyncList) {
                                    File wavFile = new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".pcm");
                                    if (bean1.getDisName().equals(bean.getFileName()) && wavFile.exists()) {
                                        Logger.error(TAG, "syncStatus: 断点文件存在" + bean.getFileName() + "==" + i);
                                        bean.setDisPause(true);
                                        bean.setDisBean(bean1);
                                        mSyncFileList.set(i, bean);
                                    } else if (bean.isDisPause() && !wavFile.exists()) {
                                        Logger.error(TAG, "syncStatus: 断点文件不存在，删除数据库文件信息" + bean.getFileName() + "==" + i);
                                        bean.setDisPause(false);
                                        bean.setDisBean(bean1);
                                        mSyncFileList.set(i, bean);
                                        LitePal.deleteAll(DisBean.class, "disName = ?", bean.getFileName());
                                        initData();
                                    }
                                }
                            }
                        }

                        if (isResume) {
                            Tool.showToast(getActivity(), getString(R.string.refresh_success));
                        }
                        if (mSyncFileList.size() > 0) {
                            // deviceTime strings are zero-padded as "20YY/MM/DD HH:MM:SS", so
                            // comparing them as text orders them by time. Comparing o2 with o1
                            // puts the newest first.
                            Collections.sort(mSyncFileList, new Comparator<SyncBean>() {
                                @Override
                                public int compare(SyncBean o1, SyncBean o2) {
                                    return o2.getDeviceTime().compareTo(o1.getDeviceTime());
                                }
                            });
                        }
                        // A trailing entry built with SyncBean(true) is appended after sorting, so
                        // it stays at the end.
                        SyncBean bean = new SyncBean(true);
                        mSyncFileList.add(bean);
                        syncFileAdapter.setSync(mSyncFileList);
                        Logger.error(TAG, "recordStatus: 文件列表同步完成" + mSyncFileList.size());
                    } else if (rr[2].equals("32")) {
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(R.string.device_no_file);
                        Logger.error(TAG, "recordStatus: 文件列表同步失败");
                    } else if (rr[2].equals("33")) {
                        fileList.setVisibility(View.GONE);
                        noFile.setVisibility(View.VISIBLE);
                        noFile.setText(getString(R.string.device_no_file2));
                        Logger.error(TAG, "recordStatus: 录音笔上没有录音文件");
                    } else if (rr[2].equals("03")) {
                        mHandler.removeMessages(16);
                        loadingDialog.dismiss();
                        if (rr[3].equals("31")) {
                            Logger.error(TAG, "syncStatus: 录音笔中所有文件删除成功" + selectList.size());
                            String infoPath = Constant.LOCAL_OTG_PATH + "/syncInfo.txt";
                            File infoFile = new File(infoPath);
                            infoFile.delete();
                            for (SyncBean bean : selectList) {
                                if (bean.isSync()) {
                                    FileUtils.deleteFile(bean.getFilePath());
                                }
                                if (bean.isTransfer()) {
                                    FileUtils.deleteFile(bean.getResultPath());
                                }
                            }
                            mSyncFileList.clear();
                            syncFileAdapter.setSync(mSyncFileList);
                            fileList.setVisibility(View.GONE);
                            noFile.setVisibility(View.VISIBLE);
                            noFile.setText(getString(R.string.device_no_file2));
                            Tool.showToast(getActivity(), getString(R.string.delete_success));
                        } else {
                            Tool.showToast(getActivity(), getString(R.string.delete_error));
                        }
                    }
                    break;
                // Either a file entry, with more than 11 tokens, or a reply to a start request
                // with rr[2] "31" or "32". An entry's six fields from rr[2] to rr[7] are hex; for
                // example "0C" gives 12.
                case "12":
                    mHandler.removeMessages(104);
                    if (rr.length > 11) {
                        int y = Integer.valueOf(rr[2], 16);
                        int m = Integer.valueOf(rr[3], 16);
                        int d = Integer.valueOf(rr[4], 16);
                        int h = Integer.valueOf(rr[5], 16);
                        int mm = Integer.valueOf(rr[6], 16);
                        int s = Integer.valueOf(rr[7], 16);
                        Logger.info(TAG, "recordStatus: ===同步文件指令===" + y + "_" + m + "_" + d + "_" + h + "_" + mm + "_" + s);
                        // A month outside 1 to 12 marks a malformed entry, which is skipped.
                        if (m <= 0 || m > 12) {
                            return;
                        }
                        // checkTime pads one-digit values, giving names like "20YY-MM-DD HH_MM_SS"
                        // that match the WAV and transcript file names checked in case 11.
                        String fileName = "20" + checkTime(y) + "-" + checkTime(m) + "-" + checkTime(d) + " " + checkTime(h) + "_" + checkTime(mm) + "_" + checkTime(s);
                        String deviceTime = "20" + checkTime(y) + "/" + checkTime(m) + "/" + checkTime(d) + " " + checkTime(h) + ":" + checkTime(mm) + ":" + checkTime(s);
                        // The delete command for this file is prepared now, so deleteRecordFile
                        // can send it later without the original reply.
                        String deleteMsg = "16 " + rr[2] + " " + rr[3] + " " + rr[4] + " " + rr[5] + " " + rr[6] + " " + rr[7];
                        deleteMsg = "AE " + deleteMsg + " " + Tool.checkCode(deleteMsg.split(" ")) + " 00 BF";
                        SyncBean bean = new SyncBean(false);
                        bean.setFileName(fileName);
                        bean.setDeleteFileMsg(deleteMsg);
                        bean.setMsgInfo(msg.msg);
                        bean.setDeviceTime(deviceTime);
                        Message message = new Message();
                        message.what = 11;
                        message.obj = bean;
                        mHandler.dispatchMessage(message);
                    } else if (rr[2].equals("31") || rr[2].equals("32")) {
                        mHandler.removeMessages(2);
                        mHandler.removeMessages(5);
                        Message message = new Message();
                        message.what = 12;
                        Bundle bundle = new Bundle();
                        bundle.putString("status", rr[2]);
                        if (rr[2].equals("31")) {
                            Logger.error(TAG, "recordStatus: 开始同步文件，进行录音");
                            // Length from four hex tokens as hours, minutes, seconds and
                            // hundredths. Example: "01" "02" "03" "04" gives (3600 + 120 + 3) *
                            // 1000 + 4 * 10 = 3723040 ms.
                            if (rr.length > 8) {
                                // 获取时间
                                int hh = Integer.valueOf(rr[4], 16);
                                int mmm = Integer.valueOf(rr[5], 16);
                                int ss = Integer.valueOf(rr[6], 16);
                                int sss = Integer.valueOf(rr[7], 16);
                                long time = (hh * 60 * 60 + mmm * 60 + ss) * 1000 + sss * 10;
                                bundle.putInt("time", (int) time);
                                Logger.error(TAG, "recordStatus: 文件时长" + time);
                            }
                        } else if (rr[2].equals("32")) {
                            Logger.error(TAG, "recordStatus: 开始同步文件异常，文件不存在");
                        } else if (rr[2].equals("33")) {
                            Logger.error(TAG, "syncStatus: 传输失败");
                        }
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    break;

                // rr[2] "01" routes to pause or resume (1301), "02" to stop (1302); the status in
                // rr[3] travels in obj.
                case "13":
                    Message message = new Message();
                    if (rr[2].equals("01")) {
                        message.what = 1301;
                        message.obj = rr[3];
                        if (rr[3].equals("31")) {
                            Logger.error(TAG, "recordStatus: 暂停/继续同步文件，暂停录音");

                        } else if (rr[3].equals("32")) {
                            Logger.error(TAG, "recordStatus: 暂停/继续同步文件");
                        }
                    } else if (rr[2].equals("02")) {
                        message.what = 1302;
                        message.obj = rr[3];
                        if (rr[3].equals("31")) { //同步结束
                            mHandler.removeMessages(10);
                            Logger.error(TAG, "recordStatus: 停止同步文件，停止录音");
                            // On a stop with a position, the breakpoint takes the position
                            // reported by the recorder instead of the local clock, converted the
                            // same way as in the start reply.
                            if (rr.length > 8) {
                                // 获取时间
                                int hh = Integer.valueOf(rr[4], 16);
                                int mmm = Integer.valueOf(rr[5], 16);
                                int ss = Integer.valueOf(rr[6], 16);
                                int sss = Integer.valueOf(rr[7], 16);
                                long time = (hh * 60 * 60 + mmm * 60 + ss) * 1000 + sss * 10;
                                long s1 = 0;
                                // When stopped while paused, the length of the pause is added to
                                // startTime and subtracted from the elapsed time since the last
                                // position report; these values are only logged.
                                if (playStatus == 2) {
                                    s1 = System.currentTimeMillis() - sTime;
                                    startTime += s1;
                                    Logger.error(TAG, "syncStatus: 暂停时，停止同步" + s1);
                                }
                                long aa = (System.currentTimeMillis() - tTime) - s1;
                                Logger.error(TAG, "syncStatus: 时间==" + aa + "===" + (System.currentTimeMillis() - tTime));
                                Logger.error(TAG, "syncStatus: 停止同步换算毫秒" + time);
                                Logger.error(TAG, "handleMessage: 停止同步" + (System.currentTimeMillis() - startTime + s1));
                                if (playDisBean != null) {
                                    String fileText = playDisBean.getFileMsg();
                                    Logger.error(TAG, "syncStatus: 计算的时间" + (playDisBean.getDisTime() + aa));
                                    // The breakpoint command is rebuilt from the stored file
                                    // tokens and the reported position; a later resume sends it
                                    // unchanged.
                                    String rr02 = "12 " + fileText + " " + Tool.timeToHex(time);
                                    rr02 = "AE " + rr02 + " " + Tool.checkCode(rr02.split(" ")) + " 00 BF";
                                    Logger.error(TAG, "syncStatus: 停止后断点指令" + playDisBean.getDisMsg() + "====\n" + rr02);
                                    playDisBean.setDisMsg(rr02);
                                    playDisBean.setDisTime(time);
                                }
                            }
                        } else if (rr[3].equals("32")) {
                            Logger.error(TAG, "recordStatus: 停止同步文件");
                        }
                    }
                    mHandler.sendMessage(message);
                    break;
                // Sync end: obj is "31" or "32", or null for any other status. Case 14 shows
                // sync_error for "32" and ends the sync in each case. An older pending end is
                // removed first.
                case "14":
                    Message message2 = new Message();
                    if (rr[2].equals("31")) {
                        Logger.error(TAG, "recordStatus: 结束同步文件，结束录音");
                        message2.obj = "31";
                    } else if (rr[2].equals("32")) {
                        Logger.error(TAG, "recordStatus: 同步文件出现异常");
                        message2.obj = "32";
                    }
                    message2.what = 14;
                    mHandler.removeMessages(14);
                    mHandler.sendMessage(message2);
                    break;
                // Position report with at least 13 tokens. rr[2] to rr[7] name the file; rr[8] to
                // rr[11] give the position, converted like the file length.
                case "15":
                    if (rr.length > 12) {
                        int y = Integer.valueOf(rr[2], 16);
                        int m = Integer.valueOf(rr[3], 16);
                        int d = Integer.valueOf(rr[4], 16);
                        int h = Integer.valueOf(rr[5], 16);
                        int mm = Integer.valueOf(rr[6], 16);
                        int s = Integer.valueOf(rr[7], 16);
                        int h2 = Integer.valueOf(rr[8], 16);
                        int mm2 = Integer.valueOf(rr[9], 16);
                        int s2 = Integer.valueOf(rr[10], 16);
                        int sss = Integer.valueOf(rr[11], 16);
                        String playName = "20" + checkTime(y) + "-" + checkTime(m) + "-" + checkTime(d) + " " + checkTime(h) + "_" + checkTime(mm) + "_" + checkTime(s);
                        String playMsg = rr[2] + " " + rr[3] + " " + rr[4] + " " + rr[5] + " " + rr[6] + " " + rr[7];
                        // Drops the first 6 characters, the header and the code token, and the
                        // last 9, the last three tokens with their spaces. The rest is reframed as
                        // a "12" command with a fresh check value.
                        String rr02 = "12 " + msg.msg.substring(6, msg.msg.length() - 9);
                        rr02 = "AE " + rr02 + " " + Tool.checkCode(rr02.split(" ")) + " 00 BF";
                        Log.d(TAG, "syncStatus: 校验的文件列表指令" + rr02);
                        long t = (h2 * 60 * 60 + mm2 * 60 + s2) * 1000 + sss * 10;
                        Logger.info(TAG, "syncStatus: 播放时间" + t);
                        Bundle bundle = new Bundle();
                        bundle.putString("playName", playName);
                        bundle.putString("fileMsg", playMsg);
                        bundle.putString("playMsg", rr02);
                        bundle.putLong("playTime", t);
                        Message me2 = new Message();
                        me2.setData(bundle);
                        me2.what = 15;
                        // A position report cancels a pending end, including the one case 10 posts
                        // 500 ms after the file length is reached.
                        mHandler.removeMessages(14);
                        mHandler.sendMessage(me2);
                        // tTime marks this report; the stop handling above measures elapsed time
                        // from it for its log.
                        tTime = System.currentTimeMillis();
                    } else {
                        Logger.error(TAG, "syncStatus: 校验指令错误");
                    }
                    break;
                // Reply to a single-file delete. The matching entry's breakpoint row, WAV, partial
                // .pcm, transcripts and syncInfo.txt line are removed. The next selected file is
                // then deleted, until selectList is empty.
                case "16":
                    mHandler.removeMessages(16);
                    if (rr[2].equals("31") && rr.length > 8) {
                        Logger.error(TAG, "syncStatus: 删除文件成功" + msg.msg);
                        int y = Integer.valueOf(rr[3], 16);
                        int m = Integer.valueOf(rr[4], 16);
                        int d = Integer.valueOf(rr[5], 16);
                        int h = Integer.valueOf(rr[6], 16);
                        int mm = Integer.valueOf(rr[7], 16);
                        int s = Integer.valueOf(rr[8], 16);
                        String fileName = "20" + checkTime(y) + "-" + checkTime(m) + "-" + checkTime(d) + " " + checkTime(h) + "_" + checkTime(mm) + "_" + checkTime(s);
                        if (mSyncFileList.size() > 0) {
                            for (int i = 0; i < mSyncFileList.size(); i++) {
                                SyncBean bean = mSyncFileList.get(i);
                                if (bean.getFileName().equals(fileName)) {
                                    LitePal.deleteAll(DisBean.class, "disName = ?", bean.getFileName());
                                    initData();
                                    if (bean.isSync()) {
                                        FileUtils.deleteFile(bean.getFilePath());
                                    }
                                    File file = new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".pcm");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    if (bean.isTransfer()) {
                                        FileUtils.deleteFile(bean.getResultPath());
                                        FileUtils.deleteFile(bean.getJsonPath());
                                    }
                                    String infoPath1 = Constant.LOCAL_OTG_PATH + "/syncInfo.txt";
                                    String info = FileUtils.readTxtContent(infoPath1);
                                    if (bean.isSync() && info.contains("\n")) {
                                        String[] addressList = info.split("\n");
                                        for (String s1 : addressList) {
                                            Logger.info(TAG, "deleteAllFile: 文件第定位信息地址" + s1);
                                            if (s1.contains(bean.getFileName())) {
                                                Logger.error(TAG, "deleteAllFile: 删除位置信息");
                                                FileUtils.writeText(infoPath1, info.replace(s1 + "\n", ""));
                                                break;
                                            }
                                        }
                                    }
                                    // The matched entry and the head of selectList are removed
                                    // together, since deleteRecordFile sends the delete for
                                    // selectList.get(0).
                                    mSyncFileList.remove(i);
                                    selectList.remove(0);
                                    break;
                                }
                            }
                        }
                        syncFileAdapter.setSync(mSyncFileList);
                        // More files left: after 500 ms the next delete is sent. The reply arrives
                        // back here, so each delete waits for the previous one to be answered.
                        if (selectList.size() > 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            deleteRecordFile();
                        } else {
                            Tool.showToast(getActivity(), getString(R.string.delete_success));
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Tool.showToast(getActivity(), getString(R.string.delete_error));
                    }
                    break;
                // When the recorder turns its Bluetooth off, only the progress tick is stopped.
                case "21":
                    if (rr[2].equals("08")) {
                        if (rr[3].equals("03")) {
                            Logger.error(TAG, "syncStatus: 录音笔主动关闭蓝牙");
                            mHandler.removeMessages(10);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Time of the last position report ("15"), used only for logging at stop.
     */
    private long tTime = 0;

    /**
     * Zero-pads 0 to 9 to two digits, for example 5 gives "05"; other values, including negatives
     * and values of 10 or more, are returned as they are.
     */
    private String checkTime(int time) {
        if (time >= 0 && time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Status 2 (disconnect): an active sync is ended locally, search and edit mode are closed, the
     * breakpoint is saved, and the list is reloaded if the screen is in front. Status 4 empties
     * the list and shows the refresh hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt bt) {
        switch (bt.status) {
            case 2:
                Logger.error(TAG, "updateBtStatus: 蓝牙断开");
                if (playStatus != 0) {
                    playStatus = 0;
                    mHandler.removeMessages(10);
                    if (!Tool.isBaiduRec(from)) {
                        stopRec();
                    } else {
                        // On disconnect, the MyRecognizer path is stopped with stop(), whereas the
                        // pause and stop replies use stop2().
                        myRecognizer.stop();
                        close();
                    }
                    getActivity().sendBroadcast(new Intent("conn_disDevice"));
                }
                cancelSearch();
                if (syncFileAdapter.isEdit()) {
                    syncFileAdapter.setEdit(false);
                    syncFileAdapter.selectAll(false);
                }
                if (playDisBean != null) {
                    playDisBean.setRecText(new Gson().toJson(lyricsArrayList));
                    playDisBean.setTranText(en_resultStr.toString());
                    playDisBean.setSyncPro(pro);
                    Logger.error(TAG, "updateBtStatus: 保存断点信息" + playDisBean.getDisName() + "==识别" + new Gson().toJson(lyricsArrayList));
                    playDisBean.saveOrUpdate("disName = ?", playDisBean.getDisName());
                    initData();
                }
                if (isResume) {
                    refreshSync();
                }
                break;
            case 4:
                mSyncFileList.clear();
                syncFileAdapter.setSync(mSyncFileList);
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(R.string.sync_update_refresh);
                break;
        }
    }

    /**
     * The lyrics JSON is written on every call, even when empty. The plain transcript is written
     * only when the text is not blank. It holds the lines, a separator with the language indices
     * (for from 0 and to 1 it is "0=====译文=====1" between blank lines), and the translation if
     * translation is enabled.
     */
    private void saveSyncTxt() {
        String result = new Gson().toJson(lyricsArrayList);
        Logger.error(TAG, "同步结束--> result：" + result);
        FileUtils.writeText(lyricsFilePath, result);
        String content = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tran = en_resultStr.toString();
        if (!TextUtils.isEmpty(content)) {
            Logger.error(TAG, "saveAllTxt: 保存到" + syncTxtPath);
            StringBuilder builder = new StringBuilder();
            builder.append(content);
            builder.append("\n\n" + from + "=====译文=====" + to + "\n\n");
            if (!TextUtils.isEmpty(tran) && SharedPreferencesUtils.getRecTran()) {
                builder.append(tran);
            }
            FileUtils.writeText(syncTxtPath, builder.toString());
        }else {
            Logger.error(TAG, "saveSyncTxt: 内容为空");
        }
    }


    boolean isSearch = false;

    /**
     * Toolbar actions. Search and edit open only when the list has entries; the sync button leaves
     * edit and search mode before refreshing from the recorder.
     */
    @OnClick({R.id.searchFile, R.id.tv_all, R.id.tv_cancel, R.id.edit_file, R.id.sync_bt, R.id.cancelSearch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancelSearch:
                cancelSearch();
                break;
            case R.id.searchFile:
                if (mSyncFileList.size() > 0) {
                    setListColor(true);
                    toSearch();
                }
                break;
            case R.id.tv_all:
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
            case R.id.edit_file:
                if (mSyncFileList.size() > 0) {
                    syncFileAdapter.setEdit(true);
                    syncFileAdapter.selectAll(false);
                    // The dialog's second argument tells it whether the recorder is disconnected.
                    // Item 1 deletes local copies. The other item deletes on the recorder, but
                    // only for one file or all of them.
                    bottomDialog.showDialog(new BottomDialog2.OnClickListener() {
                        @Override
                        public void onPopItemClick(int j) {
                            selectList = syncFileAdapter.getSelectList();
                            if (selectList.size() == 0) {
                                Tool.showToast(getActivity(), getString(R.string.please_select_file));
                                return;
                            }
                            Logger.error(TAG, "onPopItemClick: " + selectList.size());
                            if (j == 1) {
                                deleteAllFile(getString(R.string.delete_select_file), false);
                            } else {
                                if (selectList.size() == 1 || syncFileAdapter.isAll()) {
                                    deleteAllFile(getString(R.string.delete_select_device_file), true);
                                } else {
                                    Tool.showToast(getActivity(), getString(R.string.sync_delete_info));
                                }
                            }
                        }
                    }, !Constant.isConnected);
                }
                break;
            case R.id.sync_bt:
                if (syncFileAdapter.isEdit()) {
                    syncFileAdapter.setEdit(false);
                    syncFileAdapter.selectAll(false);
                }
                cancelSearch();
                refreshSync();
                break;
        }
    }

    /**
     * After confirmation, there are three paths. A device delete of all files sends one bulk
     * command with a 5 s timeout (16). A device delete of one file uses the per-file chain in
     * deleteRecordFile. A local delete uses deleteLocalFile.
     */
    private void deleteAllFile(String content, boolean isDelete) {
        if (selectList != null && selectList.size() > 0) {
            messageShowDialog.showDialog(content, getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    if (isDelete) {
                        loadingDialog.showLoading(getString(R.string.delete_loading));
                        if (syncFileAdapter.isAll()) {
                            Logger.error(TAG, "doSure: 删除所有录音笔中文件");
                            mHandler.sendEmptyMessageDelayed(16, 5000);
                            sendBtMsg("AE 11 01 00 00 10 00 BF");
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendBtMsg("AE 11 03 00 00 12 00 BF");
                        } else {
                            deleteRecordFile();
                        }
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
     * Sends the delete for the head of selectList on a background thread, after the fixed command
     * and 300 ms. The 5 s timeout (16) closes the dialog if the reply never comes; case "16" in
     * syncStatus removes it and continues the chain.
     */
    private void deleteRecordFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(16, 5000);
                try {
                    sendBtMsg("AE 11 01 00 00 10 00 BF");
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (selectList.get(0) != null) {
                        sendBtMsg(selectList.get(0).getDeleteFileMsg());
                    } else {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes local files for the selected synced entries on a background thread, then posts the
     * toast and list refresh to the main thread.
     */
    private void deleteLocalFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String infoPath = Constant.LOCAL_OTG_PATH + "/syncInfo.txt";
                String info = FileUtils.readTxtContent(infoPath);
                for (SyncBean bean : selectList) {
                    if (bean.isSync()) {
                        FileUtils.deleteFile(bean.getFilePath());
                        if (bean.isTransfer()) {
                            FileUtils.deleteFile(bean.getResultPath());
                            FileUtils.deleteFile(bean.getJsonPath());
                        }
                        // When the selection covers the whole list, the location file is deleted
                        // outright; otherwise only the lines of the selected files are removed.
                        if (selectList.size() == mSyncFileList.size()) {
                            if (new File(infoPath).exists()) {
                                new File(infoPath).delete();
                            }
                        } else {
                            if (bean.isSync()) {
                                if (info.contains("\n")) {
                                    String[] addressList = info.split("\n");
                                    for (String s : addressList) {
                                        Logger.info(TAG, "deleteAllFile: 文件第定位信息地址" + s);
                                        if (s.contains(bean.getFileName())) {
                                            Logger.error(TAG, "deleteAllFile: 删除位置信息");
                                            FileUtils.writeText(infoPath, info.replace(s + "\n", ""));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The toast and the refresh run on the main thread once the deletes are done.
                mHandler.post(new Runnable() {
                    // fileList is null once the view is unbound, so the toast and refresh are
                    // skipped if the fragment was torn down meanwhile.
                    @Override
                    public void run() {
                        if (fileList == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                        if (Constant.isConnected) {
                            new updateSyncTask().execute();
                        } else {
                            refreshSync();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adapter callback when edit mode starts or ends. Ending it restores the toolbar, closes the
     * bottom dialog, and shows the empty text when a connected list holds a single entry.
     */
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
            if (mSyncFileList.size() == 1 && Constant.isConnected) {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(R.string.device_no_file);
            }
        }
    }

    /**
     * Adapter callback that flips the label between select all and select none.
     */
    @Override
    public void selectAll(boolean isAll) {
        if (isAll) {
            tvAll.setText(getString(R.string.tv_none));
        } else {
            tvAll.setText(getString(R.string.tv_all));
        }
    }

    /**
     * Swaps the title bar for the search bar and focuses the field. The keyboard is toggled 200 ms
     * later from a Timer thread, after which the timer cancels itself.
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
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }
    }

    /**
     * Does nothing unless a search is open. Clearing the text also fires onTextChanged, which
     * restores the full list.
     */
    private void cancelSearch() {
        if (isSearch) {
            isSearch = false;
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            setListColor(false);
            closeSoftInput();
        }
    }

    /**
     * true shows the recordView overlay, false hides it.
     */
    private void setListColor(boolean bool) {
        if (bool) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * Returning false leaves the editor's default action handling in place after the keyboard is
     * hidden.
     */
    private TextView.OnEditorActionListener EnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                //隐藏键盘
                Logger.info("---", "回车键操作执行");
                closeSoftInput();
            }
            return false;
        }
    };


    /**
     * 强制隐藏软键盘
     */
    public void closeSoftInput() {
        // Hides the keyboard using the window token of the activity's decor view, so it works
        // whichever field has focus.
        InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Empty text restores the full list. Otherwise, entries whose isNone() is false are kept if
     * the text matches, and the adapter also gets the text via setSyncItemInput. With no match,
     * the no-result text is shown.
     */
    private void updateListUI(String editString) {
        List<SyncBean> syncTempList = new ArrayList<>();
        if (TextUtils.isEmpty(editString)) {
            if (mSyncFileList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncFileAdapter.setSync(mSyncFileList);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(R.string.no_search_file);
            }
        } else {
            for (int i = 0; i < mSyncFileList.size(); i++) {
                if (mSyncFileList.get(i).isNone()) continue;
                String fileName = mSyncFileList.get(i).getFileName();
                String text = mSyncFileList.get(i).getContent();
                // Matches are case-sensitive substring checks on the file name, on the transcript
                // content, on PinyinUtils.getFirstSpell of the name (as is, lowered and uppered)
                // and on PinyinUtils.getPingYin of the name.
                if (fileName.contains(editString) || (!TextUtils.isEmpty(text) && text.contains(editString)) || PinyinUtils.getFirstSpell(fileName).contains(editString) || PinyinUtils.getFirstSpell(fileName).toLowerCase().contains(editString) || PinyinUtils.getFirstSpell(fileName).toUpperCase().contains(editString) || PinyinUtils.getPingYin(fileName).contains(editString)) {
                    syncTempList.add(mSyncFileList.get(i));
                }
            }
            Logger.error(TAG, "updateListUI: 刷新界面");
            if (syncTempList.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                noFile.setVisibility(View.GONE);
                syncFileAdapter.setSync(syncTempList);
                syncFileAdapter.setSyncItemInput(syncTempList, editString);
            } else {
                fileList.setVisibility(View.GONE);
                noFile.setVisibility(View.VISIBLE);
                noFile.setText(R.string.no_search_file);
            }
        }
    }


    @Override
    public void onSpeechInit(int result) {
        if (result == 0) {
            Logger.error(TAG, "onSpeechInit: 初始化成功");
        }
    }

    @Override
    public void onSpeechStart() {
        Logger.error(TAG, "onSpeechStart: 开始识别");
    }

    /**
     * Engine results are posted to mHandler, so list and text updates happen on the main thread: a
     * finished sentence as 1002, a partial result as 1001.
     */
    @Override
    public void onSpeechResult(String message, boolean isOneSentence) {
        Message mes = new Message();
        mes.obj = message;
        if (isOneSentence) {
            mes.what = 1002;
        } else {
            mes.what = 1001;
        }
        mHandler.sendMessage(mes);
    }

    /**
     * Reads errId from the JSON error. One code shows the auth_error text. Another also clears
     * Constant.haveAuth, sets isAuthError and asks for authorization, so AUTH_SUCCESS later
     * rebuilds the engine. Any other code is shown with its number. Afterwards 400 ends an active
     * sync. Text without errId, or text that is not JSON, throws JSONException and sends nothing.
     */
    @Override
    public void onError(String s) {
        Logger.error(TAG, "onError:识别异常" + s);
        try {
            JSONObject object = new JSONObject(s);
            String errIdStr = object.getString("errId");
            if (!TextUtils.isEmpty(errIdStr)) {
                if (errIdStr.equals("70629")) {
                    Tool.showToast(getActivity(), getString(R.string.auth_error));
                } else if (errIdStr.equals("72150")) {
                    Tool.showToast(getActivity(), getString(R.string.identify_error2));
                    Constant.haveAuth = false;
                    isAuthError = true;
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                } else {
                    Tool.showToast(getActivity(), getString(R.string.network_instability2) + errIdStr);
                }
            }
            mHandler.sendEmptyMessage(400);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends 401, which shows a toast and ends an active sync.
     */
    @Override
    public void onSpeechError() {
        Logger.error(TAG, "onError:解析异常");
        mHandler.sendEmptyMessage(401);
    }

    @Override
    public void onResultDataReceived(byte[] buffer, int offset) {

    }

    @Override
    public void onRawDataReceived(byte[] buffer, int offset) {

    }

    /**
     * RecordThread's callback; reads with no bytes are skipped. It expects mEngine to exist, which
     * startRec ensures before the thread starts.
     */
    @Override
    public void sendAudioStream(byte[] bytesAudio, int sizeRead) {
        if (sizeRead > 0) {
            mEngine.feedData(bytesAudio, sizeRead);
        }
    }

    /**
     * Translation results from the presenter, requested in case 1002, are appended to the running
     * translation and sent to the play screen.
     */
    @Override
    public void onSuccess(int type, boolean isFinal, String result) {
        en_resultStr.append(result);
        EventBus.getDefault().post(new Event.RecSendMsg(1000, en_resultStr.toString()));
    }

    /**
     * Only code 1002 shows the translation error; other codes are ignored.
     */
    @Override
    public void onError(ApiException e) {
        if (e.getCode() != 1001 && e.getCode() == 1002) {
            Tool.showToast(getActivity(), getString(R.string.tran_error));
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onGoogleError() {

    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onTts(String s) {

    }


    //同步文件

    private class updateSyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Rechecks the listed entries against local files in the background. source keeps the list
         * object that was current at start; syncList is a copy to iterate. The entries inside are
         * the same objects, so their flags change in place.
         */
        private List<SyncBean> source;
        private List<SyncBean> syncList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            source = mSyncFileList;
            syncList = new ArrayList<>(source);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The local name shadows the field, so the loop below works on the copy, not on the
            // fragment's list.
            List<SyncBean> mSyncFileList = syncList;
            if (mSyncFileList.size() > 0) {
                for (int i = 0; i < mSyncFileList.size(); i++) {
                    SyncBean bean = mSyncFileList.get(i);
                    // Same breakpoint merge as in syncStatus. With no rows at all, every entry
                    // loses its resumable flag and breakpoint.
                    if (mDisSyncList.size() > 0) {
                        for (DisBean bean1 : mDisSyncList) {
                            File wavFile = new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".pcm");
                            if (bean1.getDisName().equals(bean.getFileName()) && wavFile.exists()) {
                                Logger.error(TAG, "doInBackground: 断点文件存在" + bean.getFileName());
                                bean.setDisPause(true);
                                bean.setDisBean(bean1);
                                mSyncFileList.set(i, bean);
                            } else if (bean.isDisPause() && !wavFile.exists()) {
                                Logger.error(TAG, "doInBackground: 断点文件不存在，删除数据库文件信息" + bean.getFileName());
                                bean.setDisPause(false);
                                bean.setDisBean(bean1);
                                mSyncFileList.set(i, bean);
                                LitePal.deleteAll(DisBean.class, "disName = ?", bean.getFileName());
                                initData();
                            }
                        }
                    } else {
                        bean.setDisPause(false);
                        bean.setDisBean(null);
                    }
                    File wavFile = new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".wav");
                    // A finished WAV means the file is synced, so it clears the resumable flag
                    // even when a breakpoint row exists.
                    if (wavFile.exists()) {
                        bean.setSync(true);
                        bean.setDisPause(false);
                        long time = AudioUtil.getAudioFileReaderByFilePath(wavFile.getPath()).read(wavFile).getDuration();
                        if (time == 0) {
                            MediaPlayer mp = new MediaPlayer();
                            try {
                                mp.setDataSource(wavFile.getPath());
                                mp.prepare();
                            } catch (IOException e) {
                                Logger.error(TAG, "doInBackground: 播放异常" + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                            time = mp.getDuration();
                            mp.release();
                        }
                        bean.setDesTime(Tool.toPlayTime(time));
                        bean.setFilePath(wavFile.getPath());
                        String info = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/syncInfo.txt");
                        String[] addressList = info.split("\n");
                        String name = wavFile.getName();
                        for (String s : addressList) {
                            Logger.info(TAG, "doInBackground: 文件第定位信息地址" + s);
                            if (s.contains(name) && s.contains("=")) {
                                String[] values = s.split("=");
                                bean.setCity(values[values.length - 1]);
                                Logger.info(TAG, "doInBackground: 添加位置信息");
                            }
                        }
                        name = name.substring(0, name.lastIndexOf("."));
                        File txtFile = new File(Constant.mLocalPath + name + ".txt");
                        if (txtFile.exists()) {
                            bean.setTransfer(true);
                            bean.setResultPath(txtFile.getPath());
                            String txtContent = FileUtils.readTxtContent(txtFile.getPath());
                            bean.setContent(txtContent);
                        }
                        bean.setCheck(false);
                        File jsonFile = new File(Constant.mJsonPath + name + ".txt");
                        if (jsonFile.exists()) {
                            bean.setJsonPath(jsonFile.getPath());
                            String text = FileUtils.readTxtContent(jsonFile.getPath());
                            Logger.info(TAG, "doInBackground--> text:" + text);
                            Gson gson = new Gson();
                            bean.setLyricsList(gson.fromJson(text, new TypeToken<List<Lyrics>>() {
                            }.getType()));
                        } else {
                            bean.setJsonPath("");
                            bean.setLyricsList(null);
                        }
                    } else {
                        // Without a WAV the entry counts as neither synced nor transcribed. A
                        // resumable flag whose partial .pcm has gone is cleared, and its row
                        // deleted.
                        bean.setSync(false);
                        bean.setTransfer(false);
                        if (bean.isDisPause() && !new File(Constant.mSyncAudioPath + "/" + bean.getFileName() + ".pcm").exists()) {
                            bean.setDisPause(false);
                            LitePal.deleteAll(DisBean.class, "disName = ?", bean.getFileName());
                        }
                    }
                    mSyncFileList.set(i, bean);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Results are published only if the view is still bound, the fragment's list is still
            // the object captured in onPreExecute, and it has entries. A refresh that replaced the
            // list meanwhile makes this run a no-op.
            if (fileList != null && source == SyncFragment.this.mSyncFileList && source.size() > 0) {
                Message message = new Message();
                message.what = 20;
                message.obj = source;
                mHandler.dispatchMessage(message);
            }
        }
    }
}
