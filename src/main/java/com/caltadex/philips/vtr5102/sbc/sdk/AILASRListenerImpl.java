/*
 * Adapts the callbacks of the aispeech file-recognition engine to the app's own OnAILASRListener:
 * init status, upload progress and result, task creation, task progress and the final result. The
 * callbacks that receive an AIError forward any non-null error to onAILASRError and return without
 * calling the success method. onTaskResult parses the server JSON into one transcript string. When
 * no speaker count is requested, the text is plain concatenation. Otherwise consecutive segments
 * from the same speaker are merged into labelled lines numbered from 1, each ending in CRLF.
 */
package com.caltadex.philips.vtr5102.sbc.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.aispeech.AIError;
import com.aispeech.export.listeners.AILASRListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AILASRListenerImpl implements AILASRListener {
    private String TAG = "AILASRListenerImpl";
    /**
     * Not null-checked, so it must be non-null for every callback to work.
     */
    private OnAILASRListener onAILASRListener;

    public AILASRListenerImpl(OnAILASRListener onAILASRListener) {
        this.onAILASRListener = onAILASRListener;
    }

    @Override
    public void onInit(int status,String userId) {
        String str = "";
        if (status == 0) {
            str = "\u521d\u59cb\u5316\u6210\u529f";
        } else {
            str = "\u521d\u59cb\u5316\u5931\u8d25!code:" + status;
        }
        Log.i(TAG, "onInit: " + str);
        // The status is passed on unchanged; the log branch above treats 0 as success.
        onAILASRListener.onFileInit(status);
    }

    /**
     * 上传录音文件的进度
     *
     * @param audioFilePath 需要上传的文件路径
     * @param percent       上传进度
     */
    @Override
    public void onUploadFileProcess(String audioFilePath, int percent) {
        Log.i(TAG, "onUploadFileProcess " + percent + "\u6587\u4ef6=" + audioFilePath);
        onAILASRListener.onUploadFileProcess(percent);
    }

    /**
     * @param audioFilePath 上传的文件路径
     * @param audio_id      服务器返回的上传文件标识
     * @param error         错误信息，有错误时返回，其余为NULL
     */
    @Override
    public void onUploadFileResult(String audioFilePath, final String audio_id, AIError error) {
        Log.i(TAG, "onUploadFileResult " + audio_id + " audioFilePath " + audioFilePath);
        if (error != null) {
            Log.e(TAG, "onUploadFileResult: \u5f02\u5e38==" + error.getError());
            onAILASRListener.onAILASRError(error);
            return;
        }
        onAILASRListener.onUploadFileResult(audio_id);

    }

    /**
     * @param objectId 上传的文件id
     * @param task_id  任务标识，错误时返回 "failed"
     * @param error    错误信息，有错误时返回，其余为NULL
     */
    @Override
    public void onTaskCreate(String objectId, String task_id, AIError error) {
        Log.i(TAG, "onTaskCreate objectId " + objectId + "taskId" + task_id);
        if (error != null) {
            Log.e(TAG, "onTaskCreate: \u5f02\u5e38" + error.getError());
            onAILASRListener.onAILASRError(error);
            return;
        }
        onAILASRListener.onTaskCreate(task_id);
    }

    @Override
    public void onTaskProcess(String taskId, int percent, AIError error) {
        Log.i(TAG, "onTaskProcess: " + percent);
        if (error != null) {
            Log.e(TAG, "onTaskProcess: \u5f02\u5e38" + error.getError());
            onAILASRListener.onAILASRError(error);
            return;
        }
        onAILASRListener.onTaskProcess(percent);
    }

    /**
     * 录音文件识别任务结果
     *
     * @param task_id    任务标识
     * @param result_str 服务器返回结果String
     * @param error      错误信息，有错误时返回，其余为NULL
     */
    @Override
    public void onTaskResult(String task_id, String result_str, AIError error) {
        if (error != null) {
            Log.e(TAG, "onTaskResult: \u5f02\u5e38" + error.getError());
            onAILASRListener.onAILASRError(error);
            return;
        }
        if (!TextUtils.isEmpty(result_str)) {
            Log.i(TAG, "onTaskResult " + result_str);
            //{"request":{"speaker_number":2},"usage":{"duration":6},"var":"","result":[{"onebest":"BOB","speaker":0,"sentence_id":0,"confidence":0.932,"bg":610,"ed":830}],"errID":0}
            try {
                JSONObject resultObj = new JSONObject(result_str);
                JSONArray result = resultObj.getJSONArray("result");
                // getJSONObject and getInt throw JSONException if "request" or "speaker_number" is
                // missing; the catch below then swallows it and nothing is delivered.
                int speaker_number = resultObj.getJSONObject("request").getInt("speaker_number");
                Log.e(TAG, "onTaskResult: \u8bf4\u8bdd\u4eba\u6570" + speaker_number);
                // An empty result array produces no callback at all.
                if (result != null && result.length() > 0) {
                    JSONObject conItemObj = null;
                    String result_onebest = "";
                    List<StringBuilder> builderList = new ArrayList<>();
                    StringBuilder builder = new StringBuilder();
                    int speaker = 1;
                    for (int index = 0; index < result.length(); index++) {
                        conItemObj = result.getJSONObject(index);
                        if (conItemObj != null) {
                            result_onebest = conItemObj.getString("onebest");
                            //speaker=0 第一个人说话  speaker =1 第二个人说话
                            speaker = conItemObj.optInt("speaker", 0) + 1;
                            Log.e(TAG, "onResponse--> speaker:" + speaker + ";onebest:" + result_onebest);
                            // With speaker_number 0, segments are joined directly into builder
                            // with no labels or line breaks, and builderList stays empty.
                            if (speaker_number == 0) {//区分是否有说话人
                                builder.append(result_onebest);
                                continue;
                            }
                            // The first segment always opens a new labelled line.
                            if (builderList.size() == 0) {
                                builderList.add(new StringBuilder("\u8bb2\u8bdd\u4eba" + speaker + "\uff1a" + result_onebest));
                                continue;
                            }
                            StringBuilder stringBuilder = builderList.get(builderList.size() - 1);
                            String oneMsg = stringBuilder.toString();
                            Log.e(TAG, "\u4e0a\u4e00\u4e2a:" + oneMsg);
                            // A segment continues the last line when that line contains this
                            // speaker's label; otherwise it starts a new line. Example: segments
                            // (0,"A"), (0,"B"), (1,"C"), (0,"D") become lines "…1：AB", "…2：C" and
                            // "…1：D".
                            if (oneMsg.contains("\u8bb2\u8bdd\u4eba" + speaker)) {
                                stringBuilder.append(result_onebest);
                            } else {
                                builderList.add(new StringBuilder("\u8bb2\u8bdd\u4eba" + speaker + "\uff1a" + result_onebest));
                            }
                        }
                    }
                    // In the multi-speaker case builder is still empty here, so the transcript is
                    // just the labelled lines, each followed by CRLF.
                    if (speaker_number != 0 && builderList.size() > 0) {//多人
                        for (int j = 0; j < builderList.size(); j++) {
                            String str = builderList.get(j).toString();
                            builder.append(str);
                            builder.append("\r\n");
                            Log.e(TAG, "\u7ed3\u679cstr:" + str);
                        }
                    }
                    // This is the only place a transcript is delivered, at most once per
                    // onTaskResult call.
                    onAILASRListener.onTaskResult(builder.toString());
                }
            } catch (JSONException e) {
                // Parse failures are only printed; the listener gets neither a result nor an
                // error.
                e.printStackTrace();
            }
        } else {
            // An empty or null result string is only logged; no listener method is called.
            Log.i(TAG, "onTaskResult: ");
        }

    }

    /**
     * App-side callbacks that receive the progress values, identifiers and transcript the adapter
     * pulls out of the engine's callbacks.
     */
    public interface OnAILASRListener {
        void onAILASRError(AIError error);

        void onFileInit(int status);

        void onUploadFileProcess(int process);

        void onUploadFileResult(String result);

        void onTaskResult(String result);

        void onTaskCreate(String taskId);

        void onTaskProcess(int process);
    }
}
