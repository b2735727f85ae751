package com.caltadex.philips.vtr5102plus.utils;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.LocalAudioListTask;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.evdavel.hp.audio.utils.AudioUtil;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the .wav files of one plus folder (the local recordings or the synced files) as SyncBeans:
 * time, length, transcript from mResultPath, lyrics from mJsonPath and the city from the folder's
 * info file (audioInfo.txt for local recordings, syncInfo.txt for synced files). The list goes to
 * mHandler with the given what, newest first, also when it is empty.
 */
public class SyncAudioListTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "SyncAudioListTask";
    private Handler mHandler;
    private String dir;
    private int what;

    public SyncAudioListTask(Handler mHandler, String dir, int what) {
        this.mHandler = mHandler;
        this.dir = dir;
        this.what = what;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Logger.info(TAG, "开始获取...." + dir);
        String infoName = dir != null && dir.equals(PlusConstant.mLocalAudioPath) ? "/audioInfo.txt" : "/syncInfo.txt";
        String[] infoStr = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + infoName).split("\n");

        List<SyncBean> fileList = new ArrayList<>();
        File[] arrayFiles = dir == null ? null : new File(dir).listFiles();
        if (arrayFiles != null) {
            for (File file : arrayFiles) {
                if (!LocalAudioListTask.isWav(file)) {
                    continue;
                }
                String name = file.getName();
                String fileName = name.substring(0, name.lastIndexOf("."));
                SyncBean bean = new SyncBean();
                bean.setSync(true);
                bean.setFileName(fileName);
                bean.setFilePath(file.getPath());
                bean.setFileCreateTime(LocalAudioListTask.modifiedTime(file));
                bean.setFileLongTime(Tool.toPlayTime(getDuration(file)));

                // The transcript and the lyrics JSON are keyed by the name without ".wav".
                File resultFile = new File(PlusConstant.mResultPath + fileName + ".txt");
                if (resultFile.exists()) {
                    bean.setTransfer(true);
                    bean.setResultPath(resultFile.getPath());
                    bean.setContent(FileUtils.readTxtContent(resultFile.getPath()));
                }
                File jsonFile = new File(PlusConstant.mJsonPath + fileName + ".txt");
                if (jsonFile.exists()) {
                    bean.setJsonPath(jsonFile.getPath());
                    try {
                        bean.setLyricsList(LocalAudioListTask.readLyrics(jsonFile.getPath()));
                    } catch (JsonSyntaxException e) {
                        Logger.error(TAG, "doInBackground: 歌词解析失败" + jsonFile.getPath());
                    }
                }

                // Info lines read "name.wav=…=city": the line whose key is this file gives the
                // text after its last "=", and a later line for the same file wins.
                for (String line : infoStr) {
                    String[] values = line.trim().split("=");
                    if (values.length > 1 && values[0].equals(name)) {
                        bean.setCity(values[values.length - 1]);
                    }
                }
                bean.setCheck(false);
                fileList.add(bean);
            }
            // The zero-padded time sorts as text, newest first.
            Collections.sort(fileList, new Comparator<SyncBean>() {
                @Override
                public int compare(SyncBean o1, SyncBean o2) {
                    return o2.getFileCreateTime().compareTo(o1.getFileCreateTime());
                }
            });
        }
        Logger.info(TAG, "获取完成...." + fileList.size());
        Message message = new Message();
        message.what = what;
        message.obj = fileList;
        mHandler.sendMessage(message);
        return "";
    }

    /**
     * Length in ms from the wav header; MediaPlayer measures files whose header gives 0.
     */
    private long getDuration(File file) {
        long playTime = AudioUtil.getAudioFileReaderByFilePath(file.getPath()).read(file).getDuration();
        if (playTime == 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
                playTime = mediaPlayer.getDuration();
            } catch (IOException | RuntimeException e) {
                Logger.error(TAG, "getDuration: 播放异常" + e.getLocalizedMessage());
            } finally {
                mediaPlayer.release();
            }
        }
        return playTime;
    }
}
