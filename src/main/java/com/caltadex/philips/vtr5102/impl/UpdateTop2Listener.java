package com.caltadex.philips.vtr5102.impl;

/**
 * Lets a file list's adapter update the screen's top bar: edit mode switched on or off, and
 * everything selected or not.
 */
public interface UpdateTop2Listener {
    void editeTop(boolean isEdit);

    void selectAll(boolean isAll);
}
