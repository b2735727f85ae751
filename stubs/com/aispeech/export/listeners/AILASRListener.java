/*
 * Stand-in for com.aispeech.export.listeners.AILASRListener (AISpeech DUI Lite SDK, served by no
 * registry): the callbacks of the recorded-file transcription that the app's AILASRListenerImpl
 * implements. The stand-in AICloudLASREngine calls them on the main thread, in the order
 * init, upload progress, upload result, task create, task progress, task result.
 */
package com.aispeech.export.listeners;

import com.aispeech.AIError;

public interface AILASRListener {
    void onInit(int status, String userId);

    void onUploadFileProcess(String audioFilePath, int percent);

    void onUploadFileResult(String audioFilePath, String audio_id, AIError error);

    void onTaskCreate(String objectId, String task_id, AIError error);

    void onTaskProcess(String taskId, int percent, AIError error);

    void onTaskResult(String task_id, String result_str, AIError error);
}
