package com.caltadex.philips.vtr5102.tool;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.evdavel.hp.audio.utils.AudioUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's recordings for FileFragment: scans Constant.mLocalAudioPath for .WAV files and
 * builds a RecordingFileBean for each, with its city from info.txt, its transcript and its lyrics
 * JSON, then posts the list to mHandler (Message.what = what, obj = the list), newest first. The
 * list is posted even when empty.
 * <p>
 * For "NAME.wav" in folder "LocalAudio": title NAME; city the text after the last "=" of the last
 * info.txt line that contains "NAME.wav" and "="; transcript mResultPath + "LocalAudio/NAME.txt"
 * (= Constant.mResultAudioPath + NAME + ".txt", where RealTranFragment writes it); lyrics
 * Constant.mJsonPath + NAME + ".txt", read only when the transcript exists.
 */
public class LocalAudioListTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "LocalAudioListTask";
    private Handler mHandler;
    private int what;

    public LocalAudioListTask(Handler mHandler, int what) {
        this.mHandler = mHandler;
        this.what = what;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Message message = new Message();
        message.what = what;
        message.obj = listRecordings();
        mHandler.sendMessage(message);
        return "";
    }

    List<RecordingFileBean> listRecordings() {
        Log.i(TAG, "开始获取...." + Constant.mLocalAudioPath);
        String[] infoLines = null;
        String infoTxt = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/info.txt");
        if (infoTxt.contains("\n")) {
            infoLines = infoTxt.split("\n");
        }
        List<RecordingFileBean> fileList = new ArrayList<>();
        File[] files = new File(Constant.mLocalAudioPath).listFiles();
        if (files == null) {
            return fileList;
        }
        for (File file : files) {
            if (!isWav(file)) {
                continue;
            }
            String fileName = file.getName();
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            RecordingFileBean bean = new RecordingFileBean();
            bean.set_title(name);
            bean.set_path(file.getPath());
            bean.set_desTime(modifiedTime(file));
            bean.set_longTime(Tool.toPlayTime(duration(file)));

            if (infoLines != null) {
                for (String line : infoLines) {
                    if (line.contains(fileName) && line.contains("=")) {
                        String[] city = line.split("=");
                        bean.set_city(city[city.length - 1]);
                    }
                }
            }

            File resultFile = new File(Constant.mResultPath + file.getParentFile().getName() + "/" + name + ".txt");
            if (resultFile.exists()) {
                bean.setTransfer(true);
                bean.set_resultPath(resultFile.getPath());
                bean.set_content(FileUtils.readTxtContent(resultFile.getPath()));
                File jsonFile = new File(Constant.mJsonPath + name + ".txt");
                if (jsonFile.exists()) {
                    bean.setJsonPath(jsonFile.getPath());
                    try {
                        bean.setLyricsList(readLyrics(jsonFile.getPath()));
                    } catch (JsonParseException e) {
                        Log.e(TAG, "readLyrics: " + jsonFile.getPath() + " " + e.getLocalizedMessage());
                    }
                }
            }
            bean.setCheck(false);
            fileList.add(bean);
        }
        Collections.sort(fileList, new Comparator<RecordingFileBean>() {
            @Override
            public int compare(RecordingFileBean o1, RecordingFileBean o2) {
                return o2.get_desTime().compareTo(o1.get_desTime());
            }
        });
        Log.i(TAG, "获取完成...." + fileList.size());
        return fileList;
    }

    /** A recording the lists show: a file whose name ends in ".wav", in any case. */
    public static boolean isWav(File file) {
        return file.isFile() && file.getName().toUpperCase().endsWith(".WAV");
    }

    /** The file's last change as "yyyy/MM/dd HH:mm:ss", which sorts as text. */
    public static String modifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(cal.getTime());
    }

    /** The lyrics JSON at path; a text that is no lyrics list throws JsonSyntaxException. */
    public static ArrayList<Lyrics> readLyrics(String path) {
        return new Gson().fromJson(FileUtils.readTxtContent(path), new TypeToken<List<Lyrics>>() {
        }.getType());
    }

    /** Length in milliseconds from the wav header, or from MediaPlayer when that gives 0. */
    private static long duration(File file) {
        long playTime = AudioUtil.getAudioFileReaderByFilePath(file.getPath()).read(file).getDuration();
        if (playTime == 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
                playTime = mediaPlayer.getDuration();
            } catch (IOException e) {
                Log.e(TAG, "duration: 播放异常" + e.getLocalizedMessage());
            } finally {
                mediaPlayer.release();
            }
        }
        return playTime;
    }
}
