package com.caltadex.philips.vtr5102.asr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aispeech.AIError;
import com.aispeech.export.engines2.AICloudLASREngine;
import com.aispeech.export.engines2.AICloudLASRRealtimeEngine;
import com.aispeech.export.intent.AICloudLASRIntent;
import com.aispeech.export.intent.AICloudLASRRealtimeIntent;
import com.caltadex.philips.vtr5102.sbc.sdk.AILASRListenerImpl;
import com.caltadex.philips.vtr5102.sbc.sdk.AILASRRealtimeListenerImpl;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Sibichi (AISpeech) cloud recognition: real-time transcription of fed audio, and
 * transcription of a recorded file into timed lines with speakers. Both engines report through
 * the SDK listener adapters in sbc.sdk; the callbacks of the last start get the results.
 */
public class AsrManager implements AILASRRealtimeListenerImpl.OnASRRealtimeListener,
        AILASRListenerImpl.OnAILASRListener {
    private static final String TAG = "AsrManager";
    private static AsrManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AICloudLASRRealtimeEngine realtimeEngine;
    private AICloudLASREngine fileEngine;
    private RealRecognitionCallback realCallback;
    private AudioRecognitionCallback audioCallback;
    /** The raw JSON of the task result being delivered; it holds the sentence times. */
    private String taskResultJson;
    private boolean taskResultDelivered;

    public static synchronized AsrManager getInstance() {
        if (instance == null) {
            instance = new AsrManager();
        }
        return instance;
    }

    private AsrManager() {
    }

    /**
     * Creates both engines, dropping any earlier ones (called again after a new authorization).
     */
    public synchronized void initSibichi() {
        if (realtimeEngine != null) {
            realtimeEngine.cancel();
        }
        if (fileEngine != null) {
            fileEngine.cancel();
        }
        realtimeEngine = AICloudLASRRealtimeEngine.createInstance();
        realtimeEngine.init(new AILASRRealtimeListenerImpl(this));
        fileEngine = AICloudLASREngine.createInstance();
        fileEngine.init(new AILASRListenerImpl(this) {
            @Override
            public void onTaskResult(String task_id, String result_str, AIError error) {
                taskResultJson = result_str;
                taskResultDelivered = false;
                super.onTaskResult(task_id, result_str, error);
                // The adapter passes nothing on for a result without sentences: the file holds no
                // speech, which the screens show as "no result".
                if (error == null && !taskResultDelivered && audioCallback != null) {
                    audioCallback.recognitionResult("", new ArrayList<Lyrics>());
                    audioCallback.recognitionEnd();
                }
            }
        });
    }

    /** Real-time transcription in the default (Chinese and English) model. */
    public void startSibichiRealAsr(boolean customFeed, RealRecognitionCallback callback) {
        startSibichiRealAsr(null, customFeed, callback);
    }

    /**
     * Real-time transcription in the given language ("en"); with customFeed the audio comes
     * through upSibichiFeed once recognitionStart has been called.
     */
    public synchronized void startSibichiRealAsr(String lang, boolean customFeed, RealRecognitionCallback callback) {
        if (realtimeEngine == null) {
            initSibichi();
        }
        realCallback = callback;
        AICloudLASRRealtimeIntent intent = new AICloudLASRRealtimeIntent();
        intent.setUseTxtSmooth(false);
        intent.setUseTProcess(true);
        intent.setUseSensitiveWdsNorm(false);
        if (lang != null) {
            intent.setRes(lang);
            intent.setLang(lang);
        } else {
            intent.setRes("lasr-cn-en");
        }
        intent.setAudioType(AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.WAV);
        intent.setUseCustomFeed(customFeed);
        realtimeEngine.start(intent);
    }

    /** 16 kHz 16-bit mono PCM for the running real-time session. */
    public synchronized void upSibichiFeed(byte[] data, int size) {
        if (realtimeEngine != null) {
            realtimeEngine.feedData(data, size);
        }
    }

    /** Ends the real-time session; a sentence still open is finished first. */
    public synchronized void stopSibichiRealAsr() {
        if (realtimeEngine == null) {
            return;
        }
        realtimeEngine.stop();
        final RealRecognitionCallback callback = realCallback;
        if (callback != null) {
            // After the engine's last results, which are already on their way to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.recognitionEnd();
                }
            });
        }
    }

    /** Transcribes a recorded file in the default model; speakerNum speakers are told apart. */
    public void startSibichiAudioAsr(int speakerNum, String filePath, AudioRecognitionCallback callback) {
        startSibichiAudioAsr(null, speakerNum, filePath, callback);
    }

    /**
     * Transcribes a recorded file in the given model ("en", "sichuantone-mix", "cantonese-mix").
     */
    public synchronized void startSibichiAudioAsr(String lang, int speakerNum, String filePath,
                                                  AudioRecognitionCallback callback) {
        if (fileEngine == null) {
            initSibichi();
        }
        audioCallback = callback;
        AICloudLASRIntent intent = new AICloudLASRIntent();
        intent.setFilePath(filePath);
        intent.setSpeakerNumber(speakerNum);
        if (lang != null) {
            intent.setRes(lang);
        }
        Log.i(TAG, "startSibichiAudioAsr: " + filePath + " speakers " + speakerNum + " " + lang);
        callback.recognitionStart();
        fileEngine.start(intent);
    }

    /** Stops the file transcription; during the upload the engine reports the cancel (74146). */
    public synchronized void stopSibichiAudioAsr() {
        if (fileEngine != null) {
            fileEngine.cancel();
        }
    }

    /**
     * One line per sentence of the task result: bg/ed in ms become seconds, and the speaker
     * number becomes the label the transcript text uses.
     */
    private static ArrayList<Lyrics> toLyrics(String json) {
        ArrayList<Lyrics> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            int speakerNumber = object.getJSONObject("request").getInt("speaker_number");
            JSONArray result = object.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.getJSONObject(i);
                String speaker = speakerNumber == 0 ? "" : "\u8bb2\u8bdd\u4eba" + (item.optInt("speaker", 0) + 1);
                list.add(new Lyrics(item.getString("onebest"), item.optLong("bg") / 1000d,
                        item.optLong("ed") / 1000d, speaker));
            }
        } catch (JSONException e) {
            Log.e(TAG, "toLyrics: " + e.getMessage());
        }
        return list;
    }

    // ---- real-time engine (AILASRRealtimeListenerImpl) ----

    @Override
    public void onError(String msg) {
        if (realCallback == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(msg);
            realCallback.recognitionError(new AIError(object.getString("errId"), object.optString("error")));
        } catch (JSONException e) {
            realCallback.recognitionError();
        }
    }

    @Override
    public void onSpeechInit(int status) {
        Log.i(TAG, "onSpeechInit: " + status);
    }

    @Override
    public void onRawDataReceived(byte[] buffer, int size) {
    }

    @Override
    public void onResultDataReceived(byte[] buffer, int size) {
    }

    @Override
    public void onSpeechStart() {
        if (realCallback != null) {
            realCallback.recognitionStart();
        }
    }

    @Override
    public void onSpeechError() {
        if (realCallback != null) {
            realCallback.recognitionError();
        }
    }

    @Override
    public void onSpeechResult(String result, boolean isLast) {
        if (realCallback == null) {
            return;
        }
        if (isLast) {
            realCallback.recognitionAllResult(result);
        } else {
            realCallback.recognitionTemResult(result);
        }
    }

    // ---- file engine (AILASRListenerImpl) ----

    @Override
    public void onAILASRError(AIError error) {
        if (audioCallback != null) {
            audioCallback.recognitionError(error);
        }
    }

    @Override
    public void onFileInit(int status) {
        Log.i(TAG, "onFileInit: " + status);
    }

    @Override
    public void onUploadFileProcess(int process) {
        if (audioCallback != null) {
            audioCallback.uploadFileProcess(process);
        }
    }

    @Override
    public void onUploadFileResult(String result) {
        Log.i(TAG, "onUploadFileResult: " + result);
    }

    @Override
    public void onTaskResult(String result) {
        taskResultDelivered = true;
        if (audioCallback != null) {
            audioCallback.recognitionResult(result, toLyrics(taskResultJson));
            audioCallback.recognitionEnd();
        }
    }

    @Override
    public void onTaskCreate(String taskId) {
        Log.i(TAG, "onTaskCreate: " + taskId);
    }

    @Override
    public void onTaskProcess(int process) {
        if (audioCallback != null) {
            audioCallback.recognitionProcess(process);
        }
    }
}
