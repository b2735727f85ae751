/*
 * Reads a translation response body, extracts the translated text with TranJsonParse and passes it
 * to a ResponseImpl callback. It also forwards subscribe, raw-response and completion events to
 * the view. A static counter shared by every instance tracks consecutive failed extractions: below
 * the limit each failure is reported with code 1001, and once the count passes ERROR_COUNT it
 * resets and reports code 101 instead. A success resets the counter to zero. The isLong flag
 * suppresses the view's onComplete so that a caller sending chunks can signal completion itself.
 */
package com.caltadex.tranlibrary.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.caltadex.tranlibrary.contract.TranContract;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.net.CustomException;
import com.caltadex.tranlibrary.util.TranJsonParse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.ResponseBody;

public class MyObserver implements Observer<ResponseBody> {

    private TranContract.View mView;
    private boolean isLong;
    /**
     * Cleared on each subscribe and set by failures that go through onError or stay under the
     * limit, so that onComplete skips the view's completion.
     */
    private boolean mError = false;
    private ResponseImpl onResponse;
    // Consecutive failures shared across all observers
    private static int error = 0;
    /**
     * With 5, failures one to five give code 1001, and the sixth consecutive failure gives 101 and
     * resets the counter.
     */
    private final int ERROR_COUNT = 5;

    public MyObserver(boolean isLong, TranContract.View view, ResponseImpl onResponse) {
        this.onResponse = onResponse;
        this.mView = view;
        this.isLong = isLong;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mError = false;
        if (mView != null) mView.onSubscribe();
    }

    @Override
    public void onNext(ResponseBody value) {
        try {
            // string() reads the whole body; an IOException here is routed to onError below.
            String result = value.string();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The raw response reaches the view before parsing, even when extraction then
                    // fails.
                    if (mView != null) mView.onResponse(result);
                    String s = TranJsonParse.getGoogleMsg(result);
                    if (!TextUtils.isEmpty(s)) {
                        onResponse.onSuccess(s);
                        error = 0;
                    } else {
                        if (onResponse != null) {
                            ApiException e;
                            error++;
                            if (error > ERROR_COUNT) {
                                error = 0;
                                e = new ApiException(101, "");
                            } else {
                                e = new ApiException(1001, "");
                                // Only this branch sets mError, so after a code 101 report
                                // onComplete can still notify the view.
                                mError = true;
                            }
                            onResponse.onTranError(e);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ApiException e1;
                    if (onResponse != null) {
                        error++;
                        Log.e("tran", "onNext: 翻译失败" + error);
                        if (error > ERROR_COUNT) {
                            error = 0;
                            e1 = new ApiException(101, "");
                        } else {
                            mError = true;
                            e1 = CustomException.handleException(e);
                        }
                        onResponse.onTranError(e1);
                    }
                }
            } else {
                // An empty body is handled as an IOException through onError, which leaves the
                // shared counter unchanged.
                onError(new IOException("empty response body"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException apiException = CustomException.handleException(e);
        Log.e("tran", "onError: " + apiException.getDisplayMessage()+"\n"+apiException.getCode());
        if (onResponse != null) {
            mError = true;
            onResponse.onTranError(apiException);
        }
    }

    @Override
    public void onComplete() {
        if (mView != null) {
            if (!isLong) {
                if (!mError) {
                    mView.onComplete();
                }
            }
        }
    }
    /**
     * Callback supplied by the presenter: onSuccess receives the extracted text and onTranError
     * receives the mapped exception.
     */
    interface ResponseImpl {
        void onTranError(ApiException e);

        void onSuccess(String value);
    }
}
