/*
 * Stand-in for com.aispeech.export.config.AICloudASRConfig (AISpeech DUI Lite SDK, served by no
 * registry): the called members only. The app builds it and sets the local VAD switch; the
 * stand-in engines always split the audio themselves.
 */
package com.aispeech.export.config;

public class AICloudASRConfig {
    private boolean localVadEnable = true;

    public void setLocalVadEnable(boolean localVadEnable) {
        this.localVadEnable = localVadEnable;
    }
}
