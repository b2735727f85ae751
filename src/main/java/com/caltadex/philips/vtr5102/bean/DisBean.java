/*
 * LitePal-persisted, Serializable record with the disName, disTime, disMsg, recText, tranText,
 * syncPro and fileMsg fields, exposed through plain getters and setters.
 */
package com.caltadex.philips.vtr5102.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class DisBean extends LitePalSupport implements Serializable {
    private String disName;
    /**
     * disTime and syncPro are long and start at 0 on a new instance.
     */
    private long disTime;
    private String disMsg;
    /**
     * recText and tranText start as empty strings, unlike disName, disMsg and fileMsg, which stay
     * null until set.
     */
    private String recText = "";
    private String tranText = "";
    private long syncPro;
    private String fileMsg;

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public long getDisTime() {
        return disTime;
    }

    public void setDisTime(long disTime) {
        this.disTime = disTime;
    }

    public String getDisMsg() {
        return disMsg;
    }

    public void setDisMsg(String disMsg) {
        this.disMsg = disMsg;
    }

    public String getRecText() {
        return recText;
    }

    public void setRecText(String recText) {
        this.recText = recText;
    }

    public String getTranText() {
        return tranText;
    }

    public void setTranText(String tranText) {
        this.tranText = tranText;
    }

    public long getSyncPro() {
        return syncPro;
    }

    public void setSyncPro(long syncPro) {
        this.syncPro = syncPro;
    }

    public String getFileMsg() {
        return fileMsg;
    }

    public void setFileMsg(String fileMsg) {
        this.fileMsg = fileMsg;
    }
}
