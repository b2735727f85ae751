/*
 * Stand-in for the request of AISpeech's recorded-file transcription (the engine behind
 * com.aispeech.export.listeners.AILASRListener; AISpeech DUI Lite SDK, served by no registry):
 * the file, the number of speakers to tell apart (0: none) and the language resource, which is
 * echoed in the result's "request".
 */
package com.aispeech.export.intent;

public class AICloudLASRIntent {
    private String filePath;
    private int speakerNumber;
    private String res;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSpeakerNumber(int speakerNumber) {
        this.speakerNumber = speakerNumber;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getSpeakerNumber() {
        return speakerNumber;
    }

    public String getRes() {
        return res;
    }
}
