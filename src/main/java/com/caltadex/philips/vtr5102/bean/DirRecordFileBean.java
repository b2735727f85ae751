/*
 * Serializable data holder for one file or directory entry, carrying display text, paths, and
 * selection and kind flags. The single constructor fixes isRootDir; every other field starts at
 * its declared default and is set later through setters.
 */
package com.caltadex.philips.vtr5102.bean;

import java.io.Serializable;

public class DirRecordFileBean implements Serializable {
    private String _title;//名字
    private String _longTime; //时间长度
    private String _desTime;//创建时间

    private boolean isTransfer = false;
    private String _path;


    /**
     * _content and _resultPath start as empty strings, while _title, _longTime, _desTime and _path
     * start as null until set.
     */
    private String _content = "";
    private boolean isCheck = false;
    private String _resultPath = "";//结果保存的地址
    /**
     * isDir, isUsbDir and isRootDir are independent; nothing here keeps them mutually exclusive or
     * consistent with each other.
     */
    private boolean isDir = false;
    private boolean isUsbDir = false;
    private boolean isRootDir = false;

    /**
     * No no-argument constructor exists, so every instance is created with an explicit root flag.
     */
    public DirRecordFileBean(boolean isRootDir) {
        this.isRootDir = isRootDir;
        isTransfer = false;
    }


    public String get_content() {
        return _content;
    }

    public void set_content(String _content) {
        this._content = _content;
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

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public boolean isRootDir() {
        return isRootDir;
    }

    public void setRootDir(boolean rootDir) {
        isRootDir = rootDir;
    }

    public boolean isUsbDir() {
        return isUsbDir;
    }

    public void setUsbDir(boolean usbDir) {
        isUsbDir = usbDir;
    }
}
