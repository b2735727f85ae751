/*
 * Screen for one recording that is being copied from a connected device: while the copy runs, live
 * recognition text and translation arrive as EventBus events and are written row by row into a
 * list, and progress and pause state are shown. When the copy-finished event arrives and the
 * WRITE_FILE_END broadcast follows, the WAV file is loaded into a MediaPlayer, long audio is cut
 * into segment files, and the user can re-transcribe the whole file, translate, edit rows or
 * speakers, save or share the text, and hear the translation spoken. Most work runs as numbered
 * messages on mHandler, so live text, line-break timers, timeouts and retries are handled in order
 * on the main thread. The flags isSyncConvert (copy finished) and isConvert (no transcription
 * running) are shared by every path and decide which buttons respond. lyricsArrayList and
 * tran_resultStr hold the recognized rows and the translation that saving, sharing and the exit
 * check compare against the oriRec and oriTran snapshots.
 */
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
import android.widget.RelativeLayout;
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
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.CircleProgressBar;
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
import java.util.Collections;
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
 * Implements the adapter's EditCallBack so taps on a row's speaker, text or body reach
 * editSpeaker, editText and itemClick here; mPresenter translation and TTS results come back
 * through the overridden onSuccess, onError, onTts and onComplete further down.
 */
public class SbcSyncPlayActivity extends BaseActivity implements AudioInfoRecyclerAdapter.EditCallBack {

    final String TAG = "SbcSyncPlayActivity";

    @BindView(R.id.tv_original)
    TextView tvOriginal;
    @BindView(R.id.img_setting)
    ImageView imgSetting;
    @BindView(R.id.tv_translation)
    TextView tvTranslation;
    @BindView(R.id.img_save)
    ImageView imgSave;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_again)
    ImageView imgAgain;
    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.img_edit)
    ImageView imgEdit;
    @BindView(R.id.record_name)
    TextView recordName;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.sb_program_play)
    SeekBar sbProgramPlay;
    @BindView(R.id.tv_time_play)
    TextView tvTimePlay;
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.img_record)
    ImageView imgRecord;
    @BindView(R.id.tran_edit_result)
    EditText tranEditResult;
    @BindView(R.id.rec_text)
    EditText recText;
    @BindView(R.id.img_tts)
    ImageView imgTts;
    @BindView(R.id.list_view_layout)
    LinearLayout listViewLayout;
    @BindView(R.id.log_layout)
    LinearLayout logLayout;
    @BindView(R.id.tran_layout)
    LinearLayout tranLayout;
    @BindView(R.id.modify_et)
    EditText modifyEt;
    @BindView(R.id.edit_sure)
    Button editSure;
    @BindView(R.id.modify_linear)
    LinearLayout modifyLinear;
    @BindView(R.id.play_layout)
    LinearLayout playLayout;
    @BindView(R.id.sync_pro_layout)
    RelativeLayout syncProLayout;
    @BindView(R.id.result_log)
    TextView resultLog;
    @BindView(R.id.sync_img)
    ImageView syncImg;
    @BindView(R.id.sync_pro)
    CircleProgressBar syncPro;
    @BindView(R.id.tv_sync_pro)
    TextView tvSyncPro;

    /**
     * Kept as a field so anonymous listeners, dialogs and the Timer task can show toasts and look
     * up services without qualifying the outer class.
     */
    private Context mContext = this;
    //识别语言
    private String[] recLangs;
    //翻译语言
    private String[] tranLangs;
    /**
     * Parallel to tranLangs: the name at index to is shown to the user, and the value at the same
     * index is sent to mPresenter as the target language for translation and TTS.
     */
    private String[] tranLangValue;
    /**
     * SheetDialog lists the language names for the settings dialog, and its picks flow back
     * through recListener and tranListener.
     */
    private SheetDialog sheetDialog;
    private TranDialog tranDialog;
    private SelectPeopleDialog selectPeopleDialog;
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageDialog;
    /**
     * Translation shown in tranEditResult; every new translation pass replaces it with a fresh
     * builder before results are appended, so stale text from an earlier pass is not mixed in.
     */
    private StringBuilder tran_resultStr = new StringBuilder();
    private AudioInfoRecyclerAdapter audioInfoAdapter;
    //播放音频地址
    private String syncPath;
    /**
     * 切割语音
     */
    private int cutPosition = 0;
    /**
     * Synchronized because the cutFile thread appends paths while the main thread reads the size
     * in message 7 and the paths in messages 1 and 4.
     */
    private List<String> cutAudioArray; //切割音频数组
    /**
     * Speaker name of the row whose speaker was tapped; modifySpeaker renames every row carrying
     * this name.
     */
    private String oldSpeaker;
    /**
     * Indexes into recLangs and tranLangs/tranLangValue, loaded from preferences in initView and
     * stored back when the settings dialog is confirmed.
     */
    private int from = 0, to = 0;
    /**
     * isEdit is true while row editing is open and blocks save, share and re-transcription;
     * isConvert is false while a file transcription is running and true once it ends, fails or
     * times out.
     */
    private boolean isEdit, isConvert = false;
    /**
     * Becomes true once when the copy-finished event 14 arrives; before that the settings, TTS and
     * speaker actions are refused and back asks to stop the copy instead of saving.
     */
    private boolean isSyncConvert = false;
    private boolean isTran;  //是否需要翻译
    /**
     * Whether to ask for a speaker count before transcription; the speaker dialog can switch it
     * off when the user picks no speaker separation.
     */
    private boolean isPeopleRec;
    //同步文件
    private SyncBean mSyncBean;
    //说话人数
    private int speakNum = 0;
    /**
     * Translation text kept as a prefix when a live segment longer than 200 characters resets
     * tranMap, so message 11 can rebuild the display as prefix plus the sorted results.
     */
    private String tranTempString = "";
    /**
     * Translation pieces keyed by item number; TreeMap iterates keys in ascending order, so pieces
     * arriving as item 2 then item 0 are shown as piece 0 followed by piece 2.
     */
    private TreeMap<Integer, String> tranMap = new TreeMap<>();
    /**
     * errorCount counts file-transcription retries in message 400, error_count counts recognizer
     * network errors in message 4; each is reset to 0 when its limit is reached.
     */
    private int errorCount = 0;
    private int error_count = 0;
    /**
     * Toggles between 0 and 1 each time message 3 runs, so the status line alternates visible and
     * invisible once per second.
     */
    private int converting = 0;
    /**
     * Main-thread state machine for this screen; codes include 2 for the playback ticker, 3 for
     * the blinking status line, 1001 and 1002 for live recognition text, 1003 and 1004 for
     * line-break timers, 400, 401 and 500 for file-transcription errors, retry and timeout, and 11
     * to 14 for translation results.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Delayed messages such as the one-second blink or the four-second line break can
            // still fire while the activity is closing; they are dropped here instead of touching
            // views that are going away.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Posted 80 seconds after a file transcription is started and removed when upload
                // progress or an error arrives, so it only fires if the request went silent; it
                // marks the run finished and stops the recognizer.
                case 500:
                    //转写超时
                    isConvert = true;
                    mHandler.removeMessages(3);
                    proLoadingDialog.dismissDialog();
                    Tool.showToast(mContext, getString(R.string.translation_timout));
                    Log.e("SbcSyncPlayActivity", "handleMessage: 转写超时");
                    //停止识别
                    AsrManager.getInstance().stopSibichiAudioAsr();
                    break;
                // File-transcription failure. After the copy has finished, the first two failures
                // each increment errorCount and retry through message 401 half a second later; a
                // third failure finds errorCount at 2, gives up, resets the count and shows
                // msg.obj or a generic error. Before the copy has finished, the screen is closed.
                case 400:
                    if (isSyncConvert) {
                        if (errorCount >= 2) {
                            isConvert = true;
                            proLoadingDialog.dismissDialog();
                            errorCount = 0;
                            resultLog.setVisibility(View.VISIBLE);
                            if (msg.obj != null) {
                                resultLog.setText((String) msg.obj);
                            }
                            else {
                                resultLog.setText(getString(R.string.transfer_error));
                            }
                        } else {
                            errorCount++;
                            if (!proLoadingDialog.isShowing()) {
                                proLoadingDialog.setKeyDown(true);
                                proLoadingDialog.showDialog(getString(R.string.loading_init));
                                // Pressing back on the progress dialog cancels the retry: the
                                // pending 80-second timeout is removed and the recognizer is
                                // stopped, which the error path then reports.
                                proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                                    @Override
                                    public void onKeyDownClick() {
                                        //删除停止任务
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
                // Playback ticker: moves the seek bar and time text and highlights the matching
                // row every 50 ms while the player is playing; when playback stops no new tick is
                // posted, so the loop ends by itself.
                case 2:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        sbProgramPlay.setProgress(position);
                        tvTimePlay.setText(FileUtils.toTime(position));
                        updateTextLight(position);
                        // Removing before reposting keeps one tick pending even if playRecord or
                        // the seek bar also posted message 2.
                        mHandler.removeMessages(2);
                        mHandler.sendEmptyMessageDelayed(2, 50);
                    }
                    break;
                // End of one recognizer pass. For split audio it starts the next segment file
                // until cutPosition passes the last one; for a single file, or after the last
                // segment, it marks the run finished and reports whether any text came out.
                case 1:
                    Log.e("SbcSyncPlayActivity", "handleMessage: 转写结束");
                    if (Constant.isLongAudio) {
                        // Example with three segment files: the pass over segment 0 ends,
                        // cutPosition becomes 1 and segment 1 starts; after the pass over segment
                        // 2, cutPosition becomes 3, which is not below the size, so the run is
                        // marked finished.
                        cutPosition++;
                        if (cutPosition < cutAudioArray.size()) {
                            // The running pass is stopped before the next segment file is handed
                            // to the recognizer through inFile.
                            myRecognizer.stop();
                            Logger.error(TAG, "继续转写==position " + cutPosition);
                            if (cutAudioArray.size() > 0) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPosition)));
                            }
                        } else {
                            isConvert = true;
                            mHandler.removeMessages(3);
                            resultLog.setVisibility(View.VISIBLE);
                            // getShareTxt flattens all rows into one text; trimming means rows
                            // with only spaces count as no result.
                            if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                                if (isFinishing()) {
                                    break;
                                }
                                resultLog.setText(getString(R.string.transfer_finished));
                            } else {
                                resultLog.setText(getString(R.string.no_rec_result));
                            }
                            break;
                        }
                        break;
                    } else {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            if (isFinishing()) {
                                break;
                            }
                            resultLog.setText(getString(R.string.transfer_finished));
                            // For an unsplit file the user is offered to save the new text as soon
                            // as the pass ends.
                            convertEnd();
                        } else {
                            resultLog.setText(getString(R.string.no_rec_result));
                        }
                    }
                    break;

                // Fallback end of a pass: with no rows at all it reports no result and stops the
                // blink itself; otherwise it hands over to message 1 so the normal end logic runs.
                case 5:
                    Log.e(TAG, "延迟2分钟没有收到转换结果，默认结束");
                    if (lyricsArrayList.size() == 0) {
                        mHandler.removeMessages(3);
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(getString(R.string.no_rec_result));
                        isConvert = true;
                        break;
                    }
                    mHandler.sendEmptyMessage(1);
                    break;
                // Posted by initCutFile every 200 ms while the player has not reported prepared,
                // so the split decision waits for a known duration.
                case 6:
                    initCutFile();
                    break;
                // Recognizer error with the integer code in msg.obj. A missing code returns before
                // any handling, leaving the status line shown.
                case 4:
                    resultLog.setVisibility(View.VISIBLE);
                    if (msg.obj == null) {
                        return;
                    }
                    Log.e(TAG, "错误码" + msg.obj + "失败次数" + error_count);
                    int error = (int) msg.obj;
                    // Code 2100 ends the run with a no-network message and no retry.
                    if (error == 2100) {
                        isConvert = true;
                        mHandler.removeMessages(3);
                        resultLog.setText(getResources().getString(R.string.no_network));
                    } else if (String.valueOf(error).contains("20")) {
                        error_count++;
                        mHandler.removeMessages(3);
                        if (error_count > 3) {
                            isConvert = true;
                            error_count = 0;
                            resultLog.setText(getResources().getString(R.string.network_instability));
                        } else {
                            // A retry is only attempted while a run is still open; if the run was
                            // already marked finished the error just shows the unstable-network
                            // message.
                            if (!isConvert) {
                                Tool.showToast(mContext, getString(R.string.msg_error));
                                if (Constant.isLongAudio) {
                                    if (cutPosition < cutAudioArray.size()) {
                                        myRecognizer.start(inFile(cutAudioArray.get(cutPosition)));
                                    }
                                } else {
                                    myRecognizer.start(inFile(syncPath));
                                }
                            } else {
                                resultLog.setText(getResources().getString(R.string.network_instability));
                            }
                        }
                    } else if (error == 8001) {
                        myRecognizer.stop();
                        if (Constant.isLongAudio) {
                            if (cutPosition < cutAudioArray.size()) {
                                myRecognizer.start(inFile(cutAudioArray.get(cutPosition)));
                            }
                        } else {
                            myRecognizer.start(inFile(syncPath));
                        }
                    } else {
                        // Any other code ends the run, stops the recognizer through stop2 and
                        // shows a recognition error.
                        isConvert = true;
                        myRecognizer.stop2();
                        mHandler.removeMessages(3);
                        resultLog.setText(getResources().getString(R.string.identify_error));
                    }
                    break;
                // Translation result in the message data: item -1 means the text is appended to
                // the current translation; any other item is stored in tranMap and the whole
                // translation is rebuilt from tranTempString plus all stored pieces in key order.
                case 11:
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    int item = data.getInt("item");
                    if (item != -1) {
                        tran_resultStr = new StringBuilder();
                        if (!TextUtils.isEmpty(tranTempString)) {
                            Log.e(TAG, "handleMessage: 最终结果大于200");
                            tran_resultStr.append(tranTempString);
                        }
                        tranMap.put(item, result);
                        Log.e(TAG, "===============翻译开始排序================");
                        for (int key : tranMap.keySet()) {
                            String value = tranMap.get(key);
                            Log.e(TAG, "key = " + key + "; value =" + value);
                            tran_resultStr.append(value);
                        }
                        Log.e(TAG, "===============翻译结束排序================");
                        tranEditResult.setText(tran_resultStr.toString());
                        // Placing the cursor at the end keeps the newest translated text in view.
                        tranEditResult.setSelection(tranEditResult.getText().toString().length());
                    } else {
                        tran_resultStr.append(result);
                        tranEditResult.setText(tran_resultStr.toString());
                        tranEditResult.setSelection(tranEditResult.getText().toString().length());
                    }
                    break;
                // Same rebuild as message 11 without the tranTempString prefix, and only while no
                // file transcription is running; it also cancels the translation timeout 13 and
                // closes the loading dialog. During a running transcription the result is
                // discarded.
                case 12:
                    if (isConvert) {
                        mHandler.removeMessages(13);
                        loadingDialog.dismiss();
                        Bundle data2 = msg.getData();
                        String result2 = data2.getString("result");
                        int item2 = data2.getInt("item");
                        if (item2 != -1) {
                            tran_resultStr = new StringBuilder();
                            tranMap.put(item2, result2);
                            Log.e(TAG, "===============翻译开始排序================");
                            for (int key : tranMap.keySet()) {
                                String value = tranMap.get(key);
                                Log.e(TAG, "key = " + key + "; value =" + value);
                                tran_resultStr.append(value);
                            }
                            Log.e(TAG, "===============翻译结束排序================");
                            tranEditResult.setText(tran_resultStr.toString());
                            tranEditResult.setSelection(tranEditResult.getText().toString().length());
                        } else {
                            tran_resultStr.append(result2);
                            tranEditResult.setText(tran_resultStr.toString());
                            tranEditResult.setSelection(tranEditResult.getText().toString().length());
                        }
                    } else {
                        Logger.error(TAG, "handleMessage: 重新转写，不显示翻译结果");
                    }
                    break;
                // Translation timed out: the user is told and the loading dialog closes; any later
                // result still arrives through the normal result paths.
                case 13:
                    Tool.showToast(mContext, getString(R.string.tran_timeout));
                    Logger.error(TAG, "handleMessage: 翻译超时");
                    loadingDialog.dismiss();
                    break;
                // Translation failed: the loading dialog closes, the pending timeout 13 is removed
                // and an error toast is shown.
                case 14:
                    loadingDialog.dismiss();
                    mHandler.removeMessages(13);
                    Tool.showToast(getString(R.string.tran_error));
                    break;
                // Interim live text for the current row: the row shows the committed text in
                // stringBuilder followed by this partial text, and the next partial text replaces
                // the partial part. Empty text is ignored.
                case 1001:
                    String str = (String) msg.obj;
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    Logger.error(TAG, "handleMessage: ==1001==" + str);
                    String all = stringBuilder.toString() + str;
                    Log.e(TAG, "handleMessage: " + all);
                    // Live text always writes into the last row, so an empty row is created when
                    // the list is empty.
                    if (lyricsArrayList.size() == 0) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                    }
                    String txt = lyricsArrayList.get(lyricsArrayList.size() - 1).txt;
                    Logger.error(TAG, "handleMessage: ==txt==" + txt + "\n换行" + newline);
                    // When the 15-second line timer has fired but the current row is still empty,
                    // the flag is cleared and the timer restarted, so a fresh row is not ended by
                    // the first final result that arrives.
                    if (newline) {
                        if (TextUtils.isEmpty(txt)) {
                            newline = false;
                            Log.e(TAG, "handleMessage: 40秒强制换行");
                            mHandler.removeMessages(1004);
                            mHandler.sendEmptyMessageDelayed(1004, 15000);
                        }
                    }
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(all, 0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // Each piece of text pushes the four-second silence break back; message 1003
                    // only runs after four seconds without new text.
                    mHandler.removeMessages(1003);
                    //4秒后无数据换行
                    mHandler.sendEmptyMessageDelayed(1003, 4000);
                    break;
                // Final live text for a segment. Segments that are only a comma or full stop in
                // Latin or Chinese form are skipped. After the copy has finished with translation
                // on, the segment is also sent for translation.
                case 1002:
                    String str2 = (String) msg.obj;
                    Logger.error(TAG, "handleMessage:==1002== " + str2);
                    if (str2.equals(",") || str2.equals(".")
                            || str2.equals("，") || str2.equals("。")) {
                        return;
                    }
                    if (isSyncConvert && isTran) {
                        // A segment longer than 200 characters saves the current translation as
                        // tranTempString and starts an empty tranMap, so the result is shown after
                        // the existing text; shorter segments clear the prefix.
                        if (str2.length() > 200) {
                            tranTempString = tran_resultStr.toString();
                            tranMap = new TreeMap<>();
                        } else {
                            tranTempString = "";
                        }
                        //翻译
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from),
                                tranLangValue[to], str2);
                    }
                    // The final segment becomes part of the committed text, so later interim text
                    // in message 1001 is shown after it.
                    stringBuilder.append(str2);

                    Logger.error(TAG, "handleMessage: ==1002==" + str2);
                    lyricsArrayList.set(lyricsArrayList.size() - 1, new Lyrics(stringBuilder.toString(), 0, 0, ""));
                    audioInfoAdapter.notify(lyricsArrayList);
                    scrollListView();
                    // When the 15-second timer has fired, this final segment closes the row: a new
                    // empty row starts, the committed text is reset and the timer restarts.
                    // Otherwise the four-second silence break is rearmed.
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
                        //4秒后无数据换行
                        mHandler.sendEmptyMessageDelayed(1003, 4000);
                    }
                    break;
                // Four seconds without live text: if the current row holds committed text, a new
                // empty row is started so the next speech begins on its own line; an empty row is
                // reused.
                case 1003:
                    Logger.error(TAG, "handleMessage: ==1003==" + stringBuilder.toString());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        lyricsArrayList.add(new Lyrics("", 0, 0, ""));
                        stringBuilder = new StringBuilder();
                    }
                    scrollListView();
                    break;
                // Fires 15 seconds after a row was started; the next final segment in message 1002
                // then forces a new row.
                case 1004:
                    newline = true;
                    break;
                // Waits for the cutFile thread: msg.obj holds the expected number of segment
                // files, and the message repeats every 200 ms until cutAudioArray reaches that
                // size, then the loading dialog is closed.
                case 7:
                    int count = (int) msg.obj;
                    Logger.error(TAG, "handleMessage: 判断切割文件" + cutAudioArray.size() + "===" + count);
                    if (cutAudioArray.size() == count) {
                        loadingDialog.dismiss();
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 7;
                        msg1.obj = count;
                        mHandler.sendMessageDelayed(msg1, 200);
                    }
                    break;
                //录音文件转文字
                case 401:
                    mHandler.sendEmptyMessageDelayed(500, 80000);
                    Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT,
                            speakNum, syncPath, from));
                    break;
                // Each arrival moves the end-of-pass message 1 to 10 seconds later, so the pass is
                // treated as finished 10 seconds after the last such message.
                case 1006:
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 10000);
                    break;
                // Blinks the status line once per second until another path removes message 3; the
                // remove before the post keeps a single blink cycle running.
                case 3:
                    //转写中提示闪烁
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
        }
    };
    /**
     * JSON copy of the rows under mJsonPath, written beside the plain text at syncTxt when saving.
     */
    private String lyricsFilePath;
    /**
     * Rows shown by the adapter; live text writes to the last row. The list is replaced as a whole
     * when a resumed copy is restored and when a file transcription returns its final list.
     */
    private ArrayList<Lyrics> lyricsArrayList = new ArrayList<>();
    /**
     * Committed live text of the row being filled; message 1001 shows it before the interim text,
     * and it is reset whenever a new row starts.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Recognized and translated text as last saved or as it stood when the copy finished;
     * finishActivity compares the current text against these to decide whether to ask about
     * saving.
     */
    private String oriRec = "", oriTran = "";
    private String syncTxt;
    /**
     * Index of the highlighted row during playback, -1 before any row is highlighted;
     * updateTextLight only redraws when the row changes.
     */
    private int positionTag = -1;
    /**
     * Marks the confirmation dialog as the save-on-exit prompt, so showMsgDialog saves and closes
     * instead of starting a new transcription.
     */
    private boolean isSave;
    /**
     * isSpeak is true while a segment TTS file is playing; isPrepared is set when the recording
     * has been prepared and lets initCutFile tell waiting apart from an unplayable file.
     */
    private boolean isSpeak;
    private boolean isPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags let the screen show and turn on over the lock screen and stay on during
        // a long copy.
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setFitsSystemWindows(true);
        //锁屏时显示并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //禁止自动锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sync_play_p);
        // The stored translation flag is reset when the screen opens and again in onDestroy.
        SharedPreferencesUtils.saveRecTran(false);
        // Views must be bound before initView uses them, and EventBus registration must come
        // before events for this screen can be delivered.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initView();
        initReceiver();
    }

    /**
     * Listens for device disconnect, the end of writing the copied file, and the request to close
     * the screen; the receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("conn_disDevice");
        intentFilter.addAction("com.caltadex.philips.vtr5102.WRITE_FILE_END");
        intentFilter.addAction("com.caltadex.philips.vtr5102.FINISH_PLAY");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Creates the presenter, dialogs and recognizer, restores state from the SyncBean extra,
     * builds the list and applies stored language and translation settings, then starts the
     * blinking status line while the copy runs.
     */
    private void initView() {
        mPresenter = new TranPresenter(this);
        sheetDialog = new SheetDialog(this);
        tranDialog = new TranDialog(this);
        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageShowDialog(this);
        selectPeopleDialog = new SelectPeopleDialog(this);
        proLoadingDialog = new ProLoadingDialog(this);
        // The recognizer listener is given mHandler, so recognizer callbacks reach this screen as
        // messages on it.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(mHandler, false);
        //初始化识别
        myRecognizer = new MyRecognizer(this, listener);
        mSyncBean = (SyncBean) getIntent().getSerializableExtra("syncFileBean");
        // Without the bean nothing can be set up, so the screen closes and the rest of the setup
        // is skipped.
        if (mSyncBean == null) {
            finish();
            return;
        }
        // All three paths come from the bean's file name; for a name rec1, syncPath ends in
        // /rec1.wav and both text paths end in rec1.txt under different folders.
        syncPath = Constant.mSyncAudioPath + "/" + mSyncBean.getFileName() + ".wav";
        syncTxt = Constant.mLocalPath + mSyncBean.getFileName() + ".txt";
        lyricsFilePath = Constant.mJsonPath + mSyncBean.getFileName() + ".txt";
        recordName.setText(mSyncBean.getFileName());
        // A resumed copy brings back earlier results: the rows are parsed from JSON when the
        // stored text contains braces, and the last row's text seeds stringBuilder so new live
        // text continues that row. Stored translation text is shown and kept in tran_resultStr.
        if (mSyncBean.isDisPause() && mSyncBean.getDisBean() != null) {
            String disIdStr = mSyncBean.getDisBean().getRecText();
            String tranStr = mSyncBean.getDisBean().getTranText();
            Logger.error(TAG, "initData: 断点上传");
            if (!TextUtils.isEmpty(disIdStr) && disIdStr.contains("{") && disIdStr.contains("}")) {
                Logger.error(TAG, "initData: 断点有识别结果:" + disIdStr);
                lyricsArrayList = new Gson().fromJson(disIdStr, new TypeToken<List<Lyrics>>() {
                }.getType());
                Logger.error(TAG, "initData: 识别内容" + FileUtils.getShareTxt(lyricsArrayList));
                if (lyricsArrayList.size() > 0)
                    stringBuilder.append(lyricsArrayList.get(lyricsArrayList.size() - 1).txt);
                Logger.error(TAG, "initView: " + stringBuilder.toString());
                if (!TextUtils.isEmpty(tranStr)) {
                    tranEditResult.setText(tranStr);
                    tran_resultStr.append(tranStr);
                }
            } else {
                // A fresh copy starts with one empty row for live text to fill.
                stringBuilder = new StringBuilder();
                lyricsArrayList.add(new Lyrics("", 0, 0, ""));
            }
        } else {
            stringBuilder = new StringBuilder();
            lyricsArrayList.add(new Lyrics("", 0, 0, ""));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listview.setLayoutManager(layoutManager);
        audioInfoAdapter = new AudioInfoRecyclerAdapter(this, lyricsArrayList);
        audioInfoAdapter.setEditCallBack(this);
        listview.setAdapter(audioInfoAdapter);
        scrollListView();
        recLangs = getResources().getStringArray(R.array.rec_language);
        tranLangs = getResources().getStringArray(R.array.gen_language);
        tranLangValue = getResources().getStringArray(R.array.tran_lang_value);
        from = SharedPreferencesUtils.getFromLan();
        to = SharedPreferencesUtils.getRecToLan();
        // Clamps a stored recognition index that is beyond the list; for example, index 7 with
        // five languages becomes 4. The translation index is used as stored.
        from = from > recLangs.length - 1 ? recLangs.length - 1 : from;
        tvOriginal.setText(recLangs[from]);
        tvTranslation.setText(tranLangs[to]);
        tranDialog.setRecText(recLangs[from]);
        tranDialog.setTranText(tranLangs[to]);
        isTran = SharedPreferencesUtils.getRecTran();
        isPeopleRec = SharedPreferencesUtils.getPeopleRec();
        tranDialog.setTranCheck(isTran);
        if (isTran) {
            tranLayout.setVisibility(View.VISIBLE);
        } else {
            tranLayout.setVisibility(View.GONE);
        }
        resultLog.setVisibility(View.VISIBLE);
        resultLog.setText(R.string.is_syncing);
        // Starts the one-second blink of the syncing message; the seek bar stays disabled until
        // the player reports it is prepared.
        mHandler.sendEmptyMessage(3);
        sbProgramPlay.setEnabled(false);
    }

    private void scrollListView() {
        // Guards the scroll against an empty list, where size minus one would be -1.
        if (lyricsArrayList.size() == 0) {
            return;
        }
        listview.smoothScrollToPosition(lyricsArrayList.size() - 1);
    }


    /**
     * 切割语音
     */
    private void initCutFile() {
        //音频时长多长需要切分
        if (mediaPlayer == null || duration == 0) {
            // Without a prepared player or with duration 0, the split decision cannot be made:
            // while preparation is pending it retries through message 6 every 200 ms; after
            // preparation with no duration it reports that there is nothing to transcribe.
            if (!isPrepared) {
                Logger.error(TAG, "handleMessage: 还未准备播放");
                mHandler.sendEmptyMessageDelayed(6, 200);
            } else {
                resultLog.setText(getString(R.string.no_tran_txt));
                Tool.showToast(mContext, getString(R.string.no_tran_txt));
            }
        } else {
            // Duration is converted to whole seconds. Audio longer than Constant._TIME is split:
            // count full segments of Constant.CUT_TIME seconds plus one shorter segment for the
            // remainder. With CUT_TIME taken as 60 for example, 125 seconds gives count 2 and last
            // 5, cut as 0 to 60, 60 to 120 and 120 to 125.
            long t = (duration / 1000);
            if (t > Constant._TIME) {
                Constant.isLongAudio = true;
                // A new synchronized list per split replaces any earlier one; cutFile adds to it
                // from its own thread.
                cutAudioArray = Collections.synchronizedList(new ArrayList<String>());
                long last; //最后一段音频长度
                int count; //需要切割分段数

                last = t % Constant.CUT_TIME;
                count = (int) (t / Constant.CUT_TIME); //获取切割文件分段数

                //创建主目录
                File fileMain = new File(Constant.mTmpPath);
                if (!fileMain.exists()) {
                    fileMain.mkdirs();
                }
                //切割文件
                cutFile thread = new cutFile(count, (int) t, last);
                thread.start();
                // Adds the remainder segment so message 7 waits for every file; in the 125-second
                // example it waits for 3 paths.
                if (last != 0) {
                    count += 1;
                }
                Message msg = new Message();
                msg.what = 7;
                msg.obj = count;
                mHandler.sendMessageDelayed(msg, 200);

            } else {
                // Shorter audio is transcribed as one file, and messages 1 and 4 take the unsplit
                // paths.
                Constant.isLongAudio = false;
            }
        }
    }

    /**
     * 开始转写
     */
    private void toSetTranFile() {
        // Transcription needs a network; without one the user is told and nothing starts.
        if (Tool.isNetworkConnected(mContext)) {
            if (isPeopleRec) {
                // With speaker separation on, the transcription starts only after the user
                // confirms a speaker count; choosing no separation turns isPeopleRec off for later
                // runs.
                selectPeopleDialog.showPeopleDialog(new SelectPeopleDialog.OnSelectPeopleCallBack() {
                    @Override
                    public void onSureClick(int num, boolean isNoPeople) {
                        isPeopleRec = !isNoPeople;
                        SbcSyncPlayActivity.this.speakNum = num;
                        Log.e(TAG, "onSureClick: ====" + isPeopleRec + speakNum);
                        startTranFile();
                    }

                    @Override
                    public void onCancelClick() {
                        isSyncConvert = true;
                    }
                });
            } else {
                // Without separation the request is made for one speaker.
                speakNum = 1;
                startTranFile();
            }
        } else {
            Tool.showToast(mContext, getString(R.string.no_network));
            resultLog.setVisibility(View.VISIBLE);
            resultLog.setText(getString(R.string.no_network));
        }
    }

    /**
     * Starts a fresh transcription of the whole file: clears earlier rows and translation, marks a
     * run as open and, when authorization is in place, shows progress, arms the 80-second timeout
     * 500 and posts the START_AUDIO_TXT event. Without authorization only the TO_AUTH broadcast is
     * sent.
     */
    private void startTranFile() {
        stopTts();
        closeSoftInput();
        oriTran = "";
        // Focus is taken by the translation box and then made unfocusable, which moves focus off
        // any editing field and locks the translation text while the run is open.
        tranEditResult.requestFocus();
        tranEditResult.setFocusable(false);
        tranEditResult.setFocusableInTouchMode(false);
        stringBuilder = new StringBuilder();
        tran_resultStr = new StringBuilder();
        tranMap = new TreeMap<>();
        // A leftover end-of-pass message from an earlier run would otherwise mark this run
        // finished.
        mHandler.removeMessages(1);
        lyricsArrayList.clear();
        audioInfoAdapter.notify(lyricsArrayList);
        // Set before the request so a late result from the previous run shown through message 12
        // is discarded.
        isConvert = false;
        if (Constant.haveAuth) {
            proLoadingDialog.setKeyDown(true);
            proLoadingDialog.showDialog(getString(R.string.loading_init));
            proLoadingDialog.setOnKeyDownListener(new ProLoadingDialog.OnKeyDownListener() {
                @Override
                public void onKeyDownClick() {
                    //删除停止任务
                    mHandler.removeMessages(500);
                    AsrManager.getInstance().stopSibichiAudioAsr();
                }
            });
            mHandler.sendEmptyMessageDelayed(500, 80000);
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.START_AUDIO_TXT,
                    speakNum, syncPath, from));
        } else {
            Intent intent = new Intent("com.caltadex.philips.vtr5102.TO_AUTH");
            sendBroadcast(intent);
        }
    }

    //构建文件识别参数
    private Map<String, Object> inFile(String fileName) {
        // Builds the recognizer parameters for one file; LinkedHashMap keeps them in insertion
        // order. The pid is chosen from the recognition language index: 0, 1 and 2 each have their
        // own value and any other index shares one. Calling it also shows the transferring text,
        // starts the blink and marks a run as open.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("vad", "dnn");
        params.put("decoder", 0);
        if (from == 0) {
            params.put("pid", 15372);
        } else if (from == 1) {
            params.put("pid", 17372);
        } else if (from == 2) {
            params.put("pid", 18372);
        } else {
            params.put("pid", 16372);
        }
        params.put("vad.endpoint-timeout", 0);
        params.put("disable-punctuation", false);
        params.put("infile", fileName);
        resultLog.setText(getString(R.string.transferring));
        mHandler.sendEmptyMessage(3);
        isConvert = false;
        return params;
    }

    /**
     * 转写回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recTranStatus(Event.RecTranEvent event) {
        // Results of the file transcription started by startTranFile or message 401, delivered on
        // the main thread.
        switch (event.status) {
            case BACK_START_AUDIO_TXT_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                break;
            // Upload progress proves the request is alive, so the 80-second timeout is removed; at
            // 100 percent the dialog switches to the transferring text and back no longer cancels
            // it.
            case BACK_UPLOAD_AUDIO_FILE_PROGRESS:
                proLoadingDialog.setProgress(event.pro);
                mHandler.removeMessages(500);
                if (event.pro == 100) {
                    proLoadingDialog.setKeyDown(false);
                    proLoadingDialog.showDialog(getString(R.string.transferring));
                }
                break;
            // Final result: the event's list replaces lyricsArrayList and is passed to the
            // adapter, and the run is marked finished.
            case BACK_AUDIO_LASTRESULT:
                //UI显示
                proLoadingDialog.dismissDialog();
                isConvert = true;
                lyricsArrayList = event.mList;
                for (int i = 0; i < lyricsArrayList.size(); i++) {
                    Logger.error(TAG, "getResult--> " + lyricsArrayList.get(i).toString());
                }
                audioInfoAdapter.notify(lyricsArrayList);
                resultLog.setVisibility(View.VISIBLE);
                Logger.error(TAG, "handleMessage: 思必驰转写结束");
                String result = FileUtils.getShareTxt(lyricsArrayList);
                if (!TextUtils.isEmpty(result)) {
                    if (isFinishing()) {
                        return;
                    }
                    resultLog.setText(getString(R.string.transfer_finished));
                } else {
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                // With translation on, the whole recognized text is translated in one request once
                // the run ends.
                if (isTran && !TextUtils.isEmpty(result)) {
                    loadingDialog.showLoading(getString(R.string.loading));
                    //翻译
                    mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from),
                            tranLangValue[to], FileUtils.getShareTxt(lyricsArrayList));
                }
                break;
            // Error arrives as JSON with errId and error. Authorization errors clear haveAuth and
            // end without retry, and 72150 or error 401 also re-runs authorization with the stored
            // address; cancellation and one network code end the run with a status text; other
            // codes, and text that is not valid JSON, fall through to message 400 with an optional
            // message.
            case BACK_AUDIO_ERROR:
                Logger.error(TAG, "recTranStatus:转写异常 " + event.result);
                mHandler.removeMessages(500);
                Message msg = new Message();
                try {
                    JSONObject jsonObject1 = new JSONObject(event.result);
                    String errId = jsonObject1.getString("errId");
                    String error = jsonObject1.getString("error");
                    if (errId.equals("70629")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.auth_error));
                        msg.obj = getString(R.string.auth_error);
                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        return;
                    } else if (errId.equals("72150") || error.equals("401")) {
                        isConvert = true;
                        Tool.showToast(mContext, getString(R.string.transfer_error2));
                        msg.obj = getString(R.string.transfer_error2);
                        String mac = SharedPreferencesUtils.getAuthMac();
                        Constant.haveAuth = false;
                        proLoadingDialog.dismissDialog();
                        if (!TextUtils.isEmpty(mac)) {
                            MyApplication.getInstance().auth(mac);
                        }
                        return;
                    } else if (errId.equals("074143")) {
                        if (!TextUtils.isEmpty(error)) {
                            isConvert = true;
                            Tool.showLengthToast(mContext, error);
                            msg.obj = error;
                            proLoadingDialog.dismissDialog();
                            //停止识别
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
                    } else if (errId.equals("70911")) {
                        isConvert = true;
                        proLoadingDialog.dismissDialog();
                        resultLog.setVisibility(View.VISIBLE);
                        resultLog.setText(R.string.network_instability);
                        Tool.showToast(this, getString(R.string.network_instability) + errId);

                        return;
                    } else {
                        Tool.showLengthToast(mContext, getString(R.string.network_instability2) + errId);
                        Tool.showLengthToast(mContext, error);
                        msg.obj = getString(R.string.network_instability2) + errId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.what = 400;
                mHandler.sendMessage(msg);
                break;
            // Recognition error without details: message 400 retries or gives up and shows its
            // generic text.
            case BACK_REC_ERROR:
                mHandler.sendEmptyMessage(400);
                break;
        }
    }

    @OnClick({R.id.img_back, R.id.img_setting, R.id.img_save, R.id.img_share, R.id.img_again,
            R.id.img_edit, R.id.img_record, R.id.img_tts, R.id.edit_sure, R.id.sync_pro, R.id.sync_img})
    public void onViewClicked(View view) {
        // Dispatch for the header, tool bar, playback and copy-control buttons bound in the
        // annotation.
        switch (view.getId()) {
            // Settings only open after the copy has finished; the recognition language can only be
            // changed while no transcription is running, because the running pass uses it.
            case R.id.img_setting:
                if (!isSyncConvert) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                tranDialog.showDialog(getString(R.string.transfer_setting), true, new TranDialog.LangCallBack() {

                    @Override
                    public void onLangClick(int position) {
                        if (position == 0) {//识别
                            if (isConvert) {
                                sheetDialog.show(getString(R.string.rec_lang), recLangs, recListener);
                            } else {
                                Tool.showToast(mContext, getString(R.string.transferring));
                            }
                        } else {
                            //翻译
                            Logger.error(TAG, "onLangClick: 翻译");
                            sheetDialog.show(getString(R.string.translation_lang), tranLangs, tranListener);
                        }
                    }

                    @Override
                    public void onSureClick(String recLan, String tranLan, boolean isShare, boolean isTra) {
                        // The dialog returns language names, which are turned back into indexes
                        // within recLangs and tranLangs.
                        int fromLan = Tool.getLangValue(recLangs, recLan);
                        int toLan = Tool.getLangValue(tranLangs, tranLan);
                        Logger.error(TAG, "onSureClick: " + fromLan + "===" + toLan);
                        isTran = isTra;
                        isPeopleRec = isShare;
                        if (isConvert) {
                            stopTts();
                            //转写完成再翻译
                            if ((!TextUtils.isEmpty(oriRec) && TextUtils.isEmpty(oriTran) && isTran) || (isTran && to != toLan)) {
                                // from and to are set here for the new translation, and again
                                // below for every choice, so a language picked without a new
                                // translation is still kept.
                                from = fromLan;
                                to = toLan;
                                tran_resultStr = new StringBuilder();
                                loadingDialog.showLoading(getString(R.string.loading));
                                tranMap = new TreeMap<>();
                                //翻译
                                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from),
                                        tranLangValue[to], FileUtils.getShareTxt(lyricsArrayList));
                            }
                        }
                        if (isTran) {
                            tranLayout.setVisibility(View.VISIBLE);
                        } else {
                            tranLayout.setVisibility(View.GONE);
                        }
                        // A translation that existed when the copy finished keeps its panel
                        // visible even with translation switched off.
                        if (!TextUtils.isEmpty(oriTran)) {
                            tranLayout.setVisibility(View.VISIBLE);
                        }
                        tvOriginal.setText(recLan);
                        tvTranslation.setText(tranLan);
                        from = fromLan;
                        to = toLan;
                        SharedPreferencesUtils.fromLan(from);
                        SharedPreferencesUtils.recToLan(to);
                    }
                });
                break;
            case R.id.img_save:
                // Save and share need a finished run, no open edit and some recognized text after
                // trimming.
                if (isConvert) {
                    if (isEdit) {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                    } else {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            saveAllTxt();
                            Tool.showToast(mContext, getString(R.string.save_success));
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    }
                }
                break;
            case R.id.img_share:
                if (isConvert) {
                    if (isEdit) {
                        Tool.showToast(mContext, getString(R.string.is_edit_str));
                    } else {
                        if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                            // The text file is rewritten first, so the shared file holds the
                            // current rows and translation.
                            saveAllTxt();
                            Tool.shareTxtFile(mContext, new File(syncTxt));
                        } else {
                            Tool.showToast(mContext, getString(R.string.no_transfer_content));
                        }
                    }
                }
                break;
            case R.id.img_again:
                //重新转写
                if (isEdit) {
                    Tool.showToast(mContext, getString(R.string.is_edit_str));
                } else {
                    toSetTranFile();
                }
                break;
            case R.id.edit_sure:
                saveEditContent();
                break;
            case R.id.img_edit:
                //进入编辑模式，停止TTS
                if (isConvert) {
                    stopTts();
                    Logger.error(TAG, "onViewClicked: 编辑");
                    String src = FileUtils.getShareTxt(lyricsArrayList);
                    if (!TextUtils.isEmpty(src)) {
                        isEdit = true;
                        editSure.setVisibility(View.VISIBLE);
                        audioInfoAdapter.edit(true);
                        tranEditResult.setFocusable(true);
                        tranEditResult.requestFocus();
                        tranEditResult.setFocusableInTouchMode(true);
                    } else {
                        Tool.showToast(mContext, getString(R.string.no_transfer_content));
                    }
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }
                break;
            case R.id.img_back:
                finishActivity();
                break;
            case R.id.img_record:
                // Toggles playback; starting playback first stops any TTS so two sounds do not
                // overlap.
                if (mediaPlayer.isPlaying()) {
                    pauseRecord();
                } else {
                    stopTts();
                    playRecord();
                }
                break;
            case R.id.img_tts:
                // Speaking the translation needs a finished copy, a finished run, non-empty
                // translation and translation switched on.
                String text4 = tranEditResult.getText().toString().trim();
                if (!isSyncConvert) {
                    Tool.showToast(mContext, getString(R.string.syncing_file));
                    return;
                }
                if (isConvert) {
                    if (TextUtils.isEmpty(text4)) {
                        Tool.showToast(mContext, getString(R.string.no_tran_content));
                        return;
                    }
                    if (!isTran) {
                        Tool.showToast(mContext, getString(R.string.plase_open_tran));
                        return;
                    }
                    stopTts();
                    // Recording playback is paused and the translation box locked before the
                    // request, so it cannot change while speech is prepared.
                    pauseRecord();
                    tranEditResult.setFocusable(false);
                    tranEditResult.setFocusableInTouchMode(false);
                    tranEditResult.requestFocus();
                    stopTts = false;
                    isError = false;
                    //10秒后关闭加载框
                    loadingDialog.showLoading(getString(R.string.loading));
                    // Message 0 closes the loading dialog after 10 seconds if no TTS address has
                    // arrived; onTts removes it on success.
                    playHandler.sendEmptyMessageDelayed(0, 10000);
                    String text3 = tranEditResult.getText().toString();
                    //开始合成下载
                    mPresenter.ttsTextStr(SharedPreferencesUtils.getDeviceName(), tranLangValue[to], text3);
                } else {
                    Tool.showToast(mContext, getString(R.string.transferring));
                }
                break;
            case R.id.sync_img:
            // Only acts while the copy is running: in playStatus 2 the command is sent only when
            // no phone call is active and the network is up; in any other state the same command
            // is sent at once.
            case R.id.sync_pro:
                /**
                 * 继续/暂停同步
                 */
                if (!isSyncConvert) {
                    if (SyncFragment.playStatus == 2) {
                        Logger.error(TAG, "onViewClicked: 继续同步");
                        if (Constant.isPhone) {
                            Tool.showToast(mContext, getString(R.string.wait_phone));
                        } else if (!Constant.isNetwork) {
                            Tool.showToast(mContext, getString(R.string.no_network));
                        } else {
                            sendBtMsg("AE 13 01 00 00 12 00 BF");
                        }
                    } else {
                        Logger.error(TAG, "onViewClicked: 暂停同步");
                        sendBtMsg("AE 13 01 00 00 12 00 BF");
                    }
                }
                break;
        }
    }

    /**
     * 保存编辑内容
     */
    private void saveEditContent() {
        // Leaves edit mode and restores the normal layout. The edited row is updated only if it
        // had text and the edit differs; an edit to empty text also clears the speaker, and with
        // translation on the whole text is translated again or the translation cleared when no
        // text remains.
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
            String edit = modifyEt.getText().toString();
            if (modifyLyrics != null && !TextUtils.isEmpty(modifyLyrics.txt) && !modifyLyrics.txt.equals(edit)) {
                // modifyLyrics is the same object as the list entry, so this changes the row
                // directly; the set call and notify then redraw it.
                modifyLyrics.txt = edit;
                if (TextUtils.isEmpty(modifyLyrics.txt)) {
                    modifyLyrics.speaker = "";
                }
                lyricsArrayList.set(editPosition, modifyLyrics);
                audioInfoAdapter.notify(lyricsArrayList);
                Logger.error(TAG, "onViewClicked--> 修改刷新....");
                //重新开始翻译
                if (isTran) {
                    tran_resultStr = new StringBuilder();
                    tranMap = new TreeMap<>();
                    if (!TextUtils.isEmpty(FileUtils.getShareTxt(lyricsArrayList).trim())) {
                        loadingDialog.showLoading(getString(R.string.loading));
                        mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from),
                                tranLangValue[to], FileUtils.getShareTxt(lyricsArrayList));
                    } else {
                        tranEditResult.setText("");
                    }
                }
            }
            tranEditResult.setFocusable(false);
            tranEditResult.requestFocus();
            tranEditResult.setFocusableInTouchMode(false);
        }
    }

    /**
     * 退出处理
     */
    private void finishActivity() {
        // While the copy runs, back asks whether to stop it and sends the stop command on
        // confirmation; the screen itself closes later when the status event 1302 or a disconnect
        // arrives.
        if (!isSyncConvert) {
            Logger.error(TAG, "onViewClicked: 同步文件中退出界面，停止同步");
            messageDialog.showDialog(getString(R.string.stop_sync_dialog_info), getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    sendBtMsg("AE 13 02 00 00 11 00 BF");
                }

                @Override
                public void doCancel() {

                }
            });
        } else {
            // After the copy, a finished run asks about saving when the text differs from the
            // snapshot, when text appeared where there was none, or when an edit is open; for
            // example, an empty oriRec with rec hello prompts, and unchanged text closes at once.
            String rec = FileUtils.getShareTxt(lyricsArrayList).trim();
            String tran = tranEditResult.getText().toString().trim();
            if (isConvert) {
                if ((!TextUtils.isEmpty(oriRec) && !oriRec.equals(rec)) || (!TextUtils.isEmpty(oriTran) && !oriTran.equals(tran))
                        || (TextUtils.isEmpty(oriRec) && !TextUtils.isEmpty(rec)) || isEdit) {
                    isSave = true;
                    showMsgDialog(getResources().getString(R.string.is_save_tranfile));
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 同步状态刷新同步页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncStatus(Event.RecSendMsg recSendMsg) {
        // Copy state from the device, delivered on the main thread; codes 1001 and 1002 are passed
        // to mHandler so live text is handled in order with the line-break timers.
        switch (recSendMsg.what) {
            case 1302:
                //同步状态
                if (!recSendMsg.msg.equals("32")) {
                    mHandler.removeMessages(3);
                    finish();
                }
                break;
            // Copy finished: handled once thanks to the isSyncConvert guard. The current rows and
            // translation are taken as the unchanged state, progress and blink are hidden, and
            // syncPath switches to the path AudioFileFunc reports; the player is set up later by
            // the WRITE_FILE_END broadcast.
            case 14:
                if (isSyncConvert) {
                    return;
                }
                Logger.error(TAG, "syncStatus: 同步完成，重新初始化播放器和识别引擎");
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                isSyncConvert = true;
                isConvert = true;
                oriRec = FileUtils.getShareTxt(lyricsArrayList).trim();
                oriTran = tranEditResult.getText().toString().trim();
                tvSyncPro.setVisibility(View.GONE);
                resultLog.setVisibility(View.GONE);
                syncProLayout.setVisibility(View.GONE);
                mHandler.removeMessages(3);
                if (TextUtils.isEmpty(oriRec)) {
                    resultLog.setVisibility(View.VISIBLE);
                    resultLog.setText(getString(R.string.no_rec_result));
                }
                syncPath = AudioFileFunc.getSyncWavFilePath();
                Logger.error(TAG, "syncStatus: " + syncPath);
                break;
            // The volume field carries the copy percentage here; a progress event also marks the
            // copy as unfinished.
            case 10:
                //同步进度更新
                tvSyncPro.setVisibility(View.VISIBLE);
                tvSyncPro.setText(recSendMsg.volume + "%");
                syncPro.setProgress(recSendMsg.volume);
                isSyncConvert = false;
                break;
            // Replaces the translation text with the event's text and moves the cursor to its end.
            case 1000:
                tranEditResult.setText(recSendMsg.msg);
                tranEditResult.setSelection(tranEditResult.getText().toString().length());
                break;
            case 1002:
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = recSendMsg.msg;
                mHandler.sendMessage(msg);
                break;
            case 1001:
                Message msg2 = new Message();
                msg2.what = 1001;
                msg2.obj = recSendMsg.msg;
                mHandler.sendMessage(msg2);
                break;
            case 1301:
                Logger.error(TAG, "syncStatus: " + SyncFragment.playStatus);
                // Pending line-break timers are cleared when the copy state changes so a pause
                // does not split a row.
                mHandler.removeMessages(1003);
                mHandler.removeMessages(1004);
                // State 1 shows the pause icon and blinks "syncing". State 2 shows the play icon
                // and the pause message, the call's own during a phone call.
                if (SyncFragment.playStatus == 1) {
                    syncImg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                    resultLog.setText(R.string.is_syncing);
                    mHandler.sendEmptyMessage(3);
                } else if (SyncFragment.playStatus == 2) {
                    syncImg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    if (Constant.isPhone) {
                        resultLog.setText(R.string.phone_pause_sync);
                    } else {
                        resultLog.setText(R.string.sync_pause);
                    }
                    resultLog.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(3);
                }
                break;
        }
    }

    /**
     * Offers to save the text files; skipped while the screen is closing because the dialog needs
     * a live window.
     */
    private void convertEnd() {
        if (isFinishing()) {
            return;
        }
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
     * Length of the recording in milliseconds, set in onPrepared; 0 until then, which initCutFile
     * treats as not ready.
     */
    int duration;

    /**
     * media 播放
     */
    private MediaPlayer mediaPlayer;

    /**
     * Loads the copied WAV for playback. When Constant.isConnected is set, output goes to the
     * voice-call stream on the speaker at 70 percent of its maximum, rounded; a maximum of 7 gives
     * 4.9 and so 5. The 1 << 2 flag is AudioManager.FLAG_PLAY_SOUND. Ends by deciding whether the
     * audio must be split.
     */
    private void initPlay() {
        Logger.error(TAG, "initPlay: 初始化播放器");
        mediaPlayer = new MediaPlayer();
        if (Constant.isConnected) {
            //设置成听筒模式
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            //设置成扬声器外放
            mAudioManager.setSpeakerphoneOn(true);
            //播放模式
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            int call = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            Logger.error(TAG, "initPlayer: 当前通话音量" + mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "最大音量" + call);
            double r = call * 0.7;
            Logger.error(TAG, "initPlayer: 重新设置通话音量" + (int) Math.rint(r));
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) Math.rint(r), 1 << 2);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        // Text from the copy that has no saved text file yet is offered for saving right away.
        if (!TextUtils.isEmpty(oriRec) && !new File(syncTxt).exists()) {
            convertEnd();
        }
        //判断文件是否存在
        File file2 = new File(syncPath);
        // Without the WAV file nothing can be played or transcribed, so the screen closes.
        if (!file2.exists()) {
            Logger.error(TAG, "initPlay: 文件未保存");
            finish();
        } else {
            try {
                mediaPlayer.setDataSource(syncPath);
                mediaPlayer.prepare();
                //监听音频播放错误
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Tool.showToast(mContext, getString(R.string.no_play));
                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                        return false;
                    }
                });
                //监听播放完成的事件，来改变播放和暂停的按钮的显示
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Shows the final position on completion and stops the ticker, leaving the
                        // play icon ready for another start.
                        if (mediaPlayer != null) {
                            long time = mediaPlayer.getCurrentPosition();
                            sbProgramPlay.setProgress((int) time);
                            tvTimePlay.setText(FileUtils.toTime(time));
                        }
                        mHandler.removeMessages(2);
                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    }
                });
                //监听音频是否准备好，如果准备好，那么把文件的时长给改变
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        // Enables seeking only now, with the bar's range set to the duration in
                        // milliseconds, and sets isPrepared for the initCutFile retry loop.
                        isPrepared = true;
                        duration = arg0.getDuration();
                        Logger.error(TAG, "onPrepared: 准备播放" + duration);
                        sbProgramPlay.setMax(duration);
                        sbProgramPlay.setEnabled(true);
                        tvTimeTotal.setText(FileUtils.toTime(duration));
                        sbProgramPlay.setProgress(0);
                        tvTimePlay.setText("00:00:00");
                        imgRecord.setImageResource(R.mipmap.ic_monitor_play);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A player that fails to load leaves isPrepared false, so the initCutFile loop
                // keeps retrying through message 6.
                Tool.showToast(this, "初始化播放器异常");
                Logger.error(TAG, "initPlay: 初始化播放器异常");
            }
        }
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
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Shows the time under the thumb while dragging, before the seek is applied.
                tvTimePlay.setText(Tool.toTime(i));
            }
        });
        initCutFile();
    }

    /**
     * 开始播放
     */
    private void playRecord() {
        // Starts from the current position and restarts the ticker; has no effect without a player
        // or while already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Logger.error(TAG, "playRecord: 开始播放");
            imgRecord.setImageResource(R.mipmap.ic_monitor_pause);
            mediaPlayer.start();
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 暂停播放
     */
    private void pauseRecord() {
        // Pausing also stops the ticker so the seek bar stays at the paused position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgRecord.setImageResource(R.mipmap.ic_monitor_play);
            mHandler.removeMessages(2);
        }
    }

    /**
     * 停止并释放播放器
     */
    private void releaseRecord() {
        // Releases the player and drops the reference so later null checks skip it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mHandler.removeMessages(2);
        }
    }

    public void closeSoftInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so the keyboard closes whichever field has it open.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * proLoadingDialog shows file-transcription progress; myRecognizer runs the segment-by-segment
     * recognition; ttsPlayer plays the TTS address from onTts.
     */
    private ProLoadingDialog proLoadingDialog;
    private MyRecognizer myRecognizer;
    private MediaPlayer ttsPlayer;

    /**
     * Set by message 1004 after 15 seconds on a row; read and cleared by messages 1001 and 1002.
     */
    private boolean newline;

    //编辑位置
    private int editPosition;
    /**
     * Row being edited in modifyEt; saveEditContent writes the edit back into this object at
     * editPosition.
     */
    private Lyrics modifyLyrics;

    @Override
    public void editSpeaker(final int position) {
        // The current name is kept so modifySpeaker can find every row with it once the dialog
        // returns.
        oldSpeaker = lyricsArrayList.get(position).speaker;
        messageDialog.showNameDialog(getString(R.string.update_speaker_info), oldSpeaker, false, new MessageShowDialog.EditCallBack() {
            @Override
            public void doSure(String num) {
                modifySpeaker(position, num);
            }

            @Override
            public void doCancel() {
            }
        });
    }

    @Override
    public void editText(int position) {
        // Opens the single-row editor in edit mode only: the list, settings, status and
        // translation panel are hidden and the row text is fully selected in modifyEt. The
        // keyboard is requested 200 ms later from a Timer thread, after the field has taken focus.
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
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(modifyEt, InputMethodManager.SHOW_FORCED);
                    timer.cancel();
                }
            }, 200);
        }
    }

    /**
     * 修改Speaker
     *
     * @param position
     * @param str
     */
    private void modifySpeaker(int position, String str) {
        //更改说话人
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(oldSpeaker)
                && !str.equals(oldSpeaker)) {
            //刷新识别列表
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                // Renames every row whose speaker equals the old name, not only the tapped one;
                // nothing changes when the new or old name is empty or they are the same. With
                // translation on, the whole text is translated again because speakers are part of
                // it.
                Lyrics lyrics = lyricsArrayList.get(i);
                if (lyrics.speaker.equals(oldSpeaker)) {
                    lyrics.speaker = str;
                    lyricsArrayList.set(i, lyrics);
                }
            }
            audioInfoAdapter.notify(lyricsArrayList);
            if (isTran) {
                tran_resultStr = new StringBuilder();
                tranMap = new TreeMap<>();
                loadingDialog.showLoading(getString(R.string.loading));
                tranEditResult.setText("");
                //翻译
                mPresenter.tranText(SharedPreferencesUtils.getDeviceName(), Tool.getTranValue(from),
                        tranLangValue[to], FileUtils.getShareTxt(lyricsArrayList));
            }
        }
    }

    @Override
    public void itemClick(int position) {
        // Taps are ignored in edit mode so editing does not start playback.
        if (isEdit) {
            return;
        }
        double start = lyricsArrayList.get(position).start;
        double end = lyricsArrayList.get(position).end;
        // Rows with start and end both 0, such as rows from live text, have no timing and cannot
        // be jumped to.
        if (start == 0 && end == 0) {
            return;
        }
        // Start is in seconds; for example 12.34 becomes 12340 ms for seekTo.
        int pos = (int) (start * 1000);
        Logger.error(TAG, "onItemClick--> start:" + pos);
        stopTts();
        //跳转到该句开始位置
        mediaPlayer.seekTo(pos);
        playRecord();
    }

    private void updateTextLight(int time) {
        // Converts milliseconds to seconds rounded to one decimal with a US locale, so the decimal
        // point parses back; 12345 ms becomes 12.3. A row is highlighted when the time falls in
        // its own span or in the gap before the next row; with rows 0 to 2 and 3 to 5, time 2.5
        // keeps row 0 highlighted.
        double v = time;
        DecimalFormat decimalFormat = new DecimalFormat(".0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        v = Double.valueOf(decimalFormat.format(v / 1000));
        if (lyricsArrayList != null) {
            for (int i = 0; i < lyricsArrayList.size(); i++) {
                double start = lyricsArrayList.get(i).start;
                double end = lyricsArrayList.get(i).end;
                if (i + 1 < lyricsArrayList.size()) {
                    double endNext = lyricsArrayList.get(i + 1).start;
                    if (v >= end && v < endNext) {
                        // The adapter is only told when the row changes, so the 50 ms ticker does
                        // not redraw and scroll the list on every tick.
                        if (i != positionTag) {
                            positionTag = i;
                            audioInfoAdapter.updatePosition(i);
                            audioInfoAdapter.moveToPosition(listview, i);
                        }
                        return;
                    }

                }
                if (v >= start && v < end) {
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

    /*****************************************************************播放录音合成******************************************************************************* */

    ActionSheetDialog.OnSheetItemClickListener recListener = new ActionSheetDialog.OnSheetItemClickListener() {
        // The sheet numbers items starting from 1, so which minus 1 is the array index; only the
        // dialog's text changes until it is confirmed.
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
    //合成失败
    private boolean isError;
    //当前播放段落
    private int count = 0;
    //合成语音内容
    private String[] lines;
    private boolean stopTts;
    //合成语音Handler
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    break;
                case 1:
                    // File 0 being ready starts playback from the first line, unless TTS is
                    // already speaking or was stopped.
                    if (!isSpeak && !stopTts) {
                        Logger.error(TAG, "handleMessage: 开启TTS");
                        playHandler.removeMessages(0);
                        File file = new File(Constant.mTmpPath + "play/" + 0 + ".mp3");
                        if (file.exists()) {
                            loadingDialog.dismiss();
                            count = 0;
                            imgTts.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_horn_select));
                            playFile();
                        }
                    }
                    break;
                case 2:
                    //合成异常
                    Logger.error(TAG, "handleMessage: 合成异常");
                    // Several lines can fail; the toast and dialog close happen for the first
                    // failure only, and isError then ends playback in playFile.
                    if (!isError) {
                        loadingDialog.dismiss();
                        Tool.showToast(mContext, getString(R.string.tran_error));
                    }
                    isError = true;
                    break;
                case 4:
                    // End of TTS: stops the file polling, resets the line counter and flags and
                    // redraws the translation in black without the blue line highlight.
                    playHandler.removeMessages(5);
                    loadingDialog.dismissDialog();
                    count = 0;
                    isSpeak = false;
                    stopTts = true;
                    SpannableString spannableString = new SpannableString(tranEditResult.getText().toString());
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext,
                            R.color.black));
                    spannableString.setSpan(span, 0, tranEditResult.getText().toString().length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tranEditResult.setText(spannableString);
                    imgTts.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select_horn));
                    Logger.error(TAG, "handleMessage: 播放结束");
                    break;
                case 5:
                    // Plays the current line's file once it exists and speech is active; otherwise
                    // checks again in one second.
                    File file3 = new File(Constant.mTmpPath + "play/" + count + ".mp3");
                    if (file3.exists()) {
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

    /**
     * Plays the TTS file for line count and highlights that line in blue. The start offset adds
     * each earlier line's length plus one for its line break, and empty lines are skipped by
     * moving count and start on. For lines ab, empty and cd with count 2, start is 3 + 1 = 4, and
     * the span end 7 is cut to the text length 6.
     */
    private void playFile() {
        String text = tranEditResult.getText().toString();
        if (text.length() == 0) {
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
        // Past the last line playback ends through message 4.
        if (count >= lines.length) {
            Logger.error(TAG, "playFile: 结束");
            playHandler.sendEmptyMessage(4);
            return;
        }
        int start = 0;

        for (int i = 0; i < lines.length; i++) {
            if (stopTts) {
                return;
            }
            Logger.error(TAG, "playFile：播放第 " + count);
            if (count == i) {
                Logger.error(TAG, "playFile: " + lines[count] + "\n");
                if (!TextUtils.isEmpty(lines[count].trim())) {
                    if (lines[count].length() + start + 1 <= text.length()) {
                        spannableString.setSpan(span, start, start + lines[count].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        spannableString.setSpan(span, start, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                } else {
                    //空行跳过
                    Log.e(TAG, "playFile: 空内容");
                    start = start + 1;
                    count++;
                }

            } else {
                start = start + lines[i].length() + 1;
            }
        }
        tranEditResult.setText(spannableString);
        // The cursor moves to the end of the highlighted line, or to the end of the text when the
        // line runs past it.
        if (text.length() >= start + 1 + lines[count].length()) {
            tranEditResult.setSelection(lines[count].length() + start + 1);
        } else {
            tranEditResult.setSelection(text.length());
        }


        File fileNew = new File(Constant.mTmpPath + "play");
        if (!fileNew.exists()) {
            fileNew.mkdirs();
        }
        // A missing file for the line starts its synthesis and polls every second through message
        // 5; after a synthesis error or past the last line playback ends instead.
        File file = new File(Constant.mTmpPath + "play/" + count + ".mp3");
        if (!file.exists()) {
            isSpeak = false;
            if (isError) {
                playHandler.sendEmptyMessage(4);
            } else {
                if (count < lines.length) {
                    new GetTTSVoiceThread(playHandler, lines[count], tranLangValue[to], count).start();
                    playHandler.sendEmptyMessageDelayed(5, 1000);
                } else {
                    playHandler.sendEmptyMessage(4);
                    count = 0;
                }
            }
            return;
        }

        // Each line gets a new player; completion and error both release it, move to the next line
        // and call playFile again until the last line ends playback.
        player = new MediaPlayer();
        try {
            if (Constant.isConnected) {
                // With the speaker route set up in initPlay, TTS uses the same voice-call stream
                // as recording playback.
                if (mAudioManager.isSpeakerphoneOn()) {
                    //音频流标识值
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
            }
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
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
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

    MediaPlayer player;

    /**
     * Stops the line player without releasing it and clears isSpeak; callers then post message 4
     * to reset the display.
     */
    private void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                isSpeak = false;
            }
        }
    }

    /**
     * Stops and frees the line player between lines and on destroy; the null reset lets the next
     * line create a new player.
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

    private MyReceiver mReceiver;
    /**
     * Set when the FINISH_PLAY broadcast closes the screen, so onDestroy skips its STOP_VOICE
     * broadcast.
     */
    private boolean isFinish;
    private AudioManager mAudioManager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit logic as the back button, including the stop-copy and
        // save prompts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cuts the recording into segment files on a background thread, appending each path to
     * cutAudioArray once its file is written.
     */
    class cutFile extends Thread {
        String tmpPath;
        int count;
        int time;
        long last;

        public cutFile(int count, int time, long last) {
            this.count = count;
            this.time = time;
            this.last = last;
        }

        @Override
        public void run() {
            super.run();
            // Segment i covers CUT_TIME times i to CUT_TIME times i plus one seconds and is
            // written under mTmpPath with suffix _i.wav.
            for (int i = 0; i < count; i++) {
                tmpPath = Constant.mTmpPath + "_" + i + ".wav";
                // The path is listed after its file is cut, so the size seen by message 7
                // reaches its target only once the last cut is done.
                boolean status = FileUtils.cutAudioFile(syncPath, tmpPath,
                        Constant.CUT_TIME * i, Constant.CUT_TIME * (i + 1), duration);
                cutAudioArray.add(tmpPath);
                Log.d(TAG, "切割文件==" + status);
            }
            // The remainder segment runs from the end of the last full segment to the total time
            // in whole seconds.
            if (last != 0) {
                tmpPath = Constant.mTmpPath + "_" + count + ".wav";
                FileUtils.cutAudioFile(syncPath, tmpPath,
                        count * Constant.CUT_TIME, time, duration);
                cutAudioArray.add(tmpPath);
            }
        }
    }


    /**
     * Undoes the routing from initPlay: normal audio mode with the speaker off.
     */
    public void changeToHeadset() {
        Logger.error(TAG, "切换到内放");
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (mAudioManager.isSpeakerphoneOn()) {
            //设置成听筒模式
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen hides the keyboard, pauses playback and stops line TTS so no sound
        // plays in the background.
        super.onPause();
        closeSoftInput();
        pauseRecord();
        if (isSpeak) {
            stop();
            playHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onSuccess(int type, boolean isSubLong, String result) {
        super.onSuccess(type, isSubLong, result);
        tran_resultStr.append(result);
        tranEditResult.setText(tran_resultStr.toString());
        tranEditResult.setSelection(tranEditResult.getText().toString().length());
        if (isConvert && isSyncConvert) {
            convertEnd();
        }
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        if (e.getCode() == 1001) {
            // 不处理
        } else if (e.getCode() == 1002) {
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
            Tool.showToast(mContext, getString(R.string.tran_error));
        } else if (e.getCode() == 100) {
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
            Tool.showToast(mContext, getString(R.string.tran_error_2));
        } else if (e.getCode() == 101) {
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
            Tool.showToast(mContext, getString(R.string.tran_timeout));
        }
    }

    @Override
    public void onTts(String url) {
        super.onTts(url);
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
        playHandler.removeMessages(0);
        //启动播放
        releaseTts();
        ttsPlayer = MediaPlayer.create(mContext, Uri.parse(url));
        if (ttsPlayer != null) {
            ttsPlayer.start();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Stops both TTS paths: line playback is stopped and reset through message 4, and the address
     * player is paused so it can be released later.
     */
    private void stopTts() {
        if (isSpeak) {
            Logger.error(TAG, "stopTts: 停止TTS");
            stop();
            playHandler.sendEmptyMessage(4);
        }
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
        }
    }

    private void releaseTts() {
        if (ttsPlayer != null) {
            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause();
            }
            ttsPlayer.release();
        }
    }

    /**
     * Closes every dialog so none outlives the activity window.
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
        // Cleanup order: dialogs, players and recognizer first, then all pending mHandler messages
        // so none run after teardown. Audio routing is restored when the device is connected and
        // not recording, the temporary folder with segment and TTS files is deleted, and the
        // receiver and EventBus registration end.
        super.onDestroy();
        disDialog();
        releaseRecord();
        release();
        releaseTts();
        if (myRecognizer != null) {
            myRecognizer.stop();
            myRecognizer.release();
            myRecognizer = null;
        }
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(401);
        mHandler.removeMessages(500);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1006);
        if (Constant.isConnected && !Constant.isRecord) {
            changeToHeadset();
            if (!isFinish) {
                sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_VOICE"));
            }
        }
        FileUtils.deleteFile(Constant.mTmpPath);
        // Tells the rest of the app to refresh its list of copied files.
        sendBroadcast(new Intent("com.caltadex.philips.vtr5102.SYNC_REFRESH"));
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        SharedPreferencesUtils.saveRecTran(false);
    }

    /**
     * Fetches speech for one line and writes it as play/rec.mp3 under mTmpPath, then posts 1 on
     * success or 2 on any failure to the given handler.
     */
    private class GetTTSVoiceThread extends Thread {
        private String text;
        private String lanu;
        private int rec;
        private Handler mHandler;


        public GetTTSVoiceThread(Handler mHandler, String text, String lanu, int rec) {
            this.mHandler = mHandler;
            this.text = text;
            this.lanu = lanu;
            this.rec = rec;
        }

        @Override
        public void run() {
            // Blank lines are not requested, so no file or message follows; playFile skips such
            // lines before getting here.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            GoogleVoiceControl.googleTtsControl(lanu, text, new OkHttpManager.HttpCallBack() {
                @Override
                public void onSuccess(Response response) {
                    FileOutputStream fos = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        //0成功，否则错误
                        int code = jsonObject.optInt("Code");
                        // Code 0 means success, and Msg holds the Base64 audio, which is decoded
                        // and written over any earlier file for this line.
                        if (code == 0) {
                            byte[] data = Base64.decode(jsonObject.optString("Msg"));
                            String fileNew = Constant.mTmpPath + "play";
                            File dir3 = new File(fileNew);
                            if (!dir3.exists()) {
                                dir3.mkdirs();
                            }
                            String path = dir3.getPath() + "/" + rec + ".mp3";
                            fos = new FileOutputStream(path, false);
                            fos.write(data);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            Logger.error(TAG, "onSuccess: 合成出错" + code);
                            mHandler.sendEmptyMessage(2);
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

    /**
     * Broadcast handling for this screen: disconnect closes it during a copy, end of writing loads
     * the player, and FINISH_PLAY closes it through the normal exit path.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "conn_disDevice":
                    // After the copy has finished, a disconnect leaves the screen open because the
                    // file is already local.
                    if (isSyncConvert) {
                        return;
                    }
                    finish();
                    break;
                case "com.caltadex.philips.vtr5102.WRITE_FILE_END":
                    try {
                        // Waits half a second on the main thread before opening the written file,
                        // then skips setup if the screen is closing.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isFinishing()) {
                        return;
                    }
                    playLayout.setVisibility(View.VISIBLE);
                    initPlay();
                    break;
                case "com.caltadex.philips.vtr5102.FINISH_PLAY":
                    Logger.error(TAG, "onReceive: 麦克风切到蓝牙，关闭界面");
                    isFinish = true;
                    finishActivity();
                    break;
            }
        }
    }

    private void showMsgDialog(String msg) {
        // Shared confirm dialog: with isSave set it is the exit prompt, saving then closing on
        // confirm or closing without saving on cancel; otherwise confirm starts a new
        // transcription.
        messageDialog.showDialog(msg, getString(R.string.tv_tips), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (isSave) {
                    isSave = false;
                    saveAllTxt();
                    Tool.showToast(mContext, getString(R.string.save_success));
                    finish();
                } else {
                    toSetTranFile();
                }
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

    public void sendBtMsg(String cmd) {
        Tool.HexCommandtoByte(cmd);
        // Commands are only posted when a device is connected; the hex string goes out as an
        // Event.SendBtSppMsg with type 3.
        if (!Constant.isConnected) {
            return;
        }
        Logger.error(TAG, "sendBtMsg: " + cmd);
        Event.sendMsg(new Event.SendBtSppMsg(3, cmd));
    }

    /**
     * 保存转写和翻译文本
     */
    private void saveAllTxt() {
        // Writes the rows to both text paths, updates the saved-state snapshots, then rewrites
        // syncTxt as the recognized text, a separator holding the from and to indexes and, when
        // the stored translation flag is on, the translation. For from 0 and to 2 the separator
        // shows 0 and 2 around its label.
        FileUtils.saveTxt(lyricsArrayList, syncTxt, lyricsFilePath);
        String rec = FileUtils.getShareTxt(lyricsArrayList).trim();
        String tran = tranEditResult.getText().toString().trim();
        oriRec = rec;
        oriTran = tranEditResult.getText().toString().trim();
        if (!TextUtils.isEmpty(rec)) {
            StringBuilder str = new StringBuilder();
            str.append(rec);
            str.append("\n\n" + from + "=====译文=====" + to + "\n\n");
            if (!TextUtils.isEmpty(tran) && SharedPreferencesUtils.getRecTran()) {
                str.append(tran);
            }
            FileUtils.writeText(syncTxt, str.toString());
        } else {
            Tool.showToast(mContext, getString(R.string.no_rec_result));
        }
    }
}
