/*
 * Stand-in for com.aispeech.AIError (AISpeech DUI Lite SDK, served by no registry): the called
 * members only. An error id and its text; toString() is the JSON the app parses
 * ({"errId":"...","error":"..."}; the screens compare errId as a string, e.g. "074143").
 */
package com.aispeech;

import org.json.JSONException;
import org.json.JSONObject;

public class AIError {
    private final String errId;
    private final String error;

    public AIError(String errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("errId", errId);
            object.put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
