package com.caltadex.tranlibrary.net;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.text.ParseException;

/**
 * Maps a failure to the codes the views handle: a reply that could not be read is PARSE_ERROR
 * (the presenter asks again), a failed connection is NETWORK_ERROR (the views report a
 * translation error), anything else UNKNOWN. MyObserver adds 101 (too many failures in a row)
 * and the presenter 100 (no audio in the reply).
 */
public class CustomException {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;

    public static ApiException handleException(Throwable e) {
        String msg = e == null ? "" : String.valueOf(e.getMessage());
        if (e instanceof JSONException || e instanceof JsonParseException || e instanceof ParseException) {
            return new ApiException(PARSE_ERROR, msg);
        } else if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, msg);
        } else {
            return new ApiException(UNKNOWN, msg);
        }
    }
}
