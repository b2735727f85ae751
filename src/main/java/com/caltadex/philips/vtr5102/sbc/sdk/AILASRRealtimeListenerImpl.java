/*
 * Turns the aispeech real-time recognition callbacks into OnASRRealtimeListener calls. onResults
 * reads the JSON string result and branches on "errno": 8 gives interim text with isLast false, 0
 * gives the final text with isLast true, and 7 is forwarded as onSpeechStart. Other errno values
 * and non-JSON result types are ignored apart from logging. Raw and result audio buffers are
 * passed on unchanged.
 */
package com.caltadex.philips.vtr5102.sbc.sdk;

import android.util.Log;

import com.aispeech.AIError;
import com.aispeech.AIResult;
import com.aispeech.export.listeners.AILASRRealtimeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AILASRRealtimeListenerImpl implements AILASRRealtimeListener {
    private String TAG = "AILASRRealtimeListener";
    private OnASRRealtimeListener onASRRealtimeListener;

    public AILASRRealtimeListenerImpl(OnASRRealtimeListener onASRRealtimeListener) {
        this.onASRRealtimeListener = onASRRealtimeListener;
    }

    @Override
    public void onInit(int status) {
        String str = "";
        if (status == 0) {
            str = "\u521d\u59cb\u5316\u6210\u529f";
        } else {
            str = "\u521d\u59cb\u5316\u5931\u8d25!code:" + status;
        }
        Log.e(TAG, "onInit: " + str);
        onASRRealtimeListener.onSpeechInit(status);
    }

    @Override
    public void onError(AIError error) {
        // A null error is dropped without notifying the listener.
        if (error != null) {
            Log.e(TAG, "onError: " + error.toString());
            onASRRealtimeListener.onError(error.toString());
        }
    }

    @Override
    public void onResults(AIResult aiResult) {
        // Type 0 marks a JSON string result; any other type is only logged.
        if (aiResult.getResultType() == 0) {
            //json字符串结果
            String result = (String) aiResult.getResultObject();
            Log.i(TAG, result);
            try {
                JSONObject object = new JSONObject(result);
                // getInt throws if "errno" is missing, which the catch below reports as
                // onSpeechError.
                int errID = object.getInt("errno");
                if (errID == 7) {//识别录音流结束
                    //{"errno":7} 语音识别的进度，其中的key：errno的值为数字，errno=7是识别结束，其他数值请参考错误码文档
                    onASRRealtimeListener.onSpeechStart();
                } else if (errID == 8) {//返回识别过程中的结果
                    JSONObject jsonObject = object.getJSONObject("data");
                    //将识别过程中的结果输出，随后将被覆盖或者确定
                    String var = (String) jsonObject.getString("var");

                    // Interim text, flagged not final, so the receiver can replace it when a later
                    // result arrives.
                    onASRRealtimeListener.onSpeechResult(var, false);
                } else if (errID == 0) {//识别结束时，返回最终文本结果
                    //结果的内容（最终结果）
                    JSONObject jsonObject = object.getJSONObject("data");
                    String type = jsonObject.getString("onebest");
                    // Final text comes from "onebest" rather than "var" and is flagged as last.
                    onASRRealtimeListener.onSpeechResult(type, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "onResults: \u89e3\u6790\u5f02\u5e38" + e.getLocalizedMessage());
                // Any parse failure, including a missing "data", "var" or "onebest" field, is
                // reported without a message.
                onASRRealtimeListener.onSpeechError();
            }
        } else {//非json字符串数据
            Log.e(TAG, "onResults: \u8bc6\u522b\u7ed3\u679c\u51fa\u9519" + aiResult.getResultType());
        }

    }

    @Override
    public void onReadyForSpeech() {
        // Only logged; the app listener has no matching method.
        Log.e(TAG, "onReadyForSpeech: ");
    }

    @Override
    public void onRawDataReceived(byte[] buffer, int size) {
        // Passed through as received, with the same array and size.
        onASRRealtimeListener.onRawDataReceived(buffer, size);
    }

    @Override
    public void onResultDataReceived(byte[] buffer, int size) {
        onASRRealtimeListener.onResultDataReceived(buffer, size);
    }

    public interface OnASRRealtimeListener {
        void onError(String msg);

        void onSpeechInit(int status);

        void onRawDataReceived(byte[] buffer, int size);

        void onResultDataReceived(byte[] buffer, int size);

        void onSpeechStart();

        void onSpeechError();

        void onSpeechResult(String result, boolean isLast);
    }
}
