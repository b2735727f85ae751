package com.caltadex.tranlibrary.base;

import android.support.v4.app.Fragment;

import com.caltadex.tranlibrary.contract.TranContract;

/**
 * Fragment that is the view of a translation presenter. The subclass creates mPresenter; it is
 * detached here when the fragment is destroyed.
 */
public abstract class TBaseFragment<T extends BasePresenter> extends Fragment implements TranContract.View {

    protected T mPresenter;

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
