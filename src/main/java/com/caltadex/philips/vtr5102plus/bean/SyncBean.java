/*
 * Mutable per-item state for a file list: directory and file names, paths, times, text content,
 * several flags, and optionally a DisPlusBean and a list of Lyrics segments. Each method reads or
 * writes a single field with no checks or copying, so a list obtained from getLyricsList is the
 * same object the bean holds. DisPlusBean and Lyrics also implement Serializable, so a bean can be
 * serialised together with its attached record and segments.
 */
package com.caltadex.philips.vtr5102plus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncBean implements Serializable {
    private boolean isDir = false;
    /**
     * Unlike the other flags, this one has no initializer and is false unless the one-argument
     * constructor or setNone sets it.
     */
    private boolean isNone;
    private String dirName = "";
    private String fileName = "";
    /**
     * filePath, fileCreateTime, fileLongTime and resultPath start null, whereas dirName, fileName
     * and content start empty, so code reading these four must allow for null.
     */
    private String filePath;
    private String fileCreateTime;
    private String fileLongTime;
    private String resultPath;
    private String content = "";
    /**
     * isTransfer, isCheck, isSync, syncing, waiting and isDisPause are separate flags. Nothing
     * here keeps them mutually exclusive, so a bean can be both syncing and waiting unless callers
     * prevent it.
     */
    private boolean isTransfer = false;
    private boolean isCheck = false;
    private boolean isSync = false;
    private boolean syncing = false;
    private boolean waiting = false;
    private boolean isDisPause = false;
    private String mcuName;
    private String city;
    private String jsonPath = "";
    private boolean isDecode = false;
    /**
     * Null until setDisBean is called.
     */
    private DisPlusBean disBean = null;
    /**
     * Null, not an empty list, until setLyricsList is called, so iterating getLyricsList needs a
     * null check.
     */
    private ArrayList<Lyrics> lyricsList;

    public SyncBean() {
    }

    /**
     * Sets only isNone; every other field keeps its default.
     */
    public SyncBean(boolean isNone) {
        this.isNone = isNone;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public boolean isNone() {
        return isNone;
    }

    public void setNone(boolean none) {
        isNone = none;
    }

    public ArrayList<Lyrics> getLyricsList() {
        return lyricsList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through this
     * bean.
     */
    public void setLyricsList(ArrayList<Lyrics> lyricsList) {
        this.lyricsList = lyricsList;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public String getFileLongTime() {
        return fileLongTime;
    }

    public void setFileLongTime(String fileLongTime) {
        this.fileLongTime = fileLongTime;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public boolean isDisPause() {
        return isDisPause;
    }

    public void setDisPause(boolean disPause) {
        isDisPause = disPause;
    }

    public String getMcuName() {
        return mcuName;
    }

    public void setMcuName(String mcuName) {
        this.mcuName = mcuName;
    }

    public DisPlusBean getDisBean() {
        return disBean;
    }

    public void setDisBean(DisPlusBean disBean) {
        this.disBean = disBean;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public boolean isDecode() {
        return isDecode;
    }

    public void setDecode(boolean decode) {
        isDecode = decode;
    }
}
