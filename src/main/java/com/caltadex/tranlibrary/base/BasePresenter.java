package com.caltadex.tranlibrary.base;

/**
 * Holds the attached view in mView; subclasses check isViewAttached before calling it, because
 * replies may arrive after the screen has gone.
 */
public class BasePresenter<V extends BaseView> {

    protected V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }
}
