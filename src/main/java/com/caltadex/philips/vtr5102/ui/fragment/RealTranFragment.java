/*
 * Runs a live speech-to-text session with optional translation, showing recognized sentences as
 * list rows and the running text in two editors. Audio goes to one of two recognizers picked by
 * Tool.isBaiduRec(from): MyRecognizer, whose listener is handed mHandler, or the cloud realtime
 * engine, which gets PCM from RecordThread through sendAudioStream and reports back through
 * onSpeechResult and onError. Sessions start and stop on the record button, on recorder-device
 * broadcasts, on connectivity changes and on EventBus Bluetooth events, all of which read and
 * write static flags in Constant such as isSpeech, isRecord and isPause. Engine callbacks become
 * mHandler messages, so text assembly, row breaking, the one-hour timer and error handling all
 * happen in handleMessage. A session needs its file paths first (createFilePath or the
 * START_RECORD branch), then initOutputSteam, then startRec; stopping goes through stopRec, then
 * saveAllTxt and, on the MyRecognizer path, close and pcmToWav.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.sbc.RecordThread;
import com.caltadex.philips.vtr5102.sbc.sdk.AILASRRealtimeListenerImpl;
import com.caltadex.philips.vtr5102.speech.manager.MessageStatusRecogListener;
import com.caltadex.philips.vtr5102.speech.manager.MyRecognizer;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.tool.audio.AudioRecordFunc;
import com.caltadex.philips.vtr5102.ui.SbcPlayRecordActivity;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.adapter.AudioInfoAdapter;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.view.TranDialog;
import com.caltadex.tranlibrary.base.TBaseFragment;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the cloud engine's listener, through the AILASRRealtimeListenerImpl wrapper built in
 * initRealtimeASR, and as RecordThread's audio sink. Most engine callbacks are only turned into
 * mHandler messages here, so the view work happens inside handleMessage.
 */
public class RealTranFragment extends TBaseFragment<TranPresenter> implements AILASRRealtimeListenerImpl.OnASRRealtimeListener, RecordThread.OnSendAudioStream {
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ed_result)
    EditText edResult;
    @BindView(R.id.tran_img)
    ImageView tranImg;
    @BindView(R.id.tv_log)
    TextView tvLog;
    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.tv_to)
    TextView tvTo;
    @BindView(R.id.tran_setting)
    TextView tranSetting;
    @BindView(R.id.tran_layout)
    LinearLayout tranLayout;
    @BindView(R.id.tran_result)
    EditText tranResult;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Set in onCreateView and released last in onDestroyView, after the save that still reads
     * edResult.
     */
    Unbinder unbinder;
    private final String TAG = "RealTranFragment";
    private LoadingDialog loadingDialog;     //加载弹窗
    private TranDialog tranDialog;     //翻译设置弹窗
    private String[] recLangs;
    private String[] tranLangs;
    private String[] tranLangValue;
    private MyReceiver mReceiver;
    /**
     * Whether finished sentences are sent for translation in message 1002 and whether tranLayout
     * is shown. It is reloaded from SharedPreferences in init, onHiddenChanged and
     * onActivityResult, and set from the dialog in onSureClick.
     */
    private boolean isTran = false;
    private SheetDialog mSheetDialog;     //语言选择弹窗
    /**
     * Every finished sentence of the session, appended in message 1002 and shown in edResult.
     * startRec replaces it with an empty builder.
     */
    private StringBuilder resultStr = new StringBuilder();     //语音识别最终结果
    /**
     * Translated text as shown in tranResult. Message 11 rebuilds it from tranMap, while onSuccess
     * and the item == -1 case append to it.
     */
    private StringBuilder en_resultStr = new StringBuilder();     //翻译最终结果
    private String lastResult; //保存上次识别结果
    /**
     * Static, so other classes can read it. Here it is only written: true when the record button
     * starts a session, false when it stops one.
     */
    public static boolean isReal = false;     //是否开启实时翻译
    /**
     * Translations keyed by the "item" number carried in message 11. A TreeMap iterates keys in
     * ascending order, so text arriving as key 2 and then key 1 is still shown as 1 followed by 2.
     */
    private TreeMap<Integer, String> tranMap = new TreeMap<>();    //翻译中间结果
    /**
     * Index into recLangs. It also picks the recognizer through Tool.isBaiduRec, the pid in inFile
     * and the language resource in startSbcRec.
     */
    private int from = 0;     //语音识别语言
    /**
     * Index shared by tranLangs (display names) and tranLangValue (values passed to the
     * presenter), so both arrays must line up entry for entry.
     */
    private int to = 0;     //翻译语言
    private MyRecognizer myRecognizer;
    /**
     * These three paths all come from AudioFileFunc.AUIO_NAME, set in createFilePath or in the
     * START_RECORD branch, and saveAllTxt, shareFile and the edit screen read them.
     */
    private String audioFilePath = "";     //当前音频文件路径
    private String allFilePath = "";     //当前文件路径
    private String lyricsFilePath = "";     //json保存文件
    private AudioInfoAdapter audioInfoAdapter;
    /**
     * One Lyrics row per displayed line. The last row is the line still being recognized, and
     * messages 1001 to 1003 overwrite or append to it. The adapter is built with this list, and
     * onActivityResult swaps in a new one through notify.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();     //语音数据集合
    /**
     * Blink phase for tvLog, flipped between 0 and 1 by message 0 once a second.
     */
    private int isCount = 0;    //定时器，实现ui变化效果
    private String tempResult;     //当前句的识别结果
    /**
     * Outcome of the last text-file write in saveAllTxt; start() resets it to false.
     */
    boolean isSuccess = false;
    private AICloudLASRRealtimeEngine mEngine;
    /**
     * Count of recognizer error codes handled in message 4. Once it passes 3 the session stops and
     * the count returns to 0; START_REC also resets it.
     */
    private int error_count = 0;     //记录百度识别错误次数
    /**
     * Puts a hint back whenever edResult is emptied. The hint text depends on whether a session is
     * running, read from Constant.isSpeech at that moment.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.info(TAG, "beforeTextChanged: ");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.info(TAG, "onTextChanged: ");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.info(TAG, "afterTextChanged: ");
            if (TextUtils.isEmpty(s.toString())) {
                if (Constant.isSpeech) {
                    edResult.setHint(R.string.speak_hint);
                } else {
                    edResult.setHint(R.string.open_tran_hint);
                }
            }
        }
    };
    /**
     * Audio capture thread for the cloud engine path only. startRecord replaces it and stopRecord
     * or STOP_REC clears it to null.
     */
    private RecordThread recordThread;     //自定义录音线程，采集启元实时翻译语音数据

    /**
     * Binds views, registers for EventBus, requests permissions and builds state. The receiver is
     * registered last so its callbacks can rely on init having created myRecognizer, the dialogs
     * and the language arrays.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_real_tran_fragment_p, null);
        unbinder = ButterKnife.bind(this, inflate);
        EventBus.getDefault().register(this);
        //权限
        initPermission();
        // Clears the stored translation switch before init reads it, so a fresh view starts with
        // tranLayout hidden until the user turns translation back on.
        SharedPreferencesUtils.saveRecTran(false);
        init();
        initReceiver();
        return inflate;
    }

    /**
     * Each time the fragment is shown again, the stored language and translation settings are
     * reloaded. When no session is running the old text and rows are also cleared. from and to are
     * used directly as array indexes, so stored values must stay in range of the resource arrays.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A running session keeps its text and rows; only an idle view is reset to the empty
            // editor with the start hint.
            if (!Constant.isSpeech) {
                edResult.setText("");
                tranResult.setText("");
                //初始化集合
                lyricsArrayList.clear();
                tvLog.setVisibility(View.GONE);
                edResult.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                edResult.setHint(getString(R.string.open_tran_hint));
            }
            isTran = SharedPreferencesUtils.getRecTran();
            if (!isTran) {
                tranLayout.setVisibility(View.GONE);
            } else {
                tranLayout.setVisibility(View.VISIBLE);
            }
            from = SharedPreferencesUtils.getFromLan();
            to = SharedPreferencesUtils.getToLan();
            tvFrom.setText(recLangs[from]);
            tvTo.setText(tranLangs[to]);
            //初始化弹窗
            tranDialog.setRecText(recLangs[from]);
            tranDialog.setTranText(tranLangs[to]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error(TAG, "onResume: ");
    }

    /**
     * 启元实时翻译初始化
     */
    private void initRealtimeASR() {
        //关闭本地vad
        AICloudASRConfig aiCloudASRConfig = new AICloudASRConfig();
        // The engine is created and initialized here. This runs lazily from startSbcRec, from the
        // network branch of MyReceiver when authorized and mEngine is null, and again after
        // AUTH_SUCCESS if onError saw the re-authorization code.
        aiCloudASRConfig.setLocalVadEnable(false);
        mEngine = AICloudLASRRealtimeEngine.createInstance();
        mEngine.init(new AILASRRealtimeListenerImpl(this));
    }

    /**
     * One-time setup shared by the whole fragment. mPresenter must exist before refreshTran or
     * message 1002 call tranText, and the language arrays must be loaded before any index lookup
     * by from or to.
     */
    private void init() {
        mPresenter = new TranPresenter(this);
        //初始化弹窗
        mSheetDialog = new SheetDialog(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        tranDialog = new TranDialog(getActivity());
        //初始化百度识别
        MessageStatusRecogListener listener = new MessageStatusRecogListener(mHandler, true);
        myRecognizer = new MyRecognizer(getActivity(), listener);
        //初始化数据
        tranLangValue = getActivity().getResources().getStringArray(R.array.tran_lang_value);
        recLangs = getActivity().getResources().getStringArray(R.array.rec_language);
        tranLangs = getActivity().getResources().getStringArray(R.array.gen_language);
        isTran = SharedPreferencesUtils.getRecTran();
        if (!isTran) {
            tranLayout.setVisibility(View.GONE);
        } else {
            tranLayout.setVisibility(View.VISIBLE);
        }
        from = SharedPreferencesUtils.getFromLan();
        to = SharedPreferencesUtils.getToLan();
        tvFrom.setText(recLangs[from]);
        tvTo.setText(tranLangs[to]);
        //初始化弹窗
        tranDialog.setRecText(recLangs[from]);
        tranDialog.setTranText(tranLangs[to]);
        //初始化
        edResult.addTextChangedListener(watcher);
        // The adapter is built on lyricsArrayList, and later rows are updated in place through
        // updateProgressPartly or all at once through notify.
        audioInfoAdapter = new AudioInfoAdapter(getActivity(), lyricsArrayList);
        audioInfoAdapter.setEditCallBack(null);
        listview.setAdapter(audioInfoAdapter);
    }

    /**
     * Listens for recorder-device start/stop actions, call pause/resume actions, the
     * re-authorization result and connectivity changes. It is registered on the activity, so
     * onDestroyView has to unregister it there.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.vtr5102.START_RECORD");
        filter.addAction("com.caltadex.philips.vtr5102.START_REC");
        filter.addAction("com.caltadex.philips.vtr5102.STOP_RECORD");
        filter.addAction("com.caltadex.philips.vtr5102.STOP_REC");
        filter.addAction("com.caltadex.philips.vtr5102.STOP_REC2");
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }


    /**
     * Drives the session from outside events. The start actions call startRec or start, and the
     * stop actions use the same stop sequence as the rest of the file.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.caltadex.philips.vtr5102.AUTH_SUCCESS".equals(action)) {
                // isAuthError is set only by onError after the re-authorization code, so a
                // successful authorization rebuilds the engine only when that path asked for it.
                if (isAuthError) {
                    isAuthError = false;
                    initRealtimeASR();
                }
            } else if ("com.caltadex.philips.vtr5102.START_REC".equals(action)) {
                //实时翻译录音开启，电话挂断
                if (Constant.isSpeech) {
                    Logger.error(TAG, "onReceive: 挂断电话恢复，实时翻译");
                    // Resumes after a call. Unlike startRec, this path keeps the existing text,
                    // rows and counters. It restarts the per-second timer at once, restarts
                    // whichever recognizer `from` selects and redraws the active state through
                    // start().
                    mHandler.sendEmptyMessage(100);
                    error_count = 0;
                    //开始识别
                    if (Tool.isBaiduRec(from)) {
                        myRecognizer.start(inFile());
                    } else {
                        startSbcRec();
                    }
                    start();
                }
            } else if ("com.caltadex.philips.vtr5102.STOP_REC".equals(action)) {
                //实时翻译，电话响起
                if (Constant.isSpeech) {
                    Logger.error(TAG, "onReceive: 打电话暂停翻译");
                    // Pauses for an incoming call. Constant.isSpeech is left true on purpose, so
                    // the later START_REC branch still sees a running session and resumes it.
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(1000);
                    mHandler.removeMessages(0);
                    tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off_2));
                    tvLog.setVisibility(View.VISIBLE);
                    Tool.showToast(getActivity(), getString(R.string.phone_pause));
                    tvLog.setText(R.string.phone_pause);
                    //停止识别
                    if (Tool.isBaiduRec(from)) {
                        myRecognizer.stop2();
                    } else {
                        // For the cloud path the engine request is cancelled and the capture
                        // thread is stopped and dropped, so the resume branch builds a fresh one
                        // through startSbcRec.
                        mEngine.cancel();
                        if (recordThread != null) {
                            recordThread.stopRecord(true);
                            recordThread = null;
                        }
                    }
                }
            } else if ("com.caltadex.philips.vtr5102.STOP_REC2".equals(action)) {
                //手机音频关闭
                if (Constant.isSpeech) {
                    Logger.error(TAG, "onReceive:手机音频关闭");
                    // Phone audio closed. Order matters: the flag is cleared, recognition stops,
                    // the text is saved, and only then is the raw stream closed and converted to
                    // WAV, which applies only when initOutputSteam opened it for the MyRecognizer
                    // path.
                    Constant.isSpeech = false;
                    stopRec(getString(R.string.tv_stop_rec));
                    Tool.showToast(getActivity(), getString(R.string.tv_stop_rec));
                    saveAllTxt();
                    if (Tool.isBaiduRec(from)) {
                        close();
                        //pcm转wav
                        AudioRecordFunc.getInstance().pcmToWav();
                    }
                    //录音笔或者手机处于录音状态，发送停止录音
                    if (Constant.isRecord || Constant.isPause) {
                        // The recorder device is told to stop only when it is recording or paused.
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                    }
                } else {
                    // With no session running, a phone recording still in progress is stopped and
                    // the device is told to stop as well.
                    if (Constant.isRecord) {
                        AudioRecordFunc.getInstance().stopRecord();
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                    }
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //判断网络是否可用
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo can be null when no network exists, so that case falls into
                // the no-network branch below.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    Logger.error(TAG, "检查到网络");
                    // Builds the engine as soon as the network returns, if authorization is
                    // already in place and no engine exists yet.
                    if (Constant.haveAuth && mEngine == null) {
                        Logger.error(TAG, "onReceive: 去初始化");
                        initRealtimeASR();
                    }
                } else {
                    Logger.error(TAG, "无网络");
                    // Losing the network during a session runs the same stop, save and convert
                    // steps as STOP_REC2, with the no-network text as the log line and no toast.
                    if (Constant.isSpeech) {
                        Constant.isSpeech = false;
                        stopRec(getString(R.string.no_network));
                        saveAllTxt();
                        if (Tool.isBaiduRec(from)) {
                            close();
                            //pcm转wav
                            AudioRecordFunc.getInstance().pcmToWav();
                        }
                        //录音笔或者手机处于录音状态，发送停止录音
                        if (Constant.isRecord || Constant.isPause) {
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                        }
                    }
                }
            } else if ("com.caltadex.philips.vtr5102.START_RECORD".equals(action)) {
                //录音笔开启录音，重新生成文件路径
                allFilePath = Constant.mResultAudioPath + AudioFileFunc.AUIO_NAME + ".txt";
                // The device has confirmed recording. These paths are built from the current
                // AUIO_NAME without calling AudioRecordFunc.initFile, unlike createFilePath. The
                // stream is opened before startRec so raw audio has a destination from the first
                // message 1006.
                audioFilePath = Constant.mLocalAudioPath + "/" + AudioFileFunc.AUIO_NAME + ".wav";
                lyricsFilePath = Constant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
                Logger.error(TAG, "onReceive: 录音笔返回成功，开启实时翻译" + allFilePath);
                //启动输出流
                initOutputSteam();
                startRec();
            } else if ("com.caltadex.philips.vtr5102.STOP_RECORD".equals(action)) {
                //录音笔结束录音
                if (Constant.isSpeech) {
                    // The device stopped recording: the session is stopped and saved, and on the
                    // MyRecognizer path the raw stream is closed and converted.
                    Logger.error(TAG, "onReceive: 录音笔结束录音，停止翻译");
                    Constant.isSpeech = false;
                    stopRec(getString(R.string.tv_stop_rec));
                    Tool.showToast(getActivity(), getString(R.string.tv_stop_rec));
                    saveAllTxt();
                    if (Tool.isBaiduRec(from)) {
                        close();
                        //pcm转wav
                        AudioRecordFunc.getInstance().pcmToWav();
                    }
                } else {
                    Logger.error(TAG, "onReceive: 未打开实时翻译");
                }
            }
        }
    }


    /**
     * 构建百度输入参数
     */
    private Map<String, Object> inFile() {
        // Builds the start parameters for MyRecognizer. The LinkedHashMap keeps the keys in
        // insertion order. pid is chosen by `from`: 0, 1 and 2 each have their own value and every
        // other index gets the last one, so from = 3 gives 16372.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        /**
         * 关闭音量反馈
         */
        params.put("accept-audio-volume", false);
        /**
         * 开启音频数据输出
         */
        params.put("accept-audio-data", true);
        params.put("vad", "dnn");
        params.put("decoder", 0);
        params.put("vad.endpoint-timeout", 0); // 长语音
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
     * 部分更新
     */
    private void updateProgressPartly(String result, int position) {
        // Turns an adapter position into a child index of the visible list. With first visible 5
        // and position 7, child 2 is updated. A negative index means the row is scrolled above the
        // view and is skipped.
        int index = position - listview.getFirstVisiblePosition();
        if (index >= 0) {
            View view = listview.getChildAt(index);
            audioInfoAdapter.updateView(view, result);
        }
    }

    /**
     * 滚动到最后一行
     */
    private void scrollListView() {
        // Returns early on an empty list, because otherwise the selection index would be -1.
        if (lyricsArrayList.size() == 0) {
            return;
        }
        if (listview.getLastVisiblePosition() < lyricsArrayList.size()) {
            listview.setSelection(lyricsArrayList.size() - 1);
        }
    }


    /**
     * One handler for five buttons. For the record button, the checks run in this order and each
     * one ends the click: device connected, no phone call, audio available, network present,
     * authorization present. Only after all of them does it toggle the session.
     */
    @OnClick({R.id.tv_edit, R.id.tran_img, R.id.tv_save, R.id.tv_share, R.id.tran_setting})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tran_img:
                if (Constant.isConnected) {
                    if (Constant.isPhone) {
                        Tool.showToast(getActivity(), getString(R.string.wait_phone));
                        return;
                    }
                    // When audio is unavailable, a broadcast asks for it to be opened and this
                    // click does nothing else.
                    if (Constant.noAudio) {
                        //发送广播
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO"));
                        return;
                    }
                    // Without a network, a running session is stopped and saved and its raw audio
                    // converted here directly. An idle session only gets a toast.
                    if (!Tool.isNetworkConnected(getActivity())) {
                        if (Constant.isSpeech) {
                            Logger.error(TAG, "OnClick: 无网络保存本地音频");
                            Constant.isSpeech = false;
                            stopRec(getString(R.string.tv_stop_rec));
                            saveAllTxt();
                            AudioRecordFunc.getInstance().pcmToWav();
                        } else {
                            Tool.showToast(getActivity(), getString(R.string.no_network));
                        }
                        return;
                    }
                    if (!Constant.haveAuth) {
                        //没有授权就优先去授权
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                        return;
                    }
                    // The stop branch does not stop the recognizer itself. It clears isReal and,
                    // if the device is recording or paused, sends STOP; MyReceiver's STOP_RECORD
                    // branch then stops the session.
                    if (Constant.isSpeech) {
                        //停止录音
                        if (System.currentTimeMillis() - time > 2000) {
                            // Clicks within 2000 ms of the last accepted one are refused. With an
                            // accepted click at 10000 ms, a click at 11500 ms gets click_wait and
                            // one at 12100 ms is accepted. The same `time` is also set by the
                            // hourly restart.
                            Logger.error(TAG, "OnClick: ======停止识别");
                            time = System.currentTimeMillis();
                            isReal = false;
                            if (Constant.isRecord || Constant.isPause) {
                                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A full storage card blocks starting, and a broadcast reports the error.
                        if (Tool.isSDCardFull()) {
                            //存储空间已满，发送广播
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE_ERROR"));
                            return;
                        }
                        if (System.currentTimeMillis() - time > 2000) {
                            Logger.error(TAG, "OnClick: ======开始识别");
                            time = System.currentTimeMillis();
                            isReal = true;
                            // Any nonzero isStatus stops the phone recorder first, then the UI
                            // thread sleeps for 200 ms before the session starts.
                            if (AudioFileFunc.isStatus != 0) {
                                Logger.error(TAG, "OnClick: 正在录音，停止录音");
                                AudioRecordFunc.getInstance().stopRecord();
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //开启录音
                            if (!Constant.isRecord && !Constant.isPause) {
                                //创建本地文件路径名
                                createFilePath();
                                // When the device is idle, only the paths are built and START is
                                // sent. Recognition itself starts later, in MyReceiver's
                                // START_RECORD branch.
                                Logger.error(TAG, "OnClick: 开始录音笔录音");
                                //打开录音笔
                                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START"));
                            } else {
                                //录音笔录音中。走录音笔
                                Logger.error(TAG, "OnClick: 开启实时翻译，录音笔在录音或者暂停状态");
                                // The device is already recording or paused, so the session starts
                                // at once with fresh paths, a stream and startRec.
                                createFilePath();
                                //启动输出流
                                initOutputSteam();
                                startRec();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    //打开蓝牙
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_BT"));
                    Tool.showToast(getActivity(), getString(R.string.tv_not_connected));
                }
                break;
            case R.id.tran_setting:
                // type 0 is the recognition language and any other type is the translation
                // language. Changing the recognition language is refused while a session runs,
                // because `from` selects the live recognizer.
                tranDialog.showDialog(getString(R.string.tran_setting), false, new TranDialog.LangCallBack() {
                    @Override
                    public void onLangClick(int type) {
                        if (type == 0) {
                            if (!Constant.isSpeech) {
                                mSheetDialog.show(getString(R.string.rec_lang), recLangs, recListener);
                            } else {
                                Tool.showToast(getActivity(), getString(R.string.translation_close_again));
                            }
                        } else {
                            mSheetDialog.show(getString(R.string.translation_lang), tranLangs, tranListener);
                        }
                    }

                    @Override
                    public void onSureClick(String recStr, String tranStr, boolean langConsonance, boolean isTran) {
                        // The chosen display strings are mapped back to indexes through
                        // Tool.getLangValue, stored in from and to, and then saved to preferences.
                        int recType = Tool.getLangValue(recLangs, recStr);
                        int tranType = Tool.getLangValue(tranLangs, tranStr);
                        Logger.error(TAG, "onSureClick:识别" + recType + "翻译" + tranType);
                        from = recType;
                        to = tranType;
                        RealTranFragment.this.isTran = isTran;
                        // Turning translation on re-translates the whole current text using the
                        // new from/to pair through refreshTran.
                        if (RealTranFragment.this.isTran) {
                            refreshTran();
                        }
                        tvFrom.setText(recStr);
                        tvTo.setText(tranStr);
                        if (!RealTranFragment.this.isTran) {
                            tranLayout.setVisibility(View.GONE);
                        } else {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        SharedPreferencesUtils.fromLan(from);
                        SharedPreferencesUtils.toLan(to);
                    }
                });
                break;
            case R.id.tv_edit:
                // Opening the editor requires a connected device, an idle session and non-empty
                // shareable text from the rows. The result comes back in onActivityResult with
                // request code 100.
                if (Constant.isConnected) {
                    if (!Constant.isSpeech) {
                        String contentStrShare = FileUtils.getShareTxt(lyricsArrayList).trim();
                        if (!TextUtils.isEmpty(contentStrShare)) {
                            Intent intent = new Intent(getActivity(), SbcPlayRecordActivity.class);
                            RecordingFileBean recordingFileBean = new RecordingFileBean();
                            recordingFileBean.setTransfer(true);
                            recordingFileBean.setLyricsList(lyricsArrayList);
                            File file = new File(audioFilePath);
                            String fileName = file.getName();
                            // The title is the audio file name without its extension:
                            // ".../abc.wav" gives "abc".
                            String title = fileName.substring(0, fileName.lastIndexOf("."));
                            recordingFileBean.set_title(title);
                            recordingFileBean.set_path(audioFilePath);
                            Logger.error(TAG, "OnClick: " + audioFilePath);
                            intent.putExtra("isEdit", true);
                            intent.putExtra("recordingFile_bean", recordingFileBean);
                            startActivityForResult(intent, 100);
                        }
                    } else {
                        Tool.showToast(getActivity(), getString(R.string.recognition2));
                    }
                }
                break;
            case R.id.tv_save:
                // Nothing is saved when the recognized text is empty. The toast only appears when
                // saveAllTxt reports a successful write.
                String result = edResult.getText().toString().trim();
                String tranResult = this.tranResult.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (saveAllTxt()) {
                    Tool.showToast(getActivity(), getString(R.string.save_success));
                }
                break;
            case R.id.tv_share:
                String contentStrShare = edResult.getText().toString().trim();
                if (TextUtils.isEmpty(contentStrShare)) {
                    return;
                }
                // Saves first so the shared file holds the current text. shareFile then does
                // nothing if the file still does not exist.
                saveAllTxt();
                shareFile(allFilePath);
                break;
            default:
                break;
        }
    }


    /**
     * 创建本地文件路径
     */
    private void createFilePath() {
        // initFile runs before the paths are built from AudioFileFunc.AUIO_NAME. With the name X,
        // the text goes to mResultAudioPath + "X.txt", the audio to mLocalAudioPath + "/X.wav",
        // and the row JSON to mJsonPath + "X.txt".
        AudioRecordFunc.getInstance().initFile();
        allFilePath = Constant.mResultAudioPath + AudioFileFunc.AUIO_NAME + ".txt";
        audioFilePath = Constant.mLocalAudioPath + "/" + AudioFileFunc.AUIO_NAME + ".wav";
        //json文件
        lyricsFilePath = Constant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
        Logger.info(TAG, "creatFilePath: " + AudioFileFunc.AUIO_NAME);
    }

    /**
     * 分享
     */
    private void shareFile(String path) {
        // Missing files are skipped silently; an existing file is handed to Tool.shareTxtFile.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Tool.shareTxtFile(getActivity(), file);
    }

    /**
     * 保存当前所有识别和翻译文字数据
     */
    private boolean saveAllTxt() {
        // The JSON of all rows is written on every call, even when empty. The text file is written
        // only when edResult has content. It holds the recognized text, a separator line carrying
        // the from and to indexes, and then the translation if one exists and the stored
        // translation switch is on. Returns the write result, or false when nothing was written.
        String result = new Gson().toJson(lyricsArrayList);     //json格式文字
        //保存json
        Logger.error(TAG, "onViewClicked--> result：" + result);
        FileUtils.writeText(lyricsFilePath, result);
        String contentStr = edResult.getText().toString().trim();
        String tranStr = tranResult.getText().toString().trim();
        if (!TextUtils.isEmpty(contentStr)) {
            Logger.error(TAG, "saveAllTxt: 保存到" + allFilePath);
            //保存文件
            StringBuilder sb = new StringBuilder();
            sb.append(contentStr);
            sb.append("\n\n" + from + "=====译文=====" + to + "\n\n");
            if (!TextUtils.isEmpty(tranStr) && SharedPreferencesUtils.getRecTran()) {
                sb.append(tranStr);
            }
            isSuccess = FileUtils.writeText(allFilePath, sb.toString());
            return isSuccess;
        }
        return false;
    }

    /**
     * 重新翻译之前的内容
     */
    private void refreshTran() {
        // Sends the whole edResult text for one translation and clears en_resultStr so the answer
        // replaces the old translation. The loading dialog is closed by onComplete, onError or
        // messages 11, 14 or 15.
        if (!TextUtils.isEmpty(edResult.getText().toString())) {
            en_resultStr = new StringBuilder();
            loadingDialog.showLoading(getString(R.string.loading));
            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from), tranLangValue[to], edResult.getText().toString());
        } else {
            Logger.error(TAG, "refreshTran: 重新翻译内容为空");
        }
    }

    /**
     * Raw PCM output for the MyRecognizer path. Audio reaches it through message 1006 and
     * writeData, and pcmToWav later converts the file.
     */
    FileOutputStream fos = null;

    /**
     * 初始化输出流
     */
    private void initOutputSteam() {
        // Any earlier stream is closed first. Only the MyRecognizer path opens a new one, in
        // append mode, so reopening adds to the existing raw file instead of truncating it.
        close();
        if (Tool.isBaiduRec(from)) {
            File file = new File(AudioFileFunc.getRawFilePath());
            try {
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将音频数据写入文件
     */
    private void writeData(byte[] data) {
        // Does nothing without a stream. A write failure is only printed, so recognition goes on
        // even if audio is lost.
        if (fos != null) {
            try {
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭输出流
     */
    private void close() {
        // close() leaves the fos reference in place; initOutputSteam assigns a new stream when it
        // needs one.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止录音，翻译
     */
    private void stopRec(String log) {
        // Stops recognition and switches the UI to idle. It cancels the per-second timer, the
        // blink, the 4 s line break and message 1005, and clears Constant.isSpeech. It does not
        // save or touch the raw stream; callers do that afterwards.
        mHandler.removeMessages(100);
        mHandler.removeMessages(0);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1005);
        tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off));
        tvLog.setVisibility(View.VISIBLE);
        tvLog.setText(log);
        Constant.isSpeech = false;
        if (Tool.isBaiduRec(from)) {
            myRecognizer.stop();
        } else {
            stopSbcRec();
        }
        if (TextUtils.isEmpty(edResult.getText().toString())) {
            edResult.setHint(getString(R.string.open_tran_hint));
        }
    }

    /**
     * Time of the last accepted record-button click, used for the 2000 ms guard.
     */
    long time = 0;     //记录当前按钮点击时间
    /**
     * Seconds counted by message 100. Passing 3600 triggers the hourly file rollover.
     */
    long mTime = 0;     //一小时计时
    boolean mStop = false;

    /**
     * 开始录音，翻译
     */
    private void startRec() {
        // Resets all per-session text, maps and rows, switches from the editor to the list, and
        // seeds one empty row for the first line. It then arms the per-second timer one second out
        // and the forced line break 30 s out before starting the recognizer. Paths and the output
        // stream must already be set up.
        tempResult = "";
        lastResult = "";
        tranTempResult = "";
        listview.setVisibility(View.VISIBLE);
        edResult.setVisibility(View.GONE);
        //初始化数据
        edResult.setText("");
        tranResult.setText("");
        mTime = 0;
        mHandler.removeMessages(100);
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(100, 1000);
        stringBuilder = new StringBuilder();
        resultStr = new StringBuilder();
        en_resultStr = new StringBuilder();
        tranMap = new TreeMap<>();
        lyricsArrayList.clear();
        // The seeded row makes sure messages 1001 and 1002 always have a last row to overwrite.
        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
        audioInfoAdapter.notify(lyricsArrayList);
        newline = false;
        mHandler.removeMessages(1004);
        mHandler.sendEmptyMessageDelayed(1004, 30 * 1000);
        //开始识别
        if (Tool.isBaiduRec(from)) {
            myRecognizer.start(inFile());
        } else {
            startSbcRec();
        }
        start();
    }

    /**
     * Shows the active state shared by a new session and a resumed one. The editors become
     * non-focusable so they cannot be typed into while text streams in. tvLog starts blinking, and
     * Constant.isSpeech is set last.
     */
    private void start() {
        tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_on));
        isSuccess = false;
        edResult.setFocusable(false);
        edResult.setFocusableInTouchMode(false);
        edResult.requestFocus();
        tranResult.setFocusable(false);
        tranResult.setFocusableInTouchMode(false);
        tranResult.requestFocus();
        tvLog.setVisibility(View.VISIBLE);
        tvLog.setText(R.string.recognition);
        isCount = 0;
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
        edResult.setHint(getString(R.string.speak_hint));
        Constant.isSpeech = true;
    }


    /**
     * Text placed before the ordered translations each time message 11 rebuilds en_resultStr.
     */
    private String tranTempResult = "";
    /**
     * Created with the default constructor, so messages run on the thread that built the fragment.
     * Codes: 0 blink, 100 per-second timer, 400 fatal error, 1001 partial result, 1002 final
     * sentence, 1003 idle line break, 1004 arm forced line break, 1006 raw audio write, 10 and 12
     * set edResult, 11 translation result, 13 toast, 14 and 15 translation error and timeout, 4
     * recognizer error code, 401 init failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Flips tvLog between visible and invisible and re-posts itself every second
                    // until stopRec or STOP_REC removes it.
                    if (isCount == 0) {
                        isCount = 1;
                        tvLog.setVisibility(View.VISIBLE);
                    } else {
                        isCount = 0;
                        tvLog.setVisibility(View.INVISIBLE);
                    }
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                    break;
                case 100:
                    //计时
                    mTime++;
                    Logger.info(TAG, "handleMessage: 实时翻译计时" + mTime);
                    // After 3601 ticks, about one hour, the session rolls over to new files. The
                    // recognizer stops, the current raw stream is closed and converted, and the
                    // text is saved; then fresh paths, a fresh stream and startRec begin a new
                    // session.
                    if (mTime > 60 * 60) {
                        //一小时音频停止翻译，重新录音
                        Constant.isSpeech = false;
                        if (Tool.isBaiduRec(from)) {
                            myRecognizer.stop();
                            //关闭输出流，pcm转wav
                            close();
                            AudioRecordFunc.getInstance().pcmToWav();
                        } else {
                            stopSbcRec();
                        }
                        saveAllTxt();
                        //重新录音
                        Logger.error(TAG, "handleMessage: 录音一小时，重新录音");
                        time = System.currentTimeMillis();
                        // The 200 ms sleep blocks the handler thread between stopping and
                        // restarting.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // If the card is full, the session stops for good instead of restarting,
                        // and the error broadcast is sent.
                        if (Tool.isSDCardFull()) {
                            stopRec(getString(R.string.tv_stop_rec));
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE_ERROR"));
                            return;
                        }
                        createFilePath();
                        initOutputSteam();
                        startRec();
                    } else {
                        // Below the limit the timer simply re-arms for the next second.
                        mHandler.sendEmptyMessageDelayed(100, 1000);
                    }
                    break;
                case 400:
                    //识别出错，停止识别
                    if (Constant.isSpeech) {
                        // Handled only while a session runs, so a second error after the stop is
                        // ignored. obj holds the reason text from onError; when it is null the
                        // generic identify_error text is used.
                        Constant.isSpeech = false;
                        if (msg.obj != null) {
                            //错误原因
                            stopRec((String) msg.obj);
                        } else {
                            stopRec(getString(R.string.identify_error));
                        }
                        saveAllTxt();
                        if (Constant.isRecord || Constant.isPause) {
                            Logger.error(TAG, "onRecognizeError: 停止");
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                        }
                    }
                    break;
                case 1001:
                    // A partial result. edResult shows the finished text plus the partial, and the
                    // last row shows the current line's finished sentences plus the partial:
                    // stringBuilder "Hi. " with partial "how ar" gives the row "Hi. how ar". Each
                    // partial pushes the 4 s line break back.
                    String result = (String) msg.obj;
                    if (result != null) {
                        String rec = resultStr.toString() + result;
                        if (!TextUtils.isEmpty(rec)) {
                            edResult.setText(rec);
                            edResult.setSelection(edResult.getText().length());
                        }
                        tempResult = result;
                        if (lyricsArrayList.size() == 0) {
                            lyricsArrayList.add(new Lyrics("", 0d, 0d, ""));
                        }
                        // This local reads the last row's text from before this update and shadows
                        // the tempResult field set just above.
                        String tempResult = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                        Logger.error(TAG, "handleMessage: ==txt==" + tempResult + "\n换行" + newline);
                        // A forced break that comes due while the current row is still empty is
                        // dropped, and the 30 s timer starts over.
                        if (newline && TextUtils.isEmpty(tempResult)) {
                            newline = false;
                            Logger.error(TAG, "handleMessage: 40秒强制换行");
                            mHandler.removeMessages(1004);
                            mHandler.sendEmptyMessageDelayed(1004, 30 * 1000);
                        }
                        Logger.error(TAG, "handleMessage: ==1001==" + RealTranFragment.this.tempResult);
                        String substring = stringBuilder.toString() + result;
                        //更新集合数据
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(substring, 0, 0, ""));
                        updateProgressPartly(substring, lyricsArrayList.size() - 1);
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 4 * 1000);
                        scrollListView();
                    } else {
                        // A null partial puts only the finished text back in edResult.
                        edResult.setText(resultStr.toString());
                        edResult.setSelection(edResult.getText().length());
                    }
                    break;
                case 1002:
                    String result2 = (String) msg.obj;
                    if (!TextUtils.isEmpty(result2)) {
                        // A final result made of nothing but "，" or "." is dropped before any
                        // state changes, and the return ends handleMessage.
                        if (result2.equals("，") || result2.equals(".")) {
                            return;
                        }
                        // A final sentence is added both to the session text and to stringBuilder,
                        // which holds the current row's finished sentences. With translation on,
                        // that sentence alone is sent to the presenter.
                        resultStr.append(result2);
                        edResult.setText(resultStr.toString());
                        edResult.setSelection(edResult.getText().length());
                        if (isTran) {
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from), tranLangValue[to], result2);
                        }
                        lastResult = result2;
                        stringBuilder.append(result2);
                        if (lyricsArrayList.size() == 0) {
                            lyricsArrayList.add(new Lyrics("", 0d, 0d, ""));
                        }
                        //更新数组
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));
                        updateProgressPartly(stringBuilder.toString(), lyricsArrayList.size() - 1);
                        scrollListView();
                        // If the 30 s flag is set, the row closes right after this sentence: a new
                        // empty row is added, stringBuilder restarts and the 30 s timer re-arms.
                        // Otherwise a 4 s timer is armed, and message 1003 breaks the line if no
                        // new result arrives in time.
                        if (newline) {
                            Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                            newline = false;
                            mHandler.removeMessages(1003);
                            mHandler.removeMessages(1004);
                            mHandler.sendEmptyMessageDelayed(1004, 30 * 1000);
                            lyricsArrayList.add(new Lyrics("", 0d, 0d, ""));
                            stringBuilder = new StringBuilder();
                        } else {
                            //4秒无新结果则换行
                            mHandler.removeMessages(1003);
                            mHandler.sendEmptyMessageDelayed(1003, 4 * 1000);
                        }
                    }
                    break;
                case 1003:
                    Logger.error(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    // A new row is added only when the current one has text, so repeated idle
                    // timeouts do not stack empty rows.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0d, 0d, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1004:
                    //换行
                    newline = true;
                    // Only sets the flag. The actual break happens on the next result, in message
                    // 1001 or 1002.
                    break;
                // Raw audio arrives in the message Bundle under the key "data" and is appended to
                // the open PCM stream.
                case 1006:
                    Bundle data = msg.getData();
                    byte[] byteArray = data.getByteArray("data");
                    writeData(byteArray);
                    break;
                case 10:
                    //翻译
                    String tranStr = (String) msg.obj;
                    // Writes into edResult, not tranResult, combining en_resultStr with the
                    // message text; a null text shows en_resultStr alone.
                    if (tranStr != null) {
                        String rec = en_resultStr.toString() + tranStr;
                        Logger.error(TAG, "handleMessage: " + rec);
                        if (!TextUtils.isEmpty(rec)) {
                            edResult.setText(rec);
                        }
                    } else {
                        edResult.setText(en_resultStr.toString());
                    }
                    break;
                case 11:
                    //翻译结果展示
                    mHandler.removeMessages(15);
                    // A result cancels the pending translation-timeout message 15 and closes the
                    // loading dialog.
                    loadingDialog.dismissDialog();
                    Bundle data2 = msg.getData();
                    String s = data2.getString("result");
                    int scroll = data2.getInt("item");
                    // item -1 means append in arrival order. Any other item is stored in tranMap,
                    // replacing an earlier entry with the same key, and the whole translation is
                    // rebuilt from tranTempResult plus every map value in ascending key order.
                    if (scroll != -1) {
                        en_resultStr = new StringBuilder();
                        if (!TextUtils.isEmpty(tranTempResult)) {
                            en_resultStr.append(tranTempResult);
                        }
                        tranMap.put(scroll, s);
                        Logger.error(TAG, "===============翻译开始排序================");
                        Iterator iter = tranMap.keySet().iterator();
                        while (iter.hasNext()) {
                            int key = (int) iter.next();
                            String val = tranMap.get(key);
                            Logger.error(TAG, "key = " + key + "; value =" + val);
                            en_resultStr.append(val);
                        }
                        Logger.error(TAG, "===============翻译结束排序================");
                        tranResult.setText(en_resultStr.toString());
                        tranResult.setSelection(tranResult.getText().toString().length());
                    } else {
                        en_resultStr.append(s);
                        tranResult.setText(en_resultStr.toString());
                        tranResult.setSelection(tranResult.getText().toString().length());
                    }
                    // A translation that arrives after the session has stopped saves the files
                    // again so the saved text includes it.
                    if (!Constant.isSpeech) {
                        Logger.error(TAG, "handleMessage: 实时翻译结束，重新保存文件");
                        saveAllTxt();
                    }
                    break;
                case 12:
                    //设置result
                    String resultStr = (String) msg.obj;
                    edResult.setText(resultStr);
                    break;
                case 13:
                    //提示信息
                    String message = (String) msg.obj;
                    // A null message text shows the translation-timeout text instead.
                    if (message == null) {
                        Tool.showToast(getActivity(), getString(R.string.tran_timeout));
                    } else {
                        Tool.showToast(getActivity(), message);
                    }
                    break;
                case 14:
                    //翻译异常
                    loadingDialog.dismissDialog();
                    Tool.showToast(getString(R.string.tran_error));
                    break;
                case 15:
                    //翻译超时
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    Tool.showToast(getActivity(), getString(R.string.tran_timeout));
                    loadingDialog.dismissDialog();
                    break;
                case 4:
                    //识别失败
                    Logger.error(TAG, "错误码" + msg.obj);
                    // obj must hold an Integer error code. Code 2100 stops the session at once
                    // with the no-network text and does not touch the counter.
                    int error = (int) msg.obj;
                    if (error == 2100) {
                        Tool.showToast(getActivity(), getString(R.string.no_network));
                        mHandler.removeMessages(0);
                        mHandler.removeMessages(1005);
                        stopRec(getString(R.string.no_network));
                    } else if (String.valueOf(error).contains("20")) {
                        //网络问题错误
                        error_count++;
                        // Chosen when the code's decimal digits contain "20": 2001, 1200 and 3020
                        // all match. Up to three such errors restart MyRecognizer with fresh
                        // parameters. The fourth stops the session and resets the count, which is
                        // shared with the branch below.
                        if (error_count > 3) {
                            error_count = 0;
                            Tool.showLengthToast(getActivity(), getString(R.string.network_translation));
                            stopRec(getString(R.string.network_translation));
                        } else {
                            Tool.showLengthToast(getActivity(), getString(R.string.msg_error) + error);
                            mHandler.removeMessages(1005);
                            myRecognizer.stop();
                            myRecognizer.start(inFile());
                        }
                    } else {
                        // Any other code follows the same rule: restart on the first three, and
                        // stop with identify_error on the fourth.
                        error_count++;
                        if (error_count > 3) {
                            //百度返回错误
                            error_count = 0;
                            Tool.showLengthToast(getActivity(), getString(R.string.identify_error) + error);
                            mHandler.removeMessages(0);
                            Constant.isSpeech = false;
                            mHandler.removeMessages(1005);
                            //关闭百度，翻译
                            stopRec(getString(R.string.identify_error));
                        } else {
                            //百度返回错误
                            mHandler.removeMessages(1005);
                            Tool.showLengthToast(getActivity(), getString(R.string.identify_error) + error);
                            myRecognizer.stop();
                            myRecognizer.start(inFile());
                        }
                    }
                    break;
                case 401:
                    //百度初始化失败
                    if (Constant.isSpeech) {
                        // An init failure while a session runs stops it, saves the text and asks
                        // the device to stop if it is recording or paused.
                        Constant.isSpeech = false;
                        //关闭百度，翻译
                        stopRec(getString(R.string.init_error));
                        saveAllTxt();
                        if (Constant.isRecord || Constant.isPause) {
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                        }
                    }
                    break;
            }
        }
    };

    //当前句话识别结果
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Set by message 1004 after 30 s and consumed by the next 1001 or 1002, which either breaks
     * the row or re-arms the timer.
     */
    private boolean newline = false;

    /**
     * Marks that onError asked for re-authorization, so the AUTH_SUCCESS broadcast rebuilds the
     * engine.
     */
    private boolean isAuthError;

    /**
     * Starts the cloud engine path. A missing engine is created first, followed by a 300 ms sleep
     * on the calling thread. from == 1 selects the English resource and language, and every other
     * index uses the mixed resource. Custom feed means audio comes only from RecordThread through
     * sendAudioStream, which startRecord launches after the engine is started.
     */
    private void startSbcRec() {
        if (mEngine == null) {
            initRealtimeASR();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AICloudLASRRealtimeIntent realtimeIntent = new AICloudLASRRealtimeIntent();
        realtimeIntent.setUseTxtSmooth(false);
        //识别结果自动加标点开关
        realtimeIntent.setUseTProcess(true);
        //识别结果文本标准化结果开关
        realtimeIntent.setUseSensitiveWdsNorm(false);
        if (from == 1) {
            Log.e(TAG, "startSbcRec: 英文");
            realtimeIntent.setRes("en");
            realtimeIntent.setLang("en");
        } else {
            realtimeIntent.setRes("lasr-cn-en");
        }
        realtimeIntent.setForwardAddresses(null);
        realtimeIntent.setAudioType(AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.WAV);
        realtimeIntent.setUseCustomFeed(true);      //使用自定义音频源
        realtimeIntent.setServer("wss://lasr.duiopen.com/live/ws2");
        if (mEngine != null) {
            mEngine.start(realtimeIntent);    //启动识别
        }
        startRecord();
    }

    /**
     * A capture thread that is still running is stopped before a new one replaces it, so two
     * threads never feed the engine at once from here.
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
     * Stops and drops the capture thread; does nothing when none exists.
     */
    private void stopRecord() {
        if (recordThread != null) {
            recordThread.stopRecord(false);
            recordThread = null;
        }
    }

    /**
     * Cancels the engine request before stopping capture.
     */
    private void stopSbcRec() {
        //停止识别
        mEngine.cancel();
        //停止录音
        stopRecord();
    }


    //蓝牙状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt eventConnectBt) {
        // EventBus delivers these on the main thread. Status 2 marks the device as disconnected; a
        // running session is saved before stopRec here, and on the MyRecognizer path its raw audio
        // is converted. Status 4 with a device entry clears the log and allFilePath for the newly
        // connected device.
        switch (eventConnectBt.status) {
            //正在连接
            case 1:
                Logger.error(TAG, "updateBtStatus: 蓝牙连接中");
                break;
            //断开
            case 2:
                Logger.error(TAG, "updateBtStatus: 蓝牙已断开");
                Constant.isConnected = false;
                if (Constant.isSpeech) {
                    Constant.isSpeech = false;
                    saveAllTxt();
                    stopRec(getString(R.string.device_disconn_2));
                    if (Tool.isBaiduRec(from)) {
                        close();
                        //pcm转wav
                        AudioRecordFunc.getInstance().pcmToWav();
                    }
                } else {
                    tvLog.setVisibility(View.VISIBLE);
                    tvLog.setText(getString(R.string.device_dis_conn));
                }
                break;
            case 3:
                break;
            case 4:
                if (eventConnectBt.deviceEntry != null) {
                    tvLog.setVisibility(View.GONE);
                    allFilePath = "";
                    edResult.setHint(getString(R.string.open_tran_hint));
                }
                break;
        }

    }

    @Override
    public void onSpeechInit(int init) {
        // Any nonzero init code is shown as an authorization error.
        if (init != 0) {
            Tool.showToast(getActivity(), getString(R.string.auth_error));
        }
    }

    @Override
    public void onSpeechStart() {

    }

    @Override
    public void onSpeechResult(String result, boolean isSuccess) {
        // The engine's flag separates finished sentences (message 1002) from partial results
        // (1001). This parameter shadows the isSuccess field.
        Message message = new Message();
        message.obj = result;
        if (isSuccess) {
            message.what = 1002;
        } else {
            message.what = 1001;
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void onError(String errorResult) {
        // Reads errId from the engine's JSON error. 70629 shows the authorization text. 72150
        // clears Constant.haveAuth, sets isAuthError and requests authorization, so AUTH_SUCCESS
        // later rebuilds the engine. If parsing fails, obj stays null, and message 400 is still
        // sent and falls back to the generic text.
        Message message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(errorResult);
            String code = jsonObject.getString("errId");
            if (code.equals("70629")) {
                Tool.showToast(getActivity(), getString(R.string.auth_error));
                message.obj = getString(R.string.auth_error);
            } else if (code.equals("72150")) {
                Tool.showToast(getActivity(), getString(R.string.identify_error2));
                message.obj = getString(R.string.identify_error);
                Constant.haveAuth = false;
                isAuthError = true;
                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
            } else {
                Tool.showLengthToast(getActivity(), getString(R.string.network_translation) + code);
                message.obj = getString(R.string.network_translation) + code;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.what = 400;
        mHandler.sendMessage(message);
    }

    @Override
    public void onSpeechError() {
        // Goes to message 400 without a reason, so the generic identify_error text is used.
        mHandler.sendEmptyMessage(400);
    }

    @Override
    public void onRawDataReceived(byte[] buffer, int size) {

    }

    @Override
    public void onResultDataReceived(byte[] buffer, int size) {

    }

    @Override
    public void onGoogleError() {

    }

    @Override
    public void sendAudioStream(byte[] arr, int size) {
        // RecordThread's audio callback. Each buffer and its size go straight to the engine.
        mEngine.feedData(arr, size);
    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onSuccess(int resultID, boolean isLast, String result) {
        // Each translation result is appended to en_resultStr and the cursor moves to the end of
        // tranResult.
        en_resultStr.append(result);
        tranResult.setText(en_resultStr.toString());
        tranResult.setSelection(tranResult.getText().toString().length());
    }

    @Override
    public void onTts(String ttsUrl) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onError(ApiException e) {
        // Code 1002 closes the loading dialog and shows the translation error; code 1001 is
        // ignored.
        if (e.getCode() == 1001) {
        } else if (e.getCode() == 1002) {
            loadingDialog.dismissDialog();
            Tool.showToast(getActivity(), getString(R.string.tran_error));
        }
    }

    @Override
    public void onComplete() {
        // Closes the loading dialog opened by refreshTran once the request finishes.
        loadingDialog.dismissDialog();
    }

    /**
     * 选择语言
     */
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            // The sheet reports a 1-based position, so which = 1 selects recLangs[0]. The choice
            // only updates the dialog text until onSureClick applies it.
            if (tranDialog != null) {
                tranDialog.setRecText(recLangs[which - 1]);
            }
        }
    };

    /**
     * Same 1-based mapping for the translation language list.
     */
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setTranText(tranLangs[which - 1]);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from the edit button. The edited rows arrive as JSON under
        // "recStr" and replace lyricsArrayList with a new list handed to the adapter. The
        // translation text and the stored settings are reloaded as well, because the editor may
        // have changed them.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error(TAG, "onActivityResult: 返回" + resultCode + "==" + requestCode);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String recStr = data.getStringExtra("recStr");
            String tranStr = data.getStringExtra("tranStr");
            Logger.error(TAG, "onActivityResult: " + recStr + "\n" + tranStr);
            lyricsArrayList = new Gson().fromJson(recStr, new TypeToken<List<Lyrics>>() {
            }.getType());
            audioInfoAdapter.notify(lyricsArrayList);
            scrollListView();
            tranResult.setText(tranStr);
            isTran = SharedPreferencesUtils.getRecTran();
            if (!isTran) {
                tranLayout.setVisibility(View.GONE);
            } else {
                tranLayout.setVisibility(View.VISIBLE);
            }
            from = SharedPreferencesUtils.getFromLan();
            to = SharedPreferencesUtils.getToLan();
            tvFrom.setText(recLangs[from]);
            tvTo.setText(tranLangs[to]);
            //初始化弹窗
            tranDialog.setRecText(recLangs[from]);
            tranDialog.setTranText(tranLangs[to]);
        }
    }

    /**
     * 权限请求
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, under request code 123.
        // onRequestPermissionsResult does not act on the answer.
        String permissions[] = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE
        };
        ArrayList<String> toApplyList = new ArrayList<String>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), perm)) {
                toApplyList.add(perm);
            }
        }
        // The array is sized to the list so toArray fills it instead of allocating another one.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tranDialog != null) {
            //关闭弹窗
            tranDialog.dismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        // removeCallbacksAndMessages(null) clears every pending message, which also stops the
        // timer and blink loops. A running session is then ended, saved and converted. Bindings
        // are released last because saveAllTxt still reads edResult and tranResult. EventBus and
        // the receiver are unregistered here to match their registration in onCreateView.
        super.onDestroyView();
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
        mHandler.removeMessages(3);
        mHandler.removeMessages(100);
        mHandler.removeMessages(1000);
        mHandler.removeCallbacksAndMessages(null);
        //退出，停止翻译
        if (Constant.isSpeech) {
            // Each branch releases MyRecognizer, and the cloud path also stops its engine and
            // capture thread first.
            if (Tool.isBaiduRec(from)) {
                myRecognizer.release();
            } else {
                mEngine.stop();
                stopRecord();
                myRecognizer.release();
            }
            Constant.isSpeech = false;
            saveAllTxt();
            //pcm转wav
            AudioRecordFunc.getInstance().pcmToWav();
        } else {
            myRecognizer.release();
        }
        close();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
