/*
 * Sends one text to the Baidu translation API and returns the raw reply body. buildParams adds
 * appid, a time-based salt and the MD5 sign. BaiduTranUtil joins the parameters onto the host as a
 * query string, and the shared client sends it synchronously, blocking the calling thread.
 */
package com.caltadex.philips.vtr5102.baidu;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking call of the translation API for background threads; returns the reply JSON,
 * or "" when the request fails.
 */
public class TransApi {
    /**
     * Read once when the class loads; setting this system property earlier replaces the default
     * host.
     */
    private static final String TRANS_API_HOST = System.getProperty("caltadex.baidu.url", "http://api.fanyi.baidu.com/api/trans/vip/translate");

    /**
     * Static, so every TransApi instance shares one client with a 10 s connect and 15 s read
     * timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final String appid;
    private final String securityKey;

    public TransApi(String appid, String securityKey) {
        this.appid = appid;
        this.securityKey = securityKey;
    }

    public String getTransResult(String query, String from, String to) {
        Map<String, String> params = buildParams(query, from, to);
        String url = BaiduTranUtil.getUrlWithQueryString(TRANS_API_HOST, params);
        // Try-with-resources closes the response on every path. A non-2xx reply still returns its
        // body, since no status check is made.
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Signed as BaiduTranUtil signs: MD5 of appid + raw query + salt + key
    private Map<String, String> buildParams(String query, String from, String to) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", query);
        params.put("from", from);
        params.put("to", to);
        params.put("appid", appid);
        // The salt is the current time in milliseconds, and it is hashed into the sign, so each
        // call normally gets a different sign.
        String salt = String.valueOf(System.currentTimeMillis());
        params.put("salt", salt);
        params.put("sign", MD5.md5(appid + query + salt + securityKey));
        return params;
    }
}
