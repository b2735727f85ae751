/*
 * Carries the record of one synced file as a mutable Serializable value object: text results, path
 * and time strings, status flags, a DisBean and a lyrics list. Each field is read and written
 * through a plain getter and setter that does no checking, copying or other work, so callers share
 * whatever objects they pass in.
 */
package com.caltadex.philips.vtr5102.bean;

import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncBean implements Serializable {

    /**
     * Explicitly false, and it stays false whatever the constructor receives, until setSync is
     * called.
     */
    private boolean isSync=false;
    private String msgInfo; //同步的结果信息
    private String deleteFileMsg; //删除文件的结果信息
    private String fileName; //文件名
    private String city; //城市（地区）
    private String desTime; //描述时间
    private String filePath; //文件路径
    private String resultPath; //结果路径
    /**
     * isTransfer, isCheck and isDisPause keep the Java default false until their setters are
     * called.
     */
    private boolean isTransfer;
    private boolean isCheck;
    private String content;
    /**
     * Java serialization of this bean succeeds only if the DisBean held here, and each Lyrics in
     * lyricsList, is itself serializable whenever it is non-null.
     */
    private DisBean disBean;
    private boolean isDisPause;
    private String deviceTime;
    /**
     * The only field the constructor sets; with no no-argument constructor, every instance must be
     * created with this flag.
     */
    private boolean isNone;
    /**
     * Stored and returned by reference, so changes made through the returned list are seen by the
     * caller that passed it to the setter and by every holder of this bean.
     */
    private ArrayList<Lyrics> lyricsList;
    /**
     * Starts as an empty string rather than null, unlike the other String fields, so getJsonPath
     * never returns null unless null is set.
     */
    private String jsonPath="";

    public SyncBean(boolean isNone){
        this.isNone=isNone;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDesTime() {
        return desTime;
    }

    public void setDesTime(String desTime) {
        this.desTime = desTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDisPause() {
        return isDisPause;
    }

    public void setDisPause(boolean disPause) {
        isDisPause = disPause;
    }

    public DisBean getDisBean() {
        return disBean;
    }

    public void setDisBean(DisBean disBean) {
        this.disBean = disBean;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getDeleteFileMsg() {
        return deleteFileMsg;
    }

    public void setDeleteFileMsg(String deleteFileMsg) {
        this.deleteFileMsg = deleteFileMsg;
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

    public void setLyricsList(ArrayList<Lyrics> lyricsList) {
        this.lyricsList = lyricsList;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }
}
