/*
 * Runs live speech recognition, with optional translation, while the recorder is active, and shows
 * the result as a scrolling list of lines and as one text block. Recognition uses one of two
 * engines, chosen by Tool.isBaiduRec(from). One is AsrManager's real-time recognizer, fed through
 * writeSpeechData. The other is MyRecognizer, which reads the raw audio file through InFileStream.
 * Both report into mHandler: message 1001 carries partial text and 1002 carries final segments.
 * Those handlers build resultStr, the line list and translation requests to TranPresenter. Delayed
 * messages 1003 (4 s) and 1004 (15 s) decide when a line ends. Start, pause, resume and stop
 * arrive as EventBus commands, and state is shared through PlusConstant's static flags. When a
 * session stops, it is saved as a JSON line file and a text file.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.aispeech.AIError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.asr.RealRecognitionCallback;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.speech.manager.InFileStream;
import com.caltadex.philips.vtr5102.speech.manager.MessageStatusRecogListener;
import com.caltadex.philips.vtr5102.speech.manager.MyRecognizer;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.adapter.AudioInfoAdapter;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.view.TranDialog;
import com.caltadex.tranlibrary.base.TBaseFragment;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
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
 * Acts as the TranPresenter view: onSuccess, onError and onComplete receive translation replies,
 * while recognition events reach the fragment through mHandler and EventBus subscribers.
 */
public class RealTranFragment extends TBaseFragment<TranPresenter> {
    @BindView(R.id.tran_img)
    ImageView tranImg;
    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.tv_to)
    TextView tvTo;
    @BindView(R.id.tran_setting)
    TextView tranSetting;
    @BindView(R.id.tv_log)
    TextView tvLog;
    @BindView(R.id.ed_result)
    EditText edResult;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tran_layout)
    LinearLayout tranLayout;
    @BindView(R.id.tran_result)
    EditText tranResult;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.file_rec)
    TextView fileRec;
    Unbinder unbinder;
    private final String TAG = "RealTranFragment";
    /**
     * Static flag that onViewClicked sets to true when the user starts real-time translation and
     * to false when the user stops it.
     */
    public static boolean isReal;
    /**
     * Whether recognized segments are also sent for translation; it also decides whether
     * tranLayout is visible.
     */
    private boolean isTran;
    /**
     * Index into recLangs for the recognition language; it also picks the engine through
     * Tool.isBaiduRec, the "en" argument of startSbcRec and the pid in inFile.
     */
    private int from;
    private int to;
    /**
     * Target-language codes passed to the presenter, indexed by the same value `to` that indexes
     * tranLangs.
     */
    private String[] tranLangValue;
    private String[] recLangs;
    private String[] tranLangs;
    private MyRecognizer myRecognizer;
    private SheetDialog sheetDialog;
    private LoadingDialog loadingDialog;
    private TranDialog tranDialog;
    private boolean mStop;
    private long mTime;
    /**
     * Counts start timeouts for the real-time engine in message -2; it is reset to 0 by startRec,
     * on success and after the third timeout.
     */
    int count;
    private long recTime;
    // 时间戳
    long time = 0;
    //临时识别结果
    private String tempResult;
    /**
     * Set to true by message 1004, 15 s after it was armed; while true, the next final segment
     * closes the current list line instead of extending it.
     */
    private boolean newline;
    /**
     * Last final segment received; startRec clears it, so an empty value on stop means no final
     * segment arrived in this session.
     */
    private String lastResult;
    /**
     * Text of the list line that is being filled: final segments are appended here, and it is
     * replaced by a new builder each time a line is closed.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    //提示闪烁状态
    private int isCount;
    /**
     * Every final segment of the session, in order; edResult shows this text followed by the
     * current partial result.
     */
    private StringBuilder resultStr = new StringBuilder();
    /**
     * Accumulated translation shown in tranResult; message 11 rebuilds it from tranMap, while
     * onSuccess appends to it.
     */
    private StringBuilder en_resultStr = new StringBuilder();
    //分段翻译结果
    private TreeMap<Integer, String> tranMap = new TreeMap<>();
    /**
     * Set when the recognizer reports the auth error handled in recognitionError; MyReceiver uses
     * it to re-initialise the engine once auth succeeds.
     */
    boolean isAuthError;
    /**
     * Created once in onCreateView and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;
    /**
     * The three output paths are built in startRec from AudioFileFunc.AUIO_NAME; saveAllTxt and
     * the error handlers write to the current values.
     */
    private String txtFilePath = "";//记录文件的路径
    private String audioFilePath = ""; //音频文件的路径
    private String lyricsFilePath = "";         //歌词路径
    /**
     * One Lyrics entry per displayed line; the last entry is always the line still being filled,
     * and startRec seeds it with one empty entry.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    /**
     * Bound to lyricsArrayList in initData; single rows are refreshed through updateView in
     * updateProgressPartly, and the whole list through notify.
     */
    private AudioInfoAdapter audioInfoAdapter;
    /**
     * 识别监听.
     */
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        // The sheet reports a 1-based position, so which 1 selects recLangs[0]; the dialog only
        // shows the name, and the index is resolved again in onSureClick.
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setRecText(recLangs[(which - 1)]);
            }
        }
    };
    /**
     * 翻译监听.
     */
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                // Same 1-based mapping as recListener, applied to tranLangs: which 3 selects
                // tranLangs[2].
                tranDialog.setTranText(tranLangs[(which - 1)]);
            }
        }
    };
    /**
     * Translation text kept as a fixed prefix when a segment longer than 200 characters resets
     * tranMap in message 1002; message 11 puts it before the map's values.
     */
    private String tranTempResult = "";

    /**
     * The views must be bound before initData runs, because initData writes to them. EventBus
     * registration and receiver creation are each guarded so they happen at most once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_real_tran_fragment_p, null);
        unbinder = ButterKnife.bind(this, view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Resets the stored translation switch to off each time the view is created, so initData
        // and onHiddenChanged start with tranLayout hidden.
        SharedPreferencesUtils.saveRecTran(false);
        initData();
        // The receiver is created only when none exists yet, which prevents a second registration
        // on the activity.
        if (myReceiver == null) {
            initReceiver();
        }
        return view;
    }

    /**
     * Each time the fragment becomes visible, reloads the translation switch and both language
     * indexes from preferences and pushes them to the labels and the dialog.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The previous session's text and lines are cleared only when no recognition is
            // running, so an active session keeps its display.
            if (!PlusConstant.isSpeech) {
                edResult.setText("");
                tranResult.setText("");
                lyricsArrayList.clear();
                listview.setVisibility(View.GONE);
                tvLog.setVisibility(View.GONE);
                edResult.setVisibility(View.VISIBLE);
                edResult.setHint(getString(R.string.open_tran_hint));
            }
            // Re-reads the settings because they are stored in preferences and can change while
            // the fragment is hidden.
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
            tranDialog.setRecText(recLangs[from]);
            tranDialog.setTranText(tranLangs[to]);
        }
    }

    /**
     * Builds the dialogs, the presenter and the file recognizer, then loads the language arrays
     * and stored settings into the views; it runs from onCreateView after binding.
     */
    private void initData() {
        mPresenter = new TranPresenter(this);
        sheetDialog = new SheetDialog(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        tranDialog = new TranDialog(getActivity());
        // The listener is given mHandler; mHandler is a field initializer, so it already exists
        // when the fragment is constructed, before this call.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(mHandler, true);
        myRecognizer = new MyRecognizer(getActivity(), listener);
        // The three arrays are indexed by the stored integers from and to, so their order must
        // stay aligned with the values Tool.getLangValue returns.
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
        tranDialog.setRecText(recLangs[from]);
        tranDialog.setTranText(tranLangs[to]);
        // The adapter gets no edit callback, so rows shown here are display-only.
        audioInfoAdapter = new AudioInfoAdapter(getActivity(), lyricsArrayList);
        audioInfoAdapter.setEditCallBack(null);
        listview.setAdapter(audioInfoAdapter);
        // Only afterTextChanged does anything: when the text becomes empty it restores a hint that
        // depends on whether recognition is running.
        edResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //beforeTextChanged是指在文字变化前会由什么动作
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //onTextChanged是指文字变化时
            }

            @Override
            public void afterTextChanged(Editable s) {
                //afterTextChanged 是指在文字变化后
                if (TextUtils.isEmpty(s.toString())) {
                    // The speaking hint is used while PlusConstant.isSpeech is true, and the "open
                    // translation" hint otherwise.
                    if (PlusConstant.isSpeech) {
                        edResult.setHint(R.string.speak_hint);
                    } else {
                        edResult.setHint(R.string.open_tran_hint);
                    }
                }
            }
        });
    }

    /**
     * Called only from MyReceiver after an auth success that follows an auth error.
     */
    private void initSbcAsr() {
        AsrManager.getInstance().initSibichi();
    }

    /**
     * Listens for connectivity changes, to stop recognition when the network drops, and for the
     * auth-success broadcast.
     */
    private void initReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Handles the start/stop button, the settings button and the edit, save and share actions for
     * the current session.
     */
    @OnClick({R.id.tran_img, R.id.tran_setting, R.id.tv_edit, R.id.tv_save, R.id.tv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tran_img:
                // The guards run in order: device connection, network, authorisation (which sends
                // the TO_AUTH broadcast instead), file sync and phone call. The first one that
                // fails ends the click.
                if (!PlusConstant.isConnection) {
                    Tool.showToast(getActivity(), getString(R.string.tv_not_connected));
                    return;
                }
                if (!Tool.isNetworkConnected(getActivity())) {
                    Logger.error(TAG, "onViewClicked: 无网络");
                    Tool.showToast(getActivity(), getString(R.string.no_network));
                    return;
                }
                if (!PlusConstant.haveAuth) {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                    return;
                }
                if (PlusConstant.isSync) {
                    Tool.showToast(getActivity(), getString(R.string.syncing_file));
                    return;
                }
                if (PlusConstant.isPhone) {
                    Tool.showToast(getActivity(), getString(R.string.wait_phone));
                    return;
                }
                // Stopping does not call stopRec here; it only sends the recorder a stop or resume
                // command, and the STO case of recordStatus later runs stopRec and saves.
                if (PlusConstant.isSpeech) {
                    // Clicks are debounced by 2 s using `time`. For example, with time = 10000, a
                    // click at 11500 gives 1500, which is not over 2000, so it only shows the wait
                    // toast; a click at 12100 is accepted.
                    if (System.currentTimeMillis() - time > 2000) {
                        Logger.error(TAG, "OnClick: ======停止识别======");
                        time = System.currentTimeMillis();
                        isReal = false;
                        //录音中，关闭实时翻译，停止录音
                        if (PlusConstant.isRecord) {
                            // While recording, stopping translation also stops the recording.
                            EventBus.getDefault().post(new Event.RecordEvent("APP&STO"));
                        } else if (PlusConstant.isPause) {
                            Logger.error(TAG, "onViewClicked: 暂停中，打开实时翻译");
                            EventBus.getDefault().post(new Event.RecordEvent("APP&RESU"));
                        }
                    } else {//频繁停止
                        Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Starting is refused when Tool.isSDCardFull reports too little free space,
                    // before any state changes.
                    if (Tool.isSDCardFull()){
                        Logger.error(TAG, "onViewClicked: 剩余空间不足300M");
                        Tool.showToast(getActivity(), getString(R.string.sd_card_full));
                        return;
                    }
                    if (System.currentTimeMillis() - time > 2000) {
                        Logger.error(TAG, "OnClick: ======开始识别======");
                        time = System.currentTimeMillis();
                        isReal = true;
                        // isSpeech is set before the recorder command is posted, so the STA or
                        // RESU reply handled in recordStatus sees it and starts the session.
                        PlusConstant.isSpeech = true;
                        //正在录音，开启实时翻译
                        if (PlusConstant.isRecord) {
                            Logger.error(TAG, "OnClick: 录音中，开启实时翻译");
                            // A recording is already running, so there is no recorder reply to
                            // wait for and the session starts directly.
                            startRec();
                        }
                        //暂停中，恢复录音并开启实时翻译
                        else if (PlusConstant.isPause) {
                            Logger.error(TAG, "onViewClicked: 暂停中，打开实时翻译");
                            // Resuming makes the recorder send RESU, which recordStatus answers
                            // with start().
                            EventBus.getDefault().post(new Event.RecordEvent("APP&RESU"));
                        }
                        //未录音，开启实时翻译，开始录音
                        else {
                            Logger.error(TAG, "OnClick: 未录音，打开实时翻译");
                            // No recording yet: the recorder is asked to start, and its STA reply
                            // triggers startRec.
                            EventBus.getDefault().post(new Event.RecordEvent("APP&STA"));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tran_setting:
                // The settings dialog shows the current names; onSureClick turns the chosen names
                // back into indexes.
                tranDialog.showDialog(getString(R.string.tran_setting), false, new TranDialog.LangCallBack() {
                    @Override
                    public void onLangClick(int flag) {
                        // flag 0 selects the recognition language, which cannot change mid-session
                        // because the engine and its parameters are chosen from `from` only when
                        // recognition starts.
                        if (flag == 0) {
                            if (!PlusConstant.isSpeech) {
                                sheetDialog.show(getString(R.string.rec_lang), recLangs, recListener);
                            } else {
                                Tool.showToast(getActivity(), getString(R.string.translation_close_again));
                            }
                        } else {
                            sheetDialog.show(getString(R.string.translation_lang), tranLangs, tranListener);
                        }
                    }

                    @Override
                    public void onSureClick(String from, String to, boolean log, boolean tran) {
                        // Both indexes are updated before refreshTran runs, so the re-translation
                        // uses the newly chosen languages.
                        int recValue = Tool.getLangValue(recLangs, from);
                        int tranValue = Tool.getLangValue(tranLangs, to);
                        Logger.error(TAG, "onSureClick:识别" + recValue + "翻译" + tranValue);
                        RealTranFragment.this.from = recValue;
                        RealTranFragment.this.to = tranValue;
                        isTran = tran;
                        // Turning translation on re-translates all text recognized so far in a
                        // single request.
                        if (isTran) {
                            refreshTran();
                        }
                        tvFrom.setText(from);
                        tvTo.setText(to);
                        if (!isTran) {
                            tranLayout.setVisibility(View.GONE);
                        } else {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        // Only the language indexes are stored here; the translation switch stays
                        // in isTran.
                        SharedPreferencesUtils.fromLan(RealTranFragment.this.from);
                        SharedPreferencesUtils.toLan(RealTranFragment.this.to);
                    }
                });
                break;
            case R.id.tv_edit:
                if (PlusConstant.isConnection) {
                    if (!PlusConstant.isSpeech) {
                        // Editing requires a connected device, no running recognition and some
                        // non-blank text in the lines.
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
                            SyncBean syncBean = new SyncBean();
                            syncBean.setTransfer(true);
                            syncBean.setSync(true);
                            syncBean.setLyricsList(lyricsArrayList);
                            syncBean.setFilePath(audioFilePath);
                            String recFile = new File(audioFilePath).getName();
                            // The file name passed on drops the extension; startRec builds
                            // audioFilePath ending in ".wav", so "name.wav" becomes "name".
                            syncBean.setFileName(recFile.substring(0, recFile.lastIndexOf(".")));
                            intent.putExtra("syncFileBean", syncBean);
                            intent.putExtra("isEdit", true);
                            // Request code 100 is matched in onActivityResult, which loads the
                            // edited lines back.
                            startActivityForResult(intent, 100);
                        }
                    } else {
                        Tool.showToast(getActivity(), getString(R.string.recognition2));
                    }
                }
                break;
            case R.id.tv_save:
                String rec = edResult.getText().toString().trim();
                String tran = tranResult.getText().toString().trim();
                // Saving and sharing are blocked while recognition runs, and they do nothing when
                // edResult is blank.
                if (PlusConstant.isSpeech) {
                    Tool.showToast(getActivity(), getString(R.string.recognition2));
                    return;
                }
                if (TextUtils.isEmpty(rec)) {
                    return;
                }
                // The success toast appears only when saveAllTxt reports that the text file was
                // written.
                if (saveAllTxt(txtFilePath)) {
                    Tool.showToast(getActivity(), getString(R.string.save_success));
                }
                break;
            case R.id.tv_share:
                if (PlusConstant.isSpeech) {
                    Tool.showToast(getActivity(), getString(R.string.recognition2));
                    return;
                }
                if (TextUtils.isEmpty(edResult.getText().toString().trim())) {
                    return;
                }
                // The text file is written first, then the calling thread pauses for 300 ms before
                // the file is handed to the share intent.
                saveAllTxt(txtFilePath);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                 Tool.shareTxtFile(getActivity(), new File(txtFilePath));
                break;
        }
    }

    /**
     * Does nothing when edResult is empty. Otherwise it clears the translation accumulators and
     * sends the whole recognized text as one request, while the loading dialog is shown.
     */
    private void refreshTran() {
        if (!TextUtils.isEmpty(edResult.getText().toString())) {
            en_resultStr = new StringBuilder();
            tranTempResult = "";
            tranMap = new TreeMap<>();
            loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
            // `from` goes through Tool.getTranValue, while `to` indexes tranLangValue directly.
            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from), tranLangValue[to], edResult.getText().toString());
        }
    }

    /**
     * 识别与翻译消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes handled: -2 start timeout, -1 file-engine start, 0 blink tick, 4 recognizer
            // error, 11/14/15 translation result, error and timeout, 1001 partial, 1002 final,
            // 1003/1004 line timers, 1005 end and 400 fatal error.
            switch (msg.what) {

                case -2:
                    //开启识别超时
                    if (PlusConstant.isSpeech && !speechStart) {
                        // Up to two restarts before giving up. startRec arms the first check at 5
                        // s, and each of the next two timeouts restarts the engine and rearms 5 s.
                        // The third timeout (count 3 > 2), about 15 s in, stops the session.
                        count++;
                        if (count > 2) {
                            count = 0;
                            loadingDialog.dismissDialog();
                            stopRec(getString(R.string.open_realtran_error));
                        } else {
                            Tool.showToast(getActivity(), getString(R.string.open_realtran_error2));
                            // The next timeout check is posted before the engine restarts, so
                            // recognitionStart can still cancel it by removing -2.
                            mHandler.sendEmptyMessageDelayed(-2, 5000);
                            stopSbcRec();
                            startSbcRec();
                        }
                    } else {
                        count = 0;
                        loadingDialog.dismissDialog();
                    }
                    break;
                //开启百度
                case -1:
                    Logger.error(TAG, "handleMessage: 打开百度" + PlusConstant.isStartDecode);
                    // Polls every 200 ms while recognition is on, until the decode thread has
                    // started and the raw audio file exists; the file recognizer is then started
                    // on that file.
                    File file = new File(AudioFileFunc.getRawFilePath());
                    if (PlusConstant.isStartDecode && file.exists()) {//解码线程正常启动
                        try {
                            // Blocks the handler thread for 500 ms before the recognizer is
                            // started on the file.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Logger.error(TAG, "handleMessage: 开始百度识别");
                        loadingDialog.dismissDialog();
                        myRecognizer.start(inFile());
                    } else if (PlusConstant.isSpeech) {
                        // Keeps polling only while isSpeech is true; if the session was stopped
                        // meanwhile, the loop ends by closing the loading dialog.
                        mHandler.sendEmptyMessageDelayed(-1, 200);
                    } else {
                        loadingDialog.dismissDialog();
                    }
                    break;
                case 0:
                    // isCount toggles between 0 and 1 each second, so tvLog blinks between visible
                    // and invisible.
                    if (isCount == 0) {
                        isCount = 1;
                        tvLog.setVisibility(View.VISIBLE);
                    } else {
                        isCount = 0;
                        tvLog.setVisibility(View.INVISIBLE);
                    }
                    // Any pending tick is removed before the next is posted, so only one blink
                    // chain exists; stopRec and the pause paths end it by removing code 0.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 4://错误帧
                    // The code is unboxed from msg.obj as an int, and the pending -1 poll is
                    // cancelled first so the file engine is not started again.
                    int errorCode = (int) msg.obj;
                    Log.e(TAG, "handleMessage: 错误码" + errorCode);
                    mHandler.removeMessages(-1);
                    // Checks run in order. 2100 comes first. Any other code whose decimal text
                    // contains "20", such as 3020 or 1205, gets the network message. 8001 restarts
                    // the file recognizer and returns without saving. All others stop with the
                    // numeric code shown.
                    if (errorCode == 2100) {
                        mHandler.removeMessages(0);
                        stopRec(getString(R.string.no_network));
                    } else if (String.valueOf(errorCode).contains("20")) {
                        stopRec(getString(R.string.network_translation));
                    } else if (errorCode == 8001) {
                        myRecognizer.stop();
                        myRecognizer.start(inFile());
                        return;
                    } else {
                        stopRec(getString(R.string.identify_error) + errorCode);
                        Tool.showLengthToast(getActivity(), getString(R.string.identify_error));
                    }
                    // Error paths other than 8001 save the lines as JSON and the text file, then
                    // stop any running or paused recording.
                    String result = new Gson().toJson(lyricsArrayList);
                    Logger.error(TAG, "onViewClicked--> result：" + result);
                    FileUtils.writeText(lyricsFilePath, result);
                    saveAllTxt(txtFilePath);
                    //录音或暂停中，停止录音
                    if (PlusConstant.isRecord || PlusConstant.isPause) {
                        Logger.error(TAG, "==百度==: 出现异常");
                        EventBus.getDefault().post(new Event.RecordEvent("APP&STO"));
                    }
                    break;
                case 11:
                    // A result cancels the pending translation timeout (message 15) and closes the
                    // loading dialog.
                    mHandler.removeMessages(15);
                    loadingDialog.dismissDialog();
                    Bundle bundle = msg.getData();
                    String tran = bundle.getString("result");
                    int index = bundle.getInt("item");
                    // Index -1 means an unordered result that is simply appended; any other index
                    // is a numbered segment that is placed in tranMap.
                    if (index != -1) {
                        en_resultStr = new StringBuilder();
                        // The text is rebuilt from scratch each time: the stored prefix
                        // tranTempResult first, then every map value.
                        if (!TextUtils.isEmpty(tranTempResult)) {
                            en_resultStr.append(tranTempResult);
                        }
                        // tranMap is a TreeMap, so values come out in ascending index order
                        // whatever order the replies arrive in. If item 2 ("B") arrives before
                        // item 1 ("A"), the text reads "B" and then "AB".
                        tranMap.put(index, tran);
                        Logger.error(TAG, "===============翻译开始排序================");
                        for (Integer in : tranMap.keySet()) {
                            String value = tranMap.get(in);
                            Logger.error(TAG, "key = " + in + "; value =" + value);
                            en_resultStr.append(value);
                        }
                        Logger.error(TAG, "===============翻译结束排序================");
                        tranResult.setText(en_resultStr.toString());
                        tranResult.setSelection(tranResult.getText().toString().length());
                    } else {
                        en_resultStr.append(tran);
                        tranResult.setText(en_resultStr.toString());
                        tranResult.setSelection(tranResult.getText().toString().length());
                    }
                    break;
                case 14:
                    loadingDialog.dismissDialog();
                    Tool.showToast(getString(R.string.tran_error));
                    break;
                case 15:
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    Tool.showToast(getString(R.string.tran_timeout));
                    loadingDialog.dismissDialog();
                    break;
                case 1001://临时结果
                    //1. 获取所有结果：结果 + 最后一个结果（与end结果重复）
                    String str = (String) msg.obj;
                    // A null partial only redisplays the finished text in resultStr.
                    if (str != null) {
                        String reStr = resultStr.toString() + str;
                        if (!TextUtils.isEmpty(reStr)){
                            edResult.setText(reStr);
                            edResult.setSelection(edResult.getText().length());
                        }

                        // The latest partial is kept so that the AUTO STO and STO cases can save
                        // it when no final segment ever arrived.
                        tempResult = (String) msg.obj;

                        // Makes sure a last line exists to write the partial into.
                        if (lyricsArrayList.size() == 0) {
                            lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        }
                        String text = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                        Logger.error(TAG, "handleMessage: ==txt==" + text + "\n换行" + newline);
                        // If the 15 s timer fired but the current line is still empty, the flag is
                        // cleared and the timer rearmed. This stops a brand-new line from being
                        // closed by its very first final segment.
                        if (newline && TextUtils.isEmpty(text)) {
                            newline = false;
                            Logger.error(TAG, "handleMessage: 40秒强制换行");
                            mHandler.removeMessages(1004);
                            mHandler.sendEmptyMessageDelayed(1004, 15000);
                        }
                        Logger.error(TAG, "handleMessage: ==1001==" + tempResult);

                        //有结果说明说话还未停止
                        String reStr2 = stringBuilder.toString() + str;

                        // The last line shows the finished text of the line plus the current
                        // partial; it is overwritten on every partial.
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(reStr2, 0, 0, ""));
                        // Only the visible row view is refreshed instead of the whole adapter.
                        updateProgressPartly(reStr2, lyricsArrayList.size() - 1);
                        //收到消息的时候延时4秒处理,如果说话中停顿4秒，视为说话结束
                        mHandler.removeMessages(1003);
                        // Each partial pushes message 1003 back by 4 s, so the line closes only
                        // after 4 s without any results.
                        mHandler.sendEmptyMessageDelayed(1003, 4000);

                        scrollListView();//滚动listview
                    } else {
                        edResult.setText(resultStr.toString());
                        edResult.setSelection(edResult.getText().length());
                    }

                    break;
                case 1002://结束
                    String allResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(allResult)) {
                        // A final segment that is only "，" or "." is dropped entirely and changes
                        // no state.
                        if (allResult.equals("，") || allResult.equals(".")) return;
                        //2. 拼接
                        resultStr.append(allResult);
                        edResult.setText(resultStr.toString());
                        edResult.setSelection(edResult.getText().length());
                        //开始翻译
                        if (isTran) {
                            // A segment over 200 characters makes the current translation a fixed
                            // prefix and empties tranMap, so later numbered results are added
                            // after that prefix; shorter segments clear the prefix.
                            if (allResult.length() > 200) {
                                tranTempResult = en_resultStr.toString();
                                tranMap = new TreeMap<>();
                            } else {
                                tranTempResult = "";
                            }
                            // Only the new segment is sent for translation, not the whole text.
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from), tranLangValue[to], allResult);
                        }

                        Logger.error(TAG, "handleMessage: ==1002==" + allResult);
                        // Marks that a final segment has arrived in this session, which turns off
                        // the "save pending partial" rule in recordStatus.
                        lastResult = allResult;
                        // The segment is added to the current line's builder, and that text
                        // replaces the last list entry.
                        stringBuilder.append(allResult);
                        if (lyricsArrayList.size() == 0) {
                            lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        }
                        lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));
                        updateProgressPartly(stringBuilder.toString(), lyricsArrayList.size() - 1);
                        scrollListView();//滚动listview
                        //换行
                        if (newline) {
                            // The 15 s flag is set, so this final closes the line at once. The 4 s
                            // and 15 s timers are cancelled, a new empty line and builder are
                            // started, and 15 s is armed again.
                            Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                            newline = false;
                            mHandler.removeMessages(1003);
                            mHandler.removeMessages(1004);
                            //说话结束停顿15秒换行
                            mHandler.sendEmptyMessageDelayed(1004, 15000);

                            lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                            stringBuilder = new StringBuilder();
                        } else {
                            //收到消息的时候延时4秒处理,如果说话中停顿4秒，视为说话结束
                            mHandler.removeMessages(1003);
                            mHandler.sendEmptyMessageDelayed(1003, 4000);
                        }
                    }
                    break;
                // Closes the current line after a 4 s pause, but only if it holds final text; an
                // empty builder leaves the list unchanged.
                case 1003:  //说话结束后4秒，视为说话结束
                    Logger.error(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        newline = false;
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1004:  //停顿15秒
                    newline = true;
                    break;
                // Handled only once recognition is off: the pending line timer is cancelled and
                // the session is saved.
                case 1005://不是录音时结束识别
                    if (!PlusConstant.isSpeech) {
                        Logger.error(TAG, "handleMessage: 百度长语音识别结束");
                        mHandler.removeMessages(1003);
                        saveAllTxt(txtFilePath);
                    }
                    break;
                case 400:
                    // The start timeout is cancelled first, so an error during start-up is not
                    // followed by a retry.
                    mHandler.removeMessages(-2);
                    if (PlusConstant.isSpeech) {
                        // Handled only when recognition is still on, so a second error after the
                        // stop does nothing.
                        PlusConstant.isSpeech =false;
                        // msg.obj holds the text from recognitionError(AIError); it is null for
                        // the no-argument recognitionError or when the error text could not be
                        // parsed, and the generic error text is used instead.
                        if (msg.obj != null) {
                            stopRec((String) msg.obj);
                        } else {
                            stopRec(getString(R.string.identify_error));
                        }
                        loadingDialog.dismissDialog();
                        mHandler.removeMessages(1003);
                        saveAllTxt(txtFilePath);
                        //录音或暂停中，停止录音
                        if (PlusConstant.isRecord || PlusConstant.isPause) {
                            Logger.error(TAG, "===: 出现异常");
                            EventBus.getDefault().post(new Event.RecordEvent("APP&STO"));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 事件接收方法，处理蓝牙传递信息
     *
     * @param bt Event.EventConnectBt
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt bt) {
        // Status 2 has no break, so a disconnect is logged and then handled exactly like status 3.
        switch (bt.status) {
            case 2://断开
                Logger.error(TAG, "updateBtStatus: 设备断开");
            case 3:
                mHandler.removeMessages(0);
                tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off));
                tvLog.setVisibility(View.VISIBLE);
                tvLog.setText(getString(R.string.device_dis_conn));
                if (PlusConstant.isSpeech) {
                    stopRec(getString(R.string.device_dis_conn));
                }
                break;
        }
    }

    /**
     * 事件接收方法，录音状态变化时调用
     *
     * @param msg Event.EventSendMsg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg msg) {
        // Type 1 commands come from the device as "SRC&CMD" or "SRC&CMD&ARG"; the command is
        // cmds[1]. Type 2 messages come from the phone side and are compared as whole strings.
        if (msg.type == 1) {//设备
            // A message with no "&" is logged and ignored, which keeps cmds[1] in range below.
            if (!msg.msg.contains("&")) {
                Logger.info(TAG, "updateBtStatus: 错误指令" + msg.msg);
                return;
            }
            String[] cmds = msg.msg.split("&");
            switch (cmds[1]) {
                case "STA"://开始
                    if (PlusConstant.isSpeech) {
                        startRec();
                    }
                    break;
                // Pausing cancels every timer and the blink, and stops only the real-time engine;
                // the session's text and lines stay in place for RESU.
                case "PAU"://暂停
                    if (PlusConstant.isSpeech) {
                        mHandler.removeMessages(0);
                        mHandler.removeMessages(-1);
                        mHandler.removeMessages(-2);
                        mHandler.removeMessages(1003);
                        mHandler.removeMessages(1004);
                        loadingDialog.dismissDialog();
                        tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off));
                        tvLog.setVisibility(View.VISIBLE);
                        tvLog.setText(getString(R.string.record_pause_tran));

                        // The file recognizer is not stopped here; only the real-time engine is.
                        if (!Tool.isBaiduRec(from)) {
                            stopSbcRec();
                        }
                        if (TextUtils.isEmpty(edResult.getText().toString())){
                            edResult.setHint(getString(R.string.open_tran_hint));
                        }
                    }
                    break;
                case "RESU":
                    if (PlusConstant.isSpeech) {
                        //说话15秒换行后，中间暂停了
                        mHandler.removeMessages(1004);
                        // The 15 s line timer restarts, because the pause stopped it.
                        mHandler.sendEmptyMessageDelayed(1004, 15000);
                        // The real-time engine gets the same 5 s start timeout as in startRec; the
                        // file recognizer is not restarted on this path.
                        if (!Tool.isBaiduRec(from)) {
                            loadingDialog.showLoading(getString(R.string.init_open_tran));
                            mHandler.removeMessages(-2);
                            mHandler.sendEmptyMessageDelayed(-2, 5000);
                            startSbcRec();
                        }
                        // start() switches the UI back to recognising without resetting the
                        // session text.
                        start();
                    }
                    break;
                case "REC"://录音开启关闭返回
                    // Only a three-part "…&REC&ERR" marks a failed recorder start, which clears
                    // isSpeech so the button starts a new session.
                    if (cmds.length == 3 && cmds[2].equals("ERR")) {
                        Logger.error(TAG, "recordStatus: 打开录音失败");
                        PlusConstant.isSpeech = false;
                    }
                    break;
                case "AUTO":
                    //保存
                    if (cmds[2].equals("STA")) {
                        // The recorder started a new segment: startRec begins a fresh session with
                        // its own files and empty text.
                        if (PlusConstant.isSpeech) {
                            Logger.error(TAG, "recordStatus: 一个小时重新开始识别");
                            startRec();
                        }
                    } else if (cmds[2].equals("STO")) {
                        // The current session is saved and the engine stopped without stopRec, so
                        // isSpeech stays true and the following AUTO STA starts again.
                        Logger.error(TAG, "recordStatus: 一个小时保存识别" + PlusConstant.isSpeech);
                        if (PlusConstant.isSpeech) {
                            if (!Tool.isBaiduRec(from)) {
                                stopSbcRec();
                            } else {
                                myRecognizer.stop2();
                            }
                            mHandler.removeMessages(1003);
                            // If a partial arrived but no final segment ever did, the last line is
                            // set to that partial so it is saved. For example, with tempResult
                            // "hello" and lastResult "", the last line becomes "hello".
                            if (!TextUtils.isEmpty(tempResult) && TextUtils.isEmpty(lastResult)
                                    && lyricsArrayList.size() > 0) {
                                lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(tempResult, 0, 0, ""));
                            }
                            saveAllTxt(txtFilePath);
                        }
                    }
                    break;
                case "STO"://停止
                    // The order is stopRec, cancelling the 4 s line timer, keeping any pending
                    // partial as for AUTO STO, and then saving both files.
                    if (PlusConstant.isSpeech) {
                        loadingDialog.dismissDialog();
                        stopRec(getString(R.string.tv_stop_rec));
                        mHandler.removeMessages(1003);
                        //停止之后导致的临时结果未结束
                        Logger.error(TAG, "stopRecorder--> tempResult:" + tempResult);
                        Logger.error(TAG, "stopRecorder--> lastResult:" + lastResult);
                        if (!TextUtils.isEmpty(tempResult) && TextUtils.isEmpty(lastResult)
                                && lyricsArrayList.size() > 0) {
                            lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(tempResult, 0, 0, ""));
                        }
                        saveAllTxt(txtFilePath);
                    }
                    break;
            }
        } else if (msg.type == 2) {//手机
            // The recorder did not answer in time, so recognition is marked off without touching
            // the UI.
            if (msg.msg.equals("APP&ERR")) {//操作录音超时
                Logger.error(TAG, "recordStatus: 操作录音超时");
                PlusConstant.isSpeech = false;
            } else if (msg.msg.equals("APP&PHONE&ON")) {//接电话
                // A call pauses the display and the real-time engine, but isSpeech stays true so
                // APP&PHONE&OFF can resume; writeSpeechData also stops feeding while
                // PlusConstant.isPhone is true.
                if (PlusConstant.isSpeech) {
                    mHandler.removeMessages(0);
                    mHandler.removeMessages(1003);
                    tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off));
                    tvLog.setVisibility(View.VISIBLE);
                    Tool.showToast(getActivity(), getString(R.string.opening_stop_rec));
                    tvLog.setText(getString(R.string.opening_stop_rec));

                    if (!Tool.isBaiduRec(from)) {
                        stopSbcRec();
                    }
                }
            } else if (msg.msg.equals("APP&PHONE&OFF")) {
                // Resumes only if recognition was on and the recorder is still recording.
                if (PlusConstant.isSpeech && PlusConstant.isRecord) {
                    loadingDialog.showLoading(getString(R.string.init_open_tran));
                    if (!Tool.isBaiduRec(from)) {
                        startSbcRec();
                    } else {
                        // The file recognizer is restarted through the 200 ms polling of message
                        // -1.
                        mHandler.sendEmptyMessageDelayed(-1, 200);
                    }
                    start();
                }
            }
        }
    }

    /**
     * Jumps to the last line when the list has lines and its last visible position is below the
     * line count.
     */
    private void scrollListView() {
        if (lyricsArrayList.size() == 0) {
            return;
        }
        if (listview.getLastVisiblePosition() < lyricsArrayList.size()) {
            listview.setSelection(lyricsArrayList.size() - 1);
        }
    }

    /**
     * Turns an adapter position into a child index of the ListView: with item 7 and first visible
     * position 5, child 2 is updated. Lines above the visible range are skipped. For positions
     * past the last child, getChildAt returns null, and that null is passed to updateView
     * unchanged.
     */
    private void updateProgressPartly(String reStr2, int itemIndex) {
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int wantedPosition = itemIndex - firstVisiblePosition;
        if (wantedPosition >= 0) {
            View wantedChild = listview.getChildAt(wantedPosition);
            audioInfoAdapter.updateView(wantedChild, reStr2);
        }
    }

    /**
     * 开始识别
     */
    private void startRec() {
        // Resets all per-session state (text builders, translation map, timers, output paths and
        // lines) before it picks an engine, so a new session never reuses the previous text.
        Logger.info(TAG, "startRec: 开始识别");
        count = 0;
        tempResult = "";
        lastResult = "";
        tranTempResult = "";
        listview.setVisibility(View.VISIBLE);
        edResult.setVisibility(View.GONE);
        edResult.setText("");
        tranResult.setText("");

        // The paths come from AudioFileFunc.AUIO_NAME when the session starts, so every save in
        // the session writes to the same three files.
        audioFilePath = PlusConstant.mLocalAudioPath + "/" + AudioFileFunc.AUIO_NAME + ".wav";
        txtFilePath = PlusConstant.mResultPath + AudioFileFunc.AUIO_NAME + ".txt";
        lyricsFilePath = PlusConstant.mJsonPath + AudioFileFunc.AUIO_NAME + ".txt";
        resultStr = new StringBuilder();
        stringBuilder = new StringBuilder();
        en_resultStr = new StringBuilder();
        tranMap = new TreeMap<>();
        lyricsArrayList.clear();
        // One empty line is seeded, so the partial and final handlers always have a last line to
        // write into.
        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
        audioInfoAdapter.notify(lyricsArrayList);
        newline = false;
        mHandler.removeMessages(1004);
        // The 15 s line timer is armed at once; speechStart is cleared so writeSpeechData does not
        // feed audio until the engine reports it has started.
        mHandler.sendEmptyMessageDelayed(1004, 15000);
        loadingDialog.showLoading(getString(R.string.init_open_tran));
        speechStart = false;
        // The real-time engine gets a 5 s start timeout (message -2); the file recognizer is
        // started through 200 ms polling (message -1).
        if (!Tool.isBaiduRec(from)) {
            mHandler.removeMessages(-2);
            mHandler.sendEmptyMessageDelayed(-2, 5000);
            startSbcRec();
        } else {
            mHandler.removeMessages(-1);
            mHandler.sendEmptyMessageDelayed(-1, 200);
        }
        start();
    }

    /**
     * Puts the UI into the recognising state: it sets isSpeech, makes both text fields
     * non-editable, starts the one-second blink and shows the speaking hint. It does not start any
     * engine.
     */
    private void start() {
        PlusConstant.isSpeech = true;
        tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_on));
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
    }

    /**
     * Stops the session's UI and engine. It cancels the blink, both start paths and the 15 s
     * timer, but not the 4 s line timer (1003), which the callers remove themselves before saving.
     */
    private void stopRec(String msg) {
        mHandler.removeMessages(0);
        tranImg.setBackground(getResources().getDrawable(R.mipmap.ic_off));
        tvLog.setVisibility(View.VISIBLE);
        tvLog.setText(msg);
        mHandler.removeMessages(-1);
        mHandler.removeMessages(-2);
        mHandler.removeMessages(1004);
        PlusConstant.isSpeech = false;
        // The engine stopped is chosen from the current `from`, the same test that startRec used
        // to start it.
        if (!Tool.isBaiduRec(from)) {
            stopSbcRec();
        } else {
            myRecognizer.stop2();
        }
        if (TextUtils.isEmpty(edResult.getText().toString())){
            edResult.setHint(getString(R.string.open_tran_hint));
        }
    }

    /**
     * Index 1 passes "en" to the real-time recognizer; every other index uses the call without a
     * language argument.
     */
    private void startSbcRec() {
        if (from == 1) {
            AsrManager.getInstance().startSibichiRealAsr("en", true, realRecognitionCallback);
        } else {
            AsrManager.getInstance().startSibichiRealAsr(true, realRecognitionCallback);
        }
    }

    /**
     * Clearing speechStart first stops writeSpeechData from feeding audio before the engine is
     * told to stop.
     */
    private void stopSbcRec() {
        speechStart = false;
        AsrManager.getInstance().stopSibichiRealAsr();
    }

    /**
     * Static flag: set by recognitionStart and cleared by stopSbcRec and startRec. It gates
     * writeSpeechData and tells message -2 whether start-up succeeded.
     */
    public static boolean speechStart;
    /**
     * 实时识别回调.
     */
    RealRecognitionCallback realRecognitionCallback = new RealRecognitionCallback() {
        // Partial and final results are passed to mHandler as messages 1001 and 1002, so all text
        // and list updates run on the handler's thread.
        @Override
        public void recognitionTemResult(String s) {//二次修改结果
            Logger.error(TAG, "recognitionTemResult: " + s);
            Message message = new Message();
            message.obj = s;
            message.what = 1001;
            mHandler.sendMessage(message);
        }

        @Override
        public void recognitionAllResult(String s) {//最终结果
            Logger.error(TAG, "recognitionAllResult: " + s);
            Message message = new Message();
            message.obj = s;
            message.what = 1002;
            mHandler.sendMessage(message);
        }

        @Override
        public void recognitionStart() {
            Logger.error(TAG, "recognitionStart--> ");
            // Start-up succeeded: the pending -2 timeout is removed, so no retry or stop follows.
            speechStart = true;
            mHandler.removeMessages(-2);
            loadingDialog.dismissDialog();
        }

        @Override
        public void recognitionEnd() {
            Logger.error(TAG, "recognitionEnd--> ");
        }

        @Override
        public void recognitionError() {
            mHandler.sendEmptyMessage(400);
        }

        // The error text is parsed as JSON with "errId" and "error". 70629 and 72150 get their own
        // texts, and 72150 also marks auth as missing and asks for re-authorisation. Any other id
        // shows the raw error and its code. If parsing fails, msg.obj stays null and message 400
        // uses the generic text.
        @Override
        public void recognitionError(AIError aiError) {
            Message message = new Message();
            if (!TextUtils.isEmpty(aiError.toString())) {
                try {
                    JSONObject jsonObject = new JSONObject(aiError.toString());
                    String code = jsonObject.getString("errId");
                    String error = jsonObject.getString("error");
                    if (code.equals("70629")) {
                        Tool.showToast(getActivity(), getString(R.string.auth_error));
                        message.obj = getString(R.string.auth_error);
                    } else if (code.equals("72150")) {
                        Tool.showToast(getActivity(), getString(R.string.identify_error2));
                        message.obj = getString(R.string.identify_error);
                        PlusConstant.haveAuth = false;
                        isAuthError = true;
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
                    } else {
                        Tool.showLengthToast(getActivity(), error + "");
                        message.obj = getString(R.string.network_translation) + code;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            message.what = 400;
            mHandler.sendMessage(message);
        }
    };

    /**
     * 写入数据调用SBC方法
     *
     * @param buffer
     * @param length
     */
    public void writeSpeechData(byte[] buffer, int length) {
        // Audio reaches the real-time engine only while recognition is on, the engine has reported
        // start and no phone call is active; the rest is dropped.
        if (PlusConstant.isSpeech && speechStart && !PlusConstant.isPhone) {
            AsrManager.getInstance().upSibichiFeed(buffer, length);
        }
    }

    /**
     * Always writes the lines as JSON to lyricsFilePath. The text file is written only when
     * edResult has text. It holds the text, then a separator with the two language indexes, then
     * the translation if the stored switch is on. With from 0 and to 1 the separator is
     * "\n\n0=====译文=====1\n\n". Returns the text write's result, or false.
     */
    private boolean saveAllTxt(String txtFilePath) {
        String result = new Gson().toJson(lyricsArrayList);
        Logger.error(TAG, "onViewClicked--> result：" + result);
        FileUtils.writeText(lyricsFilePath, result);
        String rec = edResult.getText().toString().trim();
        String tran = tranResult.getText().toString().trim();
        if (!TextUtils.isEmpty(rec)) {
            Logger.error(TAG, "saveAllTxt: 保存到" + txtFilePath);
            StringBuilder builder = new StringBuilder();
            builder.append(rec);
            builder.append("\n\n" + from + "=====译文=====" + to + "\n\n");
            if (!TextUtils.isEmpty(tran)) {
                if (SharedPreferencesUtils.getRecTran()) {
                    builder.append(tran);
                }
            }
            return FileUtils.writeText(txtFilePath, builder.toString());
        }
        return false;
    }

    /**
     * Holds the stream handed to InFileStream; if opening the file fails in inFile, it keeps its
     * earlier value, which is null before the first success.
     */
    InputStream inputStream = null;

    /**
     * 输入流.
     */
    private Map<String, Object> inFile() {
        // Parameters for MyRecognizer, with volume and PCM data events off, the "dnn" voice
        // activity detector, decoder 0 and endpoint timeout 0.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        //此参数可以控制是否返回音量事件
        params.put("accept-audio-data", false);
        //此参数可以控制是否将录音的PCM数据附加到结果里不开启后面的录音事件也不会返回
        params.put("vad", "dnn");
        //语音活动检测
        params.put("decoder", 0);//参数可以调节语音识别模型是侧重于速度还是精度
        params.put("vad.endpoint-timeout", 0); // 长语音
        params.put("disable-punctuation", false);
        // The pid depends on the recognition index: 0, 1 and 2 each have their own value, and
        // every other index shares the last one.
        if (from == 0) {
            params.put("pid", 15372);
        } else if (from == 1) {
            params.put("pid", 17372);
        } else if (from == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 16372);
        }

        File file = new File(AudioFileFunc.getRawFilePath());
        Logger.error(TAG, "inFile:百度识别 " + AudioFileFunc.getRawFilePath() + "\n" + file.exists());

        // Opens the raw audio file that message -1 waited for; if it is missing, a toast is shown
        // and the stored stream is used as it stands.
        try {
            inputStream = new FileInputStream(AudioFileFunc.getRawFilePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "inFile: " + e.getLocalizedMessage());
            Tool.showToast(getActivity(), "参数异常");
        }
        // InFileStream is reset before the new stream is set. The "infile" value names its static
        // create16kStream method, so the recognizer reads audio from the stream set here.
        InFileStream.reset();
        InFileStream.setInputStream(inputStream);
        // 从文件流输入音频
        params.put("infile", "#com.caltadex.philips.vtr5102.speech.manager.InFileStream.create16kStream()");

        return params;
    }

    /**
     * Receives the lines edited in PlayRecordActivity and reloads settings that may have been
     * stored meanwhile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error(TAG, "onActivityResult: 返回" + resultCode + "==" + requestCode);
        // Only request 100, sent by the edit action, with RESULT_OK is handled; any other result
        // leaves the session unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String rec = data.getStringExtra("recStr");
            String tran = data.getStringExtra("tranStr");
            Logger.error(TAG, "onActivityResult: " + rec + "\n" + rec);
            Type type = new TypeToken<List<Lyrics>>() {
            }.getType();
            // The "recStr" extra is a JSON list of Lyrics that replaces the list object, so the
            // adapter is given the new list through notify.
            lyricsArrayList = new Gson().fromJson(rec, type);
            audioInfoAdapter.notify(lyricsArrayList);
            scrollListView();
            tranResult.setText(tran);

            //刷新设备状态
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
            tranDialog.setRecText(recLangs[from]);
            tranDialog.setTranText(tranLangs[to]);
        }
    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Appends a translation reply to the running translation text and moves the cursor to the end.
     */
    @Override
    public void onSuccess(int from, boolean displayLog, String msg) {
        en_resultStr.append(msg);
        tranResult.setText(en_resultStr.toString());
        tranResult.setSelection(tranResult.getText().toString().length());
    }

    @Override
    public void onGoogleError() {

    }

    @Override
    public void onError(ApiException e) {
        // Code 1001 is ignored, 1002 shows the translation error, and 101 is a timeout; other
        // codes do nothing.
        if (e.getCode() == 1001) {//不处理

        } else if (e.getCode() == 1002) {//翻译错误
            loadingDialog.dismissDialog();
            Tool.showToast(getActivity(), getString(R.string.tran_error));
        } else if (e.getCode() == 101) {//超时
            // The timeout is reported only while PlusConstant.isSpeech is false.
            if (!PlusConstant.isSpeech) {
                loadingDialog.dismissDialog();
                Tool.showToast(getActivity(), getString(R.string.tran_timeout));
            }
        }
    }

    @Override
    public void onSubscribe() {

    }

    /**
     * Closes the loading dialog shown by refreshTran or the start paths when the presenter's
     * request completes.
     */
    @Override
    public void onComplete() {
        loadingDialog.dismissDialog();
    }

    @Override
    public void onTts(String msg) {

    }

    /**
     * Tears down what onCreateView and initData set up, including the view binding, the
     * recognizer, the receiver and the EventBus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Removing every pending message stops delayed timers (blink, start polling, line timers)
        // from running after the views are unbound.
        mHandler.removeCallbacksAndMessages(null);
        myRecognizer.release();
        getActivity().unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops and saves a running session when connectivity is lost, and re-initialises the
     * real-time engine after an auth success that follows an auth error.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // With no active or available network, both start paths are cancelled. A running
                // session is stopped with the no-network text, its 4 s line timer is cancelled and
                // both files are saved.
                if (info == null || !info.isAvailable()) {
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(-1);
                    mHandler.removeMessages(-2);
                    if (PlusConstant.isSpeech) {
                        stopRec(getString(R.string.no_network));
                        mHandler.removeMessages(1003);
                        saveAllTxt(txtFilePath);
                    }
                } else {
                    Logger.error(TAG, "检查到网络");
                }
            } else if (action.equals("com.caltadex.philips.vtr5102.AUTH_SUCCESS")) {
                // The engine is re-initialised only once per auth error, because the flag is
                // cleared first.
                if (isAuthError) {
                    isAuthError = false;
                    initSbcAsr();
                }
            }
        }
    }
}
