package com.caltadex.philips.vtr5102.recorder;

import com.caltadex.philips.vtr5102.bean.DeviceEntry;
import com.caltadex.philips.vtr5102.bean.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static stubs.recorder.Vtr5102Recorder.frame;

/**
 * What the service makes of the recorder's bytes on the SPP link: replies split across reads are
 * joined into their frames, one after another; a joined frame with a bad check byte is posted with
 * the check byte recomputed, and the next split reply starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyFramesTest extends RecorderScreens {
    private final List<String> replies = new ArrayList<>();

    @Subscribe
    public void onReply(Event.EventSendMsg reply) {
        if (reply.type == 1) {
            replies.add(reply.msg);
        }
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private static String hex(byte[] frame) {
        StringBuilder b = new StringBuilder();
        for (byte x : frame) {
            b.append(b.length() > 0 ? " " : "").append(String.format("%02X", x & 0xFF));
        }
        return b.toString();
    }

    @Test
    public void splitRepliesAreJoinedAndBadChecksRecomputed() throws Exception {
        // The link the service opens to the recorder, and its first status reply.
        Event.sendMsg(new Event.SendBtSppMsg(0));
        Event.sendMsg(new Event.SendBtSppMsg(4, new DeviceEntry(recorder().device(), 11)));
        waitFor("the link", () -> recorder().isConnected() && recorder().received().size() == 1);
        pass(300);
        EventBus.getDefault().register(this);

        byte[] recording = frame(0x20, 0x04, 0x01, 0x00, 0x00, 0x05, 0x00);
        byte[] paused = frame(0x20, 0x04, 0x02, 0x00, 0x01, 0x0A, 0x00);
        byte[] stopped = frame(0x20, 0x04, 0x03, 0x00, 0x00, 0x00, 0x00);
        byte[] corrupt = stopped.clone();
        corrupt[8] ^= 0x01;
        byte[] listEnd = frame(0x11, 0x31, 0x00);
        recorder().sendRaw(Arrays.copyOfRange(recording, 0, 5), Arrays.copyOfRange(recording, 5, recording.length));
        recorder().sendRaw(Arrays.copyOfRange(corrupt, 0, 4), Arrays.copyOfRange(corrupt, 4, corrupt.length));
        recorder().sendRaw(Arrays.copyOfRange(paused, 0, 9), Arrays.copyOfRange(paused, 9, paused.length));
        recorder().sendRaw(listEnd);
        waitFor("the list end", () -> replies.contains(hex(listEnd)));

        assertEquals(Arrays.asList(hex(recording), hex(stopped), hex(paused), hex(listEnd)), replies);
    }
}
