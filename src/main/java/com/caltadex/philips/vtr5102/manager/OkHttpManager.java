package com.caltadex.philips.vtr5102.manager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for the app's GET requests. Answers come back on OkHttp's worker
 * thread; the response is closed after onSuccess returns, so its body must be read there.
 */
public class OkHttpManager {
    private static OkHttpManager mInstance;
    private OkHttpClient mClient;

    private OkHttpManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public synchronized static OkHttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpManager();
        }
        return mInstance;
    }

    /**
     * Sends a GET to url. A 2xx answer goes to onSuccess; a bad URL, a network failure or any
     * other status goes to onFailure.
     */
    public void getUrl(String url, final HttpCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callBack.onFailure(e);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(response);
                    } else {
                        callBack.onFailure(new IOException("HTTP " + response.code()));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface HttpCallBack {
        void onSuccess(Response response);

        void onFailure(Exception e);
    }
}
