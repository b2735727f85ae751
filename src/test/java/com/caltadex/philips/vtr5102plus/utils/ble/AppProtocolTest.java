package com.caltadex.philips.vtr5102plus.utils.ble;

import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plus command encoding: the text the screens build goes out one byte per character, and
 * BtService's way of reading the recorder's replies (hex string, then AsciiHexToStr per byte)
 * gives the same text back. checkBle picks the recorder model from its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProtocolTest {

    @After
    public void tearDown() {
        PlusConstant.connName = "";
    }

    /** As BtService.dealReceOrder reads a notification. */
    private static String readAsReply(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (String hex : Tool.bytesToHexString(bytes).split(" ")) {
            text.append(Tool.AsciiHexToStr(hex));
        }
        return text.toString();
    }

    @Test
    public void commandsAreTheirTextByteForByte() {
        // "APP&C" + dir&mcu&offset as Sync2Fragment.contSync builds it, and a plain command
        String resume = "APP&C" + "&" + "A" + "&" + "REC0001" + "&" + String.format("%09d", 12345L);
        assertArrayEquals("APP&C&A&REC0001&000012345".getBytes(StandardCharsets.US_ASCII), AppProtocol.sendBtMsg(resume));
        assertArrayEquals(new byte[]{'A', 'P', 'P', '&', 'S', 'T', 'A'}, AppProtocol.sendBtMsg("APP&STA"));

        for (String command : new String[]{"APP&LIST&B", "APP&T&20240312094105", "APP&D&A&REC\u00e90002"}) {
            byte[] bytes = AppProtocol.sendBtMsg(command);
            assertEquals(command.length(), bytes.length);
            assertEquals(command, readAsReply(bytes));
        }
    }

    @Test
    public void checkBleFollowsTheConnectedRecordersName() {
        PlusConstant.connName = "VTR5102PLUS-BLE";
        assertTrue(AppProtocol.checkBle());
        PlusConstant.connName = "vtr5102 ble";
        assertTrue(AppProtocol.checkBle());
        PlusConstant.connName = "VTR5102PLUS";
        assertFalse(AppProtocol.checkBle());
        PlusConstant.connName = "";
        assertFalse(AppProtocol.checkBle());
        PlusConstant.connName = null;
        assertFalse(AppProtocol.checkBle());
    }
}
