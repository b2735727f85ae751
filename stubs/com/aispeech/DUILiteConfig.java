/*
 * Stand-in for com.aispeech.DUILiteConfig (AISpeech DUI Lite SDK, served by no registry): the
 * called members only. It only holds what MyApplication.auth sets; the licence check it feeds
 * (DUILiteSDK.init) refuses whatever it holds. Nothing is written to the log path.
 */
package com.aispeech;

import java.util.LinkedHashMap;
import java.util.Map;

public class DUILiteConfig {
    private final String apiKey;
    private final String productId;
    private final String productKey;
    private final String productSecret;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();
    private int authTimeout;
    private String deviceProfileDirPath;
    private int audioRecorderType;
    private boolean log;
    private String logPath;

    public DUILiteConfig(String apiKey, String productId, String productKey, String productSecret) {
        this.apiKey = apiKey;
        this.productId = productId;
        this.productKey = productKey;
        this.productSecret = productSecret;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setAuthTimeout(int authTimeout) {
        this.authTimeout = authTimeout;
    }

    public void setDeviceProfileDirPath(String deviceProfileDirPath) {
        this.deviceProfileDirPath = deviceProfileDirPath;
    }

    public void setAudioRecorderType(int audioRecorderType) {
        this.audioRecorderType = audioRecorderType;
    }

    public void openLog() {
        log = true;
    }

    public void openLog(String logPath) {
        log = true;
        this.logPath = logPath;
    }

    String getDeviceId() {
        return extraParameters.get("DEVICE_ID");
    }
}
