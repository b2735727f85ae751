package com.caltadex.philips.vtr5102.tool;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports the phone's location to the location server. The server's URL is the system property
 * "caltadex.location.url", read at each report.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final String DEFAULT_LOCATION_URL = "http://location-api.example/Location/Report";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Sends one GET with the app model (userName), the recorder's name, the system and the
     * position as query parameters. The call runs on okhttp's own thread; the reply is only
     * logged.
     */
    public static void getAddress(String userName, String deviceName, String system, double longitude, double latitude) {
        String baseUrl = System.getProperty("caltadex.location.url", DEFAULT_LOCATION_URL);
        HttpUrl base = HttpUrl.parse(baseUrl);
        if (base == null) {
            Logger.error(TAG, "getAddress: 地址错误" + baseUrl);
            return;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("userName", userName)
                .addQueryParameter("deviceName", deviceName)
                .addQueryParameter("system", system)
                .addQueryParameter("longitude", String.valueOf(longitude))
                .addQueryParameter("latitude", String.valueOf(latitude))
                .build();
        Logger.info(TAG, "getAddress: " + url);
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "getAddress: 上传位置失败" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                Logger.info(TAG, "getAddress: 上传位置" + response.code() + "==" + text);
                response.close();
            }
        });
    }
}
