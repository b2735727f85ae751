package com.caltadex.philips.vtr5102.speech.manager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The audio MyRecognizer reads when its "infile" parameter names
 * "#com.caltadex.philips.vtr5102.speech.manager.InFileStream.create16kStream()": the stream set
 * here, 16 kHz 16-bit mono PCM. The file behind it may still be growing while a recording is
 * decoded into it, so the stream waits at its end for more data until the recognizer closes it.
 */
public class InFileStream {
    private static final long WAIT_MS = 20;
    private static InputStream inputStream;

    public static synchronized void reset() {
        inputStream = null;
    }

    public static synchronized void setInputStream(InputStream is) {
        inputStream = is;
    }

    /** A stream over the one set, or null when none is set. */
    public static synchronized InputStream create16kStream() {
        return inputStream == null ? null : new FollowingStream(inputStream);
    }

    private static class FollowingStream extends InputStream {
        private final InputStream source;
        private volatile boolean closed;

        FollowingStream(InputStream source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!closed) {
                int n = source.read(b, off, len);
                if (n > 0) {
                    return n;
                }
                try {
                    Thread.sleep(WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            source.close();
        }
    }
}
