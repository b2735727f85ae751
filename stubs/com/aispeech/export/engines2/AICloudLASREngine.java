/*
 * Stand-in for AISpeech's recorded-file cloud transcription engine (the engine behind
 * com.aispeech.export.listeners.AILASRListener; AISpeech DUI Lite SDK, served by no registry).
 * It uploads to nothing: start() reads the file (a PCM wav of any rate and channel count, mixed to
 * mono, or else raw 16 kHz 16-bit mono PCM) on a worker thread, reports the "upload" in ten steps,
 * the audio id (CRC32 of the file) and the task, then splits the audio into voiced stretches by
 * short-time energy (VoiceStretches) with task progress, and reports one sentence per stretch, its
 * times, and its speaker, taken in turn up to the requested number of speakers:
 *   {"request":{"speaker_number":n,"res":"..."},"usage":{"duration":s},"var":"",
 *    "result":[{"onebest":"...","speaker":k,"sentence_id":i,"confidence":c,"bg":ms,"ed":ms}],"errID":0}
 * Listener calls come on the main thread. Errors:
 *   "074143" with a description: the file cannot be read or is not 16-bit PCM;
 *   "74146": cancel() came during the upload. A cancel after the upload ends the task silently.
 */
package com.aispeech.export.engines2;

import android.os.Handler;
import android.os.Looper;

import com.aispeech.AIError;
import com.aispeech.export.intent.AICloudLASRIntent;
import com.aispeech.export.listeners.AILASRListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Whatever the file holds, the only server-side step of the real engine, the cloud upload and
 * transcription, is replaced by local work. A new start() marks any running Job as cancelled. A
 * cancelled Job's callbacks that are still queued are dropped on the main thread.
 */
public class AICloudLASREngine {
    public static final String ERR_AUDIO_FILE = "074143";
    public static final String ERR_UPLOAD_CANCELLED = "74146";
    private static final int UPLOAD_STEPS = 10;
    private static final long UPLOAD_STEP_MS = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AILASRListener listener;
    private Job job;
    private int taskCount;

    public static AICloudLASREngine createInstance() {
        return new AICloudLASREngine();
    }

    public void init(final AILASRListener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0, "local");
            }
        });
    }

    public synchronized void start(AICloudLASRIntent intent) {
        if (job != null) {
            job.cancelled = true;
        }
        if (listener == null) {
            return;
        }
        job = new Job(listener, intent, ++taskCount);
        job.start();
    }

    public synchronized void cancel() {
        final Job j = job;
        job = null;
        if (j == null) {
            return;
        }
        j.cancelled = true;
        if (j.uploading) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    j.listener.onUploadFileResult(j.path, null,
                            new AIError(ERR_UPLOAD_CANCELLED, "upload cancelled"));
                }
            });
        }
    }

    /** The sample layout of an audio file and where its samples start. */
    private static final class Format {
        int sampleRate = 16000;
        int channels = 1;
        long dataOffset;
        long dataLength;
    }

    private class Job extends Thread {
        final AILASRListener listener;
        final String path;
        final int speakerNumber;
        final String res;
        final int taskNumber;
        volatile boolean cancelled;
        volatile boolean uploading = true;

        Job(AILASRListener listener, AICloudLASRIntent intent, int taskNumber) {
            this.listener = listener;
            this.path = intent.getFilePath();
            this.speakerNumber = Math.max(0, intent.getSpeakerNumber());
            this.res = intent.getRes();
            this.taskNumber = taskNumber;
            setName("AICloudLASREngine-" + taskNumber);
            setDaemon(true);
        }

        private void post(Runnable runnable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            try {
                work();
            } finally {
                uploading = false;
            }
        }

        private void work() {
            File file = path == null ? null : new File(path);
            final Format format;
            final String audioId;
            try {
                if (file == null || !file.isFile() || !file.canRead()) {
                    throw new IOException("audio file cannot be read: " + path);
                }
                format = readFormat(file);
                audioId = upload(file);
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFileResult(path, null, new AIError(ERR_AUDIO_FILE, e.getMessage()));
                    }
                });
                return;
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            uploading = false;
            final String taskId = audioId + "-" + taskNumber;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadFileResult(path, audioId, null);
                    listener.onTaskCreate(audioId, taskId, null);
                }
            });
            try {
                final String result = transcribe(file, format, taskId);
                if (result != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaskResult(taskId, result, null);
                        }
                    });
                }
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskResult(taskId, null, new AIError(ERR_AUDIO_FILE, e.getMessage()));
                    }
                });
            }
        }

        /** Reads the whole file in ten steps, with progress; returns its CRC32 as the audio id. */
        private String upload(File file) throws IOException, InterruptedException {
            CRC32 crc = new CRC32();
            long length = file.length();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                for (int step = 1; step <= UPLOAD_STEPS; step++) {
                    long target = length * step / UPLOAD_STEPS;
                    while (done < target) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, target - done));
                        if (n < 0) {
                            throw new IOException("audio file cannot be read: " + path);
                        }
                        crc.update(buffer, 0, n);
                        done += n;
                    }
                    // Each of the ten steps waits a fixed 20 ms whatever the file size, so the
                    // upload progress is paced by this timer. It does not follow a transfer to
                    // AISpeech's cloud service, as the real engine's progress would.
                    Thread.sleep(UPLOAD_STEP_MS);
                    if (cancelled) {
                        return null;
                    }
                    final int percent = step * 100 / UPLOAD_STEPS;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadFileProcess(path, percent);
                        }
                    });
                }
            }
            return Long.toHexString(crc.getValue());
        }

        /** Splits the samples into stretches, with task progress; null when cancelled. */
        private String transcribe(File file, Format format, final String taskId) throws IOException {
            final List<VoiceStretches.Stretch> found = new ArrayList<>();
            VoiceStretches stretches = new VoiceStretches(format.sampleRate, new VoiceStretches.Listener() {
                @Override
                public void onPartial(VoiceStretches.Stretch stretch) {
                }

                @Override
                public void onStretch(VoiceStretches.Stretch stretch) {
                    found.add(stretch);
                }
            });
            int frameBytes = 2 * format.channels;
            byte[] buffer = new byte[frameBytes * 4096];
            short[] mono = new short[4096];
            long done = 0;
            int reported = 0;
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                skipFully(in, format.dataOffset);
                while (done < format.dataLength) {
                    int want = (int) Math.min(buffer.length, format.dataLength - done);
                    want -= want % frameBytes;
                    if (want == 0) {
                        break;
                    }
                    int n = readFully(in, buffer, want);
                    n -= n % frameBytes;
                    if (n <= 0) {
                        break;
                    }
                    int samples = n / frameBytes;
                    for (int i = 0; i < samples; i++) {
                        int sum = 0;
                        for (int c = 0; c < format.channels; c++) {
                            int at = i * frameBytes + 2 * c;
                            sum += (short) ((buffer[at] & 0xff) | (buffer[at + 1] << 8));
                        }
                        mono[i] = (short) (sum / format.channels);
                    }
                    stretches.feed(mono, 0, samples);
                    done += n;
                    if (cancelled) {
                        return null;
                    }
                    final int percent = (int) (done * 100 / format.dataLength);
                    if (percent / 10 > reported / 10 && percent < 100) {
                        reported = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskProcess(taskId, percent, null);
                            }
                        });
                    }
                }
            }
            stretches.finish();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskProcess(taskId, 100, null);
                }
            });
            try {
                JSONObject request = new JSONObject().put("speaker_number", speakerNumber);
                if (res != null) {
                    request.put("res", res);
                }
                JSONArray result = new JSONArray();
                for (int i = 0; i < found.size(); i++) {
                    VoiceStretches.Stretch stretch = found.get(i);
                    result.put(new JSONObject()
                            .put("onebest", stretch.text(true))
                            .put("speaker", speakerNumber > 0 ? i % speakerNumber : 0)
                            .put("sentence_id", i)
                            .put("confidence", stretch.confidence())
                            .put("bg", stretch.beginMs())
                            .put("ed", stretch.endMs()));
                }
                return new JSONObject()
                        .put("request", request)
                        .put("usage", new JSONObject().put("duration", (stretches.heardMs() + 999) / 1000))
                        .put("var", "")
                        .put("result", result)
                        .put("errID", 0)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A RIFF/WAVE file must hold 16-bit PCM; anything else is taken as raw 16 kHz mono PCM. */
    private static Format readFormat(File file) throws IOException {
        Format format = new Format();
        format.dataLength = file.length();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] head = new byte[12];
            if (readFully(in, head, 12) < 12 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return format;
            }
            long offset = 12;
            boolean haveFormat = false;
            byte[] chunk = new byte[8];
            while (readFully(in, chunk, 8) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = littleEndian(chunk, 4, 4);
                offset += 8;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) Math.min(size, 64)];
                    if (readFully(in, fmt, fmt.length) < 16) {
                        break;
                    }
                    skipFully(in, size - fmt.length + (size & 1));
                    int audioFormat = (int) littleEndian(fmt, 0, 2);
                    format.channels = (int) littleEndian(fmt, 2, 2);
                    format.sampleRate = (int) littleEndian(fmt, 4, 4);
                    int bits = (int) littleEndian(fmt, 14, 2);
                    if (audioFormat != 1 || bits != 16 || format.channels < 1 || format.sampleRate < 1000) {
                        throw new IOException("unsupported audio format (" + bits + "-bit, type "
                                + audioFormat + "): " + file.getName());
                    }
                    haveFormat = true;
                } else if ("data".equals(id)) {
                    if (!haveFormat) {
                        break;
                    }
                    format.dataOffset = offset;
                    format.dataLength = Math.min(size, file.length() - offset);
                    return format;
                } else {
                    skipFully(in, size + (size & 1));
                }
                offset += size + (size & 1);
            }
        }
        throw new IOException("not a PCM wav file: " + file.getName());
    }

    private static long littleEndian(byte[] bytes, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = in.read(buffer, total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new IOException("audio file ends early");
                }
                n = 1;
            }
            count -= n;
        }
    }
}
