package com.caltadex.tranlibrary.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the translate API's reply {"Code":0,"Msg":"..."}.
 */
public class TranJsonParse {

    /**
     * The translation in Msg when Code is 0, otherwise "" (the API refused the request).
     * A reply that is not JSON throws, which the caller counts as a failed try.
     */
    public static String getGoogleMsg(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        if (json.optInt("Code", -1) != 0) {
            return "";
        }
        return json.optString("Msg");
    }
}
