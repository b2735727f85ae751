/*
 * Plays back one recording named by the launching intent, shows its transcription as timed rows,
 * and lets the user edit rows and speakers, transcribe again, translate, hear the translation
 * spoken, save and share. A transcription run starts by posting a START_AUDIO_TXT event on the
 * EventBus; progress, the final rows and errors come back through recTranStatus. Three main-thread
 * handlers carry the work: mHandler polls playback position, blinks the status label, merges
 * translation pieces and runs retries and timeouts; updateProHandler waits for the player and for
 * long audio to be cut; playHandler steps through speech line by line. Shared flags such as
 * isConvert, isEdit, isTran and mConversion decide which buttons act and whether leaving asks to
 * save. Saved text goes to two files named after the recording title, and the temporary directory
 * is deleted in onDestroy.
 */
package com.caltadex.philips.vtr5102.ui;

import android.annotation.SuppressLint;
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
import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
 * 播放录音界面
 */

public class SbcPlayRecordActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioInfoRecyclerAdapter.EditCallBack {

    final String TAG = "SbcPlayRecordActivity";

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.text_title)
    TextView recordName;
    @BindView(R.id.img_setting)
    ImageView imgSetting;

    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.listViewLayout)
    LinearLayout listViewLayout;
    @BindView(R.id.edit_et)
    EditText modifyEt;
    @BindView(R.id.modify_linear)
    LinearLayout modifyLinear;
    @BindView(R.id.log_layout)
    LinearLayout logLayout;
    @BindView(R.id.log_text)
    TextView resultLog;
    @BindView(R.id.tv_original)
    TextView tvOriginal;
    @BindView(R.id.tv_translation)
    TextView tvTranslation;
    @BindView(R.id.ll_tran_layout)
    LinearLayout tranLayout;
    @BindView(R.id.tran_text_et)
    EditText tranEditText;
    @BindView(R.id.play_layout)
    LinearLayout playLayout;
    @BindView(R.id.sb_program_play)
    SeekBar sbProgramPlay;
    @BindView(R.id.tv_time_play)
    TextView tvTimePlay;
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.img_record)
    ImageView imgRecord;
    @BindView(R.id.img_tts)
    ImageView imgTts;
    @BindView(R.id.img_save)
    ImageView imgSave;
    @BindView(R.id.img_again)
    ImageView imgAgain;
    @BindView(R.id.img_edit)
    ImageView imgEdit;
    @BindView(R.id.edit_sure)
    Button editSure;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.tv_sync_pro)
    TextView tvSyncPro;
    @BindView(R.id.rec_text_et)
    EditText recText;

    /**
     * True while rows and the translation box are editable; img_tts, img_save, img_share and
     * img_again refuse to act while it is set, and itemClick ignores taps so rows open for editing
     * instead of seeking.
     */
    private boolean isEdit;
    /**
     * Drives line-by-line speech of the translation; its message codes 0 to 5 are handled in
     * initHandler and posted by img_tts, playFile and GetTTSVoiceThread.
     */
    private Handler playHandler;
    /**
     * Plays one synthesized line file at a time; playFile creates a new instance for each line and
     * release() frees it before the next one.
     */
    private MediaPlayer player;
    private int count;
    /**
     * Lines of translation text that playFile speaks in order; playFile reads its length and
     * entries, so it must be non-null before speech starts.
     */
    String[] lines;
    /**
     * Set by playHandler message 4 to halt speech; message 1 and the loop in playFile return early
     * while it is true, and img_tts clears it before a new request.
     */
    boolean stopTts;
    /**
     * Becomes true after a synthesis failure (playHandler 2 or 3) so only one error toast is shown
     * and playFile ends speech instead of asking for more audio; img_tts clears it.
     */
    boolean isError;

    private Context mContext = this;
    private RecordingFileBean mRecordingFileBean;
    private String lyricsFilePath, textFilepath;
    /**
     * Player for the recording itself, separate from the line player and ttsPlayer; prepared
     * asynchronously in initPlayer and stopped and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ProLoadingDialog proLoadingDialog;
    private LoadingDialog loadingDialog;
    private TranDialog tranDialog;
    private MessageShowDialog messageDialog;
    private AudioInfoRecyclerAdapter audioInfoAdapter;
    private SelectPeopleDialog selectPeopleDialog;
    private SheetDialog sheetDialog;

    /**
     * Rows shown by audioInfoAdapter. It is taken from the bean, replaced by a transcription
     * result, or built up row by row during live recognition; FileUtils.getShareTxt of this list
     * is the text used for saving, sharing, translation and the save prompt.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    /**
     * Paths of the segment files cutFile produces for long audio; added only on the UI thread, and
     * its size is polled by updateProHandler message 1 to learn when cutting is done.
     */
    private ArrayList<String> cutAudioArray = new ArrayList<>();

    /**
     * Index into recLangs for the transcription language; it is clamped to the last index wherever
     * it is read from storage so the array lookup stays in range.
     */
    private int recItem;
    /**
     * One index used for both tranLangs (display names) and tranLangValue (values sent with
     * translation and speech requests), so the two arrays are read in step.
     */
    private int tranItem;
    private String filepath;
    private String[] recLangs;
    private String[] tranLangs;
    private String[] tranLangValue;
    /**
     * Recording length in milliseconds from onPrepared; it stays 0 until preparation finishes,
     * which updateProHandler uses as the signal to keep waiting.
     */
    long duration;
    private AudioManager mAudioManager;
    private MyReceiver mReceiver;
    private MediaPlayer ttsPlayer;
    /**
     * Index of the segment in cutAudioArray now being recognized; mHandler message 1 advances it
     * for long audio and messages 4 retry the segment at this index.
     */
    private int cutPostion = 0;
    /**
     * Flips between 0 and 1 on each mHandler message 3 so the status label alternates between
     * visible and invisible once a second.
     */
    private int converting = 0;
    /**
     * Row whose text is open in modifyEt; saveEditContent writes the changed row back at this
     * index.
     */
    private int editPosition;
    /**
     * Set when a saved text file is found at startup; the settings dialog then no longer offers a
     * change of recognition language for that text.
     */
    private boolean saveConvert = false;
    // 是否正在转写
    private boolean mConversion = false;
    //是否转写完成
    private boolean isConvert = false;
    //页面关闭时，是否提示保存
    private boolean isSave = false;
    //是否由广播关闭页面
    private boolean isFinish = false;

    /**
     * Whether translation is on; it shows or hides the translation panel and decides whether
     * recognition results, edits and renames trigger translation requests.
     */
    private boolean isTran = false;
    /**
     * Translation text kept when a final result over 200 characters resets tranMap; message 11
     * puts it in front of the rebuilt text so earlier pieces are not lost.
     */
    private String tranTempString = "";
    // 说话人数量
    private int speakNum = 0;
    private MyRecognizer myRecognizer;
    /**
     * The launching intent, reused by finishActivity as the result that carries recStr and tranStr
     * back to the caller.
     */
    private Intent intent;
    /**
     * When true, toSetTranFile asks for the speaker count in a dialog before transcribing; when
     * false one speaker is used.
     */
    private boolean isPeopleRec;
    /**
     * Counts recognizer errors whose code contains the digits 20 in mHandler message 4; after more
     * than 3 the run stops retrying and the counter returns to 0.
     */
    private int error_count;
    // 已保存的原文
    private String oriRec = "";
    // 已保存的译文
    private String oriTran = "";
    /**
     * Confirmed text of the row being built during live recognition; message 1001 shows it plus
     * the latest partial text, 1002 appends final text, and 1003 or a forced break starts a new
     * builder.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Set by message 1004 fifteen seconds after the last break was armed; the next final result in
     * 1002 then closes the current row and starts a new one.
     */
    private boolean newline;

    /**
     * The sheet's item number is used minus one, so which 1 picks recLangs[0]; this only updates
     * the dialog's label, and the choice takes effect in onSureClick.
     */
    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setRecText(recLangs[which - 1]);
            }
        }
    };

    /**
     * Same offset as recListener, applied to tranLangs; the chosen name is turned back into an
     * index by Tool.getLangValue in onSureClick.
     */
    ActionSheetDialog.OnSheetItemClickListener tranListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            if (tranDialog != null) {
                tranDialog.setTranText(tranLangs[which - 1]);
            }
        }
    };

    /**
     * The window flags let the screen show over the lock screen, turn on and stay on during
     * playback. initViews runs first because it reads the recording bean and finishes the activity
     * when it is absent; the player and the transcription setup are then started only if the bean
     * was found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setFitsSystemWindows(true);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_record_p);
        ButterKnife.bind(this);
        SharedPreferencesUtils.saveRecTran(false);
        // Registered before any transcription can start so recTranStatus sees every event; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initViews();
        if (mRecordingFileBean != null) {
            initPlayer();
            initTranFile();
        }
        initReceiver();
    }


    /**
     * Registers MyReceiver for the FINISH_PLAY action so another component can close this screen
     * through finishActivity; the receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.vtr5102.FINISH_PLAY");
        registerReceiver(mReceiver, filter);
    }


    /**
     * Creates the dialogs, the presenter and the recognizer, then reads the bean and stored
     * language, translation and speaker settings. A missing bean finishes the activity and returns
     * before any path or language field is set, which is why onCreate checks mRecordingFileBean
     * before going on.
     */
    private void initViews() {
        initHandler();
        mPresenter = new TranPresenter(this);
        messageDialog = new MessageShowDialog(this);
        proLoadingDialog = new ProLoadingDialog(this);
        loadingDialog = new LoadingDialog(this);
        tranDialog = new TranDialog(this);
        sheetDialog = new SheetDialog(this);
        selectPeopleDialog = new SelectPeopleDialog(this);

        //初始化语音识别
        MessageStatusRecogListener recognitionListener = new MessageStatusRecogListener(mHandler, false);
        myRecognizer = new MyRecognizer(this, recognitionListener);

        mRecordingFileBean = (RecordingFileBean) getIntent().getSerializableExtra("recordingFile_bean");
        if (mRecordingFileBean == null) {
            finish();
            return;
        }
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        filepath = mRecordingFileBean.get_path();

        recordName.setText(mRecordingFileBean.get_title());

        isConvert = mRecordingFileBean.isTransfer();

        // Both paths are keyed by the recording title, one under mJsonPath and one under
        // mResultAudioPath; saveAllTxt writes both and initTranFile reads textFilepath back.
        lyricsFilePath = Constant.mJsonPath + mRecordingFileBean.get_title() + ".txt";
        textFilepath = Constant.mResultAudioPath + mRecordingFileBean.get_title() + ".txt";

        recLangs = mContext.getResources().getStringArray(R.array.rec_language);
        tranLangs = mContext.getResources().getStringArray(R.array.gen_language);
        tranLangValue = mContext.getResources().getStringArray(R.array.tran_lang_value);

        //获取录音转写语言
        recItem = SharedPreferencesUtils.getFromLan();
        //获取译文语言
        tranItem = SharedPreferencesUtils.getRecToLan();
        isTran = SharedPreferencesUtils.getRecTran();
        //获取说话人数量
        speakNum = SharedPreferencesUtils.getPeopleNum();
        isPeopleRec = SharedPreferencesUtils.getPeopleRec();

        if (isTran) {
            tranLayout.setVisibility(View.VISIBLE);
        } else {
            tranLayout.setVisibility(View.GONE);
        }
        // Clamp of a stored index: with five recognition languages, a stored 7 becomes 4, the last
        // valid position.
        recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
        tranDialog.setRecText(recLangs[recItem]);
        tranDialog.setTranText(tranLangs[tranItem]);
        tranDialog.setTranCheck(isTran);

        tvOriginal.setText(recLangs[recItem]);
        tvTranslation.setText(tranLangs[tranItem]);

        // A bean that already carries rows becomes the displayed list, and its text becomes the
        // saved baseline oriRec used by the save prompt.
        if (mRecordingFileBean.getLyricsList() != null) {
            lyricsArrayList = mRecordingFileBean.getLyricsList();
            oriRec = FileUtils.getShareTxt(lyricsArrayList).trim();
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        //对RecyclerView进行配置
        listview.setLayoutManager(manager);
        //对RecyclerView进行设置适配器
        audioInfoAdapter = new AudioInfoRecyclerAdapter(this, lyricsArrayList);
        audioInfoAdapter.setEditCallBack(this);
        listview.setAdapter(audioInfoAdapter);

        // Opening with isEdit applies the same state as pressing img_edit: rows become editable,
        // the confirm button shows and the translation box can take focus.
        if (isEdit) {
            editSure.setVisibility(View.VISIBLE);
            audioInfoAdapter.edit(true);
            tranEditText.setFocusable(true);
            tranEditText.requestFocus();
            tranEditText.setFocusableInTouchMode(true);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after finish() are dropped so no dialog or view of a
                // closing activity is touched.
                if (isFinishing()) return;
                switch (msg.what) {
                    case 0:
                        loadingDialog.dismissDialog();
                        break;
                    case 1:
                        // Every finished synthesis thread sends message 1, so only one arriving
                        // while nothing is speaking can start playback; later ones return here
                        // because isSpeak is already true.
                        if (isSpeak || stopTts) {
                            return;
                        }
                        Logger.error(TAG, "handleMessage: 开启TTS");
                        // Audio has arrived, so the pending 10 s loader timeout is cancelled.
                        playHandler.removeMessages(0);
                        if (new File(Constant.mTmpPath
                                + "play/" + 0 + ".mp3").exists()) {
                            loadingDialog.dismissDialog();
                            count = 0;
                            imgTts.setImageDrawable(
                                    mContext.getResources().getDrawable(R.mipmap.ic_horn_select));
                            playFile();
                        }
                        break;
                    case 2:
                        Logger.error(TAG, "handleMessage: 合成异常");
                        // Only the first failure shows a toast; isError stays true until img_tts
                        // clears it, which also makes playFile end speech instead of requesting
                        // more lines.
                        if (!isError) {
                            loadingDialog.dismissDialog();
                            Tool.showToast(mContext, getString(R.string.tran_error));
                        }
                        isError = true;
                        break;
                    case 3:
                        loadingDialog.dismissDialog();
                        Tool.showToast(mContext, getString(R.string.tran_error_2));//合成异常，结束播放
                        isError = true;
                        break;
                    case 4:
                        loadingDialog.dismissDialog();
                        // End of speech: polling for files stops, the line index and flags reset,
                        // and the whole translation is repainted in the normal colour, replacing
                        // the blue highlight playFile applied.
                        playHandler.removeMessages(5);
                        count = 0;
                        isSpeak = false;
                        stopTts = true;
                        SpannableString strButton = new SpannableString(tranEditText.getText().toString());
                        ForegroundColorSpan colorSpan =
                                new ForegroundColorSpan(ContextCompat.getColor(
                                        mContext, R.color.playTran_textColor));
                        // The span covers the full text so every character is recoloured;
                        // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end take the same
                        // colour.
                        strButton.setSpan(colorSpan, 0, tranEditText.
                                getText().toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        tranEditText.setText(strButton);//要显示的内容
                        imgTts.setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.select_horn));
                        Logger.error(TAG, "handleMessage: 播放结束");
                        break;
                    case 5:
                        // Polls once a second for the current line's file; when the synthesis
                        // thread has written it and speech is still active, playFile plays it,
                        // otherwise the poll repeats.
                        File file2 = new File(Constant.mTmpPath +
                                "play/" + count + ".mp3");
                        if (file2.exists()) {
                            if (isSpeak) {
                                playFile();
                            }
                        } else {
                            playHandler.sendEmptyMessageDelayed(5, 1000);
                        }
                        break;
                }
            }
        };
    }

    /**
     * When Constant.isConnected is set, playback goes to the voice-call stream in communication
     * mode with the speakerphone on, at 70% of that stream's maximum; a maximum of 7 gives
     * rint(4.9) = 5. changeToHeadset undoes this routing in onDestroy.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        if (Constant.isConnected) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            int streamVoiceCallMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int streamVoiceCallcurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Logger.error(TAG, "initPlayer: 当前通话音量" + streamVoiceCallcurrentVolume + "最大音量" + streamVoiceCallMaxVolume);
            Logger.error(TAG, "initPlayer: 重新设置通话音量" + (int) Math.rint(streamVoiceCallMaxVolume * 0.7));
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    (int) Math.rint(streamVoiceCallMaxVolume * 0.7), 4);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_VOICE_CALL);
        }

        // A missing recording finishes the activity instead of preparing the player, so onPrepared
        // never runs and duration stays 0.
        if (!new File(filepath).exists()) {
            finish();
        } else {
            try {
                mediaPlayer.setDataSource(this, Uri.parse(filepath));
                mediaPlayer.setOnPreparedListener(this);
                // Preparation is asynchronous; onPrepared sets the seek bar range, sets isPrepared
                // and starts playback, and updateProHandler waits on that state before
                // transcribing.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.error(TAG, "initPlayer: 播放异常" + e.getLocalizedMessage());
                e.printStackTrace();
                Tool.showToast(this, getString(R.string.no_play));
                finish();
            }
            // Any playback error shows a toast and goes through finishActivity, which may ask to
            // save before closing; returning true marks the error as handled.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Tool.showToast(SbcPlayRecordActivity.this, getString(R.string.no_play));
                    imgRecord.setImageResource(
                            R.mipmap.ic_monitor_play);
                    finishActivity();
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(this);
        }

        //进度条
        sbProgramPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    tvTimePlay.setText(FileUtils.toTime(seekBar.getProgress()));
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessage(2);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(2);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTimePlay.setText(Tool.toTime(progress));
            }
        });
    }


    /**
     * Chooses between starting a new transcription and restoring saved text. A recording not yet
     * transcribed, or one whose text file is missing, goes to updateProHandler message 0, which
     * waits for the player first. Otherwise a file of exactly three lines is read as
     * transcription, language marker and translation.
     */
    private void initTranFile() {
        FileUtils.CreateFile();

        if (!isConvert) {// 没转写
            loadingDialog.showLoading(getString(R.string.loading_init));
            updateProHandler.sendEmptyMessage(0);
        } else {// 已经转写
            if (!new File(textFilepath).exists()) {
                updateProHandler.sendEmptyMessage(0);
                isConvert = false;
            } else {
                saveConvert = true;
                // Restoring needs the rows held by the bean; without them nothing more is restored
                // and no translation is requested.
                if (lyricsArrayList.size() == 0) {
                    Logger.error(TAG, "JSON文件不存在");
                    return;
                }
                resultLog.setVisibility(View.VISIBLE);
                List<String> readTxt = FileUtils.readTxtFile(textFilepath);
                Logger.error(TAG, "initTranFile: " + readTxt.size());
                if (readTxt.size() > 0) {
                    if (readTxt.size() == 3) {
                        oriRec = FileUtils.getShareTxt(mRecordingFileBean.getLyricsList()).trim();
                        oriTran = readTxt.get(2).trim();
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }

                        String finalRec = readTxt.get(0).trim();
                        recText.setText(readTxt.get(0).trim());
                        tranEditText.setText(readTxt.get(2).trim());
                        String contentRecLan = readTxt.get(1);
                        // The marker line is written by saveAllTxt as recItem, a label and
                        // tranItem joined by =====; for example 2, the label and 5 split into
                        // three parts, giving recItem 2 and tranItem 5, both stored back as
                        // preferences.
                        if (contentRecLan.contains("=====")) {
                            String[] splits = contentRecLan.split("=====");
                            if (splits.length == 3) {
                                if (!TextUtils.isEmpty(splits[0]) && !TextUtils.isEmpty(splits[2])) {
                                    Logger.error(TAG, "initTranFile: 识别" + splits[0] + "==翻译" + splits[2]);
                                    recItem = Integer.parseInt(splits[0]);
                                    recItem = recItem > recLangs.length - 1 ? recLangs.length - 1 : recItem;
                                    tranItem = Integer.parseInt(splits[2]);
                                    isTran = SharedPreferencesUtils.getRecTran();
                                    SharedPreferencesUtils.fromLan(recItem);
                                    SharedPreferencesUtils.recToLan(tranItem);

                                    tranDialog.setRecText(recLangs[recItem]);
                                    tranDialog.setTranText(tranLangs[tranItem]);
                                    tranDialog.setTranCheck(isTran);


                                    tvOriginal.setText(recLangs[recItem]);
                                    tvTranslation.setText(tranLangs[tranItem]);

                                    // Saved transcription text with an empty saved translation
                                    // while translation is on triggers a new request; the result
                                    // is appended by onSuccess.
                                    if (!TextUtils.isEmpty(finalRec) && TextUtils.isEmpty(tranEditText.getText().toString()) && isTran) {
                                        loadingDialog.showLoading(getString(R.string.loading));
                                        Logger.error(TAG, "initTranFile: 没有翻译内容，重新翻译");
                                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], finalRec);
                                    }
                                }
                            }
                        }
                    } else {
                        // A file with any other line count, such as one lacking the translation
                        // part, is translated afresh from its first line when translation is on.
                        if (isTran) {
                            String finalRec = readTxt.get(0).trim();
                            loadingDialog.showLoading(getString(R.string.loading));
                            Logger.error(TAG, "initTranFile: 未翻译内容，开始翻译");
                            mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem),
                                    tranLangValue[tranItem], finalRec);
                        }
                    }
                }
            }
        }
    }


    /**
     * Gate before transcription. A network is required. With speaker separation on, the dialog
     * chooses the speaker count and its switch value is stored inverted in isPeopleRec; otherwise
     * one speaker is used. Cancelling the dialog only marks conversion finished so buttons that
     * wait on isConvert work again.
     */
    private void toSetTranFile() {
        if (Tool.isNetworkConnected(mContext)) {
            if (isPeopleRec) {
                selectPeopleDialog.showPeopleDialog(new SelectPeopleDialog.OnSelectPeopleCallBack() {
                    @Override
                    public void onSureClick(int speakNum, boolean isSwitch) {
                        isPeopleRec = !isSwitch;
                        SbcPlayRecordActivity.this.speakNum = speakNum;
                        Log.e(TAG, "onSureClick: ====" + isPeopleRec + SbcPlayRecordActivity.this.speakNum);
                        startTranFile();
                    }

                    @Override
                    public void onCancelClick() {
                        isConvert = true;
                    }
                });
            } else {
                speakNum = 1;
                startTranFile();
            }
        } else {
            // Without a network mConversion is cleared, which lets finishActivity close the screen
            // even though nothing was transcribed.
            Tool.showToast(mContext, getString(R.string.no_network));
            resultLog.setVisibility(View.VISIBLE);
            resultLog.setText(getString(R.string.no_network));
            mConversion = false;
        }
    }

    /**
     * Receives transcription events on the main thread. The first upload progress event cancels
     * the 80 s timeout (message 500) armed by startTranFile; at 100% the dialog switches to the
     * transferring label with its key-down setting turned off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent recTranEvent) {
        switch (recTranEvent.status) {
            case BACK_UPLOAD_AUDIO_FILE_PROGRESS:
                proLoadingDialog.setProgress(recTranEvent.pro);
                mHandler.removeMessages(500);
                if (recTranEvent.pro == 100) {
                    proLoadingDialog.setKeyDown(false);
                    proLoadingDialog.showDialog(getString(R.string.transferring));
                }
                break;

            case BACK_START_AUDIO_TXT_PROGRESS:
                proLoadingDialog.setProgress(recTranEvent.pro);
                break;
            // Final result: the rows are replaced and shown, blinking stops, and if the text is
            // non-empty and translation is on the whole text is sent for translation.
            case BACK_AUDIO_LASTRESULT:
                proLoadingDialog.dismissDialog();
                isConvert = true;
                lyricsArrayList = recTranEvent.mList;
                for (int i = 0; i < lyricsArrayList.size(); i++) {
                    Logger.error(TAG, "getResult--> " + lyricsArrayList.get(i).toString());
                }
                audioInfoAdapter.notify(lyricsArrayList);
                mHandler.removeMessages(3);
                resultLog.setVisibility(View.VISIBLE);
                Logger.error(TAG, "handleMessage: 思必驰转写结束");
                String finalStr = FileUtils.getShareTxt(lyricsArrayList);
                if (!TextUtils.isEmpty(finalStr)) {
                    if (isFinishing()) return;
                    resultLog.setText(getString(R.string.transfer_finished));
                } else {
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                if (isTran && !TextUtils.isEmpty(finalStr)) {
                    loadingDialog.showLoading(getString(R.string.loading));
                    mPresenter.tranText(SharedPreferencesUtils.getDeviceName(),
                            Tool.getTranValue(recItem), tranLangValue[tranItem],
                            FileUtils.getShareTxt(lyricsArrayList));
                }
                break;
            // A recognition error goes to message 400, which retries the run up to three times
            // before giving up.
            case BACK_REC_ERROR:
                mHandler.sendEmptyMessage(400);
                break;
            case BACK_AUDIO_ERROR:
                // The payload is JSON with errId and error fields. Several errId values end the
                // run here with their own message; any other value, or a matching value with an
                // empty description, falls through to message 400 and its retry count.
                Logger.error(TAG, "recTranStatus:转写异常 " + recTranEvent.result);
                mHandler.removeMessages(500);
                mHandler.removeMessages(3);
                JSONObject jsonObject = null;
                Message msgError = new Message();
                try {
                    jsonObject = new JSONObject(recTranEvent.result);
                    String errorId = jsonObject.getString("errId");
                    String errorDesc = jsonObject.getString("error");
                    if (errorId.equals("70629")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.auth_error));
                        msgError.obj = getString(R.string.auth_error);

                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        return;
                    } else if (errorId.equals("72150") || errorDesc.equals("401")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.transfer_error2));
                        msgError.obj = getString(R.string.transfer_error2);
                        String authMac = SharedPreferencesUtils.getAuthMac();

                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        //重新授权
                        if (!TextUtils.isEmpty(authMac))
                            MyApplication.getInstance().auth(authMac);
                        return;
                    } else if (errorId.equals("074143")) {
                        if (!TextUtils.isEmpty(errorDesc)) {
                            isConvert = true;
                            Tool.showLengthToast(mContext, errorDesc);
                            msgError.obj = errorDesc;
                            proLoadingDialog.dismissDialog();
                            AsrManager.getInstance().stopSibichiAudioAsr();
                            return;
                        }
                    } else if (errorId.equals("74146")) {
                        Log.e(TAG, "onKeyDownClick: 取消上传文件");
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.cancel_transfer);
                        return;
                    } else if (errorId.equals("70911")) {
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.network_instability);
                        Tool.showToast(this, getString(R.string.network_instability) + errorId);
                        return;
                    } else {
                        Tool.showLengthToast(mContext, getString(R.string.network_instability2) + errorId);
                        Tool.showLengthToast(mContext, errorDesc);
                        msgError.obj = getString(R.string.network_instability2) + errorId;
                    }
                } catch (JSONException e) {
                    // A payload that is not JSON leaves msgError.obj null, so when retries run out
                    // the generic transfer_error text is shown.
                    e.printStackTrace();
                }

                msgError.what = 400;
                mHandler.sendMessage(msgError);
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.img_share, R.id.img_back, R.id.img_setting, R.id.img_edit, R.id.edit_sure, R.id.img_tts, R.id.img_record, R.id.img_save, R.id.img_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Speech needs: not editing, a non-empty translation, finished conversion and
            // translation switched on. Other speech stops and the recording pauses first; a 10 s
            // playHandler message 0 hides the loader if no audio comes back, and onTts cancels it
            // when the URL arrives.
            case R.id.img_tts:
                String tranVoice = tranEditText.getText().toString().trim();
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                    return;
                }
                if (TextUtils.isEmpty(tranVoice)) {
                    Tool.showToast(mContext, getString(R.string.no_tran_content));
                    return;
                }
                if (isConvert) {
                    if (!isTran) {
                        Tool.showToast(mContext, getString(R.string.plase_open_tran));
                        return;
                    }
                    stopTts();
                    pauseRecord();
                    tranEditText.setFocusable(false);
                    tranEditText.setFocusableInTouchMode(false);
                    tranEditText.requestFocus();
                    stopTts = false;
                    isError = false;
                    loadingDialog.showLoading(getString(R.string.loading));
                    playHandler.sendEmptyMessageDelayed(0, 10000);
                    String tranFinal = tranEditText.getText().toString();
                    mPresenter.ttsTextStr(SharedPreferencesUtils.getDeviceName(),
                            tranLangValue[tranItem], tranFinal);

                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }
                break;
            case R.id.img_setting:
                tranDialog.showDialog(getString(R.string.transfer_setting), true, new TranDialog.LangCallBack() {
                    @Override
                    public void onLangClick(int item) {

                        // Item 0 picks the recognition language, offered only after conversion and
                        // only for text that was not restored from a saved file; any other item
                        // picks the translation language.
                        if (item == 0) {
                            if (isConvert) {
                                if (!saveConvert)//如果不是已经转写完成的文本，就可以切换，否则不可以
                                    sheetDialog.show(getString(R.string.rec_lang), recLangs, recListener);
                            } else {
                                Tool.showToast(mContext, getString(R.string.transferring));
                            }
                        } else {
                            sheetDialog.show(getString(R.string.translation_lang), tranLangs, tranListener);
                        }
                    }

                    @Override
                    public void onSureClick(String recText, String tranText, boolean isSwitch, boolean isTranSwitch) {
                        // Re-translates the whole text when conversion is done, translation is on,
                        // and either saved text has no saved translation or the target language
                        // changed. tran_resultStr is reset first because onSuccess appends to it.
                        // The chosen languages are stored as preferences at the end.
                        int recItem = Tool.getLangValue(recLangs, recText);
                        int tranItem = Tool.getLangValue(tranLangs, tranText);
                        if (isConvert) {
                            stopTts();
                            isTran = isTranSwitch;
                            if ((!TextUtils.isEmpty(oriRec) && TextUtils.isEmpty(oriTran) && isTran) || (isTran && SbcPlayRecordActivity.this.tranItem != tranItem)) {
                                SbcPlayRecordActivity.this.tranItem = tranItem;
                                SbcPlayRecordActivity.this.recItem = recItem;
                                tran_resultStr = new StringBuilder();
                                loadingDialog.showLoading(getString(R.string.loading));

                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(),
                                        Tool.getTranValue(SbcPlayRecordActivity.this.recItem),
                                        tranLangValue[SbcPlayRecordActivity.this.tranItem],
                                        FileUtils.getShareTxt(lyricsArrayList));
                            }

                        }
                        isPeopleRec = isSwitch;
                        isTran = isTranSwitch;
                        if (isTran) {
                            tranLayout.setVisibility(View.VISIBLE);
                        } else {
                            tranLayout.setVisibility(View.GONE);
                        }
                        // A saved translation keeps its panel visible even when translation is
                        // switched off.
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        tvOriginal.setText(recText);
                        tvTranslation.setText(tranText);
                        Logger.error(TAG, "onSureClick: ==============" + SbcPlayRecordActivity.this.tranItem);
                        SbcPlayRecordActivity.this.recItem = recItem;
                        SharedPreferencesUtils.fromLan(SbcPlayRecordActivity.this.recItem);
                        SharedPreferencesUtils.recToLan(SbcPlayRecordActivity.this.tranItem);
                    }
                });
                break;

            case R.id.img_record:
                // Play/pause toggle; starting the recording stops any speech first so the two do
                // not play together.
                if (mediaPlayer.isPlaying()) {
                    pauseRecord();
                } else {
                    stopTts();
                    playRecord();
                }
                break;

            case R.id.img_save:
                // Saving needs finished conversion, no open edit and non-empty text; the saved
                // text becomes the new baseline for the exit prompt.
                if (isConvert) {
                    if (!isEdit) {
                        String finalStr = FileUtils.getShareTxt(lyricsArrayList).trim();
                        if (!TextUtils.isEmpty(finalStr)) {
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

            case R.id.img_again:
                // Transcribing again is refused while editing, since startTranFile clears the rows
                // being edited.
                if (!isEdit) {
                    toSetTranFile();
                } else {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                }

                break;
            case R.id.img_edit:
                // Entering edit mode needs finished conversion and some text; taps on rows then
                // open editText instead of seeking.
                if (isConvert) {
                    stopTts();
                    Logger.error(TAG, "onViewClicked: 编辑===" + FileUtils.getShareTxt(lyricsArrayList));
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
            case R.id.img_share:
                // Saves first so the shared file at textFilepath matches what is on screen.
                if (isConvert) {
                    if (!isEdit) {
                        String finalStr = FileUtils.getShareTxt(lyricsArrayList).trim();
                        if (!TextUtils.isEmpty(finalStr)) {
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

            case R.id.img_back:
                finishActivity();
                break;
            case R.id.edit_sure:
                saveEditContent();
                break;
            default:
                break;
        }
    }


    /**
     * Leaves edit mode and restores the normal layout. A row changes only when it already had text
     * and the typed text differs; a row cleared to empty also loses its speaker. With translation
     * on, the buffers are reset and the whole text re-translated, or the translation box is
     * emptied when no text remains.
     */
    private void saveEditContent() {
        if (isEdit) {
            closeSoftInput();
            String finalStr;
            isEdit = false;
            audioInfoAdapter.edit(false);
            modifyLinear.setVisibility(View.GONE);
            editSure.setVisibility(View.GONE);
            imgSetting.setVisibility(View.VISIBLE);
            logLayout.setVisibility(View.VISIBLE);
            if (isTran) tranLayout.setVisibility(View.VISIBLE);
            modifyLinear.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            String text = modifyEt.getText().toString();
            if (modifyLyrics != null && !TextUtils.isEmpty(modifyLyrics.txt) && !modifyLyrics.txt.equals(text)) {
                modifyLyrics.txt = text;
                if (TextUtils.isEmpty(modifyLyrics.txt)) {
                    modifyLyrics.speaker = "";
                }
                // modifyLyrics is the object editText took from the list, so it is already updated
                // in place; set() stores it again at editPosition before the adapter refreshes.
                lyricsArrayList.set(editPosition, modifyLyrics);
                audioInfoAdapter.notify(lyricsArrayList);
                Logger.error(TAG, "onViewClicked--> 修改刷新....");
                if (isTran) {
                    tran_resultStr = new StringBuilder();
                    tranMap = new TreeMap<>();

                    finalStr = FileUtils.getShareTxt(lyricsArrayList).trim();
                    if (!TextUtils.isEmpty(finalStr)) {
                        loadingDialog.showLoading(getString(R.string.loading));
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
                    } else {
                        tranEditText.setText("");
                    }
                }
            }
            tranEditText.setFocusable(false);
            tranEditText.requestFocus();
            tranEditText.setFocusableInTouchMode(false);
        }
    }


    @Override
    public void itemClick(int position) {
        if (isEdit) return;
        double start = lyricsArrayList.get(position).start;
        double end = lyricsArrayList.get(position).end;

        if (end != 0) {
            // A start of 12.7 s seeks to 12700 ms. Rows whose end is 0, such as the rows
            // built during live recognition, never seek.
            int mProgress = (int) (start * 1000);
            Logger.error(TAG, "onItemClick--> start:" + mProgress);
            stopTts();
            mediaPlayer.seekTo(mProgress);
            playRecord();
        }

    }


    /**
     * Speaker name of the row opened by editSpeaker; modifySpeaker renames every row carrying this
     * name.
     */
    private String oldSpeaker;

    @Override
    public void editSpeaker(final int position) {
        // Opens a name dialog prefilled with the row's speaker; confirming renames that speaker
        // everywhere through modifySpeaker, cancelling does nothing.
        oldSpeaker = lyricsArrayList.get(position).speaker;
        messageDialog.showNameDialog(getString(R.string.update_speaker_info), oldSpeaker, false, new MessageShowDialog.EditCallBack() {
            @Override
            public void doSure(String name) {
                modifySpeaker(position, name);
            }

            @Override
            public void doCancel() {

            }
        });
    }


    @Override
    public void editText(int position) {
        // In edit mode, hides the list and shows a single edit box prefilled with the row's text
        // and fully selected, so typing replaces it. The keyboard is requested 200 ms later by a
        // one-shot Timer that cancels itself.
        editPosition = position;
        if (isEdit) {//此时进入编辑模式
            listview.setVisibility(View.GONE);
            modifyLinear.setVisibility(View.VISIBLE);
            imgSetting.setVisibility(View.GONE);
            editSure.setVisibility(View.VISIBLE);
            logLayout.setVisibility(View.GONE);
            if (isTran) tranLayout.setVisibility(View.GONE);
            modifyLyrics = lyricsArrayList.get(editPosition);
            modifyEt.setText(modifyLyrics.txt);
            modifyEt.setFocusable(true);
            modifyEt.requestFocus();
            modifyEt.setFocusableInTouchMode(true);
            modifyEt.setSelection(0, modifyLyrics.txt.length());

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(modifyEt, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    private Lyrics modifyLyrics;

    /**
     * Renames every row whose speaker equals the old name; renaming A to B turns all A rows into B
     * rows. Nothing happens when either name is empty or both are equal. With translation on, the
     * buffers are reset and the whole text is translated again.
     */
    private void modifySpeaker(int position, String newSpeaker) {
        if (!TextUtils.isEmpty(newSpeaker) && !TextUtils.isEmpty(oldSpeaker) && !newSpeaker.equals(oldSpeaker)) {//说话人修改
            String speaker = "";
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                Lyrics lyrics = lyricsArrayList.get(i);
                speaker = lyrics.speaker;
                if (speaker.equals(oldSpeaker)) {
                    lyrics.speaker = newSpeaker;
                    lyricsArrayList.set(i, lyrics);
                }
            }
            audioInfoAdapter.notify(lyricsArrayList);
            if (isTran) {
                tran_resultStr = new StringBuilder();
                tranMap = new TreeMap<>();
                loadingDialog.showLoading(getString(R.string.loading));
                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], FileUtils.getShareTxt(lyricsArrayList));
            }
        }
    }


    /**
     * Index of the highlighted row; -1 means none, so the first matching row always triggers a
     * highlight.
     */
    private int positionTag = -1;

    /**
     * Converts playback milliseconds to seconds rounded to one decimal: 12345 ms gives 12.345,
     * formatted as 12.3. The first row whose start to end range holds that time is highlighted; a
     * time in the gap after a row's end and before the next row's start keeps the earlier row
     * highlighted. The adapter is touched only when the index changes, and the scan stops at the
     * first match.
     */
    private void updateTextLight(int progress) {
        double position = progress / 1000d;

        // 固定使用点作为小数分隔符，保证能被 Double.valueOf 解析
        DecimalFormat df = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));
        String temp = df.format(position);
        position = Double.valueOf(temp);

        if (lyricsArrayList != null) {
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                double start = lyricsArrayList.get(i).start;
                double end = lyricsArrayList.get(i).end;
                double startFollow = 0;
                boolean isLastTag = false;
                if (i + 1 < lyricsArrayList.size()) {
                    isLastTag = false;
                    startFollow = lyricsArrayList.get(i + 1).start;
                } else {
                    isLastTag = true;
                }

                boolean isSpecial = !isLastTag && position >= end && position < startFollow;
                if (isSpecial) {
                    if (i != positionTag) {
                        positionTag = i;
                        audioInfoAdapter.updatePosition(positionTag);audioInfoAdapter.moveToPosition(listview, i);
                    }
                    break;
                } else if (position >= start && position < end) {
                    if (i != positionTag) {
                        positionTag = i;
                        Logger.error(TAG, "updateTextLight--> 刷新");
                        audioInfoAdapter.updatePosition(positionTag);
                        audioInfoAdapter.moveToPosition(listview, i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * True while a line file plays through player; playHandler message 1 will not restart speech
     * while it is set.
     */
    boolean isSpeak = false;

    /**
     * Speaks the line at count. It highlights that line in blue: index is the line's character
     * offset, summing earlier line lengths plus one per newline. With text ab, newline, cde and
     * count 1, index is 3 and the span 3 to 7 is clipped to the length 6. Empty lines are skipped
     * by advancing count. A missing file starts a synthesis thread and message 5 polls for it;
     * otherwise the file plays and completion or error moves to the next line.
     */
    private void playFile() {

        String tranVoice = tranEditText.getText().toString();
        SpannableString strButton = new SpannableString(tranVoice);
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(Color.BLUE);

        // Past the last line, message 4 ends speech and resets the colours.
        if (count >= lines.length) {
            Logger.error(TAG, "playFile: 结束");
            playHandler.sendEmptyMessage(4);
            return;
        }

        int index = 0;
        for (int i = 0; i < lines.length; i++) {
            if (stopTts) return;
            Logger.error(TAG, "playFile：播放第 " + count);
            if (count == i) {
                Logger.error(TAG, "playFile: " + lines[count] + "\n");
                if (!TextUtils.isEmpty(lines[count].trim())) {
                    if (index + lines[count].length() + 1 <= tranVoice.length()) {
                        strButton.setSpan(colorSpan, index, index + lines[count].length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        strButton.setSpan(colorSpan, index, tranVoice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                } else {
                    Log.e(TAG, "playFile: 空内容");
                    count = count + 1;
                    index = index + 1;
                }
            } else {
                index = index + lines[i].length() + 1;
            }
        }
        tranEditText.setText(strButton);//要显示的内容

        // The cursor moves to the end of the highlighted line, or to the end of the text when that
        // is shorter.
        if (tranVoice.length() >= index + lines[count].length() + 1) {
            tranEditText.setSelection(index + lines[count].length() + 1);
        } else {
            tranEditText.setSelection(tranVoice.length());
        }


        String tmpPath = Constant.mTmpPath + "play";
        File file = new File(tmpPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = tmpPath + "/" + count + ".mp3"; // 获取临时文件存在路径
        File file2 = new File(path);
        if (!file2.exists()) {

            // After a synthesis failure no new request is made; speech ends instead.
            if (isError) {
                isSpeak = false;
                playHandler.sendEmptyMessage(4);//合成异常，播放完成
                return;
            }

            if (count < lines.length) {
                Log.e(TAG, "playFile: 播放文件不存在 TTS");
                // Synthesis writes count.mp3 on a background thread; message 5 then checks every
                // second until the file exists and plays it.
                new SbcPlayRecordActivity.GetTTSVoiceThread(playHandler, lines[count], tranLangValue[tranItem], count).start();
                playHandler.sendEmptyMessageDelayed(5, 1000);
            } else {
                playHandler.sendEmptyMessage(4);
                count = 0;
            }

            return;
        }

        // A new player per line; the completion and error callbacks release it before moving on.
        player = new MediaPlayer();

        try {
            // Follows the recording's routing: while speakerphone and communication mode are set,
            // speech also uses the voice-call stream.
            if (mAudioManager.isSpeakerphoneOn() && mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                player.setAudioStreamType(android.media.AudioManager.STREAM_VOICE_CALL);
            }

            player.setDataSource(file2.getPath());
            // Prepared synchronously because the file is local; isSpeak is set only when prepare
            // succeeds.
            player.prepare();
            isSpeak = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Completion and error both advance count, so a line whose file will not play is skipped
        // and speech continues with the next one.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                Logger.error(TAG, "onCompletion: TTS播放完成");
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
                return false;
            }
        });

        player.start();

    }

    /**
     * Stops the line player without releasing it; release() frees it.
     */
    private void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            isSpeak = false;
        }

    }

    /**
     * Stops if needed, releases and nulls the line player so the next playFile creates a fresh
     * one.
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


    private void saveAllTxt() {
        //保存json
        FileUtils.saveTxt(lyricsArrayList, textFilepath, lyricsFilePath);
        String finalStr = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tranStr = tranEditText.getText().toString().trim();

        oriRec = finalStr;
        oriTran = tranEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(finalStr)) {
            StringBuilder sb = new StringBuilder();
            String oriStr = finalStr;
            sb.append(oriStr);
            sb.append("\n\n" + recItem + "=====" +
                    "译文" + "=====" + tranItem + "\n\n");
            if (!TextUtils.isEmpty(tranStr) && SharedPreferencesUtils.getRecTran()) {
                sb.append(tranStr);
            }
            FileUtils.writeText(textFilepath, sb.toString());
        } else {
            Tool.showToast(mContext, getString(R.string.no_transfer_content));
        }
    }

    /*
    *
    * 转写结束后弹出是否保存弹窗
    * */
    private void convertEnd() {
        // Called when local recognition finishes and after each translation result in onSuccess
        // while conversion is done; nothing opens while the activity is finishing.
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


    //开始思必驰转写
    private void startTranFile() {
        // Clears everything from the previous run: translation map and text, the live-recognition
        // builder and the rows, and marks conversion unfinished so buttons that need isConvert
        // wait. With authorisation, message 3 starts the blinking label, an 80 s message 500
        // timeout is armed and START_AUDIO_TXT is posted with speaker count, file path and
        // language; results return through recTranStatus. Without it a TO_AUTH broadcast is sent
        // instead.
        stopTts();
        closeSoftInput();
        //转写开始后清空上次转写内容
        oriTran = "";
        tranEditText.requestFocus();
        tranEditText.setFocusable(false);
        tranEditText.setFocusableInTouchMode(false);
        tranMap = new TreeMap<>();
        stringBuilder = new StringBuilder();
        tran_resultStr = new StringBuilder();
        isConvert = false;
        lyricsArrayList.clear();
        audioInfoAdapter.notify(lyricsArrayList);
        mHandler.removeMessages(1);
        if (Constant.haveAuth) {
            mHandler.sendEmptyMessage(3);
            proLoadingDialog.setKeyDown(true);
            proLoadingDialog.showDialog(getString(R.string.loading_init));
            // Cancelling the progress dialog by key drops the timeout and stops the running
            // transcription.
            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                @Override
                public void onKeyDownClick() {
                    mHandler.removeMessages(500);
                    AsrManager.getInstance().stopSibichiAudioAsr();
                }
            });
            mHandler.sendEmptyMessageDelayed(500, 80000);

            Event.sendMsg(new Event.RecTranEvent
                    (RecorderActions.START_AUDIO_TXT, speakNum, filepath, recItem));
        } else {
            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_AUTH"));
        }
    }

    public void closeSoftInput() {
        // Hides the keyboard for whichever view holds it by using the decor view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制关闭键盘
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the recording the seek bar shows the final position, position polling
        // stops and the button returns to the play icon.
        if (mp != null) {
            long progress = mp.getCurrentPosition();
            sbProgramPlay.setProgress((int) progress);
            tvTimePlay.setText(FileUtils.toTime(progress));
        }
        mHandler.removeMessages(2);
        imgRecord.setImageResource(
                R.mipmap.ic_monitor_play);
    }

    private void playRecord() {
        // Does nothing while already playing; otherwise starts playback and the self-reposting
        // position poll (mHandler message 2).
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Logger.error(TAG, "playRecord: 开始播放");
            imgRecord.setImageResource(
                    R.mipmap.ic_monitor_pause);
            mediaPlayer.start();
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessage(2);
        }
    }

    private void pauseRecord() {
        // Polling is removed even when the player was already paused, so no stale message 2
        // remains.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                imgRecord.setImageResource(
                        R.mipmap.ic_monitor_play);
            }
            mHandler.removeMessages(2);
        }
    }

    /**
     * MediaPlayer准备完毕的回调函数
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // A zero duration leaves the seek bar unset and does not autoplay; updateProHandler then
        // reports there is nothing to transcribe because isPrepared is true.
        duration = mp.getDuration();
        isPrepared = true;//准备播放
        Logger.error(TAG, "onPrepared: 准备播放" + duration);
        if (duration != 0) {
            sbProgramPlay.setMax((int) duration);
            tvTimeTotal.setText(FileUtils.toTime(duration));
            playRecord();
        }
    }


    /**
     * Tells updateProHandler whether a zero duration means the player is still preparing or the
     * recording has no length.
     */
    boolean isPrepared;

    /**
     * Message 0 waits in 200 ms steps until the player is prepared, then decides how to
     * transcribe. Recordings longer than Constant._TIME seconds are cut into CUT_TIME-second
     * segments on a background thread, and message 1 polls every 200 ms until all segment paths
     * are listed. With a CUT_TIME of 60, 150 s gives count 2 and remainder 30, so three segments
     * are expected. Shorter recordings go straight to toSetTranFile.
     */
    private Handler.Callback updateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) return false;
            switch (msg.what) {
                case 0:
                    // mConversion is set here and cleared only when toSetTranFile finds no network.
                    // finishActivity uses it to refuse leaving before conversion has completed.
                    mConversion = true;
                    if (mediaPlayer != null && duration != 0) {
                        int cutTime = (int) (duration / 1000);
                        if (cutTime > Constant._TIME) {//长语音优化
                            Constant.isLongAudio = true;
                            cutAudioArray = new ArrayList<>();
                            long remainder = duration / 1000 % Constant.CUT_TIME;
                            int count = (int) (duration / 1000 / Constant.CUT_TIME);
                            File fileMs = new File(Constant.mTmpPath);
                            if (!fileMs.exists()) {
                                fileMs.mkdirs();
                            }
                            new SbcPlayRecordActivity.cutFile(count, (int) duration / 1000, remainder).start();
                            // The remainder segment is added to the expected total here; cutFile
                            // writes that last segment itself.
                            if (remainder != 0) {
                                Logger.error(TAG, "handleMessage: 切割最后一段");
                                count = count + 1;
                            }
                            Message mMessage = new Message();
                            mMessage.what = 1;
                            mMessage.obj = count;
                            updateProHandler.sendMessageDelayed(mMessage, 200);

                        } else {
                            Constant.isLongAudio = false;
                            loadingDialog.dismiss();
                            toSetTranFile();
                        }

                    } else {
                        if (!isPrepared) {
                            Logger.error(TAG, "handleMessage: 还未准备播放");
                            updateProHandler.sendEmptyMessageDelayed(0, 200);
                        } else {
                            resultLog.setText(getString(R.string.no_tran_txt));
                            Tool.showToast(mContext, getString(R.string.no_tran_txt));
                        }
                    }

                    break;
                case 1:
                    // This count is the expected number of segments carried in msg.obj, not the
                    // speech line index field of the activity.
                    int count = (int) msg.obj;
                    Logger.error(TAG, "handleMessage: 判断切割文件" + cutAudioArray.size() + "===" + count);
                    if (cutAudioArray.size() == count) {
                        loadingDialog.dismiss();
                        toSetTranFile();
                    } else {
                        Message mMessage = new Message();
                        mMessage.what = 1;
                        mMessage.obj = count;
                        updateProHandler.sendMessageDelayed(mMessage, 200);
                    }
                    break;

            }
            return false;
        }
    };

    /**
     * Built from updateCallback; field initialisers run in declaration order, so updateCallback
     * must be declared above this line or the handler would get null.
     */
    private Handler updateProHandler = new Handler(updateCallback);


    /**
     * Background thread that cuts filepath into segment files _0.wav, _1.wav and so on in the temp
     * directory; segment i spans CUT_TIME times i to CUT_TIME times (i + 1) seconds and the final
     * remainder segment runs to the end. Each path is added on the UI thread so cutAudioArray is
     * only changed there.
     */
    class cutFile extends Thread {

        int count;
        /**
         * Length in whole seconds; the activity's duration in milliseconds is passed separately as
         * the last cutAudioFile argument.
         */
        int duration;
        String tmpPath;
        long remainder;

        public cutFile(int count, int duration, long remainder) {
            this.count = count;
            this.duration = duration;
            this.remainder = remainder;
        }

        @Override
        public void run() {
            super.run();
            for (int i = 0; i < count; i++) {
                tmpPath = Constant.mTmpPath + "_" + i + ".wav";
                Logger.error(TAG, "切割文件==" + FileUtils.cutAudioFile(filepath, tmpPath, Constant.CUT_TIME * i, Constant.CUT_TIME * (i + 1), SbcPlayRecordActivity.this.duration));
                addCutPath(tmpPath);
            }

            if (remainder != 0) {
                tmpPath = Constant.mTmpPath + "_" + count + ".wav";
                Logger.error(TAG, "run: 添加文件");
                FileUtils.cutAudioFile(filepath, tmpPath, count * Constant.CUT_TIME, duration, SbcPlayRecordActivity.this.duration);
                addCutPath(tmpPath);
            }


        }

        private void addCutPath(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cutAudioArray.add(path);
                }
            });
        }

    }


    private void scrollListView() {
        // An empty list is skipped because position size minus one would be -1.
        if (lyricsArrayList.size() == 0) return;
        listview.smoothScrollToPosition(lyricsArrayList.size() - 1);
    }



    /**
     * Builds recognizer parameters for one audio file; the pid value depends on recItem, with
     * separate values for 0, 1, 2 and any other index. As a side effect it restarts the blinking
     * status label and marks conversion unfinished, so every segment start shows progress.
     */
    private Map<String, Object> inFile(String path) {
        final Map<String, Object> params = new LinkedHashMap<String, Object>();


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
            params.put("pid", 16372);
        }
        params.put("vad.endpoint-timeout", 0);
        params.put("disable-punctuation", false);
        params.put("infile", path);

        mHandler.sendEmptyMessage(3);
        isConvert = false;

        return params;
    }

    /**
     * Retry counter for message 400: the first three errors raise it to 1, 2 and 3 and retry; the
     * fourth finds 3 > 2, resets it and gives up.
     */
    private int errorCount;

    /**
     * Dispatcher for mHandler, shared by playback polling, local recognition rows, translation
     * merging, and the transcription retry and timeout logic; everything runs on the main thread.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) return false;
            switch (msg.what) {
                case 0:
                    loadingDialog.dismissDialog();
                    break;
                case 1://转写结束或转写下一段
                    // For long audio each end of recognition advances to the next segment; only
                    // after the last one does conversion finish, and the isConvert check makes
                    // that finish run once.
                    if (Constant.isLongAudio) {
                        cutPostion++;
                        if (cutPostion >= cutAudioArray.size()) {
                            if (isConvert) return false;
                            isConvert = true;
                            mHandler.removeMessages(3);
                            resultLog.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                                resultLog.setText(getString(R.string.transfer_finished));
                                convertEnd();
                            } else {
                                resultLog.setText(getString(R.string.no_rec_result));
                            }
                        } else {
                            // The recognizer is stopped before the next segment is started with
                            // its parameters.
                            myRecognizer.stop();
                            Log.e("SpeechManager", "postion " + cutPostion);
                            if (cutAudioArray != null && cutAudioArray.size() > 0) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPostion)));
                            }
                        }
                    } else {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            resultLog.setText(getString(R.string.transfer_finished));
                            convertEnd();
                        } else {
                            resultLog.setText(getString(R.string.no_rec_result));
                        }
                    }
                    break;
                case 2:
                    // Reposts itself with no delay while the recording plays, moving the seek bar,
                    // time label and row highlight; it stops on its own once playback stops.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int progress = mediaPlayer.getCurrentPosition();
                        sbProgramPlay.setProgress(progress);
                        updateTextLight(progress);
                        tvTimePlay.setText(FileUtils.toTime(progress));
                        mHandler.removeMessages(2);
                        mHandler.sendEmptyMessage(2);
                    }
                    break;
                case 3:
                    // Removing before reposting keeps at most one pending copy, so the label
                    // blinks once a second.
                    resultLog.setText(getResources().getString(R.string.transferring));
                    if (0 == converting) {
                        resultLog.setVisibility(View.VISIBLE);
                        converting = 1;
                    } else {
                        resultLog.setVisibility(View.INVISIBLE);
                        converting = 0;
                    }
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 4:
                    // Recognizer error codes: 2100 ends with the no-network text. Codes whose
                    // decimal text contains 20, such as 2001 or 1200, retry the current file or
                    // segment while the count stays at 3 or below, then end with a 5 s delayed
                    // loader dismissal. 8001 restarts at once without counting. Others end with
                    // identify_error.
                    resultLog.setVisibility(View.VISIBLE);
                    if (msg.obj == null) return false;
                    Log.e(TAG, "错误码" + msg.obj + "失败次数" + error_count);
                    int error = (int) msg.obj;
                    if (error == 2100) {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setText(getResources().getString(R.string.no_network));
                    } else if (String.valueOf(error).contains("20")) {
                        error_count++;
                        if (error_count > 3) {
                            mHandler.removeMessages(3);
                            isConvert = true;
                            error_count = 0;
                            resultLog.setText(getResources().getString(R.string.network_instability));
                            mHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            mHandler.removeMessages(3);
                            if (isConvert) {
                                resultLog.setText(getResources().getString(R.string.network_instability));
                            } else {
                                Tool.showToast(SbcPlayRecordActivity.this, getString(R.string.msg_error));
                                if (Constant.isLongAudio) {
                                    if (cutPostion < cutAudioArray.size()) {
                                        myRecognizer.start(inFile(cutAudioArray.get(cutPostion)));
                                    }
                                } else {
                                    myRecognizer.start(inFile(filepath));
                                }
                            }
                        }
                    } else if (error == 8001) {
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
                        mHandler.removeMessages(3);
                        resultLog.setText(getResources().getString(R.string.identify_error));
                    }

                    break;
                case 5:
                    // Fallback ending: with no rows conversion ends with the no-result text,
                    // otherwise message 1 finishes it a second later.
                    Log.e(TAG, "延迟2分钟没有收到转换结果，默认结束");
                    if (lyricsArrayList.size() == 0) {
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.no_rec_result);
                        isConvert = true;
                    } else {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 400:
                    // Gives up after three retries, showing the error text carried in msg.obj or
                    // the generic one; otherwise shows the progress dialog if hidden and retries
                    // through message 401 after 500 ms.
                    if (errorCount > 2) {
                        errorCount = 0;
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        mHandler.removeMessages(3);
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
                case 401://重新开始转写
                    // Restarts the same run as startTranFile: blinking label, a new 80 s timeout,
                    // and a fresh START_AUDIO_TXT event.
                    mHandler.sendEmptyMessage(3);
                    mHandler.sendEmptyMessageDelayed(500, 80000);
                    Event.sendMsg(new Event.RecTranEvent
                            (RecorderActions.START_AUDIO_TXT, speakNum, filepath, recItem));
                    break;
                case 500:
                    // Timeout: the run is marked finished, the dialog closes and the transcription
                    // is stopped.
                    isConvert = true;
                    mHandler.removeMessages(3);
                    proLoadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.translation_timout));
                    Log.e(TAG, "handleMessage: 转写超时");
                    AsrManager.getInstance().stopSibichiAudioAsr();
                    break;
                case 1006:
                    // Pushes the end-of-conversion message 1 ten seconds further out each time it
                    // arrives, so it fires only after a quiet period.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 10000);
                    break;
                case 11:
                    // Translation pieces are keyed by item and TreeMap keeps them in key order, so
                    // results arriving as items 2 then 1 display as piece 1 followed by piece 2.
                    // tranTempString, kept by 1002 when a long result reset the map, is placed
                    // first. Item -1 marks unkeyed text appended to the running buffer.
                    int item = msg.getData().getInt("item");
                    String result = msg.getData().getString("result");

                    if (item != -1) {
                        tran_resultStr = new StringBuilder();
                        if (!TextUtils.isEmpty(tranTempString)) {
                            Log.e(TAG, "handleMessage: 最终结果大于200");
                            tran_resultStr.append(tranTempString);
                        }
                        tranMap.put(item, result);
                        String value;
                        Log.e(TAG, "===============翻译开始排序================");
                        for (int key : tranMap.keySet()) {
                            value = tranMap.get(key);
                            Log.e(TAG, "key = " + key + "; value =" + value);
                            tran_resultStr.append(value);
                        }
                        Log.e(TAG, "===============翻译结束排序================");
                        tranEditText.setText(tran_resultStr.toString());//显示
                        tranEditText.setSelection(tranEditText.getText().toString().length());
                    } else {
                        tran_resultStr.append(result);
                        tranEditText.setText(tran_resultStr.toString());//显示
                        tranEditText.setSelection(tranEditText.getText().toString().length());
                    }
                    break;
                case 12:
                    //如果是重新转写，最后不会显示
                    if (isConvert) {
                        mHandler.removeMessages(13);
                        loadingDialog.dismiss();
                        int mItem = msg.getData().getInt("item");
                        String mResult = msg.getData().getString("result");

                        if (mItem != -1) {
                            tran_resultStr = new StringBuilder();
                            tranMap.put(mItem, mResult);
                            String value;
                            Log.e(TAG, "===============翻译开始排序================");
                            for (int key : tranMap.keySet()) {
                                value = tranMap.get(key);
                                Log.e(TAG, "key = " + key + "; value =" + value);
                                tran_resultStr.append(value);
                            }
                            Log.e(TAG, "===============翻译结束排序================");
                            tranEditText.setText(tran_resultStr.toString());//要显示的内容
                            tranEditText.setSelection(tranEditText.getText().toString().length());
                        } else {
                            tran_resultStr.append(mResult);
                            tranEditText.setText(tran_resultStr.toString());//要显示的内容
                            tranEditText.setSelection(tranEditText.getText().toString().length());
                        }
                    } else {
                        Logger.error(TAG, "handleMessage: 重新转写，不显示翻译结果");
                    }
                    break;
                case 13:
                    Tool.showToast(mContext, getString(R.string.tran_timeout));
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    loadingDialog.dismiss();
                    break;
                case 1001:
                    // Partial recognition text is shown in the last row as the row's confirmed
                    // text plus the partial, without storing the partial in stringBuilder. An
                    // empty list gets a first row. A 4 s message 1003 is armed again to close the
                    // row after a pause.
                    String addText = (String) msg.obj;
                    String lineText = stringBuilder.toString() + addText;
                    if (lyricsArrayList.size() == 0) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                    }
                    String lastTxt = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                    Logger.error(TAG, "handleMessage: ==txt==" + lastTxt + "\n换行" + newline);
                    // If a forced break is due while the current row is still empty, the flag is
                    // used up and another 15 s period starts, so the break waits for a row with
                    // text.
                    if (newline && TextUtils.isEmpty(lastTxt)) {
                        newline = false;
                        Log.e(TAG, "handleMessage: 40秒强制换行");
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15000);
                    }
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(lineText, 0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    mHandler.removeMessages(1003);
                    mHandler.sendEmptyMessageDelayed(1003, 4000);
                    break;
                case 1002:
                    String shortSpeech = (String) msg.obj;
                    // Final text for a phrase: bare commas or full stops are dropped. Otherwise it
                    // is sent for translation when enabled and appended to the row. Results longer
                    // than 200 characters reset the translation map and keep the text so far in
                    // tranTempString for message 11 to put first.
                    if (shortSpeech.equals(",") ||
                            shortSpeech.equals(".") ||
                            shortSpeech.equals("，") ||
                            shortSpeech.equals("。")) return false;
                    if (isTran) {
                        if (shortSpeech.length() > 200) {
                            tranTempString = tran_resultStr.toString();
                            tranMap = new TreeMap<>();
                        } else {
                            tranTempString = "";
                        }
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(recItem), tranLangValue[tranItem], shortSpeech);
                    }

                    stringBuilder.append(shortSpeech);
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(),  0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();

                    // A due forced break closes the row at once and starts the next 15 s period;
                    // otherwise the 4 s pause timer is armed again.
                    if (newline) {
                        Logger.error(TAG, "handleMessage: 说话结束，强制换行");
                        newline = false;
                        mHandler.removeMessages(1003);
                        mHandler.removeMessages(1004);
                        mHandler.sendEmptyMessageDelayed(1004, 15000);
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    } else {
                        mHandler.removeMessages(1003);
                        mHandler.sendEmptyMessageDelayed(1003, 4000);
                    }
                    break;
                case 1003:
                    // After 4 s without new text a non-empty row is closed by appending an empty
                    // row and starting a new builder.
                    Log.e(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    break;
                case 1004:
                    newline = true;
                    break;
                default:
                    break;
            }
            return false;
        }

    };

    /**
     * Built from mCallback; like updateProHandler it depends on its callback field being
     * initialised earlier in declaration order.
     */
    private Handler mHandler = new Handler(mCallback);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishActivity so unsaved text can be offered for saving instead of
        // closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // Puts the rows as JSON and the translation into the launching intent as the result. With
        // no text it closes at once. After conversion it asks to save when text or translation
        // differ from the saved baselines, when text exists with no baseline, or while editing;
        // otherwise it closes. Before conversion has finished it closes only if mConversion is
        // false, and otherwise shows a toast and stays.
        String finalstr = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tranStr = tranEditText.getText().toString().trim();

        //填回数据
        String json = new Gson().toJson(lyricsArrayList);
        intent = getIntent();
        intent.putExtra("recStr", json);
        intent.putExtra("tranStr", tranStr);

        if (TextUtils.isEmpty(finalstr)) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (isConvert) {
                isSave = true;
                //判断text和原数据是否相同，如果不同则提示是否修改
                if ((!TextUtils.isEmpty(oriRec) &&
                        !oriRec.equals(finalstr)) || (!TextUtils.isEmpty(oriTran)
                        && !oriTran.equals(tranStr)) || (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(finalstr)) || isEdit) {
                    isSave = true;
                    showMsgDialog(getResources().getString(R.string.is_save_tranfile));
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else {//如果未转写完成，直接退出
                if (!mConversion) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Tool.showToast(this, getString(R.string.converting_file));
                }
            }
        }
    }

    //弹出保存msg弹窗
    private void showMsgDialog(String msg) {
        // isSave decides the dialog's meaning: when set, confirming saves any open edit and then
        // all text before closing, and cancelling closes without saving; when clear, confirming
        // starts a new transcription and cancelling does nothing.
        messageDialog.showDialog(msg, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {

                if (isSave) {
                    if (isEdit) {//正在编辑没有点击保存
                        saveEditContent();
                    }
                    isSave = false;
                    saveAllTxt();
                    Tool.showToast(mContext, getString(R.string.save_success));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    toSetTranFile();
                }
            }

            @Override
            public void doCancel() {
                if (isSave) {
                    isSave = false;
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the foreground pauses the recording, hides the keyboard and ends line-by-line
        // speech, resetting its colours through message 4.
        super.onPause();
        pauseRecord();
        closeSoftInput();
        if (isSpeak) {
            stop();
            playHandler.sendEmptyMessage(4);
        }
    }

    /**
     * 恢复为正常模式
     */
    public void changeToHeadset() {
        // Undoes initPlayer's routing: normal audio mode and speakerphone off. onDestroy calls it
        // only while connected and not recording.
        Logger.error(TAG, "切换到内放");
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (mAudioManager
                .getMode() != AudioManager.MODE_NORMAL) {
            mAudioManager
                    .setMode(AudioManager.MODE_NORMAL);
        }
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Running translation text; onSuccess appends each result to it, so callers reset it before
     * requesting a fresh translation of the whole text.
     */
    private StringBuilder tran_resultStr = new StringBuilder();
    /**
     * Keyed translation pieces merged by messages 11 and 12; TreeMap returns keys in ascending
     * order, which gives the display order.
     */
    private TreeMap<Integer, String> tranMap = new TreeMap<>();

    @Override
    public void onSuccess(int flag, boolean isTranFinish, String result) {
        // Presenter callback with translated text: it is appended to the buffer and shown with the
        // cursor at the end; once conversion is done the save prompt follows.
        super.onSuccess(flag, isTranFinish, result);
        tran_resultStr.append(result);
        tranEditText.setText(tran_resultStr.toString());//要显示的内容
        tranEditText.setSelection(tranEditText.getText().toString().length());
        if (isConvert) {
            convertEnd();
        }
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        if (e.getCode() == 1002) {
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

    @Override
    public void onTts(String url) {
        super.onTts(url);
        if (loadingDialog != null) loadingDialog.dismissDialog();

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
        if (loadingDialog != null) loadingDialog.dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops both speech paths: the line player through stop() and message 4, and the URL player by
     * pausing it.
     */
    private void stopTts() {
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
     * Releases ttsPlayer without nulling the field; onTts replaces it and onDestroy sets it to
     * null.
     */
    private void releaseTts() {
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
            ttsPlayer.release();
        }
    }

    /**
     * Dismisses every dialog so none is left attached to the closing window.
     */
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
        super.onDestroy();
        Logger.error(TAG, "onDestroy: 页面销毁了");
        disDialog();
        if (Constant.isConnected && !Constant.isRecord) {
            changeToHeadset();
            if (!isFinish) {
                sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_VOICE"));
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
            mHandler.removeMessages(2);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        release();
        releaseTts();
        ttsPlayer = null;

        mHandler.removeMessages(1);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(401);
        mHandler.removeMessages(500);
        mHandler.removeMessages(1001);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1006);

        // Deletes the temp directory, which holds the cut segments and the synthesized line files.
        FileUtils.deleteFile(Constant.mTmpPath);

        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        SharedPreferencesUtils.saveRecTran(false);
    }


    /**
     * On FINISH_PLAY sets isFinish, so onDestroy does not send STOP_VOICE, and closes through
     * finishActivity, which may still ask to save.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.caltadex.philips.vtr5102.FINISH_PLAY")) {
                Logger.error(TAG, "onReceive: 麦克风切到蓝牙，关闭界面");
                isFinish = true;
                finishActivity();
            }
        }
    }


    /**
     * Requests speech for one line and writes the returned audio to play/rec.mp3, where rec is the
     * line index. It reports through the handler it was given: 1 on success, 3 when the response
     * Code is non-zero, 2 on a parse, I/O or request failure. Blank text makes no request and
     * sends nothing.
     */
    private class GetTTSVoiceThread extends Thread {
        private String text;
        /**
         * This is playHandler as passed in by playFile, not the activity's mHandler, so codes 1 to
         * 3 reach initHandler's switch.
         */
        private Handler mHandler;
        int rec;
        private String lanu;

        public GetTTSVoiceThread(Handler mHandler, String text, String lanu, int rec) {
            super();
            this.mHandler = mHandler;
            this.text = text;
            this.lanu = lanu;
            this.rec = rec;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(text.trim())) return;

            GoogleVoiceControl.googleTtsControl(lanu, text, new OkHttpManager.HttpCallBack() {
                @Override
                public void onSuccess(Response response) {
                    FileOutputStream fos = null;
                    try {
                        String text = response.body().string();
                        JSONObject jsonObject = new JSONObject(text);
                        int Code = jsonObject.optInt("Code");
                        if (Code != 0) {//合成失败
                            Logger.error(TAG, "onSuccess: 合成出错" + Code);
                            mHandler.sendEmptyMessage(3);
                        } else {
                            // When Code is 0, Msg holds the audio as Base64 text, decoded here
                            // into the bytes written to the file.
                            byte[] bytes = Base64.decode(jsonObject.optString("Msg"));
                            String tmpPath = Constant.mTmpPath + "play";
                            File file = new File(tmpPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            fos = new FileOutputStream(file.getPath() + "/" + rec + ".mp3");
                            fos.write(bytes);
                            fos.close();
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException | IOException e) {
                        Logger.error(TAG, "onSuccess: 合成异常" + e.getLocalizedMessage());
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(2);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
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
