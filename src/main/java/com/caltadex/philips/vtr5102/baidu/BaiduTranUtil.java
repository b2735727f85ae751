/*
 * Sends a text translation request to the Baidu translate HTTP endpoint and turns the reply into a
 * callback. getTransResult builds the request fields with buildParams, which adds a millisecond
 * salt and a signature from MD5.md5. get then encodes them into a query string through
 * getUrlWithQueryString and encode, and issues a GET via OkHttpManager. An error_code field in the
 * reply is mapped to a display message by getErrorMsg and sent to onError; otherwise every
 * segment's translated text is joined and sent to onSuccess. All members are static, and the only
 * shared state is the credential pair and the endpoint read at class load.
 */
package com.caltadex.philips.vtr5102.baidu;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.caltadex.philips.vtr5102.manager.OkHttpManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaiduTranUtil {
    private static final String TAG = "BaiduTranUtil";
    private static String appid = "YOUR_BAIDU_APP_ID";
    private static String securityKey = "YOUR_BAIDU_SECURITY_KEY";

    /**
     * Resolved once when the class loads; setting the caltadex.baidu.url system property before
     * then replaces the default endpoint.
     */
    private static final String TRANS_API_HOST = System.getProperty("caltadex.baidu.url", "http://api.fanyi.baidu.com/api/trans/vip/translate");

//from - 源语言
//to – 目标语言
    public static void getTransResult(String message, String from, String to, BaiduTranCallBack callBack) {
        // Nothing is returned here; the outcome arrives later through callBack.
        Map<String, String> params = buildParams( message, from, to);
        get(params, callBack);
    }

    /**
     * The signature input is appid, the raw query, salt and securityKey concatenated with no
     * separators, e.g. appid "a", query "hi" and salt "123" give "ahi123" followed by the key. The
     * query is signed before any URL encoding, and encoding happens only later in
     * getUrlWithQueryString.
     */
    private static Map<String, String> buildParams(String query, String from, String to) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", query);//q - 查询内容
        params.put("from", from);
        params.put("to", to);

        params.put("appid", appid);

        // 以当前时间戳作盐
        String salt = String.valueOf(System.currentTimeMillis());
        // A fresh salt on each call means repeating the same query produces a different sign
        // value.
        params.put("salt", salt);

        // 签名
        String src = appid + query + salt + securityKey; // 签名前的原文
        params.put("sign", MD5.md5(src));

        return params;
    }

    /**
     * Sends params as given without adding or checking a signature, so a map not built by
     * buildParams goes out unsigned.
     */
    public static void get(Map<String, String> params, BaiduTranCallBack callBack) {
        String urlWithQueryString = getUrlWithQueryString(TRANS_API_HOST, params);
        Log.e(TAG, "开始翻译请求===:" + urlWithQueryString);
        OkHttpManager.getInstance().getUrl(urlWithQueryString, new OkHttpManager.HttpCallBack() {
            @Override
            public void onSuccess(Response response) {
                ResponseBody body = response.body();
                Log.e(TAG, "===请求成功:" + (body == null));
                try {
                    // string() reads the whole body; a read failure lands in the IOException
                    // handler below and is reported as a network problem.
                    String bodyString = body.string();

                    Log.e(TAG, "===:" + bodyString);
                    if (TextUtils.isEmpty(bodyString)) {
                        callBack.onError("未找到结果");
                    } else {
                        Gson gson = new Gson();
                        try {
                            // Only a body whose top-level JSON object has an error_code field
                            // is parsed as BaiduError.
                            if (gson.fromJson(bodyString, JsonObject.class).has("error_code")) {
                                Log.e(TAG, "====开始错误信息序列化");
                                // The body is parsed twice: first as a generic JsonObject to test
                                // for error_code, then into the typed class.
                                BaiduError baiduError = gson.fromJson(bodyString, BaiduError.class);
                                // error_code is held as a string, so getErrorMsg compares string
                                // forms of the codes.
                                String errorMsg = getErrorMsg(baiduError.error_code);
                                callBack.onError(errorMsg);
                            } else {
                                Log.e(TAG, "====开始结果序列化");
                                BaiduTranInfo baiduTranInfo = gson.fromJson(bodyString, BaiduTranInfo.class);
                                // Segments are joined in list order with no separator, e.g. dst
                                // values "Hello" and "world" yield "Helloworld"; the segment list
                                // is also passed on unchanged.
                                StringBuffer stringBuffer = new StringBuffer();
                                List<BaiduTranInfo.TransResultBean> trans_result = baiduTranInfo.trans_result;
                                for (BaiduTranInfo.TransResultBean transResultBean : trans_result) {
                                    String dst = transResultBean.dst;
                                    Log.e(TAG, "onSuccess: 翻译=====" + dst);
                                    stringBuffer.append(dst);
                                }
                                callBack.onSuccess(stringBuffer.toString(), trans_result);
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON is reported with the same not-found message as an
                            // empty body.
                            callBack.onError("未找到结果");
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    callBack.onError("请求异常，请检查网络");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures share the network message used for body read errors, and the
                // exception itself is not logged.
                callBack.onError("请求异常，请检查网络");
                Log.e(TAG, "请求错误");
            }
        });
    }

    /**
     * Maps four known codes to specific messages; any other code, null included, falls through to
     * the generic retry message, since equals is called on the literal.
     */
    public static String getErrorMsg(String error_code) {
        String msg = "";
        if ("52001".equals(error_code)) {
            msg = "请求超时，请重试";
        } else if ("52002".equals(error_code)) {
            msg = "系统错误，请重试";
        } else if ("54003".equals(error_code)) {
            msg = "频率太高了，请慢一点";
        } else if ("58001".equals(error_code)) {
            msg = "译文语言不支持";
        } else {
            msg = "翻译异常，请重试";
        }
        return msg;
    }

    /**
     * Appends each non-null parameter as key=encodedValue, with keys left unencoded; the separator
     * after url is '&' if it already has '?', else '?'. Pair order follows the map's iteration
     * order, which for a HashMap is unspecified. E.g. url "h" with {q="a b"} gives "h?q=a+b"; a
     * null map returns url unchanged, while an empty map yields "h?".
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        // Counts pairs actually written, so a skipped null value never causes a leading or doubled
        // '&'.
        int i = 0;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) { // 跳过值为空的参数
                continue;
            }

            if (i != 0) {
                builder.append('&');
            }
            builder.append(key);
            builder.append('=');
            builder.append(encode(value));
            i++;
        }
        return builder.toString();
    }

    protected static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes with UTF-8 in form-urlencoded style, so spaces become '+'. Null becomes the empty
     * string, and if the charset lookup fails the raw value is returned.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * onSuccess receives the joined translation and the raw segment list; onError receives a
     * display message chosen in get or getErrorMsg.
     */
    public interface BaiduTranCallBack {
        void onSuccess(String result, List<BaiduTranInfo.TransResultBean> trans_result);

        void onError(String error);
    }
}
