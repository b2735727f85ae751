/*
 * Plays one recording and shows its transcription as a scrolling list of Lyrics rows, highlighting
 * the row that matches the playback position. Transcription is started by posting a RecTranEvent
 * and finishes through recTranStatus, while recognizer output, retries and timeouts run as
 * numbered messages on mHandler. Translation requests go through mPresenter, and their text lands
 * in tran_resultStr, with tranMap ordering pieces by index. TTS either plays one returned URI or
 * plays per-segment mp3 files in sequence through playHandler. The isConvert flag is false only
 * while a transcription is running, and edit, save, share and TTS actions check it first.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.player.PlayManager;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.view.ProLoadingDialog;
import com.caltadex.philips.vtr5102plus.view.SelectPeopleDialog;
import com.caltadex.philips.vtr5102plus.view.TranDialog;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音播放界面
 */
public class PlayRecordActivity extends BaseActivity implements AudioInfoRecyclerAdapter.EditCallBack {

    final String TAG = "PlayRecordActivity";

    /**
     * 关闭
     */
    @BindView(R.id.img_back)
    ImageView imgBack;
    /**
     * 录音名称
     */
    @BindView(R.id.record_name)
    TextView recordName;

    /**
     * 录音播放开始和暂停
     */
    @BindView(R.id.img_record)
    ImageView imgRecord;
    /**
     * 播放界面
     */
    @BindView(R.id.play_layout)
    LinearLayout playLayout;

    /**
     * 转写设置
     */
    @BindView(R.id.img_setting)
    ImageView imgSetting;

    /**
     * 录音日志信息，比如正在识别，识别完成
     */
    @BindView(R.id.result_log)
    TextView resultLog;

    /**
     * 重新上传文本，同一录音换一个语言识别
     */
    @BindView(R.id.img_again)
    ImageView imgAgain;

    /**
     * 编辑转写的文本内容
     */
    @BindView(R.id.img_edit)
    ImageView imgEdit;
    /**
     * Hidden by editText while a single row is being edited and shown again by saveEditContent.
     */
    @BindView(R.id.log_layout)
    LinearLayout logLayout;
    /**
     * Filled in initData from the first line of the saved text file when the recording was already
     * transcribed.
     */
    @BindView(R.id.rec_text)
    EditText recText;
    /**
     * Holds the text of the one row being edited; saveEditContent copies it back into
     * modifyLyrics.
     */
    @BindView(R.id.modify_et)
    EditText modifyEt;

    /**
     * 显示转写内容
     */
    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.listViewLayout)
    LinearLayout listViewLayout;
    /**
     * 编辑保存按钮
     */
    @BindView(R.id.edit_sure)
    Button editSure;

    /**
     * TTS播放
     */
    @BindView(R.id.img_tts)
    ImageView imgTts;

    /**
     * 翻译文本显示文字
     */
    @BindView(R.id.tran_text)
    EditText tranText;
    /**
     * Shown in place of the list while one row is edited, and hidden again by saveEditContent.
     */
    @BindView(R.id.modify_linear)
    LinearLayout modifyLinear;
    /**
     * Its visibility follows isTran, but it is forced visible whenever a saved translation
     * (oriTran) exists, even with translation switched off.
     */
    @BindView(R.id.tran_layout)
    LinearLayout tranLayout;
    /**
     * Label showing the recognition language name taken from recLangs[recItem].
     */
    @BindView(R.id.tv_original)
    TextView tvOriginal;
    /**
     * Label showing the translation language name taken from tranLangs[tranItem].
     */
    @BindView(R.id.tv_translation)
    TextView tvTranslation;

    /**
     * 进度条
     */
    @BindView(R.id.sb_program_play)
    SeekBar sbProgramPlay;
    /**
     * Updated from onProgressChanged, so it follows both user drags and progress pushed by the
     * player.
     */
    @BindView(R.id.tv_time_play)
    TextView tvTimePlay;
    /**
     * Set once in initPlay from the player's duration in milliseconds.
     */
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.tv_syncPro)
    TextView tvSyncPro;

    @BindView(R.id.img_save)
    ImageView imgSave;
    @BindView(R.id.img_share)
    ImageView imgShare;

    /************************************************************/

    /**
     * 提示弹框
     */
    private MessageShowDialog messageShowDialog;
    /**
     * Shows the language lists; a tap comes back through recListener or tranListener, which only
     * update the text in tranDialog.
     */
    private SheetDialog sheetDialog;
    /**
     * 选择说话人数
     */
    private SelectPeopleDialog selectPeopleDialog;

    /**
     * 播放器
     */
    private PlayManager mPlayManager;
    /**
     * 录音参数设置
     */
    private TranDialog tranDialog;
    /**
     * 传过来的录音文件对象
     */
    private SyncBean mSyncBean;
    /**
     * 转写文本路径，转写结果json路径
     */
    private String txtFilePath, lyricsFilePath;

    /**
     * 进度条加载弹框
     */
    private LoadingDialog loadingDialog;
    /**
     * Progress dialog for the upload and transcription; its back-key listener cancels the 80 s
     * timeout (message 500) and stops the AsrManager job.
     */
    private ProLoadingDialog proLoadingDialog;
    /**
     * 数据集合
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    /**
     * Created in initValue; every list change goes through its notify method, including when
     * lyricsArrayList is replaced by a new list.
     */
    private AudioInfoRecyclerAdapter audioInfoAdapter;
    /**
     * 转写结果
     */
    private StringBuilder tran_resultStr = new StringBuilder(), stringBuilder = new StringBuilder();
    /**
     * 分段翻译结果，按序号排序
     */
    private TreeMap<Integer, String> tranMap = new TreeMap<>();
    /**
     * 是否是同步的录音
     */
    private boolean isSync;
    /**
     * 是否转换
     */
    private boolean isConvert, saveConvert;
    /**
     * 是否处于编辑状态
     */
    private boolean isEdit;
    /**
     * 是否需要换行
     */
    private boolean newline;
    /**
     * 转换语言，识别语言，是否开启转写
     */
    private String[] tranLangValue, tranLangs, recLangs;
    /**
     * Indexes into the language arrays: recItem into recLangs, tranItem into both tranLangs and
     * tranLangValue, which must therefore line up entry for entry.
     */
    private int tranItem, recItem;

    /**
     * isTran turns translation on; isPeopleRec decides whether toSetTranFile first asks how many
     * speakers there are.
     */
    private boolean isTran, isPeopleRec;
    /**
     * 录音时长
     */
    private int totalTime, longtTime;
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 语音识别
     */
    private MyRecognizer myRecognizer;

    /**
     * 音频文件路径
     */
    private String audioFilePath = "", oriRec = "", oriTran = "";

    /**
     * 长录音切割后的文件及当前转写位置
     */
    private ArrayList<String> cutAudioArray;
    /**
     * Index in cutAudioArray of the piece the recognizer is working on; message 1 advances it and
     * ends the transcription once it passes the last piece.
     */
    private int cutPosition;
    /**
     * Retry counter for message 400: errors with a count of 0, 1 and 2 retry, so the fourth error
     * in a row (count 3 > 2) resets it and ends the transcription.
     */
    private int errorCount = 0;
    private double endTimeTag = 0.0;

    /**
     * TTS 分段播放器
     */
    private MediaPlayer player;
    /**
     * Set when a TTS segment cannot be synthesized; after that, playFile ends playback instead of
     * requesting missing segments, and message 2 shows its toast only the first time.
     */
    boolean isError;

    /**
     * Audio length in milliseconds, read in initPlay and passed to every cutAudioFile call.
     */
    private long duration;

    /**
     * Order matters: views are bound before initData writes to them, EventBus is registered before
     * initData can post a RecTranEvent through startTranFile, and the stored rec-translation flag
     * is reset before initData reads it back with getRecTran.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_record_p);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        SharedPreferencesUtils.saveRecTran(false);
        // initData may call finish() and return when the intent holds no SyncBean; initPlay then
        // returns at its own null check.
        initData();
        initPlay();
    }

    /**
     * 初始化参数
     */
    private void initData() {
        // Translation (tranText) and TTS (ttsTextStr) requests are sent through this presenter,
        // which is built with this activity.
        mPresenter = new TranPresenter(this);
        mContext = this;
        /************************************************************/
        messageShowDialog = new MessageShowDialog(mContext);
        /*********************/
        loadingDialog = new LoadingDialog(mContext);
        proLoadingDialog = new ProLoadingDialog(mContext);
        tranDialog = new TranDialog(mContext);
        sheetDialog = new SheetDialog(mContext);
        selectPeopleDialog = new SelectPeopleDialog(mContext);
        // The listener is given mHandler, the handler whose cases 1001 and 1002 take partial and
        // final recognition text and whose case 4 takes error codes.
        MessageStatusRecogListener statusRecogListener = new MessageStatusRecogListener(mHandler, false);
        myRecognizer = new MyRecognizer(mContext, statusRecogListener);
        /*********************/
        intent = getIntent();
        mSyncBean = (SyncBean) intent.getSerializableExtra("syncFileBean");
        if (mSyncBean == null) {
            finish();
            return;
        }
        isEdit = intent.getBooleanExtra("isEdit", false);
        // Both paths use the recording's file name and a .txt suffix but sit in different
        // directories: one for the readable text, one for the row data.
        txtFilePath = PlusConstant.mResultPath + mSyncBean.getFileName() + ".txt";
        lyricsFilePath = PlusConstant.mJsonPath + mSyncBean.getFileName() + ".txt";
        isSync = mSyncBean.isSync();
        recordName.setText(mSyncBean.getFileName());
        isConvert = mSyncBean.isTransfer();
        audioFilePath = mSyncBean.getFilePath();
        recLangs = mContext.getResources().getStringArray(R.array.rec_language);
        tranLangs = mContext.getResources().getStringArray(R.array.gen_language);
        tranLangValue = mContext.getResources().getStringArray(R.array.tran_lang_value);
        // recItem and tranItem start from stored preferences and may be overridden below by the
        // language line of the saved text file.
        recItem = SharedPreferencesUtils.getFromLan();
        tranItem = SharedPreferencesUtils.getRecToLan();
        isTran = SharedPreferencesUtils.getRecTran();
        isPeopleRec = SharedPreferencesUtils.getPeopleRec();

        if (isTran) {
            tranLayout.setVisibility(View.VISIBLE);
        } else {
            tranLayout.setVisibility(View.GONE);
        }

        // Clamps a stored index that no longer fits the array, e.g. a stored 5 with four
        // recognition languages becomes 3.
        recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
        tranDialog.setRecText(recLangs[recItem]);
        tranDialog.setTranText(tranLangs[tranItem]);

        tvOriginal.setText(recLangs[recItem]);
        tvTranslation.setText(tranLangs[tranItem]);

        // isTransfer means a transcription already exists; saveConvert then stays true, so the
        // settings dialog will not offer a new recognition language for this file.
        if (isConvert) {
            saveConvert = true;
            resultLog.setVisibility(View.VISIBLE);
            List<String> list = FileUtils.readTxtFile(txtFilePath);
            Logger.error(TAG, "initData: " + FileUtils.readTxtContent(txtFilePath));
            if (list.size() > 0) {
                // Three lines are read as recognized text, language line and translation, the
                // layout saveAllTxt writes: text, a line "recItem=====label=====tranItem", then
                // the translation.
                if (list.size() == 3) {
                    // The baseline oriRec comes from the bean's rows, not from the file text, so
                    // finishActivity compares like with like.
                    oriRec = FileUtils.getShareTxt(mSyncBean.getLyricsList()).trim();
                    oriTran = list.get(2).trim();
                    String oriText = list.get(0).trim();
                    recText.setText(oriText);
                    tranText.setText(list.get(2).trim());
                    if (!TextUtils.isEmpty(oriTran)) {
                        tranLayout.setVisibility(View.VISIBLE);
                    }
                    String lang = list.get(1);
                    if (lang.contains("=====")) {
                        String[] langs = lang.split("=====");
                        // Only a language line that splits into exactly three parts with non-empty
                        // first and last parts is used, e.g. "2=====label=====5" gives recItem 2
                        // and tranItem 5.
                        if (langs.length == 3 && !TextUtils.isEmpty(langs[0]) && !TextUtils.isEmpty(langs[2])) {
                            Logger.error(TAG, "initData: 识别" + langs[0] + "==翻译" + langs[2]);
                            recItem = Integer.parseInt(langs[0]);
                            recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
                            tranItem = Integer.parseInt(langs[2]);
                            isTran = SharedPreferencesUtils.getRecTran();
                            // The languages read from the file are persisted, so later reads of
                            // the preferences match this recording.
                            SharedPreferencesUtils.fromLan(recItem);
                            SharedPreferencesUtils.recToLan(tranItem);
                            tranDialog.setRecText(recLangs[recItem]);
                            tranDialog.setTranText(tranLangs[tranItem]);
                            tvOriginal.setText(recLangs[recItem]);
                            tvTranslation.setText(tranLangs[tranItem]);
                            // Requests a translation only when there is recognized text but no
                            // saved translation, translation is on and the network is up; the
                            // loading dialog is closed by message 12, 13 or 14 or by onError.
                            if (!TextUtils.isEmpty(oriText) && TextUtils.isEmpty(oriTran)) {
                                if (isTran) {
                                    if (Tool.isNetworkConnected(mContext)) {
                                        loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                                        Logger.error(TAG, "initData: 没有翻译内容，重新翻译");
                                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], oriText);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other line count (for example text only) is treated as a transcript with
                    // no translation, and its first line is sent for translation.
                    if (isTran) {
                        if (Tool.isNetworkConnected(mContext)) {
                            loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                            Logger.error(TAG, "initData: 未翻译内容，开始翻译");
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], list.get(0).trim());
                        }
                    }
                }
            }

        }
        // Runs whether or not the file was transcribed; it builds the list and may start a new
        // transcription.
        initValue();
    }

    /**
     * 初始化数据
     */
    private void initValue() {

        // When the bean carries rows, the list its getter returns becomes the list the adapter and
        // all handlers work on, and oriRec is reset from it.
        if (mSyncBean.getLyricsList() != null) {
            lyricsArrayList = mSyncBean.getLyricsList();
            oriRec = FileUtils.getShareTxt(lyricsArrayList).trim();
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        listview.setLayoutManager(manager);
        audioInfoAdapter = new AudioInfoRecyclerAdapter(this, lyricsArrayList);
        audioInfoAdapter.setEditCallBack(this);
        listview.setAdapter(audioInfoAdapter);

        // An isEdit extra opens the screen straight into edit mode, with the adapter editable and
        // the translation box focusable.
        if (isEdit) {
            editSure.setVisibility(View.VISIBLE);
            audioInfoAdapter.edit(true);
            tranText.setFocusable(true);
            tranText.requestFocus();
            tranText.setFocusableInTouchMode(true);
        }
        // A synced recording with no transcription yet starts the transcription flow at once.
        if (isSync) {
            if (!isConvert) {
                Logger.error(TAG, "initValue: 未转写，开始转写");
                toSetTranFile();
            }
        }

        // The seek bar range is milliseconds (set in initPlay), so its progress can be passed
        // straight to seekTo and Tool.toTime.
        sbProgramPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTimePlay.setText(Tool.toTime(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mPlayManager != null) {
                    // The sliding flag is set for the length of a drag and cleared before seekTo
                    // in onStopTrackingTouch.
                    mPlayManager.setSliding(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayManager != null) {
                    mPlayManager.setSliding(false);
                    mPlayManager.seekTo(seekBar.getProgress());
                    // Moves the highlighted row at once instead of waiting for the next
                    // playProgress callback.
                    updateTextLight(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Returns without a player when there is no file path; otherwise it creates the PlayManager,
     * starts playback at once and sizes the seek bar and time labels from its duration.
     */
    private void initPlay() {

        if (mSyncBean == null || TextUtils.isEmpty(mSyncBean.getFilePath()))
            return;
        mPlayManager = new PlayManager();
        mPlayManager.init(mSyncBean.getFilePath(), new PlayManager.PlayCallBack() {
            @Override
            public void playError() {
                Tool.showToast(mContext, "无法播放");
                imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_play));
            }

            @Override
            public void playEnd() {
                Logger.error(TAG, "playEnd: 播放完成");
                imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                // -1 means no row is highlighted, so updateTextLight will re-highlight the first
                // matching row on the next play.
                positionTag = -1;
                audioInfoAdapter.updatePosition(positionTag);
            }

            @Override
            public void playProgress(int progress) {
                // The progress callback is wrapped in runOnUiThread because it touches the seek
                // bar and the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sbProgramPlay.setProgress(progress);
                        updateTextLight(progress);
                    }
                });
            }
        });
        duration = mPlayManager.getDuration();
        mPlayManager.startPlay();
        imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_pause));

        tvTimeTotal.setText(Tool.toTime(mPlayManager.getDuration()));
        sbProgramPlay.setMax((int) mPlayManager.getDuration());
        longtTime = (int) mPlayManager.getDuration();
        // Duration in whole seconds, e.g. 95400 ms gives 95.
        totalTime = longtTime / 1000;
    }


    /**
     * Number of speakers sent with the START_AUDIO_TXT event; it is 1 when speaker separation is
     * off.
     */
    private int speakNum = 1;

    /**
     * 选择录音设置
     */
    private void toSetTranFile() {
        // With no network, isConvert is set true so actions gated on a finished transcription stay
        // usable, and the log line shows the reason.
        if (Tool.isNetworkConnected(mContext)) {
            if (isPeopleRec) {
                selectPeopleDialog.showPeopleDialog(new SelectPeopleDialog.OnSelectPeopleCallBack() {
                    @Override
                    public void onSureClick(int num, boolean isNoJust) {
                        // The dialog reports isNoJust, so separation stays on only when that box
                        // is unchecked.
                        isPeopleRec = !isNoJust;
                        speakNum = num;
                        Log.e(TAG, "onSureClick: ====" + isPeopleRec + speakNum);
                        startTranFile();
                    }

                    @Override
                    public void onCancelClick() {
                        // Cancelling the speaker dialog leaves the old state but marks the
                        // transcription as not running.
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
     * Toggles 0 and 1 in case 3, so the "transferring" text blinks once a second.
     */
    private int converting = 0;
    /**
     * Index of the highlighted row, or -1 for none; compared in updateTextLight so the adapter is
     * updated only when the row changes.
     */
    private int positionTag = -1;

    /**
     * 开始转写
     */
    private void startTranFile() {
        // All earlier results are cleared first, and isConvert goes false, which blocks edit,
        // save, share and TTS until an end, error or timeout sets it back. Without authorization,
        // an auth broadcast is sent instead of the event.
        stopTts();
        closeSoftInput();
        resultLog.setVisibility(View.GONE);
        oriTran = "";
        tranText.requestFocus();
        tranText.setFocusable(false);
        tranText.setFocusableInTouchMode(false);
        stringBuilder = new StringBuilder();
        tran_resultStr = new StringBuilder();
        lyricsArrayList.clear();
        audioInfoAdapter.notify(lyricsArrayList);
        isConvert = false;
        if (PlusConstant.haveAuth) {
            proLoadingDialog.setKeyDown(true);
            proLoadingDialog.showDialog(getString(R.string.loading_init));
            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                @Override
                public void onKeyDownClick() {
                    // Back in the dialog cancels the pending timeout before stopping the job, so
                    // message 500 cannot fire later.
                    mHandler.removeMessages(500);
                    AsrManager.getInstance().stopSibichiAudioAsr();
                }
            });
            // Timeout of 80000 ms (80 s); it is cleared by upload progress events, errors and
            // cancel, and re-armed for each retry in case 401.
            mHandler.sendEmptyMessageDelayed(500, 80000);
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, mSyncBean.getFilePath(), recItem));
        } else {
            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
        }
    }


    /**
     * Builds the parameter map passed to myRecognizer.start; LinkedHashMap keeps the keys in
     * insertion order. The pid is picked by recItem, with values set for 0, 1 and 2 and another
     * for any other index.
     */
    private Map<String, Object> inFile(String inFilePath) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("vad", "dnn");
        params.put("decoder", 0);
        if (recItem == 0) {
            params.put("pid", 15372);
        } else if (recItem == 1) {
            params.put("pid", 17372);
        } else if (recItem == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 1637);
        }
        params.put("vad.endpoint-timeout", 0); // 长语音
        params.put("disable-punctuation", false);   //是否关闭标点符号    false 表示不关闭
        params.put("infile", inFilePath);   //录音文件路径
        // Each call starts the blinking "transferring" text (case 3) as a side effect.
        mHandler.sendEmptyMessage(3);
        return params;
    }

    /**
     * Holds the translation text gathered before a final result longer than 200 characters, which
     * resets tranMap; case 11 puts it in front of the rebuilt text.
     */
    private String tranTempString = "";

    /**
     * 转写、翻译消息处理
     */
    private Handler mHandler = new Handler() {
        // Runs the transcription state machine on the thread that built this activity; each
        // msg.what is one step, and every step is skipped once the activity is finishing.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing())
                return;
            switch (msg.what) {
                case -1: {
                    //等待切割文件完成
                    int fileCount = (Integer) msg.obj;
                    Logger.error(TAG, "handleMessage: 判断切割文件" + cutAudioArray.size() + "===" + fileCount);
                    if (cutAudioArray.size() == fileCount) {
                        startTranFile();
                    } else {
                        Message cutMsg = new Message();
                        cutMsg.what = -1;
                        cutMsg.obj = fileCount;
                        mHandler.sendMessageDelayed(cutMsg, 200);
                    }
                    break;
                }
                case 0:
                    if (mPlayManager != null) {
                        // Recordings longer than PlusConstant._TIME seconds are cut into CUT_TIME
                        // pieces plus a shorter last piece, e.g. a CUT_TIME of 60 and 150 s give
                        // parts 2, remainder 30 and fileCount 3.
                        long seconds = mPlayManager.getDuration() / 1000;
                        if (seconds > PlusConstant._TIME) {
                            PlusConstant.isLongAudio = true;
                            cutAudioArray = new ArrayList<>();
                            long remainder = seconds % PlusConstant.CUT_TIME;
                            int totalSeconds = (int) seconds;
                            int parts = totalSeconds / PlusConstant.CUT_TIME;
                            // The cutting thread runs while case -1 polls; cutAudioArray is
                            // created before the thread starts, so its posted adds always find a
                            // list.
                            new cutFile(parts, totalSeconds, remainder).start();
                            int fileCount = remainder != 0 ? parts + 1 : parts;
                            Message cutMsg = new Message();
                            cutMsg.what = -1;
                            cutMsg.obj = fileCount;
                            mHandler.sendMessageDelayed(cutMsg, 200);
                        } else {
                            PlusConstant.isLongAudio = false;
                            startTranFile();
                        }
                    }
                    break;
                case 1:
                    // End of one recognition pass; it is ignored once isConvert is already true,
                    // so late or repeated end messages do nothing.
                    if (isConvert) {
                        Log.e(TAG, "handleMessage: 已经转写结束");
                        return;
                    }
                    Log.e(TAG, "handleMessage: ==" + PlusConstant.isLongAudio);
                    if (PlusConstant.isLongAudio) {
                        cutPosition++;
                        // Past the last piece the whole transcription ends; otherwise the
                        // recognizer is stopped and started again on the next piece.
                        if (cutPosition >= cutAudioArray.size()) {
                            isConvert = true;
                            // Removing message 3 ends the blinking before the final status text is
                            // set.
                            mHandler.removeMessages(3);
                            resultLog.setVisibility(View.VISIBLE);
                            Log.e(TAG, "handleMessage: 转写结束222");
                            if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                                if (isFinishing()) {
                                    return;
                                }
                                resultLog.setText(getString(R.string.transfer_finished));
                                // convertEnd runs only when rows hold text, so an empty result
                                // gets no save prompt.
                                convertEnd();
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
                        Log.e(TAG, "handleMessage: 转写结束111");
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            if (isFinishing()) {
                                return;
                            }
                            resultLog.setText(getString(R.string.transfer_finished));
                            convertEnd();
                        } else {
                            resultLog.setText(getString(R.string.no_rec_result));
                        }
                    }
                    break;
                case 3:
                    //转写中提示闪烁
                    resultLog.setText(getString(R.string.transferring));
                    if (converting == 0) {
                        resultLog.setVisibility(View.VISIBLE);
                        converting = 1;
                    } else {
                        resultLog.setVisibility(View.INVISIBLE);
                        converting = 0;
                    }
                    // Removing any pending 3 before posting keeps one blink message in the queue
                    // even when inFile also sends 3.
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 4: {
                    Logger.error(TAG, "错误码" + msg.obj);
                    resultLog.setVisibility(View.VISIBLE);
                    int errorCode = (Integer) msg.obj;
                    mHandler.removeMessages(3);
                    // 2100 is checked first because its decimal text also contains "20"; after it,
                    // any code whose text contains "20" is shown as network instability, e.g. 1200
                    // or 2005.
                    if (errorCode == 2100) {
                        isConvert = true;
                        resultLog.setText(getString(R.string.no_network));
                    } else if (String.valueOf(errorCode).contains("20")) {
                        isConvert = true;
                        resultLog.setText(getString(R.string.network_instability));
                    } else if (errorCode == 8001) {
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
                        resultLog.setText(getString(R.string.transfer_error));
                    }
                    break;
                }
                case 5:
                    Logger.error(TAG, "延迟2分钟没有收到转换结果，默认结束");
                    // If no row exists when this fires, transcription ends with the no-result
                    // text; otherwise it is ended through message 1.
                    if (lyricsArrayList.size() == 0) {
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(getString(R.string.no_rec_result));
                        isConvert = true;
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                case 400:
                    //转写出错，超过次数后结束，否则重试
                    if (errorCount > 2) {
                        errorCount = 0;
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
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
                    break;
                case 401:
                    // A retry re-arms the 80 s timeout and re-sends the same START_AUDIO_TXT event
                    // as startTranFile.
                    mHandler.sendEmptyMessageDelayed(500, 80000);
                    Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, mSyncBean.getFilePath(), recItem));
                    break;
                case 500:
                    // Timeout: marks the transcription finished, closes the dialog and stops the
                    // AsrManager job.
                    isConvert = true;
                    proLoadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.translation_timout));
                    Log.e(TAG, "handleMessage: 转写超时");
                    AsrManager.getInstance().stopSibichiAudioAsr();
                    break;
                case 1006:
                    // Pushes a pending end (message 1) 10 s later, replacing any one already
                    // queued.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 10000);
                    break;
                case 11: {
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    int item = data.getInt("item");
                    // Translation pieces carry an index; TreeMap iterates keys in order, so pieces
                    // that arrive as 2, 0, 1 are rebuilt as 0, 1, 2. Index -1 is appended as is.
                    if (item != -1) {
                        tran_resultStr = new StringBuilder();
                        // tranTempString is the text held before tranMap was reset for a long
                        // segment, so it is kept in front of the rebuilt text.
                        if (!TextUtils.isEmpty(tranTempString)) {
                            Log.e(TAG, "handleMessage: 最终结果大于200");
                            tran_resultStr.append(tranTempString);
                        }
                        tranMap.put(item, result);
                        Log.e(TAG, "===============翻译开始排序================");
                        for (Integer key : tranMap.keySet()) {
                            String value = tranMap.get(key);
                            Log.e(TAG, "key = " + key + "; value =" + value);
                            tran_resultStr.append(value);
                        }
                        Log.e(TAG, "===============翻译结束排序================");
                    } else {
                        tran_resultStr.append(result);
                    }
                    tranText.setText(tran_resultStr.toString());
                    tranText.setSelection(tranText.getText().toString().length());
                    break;
                }
                case 12: {
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    int item = data.getInt("item");
                    // Any translation result closes the loading dialog and cancels the translation
                    // timeout (13).
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(13);
                    // After transcription, indexed pieces rebuild the text through tranMap; while
                    // transcribing, each result is only appended.
                    if (isConvert) {
                        if (item != -1) {
                            tran_resultStr = new StringBuilder();
                            tranMap.put(item, result);
                            Logger.error(TAG, "===============翻译开始排序================");
                            for (Integer key : tranMap.keySet()) {
                                String value = tranMap.get(key);
                                Logger.error(TAG, "key = " + key + "; value =" + value);
                                tran_resultStr.append(value);
                            }
                            Logger.error(TAG, "===============翻译结束排序================");
                        } else {
                            tran_resultStr.append(result);
                        }
                    } else {
                        Log.e(TAG, "handleMessage: 翻译结果" + result);
                        tran_resultStr.append(result);
                    }
                    tranText.setText(tran_resultStr.toString());
                    tranText.setSelection(tranText.getText().toString().length());
                    break;
                }
                case 13:
                    Tool.showToast(mContext, getString(R.string.tran_timeout));
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    loadingDialog.dismissDialog();
                    break;
                case 14:
                    loadingDialog.dismissDialog();
                    Tool.showToast(getString(R.string.tran_error));
                    break;
                case 1001: {
                    //识别中间结果
                    String part = (String) msg.obj;
                    // Partial text is shown after the final text already gathered for the current
                    // row, e.g. "hello " plus partial "wor" shows "hello wor".
                    String text = stringBuilder.toString() + part;
                    // Creates the first placeholder row, so the set on the last row below always
                    // has a row to replace.
                    if (lyricsArrayList.size() == 0) {
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                    }
                    String txt = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                    Logger.error(TAG, "handleMessage: ==txt==" + txt + "\n换行" + newline);
                    // When the newline flag is set but the current row is still empty, the flag is
                    // cleared and the 15 s newline timer restarts instead of breaking the row.
                    if (newline && TextUtils.isEmpty(txt)) {
                        newline = false;
                        Log.e(TAG, "handleMessage: 40秒强制换行");
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15000);
                    }
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(text, 0.0, 0.0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // Each partial result pushes back the 4 s silence timer (1003), which starts a
                    // new row when it fires.
                    mHandler.removeMessages(1003);
                    mHandler.sendEmptyMessageDelayed(1003, 4000);
                    break;
                }
                case 1002: {
                    //识别最终结果
                    String part = (String) msg.obj;
                    // A final result that is only a comma or full stop is dropped.
                    if (part.equals(",") || part.equals(".") || part.equals("，") || part.equals("。")) {
                        return;
                    }
                    if (isTran) {
                        // A final result longer than 200 characters saves the current translation
                        // into tranTempString and clears tranMap; a shorter one clears
                        // tranTempString.
                        if (part.length() > 200) {
                            tranTempString = tran_resultStr.toString();
                            tranMap = new TreeMap<>();
                        } else {
                            tranTempString = "";
                        }
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], part);
                    }
                    stringBuilder.append(part);
                    // Replaces the last row with all final text gathered for it; rows built here
                    // have start and end 0.0, so itemClick ignores them.
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0.0, 0.0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // After the 15 s timer (1004) has set newline, a final result closes the row,
                    // opens an empty one, clears the builder and restarts the timer.
                    if (newline) {
                        Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                        newline = false;
                        mHandler.removeMessages(1003);
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15000);
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                        stringBuilder = new StringBuilder();
                    } else {
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 4000);
                    }
                    break;
                }
                case 1003:
                    Log.e(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    // Opens a new row only when the current row has final text, so repeated
                    // silences do not stack empty rows.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0.0, 0.0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1004:
                    // Only sets the flag; the actual row break happens on the next final result,
                    // or the timer restarts on the next partial result on an empty row.
                    newline = true;
                    break;
            }
        }
    };

    /**
     * 思必驰转写监听
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent event) {
        // Receives transcription events on the main thread. Errors cancel the 80 s timeout and
        // either end at once or go to case 400 for a retry; the last result replaces all rows.
        switch (event.status) {
            case BACK_AUDIO_ERROR:
                Logger.error(TAG, "recTranStatus:转写异常 " + event.result);
                mHandler.removeMessages(500);
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(event.result);
                    // getString throws JSONException when a key is missing, and so does non-JSON
                    // text; both skip to the retry below with message.obj still null, which case
                    // 400 shows as the generic error.
                    String erroId = jsonObject.getString("errId");
                    String error = jsonObject.getString("error");
                    if (erroId.equals("70629")) { //鉴权错误
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.auth_error));
                        message.obj = getString(R.string.auth_error);
                        proLoadingDialog.dismissDialog();
                        // Clearing haveAuth makes the next startTranFile send the auth broadcast
                        // instead of posting a transcription event.
                        PlusConstant.haveAuth = false;
                        return;
                    } else if (erroId.equals("72150") || error.equals("401")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.transfer_error2));
                        message.obj = (getString(R.string.transfer_error2));
                        String mac = SharedPreferencesUtils.getAuthMac();
                        proLoadingDialog.dismissDialog();
                        PlusConstant.haveAuth = false;
                        if (!TextUtils.isEmpty(mac)) {
                            // Authorization is requested again only when a MAC was stored earlier.
                            MyApplication.getInstance().auth(mac);
                        }
                        return;
                    } else if (erroId.equals("074143")) {
                        // With an empty error text this case falls through to the retry instead of
                        // ending.
                        if (!TextUtils.isEmpty(error)) {
                            isConvert = true;
                            Tool.showLengthToast(mContext, error);
                            message.obj = (error);
                            proLoadingDialog.dismissDialog();
                            AsrManager.getInstance().stopSibichiAudioAsr();
                            return;
                        }
                    } else if (erroId.equals("74146")) {//用户取消上传文件
                        Log.e(TAG, "onKeyDownClick: 取消上传文件");
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.cancel_transfer);
                        return;
                    } else if (erroId.equals("70911")) {//网络波动异常
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.network_instability);
                        Tool.showToast(this, getString(R.string.network_instability) + erroId);
                        return;
                    } else {
                        Tool.showLengthToast(mContext, getString(R.string.network_instability2) + erroId);
                        Tool.showLengthToast(mContext, error);
                        message.obj = (getString(R.string.network_instability2) + erroId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only errors that did not return above get here and are retried through case 400.
                message.what = 400;
                mHandler.sendMessage(message);
                break;
            case BACK_AUDIO_LASTRESULT:
                proLoadingDialog.dismissDialog();
                isConvert = true;
                // The event's list replaces lyricsArrayList, and notify hands the new list to the
                // adapter.
                lyricsArrayList = event.mList;
                for (int i = 0; i < lyricsArrayList.size(); i++) {
                    Logger.error(TAG, "getResult--> " + lyricsArrayList.get(i).toString());
                }
                audioInfoAdapter.notify(lyricsArrayList);
                resultLog.setVisibility(View.VISIBLE);
                Logger.error(TAG, "handleMessage: 思必驰转写结束");
                String shareStr = FileUtils.getShareTxt(lyricsArrayList);
                if (!TextUtils.isEmpty(shareStr)) {
                    if (isFinishing()) {
                        return;
                    }
                    resultLog.setText(getString(R.string.transfer_finished));
                } else {
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                // With translation on, the whole joined text is translated at once after the
                // result arrives.
                if (isTran) {
                    if (!TextUtils.isEmpty(shareStr)) {
                        loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                    }
                }
                break;
            case BACK_START_AUDIO_TXT_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                break;
            case BACK_UPLOAD_AUDIO_FILE_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                // Any upload progress cancels the 80 s timeout; at 100 the back key can no longer
                // cancel and the dialog text switches to "transferring".
                mHandler.removeMessages(500);
                if (event.pro == 100) {
                    proLoadingDialog.setKeyDown(false);
                    proLoadingDialog.setLoadText(getString(R.string.transferring));
                }
                break;
        }

    }


    /**
     * 转写结束
     */
    private void convertEnd() {
        // Asks whether to save the transcript; confirming writes it through saveAllTxt.
        if (isFinishing()) {
            return;
        }
        messageShowDialog.showDialog(getString(R.string.to_save_txt), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                saveAllTxt();
                Tool.showToast(mContext, getString(R.string.save_success));
            }

            @Override
            public void doCancel() {
            }
        });
    }


    /**
     * Does nothing for an empty list; otherwise scrolls to the last row, where live recognition
     * text is written.
     */
    private void scrollListView() {
        if (lyricsArrayList.size() == 0)
            return;
        listview.smoothScrollToPosition(lyricsArrayList.size() - 1);
    }

    /**
     * 界面点击事件
     *
     * @param view
     */
    @OnClick({R.id.img_back, R.id.img_record, R.id.img_setting, R.id.img_again, R.id.img_edit, R.id.edit_sure, R.id.img_tts, R.id.img_save, R.id.img_share})
    public void onViewClicked(View view) {
        // Actions that need finished results first check isConvert, and those that change text
        // also check isEdit.
        switch (view.getId()) {
            case R.id.img_back:
                finishActivity();
                break;
            case R.id.img_record:
                //播放
                if (isSync) { //云端录音可以播放
                    if (mPlayManager.isPlaying()) { //暂停
                        mPlayManager.pausePlay();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    } else {
                        stopTts();
                        imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
                        mPlayManager.startPlay();
                    }
                }
                break;
            case R.id.img_setting:
                tranDialog.showDialog(getString(R.string.transfer_setting), true, new TranDialog.LangCallBack() {
                    @Override
                    public void onLangClick(int which) {
                        // which 0 is the recognition language: it is offered only after
                        // transcription and only for a file with no saved transcription. Any other
                        // value opens the translation list.
                        if (which == 0) {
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
                    public void onSureClick(String recStr, String tranStr, boolean isNoJust, boolean isTran) {
                        // Names from the dialog are mapped back to array indexes; recItem changes
                        // at once, while tranItem changes only inside the re-translation branch
                        // below.
                        int from_item = Tool.getLangValue(recLangs, recStr);
                        int to_item = Tool.getLangValue(tranLangs, tranStr);
                        recItem = from_item;
                        if (isConvert) {
                            stopTts();
                            PlayRecordActivity.this.isTran = isTran;
                            // After transcription, a new translation is requested when translation
                            // is on and either there is text with no translation yet or the target
                            // language changed.
                            if ((!TextUtils.isEmpty(oriRec) && TextUtils.isEmpty(oriTran) && isTran) || (isTran && tranItem != to_item)) {
                                tranItem = to_item;
                                tran_resultStr = new StringBuilder();
                                loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                                tranMap = new TreeMap<>();
                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                            }
                        }
                        isPeopleRec = isNoJust;
                        PlayRecordActivity.this.isTran = isTran;
                        if (PlayRecordActivity.this.isTran) {
                            tranLayout.setVisibility(View.VISIBLE);
                        } else {
                            tranLayout.setVisibility(View.GONE);
                        }
                        // A saved translation keeps its panel visible even when translation was
                        // just switched off.
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }

                        tvOriginal.setText(recStr);
                        tvTranslation.setText(tranStr);
                        Logger.error(TAG, "onSureClick: ==============" + tranItem);
                        // Both indexes are saved, so initData and later screens start from them.
                        SharedPreferencesUtils.fromLan(recItem);
                        SharedPreferencesUtils.recToLan(tranItem);
                    }
                });
                break;
            case R.id.img_again:
                if (!isEdit) {
                    //重新上传到思必驰识别
                    if (isSync) { //云端录音可以转换
                        // Starts a new transcription of the same recording, with the same flow as
                        // the first one.
                        toSetTranFile();
                    }
                } else {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                }
                break;

            case R.id.img_edit:
                //编辑
                if (isSync) {
                    if (isConvert) {
                        stopTts();
                        Logger.error(TAG, "onViewClicked: 编辑");
                        // Editing is offered only once transcription is done and the rows hold
                        // text.
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList))) {
                            isEdit = true;
                            editSure.setVisibility(View.VISIBLE);
                            audioInfoAdapter.edit(true);
                            tranText.setFocusable(true);
                            tranText.requestFocus();
                            tranText.setFocusableInTouchMode(true);
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    } else {
                        Tool.showToast(mContext, getString(R.string.transferring));
                    }
                }
                break;

            case R.id.img_save:
                if (isConvert) {
                    if (!isEdit) {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            saveAllTxt();
                            Tool.showToast(mContext, getString(R.string.save_success));
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    } else {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                    }
                }
                break;

            case R.id.img_share:
                if (isConvert) {
                    if (!isEdit) {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            // The text is saved first, so the shared file holds the current rows
                            // and translation.
                            saveAllTxt();
                            Tool.shareTxtFile(mContext, new File(txtFilePath));
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    } else {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                    }
                }
                break;

            case R.id.img_tts:
                // TTS needs edit mode off, a non-empty translation, a finished transcription and
                // translation switched on.
                String tranStr = tranText.getText().toString().trim();
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                    return;
                }
                if (TextUtils.isEmpty(tranStr)) {
                    Tool.showToast(mContext, getString(R.string.no_tran_content));
                    return;
                }
                if (isConvert) {
                    if (!isTran) {
                        Tool.showToast(mContext, getString(R.string.plase_open_tran));
                        return;
                    }
                    stopTts();
                    mPlayManager.pausePlay();
                    imgRecord.setImageResource(R.mipmap.ic_monitor_play);

                    tranText.setFocusable(false);
                    tranText.setFocusableInTouchMode(false);
                    tranText.requestFocus();
                    // playHandler message 0 closes the loading dialog after 10 s if onTts has not
                    // done so first.
                    loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                    //开始tts合成语音
                    playHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                    mPresenter.ttsTextStr(SharedPreferencesUtils.getDeviceName(), tranLangValue[tranItem], tranText.getText().toString());
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }

                break;
            case R.id.edit_sure:
                saveEditContent();
                break;
        }
    }


    /**
     * TTS合成转换成mp3
     */
    private class GetTTSVoiceThread extends Thread {

        /**
         * Synthesizes one text segment on its own thread and saves it as <rec>.mp3 under playDir.
         * The mHandler here is the handler given to the constructor (playHandler at its one call
         * site), not the activity's. It sends 1 on success, 3 for a non-zero Code and 2 on an
         * exception or failure.
         */
        private Handler mHandler;
        private String lanu;
        private String text;
        int rec;

        public GetTTSVoiceThread(Handler mHandler, String text, String lanu, int rec) {
            this.mHandler = mHandler;
            this.text = text;
            this.lanu = lanu;
            this.rec = rec;
        }

        @Override
        public void run() {
            // Blank text sends no message, so the caller's poll (playHandler case 5) keeps waiting
            // for a file that is never written.
            if (TextUtils.isEmpty(text.trim())) {

            } else {
                GoogleVoiceControl.googleTtsControl(lanu, text, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onSuccess(Response response) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            String info = response.body().string();
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject.optInt("Code") != 0) {
                                Logger.error(TAG, "onSuccess: 合成出错 " + info);
                                mHandler.sendEmptyMessage(3);
                                return;
                            }
                            String type = jsonObject.optString("Msg");
                            // The audio arrives Base64-encoded in the Msg field of the JSON reply.
                            byte[] videoByte = Base64.decode(type);

                            File path = new File(PlusConstant.playDir);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // Files are named by segment index, e.g. segment 2 becomes 2.mp3, the
                            // name playFile and playHandler case 5 look for.
                            fileOutputStream = new FileOutputStream(path.getPath() + "/" + rec + ".mp3");
                            fileOutputStream.write(videoByte);
                            fileOutputStream.close();

                            mHandler.sendEmptyMessage(1);
                        } catch (JSONException | IOException e) {
                            Logger.error(TAG, "onSuccess: 合成异常" + e.getLocalizedMessage());
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.error(TAG, "onFailure: 合成异常" + e.getLocalizedMessage());
                        mHandler.sendEmptyMessage(2);
                    }
                });
            }
        }
    }

    /**
     * 录音文件切割
     */
    class cutFile extends Thread {

        /**
         * Cuts the recording into count pieces of CUT_TIME seconds, then, if the remainder mu is
         * not 0, one last piece from count*CUT_TIME up to mis, the total seconds. For 150 s and a
         * CUT_TIME of 60 that is _0 (0 to 60), _1 (60 to 120) and _2 (120 to 150) under tmpDir.
         */
        private int count;
        private int mis;
        private long mu;
        private String tmpPath;

        cutFile(int count, int mis, long mu) {
            this.count = count;
            this.mis = mis;
            this.mu = mu;
        }

        @Override
        public void run() {
            super.run();
            int i = 0;
            while (i < count) {
                tmpPath = PlusConstant.tmpDir + "/_" + i + ".wav";
                // Piece i spans i*CUT_TIME to (i+1)*CUT_TIME seconds of the source. Its path is
                // added to cutAudioArray after the cut runs.
                boolean flag = FileUtils.cutAudioFile(audioFilePath, tmpPath, i * PlusConstant.CUT_TIME, PlusConstant.CUT_TIME * (i + 1), duration);
                Log.d(TAG, "切割文件==" + flag);
                addCutPath(tmpPath);
                i++;
            }
            // The shorter last piece is cut only when the length is not a whole number of CUT_TIME
            // pieces, matching the fileCount case 0 waits for.
            if (mu != 0) {
                tmpPath = PlusConstant.tmpDir + "/_" + count + ".wav";
                FileUtils.cutAudioFile(audioFilePath, tmpPath, count * PlusConstant.CUT_TIME, mis, duration);
                addCutPath(tmpPath);
            }
        }

        /**
         * Adds are posted to mHandler, so cutAudioArray changes on the same thread where case -1
         * reads its size; a path is added whether or not its cut worked, so the count stays in
         * step with fileCount.
         */
        private void addCutPath(final String path) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cutAudioArray.add(path);
                }
            });
        }
    }

    /**
     * 关闭播放
     */
    private void stop() {
        // Stops the segment player and clears isSpeak but does not release it; release() does
        // that.
        if (player != null && player.isPlaying()) {
            player.stop();
            isSpeak = false;
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // Stops and releases the segment player and drops the reference, so a new one is built for
        // the next segment.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * count is the index of the TTS segment being played; isSpeak is true from a successful
     * prepare until playback stops.
     */
    int count = 0;
    boolean isSpeak = false;

    /**
     * Drives segment TTS playback: 0 closes the loading dialog, 1 starts at segment 0, 2 and 3
     * report synthesis failures, 4 ends playback and 5 polls for the next segment's file.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    break;
                case 1:
                    //开始播放
                    if (!isSpeak && !stopTts) {
                        Logger.error(TAG, "handleMessage: 开启TTS");
                        playHandler.removeMessages(0);
                        File file = new File(PlusConstant.playDir + "/" + 0 + ".mp3");
                        if (file.exists()) {
                            loadingDialog.dismissDialog();
                            count = 0;
                            imgTts.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_horn_select));
                            playFile();
                        }
                    }
                    break;
                case 2:
                    Logger.error(TAG, "handleMessage: 合成异常");
                    if (!isError) {
                        loadingDialog.dismissDialog();
                        Tool.showToast(mContext, getString(R.string.tran_error));
                    }
                    isError = true;
                    break;
                case 3:
                    loadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.tran_error_2));
                    isError = true;
                    break;
                case 4:
                    loadingDialog.dismissDialog();
                    playHandler.removeMessages(5);
                    // Ending resets the index, sets stopTts and repaints the whole translation in
                    // the normal text colour, which removes the blue highlight.
                    count = 0;
                    isSpeak = false;
                    stopTts = true;
                    SpannableString spannableStringBuilder = new SpannableString(tranText.getText().toString());
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.playTran_textColor)), 0, tranText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tranText.setText(spannableStringBuilder);
                    imgTts.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select_horn));
                    Logger.error(TAG, "handleMessage: 播放结束");
                    break;
                case 5:
                    //播放下个文件
                    File nextFile = new File(PlusConstant.playDir + "/" + count + ".mp3");
                    // When the file exists it is played only while isSpeak is set; when it is
                    // missing the check repeats every 1 s.
                    if (nextFile.exists()) {
                        if (isSpeak) {
                            playFile();
                            return;
                        }
                    } else {
                        playHandler.sendEmptyMessageDelayed(5, 1000);
                    }
                    break;
            }
        }
    };


    /**
     * TTS 分段文本
     */
    String[] lines;

    /**
     * Highlights and plays segment count of the translation. The highlight offset is found by
     * adding each earlier segment's length plus one separator character, e.g. segments "ab",
     * "cde", "f" with count 1 give offset 3 and a span from 3 to 7, clipped to the text length.
     * Blank segments are skipped by raising count.
     */
    private void playFile() {
        String tranStr = tranText.getText().toString();
        if (TextUtils.isEmpty(tranStr)) {
            if (isSpeak) {
                Logger.error(TAG, "onClick: 停止TTS");
                stop();
                playHandler.sendEmptyMessage(4);
            }
            return;
        }
        int length = 0, index = 0;
        SpannableString spannableStringBuilder = new SpannableString(tranStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        // Once count passes the last segment, playback ends through message 4.
        if (count >= lines.length) {
            Logger.error(TAG, "onClick: 结束");
            playHandler.sendEmptyMessage(4);
            return;
        }
        for (; index < lines.length; index++) {
            if (stopTts) {
                return;
            }
            if (count == index) {
                Logger.error(TAG, "playFile：播放第 " + count);
                Logger.error(TAG, "onClick: " + lines[count] + "\n");
                if (!TextUtils.isEmpty(lines[count].trim())) {
                    if ((length + 1 + lines[count].length()) <= tranStr.length())
                        spannableStringBuilder.setSpan(colorSpan, length, length + lines[count].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    else {
                        spannableStringBuilder.setSpan(colorSpan, length, tranStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                } else {
                    Log.e(TAG, "playFile: 空内容");
                    count = count + 1;
                    length = length + 1;
                }
            } else {
                length = length + lines[index].length() + 1;
            }
        }
        tranText.setText(spannableStringBuilder);
        // Places the cursor just after the highlighted segment, or at the end when that lies past
        // the text.
        if (tranStr.length() >= (length + lines[count].length() + 1)) {
            tranText.setSelection(length + lines[count].length() + 1);
        } else {
            tranText.setSelection(tranStr.length());
        }
        File path = new File(PlusConstant.playDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(PlusConstant.playDir + "/" + count + ".mp3");
        // A missing segment file is synthesized on a new thread and then polled for by message 5
        // every second, unless a synthesis failure already set isError, which ends playback.
        if (!file.exists()) {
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
        } else {
            /**
             * 系统MediaPlayer
             */
            player = new MediaPlayer();
            try {
                player.setDataSource(file.getPath());
                // prepare() here is synchronous, so the file must be fully written before playback
                // starts.
                player.prepare();
                isSpeak = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //播放完毕后播放下一段
                    Logger.error(TAG, "onCompletion: TTS播放完成");
                    // The finished player is released before the next segment, so only one segment
                    // player exists at a time.
                    release();
                    count++;
                    if (count < lines.length) {
                        playFile();
                    } else {
                        playHandler.sendEmptyMessage(4);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error(TAG, "onError: TTS无法播放");
                    release();
                    count++;
                    if (count < lines.length) {
                        playFile();
                    } else {
                        playHandler.sendEmptyMessage(4);
                    }
                    // Returning false from onError means MediaPlayer will also call the completion
                    // listener.
                    return false;
                }
            });
            player.start();
        }
    }

    /**
     * 保存编辑内容，退出编辑状态
     */
    private void saveEditContent() {
        // Runs only in edit mode: restores the list view and buttons, then writes modifyEt back
        // into the edited row. A row that was empty before editing is left unchanged.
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
            String editResult = modifyEt.getText().toString();
            if (modifyLyrics != null && !TextUtils.isEmpty(modifyLyrics.txt)) {
                if (!modifyLyrics.txt.equals(editResult)) {
                    modifyLyrics.txt = editResult;
                    // Clearing a row's text also clears its speaker.
                    if (TextUtils.isEmpty(modifyLyrics.txt)) {
                        modifyLyrics.speaker = "";
                    }
                    lyricsArrayList.set(editPosition, modifyLyrics);
                    audioInfoAdapter.notify(lyricsArrayList);
                    Logger.error(TAG, "saveEditContent--> 修改刷新....");
                    // After a change, the whole joined text is translated again; if no text is
                    // left, the translation box is emptied instead.
                    if (isTran) {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            tranMap = new TreeMap<>();

                            loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
                            tran_resultStr = new StringBuilder();
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));

                        } else {
                            tranText.setText("");
                        }
                    }
                }
            }
            // Focus is requested before focusability is turned off, leaving the translation box
            // read-only after editing.
            tranText.requestFocus();
            tranText.setFocusable(false);
            tranText.setFocusableInTouchMode(false);
        }
    }


    /**
     * 识别语言、翻译语言选择监听
     */
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        // The code treats which as 1-based, so tapping the first entry (which 1) selects
        // recLangs[0]; only the dialog text changes until its sure button is pressed.
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null)
                tranDialog.setRecText(recLangs[which - 1]);
        }
    };

    /**
     * Same 1-based mapping as recListener, into tranLangs.
     */
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null)
                tranDialog.setTranText(tranLangs[which - 1]);
        }
    };

    /**
     * 保存转写txt
     */
    private void saveAllTxt() {
        // Writes the row data to both paths through saveTxt, then overwrites the text file with:
        // transcript, a blank line, "recItem=====label=====tranItem", a blank line, and the
        // translation. initData reads this layout back.
        String text1 = FileUtils.getShareTxt(lyricsArrayList).trim();
        String text2 = tranText.getText().toString().trim();

        // The baseline is updated even when nothing is written, so finishActivity compares against
        // what was last saved.
        oriRec = text1;
        oriTran = tranText.getText().toString().trim();

        if (!TextUtils.isEmpty(text1)) {
            FileUtils.saveTxt(lyricsArrayList, txtFilePath, lyricsFilePath);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(text1);
            stringBuilder.append("\n\n" + recItem + "=====译文=====" + tranItem + "\n\n");
            // The translation is written only when the stored rec-translation preference is on,
            // not when the isTran field is.
            if (!TextUtils.isEmpty(text2) && SharedPreferencesUtils.getRecTran()) {
                stringBuilder.append(text2);
            }
            FileUtils.writeText(txtFilePath, stringBuilder.toString());
        } else {
            Tool.showToast(mContext, getString(R.string.no_transfer_content));
        }
    }

    /**
     * 关闭键盘
     */
    public void closeSoftInput() {
        // Hides the keyboard through the decor view's window token, so it works whichever view has
        // focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    /**
     * 列表item点击，跳转到对应播放位置
     */
    @Override
    public void itemClick(int position) {
        // Ignored during edit mode; rows with start and end both 0, such as rows built during live
        // recognition, do not seek.
        if (isEdit) {
            Log.e(TAG, "itemClick: ===正在编辑===");
            return;
        }
        double start = lyricsArrayList.get(position).start;
        double end = lyricsArrayList.get(position).end;
        if (start != 0 || end != 0) {
            // For example, 12.7 s seeks to 12700 ms.
            int mRecordProgress = (int) (start * 1000);
            Logger.error(TAG, "onItemClick--> start:" + mRecordProgress);
            endTimeTag = 0;
            stopTts();
            mPlayManager.seekTo(mRecordProgress);
            if (!mPlayManager.isPlaying()) {
                // Playback is started when a row is tapped while paused, and the play icon is
                // switched to match.
                mPlayManager.startPlay();
                imgRecord.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_monitor_pause));
            }
        }
    }

    private String oldSpeaker;

    @Override
    public void editSpeaker(int position) {
        // The old name is kept in a field because modifySpeaker compares it with the new one after
        // the dialog closes.
        oldSpeaker = lyricsArrayList.get(position).speaker;
        messageShowDialog.showNameDialog(getString(R.string.update_speaker_info), oldSpeaker, false, new MessageShowDialog.EditCallBack() {
            @Override
            public void doSure(String content) {
                modifySpeaker(position, content);
            }

            @Override
            public void doCancel() {

            }
        });
    }

    private Lyrics modifyLyrics;
    private int editPosition;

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
            // The row object itself is kept; saveEditContent puts it back at editPosition after
            // changing its text.
            modifyLyrics = lyricsArrayList.get(position);
            modifyEt.setText(modifyLyrics.txt);
            modifyEt.setFocusable(true);
            modifyEt.requestFocus();
            modifyEt.setFocusableInTouchMode(true);
            // Selects the whole row text so typing replaces it.
            modifyEt.setSelection(0, modifyLyrics.txt.length());
            // The keyboard is shown after 200 ms, once modifyEt has focus.
            modifyEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(modifyEt, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    /**
     * 说话人修改
     */
    private void modifySpeaker(final int position, String newContent) {
        // Renames every row that has the old speaker, not just the tapped one, e.g. renaming "A"
        // to "B" changes all "A" rows. An empty name, an unnamed row or an unchanged name does
        // nothing.
        if (TextUtils.isEmpty(newContent) || TextUtils.isEmpty(oldSpeaker))
            return;
        if (newContent.equals(oldSpeaker))
            return;
        for (int i = 0; i < lyricsArrayList.size(); i++) {
            Lyrics lyrics = lyricsArrayList.get(i);
            if (lyrics.speaker.equals(oldSpeaker)) {
                lyrics.speaker = newContent;
                lyricsArrayList.set(i, lyrics);
            }
        }
        audioInfoAdapter.notify(lyricsArrayList);

        // With translation on, the whole joined text is translated again after the rename.
        if (isTran) {
            tran_resultStr = new StringBuilder();
            tranMap = new TreeMap<>();
            loadingDialog.showLoading(getString(com.chad.library.R.string.loading));
            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
        }
    }

    /**
     * 更新高亮文本
     *
     * @param progress 进度
     */
    private void updateTextLight(int progress) {
        // Converts milliseconds to seconds rounded to one decimal, with a US locale so the decimal
        // point parses, e.g. 12345 ms becomes "12.3" and 12.3.
        double time = Double.valueOf(new DecimalFormat(".0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(progress / 1000.0));
        if (lyricsArrayList != null) {
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                double currentStart = lyricsArrayList.get(i).start;
                double currentEnd = lyricsArrayList.get(i).end;
                boolean hasNext = (i + 1) < lyricsArrayList.size();
                if (hasNext) {
                    double nextStart = lyricsArrayList.get(i + 1).start;
                    // A time in the gap between this row's end and the next row's start keeps this
                    // row highlighted, e.g. rows 0–3.0 and 4.0–6.0 at 3.5 s keep row 0.
                    if (time >= currentEnd && time < nextStart) {
                        if (i != positionTag) {
                            positionTag = i;
                            audioInfoAdapter.updatePosition(positionTag);
                            audioInfoAdapter.moveToPosition(listview, positionTag);
                        }
                        break;
                    }
                }
                // The first row whose range holds the time wins; the adapter is told only when the
                // index changes.
                if (time >= currentStart && time < currentEnd) {
                    if (i != positionTag) {
                        positionTag = i;
                        Logger.error(TAG, "updateTextLight--> 刷新");
                        audioInfoAdapter.updatePosition(positionTag);
                        audioInfoAdapter.moveToPosition(listview, positionTag);
                    }
                    break;
                }
            }
        }
    }

    /**
     * super is skipped for the back key, so the activity's own back handling is not started and
     * finishActivity alone decides whether to ask before closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.error("物理按键", "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出界面
     */
    private void finishActivity() {
        // The recStr extra carries the rows as a JSON list and tranStr the translation. With no
        // text, or while transcription is running, the screen closes at once.
        String recStr = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tranStr = tranText.getText().toString().trim();
        String dataList = new Gson().toJson(lyricsArrayList);
        intent.putExtra("recStr", dataList);
        intent.putExtra("tranStr", tranStr);
        if (TextUtils.isEmpty(recStr)) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            if (isConvert) {
                // After transcription, it asks to save when the text or translation differs from
                // the saved baseline, when text exists with no baseline, or when edit mode is
                // still on.
                if ((!TextUtils.isEmpty(oriRec) && !oriRec.equals(recStr)) || (!TextUtils.isEmpty(oriTran) && !oriTran.equals(tranStr)) || (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(recStr)) || isEdit) {
                    showMsgDialog(getResources().getString(R.string.is_save_tranfile));
                } else {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 显示对话框
     */
    private void showMsgDialog(String text) {
        // Confirming ends edit mode first so the edited row is included, then saves; cancelling
        // closes without saving. Both paths return RESULT_OK with the same intent.
        messageShowDialog.showDialog(text, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                // If doSure runs on the UI thread, runOnUiThread runs this block at once, before
                // setResult and finish below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isEdit) {
                            saveEditContent();
                        }
                        saveAllTxt();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void doCancel() {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * Set in initData from getIntent() and returned by finishActivity and showMsgDialog with the
     * text extras added.
     */
    private Intent intent;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen pauses the recording, hides the keyboard and stops both kinds of TTS.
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
        if (isSpeak) {
            Logger.error(TAG, "onPause: 停止TTS");
            stop();
            playHandler.sendEmptyMessage(4);
        }
    }


    /**
     * Appends a translation result to the shown text; after a finished transcription it also
     * offers to save.
     */
    @Override
    public void onSuccess(int totalInt, boolean isFinish, String resultStr) {
        super.onSuccess(totalInt, isFinish, resultStr);
        tran_resultStr.append(resultStr);
        tranText.setText(tran_resultStr.toString());
        tranText.setSelection(tranText.getText().toString().length());
        if (isConvert) {
            convertEnd();
        }
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        // Code 1001 is ignored; 1002, 100 and 101 close the loading dialog and show a matching
        // toast.
        if (e.getCode() == 1001) {

        } else if (e.getCode() == 1002) {
            if (loadingDialog != null)
                loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_error));
        } else if (e.getCode() == 100) {
            if (loadingDialog != null)
                loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_error_2));
        } else if (e.getCode() == 101) {
            if (loadingDialog != null)
                loadingDialog.dismissDialog();
            Tool.showToast(mContext, getString(R.string.tran_timeout));
        }
    }

    /**
     * TTS 播放器
     */
    private MediaPlayer ttsPlayer;

    /**
     * Plays the TTS audio the server returned at a URI; the recording is paused and the 10 s
     * fallback (playHandler 0) cancelled. MediaPlayer.create returns null when it cannot set up
     * the source, so nothing plays then.
     */
    @Override
    public void onTts(String resultTxt) {
        super.onTts(resultTxt);
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
        if (mPlayManager.isPlaying()) {
            mPlayManager.pausePlay();
            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
        }
        playHandler.removeMessages(0);
        // The previous TTS player is released before a new one is created.
        releaseTts();
        ttsPlayer = MediaPlayer.create(mContext, Uri.parse(resultTxt));
        if (ttsPlayer != null) {
            ttsPlayer.start();
        }
    }

    /**
     * Closes the loading dialog when a presenter request completes.
     */
    @Override
    public void onComplete() {
        super.onComplete();
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
    }

    /**
     * 是否停止TTS
     */
    boolean stopTts;

    /**
     * 停止TTS 播放
     */
    private void stopTts() {
        // Stops segment playback (ending it through message 4) and pauses the URI-based TTS
        // player, but leaves the recording alone.
        if (isSpeak) {
            Logger.error(TAG, "stopTts: 停止TTS");
            stop();
            playHandler.sendEmptyMessage(4);
        }
        if (ttsPlayer != null && ttsPlayer.isPlaying()) {
            ttsPlayer.pause();
        }
    }


    /**
     * 释放资源
     */
    private void releaseTts() {
        // Pauses and releases the URI-based TTS player.
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
            ttsPlayer.release();
        }
    }

    /**
     * Closes every dialog this screen may still be showing, so none outlives the activity.
     */
    private void closeDialog() {
        messageShowDialog.dismissDialog();
        proLoadingDialog.dismissDialog();
        selectPeopleDialog.dismissDialog();
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    /**
     * Releases the recognizer, both players and all queued mHandler messages, including posts from
     * a running cutFile, then deletes the TTS segment files (playDir) and cut pieces (tmpDir) and
     * resets the rec-translation preference.
     */
    @Override //Activity销毁时，提前释放MediaPlayer
    protected void onDestroy() {
        super.onDestroy();
        // 关闭弹框
        closeDialog();

        playHandler.removeMessages(5);

        if (myRecognizer != null) {
            myRecognizer.stop();
            myRecognizer.release();
        }
        if (mPlayManager != null)
            mPlayManager.release();

        release();
        releaseTts();

        mHandler.removeMessages(-1);
        mHandler.removeMessages(1);
        mHandler.removeMessages(3);
        mHandler.removeMessages(5);
        mHandler.removeMessages(13);
        mHandler.removeMessages(401);
        mHandler.removeMessages(500);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1006);

        // removeCallbacksAndMessages(null) clears everything left on mHandler, including the
        // messages not removed one by one above.
        mHandler.removeCallbacksAndMessages(null);
        FileUtils.deleteFile(PlusConstant.playDir);
        FileUtils.deleteFile(PlusConstant.tmpDir);

        EventBus.getDefault().unregister(this);
        SharedPreferencesUtils.saveRecTran(false);
    }

}
