/*
 * Recognizes 16 kHz 16-bit mono speech with the cloud real-time engine by feeding it audio from a
 * Reader thread. start() opens one source: the microphone, a stream returned by a static method
 * named in "infile", or a file whose wav header is skipped. It then starts the engine in
 * custom-feed mode and launches the Reader, which reads CHUNK-sized blocks and passes each one to
 * feed(). The reader field, guarded by this object's lock, marks the current session, so a halted
 * Reader can neither feed the engine nor end a later session. The engine's callbacks become
 * MessageStatusRecogListener calls, and release() must come last because it destroys the engine.
 */
package com.caltadex.philips.vtr5102.speech.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aispeech.export.engines2.AICloudLASRRealtimeEngine;
import com.aispeech.export.intent.AICloudLASRRealtimeIntent;
import com.caltadex.philips.vtr5102.sbc.sdk.AILASRRealtimeListenerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Long-speech recognizer for the screens where Tool.isBaiduRec picks it. start(params) reads 16 kHz
 * 16-bit mono audio from "infile" (a file path, whose wav header is skipped, or "#Class.method()"
 * naming a static method that returns the stream, such as InFileStream.create16kStream()), or from
 * the microphone when there is no "infile", and recognizes it with the real-time cloud engine.
 * With "accept-audio-data" the audio read is passed on as well. Events go to the
 * MessageStatusRecogListener; a file ends the recognition at its end, stop()/stop2() otherwise.
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    /** The audio source (file, stream or microphone) cannot be opened. */
    public static final int ERROR_AUDIO_SOURCE = 3001;
    /** Reading the audio failed. */
    public static final int ERROR_AUDIO_READ = 3002;
    /** A result could not be read. */
    public static final int ERROR_RESULT = 7001;
    /**
     * At 2 bytes a sample, 16000 samples a second are 32000 bytes, so CHUNK's 3200 bytes hold 100
     * ms; CHUNK is also the smallest microphone buffer.
     */
    private static final int SAMPLE_RATE = 16000;
    /** 100 ms of audio. */
    private static final int CHUNK = 3200;

    private final MessageStatusRecogListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AICloudLASRRealtimeEngine engine;
    /**
     * Null when no session is reading; start, stop, stop2, feed and readerDone all read and
     * replace it under this object's lock.
     */
    private Reader reader;

    public MyRecognizer(Context context, final MessageStatusRecogListener listener) {
        this.listener = listener;
        engine = AICloudLASRRealtimeEngine.createInstance();
        engine.init(new AILASRRealtimeListenerImpl(new AILASRRealtimeListenerImpl.OnASRRealtimeListener() {
            @Override
            public void onError(String msg) {
                // Used when msg is not JSON with a numeric "errId"; for example {"errId":"123"}
                // reports 123.
                int code = ERROR_RESULT;
                try {
                    code = Integer.parseInt(new JSONObject(msg).getString("errId"));
                } catch (JSONException | NumberFormatException e) {
                    Log.e(TAG, "onError: " + msg);
                }
                listener.onAsrError(code);
            }

            @Override
            public void onSpeechInit(int status) {
                // Status 0 counts as a successful init and reports nothing; any other status is
                // passed on as the failure code.
                if (status != 0) {
                    listener.onAsrInitFailed(status);
                }
            }

            @Override
            public void onRawDataReceived(byte[] buffer, int size) {
            }

            @Override
            public void onResultDataReceived(byte[] buffer, int size) {
            }

            @Override
            public void onSpeechStart() {
                Log.i(TAG, "onSpeechStart");
            }

            @Override
            public void onSpeechError() {
                listener.onAsrError(ERROR_RESULT);
            }

            @Override
            public void onSpeechResult(String result, boolean isLast) {
                if (isLast) {
                    listener.onAsrFinalResult(result);
                } else {
                    listener.onAsrPartialResult(result);
                }
            }
        }));
    }

    public synchronized void start(Map<String, Object> params) {
        // Calling start again without stopping halts the old Reader and cancels the engine, so its
        // unrecognized audio is dropped and no end is reported for it.
        if (reader != null) {
            reader.halt();
            reader = null;
            engine.cancel();
        }
        // Only a Boolean TRUE turns on audio forwarding; the string "true" does not.
        boolean acceptAudio = Boolean.TRUE.equals(params.get("accept-audio-data"));
        Object infile = params.get("infile");
        InputStream in = null;
        AudioRecord recorder = null;
        // Any exception here, such as a missing file, a bad method spec or a returned value that
        // is not an InputStream, is only logged; the null check below then reports
        // ERROR_AUDIO_SOURCE.
        try {
            if (infile == null) {
                recorder = openMicrophone();
            } else if (infile.toString().startsWith("#")) {
                in = openStreamMethod(infile.toString());
            } else {
                in = openFile(infile.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "start: " + infile + " " + e);
        }
        // Also reached when the stream method returns null, as InFileStream.create16kStream() does
        // when no stream is set.
        if (in == null && recorder == null) {
            listener.onAsrInitFailed(ERROR_AUDIO_SOURCE);
            return;
        }
        AICloudLASRRealtimeIntent intent = new AICloudLASRRealtimeIntent();
        // With custom feed, the engine gets audio only through the Reader's feedData calls, so it
        // is started before the Reader feeds its first chunk.
        intent.setUseCustomFeed(true);
        engine.start(intent);
        reader = new Reader(in, recorder, acceptAudio);
        reader.start();
    }

    /** Stops reading; the sentence still open is recognized, then the end is reported. */
    public synchronized void stop() {
        // The field is cleared before halting, so the Reader's own readerDone and any feed still
        // running see a different reader and do nothing; the end is reported only once, from here.
        Reader r = reader;
        reader = null;
        if (r != null) {
            r.halt();
            engine.stop();
            postEnd();
        }
    }

    /** Stops reading and drops what is not recognized yet, then reports the end. */
    public synchronized void stop2() {
        Reader r = reader;
        reader = null;
        if (r != null) {
            r.halt();
            engine.cancel();
            postEnd();
        }
    }

    public synchronized void release() {
        // stop2 cancels rather than finishes the open sentence; after destroy, this engine must
        // not be started again.
        stop2();
        engine.destroy();
    }

    /** After the engine's last results, which are already on their way to the main thread. */
    private void postEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAsrExit();
            }
        });
    }

    /** Only the current reader feeds: one halted by stop() and start() no longer does. */
    private synchronized void feed(Reader r, byte[] buffer, int size) {
        if (reader == r) {
            if (r.acceptAudio) {
                listener.onAsrAudio(buffer, 0, size);
            }
            engine.feedData(buffer, size);
        }
    }

    private synchronized void readerDone(Reader r, final boolean failed) {
        // A Reader halted by stop, stop2 or a new start is ignored here, which keeps it from
        // ending the session that replaced it.
        if (reader != r) {
            return;
        }
        reader = null;
        // A failed read cancels the engine and posts ERROR_AUDIO_READ instead of an end; a normal
        // end stops the engine so the last sentence is still recognized.
        if (failed) {
            engine.cancel();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAsrError(ERROR_AUDIO_READ);
                }
            });
        } else {
            engine.stop();
            postEnd();
        }
    }

    private static AudioRecord openMicrophone() {
        // getMinBufferSize returns a negative error value when the format is not supported, and
        // Math.max then falls back to CHUNK.
        int size = Math.max(CHUNK, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // A recorder that did not initialize is released, and the null return becomes
        // ERROR_AUDIO_SOURCE in start.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        recorder.startRecording();
        return recorder;
    }

    /** "#a.b.C.method()": the stream returned by the static method C.method(). */
    private static InputStream openStreamMethod(String spec) throws Exception {
        // For "#a.b.C.m()", name is "a.b.C.m": the class "a.b.C" is loaded and its public
        // no-argument method m is invoked statically; a spec without "(" throws, and start catches
        // it.
        String name = spec.substring(1, spec.indexOf('('));
        int dot = name.lastIndexOf('.');
        return (InputStream) Class.forName(name.substring(0, dot)).getMethod(name.substring(dot + 1)).invoke(null);
    }

    /** The file's samples: a RIFF/WAVE header is skipped up to its "data" chunk. */
    private static InputStream openFile(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
        byte[] head = new byte[12];
        // When the file is not RIFF/WAVE, reset rewinds it, so the file is read as raw PCM from
        // its first byte.
        in.mark(12);
        if (readFully(in, head) < 12 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
            in.reset();
            return in;
        }
        byte[] chunk = new byte[8];
        while (readFully(in, chunk) == 8) {
            // The chunk size is stored as 4 little-endian bytes after the chunk id.
            long size = (chunk[4] & 0xffL) | (chunk[5] & 0xffL) << 8 | (chunk[6] & 0xffL) << 16 | (chunk[7] & 0xffL) << 24;
            if ("data".equals(new String(chunk, 0, 4, "US-ASCII"))) {
                return in;
            }
            // RIFF pads chunks of odd size, so a size of 17 skips 18 bytes; if skip makes no
            // progress, the loop stops and the next header read finds the end.
            for (long left = size + (size & 1); left > 0; ) {
                long n = in.skip(left);
                if (n <= 0) {
                    break;
                }
                left -= n;
            }
        }
        // With no "data" chunk, the IOException makes start report ERROR_AUDIO_SOURCE.
        in.close();
        throw new IOException("no audio data in " + path);
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        // Returns fewer bytes than the buffer holds only when the stream ends.
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private class Reader extends Thread {
        private final InputStream in;
        private final AudioRecord recorder;
        private final boolean acceptAudio;
        private volatile boolean running = true;

        Reader(InputStream in, AudioRecord recorder, boolean acceptAudio) {
            this.in = in;
            this.recorder = recorder;
            this.acceptAudio = acceptAudio;
            setName(TAG);
            setDaemon(true);
        }

        void halt() {
            // Closing the stream unblocks a pending read, and for InFileStream's stream it ends
            // the wait at end of data; the recorder is released by run itself.
            running = false;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "halt: " + e);
                }
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[CHUNK];
            boolean failed = false;
            try {
                while (running) {
                    int n = in != null ? in.read(buffer, 0, buffer.length) : recorder.read(buffer, 0, buffer.length);
                    // After a halt, run skips readerDone; the finally block still releases the
                    // source.
                    if (!running) {
                        return;
                    }
                    if (n < 0) {
                        // End of a file or stream is a normal end. A negative count from
                        // AudioRecord.read is an error code, so only that case counts as a
                        // failure. A count of 0 just loops.
                        failed = in == null;
                        break;
                    }
                    if (n > 0) {
                        feed(this, buffer, n);
                    }
                }
            } catch (IOException e) {
                // Also reached when halt closes the stream during a read; running is then false,
                // so no error is reported.
                Log.e(TAG, "run: " + e);
                failed = true;
            } finally {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "run: " + e);
                    }
                }
            }
            if (running) {
                readerDone(this, failed);
            }
        }
    }
}
