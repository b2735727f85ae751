/*
 * Plays back a recording from the device, shows its recognized text as timed rows, and translates
 * and speaks that text. While sync is still running (isSync false), PlayThread streams the growing
 * raw PCM file through an AudioTrack from byte offset stopLen, and live recognition results fill
 * the last row through mHandler messages 1001–1004. Once the file is synced, a PlayManager plays
 * the WAV and its progress drives row highlighting. Whole-file transcription is started with an
 * Event and answered in recTranStatus. Translation replies arrive through onSuccess, onError,
 * onTts and mHandler messages 11 and 12, and are merged by segment index in tranMap. The flags
 * isSync, isConvert, isEdit and isTran gate most buttons, and oriRec/oriTran hold the last saved
 * text so that leaving asks to save only after a change.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.google.GoogleVoiceControl;
import com.caltadex.philips.vtr5102.manager.OkHttpManager;
import com.caltadex.philips.vtr5102.speech.manager.MessageStatusRecogListener;
import com.caltadex.philips.vtr5102.speech.manager.MyRecognizer;
import com.caltadex.philips.vtr5102.tool.Base64;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.BaseActivity;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.adapter.AudioInfoRecyclerAdapter;
import com.caltadex.philips.vtr5102plus.bean.DisPlusBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.player.PlayManager;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.view.ProLoadingDialog;
import com.caltadex.philips.vtr5102plus.view.SelectPeopleDialog;
import com.caltadex.philips.vtr5102plus.view.TranDialog;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's EditCallBack, so row taps, speaker edits and text edits in the list
 * come back here through itemClick, editSpeaker and editText.
 */
public class PlayRecord2Activity extends BaseActivity implements AudioInfoRecyclerAdapter.EditCallBack {
    final String TAG = "PlayRecord2Activity";
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_setting)
    ImageView imgSetting;
    @BindView(R.id.img_record)
    ImageView imgRecord;
    @BindView(R.id.img_again)
    ImageView imgAgain;

    @BindView(R.id.img_edit)
    ImageView imgEdit;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_tts)
    ImageView imgTts;
    @BindView(R.id.tv_total_time)
    TextView tvTimeTotal;
    @BindView(R.id.tv_play_time)
    TextView tvTimePlay;
    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.modify_et)
    EditText modifyEt;
    @BindView(R.id.modify_linear)
    LinearLayout modifyLinear;
    @BindView(R.id.playLayout)
    LinearLayout playLayout;
    @BindView(R.id.edit_sure)
    Button editSure;
    @BindView(R.id.img_save)
    ImageView imgSave;
    @BindView(R.id.result_log)
    TextView resultLog;
    @BindView(R.id.record_name)
    TextView recordName;
    @BindView(R.id.sb_programPlay)
    SeekBar sbProgramPlay;
    @BindView(R.id.tv_translations)
    EditText tranText;
    @BindView(R.id.tv_original)
    TextView tvOriginal;
    @BindView(R.id.tv_translation)
    TextView tvTranslation;
    @BindView(R.id.tran_layout)
    LinearLayout tranLayout;
    @BindView(R.id.listViewLayout)
    LinearLayout listViewLayout;
    @BindView(R.id.log_layout)
    LinearLayout logLayout;
    @BindView(R.id.tv_sync_pro)
    TextView tvSyncPro;

    /**
     * Index into recLangs. Tool.getTranValue(recItem) turns it into the source language of every
     * translation request, and inFile picks the recognizer pid from it.
     */
    private int recItem = 0;//识别语言
    /**
     * Index into both tranLangs (display names) and tranLangValue (codes sent for translation and
     * speech). Both arrays are read with this same index, so they must keep the same length and
     * order.
     */
    private int tranItem; //翻译语言
    private String[] recLangs;//识别语言列表
    private String[] tranLangs;//翻译语言
    private String[] tranLangValue;//翻译语言列表

    private Context mContext;
    private MessageShowDialog messageShowDialog;
    private LoadingDialog loadingDialog;
    private ProLoadingDialog proLoadingDialog;
    private TranDialog tranDialog;
    private SheetDialog sheetDialog;//语言选择菜单

    /**
     * Read from the "syncFileBean" intent extra. It supplies the file name, the sync and
     * transcription flags, the saved rows and, for an interrupted sync, the resume data in
     * getDisBean().
     */
    private SyncBean mSyncBean;
    private String fileName;
    private String txtFilePath;
    private String lyricsFilePath;
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    private AudioInfoRecyclerAdapter audioInfoAdapter;

    private double endTimeTag = 0;
    /**
     * Speaker count sent with START_AUDIO_TXT. It comes from the people dialog, or is 1 when
     * speaker separation is off.
     */
    private int speakNum = 1;
    private PlayManager mPlayManager;
    /**
     * False while the recording is still arriving from the device. In that state playback streams
     * the raw PCM file and most buttons only show a "syncing" toast. Sync-end message 104 sets it
     * true.
     */
    private boolean isSync;//是否同步成功
    /**
     * Set when the screen opens on an already transcribed file. While it is true, the settings
     * dialog does not offer the recognition-language picker.
     */
    private boolean saveConvert = false;//是否保存转写状态
    /**
     * True when no whole-file transcription is running, whether it finished, failed, timed out,
     * was cancelled or was skipped. Edit, save, share, speech and language changes test it. Only
     * startTranFile clears it.
     */
    private boolean isConvert = false;//是否转写,默认没有转写
    private boolean isTran = false;//是否开启翻译

    //音频文件路径
    private String audioFilePath = "";
    private boolean isEdit = false;
    private Lyrics modifyLyrics;
    private int editPosition;
    /**
     * Row currently highlighted during playback, or -1 for none. updateTextLight compares against
     * it so the adapter is told only when the row changes.
     */
    private int positionTag = -1;
    /**
     * oriRec and oriTran hold the recognized and translated text as last saved or loaded.
     * finishActivity compares the current text with them to decide whether to ask about saving.
     */
    private String oriRec = "";//原识别字段
    private String oriTran = "";//原翻译字段
    /**
     * Length of the synced WAV in ms, taken from PlayManager and passed to FileUtils.cutAudioFile
     * when long audio is split.
     */
    private long duration = 0;//文件时长
    private MyRecognizer myRecognizer;

    /**
     * Paths of the pieces written by cutFile, appended on the main thread. mHandler case -1 polls
     * its size, and case 1 walks it with cutPosition.
     */
    private ArrayList<String> cutAudioArray;//切割后的文件
    private int cutPosition;

    private int totalTime, longtTime;//音频时长

    /**
     * 错误次数
     */
    private int errorCount = 0;
    /**
     * Receives device-disconnect and end-of-file-write broadcasts between initReceiver and
     * onDestroy.
     */
    private MyReceiver mReceiver;
    /**
     * Set when synthesizing a spoken line fails. playHandler then shows a toast for case 2 only on
     * the first failure, and playFile stops speaking instead of requesting a missing file.
     */
    boolean isError; //是否播放失败
    // 合成后生成的文件，用于播放器播放的
    private MediaPlayer player;
    // 翻译的内容
    String[] lines;
    //翻译结果
    private StringBuilder tran_resultStr = new StringBuilder();
    //分段翻译结果，按序号排序
    private TreeMap<Integer, String> tranMap = new TreeMap<>();

    /**
     * Whether to ask for a speaker count before transcribing. The people dialog stores the inverse
     * of its checkbox back into this field.
     */
    private boolean isPeopleRec;
    private SelectPeopleDialog selectPeopleDialog;
    /**
     * Thread that streams the raw sync file through audioTrack. On seek, and on play after it has
     * ended, the old thread is joined and a new one is started.
     */
    PlayThread playThread;
    //PCM 文件读取位置
    long stopLen = 0;
    private String oldSpeaker;//原来发音人
    private int converting = 0;
    /**
     * Confirmed recognized text of the live row still being filled. Partial results are shown
     * appended to it, and final results are added to it. It is replaced with a new builder
     * whenever a new row begins.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Player for translation speech given as a URL in onTts. It is separate from the per-line mp3
     * player in player that playFile uses.
     */
    private MediaPlayer ttsPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_record_p);
        ButterKnife.bind(this);
        SharedPreferencesUtils.saveRecTran(false);
        // The @Subscribe methods below run on the main thread. This registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // initPcmPlay must run before initData, because initData starts PlayThread and the thread
        // does nothing while audioTrack is null. initPlay must run after initData, because it
        // needs isSync and audioFilePath.
        initPcmPlay();
        initData();
        initPlay();
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initReceiver() {
        // 初始化MyReceiver
        mReceiver = new MyReceiver();
        // 实例化过滤器
        IntentFilter filter = new IntentFilter();
        // 添加过滤的Action值
        filter.addAction("com.caltadex.philips.VTR5102Plus.CONN_DISDEVICE");
        filter.addAction("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END");
        // 注册广播接收
        registerReceiver(mReceiver, filter);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On a device disconnect the screen closes only while sync is still running; a fully
            // synced file stays open.
            if (action.equals("com.caltadex.philips.VTR5102Plus.CONN_DISDEVICE")) {
                //ble 连接异常断开
                if (!isSync) finish();
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END")) {
                // When the device has finished writing the file and no PlayManager exists yet,
                // this waits 200 ms on the main thread and then builds the player for the synced
                // WAV.
                if (isSync && mPlayManager == null) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    initPlay();
                }
            }
        }
    }

    /**
     * Builds the dialogs and the recognizer, reads the SyncBean, sets the live play position and
     * times, and starts PCM playback. It then restores resumed or saved text and language choices,
     * and finally calls initValue.
     */
    private void initData() {
        mPresenter = new TranPresenter(this);
        mContext = this;
        messageShowDialog = new MessageShowDialog(mContext);
        loadingDialog = new LoadingDialog(mContext);
        proLoadingDialog = new ProLoadingDialog(mContext);
        //翻译设置
        tranDialog = new TranDialog(mContext);
        //语音列表
        sheetDialog = new SheetDialog(mContext);
        selectPeopleDialog = new SelectPeopleDialog(mContext);
        // The recognizer listener posts to mHandler, so recognizer results and errors arrive as
        // mHandler messages.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(mHandler, false);
        myRecognizer = new MyRecognizer(mContext, listener);


        mSyncBean = (SyncBean) getIntent().getSerializableExtra("syncFileBean");
        // Without a bean the screen closes at once. onCreate still calls initPlay, which returns
        // early because isSync stays false.
        if (mSyncBean == null) {
            finish();
            return;
        }
        // The readable result (txtFilePath) and the saved rows (lyricsFilePath) share the file
        // name but sit in different directories; saveAllTxt writes both.
        txtFilePath = PlusConstant.mResultPath + mSyncBean.getFileName() + ".txt";
        lyricsFilePath = PlusConstant.mJsonPath + mSyncBean.getFileName() + ".txt";
        isSync = mSyncBean.isSync();
        recordName.setText(mSyncBean.getFileName());
        isConvert = mSyncBean.isTransfer();
        audioFilePath = AudioFileFunc.getSyncWavFilePath();
        fileName = mSyncBean.getFileName();
        DisPlusBean disBean = mSyncBean.getDisBean();
        if (disBean != null) {
            long totalSize = disBean.getTotalSize();
            // Resume offset in bytes into the raw PCM file. The (int) cast applies to
            // getFileSize() before dividing, and /80*640 makes 8 bytes per unit. For example, 8000
            // gives 100*640 = 64000 bytes, which is 2 s at 32000 bytes per second.
            stopLen = (int) disBean.getFileSize() / 80 * 640;
            // Steps back 1280 bytes (40 ms at 32000 bytes per second) so playback starts a little
            // before the last written point. An offset of 1280 or less is kept unchanged.
            if (stopLen > 1280){
                Log.e("PlayRecord2Activity", "initData: " + stopLen);
                stopLen = stopLen - 1280;
            }
            Log.e("PlayRecord2Activity", "initData: 开始位置" + stopLen);
            // Total time in ms: totalSize/160*40 is a quarter of the size. That is the same time
            // as totalSize*8 bytes played at 32000 bytes per second; for example, 8000 gives 2000
            // ms.
            tvTimeTotal.setText(Tool.toTime(totalSize / 160 * 40));
            // Seek bar maximum in ms, from the same byte count: 8000 units → 64000 bytes →
            // 64000/32000*1000 = 2000.
            sbProgramPlay.setMax((int) ((totalSize / 80 * 640) / 32000.0f * 1000));
            // Current position by the same quarter rule, so progress and maximum are both in
            // milliseconds. The cast again applies before the division.
            sbProgramPlay.setProgress((int) disBean.getFileSize() / 160 * 40);
            tvTimePlay.setText(Tool.toTime(disBean.getFileSize() / 160 * 40));
        }
        // While isPcm is true, PlayThread reads and plays. Setting it false pauses reading without
        // ending the thread while sync runs.
        isPcm = true;

        // Live playback starts here at stopLen, before any text is restored.
        playThread = new PlayThread();
        playThread.start();
        imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
        // Resume case: the bean carries the recognized rows as JSON and the translation text
        // gathered before the interruption.
        if (mSyncBean.isDisPause() && disBean != null) {
            String recText = disBean.getRecText();
            String tranText = disBean.getTranText();
            Logger.error(TAG, "initData: 断点上传");
            //识别
            if (!TextUtils.isEmpty(recText)) {
                Logger.error(TAG, "initData: 断点有识别结果:" + recText);
                lyricsArrayList = new Gson().fromJson(recText, new TypeToken<List<Lyrics>>() {
                }.getType());

                Logger.error(TAG, "initData: 识别内容" + FileUtils.getShareTxt(lyricsArrayList));
                // The last restored row's text seeds stringBuilder, so new live results continue
                // that row instead of starting an empty one.
                if (lyricsArrayList.size() > 0) {
                    stringBuilder.append(lyricsArrayList.get(lyricsArrayList.size() - 1).txt);
                }
                Log.e(TAG, "initData: " + stringBuilder.toString());
            }
            //翻译
            if (!TextUtils.isEmpty(tranText)) {
                this.tranText.setText(tranText);
                tran_resultStr.append(tranText);
            }
        } else {
            // A fresh sync starts with one empty placeholder row that messages 1001 and 1002 fill.
            lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
        }
        // Arms message 1004. After 15 s it sets newline, so the next final result starts a new
        // row.
        mHandler.sendEmptyMessageDelayed(1004, 15000);
        //语言
        recLangs = mContext.getResources().getStringArray(R.array.rec_language);
        tranLangs = mContext.getResources().getStringArray(R.array.gen_language);
        tranLangValue = mContext.getResources().getStringArray(R.array.tran_lang_value);
        tranItem = SharedPreferencesUtils.getRecToLan();
        isTran = SharedPreferencesUtils.getRecTran();
        isPeopleRec = SharedPreferencesUtils.getPeopleRec();
        if (isTran) {
            tranLayout.setVisibility(View.VISIBLE);
        } else {
            tranLayout.setVisibility(View.GONE);
        }

        tranDialog.setRecText(recLangs[recItem]);
        tranDialog.setTranText(tranLangs[tranItem]);
        tvOriginal.setText(recLangs[recItem]);
        tvTranslation.setText(tranLangs[tranItem]);
        // For an already transcribed file, reads the text file written by saveAllTxt. Its
        // recognized text, language marker and translation are expected back as entries 0, 1 and
        // 2.
        if (isConvert) {
            saveConvert = true;
            resultLog.setVisibility(View.VISIBLE);
            List<String> list = FileUtils.readTxtFile(txtFilePath);
            Logger.error(TAG, "initData: " + list.size());
            if (list.size() > 0) {
                // With exactly three entries, the marker line restores the languages. With any
                // other non-empty count, only the first entry is used, and it is translated when
                // translation is on.
                if (list.size() == 3) {
                    oriRec = FileUtils.getShareTxt(mSyncBean.getLyricsList()).trim();
                    oriTran = list.get(2).trim();
                    String oriRecText = list.get(0).trim();
                    tranText.setText(list.get(2).trim());
                    if (!TextUtils.isEmpty(oriTran)) {
                        tranLayout.setVisibility(View.VISIBLE);
                    }

                    String str = list.get(1);
                    // The marker has the form "<recItem>=====译文=====<tranItem>". For example,
                    // "2=====译文=====5" splits into ["2", "译文", "5"], giving recItem 2 and tranItem
                    // 5.
                    if (str.contains("=====")) {
                        String[] strings = str.split("=====");
                        if (strings.length == 3 && !TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[2])) {
                            Logger.error(TAG, "initData: 识别" + strings[0] + "==翻译==" + strings[2]);
                            recItem = Integer.parseInt(strings[0]);
                            // Clamps a saved index past the end of recLangs to the last entry; for
                            // example, 7 with five languages becomes 4.
                            recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
                            tranItem = Integer.parseInt(strings[2]);
                            isTran = SharedPreferencesUtils.getRecTran();
                            // Stores the restored languages back into preferences, so the settings
                            // dialog and later sessions start from them.
                            SharedPreferencesUtils.fromLan(recItem);
                            SharedPreferencesUtils.recToLan(tranItem);

                            tranDialog.setRecText(recLangs[recItem]);
                            tranDialog.setTranText(tranLangs[tranItem]);
                            tvOriginal.setText(recLangs[recItem]);
                            tvTranslation.setText(tranLangs[tranItem]);

                            // If recognized text exists but no translation was saved and
                            // translation is on, the first saved entry is translated now.
                            if (!TextUtils.isEmpty(oriRecText) && TextUtils.isEmpty(oriTran) && isTran) {
                                loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                                Logger.error(TAG, "initData: 没有翻译内容，重新翻译");
                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                        tranLangValue[tranItem], oriRecText);
                            }
                        }
                    }
                } else {
                    if (isTran) {
                        loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                        Logger.error(TAG, "initData: 未翻译内容，开始翻译");
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                tranLangValue[tranItem], list.get(0).trim());
                    }
                }

            }
        }
        // initValue must run only after lyricsArrayList has its final content, because the adapter
        // is built on that list instance.
        initValue();
    }

    /***
     * 初始化
     */
    private void initValue() {
        Log.e(TAG, "initValue: ");
        // For a transcribed file, the bean's saved rows replace the placeholder or restored rows.
        if (mSyncBean.isTransfer()) {
            if (mSyncBean.getLyricsList() != null) {
                Logger.error(TAG, "initValue: ===");
                lyricsArrayList = mSyncBean.getLyricsList();
            }
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listview.setLayoutManager(mLayoutManager);
        // The adapter gets this list instance. Code that later assigns a new list calls
        // audioInfoAdapter.notify with it.
        audioInfoAdapter = new AudioInfoRecyclerAdapter(this, lyricsArrayList);
        audioInfoAdapter.setEditCallBack(this);
        listview.setAdapter(audioInfoAdapter);
        scrollListView();
        // A synced file that was never transcribed starts transcription as soon as the screen
        // opens.
        if (isSync && !isConvert) {
            toSetTranFile();
        }

        //拖动进度条
        sbProgramPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTimePlay.setText(Tool.toTime(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // With a PlayManager, the drag is passed to it. In live PCM playback, isPcmStop
                // stops PlayThread from moving the bar while the finger is down.
                if (mPlayManager != null) {
                    mPlayManager.setSliding(true);
                } else {
                    if (!isSync && isPlay) {
                        isPcmStop = true;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayManager != null) {
                    mPlayManager.setSliding(false);
                    mPlayManager.seekTo(seekBar.getProgress());
                    updateTextLight(seekBar.getProgress());
                } else {
                    if (!isSync && isPlay) {
                        isPcmStop = false;
                        // Live seek: target bytes = ms*32000/1000, capped at the buffered
                        // (secondary) progress so playback never starts past the synced data. For
                        // example, 5000 ms → 160000 bytes, minus the 1280-byte back-off = 158720.
                        if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                            stopLen = (seekBar.getProgress() * 32000L) / 1000;
                            if (stopLen > 1280){
                                stopLen = stopLen - 1280;
                            }
                        } else {
                            stopLen = (seekBar.getSecondaryProgress() * 32000L) / 1000;
                            if (stopLen > 1280){
                                stopLen = stopLen - 1280;
                            }
                        }
                        // Clearing isPlay ends PlayThread's loop. join waits until it has closed
                        // its stream and stopped audioTrack, and only then does a new thread start
                        // at the new stopLen.
                        isPlay = false;
                        if (playThread != null) {
                            try {
                                playThread.join();
                            } catch (InterruptedException e) {
                                Log.e(TAG, "onStopTrackingTouch: 线程异常");
                            }
                            playThread = null;
                        }
                        playThread = new PlayThread();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
                        playThread.start();
                    }
                }


            }
        });
    }


    /**
     * Builds the PlayManager for the synced WAV. It does nothing before sync ends or when the file
     * is missing, so callers must check mPlayManager again afterwards.
     */
    private void initPlay() {
        if (!isSync) {
            return;
        }

        if (!new File(audioFilePath).exists()) {
            Logger.error(TAG, "initPlay: 文件不存在");
            return;
        }
        mPlayManager = new PlayManager();
        // Error and end both reset the play icon; end also clears the highlighted row.
        mPlayManager.init(audioFilePath, new PlayManager.PlayCallBack() {
            @Override
            public void playError() {
                Tool.showToast(mContext, getString(R.string.no_play));
                imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_play));
            }

            @Override
            public void playEnd() {
                Logger.error(TAG, "playEnd: 播放完成");
                imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                positionTag = -1;
                audioInfoAdapter.updatePosition(positionTag);
            }

            // Progress arrives off the main thread, so the bar and highlight updates are posted to
            // the UI thread.
            @Override
            public void playProgress(final int progress) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sbProgramPlay.setProgress(progress);
                        updateTextLight(progress);
                    }
                });

            }
        });
        // From here on the seek bar is in milliseconds of the WAV, replacing the byte-derived live
        // scale set in initData.
        duration = mPlayManager.getDuration();
        imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_play));
        tvTimeTotal.setText(Tool.toTime(mPlayManager.getDuration()));
        tvTimePlay.setText("00:00:00");
        sbProgramPlay.setProgress(0);
        sbProgramPlay.setMax((int) mPlayManager.getDuration());
        //设置缓冲条
        sbProgramPlay.setSecondaryProgress(0);
        // longtTime is the duration in ms and totalTime the whole seconds; for example, 125400 ms
        // gives 125.
        longtTime = (int) mPlayManager.getDuration();
        totalTime = longtTime / 1000;

    }

    /***
     * 开始同步转写
     */
    private void toSetTranFile() {
        // Without a network, transcription is skipped and isConvert is set so the other buttons
        // stay usable.
        if (Tool.isNetworkConnected(mContext)) {
            if (isPeopleRec) {
                selectPeopleDialog.showPeopleDialog(new SelectPeopleDialog.OnSelectPeopleCallBack() {
                    @Override
                    public void onSureClick(int speakNum, boolean isSelect) {
                        // The dialog's checkbox is stored inverted into isPeopleRec, and the
                        // chosen count goes to speakNum before the transcription starts.
                        isPeopleRec = !isSelect;
                        PlayRecord2Activity.this.speakNum = speakNum;
                        startTranFile();
                    }

                    // Cancelling marks the file as transcribed once, so the buttons gated on
                    // isConvert unlock.
                    @Override
                    public void onCancelClick() {
                        //设置为已经转写一次
                        isConvert = true;
                    }
                });

            } else {
                speakNum = 1;
                startTranFile();
            }
        } else {
            isConvert = true;
            Tool.showToast(mContext, getString(R.string.no_network));
            resultLog.setVisibility(View.VISIBLE);
            resultLog.setText(getString(R.string.no_network));
        }
    }

    /**
     * Stops speech, hides the keyboard and clears all text and translation state. It then either
     * asks for the whole WAV to be transcribed or, without authorization, broadcasts an auth
     * request. Results come back in recTranStatus.
     */
    private void startTranFile() {
        stopTts();
        closeSoftInput();
        resultLog.setVisibility(View.GONE);
        oriTran = "";
        tranText.requestFocus();
        tranText.setFocusable(false);
        tranText.setFocusableInTouchMode(false);
        // Both builders are replaced rather than cleared, so nothing from the previous run leaks
        // into new rows or into the translation.
        stringBuilder = new StringBuilder();
        tran_resultStr = new StringBuilder();
        lyricsArrayList.clear();
        audioInfoAdapter.notify(lyricsArrayList);
        // isConvert false blocks edit, save, share and speech until a result, an error or a
        // timeout sets it again.
        isConvert = false;
        if (PlusConstant.haveAuth) {
            proLoadingDialog.setKeyDown(true);
            proLoadingDialog.showDialog(getString(R.string.loading_init));
            // While the dialog allows it, the back key cancels: it drops the timeout message and
            // stops the audio recognition.
            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                @Override
                public void onKeyDownClick() {
                    mHandler.removeMessages(500);
                    AsrManager.getInstance().stopSibichiAudioAsr();
                }
            });
            // Message 500 ends transcription as a timeout after 80 s, unless the first
            // upload-progress event removes it first.
            mHandler.sendEmptyMessageDelayed(500, 80 * 1000);
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, audioFilePath, recItem));
        } else {
            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
        }
    }

    /***
     * 转写参数
     */
    private Map<String, Object> inFile(String speech) {
        Log.e(TAG, "inFile: " + recItem);
        // LinkedHashMap keeps insertion order. These are the recognizer start parameters, with the
        // audio path under "infile".
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("vad", "dnn");
        params.put("decoder", 0);
        // The pid is chosen from recItem for indexes 0, 1 and 2; every other index uses the last
        // value.
        if (recItem == 0) {
            params.put("pid", 15372);
        } else if (recItem == 1) {
            params.put("pid", 17372);
        } else if (recItem == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 1637);
        }

        params.put("vad.endpoint-timeout", 0);
        params.put("disable-punctuation", false);
        params.put("infile", speech);
        // Message 3 starts the blinking "transferring" status, which repeats every second until it
        // is removed.
        mHandler.sendEmptyMessage(3);
        return params;
    }

    /**
     * Handles whole-file transcription events on the main thread. Progress updates the dialog, and
     * the final list replaces the rows and may trigger translation. Live recognition results are
     * forwarded to mHandler, and errors end the run or go to the retry path in message 400.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent event) {
        switch (event.status) {
            case BACK_REC_ERROR:
                mHandler.sendEmptyMessage(400);
                break;
            // The first upload-progress event cancels the 80 s timeout. At 100 the dialog switches
            // to a non-cancellable "transferring" state.
            case BACK_UPLOAD_AUDIO_FILE_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                mHandler.removeMessages(500);
                if (event.pro == 100) {
                    proLoadingDialog.setKeyDown(false);
                    proLoadingDialog.showDialog(getString(R.string.transferring));
                }
                break;
            case BACK_START_AUDIO_TXT_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                break;
            // Final result: the rows are replaced with the returned list, the status shows
            // finished or no result, and the whole text is sent for translation when translation
            // is on. That reply leads through onSuccess to the save prompt.
            case BACK_AUDIO_LASTRESULT:
                proLoadingDialog.dismissDialog();
                isConvert = true;
                lyricsArrayList = event.mList;
                for (int i = 0; i < lyricsArrayList.size(); i++) {
                    Logger.error(TAG, "getResult--> " + lyricsArrayList.get(i).toString());
                }

                audioInfoAdapter.notify(lyricsArrayList);
                resultLog.setVisibility(View.VISIBLE);
                Logger.error(TAG, "handleMessage: 思必驰转写结束");
                String shareTxt = FileUtils.getShareTxt(lyricsArrayList);
                if (!TextUtils.isEmpty(shareTxt)) {
                    // If the screen is already closing, the event stops here, before the status
                    // text is written and before any translation request.
                    if (isFinishing()) {
                        return;
                    }
                    resultLog.setText(getString(R.string.transfer_finished));
                } else {
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                if (isTran && !TextUtils.isEmpty(shareTxt)) {
                    loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                    mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                            tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                }
                break;
            // Final (1002) and partial (1001) live results go through mHandler, so both use the
            // row-building code there.
            case BACK_REC_LASTRESULT:
                Message msg = new Message();
                msg.obj = event.result;
                msg.what = 1002;
                mHandler.sendMessage(msg);
                break;
            case BACK_REC_TEMPRESULT:
                Message temmsg = new Message();
                temmsg.obj = event.result;
                temmsg.what = 1001;
                mHandler.sendMessage(temmsg);
                break;
            // The error payload is JSON with "errId" and "error". Known ids end the run with their
            // own message and return. Every other id, and JSON that fails to parse, falls through
            // to message 400, which retries at most twice.
            case BACK_AUDIO_ERROR:
                Logger.error(TAG, "recTranStatus:转写异常 " + event.result);
                mHandler.removeMessages(500);
                Message msg_1 = new Message();
                try {
                    JSONObject jObj = new JSONObject(event.result);
                    String errId = jObj.getString("errId");
                    String err = jObj.getString("error");
                    // This id clears haveAuth, so the next startTranFile broadcasts an auth
                    // request instead of transcribing.
                    if (errId.equals("70629")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.auth_error));
                        msg_1.obj = getString(R.string.auth_error);
                        PlusConstant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        return;
                    } else if (errId.equals("72150") || err.equals("401")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.transfer_error2));
                        msg_1.obj = getString(R.string.transfer_error2);
                        String mac = SharedPreferencesUtils.getAuthMac();
                        PlusConstant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        if (!TextUtils.isEmpty(mac)) {
                            MyApplication.getInstance().auth(mac);
                        }
                        return;
                    } else if (errId.equals("074143")) {
                        if (!TextUtils.isEmpty(err)) {
                            isConvert = true;
                            Tool.showLengthToast(mContext, err);
                            msg_1.obj = err;
                            proLoadingDialog.dismissDialog();
                            //停止转写
                            AsrManager.getInstance().stopSibichiAudioAsr();
                            return;
                        }
                    } else if (errId.equals("74146")) {
                        Log.e(TAG, "onKeyDownClick: 取消上传文件");
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.cancel_transfer);
                        return;
                    } else if (errId.equals("70911")){
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.network_instability);
                        Tool.showToast(this, getString(R.string.network_instability) + errId);
                        return;
                    } else {
                        Tool.showLengthToast(mContext, getString(R.string.network_instability2) + errId);
                        Tool.showLengthToast(mContext, err);
                        msg_1.obj = getString(R.string.network_instability2) + errId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg_1.what = 400;
                mHandler.sendMessage(msg_1);
                break;
        }
    }

    /**
     * 转写成功
     */
    private void convertEnd() {
        // Called after a translation reply once transcription and sync have finished. It asks
        // whether to save, and saving writes both files through saveAllTxt.
        if (isFinishing()) {
            return;
        }
        //提示保存
        messageShowDialog.showDialog(getString(R.string.to_save_txt), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                //保存转写结果
                saveAllTxt();
                Tool.showToast(mContext, getString(R.string.save_success));
            }

            @Override
            public void doCancel() {
            }
        });
    }

    /**
     * Handles messages from the sync process. They are processed only while the file being synced
     * has this screen's file name, so progress for other files is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncStatus(Event.RecSendMsg msg) {
        if (!AudioFileFunc.AUIO_NAME.equals(fileName)) {
            Logger.error(TAG, "syncStatus: 正在上传其他文件");
            return;
        }
        switch (msg.what) {
            // 1000 carries translation text from the live session and replaces the translation
            // box.
            case 1000:
                tranText.setText(msg.msg);
                tranText.setSelection(tranText.getText().toString().length());
                //加载翻译结果
                break;
            // 99 is sync progress, shown with two decimals (45.678 → "45.68%"). The buffered bar
            // is set to the raw file's length in ms; for example, 320000 bytes → 10000.
            case 99:
                if (!isSync) {
                    tvSyncPro.setVisibility(View.VISIBLE);
                    tvSyncPro.setText(new Formatter().format("%.2f", msg.pro).toString() + "%");
                    File file = new File(AudioFileFunc.getSyncRawFilePath());
                    int secondProgress = (int) (file.length() / 32000.0f * 1000);
                    sbProgramPlay.setSecondaryProgress(secondProgress);
                }
                break;
            // 104 ends sync. The current text becomes the saved baseline, and isPcm false makes
            // PlayThread exit because isSync is now true. The blinking status also stops.
            case 104:
                mHandler.removeMessages(1003);
                oriRec = FileUtils.getShareTxt(lyricsArrayList).trim();
                oriTran = tranText.getText().toString().trim();
                //同步结束
                if (messageShowDialog.isShow()) {
                    messageShowDialog.dismissDialog();
                }
                isSync = true;
                isConvert = true;
                isPcm = false;
                mHandler.removeMessages(3);
                resultLog.setVisibility(View.VISIBLE);
                resultLog.setText(getString(R.string.sync_end));
                tvSyncPro.setVisibility(View.GONE);
                break;
        }
    }

    /***
     * 滚动listView 到底部
     */
    private void scrollListView() {
        // An empty list returns early, because the target position size-1 would be -1.
        if (lyricsArrayList.size() == 0) return;
        listview.smoothScrollToPosition(lyricsArrayList.size() - 1);
    }


    /**
     * Most actions first check isSync, then isConvert and isEdit. img_tts checks for an empty
     * translation before isConvert.
     */
    @OnClick({R.id.img_back, R.id.img_record, R.id.img_edit, R.id.img_share, R.id.img_again,
            R.id.img_tts, R.id.img_save, R.id.img_setting, R.id.edit_sure
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finishActivity();
                break;
            case R.id.edit_sure://保存编辑结果
                saveEditContent();
                break;
            case R.id.img_edit://编辑语音内容
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                // Editing is allowed only after transcription and only with recognized text. It
                // puts the adapter into edit mode and makes the translation box editable.
                if (isConvert) {
                    stopTts();
                    Logger.error(TAG, "onViewClicked: 编辑");
                    if (TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList))) {
                        Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        return;
                    }
                    isEdit = true;
                    editSure.setVisibility(View.VISIBLE);
                    audioInfoAdapter.edit(true);

                    //是否获取焦点
                    tranText.setFocusable(true);
                    tranText.requestFocus();
                    tranText.setFocusableInTouchMode(true);
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }

                break;
            // Before sync ends, this button controls PlayThread; after sync, it controls
            // PlayManager.
            case R.id.img_record://暂停和开始播放
                if (!isSync) {
                    // A running thread is paused or resumed by flipping isPcm. A finished thread
                    // is replaced by a new one that reads from stopLen.
                    if (isPlay) {
                        if (isPcm) {
                            isPcm = false;
                            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                        } else {
                            isPcm = true;
                            imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
                        }
                    } else {
                        isPcm = true;
                        isPlay = false;

                        if (playThread != null) {
                            try {
                                playThread.join();
                            } catch (InterruptedException e) {
                                Log.e(TAG, "onStopTrackingTouch: 线程异常");
                            }
                            playThread = null;
                        }
                        playThread = new PlayThread();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
                        playThread.start();
                    }
                } else {
                    // The player may not exist if the file was not yet written when the screen
                    // opened, so it is built on the first play.
                    if (mPlayManager == null) {
                        initPlay();
                        if (mPlayManager == null) {
                            return;
                        }
                    }
                    if (mPlayManager.isPlaying()) {
                        mPlayManager.pausePlay();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    } else {
                        // Translation speech stops before the recording plays, so the two never
                        // overlap.
                        stopTts();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
                        mPlayManager.startPlay();
                    }
                }

                break;
            // Restarts transcription, but only when the file is synced and no edit is open.
            case R.id.img_again://是否重新转写
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                    return;
                }
                toSetTranFile();
                break;
            case R.id.img_setting://语言设置
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                tranDialog.showDialog(getString(R.string.transfer_setting), true, new TranDialog.LangCallBack() {
                    /**
                     * 识别语言点击
                     */
                    @Override
                    public void onLangClick(int type) {
                        // type 0 is the recognition language. It can change only after
                        // transcription, and only when the file was not already transcribed when
                        // the screen opened.
                        if (type == 0) {
                            if (isConvert) {
                                if (!saveConvert) {
                                    sheetDialog.show(getString(R.string.rec_lang), recLangs, recListener);
                                }
                            } else {
                                Tool.showToast(mContext, getString(R.string.transferring));
                            }

                        } else {
                            sheetDialog.show(getString(R.string.translation_lang), tranLangs, tranListener);
                        }
                    }

                    @Override
                    public void onSureClick(String recLang, String tranLang, boolean isSelected, boolean isTranOpen) {
                        // Maps the dialog's display strings back to indexes in recLangs and
                        // tranLangs.
                        int recLangItem = Tool.getLangValue(recLangs, recLang);
                        int tranLangItem = Tool.getLangValue(tranLangs, tranLang);
                        if (isConvert) {
                            stopTts();
                            isTran = isTranOpen;
                            recItem = recLangItem;
                            // Re-translates when text exists without any translation, or when the
                            // target language changed. tranItem is updated only in this branch;
                            // otherwise the stored translation language stays as it was.
                            if ((!TextUtils.isEmpty(oriRec) && TextUtils.isEmpty(oriTran)
                                    && isTran) || (isTran && tranItem != tranLangItem)) {
                                tranItem = tranLangItem;
                                tran_resultStr = new StringBuilder();
                                loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                                tranMap = new TreeMap<>();
                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                        tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                            }
                        }

                        // Applied whether or not isConvert is set. The translation panel also
                        // stays visible whenever saved translation text exists.
                        isPeopleRec = isSelected;
                        isTran = isTranOpen;
                        if (isTran) {
                            tranLayout.setVisibility(View.VISIBLE);
                        } else {
                            tranLayout.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }

                        tvOriginal.setText(recLang);
                        tvTranslation.setText(tranLang);
                        Logger.error(TAG, "onSureClick: ==============" + tranItem);
                        // Persists both indexes. tranItem changes only in the retranslation branch
                        // above, so the stored translation language can stay unchanged.
                        SharedPreferencesUtils.fromLan(recItem);
                        SharedPreferencesUtils.recToLan(tranItem);
                    }
                });

                break;
            case R.id.img_save://保存转文件.txt文件
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }

                if (isConvert) {
                    if (isEdit) {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                        return;
                    }

                    // Save requires non-empty trimmed recognized text before writing anything.
                    if (TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                        Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        return;
                    }
                    saveAllTxt();
                    Tool.showToast(mContext, getString(R.string.save_success));
                }

                break;
            case R.id.img_share://分享txt文件
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                if (isConvert) {
                    if (isEdit) {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                        return;
                    }
                    if (TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                        Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        return;
                    }
                    // The files are written before sharing, so the shared text file matches the
                    // screen.
                    saveAllTxt();
                    Tool.shareTxtFile(mContext, new File(txtFilePath));
                }

                break;
            case R.id.img_tts:
                // The translation text is read before the checks and is also used to detect an
                // empty translation.
                String tranString = tranText.getText().toString().trim();
                if (!isSync) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                    return;
                }
                //当前翻译内容
                if (TextUtils.isEmpty(tranString)) {
                    //提示没有翻译内容
                    Tool.showToast(mContext, getString(R.string.no_tran_content));
                    return;
                }

                if (isConvert) {
                    if (!isTran) {
                        //未开启翻译
                        Tool.showToast(mContext, getString(R.string.plase_open_tran));
                        return;
                    }

                    //开始播放译文
                    stopTts();
                    // Pauses the recording and resets its icon before speech starts.
                    if (mPlayManager != null) {
                        mPlayManager.pausePlay();
                    }
                    imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    tranText.setFocusable(false);
                    tranText.setFocusableInTouchMode(false);
                    tranText.requestFocus();//请求焦点
                    loadingDialog.showLoading(getString(com.chad.library.R.string.loading));

                    //10秒后关闭加载框
                    playHandler.sendEmptyMessageDelayed(0, 10000);
                    // Message 0 closes the loading dialog after 10 s if onTts has not. The text is
                    // sent with tranLangValue[tranItem], and the returned URL plays in onTts.
                    mPresenter.ttsTextStr(SharedPreferencesUtils.getDeviceName(), tranLangValue[tranItem], tranText.getText().toString());

                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }

                break;
        }

    }

    /**
     * 播放TTS状态
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drives the per-line speech played by playFile: 0 closes loading, 1 means a file is
            // ready, 2 and 3 are errors, 4 ends speech and 5 polls for the next file. Nothing runs
            // once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    break;
                case 1://下载文件成功
                    // Starts only when nothing is speaking, the stopTts flag is false and the
                    // first line's file 0.mp3 exists. count is reset so speech begins at the first
                    // line.
                    if (!isSpeak && !stopTts) {
                        Logger.error(TAG, "handleMessage: 开启TTS");
                        playHandler.removeMessages(0);
                        if (new File(PlusConstant.playDir + "/0.mp3").exists()) {
                            loadingDialog.dismissDialog();
                            count = 0;
                            imgTts.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_horn_select));
                            playFile();
                        }
                    }
                    break;
                // Request or decode failure: a toast appears only for the first failure, because
                // isError stays set. Case 3 is a non-zero service code and shows its toast every
                // time.
                case 2://合成异常
                    Logger.error(TAG, "handleMessage: 合成异常");
                    if (!isError) {
                        loadingDialog.dismissDialog();
                        Tool.showToast(mContext, getString(R.string.tran_error));
                    }
                    isError = true;
                    break;
                case 3://合成出错
                    loadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.tran_error_2));
                    isError = true;
                    break;
                // End of speech: stops the polling, resets count and the flags, and recolors the
                // whole translation with playTran_textColor, replacing the blue highlight.
                case 4: //播放完成
                    loadingDialog.dismissDialog();
                    playHandler.removeMessages(5);
                    count = 0;
                    isSpeak = false;
                    stopTts = true;
                    // The span covers the full text length, so every character gets the
                    // end-of-speech color.
                    SpannableString spannableString = new SpannableString(tranText.getText().toString());
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.playTran_textColor)), 0, tranText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    //设置tranText内容
                    tranText.setText(spannableString);
                    imgTts.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select_horn));
                    Logger.error(TAG, "handleMessage: 播放结束");
                    break;

                // Checks every second for the current line's mp3. Once the file exists, it is
                // played only if speech is still active.
                case 5:
                    File file = new File(PlusConstant.playDir + "/" + count + ".mp3");
                    if (file.exists()) {
                        if (isSpeak) {
                            playFile();
                        }
                        return;
                    }
                    playHandler.sendEmptyMessageDelayed(5, 1000);
                    break;
            }
        }
    };

    /**
     * Index into lines of the line being spoken.
     */
    int count = 0;
    /**
     * True from a successful prepare until stop; case 4 and an empty text in playFile also clear
     * it.
     */
    boolean isSpeak = false;
    /**
     * Set by playHandler case 4. While it is true, case 1 starts no speech and playFile's loop
     * returns early.
     */
    boolean stopTts;

    /**
     * Speaks lines[count]. It highlights that line in blue in tranText and plays
     * playDir/<count>.mp3 if the file exists; otherwise it starts a download thread and polls with
     * message 5. The player's completion and error listeners advance count and call playFile
     * again, so lines play in order.
     */
    private void playFile() {
        String s = tranText.getText().toString();
        // An empty translation ends speech if it was playing.
        if (TextUtils.isEmpty(s)) {
            if (isSpeak) {
                Logger.error(TAG, "playFile: 停止TTS");
                stop();
                playHandler.sendEmptyMessage(4);
            }
            return;
        }
        SpannableString spannableString = new SpannableString(s);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.BLUE);

        int index = 0;
        // count past the last line means every line has been spoken.
        if (count >= lines.length) {
            Logger.error(TAG, "onClick: 结束");
            playHandler.sendEmptyMessage(4);
            return;
        }
        // index is the character offset of lines[count] in the text, counting one separator
        // character per line. For example, lines ["ab", "cde"] with count 1 give index 3 and
        // highlight 3..7, cut at the text end if the text is shorter.
        for (int j = 0; j < lines.length; j++) {
            if (stopTts) return;
            if (count == j) {
                Logger.error(TAG, "playFile：播放第 " + count);
                Logger.error(TAG, "onClick: " + lines[count] + "\n");
                // A blank line is skipped by advancing count. The loop continues with the next j,
                // which now equals count.
                if (TextUtils.isEmpty(lines[count].trim())) {
                    Log.e(TAG, "playFile: 空内容");
                    count++;
                    index++;
                    continue;
                }
                if (index + lines[count].length() + 1 <= s.length()) {
                    spannableString.setSpan(redSpan, index, index + lines[count].length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    spannableString.setSpan(redSpan, index, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                break;
            }
            index = index + lines[j].length() + 1;
        }

        tranText.setText(spannableString);
        // Places the cursor at the end of the highlighted line, the same end as the span, or at
        // the end of the text.
        if (s.length() >= index + lines[count].length() + 1) {
            tranText.setSelection(index + lines[count].length() + 1);
        } else {
            tranText.setSelection(s.length());
        }
        File file1 = new File(PlusConstant.playDir);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // Each line's audio sits in its own file named by the line index.
        File file = new File(PlusConstant.playDir + "/" + count + ".mp3");
        if (!file.exists()) {
            // After a synthesis failure no new request is made, and speech ends.
            if (isError) {
                isSpeak = false;
                playHandler.sendEmptyMessage(4);
                return;
            }
            if (count < lines.length) {
                Logger.error(TAG, "playFile: 文件不存在，TTS");
                new GetTTSVoiceThread(playHandler, lines[count], tranLangValue[tranItem], count).start();
                playHandler.sendEmptyMessageDelayed(5, 1000);
            } else {
                playHandler.sendEmptyMessage(4);
                count = 0;
            }
            return;
        }
        // A new player is created for each line. The completion and error listeners release it
        // before the next line starts.
        player = new MediaPlayer();

        try {
            player.setDataSource(file.getPath());
            player.prepare();
            isSpeak = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.error(TAG, "onCompletion: TTS播放完成");
                // 播放完毕后，停止播放音乐并释放资源
                release();
                // Moves to the next line; after the last line, message 4 ends speech.
                count++;
                if (count < (lines.length)) {
                    playFile();
                } else {
                    playHandler.sendEmptyMessage(4);
                }
            }
        });
        //异常监听
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error(TAG, "onError: TTS无法播放");
                release();
                count++;
                if (count < (lines.length)) {
                    playFile();
                } else {
                    playHandler.sendEmptyMessage(4);
                }
                return false;
            }
        });
        player.start();
    }

    /**
     * Halts the line player without releasing it, and clears isSpeak only if the player was
     * playing.
     */
    private void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            isSpeak = false;
        }
    }

    /**
     * Frees the line player and nulls the field, so a later stop or release finds nothing to act
     * on.
     */
    private void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * 识别语言点击监听
     */
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int position) {
            if (tranDialog != null) {
                // The sheet's position is one past the array index, so position-1 is read. Only
                // the dialog text changes here; the indexes are set in onSureClick.
                tranDialog.setRecText(recLangs[position - 1]);
            }

        }
    };

    /**
     * 翻译语音点击监听
     */
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int position) {
            if (tranDialog != null) {
                // Same one-based mapping for translation languages.
                tranDialog.setTranText(tranLangs[position - 1]);
            }
        }
    };

    /***
     * 保存json文件与txt文件
     */
    private void saveAllTxt() {
        // Updates the saved baseline, then writes the rows and the text file. The text file holds
        // the recognized text, a blank line, the language marker, a blank line and the
        // translation, the layout initData parses back.
        String orgRecText = FileUtils.getShareTxt(lyricsArrayList).trim();
        String orgTranText = tranText.getText().toString().trim();
        // The baseline is updated even when nothing is written because the text is empty.
        oriRec = orgRecText;
        oriTran = tranText.getText().toString().trim();
        if (TextUtils.isEmpty(orgRecText)) {
            Tool.showToast(mContext, getString(R.string.no_transfer_content));
            return;
        }
        FileUtils.saveTxt(lyricsArrayList, txtFilePath, lyricsFilePath);
        StringBuilder stringBuilder = new StringBuilder();
        // The marker joins recItem and tranItem with "=====译文=====", for example "0=====译文=====3".
        stringBuilder.append(orgRecText).append("\n\n")
                .append(recItem + "=====译文=====" + tranItem)
                .append("\n\n");
        if (!TextUtils.isEmpty(orgTranText)) {
            // The translation is appended only when the translation preference is on; otherwise
            // the file ends after the marker.
            if (SharedPreferencesUtils.getRecTran()) {
                stringBuilder.append(orgTranText);
            }
        }
        FileUtils.writeText(txtFilePath, stringBuilder.toString());
    }

    /**
     * Hides the keyboard using the decor view's window token, whichever field has focus.
     */
    public void closeSoftInput() {
        InputMethodManager manager = ((InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void itemClick(int position) {
        // Rows cannot be used to seek while an edit is open.
        if (isEdit) return;
        double start = lyricsArrayList.get(position).start;
        double end = lyricsArrayList.get(position).end;
        // Lines with a zero start and end, such as live placeholders, carry no timing and cannot be
        // seeked to.
        if (start == 0 && end == 0) return;
        // 12.7 s → 12700 ms.
        int s = (int) (start * 1000);
        Logger.error(TAG, "onItemClick--> start:" + s);
        endTimeTag = 0;
        stopTts();
        // Seeks to the row start and starts playback if the player is paused.
        mPlayManager.seekTo(s);
        if (!mPlayManager.isPlaying()) {
            mPlayManager.startPlay();
            imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_pause));
        }

    }


    @Override
    public void editSpeaker(int position) {
        // Remembers the old name; modifySpeaker renames every row that carries it.
        oldSpeaker = lyricsArrayList.get(position).speaker;
        messageShowDialog.showNameDialog(getString(R.string.update_speaker_info), oldSpeaker, false, new MessageShowDialog.EditCallBack() {
            @Override
            public void doSure(String s) {
                modifySpeaker(position, s);
            }

            @Override
            public void doCancel() {

            }
        });
    }

    /**
     * Records the row position. In edit mode it swaps the list for the single-row editor, with the
     * row text selected.
     */
    @Override
    public void editText(int position) {
        editPosition = position;
        if (isEdit) {

            listview.setVisibility(View.GONE);
            modifyLinear.setVisibility(View.VISIBLE);
            imgSetting.setVisibility(View.GONE);
            editSure.setVisibility(View.VISIBLE);
            logLayout.setVisibility(View.GONE);

            if (isTran) {
                tranLayout.setVisibility(View.GONE);
            }
            modifyLyrics = lyricsArrayList.get(editPosition);
            modifyEt.setText(modifyLyrics.txt);
            modifyEt.setFocusable(true);
            modifyEt.requestFocus();
            modifyEt.setFocusableInTouchMode(true);
            modifyEt.setSelection(0, modifyLyrics.txt.length());
            //弹出软键盘
            final Timer timer = new Timer();
            // Shows the keyboard 200 ms later from the timer's thread, after the field has taken
            // focus. The timer then cancels itself.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(modifyEt, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    /***
     * 修改某个发言人的姓名
     * @param speaker
     */
    private void modifySpeaker(int editPosition, String speaker) {
        // Nothing changes for an empty new name, a missing old name, or an unchanged name.
        if (TextUtils.isEmpty(speaker) || TextUtils.isEmpty(oldSpeaker) || speaker.equals(oldSpeaker))
            return;
        // Renames every row whose speaker equals the old name; for example, all "A" rows become
        // "B".
        for (int i = 0; i < lyricsArrayList.size(); i++) {
            Lyrics l = lyricsArrayList.get(i);
            if (l.speaker.equals(oldSpeaker)) {
                l.speaker = speaker;
                lyricsArrayList.set(i, l);
            }
        }
        audioInfoAdapter.notify(lyricsArrayList);
        // With translation on, the whole text is retranslated and the translation state reset.
        if (isTran) {
            tran_resultStr = new StringBuilder();
            loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
            tranMap = new TreeMap<>();
            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                    tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
        }

    }

    /**
     * 保存结果
     */
    private void saveEditContent() {
        // Leaves edit mode, restores the layout and writes the edited row back. The translation is
        // redone when the row text changed.
        if (isEdit) {
            closeSoftInput();
            isEdit = false;
            audioInfoAdapter.edit(false);
            modifyLinear.setVisibility(View.GONE);
            editSure.setVisibility(View.GONE);
            imgSetting.setVisibility(View.VISIBLE);
            logLayout.setVisibility(View.VISIBLE);
            if (isTran) {
                tranLayout.setVisibility(View.VISIBLE);
            }
            modifyLinear.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            String modifyTxt = modifyEt.getText().toString();
            // The row is updated only if it had text before and the editor text differs; a row
            // that was empty stays as it was.
            if (modifyLyrics != null && !TextUtils.isEmpty(modifyLyrics.txt) &&
                    !modifyLyrics.txt.equals(modifyTxt)) {
                modifyLyrics.txt = modifyTxt;
                // Clearing a row's text also clears its speaker.
                if (TextUtils.isEmpty(modifyLyrics.txt)) modifyLyrics.speaker = "";
                lyricsArrayList.set(editPosition, modifyLyrics);
                audioInfoAdapter.notify(lyricsArrayList);
                Logger.error(TAG, "onViewClicked--> 修改刷新....");
                //重新翻译
                if (isTran) {
                    // If all recognized text is now empty, the translation box is cleared instead
                    // of sending a request.
                    if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                        //在非空的情况下重新翻译
                        tran_resultStr = new StringBuilder();
                        loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                        tranMap = new TreeMap<>();
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                    } else {
                        tranText.setText("");
                    }
                }
            }

            // Makes the translation box read-only again after editing.
            tranText.setFocusable(false);
            tranText.requestFocus();
            tranText.setFocusableInTouchMode(false);
        }
    }


    /**
     * Finds the row for a playback position in ms, then highlights it and scrolls to it when it
     * differs from positionTag.
     */
    private void updateTextLight(int progress) {//更新字体高亮
        DecimalFormat df = new DecimalFormat(".0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        // Converts ms to seconds rounded to one decimal. US symbols keep "." as the separator so
        // Double.valueOf can parse it; for example, 12340 → "12.3" → 12.3.
        double curTime = Double.valueOf(df.format((double) progress / 1000));
        if (lyricsArrayList != null) {
            for (int i = 0; i < lyricsArrayList.size(); ) {
                double start = lyricsArrayList.get(i).start;//开始时间
                double end = lyricsArrayList.get(i).end;//结束时间
                // In the gap between row i's end and row i+1's start, row i stays highlighted. For
                // example, rows 0–2.5 and 3–5 at 2.7 s keep row 0.
                if (i + 1 < lyricsArrayList.size()) {
                    double start2 = lyricsArrayList.get(i + 1).start;
                    if (curTime >= end && curTime < start2) {
                        if (i != positionTag) {
                            positionTag = i;
                            audioInfoAdapter.updatePosition(positionTag);
                            audioInfoAdapter.moveToPosition(listview, positionTag);
                        }
                        return;
                    }
                }
                if (curTime >= start && curTime < end) {
                    if (i != positionTag) {
                        positionTag = i;
                        Logger.error(TAG, "updateTextLight--> 刷新");
                        audioInfoAdapter.updatePosition(positionTag);
                        audioInfoAdapter.moveToPosition(listview, positionTag);
                    }
                    return;
                }
                // A position before the first row or after the last row's end changes nothing.
                i++;
            }
        }
    }

    /**
     * True while PlayThread's loop runs; clearing it makes the thread exit.
     */
    private boolean isPlay = false;  //是否播放
    /**
     * True during a seek-bar drag in live mode, which stops PlayThread from writing progress.
     */
    private boolean isPcmStop = false;
    private boolean isPcm = true;  //是否暂停
    /**
     * Set once long-audio splitting has finished or was not needed.
     */
    boolean isCutFile;
    /**
     * 16000 Hz mono 16-bit gives 32000 bytes per second, the divisor used in every live time/byte
     * conversion here.
     */
    private int frequency = 16000;  //采样率
    private int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int playBufSize;

    private AudioTrack audioTrack;

    /**
     * Creates the streaming AudioTrack once; later calls keep the existing track.
     */
    private void initPcmPlay() {
        playBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        Logger.error(TAG, "initPcmPlay: " + playBufSize);

        // The minimum buffer size is overwritten with 1280 bytes (40 ms), which serves as both the
        // track buffer and the read chunk.
        playBufSize = 1280;
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration,
                    audioEncoding, playBufSize, AudioTrack.MODE_STREAM);
        }


        Logger.error(TAG, "initPcmPlay: " + playBufSize);
    }

    /**
     * Opened by PlayThread and closed in its finally block; onPause also calls mark on it.
     */
    FileInputStream inStream = null;

    /**
     * Streams the raw sync file from stopLen into audioTrack while the file grows. stopLen
     * advances with each read, so a restarted thread continues where this one stopped.
     */
    class PlayThread extends Thread {

        @Override
        public void run() {
            if (audioTrack != null) {
                byte[] tempBuffer = new byte[playBufSize];
                audioTrack.flush();
                audioTrack.play();
                isPlay = true;
                isPcm = true;
                Logger.error(TAG, "run: 开始播放");

                try {
                    File file = new File(AudioFileFunc.getSyncRawFilePath());

                    inStream = new FileInputStream(file);
                    // Skips to stopLen only when more than 2560 bytes lie beyond it. Otherwise it
                    // jumps to the current end and waits for new data; for example, a 100000-byte
                    // file with stopLen 98000 starts at 100000.
                    if (file.length() - stopLen > 640 * 4) {
                        inStream.skip(stopLen);
                        Log.e(TAG, "run: " + stopLen + "=1=" + (file.length() - stopLen));
                    } else {
                        Log.e(TAG, "run: " + stopLen + "=2=" + (file.length() - stopLen));
                        stopLen = file.length();
                        inStream.skip(file.length());
                    }
                    // Each pass waits until at least two chunks (2560 bytes) are unread, looping
                    // without reading until sync writes more.
                    while (isPlay) {
                        //等待同步数据写入
                        if (file.length() - stopLen < playBufSize * 2) {
                            continue;
                        }

                        if (isPcm) {
                            int readCount = inStream.read(tempBuffer, 0, playBufSize);
                            // stopLen is updated right after the read, before the end check.
                            stopLen += readCount;
                            //文件读写完毕
                            if (readCount == -1 || isFinishing()) {
                                Logger.error(TAG, "run: ====文件读写结束===");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                                    }
                                });

                                break;
                            }
                            // The bar shows the played bytes as ms (64000 → 2000). It is not
                            // updated while the user drags.
                            if (isPcm && !isPcmStop) {//防止拖动的时候一直拖动
                                long time = (long) ((stopLen) / 32000.0f * 1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sbProgramPlay.setProgress((int) time);
                                    }
                                });
                            }

                            //写入数据即播放
                            audioTrack.write(tempBuffer, 0, readCount);
                        } else if (isSync) {
                            // A pause after sync has ended makes the thread exit, so the synced
                            // WAV can play through PlayManager. While sync runs, a paused thread
                            // keeps looping.
                            break;
                        }


                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared here so img_record sees a finished thread and starts a new one.
                isPlay = false;
                Logger.error(TAG, "run: 播放结束");
                if (audioTrack != null) {
                    audioTrack.stop();
                }
            }
        }
    }

    /**
     * Translation text saved before a long final result (over 200 characters); message 11 puts it
     * ahead of the rebuilt segments.
     */
    private String tranTempString = "";
    /**
     * 转文字处理
     */
    private Handler mHandler = new Handler() {
        // Main-thread state machine for transcription, live recognition and translation: -1 and 0
        // split long audio; 1 and 1006 handle idle end; 3 blinks the status; 4 handles recognizer
        // errors; 400, 401 and 500 handle retry and timeout; 1001–1004 build live rows; 11–14
        // handle translation.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) return;
            switch (msg.what) {
                // Polls every 200 ms until cutFile has added the expected number of pieces, then
                // starts transcription.
                case -1:
                    int p = (int) msg.obj;
                    Logger.error(TAG, "handleMessage: 判断切割文件" + cutAudioArray.size() + "===" + p);
                    //判断切割文件是否已经结束
                    if (cutAudioArray.size() == p) {
                        isCutFile = true;
                        loadingDialog.dismissDialog();
                        startTranFile();
                    } else {
                        Message message = new Message();
                        message.what = -1;
                        message.obj = p;
                        mHandler.sendMessageDelayed(message, 200);
                    }
                    break;
                // Splits audio longer than _TIME. For example, 700 s with a 300 s cut length gives
                // fullCount 2 and remainder 100, so fileCount is three pieces.
                case 0: {//长音频切割后转写
                    if (mPlayManager != null) {
                        long seconds = mPlayManager.getDuration() / 1000;
                        if (seconds > PlusConstant._TIME) {
                            PlusConstant.isLongAudio = true;
                            cutAudioArray = new ArrayList<>();
                            long remainder = seconds % PlusConstant.CUT_TIME;
                            int totalSeconds = (int) seconds;
                            int fullCount = totalSeconds / PlusConstant.CUT_TIME;
                            new cutFile(fullCount, totalSeconds, remainder).start();
                            int fileCount = remainder != 0 ? fullCount + 1 : fullCount;
                            Message message = new Message();
                            message.what = -1;
                            message.obj = fileCount;
                            mHandler.sendMessageDelayed(message, 200);
                        } else {
                            PlusConstant.isLongAudio = false;
                            loadingDialog.dismissDialog();
                            isCutFile = true;
                            startTranFile();
                        }
                    }
                    break;
                }
                // Idle end: fires 10 s after the last 1006 re-arm if no results came. For long
                // audio it moves to the next piece, and after the last piece it finishes.
                case 1://停留时间过长10S
                    if (isConvert || isFinishing()) {
                        Log.e(TAG, "handleMessage: 已经转写结束");
                        return;
                    }

                    if (PlusConstant.isLongAudio) {
                        cutPosition++;
                        if (cutPosition >= cutAudioArray.size()) {
                            isConvert = true;
                            mHandler.removeMessages(3);
                            resultLog.setVisibility(View.VISIBLE);
                            String str = FileUtils.getShareTxt(lyricsArrayList).trim();
                            if (!TextUtils.isEmpty(str)) {
                                if (isFinishing()) return;
                                resultLog.setText(getString(R.string.transfer_finished));
                            } else {
                                resultLog.setText(getString(R.string.no_rec_result));
                            }
                        } else {
                            myRecognizer.stop();
                            Logger.error(TAG, "继续转写==position " + cutPosition);
                            if (cutAudioArray.size() > 0) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPosition)));
                            }
                        }
                    } else {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        String str = FileUtils.getShareTxt(lyricsArrayList).trim();
                        if (!TextUtils.isEmpty(str)) {
                            if (isFinishing()) return;
                            resultLog.setText(getString(R.string.transfer_finished));
                        } else {
                            resultLog.setText(getString(R.string.no_rec_result));
                        }
                    }

                    break;
                // Flips visibility each second, so "transferring" blinks until message 3 is
                // removed.
                case 3: {
                    resultLog.setText(getString(R.string.transferring));
                    if (converting == 0) {
                        resultLog.setVisibility(View.VISIBLE);
                        converting = 1;
                    } else {
                        resultLog.setVisibility(View.INVISIBLE);
                        converting = 0;
                    }
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                }
                // Recognizer error codes: 2100 means no network; any code whose digits contain
                // "20" (for example 2001 or 1200) shows instability; 8001 restarts the current
                // piece or the whole file; anything else shows the generic error.
                case 4:
                    Logger.error(TAG, "错误码" + msg.obj);
                    resultLog.setVisibility(View.VISIBLE);
                    int cd = (int) msg.obj;
                    if (cd == 2100) {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setText(getString(R.string.no_network));
                    } else if (String.valueOf(cd).contains("20")) {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setText(getString(R.string.network_instability));
                    } else if (cd == 8001) {//8001
                        myRecognizer.stop();
                        if (PlusConstant.isLongAudio) {
                            if (cutPosition < cutAudioArray.size()) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPosition)));
                            }
                        } else {
                            myRecognizer.start(inFile(audioFilePath));
                        }

                    } else {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setText(getString(R.string.transfer_error));
                    }
                    break;
                // With no rows, ends with "no result"; otherwise defers to the idle-end handling
                // in message 1.
                case 5:
                    Logger.error(TAG, "延迟2分钟没有收到转换结果，默认结束");
                    if (lyricsArrayList.size() == 0) {
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(getString(R.string.no_rec_result));
                        isConvert = true;
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                case 100:
                    loadingDialog.dismissDialog();
                    break;
                // Timeout: marks the file as done and stops the audio recognition.
                case 500://转写超时
                    isConvert = true;
                    proLoadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.translation_timout));
                    Logger.error(TAG, "handleMessage: 转写超时");
                    AsrManager.getInstance().stopSibichiAudioAsr();
                    break;
                // Each 1006 pushes the idle end back to 10 s from now.
                case 1006://重置10秒结束计时
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 10000);
                    break;
                // After sync, the first two errors retry after 500 ms (errorCount 0→1, 1→2). The
                // third gives up: it resets errorCount and shows msg.obj or the default text.
                // Before sync ends, an error closes the screen.
                case 400:
                    if (isSync) {
                        if (errorCount >= 2) { //重试次数
                            isConvert = true;
                            proLoadingDialog.dismissDialog();
                            errorCount = 0;
                            resultLog.setVisibility(View.VISIBLE);
                            if (msg.obj != null) {
                                resultLog.setText((String) msg.obj);
                            } else {
                                resultLog.setText(getString(R.string.transfer_error));
                            }
                        } else {
                            errorCount++;
                            if (!proLoadingDialog.isShowing()) {
                                proLoadingDialog.setKeyDown(true);
                                proLoadingDialog.showDialog(getString(R.string.loading_init));
                                proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                                    @Override
                                    public void onKeyDownClick() {
                                        mHandler.removeMessages(500);
                                        AsrManager.getInstance().stopSibichiAudioAsr();
                                    }
                                });
                            }

                            mHandler.sendEmptyMessageDelayed(401, 500);
                        }
                    } else {
                        finish();
                    }
                    break;
                // Resends the transcription request with a new 80 s timeout.
                case 401://重新开始转写
                    mHandler.sendEmptyMessageDelayed(500, 80 * 1000);
                    Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, audioFilePath, recItem));
                    break;
                case 1001: //临时识别结果
                    String msg2 = (String) msg.obj;
                    if (TextUtils.isEmpty(msg2)) return;
                    Logger.error(TAG, "handleMessage: ==1001==" + msg2);
                    // A partial result is shown as confirmed text plus the partial; for example,
                    // "Hello " + "wor" → "Hello wor".
                    String tempStr = stringBuilder.toString() + msg2;

                    // Guarantees a last row to write into, even after the list was cleared.
                    if (lyricsArrayList.size() == 0) {
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                    }
                    String txt = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                    Logger.error(TAG, "handleMessage: ==txt==" + txt + "\n换行" + newline + "==" + stringBuilder.toString());
                    // If newline is set but the row is still empty, the 15 s timer is re-armed
                    // instead of breaking an empty row.
                    if (newline && TextUtils.isEmpty(txt)) {
                        newline = false;
                        Logger.error(TAG, "handleMessage: 40秒强制换行");
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15 * 1000);
                    }
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(tempStr, 0.0, 0.0, ""));
                    audioInfoAdapter.notifyItemChanged(lyricsArrayList.size() - 1);
                    scrollListView();
                    mHandler.removeMessages(1003);
                    mHandler.sendEmptyMessageDelayed(1003, 4000);//避免说话太快，在时间间隔太小的情况下，如果超过4秒没收到回调处理
                    break;
                case 1002: //最终识别结果
                    String finalResult = (String) msg.obj;
                    Logger.error(TAG, "handleMessage:==1002== " + finalResult);
                    // A lone comma or full stop, in either width, is dropped.
                    if (finalResult.equals(",") || finalResult.equals(".")
                            || finalResult.equals("，") || finalResult.equals("。")) return;
                    //加入翻译
                    if (isSync && isTran) {
                        // Runs only when isSync and isTran are both true. Results over 200
                        // characters save the current translation into tranTempString and start a
                        // new segment map.
                        if (finalResult.length() > 200) {
                            tranTempString = tran_resultStr.toString();
                            //重新开始翻译内容
                            tranMap = new TreeMap<>();
                        } else {
                            tranTempString = "";
                        }
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                tranLangValue[tranItem], finalResult);
                    }
                    // The final text becomes part of the confirmed text for the current row.
                    stringBuilder.append(finalResult);
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0.0, 0.0, ""));
                    audioInfoAdapter.notifyItemChanged(lyricsArrayList.size() - 1);
                    scrollListView();
                    // When newline is set, 15 s or more after the row began, this final result
                    // closes the row: a new empty row, a fresh builder and a re-armed timer.
                    if (newline) {
                        Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                        newline = false;
                        mHandler.removeMessages(1003);
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15 * 1000);
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                        stringBuilder = new StringBuilder();
                    } else {
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 4000);//避免说话太快，在时间间隔太小的情况下，如果超过4秒没收到回调处理
                    }

                    break;
                // 4 s without results: starts a new row if the current one has text.
                case 1003: //超过4秒没有新结果，换行
                    Logger.error(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;

                // Allows the next final result to close the row.
                case 1004://15秒后允许强制换行
                    newline = true;
                    break;
                // Translation timeout: toast and close loading.
                case 13:
                    Tool.showToast(mContext, getString(R.string.tran_timeout));
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    loadingDialog.dismissDialog();
                    break;
                // Partial translation. With an item index, the text is rebuilt from tranTempString
                // plus every segment in ascending index order; for example, segments 2 then 0
                // arriving give map[0] + map[2]. Item -1 is simply appended.
                case 11://临时翻译结果
                    Bundle temBundle = msg.getData();
                    String tempResult = temBundle.getString("result");
                    int tempFlag = temBundle.getInt("item");
                    if (tempFlag != -1) {
                        tran_resultStr = new StringBuilder();
                        if (!TextUtils.isEmpty(tranTempString)) {
                            Log.e(TAG, "handleMessage: 最终结果大于200");
                            tran_resultStr.append(tranTempString);
                        }

                        tranMap.put(tempFlag, tempResult);
                        Log.e(TAG, "===============翻译开始排序================");
                        for (int ckey : tranMap.keySet()) {
                            String cvalue = tranMap.get(ckey);
                            Log.e(TAG, "key = " + ckey + "; value =" + cvalue);
                            tran_resultStr.append(cvalue);
                        }
                        Log.e(TAG, "===============翻译结束排序================");
                        tranText.setText(tran_resultStr.toString());
                        tranText.setSelection(tranText.getText().toString().length());
                    } else {
                        // Unindexed partial text is appended to the running translation.
                        tran_resultStr.append(tempResult);
                        tranText.setText(tran_resultStr.toString());
                        tranText.setSelection(tranText.getText().toString().length());
                    }
                    break;
                // Final translation: cancels the 13 timeout and closes loading. After
                // transcription, indexed segments are merged as in 11 but without the
                // tranTempString prefix; during live sync, the result is appended.
                case 12://最终翻译结果
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    int flag = bundle.getInt("item");
                    mHandler.removeMessages(13);
                    loadingDialog.dismissDialog();
                    if (isConvert) {//转写已结束
                        if (flag != -1) {
                            tran_resultStr = new StringBuilder();

                            tranMap.put(flag, result);
                            Logger.error(TAG, "===============翻译开始排序================");
                            for (int key1 : tranMap.keySet()) {
                                String value1 = tranMap.get(key1);
                                Logger.error(TAG, "key = " + key1 + "; value =" + value1);
                                tran_resultStr.append(value1);
                            }
                            Logger.error(TAG, "===============翻译结束排序================");
                            tranText.setText(tran_resultStr.toString());
                            tranText.setSelection(tranText.getText().toString().length());
                        } else {
                            tran_resultStr.append(result);
                            tranText.setText(tran_resultStr.toString());
                            tranText.setSelection(tranText.getText().toString().length());
                        }

                    } else {
                        Log.e(TAG, "handleMessage: 翻译结果" + result);
                        tran_resultStr.append(result);
                        tranText.setText(tran_resultStr.toString());
                        tranText.setSelection(tranText.getText().toString().length());
                    }
                    break;

                // Translation error: close loading and show the error toast.
                case 14:
                    loadingDialog.dismissDialog();
                    Tool.showToast(getString(R.string.tran_error));
                    break;
            }
        }
    };
    /**
     * Set by 1004 15 s after a row began; 1001 and 1002 consume it.
     */
    private boolean newline;


    /**
     * 切割长音频文件
     */
    class cutFile extends Thread {
        /**
         * Splitting inputs in seconds: the number of full pieces, the total length and the
         * leftover length.
         */
        private int totalSeconds;
        private int fullCount;
        private long remainder;
        private String tmpPath;

        cutFile(int fullCount, int totalSeconds, long remainder) {
            this.fullCount = fullCount;
            this.totalSeconds = totalSeconds;
            this.remainder = remainder;
        }

        @Override
        public void run() {
            super.run();
            // Piece i covers seconds CUT_TIME*i to CUT_TIME*(i+1) and is saved as _i.wav in
            // tmpDir.
            for (int i = 0; i < fullCount; i++) {
                tmpPath = PlusConstant.tmpDir + "/" + "_" + i + ".wav";
                Log.d(TAG, "切割文件==" + FileUtils.cutAudioFile(audioFilePath, tmpPath, PlusConstant.CUT_TIME * i, PlusConstant.CUT_TIME * (i + 1), duration));
                addCutPath(tmpPath);
            }

            // A leftover piece runs from the last full cut to totalSeconds.
            if (remainder != 0) {
                tmpPath = PlusConstant.tmpDir + "/" + "_" + fullCount + ".wav";
                FileUtils.cutAudioFile(audioFilePath, tmpPath, PlusConstant.CUT_TIME * fullCount, totalSeconds, duration);
                addCutPath(tmpPath);
            }


        }

        /**
         * Posting the add to the UI thread means cutAudioArray is only changed on the main thread,
         * where case -1 reads its size.
         */
        private void addCutPath(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cutAudioArray.add(path);
                }
            });
        }

    }

    /**
     * Device messages have the form "<x>&<command>". Only type 1 messages containing "&" are read;
     * for example, "APP&SHUT" gives ss[1] = "SHUT".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg msg) {
        if (msg.type == 1) {
            String s = msg.msg;
            if (!s.contains("&")) return;
            String[] ss = s.split("&");
            switch (ss[1]) {
                case "SHUT":
                    mHandler.removeMessages(100);
                    // SHUT answers the stop-sync request from finishActivity: it drops the 5 s
                    // timeout and closes the screen if sync is still running.
                    if (!isSync) {
                        Logger.error(TAG, "recordStatus: 收到结束指令，关闭界面");
                        loadingDialog.dismissDialog();
                        finish();
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.error("物理按键", "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            // Returns false after finishActivity, so the default back handling does not run and
            // finishActivity decides.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * After sync, asks to save when the text changed. During sync with isSyncSpeech, asks whether
     * to stop sync. Otherwise it closes.
     */
    private void finishActivity() {
        String orgRecText = FileUtils.getShareTxt(lyricsArrayList).trim();
        String orgTranText = tranText.getText().toString().trim();
        if (isSync) {
            if (TextUtils.isEmpty(orgRecText)) {
                finish();
            } else {
                if (isConvert) {
                    // Prompts when the recognized text differs from a non-empty baseline, the
                    // translation differs from a non-empty baseline, text exists that was never
                    // saved, or an edit is open. For example, saved "abc" and current "abd"
                    // prompt.
                    if ((!TextUtils.isEmpty(oriRec) && !oriRec.equals(orgRecText)) ||
                            (!TextUtils.isEmpty(oriTran) && !oriTran.equals(orgTranText)) ||
                            (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(orgRecText)) || isEdit) {
                        showMsgDialog(getResources().getString(R.string.is_save_tranfile));
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } else {
            if (PlusConstant.isSyncSpeech) {
                //退出终止同步
                messageShowDialog.showDialog(getString(R.string.stop_sync_dialog_info), new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        // If the device is still syncing, asks it to stop with "APP&SHUT". Its
                        // SHUT reply closes the screen through recordStatus; message 100 after 5 s
                        // only closes the loading dialog.
                        if (PlusConstant.isSync) {
                            loadingDialog.showLoading(getString(R.string.stop_syncing_file));
                            //5秒钟没有返回关闭加载框
                            mHandler.sendEmptyMessageDelayed(100, 5000);
                            //通知设备结束同步
                            Event.sendMsg(new Event.RecordEvent("APP&SHUT"));
                        } else {
                            // Otherwise marks the sync as paused and closes.
                            PlusConstant.isSyncPause = true;
                            finish();
                        }
                    }

                    @Override
                    public void doCancel() {
                    }
                });
            } else {
                finish();
            }
        }
    }


    private void showMsgDialog(String msg) {
        messageShowDialog.showDialog(msg, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                // Applies a pending edit first, so the saved file includes it.
                if (isEdit) {
                    saveEditContent();
                }
                //保存转写结果
                saveAllTxt();
                finish();
            }

            @Override
            public void doCancel() {
                finish();
            }
        });
    }

    /**
     * Pauses both players, hides the keyboard and stops speech.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayManager != null) {
            mPlayManager.pausePlay();
            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
        }

        closeSoftInput();
        stopTts();

        // Live playback pauses by clearing isPcm. The thread keeps its stream and stopLen, so
        // img_record resumes from there.
        if (!isSync && isPlay) {
            isPcm = false;
            inStream.mark((int) stopLen);
            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
        }
    }

    /**
     * 关闭所有dialog
     */
    private void closeDialog() {
        // Closes every dialog this screen owns before it is destroyed.
        messageShowDialog.dismissDialog();
        proLoadingDialog.dismissDialog();
        selectPeopleDialog.dismissDialog();
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The per-line polling stops first, so no message 5 plays a file after teardown.
        playHandler.removeMessages(5);
        closeDialog();
        if (myRecognizer != null) {
            myRecognizer.stop();
            myRecognizer.release();
        }
        if (mPlayManager != null) {
            mPlayManager.release();
        }

        // isPlay is cleared and the thread joined before audioTrack is released, so the thread
        // never writes to a released track.
        isPlay = false;
        if (playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        release();
        releaseTts();

        // removeCallbacksAndMessages(null) also clears any message not listed above.
        mHandler.removeMessages(-1);
        mHandler.removeMessages(1);
        mHandler.removeMessages(3);
        mHandler.removeMessages(5);
        mHandler.removeMessages(13);
        mHandler.removeMessages(401);
        mHandler.removeMessages(500);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1006);
        mHandler.removeCallbacksAndMessages(null);

        // Deletes the downloaded speech mp3s and the cut audio pieces.
        FileUtils.deleteFile(PlusConstant.playDir);
        FileUtils.deleteFile(PlusConstant.tmpDir);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        SharedPreferencesUtils.saveRecTran(false);
    }

    @Override
    public void onSuccess(int code, boolean isOk, String msg) {
        super.onSuccess(code, isOk, msg);
        // Appends the reply to the translation. The save prompt comes only when transcription has
        // finished and the file is synced.
        tran_resultStr.append(msg);
        tranText.setText(tran_resultStr.toString());
        tranText.setSelection(tranText.getText().toString().length());
        Log.e(TAG, "onSuccess: 翻译结束");
        if (!isConvert || !isSync) return;
        //转写结果成功
        convertEnd();
    }

    /***
     * 翻译接口异常接口回调
     * @param e
     */
    @Override
    public void onError(ApiException e) {
        super.onError(e);
        // Code 1001 is ignored. 1002, 100 and 101 close loading and show an error, a
        // synthesis-error or a timeout toast.
        if (e.getCode() == 1001) {
            //不处理
        } else if (e.getCode() == 1002) {
            if (loadingDialog != null) loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_error));
        } else if (e.getCode() == 100) {
            if (loadingDialog != null) loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_error_2));
        } else if (e.getCode() == 101) {
            if (loadingDialog != null) loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_timeout));
        }
    }

    /***
     * 调用系统自带播放器进行播放
     * @param ttsUrl
     */
    @Override
    public void onTts(String ttsUrl) {
        // Plays translation speech from a URL: it pauses the recording, drops the 10 s loading
        // timeout and releases any earlier URL player first.
        super.onTts(ttsUrl);
        if (loadingDialog != null) loadingDialog.dismissDialog();
        //暂停当前播放
        if (mPlayManager.isPlaying()) {
            mPlayManager.pausePlay();
            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
        }
        playHandler.removeMessages(0);
        releaseTts();
        // MediaPlayer.create returns null when it cannot prepare the source, in which case nothing
        // plays.
        ttsPlayer = MediaPlayer.create(mContext, Uri.parse(ttsUrl));
        if (ttsPlayer != null) {
            ttsPlayer.start();
        }

    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (loadingDialog != null) loadingDialog.dismissDialog();
    }

    /**
     * Stops line-by-line speech and finishes it through message 4; otherwise pauses the URL
     * player.
     */
    private void stopTts() {
        if (isSpeak) {
            Logger.error(TAG, "stopTts: 停止TTS");
            stop();
            playHandler.sendEmptyMessage(4);
            return;
        }

        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
        }
    }

    /**
     * Pauses and releases the URL player; the field itself stays set.
     */
    private void releaseTts() {
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
            ttsPlayer.release();
        }
    }


    //下载TTS语音合成
    private class GetTTSVoiceThread extends Thread {

        private Handler mHandler;
        private String text;
        private String language;
        int index;

        /**
         * Downloads one line's speech, saves it as playDir/<index>.mp3 and reports the outcome to
         * the given handler as message 1, 2 or 3.
         */
        public GetTTSVoiceThread(Handler mHandler, String playText, String language, int i) {
            this.mHandler = mHandler;
            this.text = playText;
            this.language = language;
            this.index = i;
        }

        @Override
        public void run() {
            // Blank text ends the thread without a message; playFile skips blank lines, so they
            // are never requested.
            if (!TextUtils.isEmpty(text.trim())) {
                GoogleVoiceControl.googleTtsControl(language, text, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onSuccess(Response response) {

                        FileOutputStream fout = null;
                        try {
                            String result = response.body().string();

                            JSONObject jsonObject = new JSONObject(result);
                            // "Code" 0 means success; any other value sends message 3.
                            int syntState = jsonObject.optInt("Code");
                            if (syntState != 0) {
                                Logger.error(TAG, "onSuccess: 合成出错 " + result);
                                mHandler.sendEmptyMessage(3);
                                // 合成错误
                                return;
                            }
                            String encodeMsg = jsonObject.optString("Msg");
                            // "Msg" holds the Base64 audio bytes written to the file.
                            byte[] data = Base64.decode(encodeMsg);

                            File file1 = new File(PlusConstant.playDir);
                            if (!file1.exists()) {
                                file1.mkdirs();
                            }

                            fout = new FileOutputStream(file1.getPath() + "/" + index + ".mp3");
                            fout.write(data);
                            // Message 1 is sent after every file, but playHandler starts speech
                            // from it only for the first line's file. Later lines are found by the
                            // polling in message 5.
                            mHandler.sendEmptyMessage(1);
                        } catch (JSONException | IOException e) {
                            // A read, JSON or write failure sends message 2.
                            Logger.error(TAG, "onSuccess: 合成异常" + e.getLocalizedMessage());
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        } finally {
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A transport failure also sends message 2.
                        Logger.error(TAG, "onFailure: 合成异常" + e.getLocalizedMessage());
                        mHandler.sendEmptyMessage(2);
                    }
                });

            }
        }
    }
}
