package com.caltadex.philips.vtr5102.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caltadex.philips.vtr5102.tool.ActivityCollector;
import com.caltadex.tranlibrary.contract.TranContract;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.presenter.TranPresenter;

/**
 * Base of the app's secondary screens. Each one is kept in ActivityCollector while it lives and
 * closes itself when the main screens broadcast "app_exit". It is also the view of a translation
 * presenter: a subclass that translates creates mPresenter, which is detached when the screen is
 * destroyed. The TranContract.View callbacks do nothing here; subclasses override the ones they
 * need and call super first.
 */
public class BaseActivity extends FragmentActivity implements TranContract.View {

    protected TranPresenter mPresenter;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("app_exit".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        registerReceiver(exitReceiver, new IntentFilter("app_exit"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        ActivityCollector.removeActivity(this);
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onSuccess(int index, boolean onError, String msg) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onTts(String path) {
    }

    @Override
    public void onError(ApiException e) {
    }

    @Override
    public void onGoogleError() {
    }

    @Override
    public void onResponse(String responseStr) {
    }
}
