package com.caltadex.philips.vtr5102.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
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

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.bean.SyncBean;
import com.caltadex.philips.vtr5102.google.GoogleVoiceControl;
import com.caltadex.philips.vtr5102.manager.OkHttpManager;
import com.caltadex.philips.vtr5102.speech.manager.MessageStatusRecogListener;
import com.caltadex.philips.vtr5102.speech.manager.MyRecognizer;
import com.caltadex.philips.vtr5102.tool.Base64;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.adapter.AudioInfoRecyclerAdapter;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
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
 * 播放录音页面
 * <p>
 * 同步字幕
 */
public class SbcSyncPlayRecordActivity extends BaseActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioInfoRecyclerAdapter.EditCallBack {
    /**
     * Log tag shared by every Logger and Log call in this page, including those in the inner
     * threads and the receiver.
     */
    final String TAG = "SbcSyncPlayRecord";
    @BindView(R.id.img_setting)
    ImageView imgSetting;
    @BindView(R.id.listview)
    RecyclerView listview;

    /**
     * Plays the recording at filepath. It is created only in initPlayer, so it stays null when the
     * intent carried no SyncBean, and onDestroy releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;


    /**
     * 录音文件路径
     */
    private String filepath;
    /**
     * 录音名称
     */
    @BindView(R.id.recordName)
    TextView recordName;
    //播放按钮
    @BindView(R.id.img_record)
    ImageView imgRecord;
    //当前时长
    @BindView(R.id.tvTimePlay)
    TextView tvTimePlay;
    //播放进度条
    @BindView(R.id.sb_program_play)
    SeekBar sbProgramPlay;
    //获取总时长
    @BindView(R.id.tvTimeTotal)
    TextView tvTimeTotal;
    //Lyrics歌词文件路径
    private String lyricsFilePath;
    /**
     * Built in initViews with a MessageStatusRecogListener that is given mHandler. It is started
     * with inFile parameters by mHandler cases 1 and 4, and stopped and released in onDestroy.
     */
    private MyRecognizer myRecognizer;
    //识别语言
    private int recItem;
    @BindView(R.id.tvOriginal)
    TextView tvOriginal;
    @BindView(R.id.tvTranslation)
    TextView tvTranslation;
    @BindView(R.id.tvSyncPro)
    TextView tvSyncPro;
    @BindView(R.id.result_log)
    TextView resultLog;
    @BindView(R.id.img_edit)
    ImageView imgEdit;
    @BindView(R.id.img_save)
    ImageView imgSave;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_tts)
    ImageView imgTts;
    @BindView(R.id.img_again)
    ImageView imgAgain;
    /**
     * Receives only the first saved entry when initTranFile loads an existing text file; the
     * transcript itself is shown by the RecyclerView list.
     */
    @BindView(R.id.rec_text)
    EditText recText;
    /**
     * Holds the translation. It is the text spoken by img_tts and playFile, the text written by
     * saveAllTxt, and the value compared with oriTran in finishActivity.
     */
    @BindView(R.id.tran_text)
    EditText tranEditText;
    /**
     * The player, translation, list and log layouts are hidden or shown in pairs by editText and
     * saveEditContent when one transcript line is being edited.
     */
    @BindView(R.id.playLayout)
    LinearLayout playLayout;
    @BindView(R.id.tranLayout)
    LinearLayout tranLayout;
    @BindView(R.id.listViewLayout)
    LinearLayout listViewLayout;
    /**
     * 文字存储路径
     */
    private String textFilepath;
    //文本翻译
    private TranDialog tranDialog;
    /**
     * Shows the list of language names that recListener and tranListener report back into
     * tranDialog.
     */
    private SheetDialog sheetDialog;
    /**
     * recItem indexes this array, and recItem is clamped to its last index wherever it is read
     * from storage or a file.
     */
    private String[] recLangs; //识别语言
    /**
     * tranItem indexes this array for the language name shown on screen, and the same index is
     * used on tranLangValue.
     */
    private String[] tranLangs;//翻译语言
    /**
     * Each entry is the language value sent with tranText and ttsTextStr for the translation
     * language at the same index in tranLangs.
     */
    private String[] tranLangValue; //后台转写需要的语言
    private int tranItem;//翻译语言
    /**
     * Read from the "syncFile_bean" intent extra. When it is absent, initViews finishes the page
     * and onCreate skips the player and transcript setup.
     */
    private SyncBean mSyncBean;
    /**
     * The log bar is hidden while a single line is being edited and shown again by
     * saveEditContent.
     */
    @BindView(R.id.logLayout)
    LinearLayout logLayout;
    /**
     * 编辑状态
     */
    private boolean isEdit = false;
    @BindView(R.id.img_back)
    ImageView imgBack;
    /**
     * Set by playHandler on a synthesis failure. Once set, playFile ends the clip sequence the
     * next time a clip file is missing instead of requesting it again; img_tts clears it before
     * each new request.
     */
    boolean isError = false;//合成语音失败
    private Context mContext = this;
    /**
     * Paths of the audio pieces made by cutFile. They are added only on the UI thread through
     * addCutPath, and updateProHandler case 1 polls the size of this list until every piece has
     * arrived.
     */
    private ArrayList<String> cutAudioArray = new ArrayList<>();
    private AudioInfoRecyclerAdapter audioInfoAdapter;
    /**
     * Index of the audio piece the recognizer is working on; mHandler case 1 advances it and case
     * 4 restarts the recognizer on it.
     */
    private int cutPostion = 0;

    /**
     * Toggles between 0 and 1 on each LOADING tick so that resultLog blinks once per second while
     * a transcription runs.
     */
    private int converting = 0;

    /**
     * True when the transcript was loaded from an existing text file. In that state the language
     * dialog does not offer a new recognition language.
     */
    private boolean saveConvert = false;
    /**
     * Set true when updateProHandler starts a conversion. While no transcript is ready,
     * finishActivity then refuses to close the page and shows converting_file.
     */
    private boolean mConversion = false;//是否正在转换
    /**
     * False while a transcription is running and true once it has ended by result, error, timeout
     * or cancel. Editing, saving, sharing, TTS and the display of translation results in mHandler
     * case 12 all check it first.
     */
    private boolean isConvert = false;
    private LoadingDialog loadingDialog;//专门用来处理翻译等待框
    private ProLoadingDialog proLoadingDialog;//处理转写等待框
    /**
     * Used for the save prompts, the speaker-rename dialog and the end-of-transcription message.
     */
    private MessageShowDialog messageDialog;//消息弹框，处理转写完提示
    private SelectPeopleDialog selectPeopleDialog;//根据说话人数重新转写

    /**
     * Set just before finishActivity shows its save prompt. showMsgDialog then reads it to choose
     * between saving and closing or starting a new transcription.
     */
    private boolean isSave = false;//判断是返回，还是存储

    private boolean isTran = false;//是否翻译
    /**
     * Set by MyReceiver, so that onDestroy skips the STOP_VOICE broadcast when the page was closed
     * by a FINISH_PLAY broadcast.
     */
    private boolean isFinish = false;//是否主动关闭
    /**
     * Speaker count sent with START_AUDIO_TXT; toSetTranFile sets it to 1 when speaker separation
     * is off.
     */
    private int speakNum = 0;//说话人数
    @BindView(R.id.edit_sure)
    Button editSure;//编辑确定按钮
    /**
     * Transcript text as last loaded or saved. finishActivity compares it with the current text to
     * decide whether to ask about saving, and saveAllTxt refreshes it.
     */
    private String oriRec = "";//原始转写快照
    /**
     * Translation text as last loaded or saved. It is cleared when a new transcription starts,
     * which lets a later language change trigger a translation.
     */
    private String oriTran = "";//原始翻译快照

    private boolean isPeopleRec = false;//默认不区分speaker
    /**
     * Speaker label chosen in editSpeaker. modifySpeaker renames every line that carries this
     * label, not only the line that was tapped.
     */
    private String oldSpeaker;//需要修改的speaker
    /**
     * Length of the recording in milliseconds, set by onPrepared. It stays 0 until then, and
     * updateProHandler waits on that value.
     */
    long duration;//获取音频总时长
    /**
     * Single-line editor shown in place of the list by editText; its text is applied to the line
     * by saveEditContent.
     */
    @BindView(R.id.modify_linear)
    LinearLayout modifyLinear;
    @BindView(R.id.modify_et)
    EditText modifyEt;
    /**
     * When true, playFile returns before doing anything and playHandler case 1 does not start
     * playback. img_tts clears it and PLAY_OVER sets it.
     */
    boolean stopTts = false;

    /**
     * Transcript lines, each with start and end in seconds, a speaker and the text. The adapter is
     * given this list, and each change is pushed to it through notify; recTranStatus replaces the
     * list as a whole.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    /**
     * Index of the line highlighted last. It starts at -1 so the first match always updates the
     * adapter, and later updates are made only when the index changes.
     */
    private int positionTag = -1;
    private AudioManager mAudioManager;
    /**
     * Plays a synthesized translation from the URL passed to onTts; it is separate from player,
     * which plays the per-line clip files.
     */
    private MediaPlayer ttsPlayer;

    /**
     * Translation text built up from the translation callbacks and shown in tranEditText. Callers
     * replace it before requesting a full new translation so that old text is not appended to.
     */
    private StringBuilder tran_resultStr = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock-screen and turn-screen-on flags let the page come up over the lock screen and
        // wake the display.
        getWindow().getDecorView().setFitsSystemWindows(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //保存屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_record_p);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Stores false for the translation flag; initViews then reads it back through getRecTran,
        // and onDestroy stores false again.
        SharedPreferencesUtils.saveRecTran(false);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initViews();
        // initViews may already have called finish() because the bean was missing, but onCreate
        // keeps running, so this guard keeps initPlayer and initTranFile from using a null
        // filepath.
        if (mSyncBean != null) {
            initPlayer();
            initTranFile();
        }
        // The receiver is registered even when the page is finishing early, which matches the
        // unconditional unregisterReceiver in onDestroy.
        initReceiver();
    }

    private MyReceiver mReceiver;

    /**
     * Listens for the FINISH_PLAY broadcast, which closes the page through finishActivity.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caltadex.philips.vtr5102.FINISH_PLAY");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * All dialogs are built before the bean check, so disDialog in onDestroy finds them even when
     * the page finishes straight away.
     */
    private void initViews() {
        mPresenter = new TranPresenter(this);
        messageDialog = new MessageShowDialog(this);
        proLoadingDialog = new ProLoadingDialog(this);
        loadingDialog = new LoadingDialog(this);
        tranDialog = new TranDialog(this);
        sheetDialog = new SheetDialog(this);
        selectPeopleDialog = new SelectPeopleDialog(this);
        MessageStatusRecogListener messageStatusRecogListener = new MessageStatusRecogListener(mHandler, false);
        myRecognizer = new MyRecognizer(this, messageStatusRecogListener);
        // When the extra is missing, every later field stays at its default, such as a null
        // filepath and an empty list.
        mSyncBean = (SyncBean) getIntent().getSerializableExtra("syncFile_bean");
        if (mSyncBean == null) {
            finish();
            return;
        }
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        filepath = mSyncBean.getFilePath();
        recordName.setText(mSyncBean.getFileName());
        isConvert = mSyncBean.isTransfer();
        // Both files are named after the recording, and the same name is used under two folders:
        // lyricsFilePath holds the timed lines and textFilepath holds the plain text with the
        // language line.
        lyricsFilePath = Constant.mJsonPath + mSyncBean.getFileName() + ".txt";
        textFilepath = Constant.mLocalPath + mSyncBean.getFileName() + ".txt";
        recLangs = mContext.getResources().getStringArray(R.array.rec_language);
        tranLangs = mContext.getResources().getStringArray(R.array.gen_language);
        tranLangValue = mContext.getResources().getStringArray(R.array.tran_lang_value);
        recItem = SharedPreferencesUtils.getFromLan();
        tranItem = SharedPreferencesUtils.getRecToLan();
        isTran = SharedPreferencesUtils.getRecTran();
        speakNum = SharedPreferencesUtils.getPeopleNum();
        isPeopleRec = SharedPreferencesUtils.getPeopleRec();
        if (isTran) {
            tranLayout.setVisibility(View.VISIBLE);
        } else {
            tranLayout.setVisibility(View.GONE);
        }
        // Clamps a stored recognition index that is out of range, for example a stored 5 with 4
        // languages becomes 3.
        recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
        tranDialog.setRecText(recLangs[recItem]);
        tranDialog.setTranText(tranLangs[tranItem]);
        tranDialog.setTranCheck(isTran);
        tvOriginal.setText(recLangs[recItem]);
        tvTranslation.setText(tranLangs[tranItem]);
        // Lyrics carried in the bean become the list and the transcript snapshot, so
        // finishActivity prompts only when they are edited.
        if (mSyncBean.getLyricsList() != null) {
            lyricsArrayList = mSyncBean.getLyricsList();
            oriRec = FileUtils.getShareTxt(lyricsArrayList).trim();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //线性布局
        listview.setLayoutManager(linearLayoutManager);//创建布局管理
        audioInfoAdapter = new AudioInfoRecyclerAdapter(SbcSyncPlayRecordActivity.this, lyricsArrayList);
        audioInfoAdapter.setEditCallBack(this);
        listview.setAdapter(audioInfoAdapter);
        // The "isEdit" extra opens the page directly in edit mode, the same state the img_edit
        // button sets.
        if (isEdit) {
            editSure.setVisibility(View.VISIBLE);
            audioInfoAdapter.edit(true);
            tranEditText.setFocusable(true);
            tranEditText.requestFocus();
            tranEditText.setFocusableInTouchMode(true);
        }
    }

    /**
     * Creates the player, chooses the audio route, starts asynchronous preparation and wires the
     * seek bar. onPrepared later supplies the duration and starts playback.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // With Constant.isConnected, the sound goes to the voice-call stream through the
        // speakerphone, and the call volume is set to 70 percent of its maximum, rounded by
        // Math.rint; a maximum of 7 gives 4.9, which rounds to 5, and a maximum of 10 gives 7.
        if (Constant.isConnected) {
            this.setVolumeControlStream(android.media.AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            Logger.error(TAG, "initPlayer: 当前通话音量" + mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "最大音量" + maxVolume);
            double res = maxVolume * 0.7;
            int finnaly = (int) Math.rint(res);
            Logger.error(TAG, "initPlayer: 重新设置通话音量" + finnaly);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, finnaly, AudioManager.FLAG_PLAY_SOUND);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_VOICE_CALL);
        }
        // A missing file finishes the page without setting a data source or any listener on the
        // player.
        if (!new File(filepath).exists()) {
            finish();
        } else {
            try {
                mediaPlayer.setDataSource(SbcSyncPlayRecordActivity.this, Uri.parse(filepath));
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.error(TAG, "initPlayer: 播放异常" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            // A playback error resets the play icon and goes through finishActivity, which may
            // still ask about saving when transcript text exists.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Tool.showToast(mContext, getString(R.string.no_play));
                    imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    finishActivity();
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(this);
        }
        // The seek bar's maximum is the duration in milliseconds, so its progress can be passed
        // straight to seekTo.
        sbProgramPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //底部时间也要跟着变化
                tvTimePlay.setText(Tool.toTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the PLAY_TIME loop while the user drags, so the position reported by the
                // player does not overwrite the thumb.
                mHandler.removeMessages(PLAY_TIME);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After the seek, the tick loop is cleared and posted again so that it resumes
                // from the new position.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    tvTimePlay.setText(FileUtils.toTime(seekBar.getProgress()));
                    mHandler.removeMessages(PLAY_TIME);
                    mHandler.sendEmptyMessage(PLAY_TIME);
                }
            }
        });
    }

    /**
     * 判断是进行转换，还是直接展示文件
     */
    private void initTranFile() {
        // The branches below rely on FileUtils.CreateFile having run first.
        FileUtils.CreateFile();
        // No transcript exists yet. Message 0 on updateProHandler waits until the player is
        // prepared and then either cuts the audio or starts transcription.
        if (!isConvert) {
            loadingDialog.showLoading(getString(R.string.loading_init));
            updateProHandler.sendEmptyMessage(0);
        } else {
            // Marked as transferred but the text file is missing, so transcription starts again;
            // the message runs later, after isConvert has been cleared here.
            if (!new File(textFilepath).exists()) {
                updateProHandler.sendEmptyMessage(0);
                isConvert = false;
            } else {//直接显示转写结果
                saveConvert = true;
                resultLog.setVisibility(View.VISIBLE);
                // A result of exactly three entries is read as transcript, language line and
                // translation; any other non-empty result only has its first entry used, and only
                // when translation is on.
                List<String> strings = FileUtils.readTxtFile(textFilepath);
                Logger.error(TAG, "initTranFile: " + strings.size() + "|istrans:" + isTran);
                if (strings.size() > 0) {//存在文件
                    if (strings.size() == 3) { //存在翻译
                        oriRec = FileUtils.getShareTxt(mSyncBean.getLyricsList()).trim();
                        oriTran = strings.get(2).trim();
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        String oStr = strings.get(0);
                        oStr = oStr.trim();
                        recText.setText(strings.get(0).trim());
                        tranEditText.setText(strings.get(2).trim());
                        String lang_str = strings.get(1); //\u8bd1\u6587
                        // The language line holds recItem, a marker and tranItem joined by
                        // "=====". For example, the line written for recognition 0 and translation
                        // 2 splits into three parts, which gives recItem 0 and tranItem 2, and
                        // these are also stored as the preferred languages.
                        if (lang_str.contains("=====")) {//存在转换语言
                            String[] name = lang_str.split("=====");
                            if (name.length == 3 && !TextUtils.isEmpty(name[0]) && !TextUtils.isEmpty(name[2])) {
                                Logger.error(TAG, "initTranFile: 识别" + name[0] + "==翻译" + name[2]);
                                recItem = Integer.parseInt(name[0]);
                                recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
                                tranItem = Integer.parseInt(name[2]);
                                isTran = SharedPreferencesUtils.getRecTran();
                                SharedPreferencesUtils.fromLan(recItem);
                                SharedPreferencesUtils.recToLan(tranItem);
                                tranDialog.setRecText(recLangs[recItem]);
                                tranDialog.setTranText(tranLangs[tranItem]);
                                tranDialog.setTranCheck(isTran);
                                tvOriginal.setText(recLangs[recItem]);
                                tvTranslation.setText(tranLangs[tranItem]);
                                // A saved transcript with an empty translation while translation
                                // is on is sent to be translated again at once.
                                if (!TextUtils.isEmpty(oStr) && TextUtils.isEmpty(tranEditText.getText().toString()) && isTran) {//没有翻译内容
                                    loadingDialog.showLoading(getString(R.string.loading));
                                    Logger.error(TAG, "initTranFile: 没有翻译内容，重新翻译");
                                    mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], oStr);
                                }
                            }
                        }
                    } else if (isTran) {//未翻译内容
                        loadingDialog.showLoading(getString(R.string.loading));
                        Logger.error(TAG, "initTranFile: 未翻译内容，开始翻译");
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], strings.get(0).trim());
                    }
                }
            }
        }
    }

    /**
     * Checks the network, decides the speaker count and then calls startTranFile. Without a
     * network it only reports the problem and leaves isConvert unchanged.
     */
    private void toSetTranFile() {
        if (!Tool.isNetworkConnected(mContext)) {
            Tool.showToast(mContext, getString(R.string.no_network));
            resultLog.setVisibility(View.VISIBLE);
            resultLog.setText(getString(R.string.no_network));
            return;
        }
        if (isPeopleRec) {
            // The dialog reports whether speaker separation was turned off and how many speakers
            // to expect. Cancelling sets isConvert to true, so the page does not stay in the
            // transcribing state.
            selectPeopleDialog.showPeopleDialog(new SelectPeopleDialog.OnSelectPeopleCallBack() {
                @Override
                public void onSureClick(int num, boolean not_peopleRec) {
                    isPeopleRec = !not_peopleRec;
                    speakNum = num;
                    Log.e(TAG, "onSureClick: ====" + isPeopleRec + speakNum);
                    startTranFile();
                }

                @Override
                public void onCancelClick() {
                    isConvert = true;
                }
            });
        } else {
            // Without speaker separation the request always asks for one speaker.
            speakNum = 1;
            startTranFile();
        }
    }

    /**
     * 回调数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent event) {
        // Progress, results and errors of a background transcription arrive here on the main
        // thread. Each case either updates proLoadingDialog or ends the run by setting isConvert
        // to true.
        switch (event.status) {
            case BACK_UPLOAD_AUDIO_FILE_PROGRESS://上传进度
                proLoadingDialog.setProgress(event.pro);
                // Any upload progress cancels the 80-second REC_OVERTIME timeout that
                // startTranFile or LOADING_2 set.
                mHandler.removeMessages(REC_OVERTIME);
                // At 100 percent the upload is done, and the dialog switches to the transferring
                // text with setKeyDown(false).
                if (event.pro == 100) {
                    proLoadingDialog.setKeyDown(false);
                    proLoadingDialog.showDialog(getString(R.string.transferring));
                }
                break;
            case BACK_START_AUDIO_TXT_PROGRESS://转换进度
                proLoadingDialog.setProgress(event.pro);
                break;
            case BACK_AUDIO_LASTRESULT://转写结果
                proLoadingDialog.dismissDialog();
                isConvert = true;//转化结束
                // The event's list replaces the transcript completely, and the LOADING blink
                // stops.
                lyricsArrayList = event.mList;
                for (int i = 0; i < lyricsArrayList.size(); i++) {
                    Logger.error(TAG, "getResult--> " + lyricsArrayList.get(i).toString());
                }
                audioInfoAdapter.notify(lyricsArrayList);
                mHandler.removeMessages(LOADING);
                resultLog.setVisibility(View.VISIBLE);
                Logger.error(TAG, "handleMessage: 思必驰转写结束");
                String shareTxt = FileUtils.getShareTxt(lyricsArrayList);
                if (!TextUtils.isEmpty(shareTxt)) {
                    if (isFinishing()) return;
                    resultLog.setText(getString(R.string.transfer_finished));
                } else {
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                // The whole joined transcript is translated in one request, and the answer arrives
                // in onSuccess, which also offers to save.
                if (isTran && !TextUtils.isEmpty(shareTxt)) {
                    loadingDialog.showLoading(getString(R.string.loading));
                    mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                }
                break;
            case BACK_REC_ERROR://识别错误
                mHandler.sendEmptyMessage(REC_ERROR);
                break;
            case BACK_AUDIO_ERROR://转换错误
                Logger.error(TAG, "recTranStatus:转写异常 " + event.result);
                mHandler.removeMessages(REC_OVERTIME);
                mHandler.removeMessages(LOADING);
                // The message is sent to REC_ERROR only when no branch returns. If the JSON cannot
                // be parsed, obj stays null and REC_ERROR shows its default text.
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(event.result);
                    String errId = jsonObject.getString("errId");
                    String error = jsonObject.getString("error");
                    // This error clears Constant.haveAuth, so the next startTranFile broadcasts
                    // TO_AUTH instead of starting a transcription.
                    if (errId.equals("70629")) { //鉴权失败
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.auth_error));
                        message.obj = getString(R.string.auth_error);
                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        return;
                    } else if (errId.equals("72150") || error.equals("401")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.transfer_error2));
                        message.obj = getString(R.string.transfer_error2);
                        String authMac = SharedPreferencesUtils.getAuthMac();
                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        if (!TextUtils.isEmpty(authMac)) {
                            MyApplication.getInstance().auth(authMac);
                        }
                        return;
                    } else if (errId.equals("074143")) {
                        // This code ends the run only when the service sent error text; with empty
                        // text it falls through to the REC_ERROR retry.
                        if (!TextUtils.isEmpty(error)) {
                            isConvert = true;
                            Tool.showLengthToast(mContext, error);
                            message.obj = error;
                            proLoadingDialog.dismissDialog();
                            AsrManager.getInstance().stopSibichiAudioAsr();
                            return;
                        }
                    } else if (errId.equals("74146")) {//主动取消上传音频，取消转写
                        Log.e(TAG, "onKeyDownClick: 取消上传文件");
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.cancel_transfer);
                        return;
                    } else if (errId.equals("70911")) {
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.network_instability);
                        Tool.showToast(this, getString(R.string.network_instability) + errId);
                        return;
                    } else {
                        // Any other code shows two long toasts and goes on to REC_ERROR, which
                        // retries before giving up.
                        Tool.showLengthToast(mContext, getString(R.string.network_instability2) + errId);
                        Tool.showLengthToast(mContext, error);
                        message.obj = getString(R.string.network_instability2) + errId;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.what = REC_ERROR;
                mHandler.sendMessage(message);
                break;
        }
    }

    @OnClick({R.id.edit_sure, R.id.img_again, R.id.img_back, R.id.img_edit, R.id.img_record, R.id.img_save,
            R.id.img_setting, R.id.img_share, R.id.img_tts})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.edit_sure:
                saveEditContent();
                break;
            case R.id.img_again://重新转写
                if (!isEdit) {
                    toSetTranFile();
                } else {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                }
                break;
            case R.id.img_back://返回
                finishActivity();
                break;
            case R.id.img_edit://编辑
                if (isConvert) {
                    stopTts();
                    Logger.error(TAG, "onViewClicked: 编辑");
                    if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList))) {
                        isEdit = true;
                        editSure.setVisibility(View.VISIBLE);
                        audioInfoAdapter.edit(true);
                        tranEditText.setFocusable(true);
                        tranEditText.requestFocus();
                        tranEditText.setFocusableInTouchMode(true);
                    } else {
                        Tool.showToast(mContext, getString(R.string.no_transfer_content));
                    }
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }
                break;
            case R.id.img_record:
                // The play button toggles playback; TTS is stopped before the recording starts so
                // that the two do not play together.
                if (mediaPlayer.isPlaying()) {
                    pauseRecord();
                } else {
                    stopTts();
                    playRecord();
                }
                break;
            case R.id.img_save:
                // Saving while a transcription runs is ignored without any message.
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
            case R.id.img_setting://语言设置
                tranDialog.showDialog(getString(R.string.transfer_setting), true, new TranDialog.LangCallBack() {
                    @Override
                    public void onLangClick(int type) {
                        // Type 0 picks the recognition language, which can change only when no
                        // transcription is running and the text was not loaded from a saved file;
                        // any other type picks the translation language.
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
                    public void onSureClick(String rec, String recTran, boolean peopleRec, boolean isTrans) {
                        // Tool.getLangValue turns each displayed name back into its index in the
                        // matching array.
                        int recLang = Tool.getLangValue(recLangs, rec);
                        int tranLang = Tool.getLangValue(tranLangs, recTran);
                        recItem = recLang;
                        if (isConvert) {
                            stopTts();
                            isTran = isTrans;
                            // && binds tighter than ||, so this is (snapshot transcript present,
                            // no snapshot translation, translation on) or (translation on and the
                            // translation language changed). The translation request is sent only
                            // when no transcription is running.
                            if (!TextUtils.isEmpty(oriRec) && TextUtils.isEmpty(oriTran) && isTran ||
                                    (isTran && tranItem != tranLang)) {//原始快照为空，没有翻译内容要进行翻译操作
                                // Only this branch adopts the picked translation index into
                                // tranItem before it is saved below.
                                tranItem = tranLang;
                                tran_resultStr = new StringBuilder();
                                loadingDialog.showLoading(getString(R.string.loading));
                                tranMap = new TreeMap<>();
                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                            }
                        }
                        // The final flags are stored even when no translation was started. The
                        // translation panel stays visible whenever a saved translation exists,
                        // even with translation turned off.
                        isPeopleRec = peopleRec;
                        isTran = isTrans;
                        if (isTran) {
                            tranLayout.setVisibility(View.VISIBLE);
                        } else {
                            tranLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        tvOriginal.setText(rec);
                        tvTranslation.setText(recTran);
                        Logger.error(TAG, "onSureClick: ==============" + tranItem);
                        // Both language indices are saved as the preferred ones.
                        SharedPreferencesUtils.fromLan(recItem);
                        SharedPreferencesUtils.recToLan(tranItem);
                    }
                });
                break;
            case R.id.img_share:
                if (isConvert) {
                    if (!isEdit) {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            saveAllTxt();
                            Tool.shareTxtFile(mContext, new File(textFilepath));
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    } else {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                    }
                }
                break;
            case R.id.img_tts://播放
                // Speaking needs a non-empty translation, no edit in progress, no running
                // transcription and translation turned on, and the checks run in that order.
                String trim = tranEditText.getText().toString().trim();
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                } else if (TextUtils.isEmpty(trim)) {
                    Tool.showToast(mContext, getString(R.string.no_tran_content));
                } else if (isConvert) {
                    if (!isTran) {
                        Tool.showToast(mContext, getString(R.string.plase_open_tran));
                        return;
                    }
                    stopTts();
                    pauseRecord();
                    // The translation field stops being editable while it is spoken.
                    tranEditText.setFocusable(false);
                    tranEditText.setFocusableInTouchMode(false);
                    tranEditText.requestFocus();
                    stopTts = false;
                    isError = false;
                    loadingDialog.showLoading(getString(R.string.loading));
                    // If onTts does not arrive within 10 seconds, playHandler message 0 dismisses
                    // the loading dialog; onTts removes that pending message.
                    playHandler.sendEmptyMessageDelayed(0, 10000);
                    String txt = tranEditText.getText().toString();
                    mPresenter.ttsTextStr(SharedPreferencesUtils.getDeviceName(), tranLangValue[tranItem], txt);
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves edit mode, restores the views that editText hid, and applies the edited line only
     * when its original text was not empty and the new text differs.
     */
    private void saveEditContent() {//需要重新翻译
        if (isEdit) {
            closeSoftInput();
            isEdit = false;
            audioInfoAdapter.edit(false);
            modifyLinear.setVisibility(View.GONE);
            editSure.setVisibility(View.GONE);
            imgSetting.setVisibility(View.VISIBLE);
            logLayout.setVisibility(View.VISIBLE);
            if (isTran)
                tranLayout.setVisibility(View.VISIBLE);
            modifyLinear.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            String txt = modifyEt.getText().toString();
            if (modifyLyrics != null && !TextUtils.isEmpty(modifyLyrics.txt) && !modifyLyrics.txt.equals(txt)) {
                modifyLyrics.txt = txt;
                // A line emptied by the edit also loses its speaker label.
                if (TextUtils.isEmpty(modifyLyrics.txt)) {
                    modifyLyrics.speaker = "";
                }
                lyricsArrayList.set(editPosition, modifyLyrics);
                audioInfoAdapter.notify(lyricsArrayList);
                Logger.error(TAG, "saveEditContent--> 修改刷新...." + FileUtils.getShareTxt(lyricsArrayList));
                // Any accepted change sends the whole transcript for translation again, or clears
                // the translation when no transcript text is left.
                if (isTran) {
                    tran_resultStr = new StringBuilder();
                    tranMap = new TreeMap<>();
                    if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                        loadingDialog.showLoading(getString(R.string.loading));
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                    } else {
                        tranEditText.setText("");
                    }
                }
            }
            // The translation field goes back to read-only whether or not anything changed.
            tranEditText.setFocusable(false);
            tranEditText.requestFocus();
            tranEditText.setFocusableInTouchMode(false);
        }
    }

    /**
     * Index of the line opened by editText; saveEditContent writes the edited line back at this
     * index.
     */
    private int editPosition;

    @Override
    public void itemClick(int position) {
        if (isEdit) return;
        double start = lyricsArrayList.get(position).start;
        double end = lyricsArrayList.get(position).end;
        // Lines with a start and end of 0, such as the placeholders added during live recognition,
        // are not seekable.
        if (start == 0 && end == 0) {
            return;
        }
        // A start of 2.7 s seeks to 2700 ms.
        int moveStart = (int) (start * 1000);
        Logger.error(TAG, "onItemClick--> start:" + moveStart);
        // TTS is stopped before the recording is moved to the line's start and played.
        stopTts();
        mediaPlayer.seekTo(moveStart);
        playRecord();
    }

    @Override
    public void editSpeaker(int position) {
        oldSpeaker = lyricsArrayList.get(position).speaker;
        messageDialog.showNameDialog(getString(R.string.update_speaker_info), oldSpeaker, false, new MessageShowDialog.EditCallBack() {
            @Override
            public void doSure(String speaker) {
                modifySpeaker(position, speaker);
            }

            @Override
            public void doCancel() {
            }
        });
    }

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
            modifyLyrics = lyricsArrayList.get(position);
            modifyEt.setText(modifyLyrics.txt);
            modifyEt.setFocusable(true);
            modifyEt.requestFocus();
            modifyEt.setFocusableInTouchMode(true);
            modifyEt.setSelection(0, modifyLyrics.txt.length());
            // The keyboard is requested 200 ms later from a one-shot Timer, which cancels itself
            // when it runs.
            final Timer timer = new Timer();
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

    /**
     * Nothing happens unless both labels are non-empty and differ. Otherwise every line whose
     * speaker equals the old label gets the new one; for example, renaming "A" to "Host" changes
     * all lines spoken by "A".
     */
    private void modifySpeaker(int position, String speaker) {
        if (!TextUtils.isEmpty(speaker) && !TextUtils.isEmpty(oldSpeaker) && !speaker.equals(oldSpeaker)) {
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                Lyrics lyrics = lyricsArrayList.get(i);
                if (lyrics.speaker.equals(oldSpeaker)) {
                    lyrics.speaker = speaker;
                    lyricsArrayList.set(i, lyrics);
                }
            }
            audioInfoAdapter.notify(lyricsArrayList);
            // Speaker labels are part of the joined transcript text, so the translation is
            // requested again after a rename.
            if (isTran) {
                tran_resultStr = new StringBuilder();
                tranMap = new TreeMap<>();
                loadingDialog.showLoading(getString(R.string.loading));
                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
            }
        }
    }

    /**
     * Picks the line to highlight for a playback position given in milliseconds.
     */
    private void updateTextLight(int time) {//设置字体改变
        // Rounds the position to tenths of a second, using US symbols so that Double.valueOf can
        // parse the dot; 2749 ms becomes "2.7" and then 2.7.
        double currentTime = Double.valueOf(new DecimalFormat(".0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(time / 1000d));
        if (lyricsArrayList != null) {
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                double start = lyricsArrayList.get(i).start;
                double end = lyricsArrayList.get(i).end;
                if ((i + 1 < lyricsArrayList.size())) {
                    double next = lyricsArrayList.get(i + 1).start;
                    if ((currentTime >= end) && (currentTime < next)) {//修改字体高亮
                        if (i != positionTag) {
                            positionTag = i;
                            audioInfoAdapter.updatePosition(i);
                            audioInfoAdapter.moveToPosition(listview, i);
                        }
                        return;
                    }
                }
                // The last line has no following gap, so it is highlighted only while the position
                // is inside its own range.
                if ((currentTime >= start) && (currentTime < end)) {
                    if (i != positionTag) {
                        positionTag = i;
                        Logger.error(TAG, "updateTextLight--> 刷新");
                        audioInfoAdapter.updatePosition(i);
                        audioInfoAdapter.moveToPosition(listview, i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Speaks lines[count] from a clip file, highlights that entry in the translation field, and
     * moves on to the next entry when the clip completes or fails.
     */
    private void playFile() {
        String str = tranEditText.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        int start = 0;
        // When count has passed the last entry, the run ends through PLAY_OVER.
        if (count >= lines.length) {
            Logger.error(TAG, "playFile: 结束");
            playHandler.sendEmptyMessage(PLAY_OVER);
            return;
        }
        // The entry starts after every earlier entry plus one separator character each; for
        // entries "Hi" and "there", entry 1 starts at offset 3.
        for (int i = 0; i < lines.length; i++) {
            if (stopTts) return;
            Logger.error(TAG, "playFile：播放第 " + count);
            if (count == i) {
                Logger.error(TAG, "playFile: " + lines[count] + "\n");
                // The blue span covers the entry and its separator, but never runs past the end of
                // the text; with "Hi\nthere", 3+5+1 = 9 exceeds the length 8, so the span ends at
                // 8.
                if (!TextUtils.isEmpty(lines[count].trim())) {
                    if ((start + lines[count].length() + 1) <= str.length()) {
                        spannableString.setSpan(blueSpan, start, start + lines[count].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        spannableString.setSpan(blueSpan, start, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                } else {
                    // Blank entries are skipped by moving count forward and adding one to the
                    // offset for their separator.
                    Log.e(TAG, "playFile: 空内容");
                    count++;
                    start += 1;
                }
            } else {
                start += lines[i].length() + 1;
            }
        }
        tranEditText.setText(spannableString);
        if (str.length() >= (start + lines[count].length() + 1)) {
            tranEditText.setSelection(start + lines[count].length() + 1);
        } else {
            tranEditText.setSelection(str.length());
        }
        String playDir = Constant.mTmpPath + "play";
        File file_dir = new File(playDir);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }
        // Clip files are named after the entry index inside the play folder, the same name
        // GetTTSVoiceThread writes to.
        String name = playDir + "/" + count + ".mp3";
        File file = new File(name);
        // With no clip yet, a synthesis thread is started for this entry and PLAY polls once per
        // second until the file appears; after a synthesis error, the sequence ends instead.
        if (!file.exists()) {
            if (isError) {
                isSpeak = false;
                playHandler.sendEmptyMessage(PLAY_OVER);
                return;
            }
            if (count < lines.length) {
                Log.e(TAG, "playFile: 播放文件不存在 TTS");
                new GetTTSVoiceThread(playHandler, lines[count], tranLangValue[tranItem], count).start();
                playHandler.sendEmptyMessageDelayed(PLAY, 1000);
            } else {
                playHandler.sendEmptyMessage(PLAY_OVER);
                count = 0;
            }
            return;
        }
        player = new MediaPlayer();
        try {
            // The clip uses the voice-call stream only when the speakerphone and communication
            // mode set in initPlayer are still active.
            if (mAudioManager.isSpeakerphoneOn() && mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                player.setAudioStreamType(android.media.AudioManager.STREAM_VOICE_CALL);
            }
            player.setDataSource(file.getPath());
            // prepare() is synchronous, so start() can follow directly; isSpeak marks that a clip
            // sequence is playing.
            player.prepare();
            isSpeak = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Completion and error are handled the same way: the player is released, count is
        // advanced, and the next entry is played or PLAY_OVER is sent.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.error(TAG, "onCompletion: TTS播放完成");
                release();
                count++;
                if (count < lines.length) {
                    playFile();
                } else {
                    playHandler.sendEmptyMessage(PLAY_OVER);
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
                    playHandler.sendEmptyMessage(PLAY_OVER);
                }
                return false;
            }
        });
        player.start();
    }

    /**
     * Stops the clip player without releasing it; isSpeak is cleared only when a clip was actually
     * playing.
     */
    private void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            isSpeak = false;
        }
    }

    /**
     * Releases the clip player and sets it to null, so the next playFile call creates a new one.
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
     * Writes the lines to both files through FileUtils.saveTxt, then overwrites textFilepath with
     * the transcript, the language line and, when the stored translation flag is on, the
     * translation.
     */
    private void saveAllTxt() {
        FileUtils.saveTxt(lyricsArrayList, textFilepath, lyricsFilePath);
        String trim = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tran = tranEditText.getText().toString().trim();
        // Refreshing the snapshots here means finishActivity will not prompt again for text that
        // is already saved.
        oriRec = trim;
        oriTran = tranEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            StringBuilder builder = new StringBuilder();
            builder.append(trim);
            // This language line is the one initTranFile splits on "=====" to restore recItem and
            // tranItem; with recItem 1 and tranItem 3 it splits back into 1 and 3.
            builder.append("\n\n" + recItem + "=====译文=====" + tranItem + "\n\n");
            if (!TextUtils.isEmpty(tran) && SharedPreferencesUtils.getRecTran()) {
                builder.append(tran);
            }
            FileUtils.writeText(textFilepath, builder.toString());
        } else {
            Tool.showToast(mContext, getString(R.string.no_transfer_content));
        }
    }

    /**
     * Offers to save once a transcript or its translation is ready, unless the page is already
     * finishing.
     */
    private void convertEnd() {
        if (isFinishing()) return;
        messageDialog.showDialog(getString(R.string.to_save_txt), new MessageShowDialog.ClickCallBack() {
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
     * PLAY_TIME, LOADING and REC_ERROR are handled by mHandler, while PLAY_OVER, PLAY and
     * TTS_ERROR are handled by playHandler; PLAY_TIME and TTS_ERROR share the value 2 but go to
     * different handlers.
     */
    private static final int PLAY_TIME = 2;
    private static final int PLAY_OVER = 4;
    private static final int PLAY = 5;
    private static final int REC_OVERTIME = 500;
    private static final int LOADING = 3;
    private static final int REC_ERROR = 400;
    private static final int LOADING_2 = 401;
    private static final int TTS_ERROR = 2;
    /**
     * Main-thread dispatcher for playback ticks, transcription progress and errors,
     * live-recognition lines and translation results. Every message is dropped once the page is
     * finishing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SbcSyncPlayRecordActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Fires 80 seconds after a transcription request when no upload progress has
                // arrived; it ends the run and stops the background recognition.
                case REC_OVERTIME:
                    isConvert = true;
                    mHandler.removeMessages(LOADING);
                    proLoadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.translation_timout));
                    Log.e(TAG, "handleMessage: 转写超时");
                    AsrManager.getInstance().stopSibichiAudioAsr();
                    break;
                // Shows a partial result by adding it to the current line's finished text. An
                // empty list first gets a placeholder line with start and end at 0.
                case 1001:
                    String recTxt = (String) msg.obj;
                    String sum = stringBuilder.toString();
                    sum = sum + recTxt;
                    if (lyricsArrayList.size() == 0) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                    }
                    String oldTxt = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                    Logger.error(TAG, "handleMessage: ==txt==" + oldTxt + "\n换行" + newline);
                    // When the forced-break flag is set but the current line is still empty, the
                    // flag is cleared and the 15-second timer for message 1004 is started again
                    // instead of breaking the line.
                    if (newline && TextUtils.isEmpty(oldTxt)) {
                        newline = false;
                        Log.e(TAG, "handleMessage: 40秒强制换行");
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15 * 1000);
                    }
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(sum, 0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // Each update restarts the 4-second timer for message 1003, so a new line
                    // starts after 4 seconds without updates.
                    mHandler.removeMessages(1003);
                    mHandler.sendEmptyMessageDelayed(1003, 4 * 1000);
                    break;
                case 1006:
                    // Restarts a 10-second timer for message 1, which moves on to the next audio
                    // piece or ends the transcription.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                    break;
                case 1002:
                    String resultTxt = (String) msg.obj;
                    // A final result made only of a single comma or full stop, in either width, is
                    // ignored.
                    if (resultTxt.equals(",") || resultTxt.equals(".") ||
                            resultTxt.equals("，") || resultTxt.equals("。"))
                        return;
                    if (isTran) {
                        // A result longer than 200 characters keeps the translation shown so far
                        // as tranTempString and starts a new tranMap; case 11 then puts that text
                        // in front of the new pieces.
                        if (resultTxt.length() > 200) {
                            tranTempString = tran_resultStr.toString();
                            tranMap = new TreeMap<>();
                        } else {
                            tranTempString = "";
                        }
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], resultTxt);
                    }
                    stringBuilder.append(resultTxt);
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // When the forced-break flag is set, the line is closed at once, a new empty
                    // line is added, and the 15-second break timer starts again.
                    if (newline) {
                        Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                        newline = false;
                        mHandler.removeMessages(1003);
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 1000 * 15);
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                        return;
                    }
                    mHandler.removeMessages(1003);
                    mHandler.sendEmptyMessageDelayed(1003, 4 * 1000);
                    break;
                case 1003:
                    Log.e(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1004:
                    newline = true;
                    break;
                //===========转换数据=======
                case 12:
                    if (isConvert) {
                        mHandler.removeMessages(13);
                        loadingDialog.dismiss();
                        Bundle bundle = msg.getData();
                        String result = bundle.getString("result");
                        int item = bundle.getInt("item");
                        if (item != -1) {
                            tran_resultStr = new StringBuilder();
                            tranMap.put(item, result);
                            Log.e(TAG, "===============翻译开始排序================");
                            for (int i : tranMap.keySet()) {
                                String value = tranMap.get(i);
                                Log.e(TAG, "key = " + i + "; value =" + value);
                                tran_resultStr.append(value);
                            }
                            Log.e(TAG, "===============翻译结束排序================");
                            tranEditText.setText(tran_resultStr.toString());
                            tranEditText.setSelection(tranEditText.getText().toString().length());
                        } else {
                            tran_resultStr.append(result);
                            tranEditText.setText(tran_resultStr.toString());
                            tranEditText.setSelection(tranEditText.getText().toString().length());
                        }
                    } else {
                        Logger.error(TAG, "handleMessage: 重新转写，不显示翻译结果");
                    }
                    break;
                // Same joining as case 12, but always shown, with the text kept in tranTempString
                // placed in front when present.
                case 11://翻译结果
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    int item = bundle.getInt("item");
                    if (item != -1) {
                        tran_resultStr = new StringBuilder();
                        if (!TextUtils.isEmpty(tranTempString)) {//说话内容大于200，需要进行拼接
                            Log.e(TAG, "handleMessage: 最终结果大于200");
                            tran_resultStr.append(tranTempString);
                        }
                        tranMap.put(item, result);
                        Log.e(TAG, "===============翻译开始排序================");
                        for (int i : tranMap.keySet()) {
                            String value = tranMap.get(i);
                            Log.e(TAG, "key = " + i + "; value =" + value);
                            tran_resultStr.append(value);
                        }
                        Log.e(TAG, "===============翻译结束排序================");
                        tranEditText.setText(tran_resultStr.toString());
                        tranEditText.setSelection(tranEditText.getText().toString().length());
                    } else {
                        tran_resultStr.append(result);
                        tranEditText.setText(tran_resultStr.toString());
                        tranEditText.setSelection(tranEditText.getText().toString().length());
                    }
                    break;
                case 13:
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    Tool.showToast(mContext, getString(R.string.tran_timeout));
                    loadingDialog.dismiss();
                    break;
                // Reposts itself with no delay while the recording plays, so the seek bar, the
                // time label and the highlight follow the position on every pass of the main
                // looper.
                case PLAY_TIME:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int progress = mediaPlayer.getCurrentPosition();
                        sbProgramPlay.setProgress(progress);
                        updateTextLight(progress);
                        tvTimePlay.setText(FileUtils.toTime(progress));
                        mHandler.removeMessages(PLAY_TIME);
                        mHandler.sendEmptyMessage(PLAY_TIME);
                    }
                    break;
                // Retries up to three times. errorCount goes 0, 1, 2 with a new request 500 ms
                // later each time, and the fourth error resets the count and ends the run, showing
                // msg.obj or the default text.
                case REC_ERROR:
                    if (errorCount > 2) {
                        errorCount = 0;
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        mHandler.removeMessages(LOADING);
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
                            // Pressing the key on the retry dialog cancels the timeout and stops
                            // the background recognition.
                            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                                @Override
                                public void onKeyDownClick() {
                                    mHandler.removeMessages(REC_OVERTIME);
                                    AsrManager.getInstance().stopSibichiAudioAsr();

                                }
                            });
                        }
                        mHandler.sendEmptyMessageDelayed(LOADING_2, 500);
                    }
                    break;
                // Sends the transcription request again with a new 80-second timeout and the same
                // speaker count, file and language.
                case LOADING_2://重新发起转写
                    mHandler.sendEmptyMessage(LOADING);
                    mHandler.sendEmptyMessageDelayed(REC_OVERTIME, 80 * 1000);
                    Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, filepath, recItem));
                    break;
                case LOADING://单片转写
                    resultLog.setText(getResources().getString(R.string.transferring));
                    if (converting == 0) {
                        resultLog.setVisibility(View.VISIBLE);
                        converting = 1;
                    } else {
                        resultLog.setVisibility(View.INVISIBLE);
                        converting = 0;
                    }
                    mHandler.removeMessages(LOADING);
                    mHandler.sendEmptyMessageDelayed(LOADING, 1000);
                    break;
                // With cut audio, moves to the next piece or, after the last one, marks the run
                // finished only once and offers to save when any text was recognized.
                case 1://开启下一次转写
                    if (Constant.isLongAudio) {
                        cutPostion++;
                        if (cutPostion >= cutAudioArray.size()) {
                            if (isConvert) return;
                            isConvert = true;//整段转换完成
                            mHandler.removeMessages(LOADING);
                            resultLog.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                                resultLog.setText(getString(R.string.transfer_finished));
                                convertEnd();
                            } else {
                                resultLog.setText(getString(R.string.no_rec_result));
                            }
                        } else {
                            myRecognizer.stop();
                            Log.e("SpeechManager", "postion " + cutPostion);
                            if (cutAudioArray != null && cutAudioArray.size() > 0) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPostion)));
                            }
                        }
                    } else {
                        isConvert = true;//转换完成
                        mHandler.removeMessages(LOADING);
                        resultLog.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            resultLog.setText(getString(R.string.transfer_finished));
                            convertEnd();
                        } else {
                            resultLog.setText(getString(R.string.no_rec_result));
                        }
                    }
                    break;
                // Recognizer error codes: 2100 ends the run with the no-network text. Any other
                // code whose decimal form contains "20", such as 1203, is retried on the current
                // piece or file up to three times. 8001 restarts the recognizer at once, and every
                // other code ends the run.
                case 4://识别错误码
                    resultLog.setVisibility(View.VISIBLE);
                    if (msg.obj == null) return;
                    Log.e(TAG, "错误码" + msg.obj + "失败次数" + error_count);
                    int code = (int) msg.obj;
                    if (code == 2100) {
                        isConvert = true;
                        mHandler.removeMessages(LOADING);
                        resultLog.setText(getResources().getString(R.string.no_network));
                    } else if (String.valueOf(code).contains("20")) {//错误码
                        error_count++;
                        if (error_count > 3) {
                            mHandler.removeMessages(LOADING);
                            isConvert = true;
                            error_count = 0;
                            resultLog.setText(getResources().getString(R.string.network_instability));
                            // After too many errors, the pending message 0 dismisses the loading
                            // dialog 5 seconds later.
                            mHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            mHandler.removeMessages(LOADING);
                            if (!isConvert) {
                                Tool.showToast(SbcSyncPlayRecordActivity.this, getString(R.string.msg_error));
                                if (Constant.isLongAudio) {
                                    if (cutPostion < cutAudioArray.size()) {
                                        myRecognizer.start(inFile(cutAudioArray.get(cutPostion)));
                                    }
                                } else {
                                    myRecognizer.start(inFile(filepath));
                                }
                            } else {
                                resultLog.setText(getResources().getString(R.string.network_instability));
                            }
                        }
                    } else if (code == 8001) {//重启
                        myRecognizer.stop();
                        if (Constant.isLongAudio) {
                            if (cutPostion < cutAudioArray.size()) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPostion)));
                            }
                        } else {
                            myRecognizer.start(inFile(filepath));
                        }
                    } else {
                        isConvert = true;
                        mHandler.removeMessages(LOADING);
                        resultLog.setText(getResources().getString(R.string.identify_error));
                    }
                    break;
                case 5:
                    // Fallback end: with no lines at all, the run is marked finished with no
                    // result; otherwise message 1 finishes or advances one second later.
                    Log.e(TAG, "延迟2分钟没有收到转换结果，默认结束");
                    if (lyricsArrayList.size() == 0) {
                        mHandler.removeMessages(LOADING);
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.no_rec_result);
                        isConvert = true;
                    } else {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }

        }
    };


    MediaPlayer player;
    /**
     * True while a clip sequence is playing; stopTts, onPause and playHandler PLAY check it before
     * stopping or continuing.
     */
    boolean isSpeak = false;
    /**
     * Entries spoken one by one by playFile and GetTTSVoiceThread, indexed by count.
     */
    String[] lines;

    /**
     * 识别参数
     */
    private Map<String, Object> inFile(String fileName) {
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true); //允许获取录音数据
        params.put("vad", "dnn");
        params.put("decoder", 0);
        // The "pid" value follows recItem: indices 0, 1 and 2 each have their own value, and any
        // other index uses the fourth.
        if (recItem == 0) {
            params.put("pid", 15372);
        } else if (recItem == 1) {
            params.put("pid", 17372);
        } else if (recItem == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 16372);
        }
        params.put("vad.endpoint-timeout", 0);
        params.put("disable-punctuation", false);
        params.put("infile", fileName);
        // Building the parameters also starts the LOADING blink and marks a transcription as
        // running, so every recognizer start goes through this state change.
        mHandler.sendEmptyMessage(LOADING);
        isConvert = false;
        return params;
    }

    /**
     * Counts recognizer error codes in mHandler case 4, separately from errorCount, which counts
     * REC_ERROR retries.
     */
    private int error_count;//系统错误次数
    private int errorCount = 0;

    /**
     * Main-thread dispatcher for the spoken translation: it starts clip playback, polls for clip
     * files, reports synthesis errors and resets the display when speaking ends.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) return;
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    break;
                // A clip was written. Playback starts from entry 0 only when clip 0 exists and no
                // sequence is already playing or has been stopped.
                case 1:
                    if (!isSpeak && !stopTts) {
                        Logger.error(TAG, "handleMessage: 开启TTS");
                        playHandler.removeMessages(0);
                        if (new File(Constant.mTmpPath + "play/" + 0 + ".mp3").exists()) {
                            loadingDialog.dismiss();
                            count = 0;
                            imgTts.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_horn_select));
                            playFile();
                        }
                    }
                    break;
                // Only the first failure of an attempt shows a toast, and isError then stops
                // playFile from requesting missing clips again.
                case TTS_ERROR:
                    Logger.error(TAG, "handleMessage: 合成异常");
                    if (!isError) {
                        loadingDialog.dismiss();
                        Tool.showToast(mContext, getString(R.string.tran_error));
                    }
                    isError = true;
                    break;
                // The synthesis service answered with a non-zero code.
                case 3:
                    loadingDialog.dismiss();
                    Tool.showToast(mContext, getString(R.string.tran_error_2));
                    isError = true;
                    break;
                // Polls every second until the clip for count exists, and then continues only if a
                // sequence is still playing.
                case PLAY:
                    if (new File(Constant.mTmpPath + "play/" + count + ".mp3").exists()) {
                        if (isSpeak) {//有文件可以开始播放了
                            playFile();
                        }
                    } else {
                        playHandler.sendEmptyMessageDelayed(PLAY, 1000);
                    }
                    break;
                // Resets the sequence and stops polling, and recolors the whole translation with
                // playTran_textColor to remove the blue highlight.
                case PLAY_OVER://关闭播放的内容
                    loadingDialog.dismissDialog();
                    playHandler.removeMessages(PLAY);
                    count = 0;
                    isSpeak = false;
                    stopTts = true;
                    SpannableString spannableString = new SpannableString(tranEditText.getText().toString());
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.playTran_textColor));
                    spannableString.setSpan(foregroundColorSpan, 0, tranEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tranEditText.setText(spannableString);
                    imgTts.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select_horn));
                    Logger.error(TAG, "handleMessage: 播放结束");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Translation pieces keyed by item number; a TreeMap returns the keys in ascending order, so
     * joined pieces follow their item order whatever order they arrived in.
     */
    private TreeMap<Integer, String> tranMap = new TreeMap<>();
    /**
     * Finished text of the live-recognition line that is being built; it is reset whenever a new
     * line starts.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private String tranTempString = "";//翻译文本
    //===========转换翻译=======
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setRecText(recLangs[which - 1]);
            }
        }
    };
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setTranText(tranLangs[which - 1]);
            }
        }
    };

    //切割音频文件
    class cutFile extends Thread {
        /**
         * Number of full pieces; this shadows the activity's count field used by TTS.
         */
        int count;
        /**
         * Total length in whole seconds, used as the end of the last piece.
         */
        int mis;
        /**
         * Seconds left over after the full pieces; 0 means there is no short last piece.
         */
        long mu;
        String tmpPath;

        public cutFile(int count, int mis, long mu) {
            this.count = count;
            this.mis = mis;
            this.mu = mu;
        }

        @Override
        public void run() {
            super.run();
            // With a CUT_TIME of 60 and 130 seconds of audio, the pieces are 0–60 and 60–120, and
            // the remainder gives a third piece from 120 to 130.
            for (int i = 0; i < count; i++) {
                tmpPath = Constant.mTmpPath + "_" + i + ".wav";
                boolean cut = FileUtils.cutAudioFile(filepath, tmpPath, i * Constant.CUT_TIME, Constant.CUT_TIME * (i + 1), duration);
                addCutPath(tmpPath);
                Logger.error(TAG, "切割文件==" + cut);
            }
            if (mu != 0) {
                tmpPath = Constant.mTmpPath + "_" + count + ".wav";
                Logger.error(TAG, "run: 添加文件");
                FileUtils.cutAudioFile(filepath, tmpPath, count * Constant.CUT_TIME, mis, duration);
                addCutPath(tmpPath);
            }
        }

        /**
         * The list is changed only on the UI thread, the same thread where updateProHandler reads
         * its size.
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

    //判断是否有完整的文件,进行下一步
    int count = 0;
    /**
     * Starts the transcription path once the player is ready, cutting long recordings first and
     * waiting until every piece exists.
     */
    private Handler updateProHandler = new Handler() {//是否切割转写结束界面

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case 0://开始转换文件
                    mConversion = true;
                    // The duration is 0 until onPrepared, so this branch waits for it; after
                    // preparation with a duration of 0, only the no-text message is shown.
                    if (mediaPlayer != null && duration != 0) {//判断是否需要切割
                        long time = duration / 1000;
                        // A recording longer than Constant._TIME seconds is cut. The expected
                        // piece count includes the short last piece, for example 2 + 1 = 3 for 130
                        // seconds with a CUT_TIME of 60.
                        if (time > Constant._TIME) { //大于时间 进行切割
                            Constant.isLongAudio = true;
                            cutAudioArray = new ArrayList<>();
                            long mu = time % Constant.CUT_TIME;
                            int mis = (int) time;
                            int temp = mis / Constant.CUT_TIME;
                            if (!new File(Constant.mTmpPath).exists()) {
                                new File(Constant.mTmpPath).mkdirs();
                            }
                            new cutFile(temp, mis, mu).start();
                            if (mu != 0) {
                                temp = temp + 1;
                                Logger.error(TAG, "handleMessage: 切割最后一段");
                            }
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.obj = temp;
                            updateProHandler.sendMessageDelayed(msg1, 200);
                        } else {
                            Constant.isLongAudio = false;
                            loadingDialog.dismiss();
                            toSetTranFile();
                        }
                    } else {
                        // Checks again every 200 ms until onPrepared sets isPrepared.
                        if (!isPrepared) {//没有加载完成，需要延迟
                            Logger.error(TAG, "handleMessage: 还未准备播放");
                            updateProHandler.sendEmptyMessageDelayed(0, 200);

                        } else {
                            resultLog.setText(getString(R.string.no_tran_txt));
                            Tool.showToast(mContext, getString(R.string.no_tran_txt));
                        }
                    }
                    break;
                // Checks every 200 ms until cutFile has added the expected number of paths, then
                // starts the transcription.
                case 1:
                    int num = (int) msg.obj;
                    Logger.error(TAG, "handleMessage: 判断切割文件" + cutAudioArray.size() + "===" + num);
                    if (cutAudioArray.size() == num) {
                        loadingDialog.dismiss();
                        toSetTranFile();
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = num;
                        updateProHandler.sendMessageDelayed(msg1, 200);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by onPrepared and checked by updateProHandler before it reads the duration.
     */
    boolean isPrepared = false;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        duration = mediaPlayer.getDuration();
        isPrepared = true;//音频信息获取完成，可以开始转写
        Logger.error(TAG, "onPrepared: 准备播放" + duration);
        if (duration != 0) {
            sbProgramPlay.setMax((int) duration);
            tvTimeTotal.setText(FileUtils.toTime(duration));
            playRecord();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            long currentTime = mediaPlayer.getCurrentPosition();
            sbProgramPlay.setProgress((int) currentTime);
            tvTimePlay.setText(FileUtils.toTime(currentTime));
        }
        mHandler.removeMessages(PLAY_TIME);
        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
    }

    /**
     * 播放
     */
    private void playRecord() {
        // Does nothing while already playing; otherwise it starts playback and the PLAY_TIME loop.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Logger.error(TAG, "playRecord: 开始播放");
            imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
            mediaPlayer.start();
            mHandler.removeMessages(PLAY_TIME);
            mHandler.sendEmptyMessage(PLAY_TIME);
        }
    }

    /**
     * The tick loop is removed even when nothing was playing.
     */
    private void pauseRecord() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                imgRecord.setImageResource(R.mipmap.ic_monitor_play);
            }
            mHandler.removeMessages(PLAY_TIME);
        }
    }

    /**
     * The line open in the single-line editor; it is the same object as the list element, so
     * saveEditContent changes that element directly.
     */
    private Lyrics modifyLyrics;

    /**
     * 滚动到底部
     */
    private void scrollListView() {
        if (lyricsArrayList.size() == 0) {
            return;
        }
        listview.smoothScrollToPosition(lyricsArrayList.size() - 1);
    }

    /**
     * Set by message 1004 15 seconds after a line break; the next final result then forces a new
     * line.
     */
    private boolean newline = false;//强制换行标记

    @Override //返回操作
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishActivity so that the save prompt and the block while
        // transcribing still apply.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the page at once when there is no transcript text. Otherwise it prompts to save when
     * the text changed, or refuses to close while a started transcription is still running.
     */
    private void finishActivity() {
        String trim = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tran = tranEditText.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            finish();
            return;
        }
        if (isConvert) {//转换结束
            isSave = true;//弹窗保存文字
            // Prompts when the transcript or translation differs from a non-empty snapshot, when
            // text exists with no snapshot, or while editing; && binds tighter than ||.
            if (!TextUtils.isEmpty(oriRec) && !oriRec.equals(trim) ||
                    !TextUtils.isEmpty(oriTran) && !oriTran.equals(tran) ||
                    (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(trim)) || isEdit) {//判断是否进行保存
                isSave = true;
                showMsgDialog(getResources().getString(R.string.is_save_tranfile));
            } else {
                finish();
            }
        } else {
            if (isConvert) {//转换结束
                if (!TextUtils.isEmpty(oriRec) && !oriRec.equals(trim) ||
                        !TextUtils.isEmpty(oriTran) && !oriTran.equals(tran) ||
                        (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(trim)) || isEdit) {//判断是否进行保存
                    isSave = true;
                    showMsgDialog(getResources().getString(R.string.is_save_tranfile));
                } else {
                    finish();
                }
            } else {
                // When no conversion has started, the page closes; once one has started and no
                // transcript is ready, the page stays open with a message.
                if (!mConversion) {
                    finish();
                } else {//进行返回时退出
                    Tool.showToast(mContext, getString(R.string.converting_file));
                }
            }
        }
    }

    //后台运行退出弹框
    private void showMsgDialog(String msg) {
        // Confirm saves and closes when isSave is set, and otherwise starts a new transcription;
        // cancel closes only when isSave is set.
        messageDialog.showDialog(msg, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (isSave) {
                    isSave = false;
                    saveAllTxt();
                    Tool.showToast(mContext, getString(R.string.save_success));
                    finish();
                } else
                    toSetTranFile();
            }

            @Override
            public void doCancel() {
                if (isSave) {
                    isSave = false;
                    finish();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the page pauses the recording, hides the keyboard and ends any clip sequence
        // through PLAY_OVER.
        super.onPause();
        pauseRecord();
        closeSoftInput();
        if (isSpeak) {
            stop();
            playHandler.sendEmptyMessage(PLAY_OVER);
        }
    }

    /**
     * Undoes the routing from initPlayer: normal audio mode and speakerphone off.
     */
    public void changeToHeadset() {
        Logger.error(TAG, "切换到内放");
        //恢复到其他设置的模式
        this.setVolumeControlStream(android.media.AudioManager.STREAM_VOICE_CALL);
        if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        mAudioManager.setSpeakerphoneOn(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //关闭弹框
    private void disDialog() {
        loadingDialog.dismiss();
        messageDialog.dismiss();
        proLoadingDialog.dismiss();
        selectPeopleDialog.dismiss();
        tranDialog.dismissDialog();
        sheetDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: dialogs, audio routing, recognizer, players, pending mHandler
        // messages, then the temporary folder that holds the cut pieces and TTS clips. playHandler
        // and updateProHandler both return early once the page is finishing.
        super.onDestroy();
        Logger.error(TAG, "onDestroy: 页面销毁了");
        disDialog();
        // The routing is restored only when initPlayer changed it and no recording is running, and
        // STOP_VOICE is sent only when the page was not closed by FINISH_PLAY.
        if (Constant.isConnected && !Constant.isRecord) {
            changeToHeadset();
            if (!isFinish) {//主动请求关闭
                sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_VOICE"));//关闭蓝牙
            }
        }
        if (myRecognizer != null) {
            myRecognizer.stop();
            myRecognizer.release();
            myRecognizer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mHandler.removeMessages(PLAY_TIME);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        release();
        releaseTts();
        mHandler.removeMessages(1);
        mHandler.removeMessages(LOADING);
        mHandler.removeMessages(PLAY_OVER);
        mHandler.removeMessages(PLAY);
        mHandler.removeMessages(LOADING_2);
        mHandler.removeMessages(REC_OVERTIME);
        mHandler.removeMessages(1001);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1006);
        FileUtils.deleteFile(Constant.mTmpPath);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        SharedPreferencesUtils.saveRecTran(false);
    }

    /**
     * 开始转写
     */
    private void startTranFile() {
        // Stops TTS, hides the keyboard, clears the translation snapshot and all partial state,
        // and empties the list before a new run.
        stopTts();
        closeSoftInput();
        oriTran = "";
        tranEditText.requestFocus();
        tranEditText.setFocusable(false);
        tranEditText.setFocusableInTouchMode(false);
        tranMap = new TreeMap<>();
        stringBuilder = new StringBuilder();
        tran_resultStr = new StringBuilder();
        //开始转换
        isConvert = false;
        lyricsArrayList.clear();
        audioInfoAdapter.notify(lyricsArrayList);
        mHandler.removeMessages(1);
        // With authorization, the run shows a cancellable progress dialog, sets an 80-second
        // timeout and sends START_AUDIO_TXT; without it, only TO_AUTH is broadcast.
        if (Constant.haveAuth) {
            mHandler.sendEmptyMessage(LOADING);
            proLoadingDialog.setKeyDown(true);
            proLoadingDialog.showDialog(getString(R.string.loading_init));
            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                @Override
                public void onKeyDownClick() {
                    mHandler.removeMessages(REC_OVERTIME);
                    AsrManager.getInstance().stopSibichiAudioAsr();
                }
            });
            mHandler.sendEmptyMessageDelayed(REC_OVERTIME, 80 * 1000);
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT, speakNum, filepath, recItem));
        } else {//未鉴权时请求鉴权
            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
        }
    }

    /**
     * Hides the keyboard for the whole window, whichever field has focus.
     */
    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        if (e.getCode() == 1002) {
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

    @Override
    public void onTts(String url) {
        super.onTts(url);
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
        playHandler.removeMessages(0);
        releaseTts();
        ttsPlayer = MediaPlayer.create(mContext, Uri.parse(url));
        if (ttsPlayer != null) {
            ttsPlayer.start();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
    }

    /**
     * Ends a clip sequence through PLAY_OVER and pauses, without releasing, the URL player.
     */
    private void stopTts() {
        if (isSpeak) {
            Logger.error(TAG, "stopTts: 停止TTS");
            stop();
            playHandler.sendEmptyMessage(PLAY_OVER);
        }
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
        }
    }

    /**
     * Pauses and releases the URL player; onTts calls this before creating the next one.
     */
    private void releaseTts() {
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
            ttsPlayer.release();
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the close as requested from outside, so onDestroy does not send STOP_VOICE,
            // and then closes through finishActivity.
            if (intent.getAction().equals("com.caltadex.philips.vtr5102.FINISH_PLAY")) {//麦克风切到蓝牙
                Logger.error(TAG, "onReceive: 麦克风切到蓝牙，关闭界面");
                isFinish = true;
                finishActivity();
            }
        }
    }

    @Override
    public void onSuccess(int code, boolean isTranning, String text) {
        super.onSuccess(code, isTranning, text);
        tran_resultStr.append(text);
        tranEditText.setText(tran_resultStr.toString());
        tranEditText.setSelection(tranEditText.getText().toString().length());
        if (isConvert)
            convertEnd();
    }

    /**
     * Fetches speech for one entry on a background thread and writes it to the play folder under
     * that entry's index. It reports to the handler it was given: 1 for a written clip, 3 for a
     * non-zero service code, 2 for a parse, IO or request failure.
     */
    private class GetTTSVoiceThread extends Thread {
        /**
         * This is the handler passed to the constructor (playHandler in playFile); it hides the
         * activity's mHandler inside this class.
         */
        private Handler mHandler;
        private String text;
        private String lang;
        int index;

        public GetTTSVoiceThread(Handler handler, String text, String lang, int index) {
            mHandler = handler;
            this.text = text;
            this.lang = lang;
            this.index = index;
        }

        @Override
        public void run() {
            // Blank text makes no request and sends no message.
            if (!TextUtils.isEmpty(text.trim())) {
                GoogleVoiceControl.googleTtsControl(lang, text, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onSuccess(Response response) {
                        FileOutputStream fileOutputStream1 = null;
                        try {
                            String json = response.body().string();
                            JSONObject object = new JSONObject(json);
                            int Code = object.optInt("Code");
                            String Msg = object.optString("Msg");
                            // Code 0 means Msg carries Base64 audio, which is decoded and written
                            // as index.mp3 for playHandler to find.
                            if (Code == 0) {
                                byte[] b = Base64.decode(Msg);
                                String playDir = Constant.mTmpPath + "play";
                                File file_dir = new File(playDir);
                                if (!file_dir.exists()) {
                                    file_dir.mkdirs();
                                }
                                String name = playDir + "/" + index + ".mp3";
                                File file = new File(name);
                                fileOutputStream1 = new FileOutputStream(file);
                                fileOutputStream1.write(b);
                                fileOutputStream1.close();
                                mHandler.sendEmptyMessage(1);
                            } else {
                                Logger.error(TAG, "onSuccess: 合成出错" + Code);
                                mHandler.sendEmptyMessage(3);
                            }
                        } catch (JSONException | IOException e) {
                            Logger.error(TAG, "onSuccess: 合成异常" + e.getLocalizedMessage());
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        } finally {
                            if (fileOutputStream1 != null) {
                                try {
                                    fileOutputStream1.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Logger.error(TAG, "onFailure: 合成异常" + error.getLocalizedMessage());
                        mHandler.sendEmptyMessage(2);
                    }
                });
            }
        }
    }
}
