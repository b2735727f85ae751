/*
 * Serializable holder for a file entry: display strings, file paths, content, two separate check
 * flags and an optional Lyrics list, all behind plain getters and setters.
 */
package com.caltadex.philips.vtr5102.bean;

import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordingFileBean implements Serializable {
    private String _title;
    private String _longTime;
    private String _desTime;
    private String _city;
    private boolean isTransfer;
    private String _path;
    private String _content;
    private boolean isCheck;
    /**
     * ischeck is a separate field from isCheck, read through isIscheck and setIscheck; setting one
     * never changes the other.
     */
    private boolean ischeck;
    private String _resultPath;
    /**
     * jsonPath starts as an empty string; the other String fields and lyricsList start null and
     * both flags false.
     */
    private String jsonPath = "";

    /**
     * Java serialization of this bean includes lyricsList, so a non-null list needs Lyrics
     * elements that are themselves serializable.
     */
    private ArrayList<Lyrics> lyricsList;


    public String get_city() {
        return _city;
    }

    public void set_city(String _city) {
        this._city = _city;
    }

    public String get_content() {
        return _content;
    }

    public void set_content(String _content) {
        this._content = _content;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_longTime() {
        return _longTime;
    }

    public void set_longTime(String _longTime) {
        this._longTime = _longTime;
    }

    public String get_desTime() {
        return _desTime;
    }

    public void set_desTime(String _desTime) {
        this._desTime = _desTime;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public String get_path() {
        return _path;
    }

    public void set_path(String _path) {
        this._path = _path;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String get_resultPath() {
        return _resultPath;
    }

    public void set_resultPath(String _resultPath) {
        this._resultPath = _resultPath;
    }

    public ArrayList<Lyrics> getLyricsList() {
        return lyricsList;
    }

    /**
     * Stores the given list reference as is, so the caller and this bean share it.
     */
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
