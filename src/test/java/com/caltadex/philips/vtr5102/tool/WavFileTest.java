/*
 * Checks PcmToWavUtil and AudioUtil. pcm writes raw PCM files, PcmToWavUtil wraps each one in a
 * WAV file, the test checks the 44-byte header field by field and the copied samples, and
 * AudioUtil reads the duration back from that file. Further tests build WAV files by hand with
 * ByteArrayBuilder, one with an extra chunk and a zero data size, and pass files that are not WAV
 * or do not exist, expecting a duration of 0. The last test also expects pcmToWav to refuse a
 * missing input and create no output file.
 */
package com.caltadex.philips.vtr5102.tool;

import android.media.AudioFormat;

import com.evdavel.hp.audio.utils.AudioUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The one PCM-to-WAV writer (PcmToWavUtil) and AudioUtil's duration read of what it writes: the
 * durations the file lists show come from these headers.
 */
@RunWith(RobolectricTestRunner.class)
public class WavFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File pcm(String name, int length) throws IOException {
        // The samples are i * 7 truncated to a byte, so they are not all zero, and a shifted or
        // missing byte would show up in the copied data.
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void headerDescribesThePcmAndDurationIsReadBackFromIt() throws IOException {
        // rate, channel config, encoding, pcm bytes -> channels, bits, byte rate, expected ms
        Object[][] cases = {
                {16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 48000, 1, 16, 32000, 1500L},
                {8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 16000, 2, 16, 32000, 500L},
                {16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT, 4000, 1, 8, 16000, 250L},
        };
        for (Object[] c : cases) {
            int length = (Integer) c[3];
            // The length and channel count go into the name because TemporaryFolder.newFile throws
            // if the file already exists, and two cases share length-free names otherwise.
            File in = pcm("in" + length + c[4] + ".pcm", length);
            File out = new File(tmp.getRoot(), "out" + length + c[4] + ".wav");

            new PcmToWavUtil((Integer) c[0], (Integer) c[1], (Integer) c[2]).pcmToWav(in.getPath(), out.getPath());

            byte[] wav = Files.readAllBytes(out.toPath());
            // The canonical PCM header is 44 bytes, followed by the samples unchanged.
            assertEquals(44 + length, wav.length);
            ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            // The RIFF size covers everything after its own 8 bytes: 4 for "WAVE", 24 for the fmt
            // chunk and 8 for the data header, 36 in all, plus the data.
            assertEquals(36 + length, h.getInt(4));
            assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
            assertEquals(16, h.getInt(16));
            assertEquals(1, h.getShort(20));                       // PCM
            assertEquals((int) (Integer) c[4], h.getShort(22));    // channels
            assertEquals((int) (Integer) c[0], h.getInt(24));      // sample rate
            assertEquals((int) (Integer) c[6], h.getInt(28));      // byte rate
            // Block align is channels × bits / 8, for example 2 × 16 / 8 = 4 for the stereo case.
            assertEquals((Integer) c[4] * (Integer) c[5] / 8, h.getShort(32)); // block align
            assertEquals((int) (Integer) c[5], h.getShort(34));    // bits
            assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
            assertEquals(length, h.getInt(40));
            assertArrayEquals(Files.readAllBytes(in.toPath()), Arrays.copyOfRange(wav, 44, wav.length));

            // The duration comes only from these header fields and the data size, so a wrong byte
            // rate here would show up as a wrong duration.
            assertEquals((long) (Long) c[7], AudioUtil.getAudioFileReaderByFilePath(out.getPath()).read(out).getDuration());
        }
    }

    @Test
    public void durationReadsPastOtherChunksAndUnfinishedHeaders() throws IOException {
        // A LIST chunk before "data", and a data size of 0 as left by a writer that stopped early:
        // the data then runs to the end of the file. 16000 Hz mono 16-bit, 64000 bytes = 2 s.
        ByteArrayBuilder b = new ByteArrayBuilder();
        // A RIFF size of 0 stands for a header that was never filled in, and the reader must not
        // depend on it.
        b.ascii("RIFF").int32(0).ascii("WAVE");
        b.ascii("fmt ").int32(16).int16(1).int16(1).int32(16000).int32(32000).int16(2).int16(16);
        // The LIST chunk's size is odd (5), so one pad byte follows to keep the next chunk on an
        // even offset. The reader has to skip the pad to find "data".
        b.ascii("LIST").int32(5).ascii("INFOx").bytes(new byte[1]);
        // With a data size of 0 the reader takes the rest of the file as data: 64000 bytes / 32000
        // bytes per second = 2000 ms.
        b.ascii("data").int32(0).bytes(new byte[64000]);
        File wav = tmp.newFile("unfinished.wav");
        Files.write(wav.toPath(), b.toByteArray());

        assertEquals(2000, AudioUtil.getAudioFileReaderByFilePath(wav.getPath()).read(wav).getDuration());
    }

    @Test
    public void unreadableFilesGiveZeroSoCallersMeasureWithMediaPlayer() throws IOException {
        File mp3 = pcm("voice.mp3", 1000);
        // This file has a .wav name but no RIFF header, so the name alone must not make it
        // readable.
        File notWav = pcm("fake.wav", 1000);
        File missing = new File(tmp.getRoot(), "missing.wav");

        // Each unreadable case gives 0 instead of throwing.
        assertEquals(0, AudioUtil.getAudioFileReaderByFilePath(mp3.getPath()).read(mp3).getDuration());
        assertEquals(0, AudioUtil.getAudioFileReaderByFilePath(notWav.getPath()).read(notWav).getDuration());
        assertEquals(0, AudioUtil.getAudioFileReaderByFilePath(missing.getPath()).read(missing).getDuration());
        // and no wav is made from a PCM file that is not there
        File out = new File(tmp.getRoot(), "none.wav");
        // pcmToWav returns false when the input is missing and leaves no partial output behind.
        assertFalse(new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .pcmToWav(new File(tmp.getRoot(), "none.pcm").getPath(), out.getPath()));
        assertFalse(out.exists());
    }

    /**
     * Builds a WAV image in memory: ASCII tags and little-endian integers, with every method
     * returning the builder so calls can be chained.
     */
    private static class ByteArrayBuilder {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        ByteArrayBuilder ascii(String s) {
            return bytes(s.getBytes(StandardCharsets.US_ASCII));
        }

        ByteArrayBuilder int32(int v) {
            return bytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
        }

        ByteArrayBuilder int16(int v) {
            // Only the low 16 bits of v are kept by the cast to short.
            return bytes(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) v).array());
        }

        ByteArrayBuilder bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
