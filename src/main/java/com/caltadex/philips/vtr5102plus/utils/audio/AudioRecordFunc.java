package com.caltadex.philips.vtr5102plus.utils.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102plus.utils.FTools;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Turns the PCM that BtService decodes from the plus recorder into wav files, on the caller's
 * thread, so the wav is complete when the call returns. The raw file is removed once its wav is
 * written, and the city is noted beside the file.
 */
public class AudioRecordFunc {
    private static final String TAG = "AudioRecordFunc";
    private static final String WRITE_FILE_END = "com.caltadex.philips.VTR5102Plus.WRITE_FILE_END";

    private static AudioRecordFunc mInstance;

    private AudioRecordFunc() {
        EventBus.getDefault().register(this);
    }

    public synchronized static AudioRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordFunc();
        }
        return mInstance;
    }

    /**
     * A recording made on the recorder: its wav goes to the local folder and its city to
     * audioInfo.txt.
     */
    public synchronized void pcmAudioToWav(String pcmPath, String wavPath) {
        saveWav(pcmPath, wavPath, "/audioInfo.txt");
    }

    /**
     * The file just synced (AudioFileFunc.AUIO_NAME): its wav goes to the sync folder and its city
     * to syncInfo.txt. The open player hears of it once BtService's "APP&OFF" that follows has
     * marked the file synced (onSyncEnd).
     */
    public synchronized void pcmToWav() {
        saveWav(AudioFileFunc.getSyncRawFilePath(), AudioFileFunc.getSyncWavFilePath(), "/syncInfo.txt");
    }

    /**
     * "APP&OFF" reaches the screens on the main thread; WRITE_FILE_END, a broadcast, arrives
     * after they have handled it and tells the open player that the wav is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEnd(Event.EventSendMsg event) {
        Context context = MyApplication.getAppContext();
        if (event.type == 2 && "APP&OFF".equals(event.msg) && context != null) {
            context.sendBroadcast(new Intent(WRITE_FILE_END));
        }
    }

    private void saveWav(String pcmPath, String wavPath, String infoName) {
        if (FTools.getInstance().pcmToWav(pcmPath, wavPath)) {
            new File(pcmPath).delete();
            if (!TextUtils.isEmpty(PlusConstant.city)) {
                FileUtils.writeCityInfo(PlusConstant.LOCAL_OTG_PATH + infoName, new File(wavPath).getName(), PlusConstant.city);
            }
            Logger.error(TAG, "saveWav: 保存音频" + wavPath);
        }
    }
}
