/*
 * Stand-in for com.aispeech.export.intent.AICloudLASRRealtimeIntent (AISpeech DUI Lite SDK, served
 * by no registry): the called members only. The settings are kept; the stand-in engine's results
 * come from the fed audio alone (it takes fed audio, the custom feed the app always asks for, and
 * connects to no server).
 */
package com.aispeech.export.intent;

public class AICloudLASRRealtimeIntent {

    public enum PCM_ENCODE_TYPE {
        WAV
    }

    private boolean useTxtSmooth;
    private boolean useTProcess;
    private boolean useSensitiveWdsNorm;
    private String res;
    private String lang;
    private String forwardAddresses;
    private PCM_ENCODE_TYPE audioType = PCM_ENCODE_TYPE.WAV;
    private boolean useCustomFeed;
    private String server;

    public void setUseTxtSmooth(boolean useTxtSmooth) {
        this.useTxtSmooth = useTxtSmooth;
    }

    public void setUseTProcess(boolean useTProcess) {
        this.useTProcess = useTProcess;
    }

    public void setUseSensitiveWdsNorm(boolean useSensitiveWdsNorm) {
        this.useSensitiveWdsNorm = useSensitiveWdsNorm;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setForwardAddresses(String forwardAddresses) {
        this.forwardAddresses = forwardAddresses;
    }

    public void setAudioType(PCM_ENCODE_TYPE audioType) {
        this.audioType = audioType;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
