package com.evdavel.hp.audio.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads an audio file's length from its header. Only WAV (RIFF/WAVE, PCM or any format with a
 * byte rate) is read; for other files, or a header that cannot be read, the duration is 0 and
 * callers measure the file with MediaPlayer instead.
 */
public class AudioUtil {

    /**
     * The reader for the file's type, chosen by its extension.
     */
    public static AudioFileReader getAudioFileReaderByFilePath(String path) {
        boolean isWav = path != null && path.toLowerCase().endsWith(".wav");
        return new AudioFileReader(isWav);
    }

    public static class AudioFileReader {
        private final boolean isWav;

        AudioFileReader(boolean isWav) {
            this.isWav = isWav;
        }

        /**
         * Never throws: an unreadable file gives a duration of 0.
         */
        public AudioFileInfo read(File file) {
            long duration = 0;
            if (isWav && file != null && file.isFile()) {
                try {
                    duration = readWavDuration(file);
                } catch (IOException e) {
                    duration = 0;
                }
            }
            return new AudioFileInfo(duration);
        }
    }

    public static class AudioFileInfo {
        private final long duration;

        AudioFileInfo(long duration) {
            this.duration = duration;
        }

        /**
         * Length in milliseconds.
         */
        public long getDuration() {
            return duration;
        }
    }

    /**
     * Walks the RIFF chunks for "fmt " (byte rate at offset 8) and "data" (its size). A data size
     * of 0 or one past the end of the file (a header written before the recording ended) is taken
     * as "to the end of the file". Duration = data bytes * 1000 / byte rate.
     */
    private static long readWavDuration(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            if (length < 12) {
                return 0;
            }
            byte[] head = new byte[12];
            raf.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return 0;
            }
            long byteRate = 0;
            long pos = 12;
            byte[] chunk = new byte[8];
            while (pos + 8 <= length) {
                raf.seek(pos);
                raf.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = littleEndianInt(chunk, 4);
                long dataStart = pos + 8;
                if ("fmt ".equals(id) && size >= 16 && dataStart + 16 <= length) {
                    byte[] fmt = new byte[16];
                    raf.seek(dataStart);
                    raf.readFully(fmt);
                    byteRate = littleEndianInt(fmt, 8);
                } else if ("data".equals(id)) {
                    if (byteRate <= 0) {
                        return 0;
                    }
                    long available = length - dataStart;
                    long dataSize = (size == 0 || size > available) ? available : size;
                    return dataSize * 1000 / byteRate;
                }
                // Chunks are padded to an even size.
                pos = dataStart + size + (size & 1);
            }
            return 0;
        } finally {
            raf.close();
        }
    }

    private static long littleEndianInt(byte[] b, int offset) {
        return (b[offset] & 0xffL) | ((b[offset + 1] & 0xffL) << 8)
                | ((b[offset + 2] & 0xffL) << 16) | ((b[offset + 3] & 0xffL) << 24);
    }
}
