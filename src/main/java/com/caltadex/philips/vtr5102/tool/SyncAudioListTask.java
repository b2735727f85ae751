/*
 * Builds, on a background thread, the full list of WAV recordings in the sync audio folder and
 * sends it to the caller's Handler as Message.obj under the caller's what code. For each file it
 * records modification time, length (from AudioUtil, or from MediaPlayer when that reports 0) and
 * a city from syncInfo.txt. When a transcript exists under mLocalPath, it also loads that text
 * plus any lyrics list stored as JSON under mJsonPath, parsed with Gson. No search filter is
 * applied, and the list is sorted newest first.
 */
package com.caltadex.philips.vtr5102.tool;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltadex.philips.vtr5102.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.evdavel.hp.audio.utils.AudioUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SyncAudioListTask extends AsyncTask<Void, Void, String> {
    private Handler mHandler;
    private int what;
    private static final String TAG = "SyncAudioListTask";
    /**
     * Lines of syncInfo.txt. It stays null when the text holds no newline, and then no city is
     * set.
     */
    private String[] infoStr;

    public SyncAudioListTask(Handler mHandler, int what) {
        this.mHandler = mHandler;
        this.what = what;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        //查询info文件，获取到位置信息
        String infoTxt = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/syncInfo.txt");

        if (infoTxt.contains("\n")) {
            infoStr = infoTxt.split("\n");
            Log.e(TAG, "doInBackground: " + infoStr.length);
        }


        Log.i("alen", "开始获取...." + Constant.mSyncAudioPath);
        List<SyncBean> fileList = new ArrayList<>();
        File file = new File(Constant.mSyncAudioPath);
        // A missing or non-directory folder leads to an empty list being sent.
        if (file.isDirectory() && file.exists()) {
            File[] arrayFiles = file.listFiles();
            if (arrayFiles != null && arrayFiles.length > 0) {
                for (File file1 : arrayFiles) {
                    // Only the name is checked here, not isFile, so any entry whose name ends in
                    // .wav in any letter case is taken.
                    if (file1.getName().toUpperCase().endsWith(".WAV")) {
                        SyncBean mAudioFileBean = new SyncBean(false);
                        mAudioFileBean.setSync(true);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(file1.lastModified());
                        // Zero-padded, fixed-width text, so string order equals time order for the
                        // sort below.
                        String desTime = sdf.format(cal.getTime());

                        mAudioFileBean.setDeviceTime(desTime);//设置时间
                        mAudioFileBean.setFilePath(file1.getPath());//设置路径

                        long playTime = AudioUtil.getAudioFileReaderByFilePath(file1.getPath()).read(file1)
                                .getDuration();
                        if (playTime == 0) {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(file1.getPath());
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                Log.e(TAG, "initPlayer: 播放异常" + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                            // MediaPlayer reports a length only after prepare. release frees the
                            // native player, which is created fresh for each such file.
                            playTime = mediaPlayer.getDuration();
                            mediaPlayer.release();
                        }

                        // deviceTime holds the modification time, while desTime receives the
                        // formatted length.
                        mAudioFileBean.setDesTime(Tool.toPlayTime(playTime));
                        String fileName = file1.getName();
                        if (infoStr != null) {
                            for (String s : infoStr) {
                                // Every line is scanned, so a later matching line with "="
                                // overwrites the city. The city is the text after the last "=":
                                // "rec1.wav=A=B" gives "B".
                                if (s.contains(fileName)) {
                                    Log.i(TAG, "doInBackground: 文件第定位信息地址" + s);

                                    if (s.contains("=")) {
                                        String[] city = s.split("=");
                                        mAudioFileBean.setCity(city[city.length - 1]);
                                        Log.i(TAG, "doInBackground: 添加位置信息");
                                    }
                                }
                            }
                        }
                        // Base name without extension: rec1.wav gives rec1. It names both the
                        // transcript and the JSON file, each with a .txt ending.
                        String filePath = fileName.substring(0, fileName.lastIndexOf("."));
                        mAudioFileBean.setFileName(filePath);
                        File resultFile = new File(Constant.mLocalPath + filePath + ".txt");

                        if (resultFile.exists()) {
                            mAudioFileBean.setTransfer(true);
                            mAudioFileBean.setResultPath(resultFile.getPath());
                            mAudioFileBean.setContent(FileUtils.readTxtContent(resultFile.getPath()));
                            // The JSON file is looked up only when the transcript exists.
                            File jsonFile = new File(Constant.mJsonPath + filePath + ".txt");
                            if (jsonFile.exists()) {
                                mAudioFileBean.setJsonPath(jsonFile.getPath());
                                String text = FileUtils.readTxtContent(jsonFile.getPath());
                                Logger.info(TAG, "doInBackground--> text:" + text);
                                Gson gson = new Gson();
                                // The TypeToken carries the generic List<Lyrics> type, so Gson
                                // builds Lyrics elements rather than plain maps.
                                ArrayList<Lyrics> bean = gson.fromJson(text, new TypeToken<List<Lyrics>>() {
                                }.getType());
                                mAudioFileBean.setLyricsList(bean);
                            }
                        }

                        mAudioFileBean.setCheck(false);
                        fileList.add(mAudioFileBean);
                    }
                }

                if (fileList.size() > 0) {
                    Collections.sort(fileList, new Comparator<SyncBean>() {
                        @Override
                        public int compare(SyncBean o1, SyncBean o2) {
                            // Comparing o2 to o1 puts the newest deviceTime first.
                            return o2.getDeviceTime().compareTo(o1.getDeviceTime());
                        }
                    });
                }
            }

        }
        Log.i("alen", "获取完成...." + fileList.size());
        // Sent even when empty; only what and obj are set, with no Bundle.
        Message message = new Message();
        message.what = what;

        message.obj = fileList;
        mHandler.sendMessage(message);

        return "";
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
