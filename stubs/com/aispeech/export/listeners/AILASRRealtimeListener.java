/*
 * Stand-in for com.aispeech.export.listeners.AILASRRealtimeListener (AISpeech DUI Lite SDK, served
 * by no registry): the callbacks the app's AILASRRealtimeListenerImpl implements. The stand-in
 * AICloudLASRRealtimeEngine calls them on the main thread.
 */
package com.aispeech.export.listeners;

import com.aispeech.AIError;
import com.aispeech.AIResult;

public interface AILASRRealtimeListener {
    void onInit(int status);

    void onError(AIError error);

    void onResults(AIResult aiResult);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size);
}
