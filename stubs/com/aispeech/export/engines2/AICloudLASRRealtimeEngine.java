/*
 * Stand-in for com.aispeech.export.engines2.AICloudLASRRealtimeEngine (AISpeech's real-time cloud
 * recognition; AISpeech DUI Lite SDK, served by no registry): the called members only. It connects
 * to nothing: the audio fed to it (16 kHz 16-bit mono PCM, the custom feed the app always uses) is
 * split into voiced stretches by short-time energy (VoiceStretches), and each stretch is reported
 * as one sentence, with texts computed from the audio. Results reach the listener on the main
 * thread as JSON strings (AIResult type 0):
 *   {"errno":7}                                       the session is open (after start)
 *   {"errno":8,"data":{"var":"..."}}                  the stretch heard so far
 *   {"errno":0,"data":{"onebest":"...","bg":ms,"ed":ms}}  a finished stretch
 * stop() finishes a stretch still open; cancel() drops it. Nothing is reported after either.
 * destroy() cancels and lets go of the listener; the engine is not used after it.
 */
package com.aispeech.export.engines2;

import android.os.Handler;
import android.os.Looper;

import com.aispeech.AIResult;
import com.aispeech.export.intent.AICloudLASRRealtimeIntent;
import com.aispeech.export.listeners.AILASRRealtimeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AICloudLASRRealtimeEngine {
    private static final int SAMPLE_RATE = 16000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AILASRRealtimeListener listener;
    private Session session;

    public static AICloudLASRRealtimeEngine createInstance() {
        return new AICloudLASRRealtimeEngine();
    }

    public void init(final AILASRRealtimeListener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
    }

    public synchronized void start(AICloudLASRRealtimeIntent intent) {
        cancel();
        if (listener == null) {
            return;
        }
        final Session s = new Session(listener);
        session = s;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!s.cancelled) {
                    s.listener.onReadyForSpeech();
                }
            }
        });
        s.post(json(7, null));
    }

    public synchronized void feedData(byte[] data, int size) {
        if (session != null && data != null && size > 0) {
            session.stretches.feed(data, 0, Math.min(size, data.length));
        }
    }

    public synchronized void stop() {
        Session s = session;
        session = null;
        if (s != null) {
            s.stretches.finish();
        }
    }

    public synchronized void cancel() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
        }
    }

    public synchronized void destroy() {
        cancel();
        listener = null;
    }

    private static String json(int errno, JSONObject data) {
        try {
            JSONObject object = new JSONObject();
            object.put("errno", errno);
            if (data != null) {
                object.put("data", data);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Session implements VoiceStretches.Listener {
        final AILASRRealtimeListener listener;
        final VoiceStretches stretches = new VoiceStretches(SAMPLE_RATE, this);
        volatile boolean cancelled;

        Session(AILASRRealtimeListener listener) {
            this.listener = listener;
        }

        void post(final String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        listener.onResults(new AIResult(AIResult.TYPE_JSON, result));
                    }
                }
            });
        }

        @Override
        public void onPartial(VoiceStretches.Stretch stretch) {
            try {
                post(json(8, new JSONObject().put("var", stretch.text(false))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onStretch(VoiceStretches.Stretch stretch) {
            try {
                post(json(0, new JSONObject()
                        .put("onebest", stretch.text(true))
                        .put("bg", stretch.beginMs())
                        .put("ed", stretch.endMs())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
