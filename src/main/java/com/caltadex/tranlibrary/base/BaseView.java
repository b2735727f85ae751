package com.caltadex.tranlibrary.base;

/**
 * Marker for the views a BasePresenter attaches to.
 */
public interface BaseView {
}
