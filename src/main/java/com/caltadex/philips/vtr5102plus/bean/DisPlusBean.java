/*
 * A LitePal-persistable record, through the LitePalSupport base class, of one item's transfer and
 * text state: a name, two byte counts, a float progress, recognised and translated text, and an
 * integer state code. Each method reads or writes one field. It also implements Serializable, so
 * it can be carried inside a SyncBean.
 */
package com.caltadex.philips.vtr5102plus.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class DisPlusBean extends LitePalSupport implements Serializable {
    private String disName;

    /**
     * Both counts start at zero, so a ratio of fileSize over totalSize must guard against division
     * by zero until a total is set.
     */
    private long fileSize = 0;
    private long totalSize = 0;
    private float syncPro = 0;

    /**
     * Both texts start empty, not null, so callers can append to or compare them before any setter
     * runs.
     */
    private String recText = "";
    private String tranText = "";

    /**
     * Starts at -1 before any state has been set.
     */
    private int syncState = -1;

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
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

    public float getSyncPro() {
        return syncPro;
    }

    public void setSyncPro(float syncPro) {
        this.syncPro = syncPro;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
