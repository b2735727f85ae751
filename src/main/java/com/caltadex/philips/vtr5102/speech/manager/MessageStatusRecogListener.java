package com.caltadex.philips.vtr5102.speech.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

/**
 * Turns MyRecognizer's events into messages for a screen's handler:
 * 1001 partial text (obj String), 1002 final sentence (obj String), 4 error (obj Integer code),
 * 1006 audio read by the recognizer (data "data": byte[]), 1005 recognition ended.
 * An init failure (the audio source cannot be opened) is 401 for the live screens (realTime);
 * the players use 401 for their own retry, so for them it is error 4 with its code.
 */
public class MessageStatusRecogListener {
    public static final int STATUS_PARTIAL = 1001;
    public static final int STATUS_FINAL = 1002;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_AUDIO = 1006;
    public static final int STATUS_INIT_FAILED = 401;
    public static final int STATUS_END = 1005;

    private final Handler handler;
    private final boolean realTime;

    public MessageStatusRecogListener(Handler handler, boolean realTime) {
        this.handler = handler;
        this.realTime = realTime;
    }

    public void onAsrPartialResult(String text) {
        send(STATUS_PARTIAL, text);
    }

    public void onAsrFinalResult(String text) {
        send(STATUS_FINAL, text);
    }

    public void onAsrError(int errorCode) {
        send(STATUS_ERROR, errorCode);
    }

    public void onAsrInitFailed(int errorCode) {
        if (realTime) {
            send(STATUS_INIT_FAILED, errorCode);
        } else {
            send(STATUS_ERROR, errorCode);
        }
    }

    public void onAsrAudio(byte[] data, int offset, int length) {
        Message message = handler.obtainMessage(STATUS_AUDIO);
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", Arrays.copyOfRange(data, offset, offset + length));
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public void onAsrExit() {
        handler.sendEmptyMessage(STATUS_END);
    }

    private void send(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
