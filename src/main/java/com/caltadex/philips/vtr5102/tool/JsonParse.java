package com.caltadex.philips.vtr5102.tool;

import android.text.TextUtils;

import com.caltadex.philips.vtr5102.baidu.BaiduTranInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Reads the replies of the Baidu translation API.
 */
public class JsonParse {
    private static final String TAG = "JsonParse";

    /**
     * Returns the translated text of a reply: the "dst" of every entry of "trans_result", joined in
     * order. An error reply (error_code), an empty or unreadable reply gives "".
     */
    public static String parseTransResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            BaiduTranInfo info = new Gson().fromJson(json, BaiduTranInfo.class);
            if (info == null || info.trans_result == null) {
                Logger.error(TAG, "parseTransResult: 翻译失败" + json);
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (BaiduTranInfo.TransResultBean bean : info.trans_result) {
                if (bean.dst != null) {
                    builder.append(bean.dst);
                }
            }
            return builder.toString();
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "parseTransResult: 解析异常" + e.getLocalizedMessage());
            return "";
        }
    }
}
