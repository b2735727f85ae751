/*
 * Turns text into speech by requesting synthesized audio on a background thread, saving the
 * returned bytes as an MP3 in external storage and playing that file with a MediaPlayer, while
 * reporting start, playing and stop events to a SpeakManager.SpeakCallBack. Text longer than 200
 * characters is cut near punctuation into pieces that are requested one after another, each only
 * after the previous one succeeded, and the collected audio is appended into the single file
 * before playback. Worker threads report back through a Handler with codes 1, 2 and 3, and a stop
 * flag makes that Handler drop late results. init must run before speak, because speak reads
 * resources through the stored Context.
 */
package com.caltadex.philips.vtr5102.google;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.manager.OkHttpManager;
import com.caltadex.philips.vtr5102.tool.Base64;
import com.caltadex.philips.vtr5102.tool.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSpeak {

    private final String TAG="GoogleSpeak";

    /**
     * Created by the constructor, and recreated by init or playTTS after release has set it to
     * null.
     */
    private MediaPlayer mediaPlayer;
    private Context mContext;
    private SpeakManager.SpeakCallBack mCallBack;
    private String message;
    private String lan;
    private String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/VTR8062/audio";//路径
    /**
     * One file is shared by both paths: a short text overwrites it, and a long text appends all
     * its pieces into it, so each speak call replaces what the previous one wrote.
     */
    private String mp3FilePath=basePath+"/"+"play.mp3";//文件路径

    /**
     * msgList holds the text pieces in reading order and bytesList the decoded audio for them;
     * both are replaced with new lists on each long speak call.
     */
    private List<String> msgList;
    private List<byte[]> bytesList;
    /**
     * Index of the piece currently being requested; the handler advances it after each success.
     */
    private int curPositon=0;
    private boolean isLongTts=false;
    /**
     * Set by stop and cleared by speak; while set, the handler ignores every result, which also
     * ends a chain of piece requests.
     */
    private boolean isStopped=false;

    public GoogleSpeak(){
        if (mediaPlayer==null){
            mediaPlayer=new MediaPlayer();
        }
        if (!new File(basePath).exists()){
            new File(basePath).mkdirs();
        }
    }

    /**
     * Must run before speak, since mContext is only set here; it also restores a player that
     * release has discarded.
     */
    public void init(Context context){
        if (this.mediaPlayer==null){
            this.mediaPlayer = new MediaPlayer();
        }
        this.mContext = context;
    }

    /**
     * index selects the language code from the tran_lang_value string array and must lie within
     * that array; onStart is reported before any request is made.
     */
    public void speak(String message, int index, SpeakManager.SpeakCallBack mCallBack){
        this.mCallBack = mCallBack;
        this.isStopped = false;
        this.message = message;
        this.lan = mContext.getResources().getStringArray(R.array.tran_lang_value)[index];
        if (mCallBack!=null)mCallBack.onStart();
        Log.e(TAG, "=============="+message.length() );
        // 语音合成长度限制 200，超长文本分段合成
        if (message.length()> 200){
            bytesList = new ArrayList<>();
            msgList = new ArrayList<>();
            File file = new File(mp3FilePath);
            if (file.exists()){
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each pass takes the first 200 characters and finds the last comma, full stop or
            // question mark in either the Chinese or ASCII form; w ends up as the largest index
            // found, or 0 if there is none.
            while (this.message.length()> 200){

                String str = this.message.substring(0, 200);
                int w = str.lastIndexOf("，");//中文逗号
                int j = str.lastIndexOf("。");//中文句号
                int d = str.lastIndexOf(",");
                int f = str.lastIndexOf(".");
                int q = str.lastIndexOf("？");
                int h = str.lastIndexOf("?");

                w = w == -1 ? 0 : w;
                w = w < j ? j : w;
                w = w < d ? d : w;
                w = w < f ? f : w;
                w = w < q ? q : w;
                w = w < h ? h : w;

                // The piece ends before the mark and the rest resumes after it, so the mark itself
                // is dropped. Example: with 450 characters and the last mark at 150, the piece is
                // characters 0 to 149 and the rest starts at 151, leaving 299 characters, so the
                // loop runs again. A mark at index 0 counts as none.
                if (w> 0){
                    String str1 = str.substring(0, w);
                    msgList.add(str1);
                    Log.e(TAG, "speak: 分段1====="+str1 );
                    this.message = this.message.substring(w + 1);
                    if (this.message.length()> 200){
                        continue;
                    }
                    Log.e(TAG, "speak: 分段结束1===="+this.message );
                    // This last remainder is never empty, because the cut fell at index 199 or
                    // earlier in text longer than 200 characters.
                    msgList.add(this.message);
                    break;
                }else{
                    msgList.add(str);
                    Log.e(TAG, "speak: 分段2==="+str );
                    this.message = this.message.substring(200);
                    if (this.message.length()> 200){
                        continue;
                    }
                    Log.e(TAG, "speak: 分段结束2===" +this.message);
                    msgList.add(this.message);
                    break;
                }
            }
            // Only the first piece is requested here; the handler requests each next one after the
            // previous succeeds, which keeps bytesList in the same order as msgList.
            curPositon=0;
            isLongTts=true;
            new GetTTSVoiceThread(handler,true,msgList.get(curPositon), lan).start();

            return;
        }
        isLongTts=false;
        new GetTTSVoiceThread(handler,false,message, lan).start();
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The flag is set before the callback so that any result arriving afterwards is dropped;
        // onStop("") is reported even when nothing is playing.
        isStopped=true;
        if (mCallBack!=null)mCallBack.onStop("");
        if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    /**
     * Leaves the player null; playTTS or init creates a new one if speech is needed again.
     */
    public void release() {
        if (mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Runs one synthesis request for a single text; the HTTP callback writes or collects the audio
     * and then posts a code to the Handler instead of touching the player itself.
     */
    private class GetTTSVoiceThread extends Thread { //获取音频文件
        private Handler mHandler;
        private String text;
        private String lanu;
        private boolean isLongVoice;

        public GetTTSVoiceThread(Handler handler, boolean isLongVoice,String text, String lanu) {
            mHandler=handler;
            this.text=text;
            this.lanu=lanu;
            this.isLongVoice=isLongVoice;
        }

        @Override
        public void run() {
            GoogleVoiceControl.googleTtsControl(lanu, text, new OkHttpManager.HttpCallBack() {
                @Override
                public void onSuccess(Response response) {
                    FileOutputStream fileOutputStream =null;
                    try {
                        String json=response.body().string();
                        JSONObject jsonObject=new JSONObject(json);
                        // A Code of 0 marks success, with the audio carried base64-encoded in Msg;
                        // any other code posts 2.
                        int code=jsonObject.optInt("Code");
                        if (code==0){
                            String msgBase64=jsonObject.optString("Msg");
                            byte[] bytes=Base64.decode(msgBase64);
                            // Long-text pieces are only collected in memory here and written
                            // together after the last one arrives; a short text is written
                            // straight to the file, replacing its content.
                            if (isLongVoice){
                                bytesList.add(bytes);
                            }else{
                                fileOutputStream=new FileOutputStream(mp3FilePath);
                                fileOutputStream.write(bytes);
                                fileOutputStream.close();
                            }
                            handler.sendEmptyMessage(1);
                        }else{
                            Log.e(TAG, "onSuccess: 合成出错"+code );
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, "onSuccess: 合成异常"+e.getLocalizedMessage() );
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }finally {
                        if (fileOutputStream!=null){
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "onFailure: 合成异常"+e.getLocalizedMessage() );
                    // Transport failures post 3, which the Handler reports as a network problem.
                    handler.sendEmptyMessage(3);
                }
            });
        }
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the constructing thread, which must have one; every callback and toast below runs
     * on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isStopped){
                return;
            }
            // Code 1 means a piece or short text succeeded, 2 a synthesis or parse error, and 3 a
            // request failure; each error ends the speech with onStop and a toast.
            switch (msg.what){
                case 1: //合成成功
                    if (isLongTts){
                        curPositon++;
                        Log.e(TAG, "curPosition = "+curPositon);
                        // Example: with three pieces, the first two successes move curPositon to 1
                        // and 2 and request those pieces; the third makes it 3, equal to the size,
                        // so the collected audio is played.
                        if (curPositon<msgList.size()){
                            new GetTTSVoiceThread(handler,isLongTts,msgList.get(curPositon), lan).start();
                        }else {
                            Log.e(TAG, "开始播报数组文件" );
                            playTTS(bytesList);
                        }
                    }else{
                        playTTS();
                    }
                    break;
                case 2://合成错误
                    if (mCallBack!=null)mCallBack.onStop("tts is null");
                    Tool.showToast(mContext,"播放失败！");
                    break;
                case 3: //网络异常
                    if (mCallBack!=null)mCallBack.onStop("");
                    Tool.showToast(mContext,"网络不可用，请检查网络！");
                    break;
            }
        }
    };

    /**
     * Plays the shared file from the start, and reset lets the same player be reused across calls;
     * onStop("end") follows completion, and onStop("error") follows a failure to open or prepare
     * the file.
     */
    private void playTTS() {
        try {
            if (mediaPlayer==null){
                mediaPlayer=new MediaPlayer();
            }

            mediaPlayer.reset();
            mediaPlayer.setDataSource(mp3FilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCallBack!=null)mCallBack.onStop("end");
                }
            });
            if (mCallBack!=null)mCallBack.onPlaying();
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallBack!=null)mCallBack.onStop("error");
        }
    }

    /**
     * Appends every collected piece in order to the file, which speak emptied first if it existed,
     * so the pieces form one continuous stream; any open or write error ends with onStop("error")
     * and nothing is played.
     */
    private void playTTS(List<byte[]> bytesList) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mp3FilePath,true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (mCallBack!=null)mCallBack.onStop("error");
            return;
        }
        for (byte[] b : bytesList){
            try {
                fileOutputStream.write(b);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (mCallBack!=null)mCallBack.onStop("error");
                return;
            }
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "playTTS: 长语音合成完成" );
        playTTS();
    }

}
