/*
 * Persisted through LitePal by extending LitePalSupport and also Serializable, it holds filePath,
 * speakNum and the pName list behind plain accessors.
 */
package com.caltadex.philips.vtr5102.bean;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class DetailsRecordBean extends LitePalSupport implements Serializable {
    private String filePath;
    private int speakNum;
    private List<String> pName;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSpeakNum() {
        return speakNum;
    }

    public void setSpeakNum(int speakNum) {
        this.speakNum = speakNum;
    }

    public List<String> getpName() {
        return pName;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getpName.
     */
    public void setpName(List<String> pName) {
        this.pName = pName;
    }
}
