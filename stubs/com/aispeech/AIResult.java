/*
 * Stand-in for com.aispeech.AIResult (AISpeech DUI Lite SDK, served by no registry): the called
 * members only. Type 0 carries a JSON string, the only kind the stand-in engines produce.
 */
package com.aispeech;

public class AIResult {
    public static final int TYPE_JSON = 0;

    private final int resultType;
    private final Object resultObject;

    public AIResult(int resultType, Object resultObject) {
        this.resultType = resultType;
        this.resultObject = resultObject;
    }

    public int getResultType() {
        return resultType;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
