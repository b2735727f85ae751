/*
 * Holds descriptive strings for one text file in a Serializable bean, with date and size kept as
 * text rather than numbers; each getter and setter reads or writes its field directly, and every
 * field stays null until set.
 */
package com.caltadex.philips.vtr5102.bean;

import java.io.Serializable;

public class TxtFileBean implements Serializable {

    private String _date;
    private String _title;
    private String _path;
    private String _size;
    private String _content;

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_path() {
        return _path;
    }

    public void set_path(String _path) {
        this._path = _path;
    }

    public String get_size() {
        return _size;
    }

    public void set_size(String _size) {
        this._size = _size;
    }

    public String get_content() {
        return _content;
    }

    public void set_content(String _content) {
        this._content = _content;
    }
}
