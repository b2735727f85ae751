/*
 * Builds, on a background thread, the list of WAV recordings in the local audio folder that match
 * one or two search words, and hands it to the caller's Handler. For each recording it gathers
 * modification time, length, a city from info.txt and, when a transcript file exists, its text.
 * The first word must appear in title, city or transcript, or be an "X月X日" day equal to the file's
 * date; the optional second word must then also appear in title, city or transcript. Matches are
 * sorted newest first and sent as Message.obj, with both words in the Bundle.
 */
package com.caltadex.philips.vtr5102.tool;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.evdavel.hp.audio.utils.AudioUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each search gets its own task. The result goes back only through mHandler; the string returned
 * to onPostExecute is always empty and is not read there.
 */
public class SearchAudioListTask extends AsyncTask<Void, Void, String> {
    /**
     * Receives the result message; sendMessage is called from the worker thread, so the Handler's
     * own Looper decides which thread gets the list.
     */
    private Handler mHandler;
    /**
     * Message.what code chosen by the caller, so one Handler can tell this result apart from its
     * other messages.
     */
    private int what;
    private String searchMsg = "";
    /**
     * Optional second word; when it is empty, or null for TextUtils.isEmpty, no second filter is
     * applied.
     */
    private String searchMsg2 = "";
    private static final String TAG = "SearchAudioListTask";
    /**
     * Lines of info.txt. It stays null when the file text holds no newline, and then no recording
     * gets a city.
     */
    private String[] infoStr;

    /**
     * Single-word search: searchMsg2 is set to empty so the second filter is skipped.
     */
    public SearchAudioListTask(Handler mHandler, int what, String searchMsg) {
        this.mHandler = mHandler;
        this.what = what;
        this.searchMsg = searchMsg;
        searchMsg2 = "";
    }

    public SearchAudioListTask(Handler mHandler, int what, String searchMsg, String searchMsg2) {
        this.mHandler = mHandler;
        this.what = what;
        this.searchMsg = searchMsg;
        this.searchMsg2 = searchMsg2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Log.i("alen", "开始获取...." + Constant.mLocalAudioPath);

        //查询info文件，获取到位置信息
        String infoTxt = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/info.txt");

        if (infoTxt.contains("\n")) {
            infoStr = infoTxt.split("\n");
            Log.e(TAG, "doInBackground: " + infoStr.length);
        }
        List<RecordingFileBean> fileList = new ArrayList<>();
        File file = new File(Constant.mLocalAudioPath);
        // A missing or non-directory path leaves fileList empty, and that empty list is still sent
        // below.
        if (file.isDirectory() && file.exists()) {
            File[] arrayFiles = file.listFiles();
            if (arrayFiles != null && arrayFiles.length > 0) {
                for (File file1 : arrayFiles) {
                    if (file1.isFile()) {
                        if (file1.getName().toUpperCase().endsWith(".WAV")) {
                            RecordingFileBean mAudioFileBean = new RecordingFileBean();
                            mAudioFileBean.set_city(""); // a recording with no city line is searched with none
                            // Fixed-width, zero-padded fields make these strings sort in time
                            // order. Splitting on "/" gives year, month, and day followed by the
                            // time, which the date search uses.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(file1.lastModified());
                            String desTime = sdf.format(cal.getTime());
                            mAudioFileBean.set_title(file1.getName());//设置标题 文件名称
                            mAudioFileBean.set_desTime(desTime);//设置时间
                            mAudioFileBean.set_path(file1.getPath());//设置路径

                            // AudioUtil's reader gives the length first; MediaPlayer is asked only
                            // when that reports 0.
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
                                // MediaPlayer reports a length only after prepare. release frees
                                // the native player, which is created fresh for each such file.
                                playTime = mediaPlayer.getDuration();
                                mediaPlayer.release();
                            }

                            mAudioFileBean.set_longTime(Tool.toPlayTime(playTime));
                            String fileName = file1.getName();
                            if (infoStr != null) {
                                // Every line is checked without stopping, so when several lines
                                // name the file, the last one with "=" wins. The city is the text
                                // after the last "=": a line "rec1.wav=A=B" gives "B".
                                for (String s : infoStr) {
                                    Log.i(TAG, "doInBackground: 文件第定位信息地址" + s);
                                    if (s.contains(fileName) && s.contains("=")) {// 如果这一行里面有 文件名
                                        String[] city = s.split("=");
                                        mAudioFileBean.set_city(city[city.length - 1]);
                                        Log.i(TAG, "doInBackground: 添加位置信息");
                                    }
                                }
                            }
                            // The name ends in .WAV, so lastIndexOf(".") finds the extension. For
                            // .../day1/rec1.wav the transcript looked up is mResultPath +
                            // "day1/rec1.txt", keyed by the recording's parent folder name.
                            String filePath = fileName.substring(0, fileName.lastIndexOf("."));
                            File resultFile = new File(Constant.mResultPath + file1.getParentFile().getName() +"/"+ filePath + ".txt");
                            if (resultFile.exists()) {
                                // Without a transcript, content keeps the bean's default, which
                                // the search checks guard with TextUtils.isEmpty before calling
                                // contains.
                                mAudioFileBean.setTransfer(true);
                                mAudioFileBean.set_resultPath(resultFile.getPath());
                                mAudioFileBean.set_content(FileUtils.readTxtContent(resultFile.getPath()));
                            }

                            mAudioFileBean.setCheck(false);

                            // 根据标题、位置或转录内容查找
                            if (mAudioFileBean.get_title().contains(searchMsg)
                                    || mAudioFileBean.get_city().contains(searchMsg)
                                    || (!TextUtils.isEmpty(mAudioFileBean.get_content()) &&
                                    mAudioFileBean.get_content().contains(searchMsg))) {
                                // Reached only when searchMsg matched. An empty searchMsg always
                                // gets here, because every title contains "". A non-empty
                                // searchMsg2 must also appear in title, city or transcript.
                                if (!TextUtils.isEmpty(searchMsg2)) {
                                    if (mAudioFileBean.get_title().contains(searchMsg2) ||
                                            mAudioFileBean.get_city().contains(searchMsg2) ||
                                            (!TextUtils.isEmpty(mAudioFileBean.get_content())
                                                    && mAudioFileBean.get_content().contains(searchMsg2))) {
                                        fileList.add(mAudioFileBean);
                                    }
                                } else {
                                    fileList.add(mAudioFileBean);
                                }
                            } else if(searchMsg.contains("月")&&searchMsg.contains("日")) {

                                // 按"X月X日"查找
                                String[] date = desTime.split("/");
                                // The date query is checked only for beans that did not match
                                // searchMsg by title, city or content. Text before 月 is the month
                                // and text between 月 and 日 is the day: "3月12日" gives month "3" and
                                // day "12".
                                    int indexOfYue = searchMsg.indexOf("月");
                                    int indexOfRi = searchMsg.indexOf("日");
                                    String month = searchMsg.substring(0, indexOfYue);
                                    String day = searchMsg.substring(indexOfYue + 1, indexOfRi);
                                    Log.e(TAG, "onSpeechResult: " + month + "月:" + day + "日");
                                    // A one-digit month or day is zero-padded, so month "3"
                                    // equals "03" in date[1]. date[2] starts with the two-digit day.
                                    if (date[1].equals(month.length() == 1 ? "0" + month : month)
                                            && date[2].startsWith((day.length() == 1 ? "0" + day : day) + " ")) {
                                        // Same second-word filter, applied to a recording that
                                        // matched by date.
                                        if (!TextUtils.isEmpty(searchMsg2)) {
                                            if (mAudioFileBean.get_title().contains(searchMsg2) || mAudioFileBean.get_city().contains(searchMsg2) || (!TextUtils.isEmpty(mAudioFileBean.get_content()) && mAudioFileBean.get_content().contains(searchMsg2))) {
                                                fileList.add(mAudioFileBean);
                                            }
                                        } else
                                            fileList.add(mAudioFileBean);
                                    }
                            }

                        }
                    }
                }

                if (fileList.size() > 0) {
                    // Newest first: reverse string order of desTime, which is reverse time order
                    // for this format.
                    Collections.sort(fileList, new Comparator<RecordingFileBean>() {
                        @Override
                        public int compare(RecordingFileBean o1, RecordingFileBean o2) {
                            // Comparing o2 to o1 gives descending order.
                            return o2.get_desTime().compareTo(o1.get_desTime());
                        }
                    });
                }
            }

        }
        Log.e(TAG, "获取完成...." + fileList.size());
        // Sent even when nothing matched, so the receiver always gets a list, possibly empty.
        Message message = new Message();
        message.what = what;

        Bundle bundle = new Bundle();
        // Both words travel back with the list, so the receiver can tell which query this result
        // answers.
        bundle.putString("searchMsg", searchMsg);
        bundle.putString("searchMsg2", searchMsg2);
        message.setData(bundle);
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
