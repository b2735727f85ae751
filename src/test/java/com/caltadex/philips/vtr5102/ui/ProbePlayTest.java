package com.caltadex.philips.vtr5102.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.caltadex.philips.AppStart;
import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbePlayTest {
    @Test
    public void probe() throws Exception {
        AppStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BtService.class, started).create();
        Constant.haveAuth = true;
        FileUtils.CreateFile();
        File wav = TestAudio.wav(new File(Constant.mLocalAudioPath, "meeting.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        RecordingFileBean bean = new RecordingFileBean();
        bean.set_title("meeting");
        bean.set_path(wav.getPath());
        Intent intent = new Intent(app, SbcPlayRecordActivity.class);
        intent.putExtra("recordingFile_bean", bean);
        System.out.println("PROBE building");
        SbcPlayRecordActivity a = Robolectric.buildActivity(SbcPlayRecordActivity.class, intent).setup().get();
        System.out.println("PROBE setup done");
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        System.out.println("PROBE texts " + AppStart.texts(a.getWindow().getDecorView()));
    }
}
