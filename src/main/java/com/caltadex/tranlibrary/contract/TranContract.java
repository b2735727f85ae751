/*
 * Declares the contract between model, view and presenter. The model turns a prepared request URL
 * into an observable response body, and the presenter starts translation and speech requests. The
 * view receives the subscribe, success, error, audio-path and completion callbacks.
 */
package com.caltadex.tranlibrary.contract;

import com.caltadex.tranlibrary.base.BaseView;
import com.caltadex.tranlibrary.net.ApiException;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface TranContract {

    interface Model {
        Observable<ResponseBody> tranTextStr(String url);

        Observable<ResponseBody> ttsTextStr(String url);

        Observable<ResponseBody> getTranKt(String url);
    }

    interface View extends BaseView {
        void onSubscribe();

        void onSuccess(int index,boolean onError,String msg);

        void onComplete();

        void onTts(String path);

        void onError(ApiException e);

        void onGoogleError();

        void onResponse(String responseStr);
    }

    interface Presenter {
        void tranText(String type,String from,String to,String msg);

        void ttsTextStr(String type,String lang,String msg);
    }
}
