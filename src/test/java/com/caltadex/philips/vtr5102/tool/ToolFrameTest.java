package com.caltadex.philips.vtr5102.tool;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The vtr5102 recorder's "AE … BF" frames: the check byte BtService/BtSppConnect verify, the
 * frames Tool builds, and the hex conversions between bytes, frame text and reply text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolFrameTest {

    /** The check as BtService.checkMes / BtSppConnect.checkMes do it on a whole frame. */
    private static boolean passesCheck(String frame) {
        String[] tokens = frame.split(" ");
        String body = frame.substring(3, frame.length() - 9);
        return Tool.checkCode(body.split(" ")).equals(tokens[tokens.length - 3]);
    }

    @Test
    public void checkByteIsTheXorOfTheBody() {
        // Frames the screens send as literals; their check bytes were written by hand.
        String[] frames = {
                "AE 08 04 00 00 0C 00 BF",
                "AE 08 02 00 00 0A 00 BF",
                "AE 08 0A 04 00 06 00 BF",
                "AE 10 04 3C 00 28 00 BF",
                "AE 10 04 1E 00 0A 00 BF",
                "AE 13 02 00 00 11 00 BF",
        };
        for (String frame : frames) {
            assertTrue(frame, passesCheck(frame));
        }
        assertEquals("0C", Tool.checkCode("08 04 00 00".split(" ")));
        assertEquals("00", Tool.checkCode("3C 3C".split(" ")));
        // A changed byte no longer matches.
        assertFalse(passesCheck("AE 08 04 00 01 0C 00 BF"));
    }

    @Test
    public void clockFramesCarryThePhoneTimeAndPassTheCheck() {
        String[] frames = {Tool.syncRecordTime(), Tool.startRecordSyncTime()};
        String[] commands = {"07", "08"};
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < frames.length; i++) {
            String[] t = frames[i].split(" ");
            assertEquals(12, t.length);
            assertEquals("AE", t[0]);
            assertEquals("08", t[1]);
            assertEquals(commands[i], t[2]);
            assertEquals("BF", t[11]);
            assertTrue(frames[i], passesCheck(frames[i]));
            // Read back as RecordingFragment reads the recorder's echo: "20" + yy, then month, day.
            assertEquals(now.get(Calendar.YEAR) % 100, Integer.parseInt(t[3], 16));
            assertEquals(now.get(Calendar.MONTH) + 1, Integer.parseInt(t[4], 16));
            assertEquals(now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(t[5], 16));
        }
    }

    @Test
    public void playPositionRoundTripsThroughTheSyncFragmentDecoding() {
        long[] times = {0, 90500, 3725990, 59999};
        for (long ms : times) {
            String[] t = Tool.timeToHex(ms).split(" ");
            assertEquals(4, t.length);
            long back = (Integer.parseInt(t[0], 16) * 3600L + Integer.parseInt(t[1], 16) * 60L
                    + Integer.parseInt(t[2], 16)) * 1000 + Integer.parseInt(t[3], 16) * 10L;
            assertEquals(ms / 10 * 10, back);
        }
        assertEquals("00 01 1E 32", Tool.timeToHex(90500));
        // The resume frame SyncFragment builds from it passes the check.
        String body = "12 18 01 05 0C 1E 2D " + Tool.timeToHex(90500);
        assertTrue(passesCheck("AE " + body + " " + Tool.checkCode(body.split(" ")) + " 00 BF"));
    }

    @Test
    public void hexTextAndBytesConvertBothWays() {
        byte[] bytes = Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF");
        assertArrayEquals(new byte[]{(byte) 0xAE, 0x08, 0x04, 0x00, 0x00, 0x0C, 0x00, (byte) 0xBF}, bytes);
        assertEquals("AE 08 04 00 00 0C 00 BF", Tool.bytesToHexString(bytes));
        assertEquals("0A FF", Tool.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals(null, Tool.bytesToHexString(new byte[0]));

        // A plus reply arrives as bytes, becomes spaced hex, and BtService turns each pair back.
        String hex = Tool.bytesToHexString("MCU&STA&20240105123045".getBytes(StandardCharsets.US_ASCII));
        StringBuilder text = new StringBuilder();
        for (String pair : hex.split(" ")) {
            text.append(Tool.AsciiHexToStr(pair));
        }
        assertEquals("MCU&STA&20240105123045", text.toString());
    }
}
