/*
 * Fetches a URL with one shared OkHttpClient and hands its whole body to the subscriber as a
 * single item. The three Model methods all wrap the same GET. Every subscription starts a new
 * call, and disposing the subscription cancels that call. A non-2xx status or a failed read comes
 * out as onError with an IOException.
 */
package com.caltadex.tranlibrary.model;

import com.caltadex.tranlibrary.contract.TranContract;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GETs the URLs the presenter builds. The body is read completely on the subscribing thread, so
 * observers on the main thread get it without touching the network.
 */
public class TranModel implements TranContract.Model {

    /**
     * Shared by every call, so they share one connection pool; 10 s to connect and 15 s between
     * reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public Observable<ResponseBody> tranTextStr(String url) {
        return get(url);
    }

    @Override
    public Observable<ResponseBody> ttsTextStr(String url) {
        return get(url);
    }

    @Override
    public Observable<ResponseBody> getTranKt(String url) {
        return get(url);
    }

    private Observable<ResponseBody> get(final String url) {
        return Observable.create(new ObservableOnSubscribe<ResponseBody>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseBody> emitter) throws Exception {
                final Call call = client.newCall(new Request.Builder().url(url).get().build());
                // Cancelling makes a running execute() throw an IOException, which the disposed
                // check below keeps from being sent on.
                emitter.setDisposable(Disposables.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        call.cancel();
                    }
                }));
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        // For example, a 404 becomes an IOException reading "HTTP 404" plus the
                        // server's status message, which CustomException maps to NETWORK_ERROR.
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    byte[] bytes = body == null ? new byte[0] : body.bytes();
                    // The bytes go into a fresh body because try-with-resources closes the
                    // response and its own body; a missing body gives an empty one with no content
                    // type.
                    emitter.onNext(ResponseBody.create(body == null ? null : body.contentType(), bytes));
                    emitter.onComplete();
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }
}
