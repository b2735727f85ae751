/*
 * Plays one audio file at a time through a single shared MediaPlayer. A caller passes a path and a
 * callback to init, then calls startPlay, which starts playback and a background thread that reads
 * the position every 10 ms and passes it to playProgress unless sliding is set. The volatile
 * isPlay flag links that thread to the player controls: pausing, release, completion and error set
 * it false, which ends the thread. release and the thread's position read both lock on the
 * instance, so a position is never read from a released player.
 */
package com.caltadex.philips.vtr5102plus.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

///播放器，单例实现
public class PlayManager {
    String TAG = PlayManager.class.getSimpleName();
    private static PlayManager playManager;
    private MediaPlayer mediaPlayer;
    private volatile boolean isPlay = true;//是否正在播放
    long endTime = -1;
    PlayCallBack playCallBack;

    /**
     * Creates the instance on the first call; each later call returns that same object, so all
     * callers share one player and one stored callback.
     */
    public static PlayManager getInstance() {//单例模式，懒加载
        if (playManager == null) {
            playManager = new PlayManager();
        }
        return playManager;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /**
     * prepare() runs synchronously, so if init returns without an exception the player is ready
     * for startPlay. The listeners are attached after that and use this call's callback.
     */
    public void init(String path, PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
        Log.e(TAG, "startPlay--> path:" + path);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);

            mediaPlayer.prepare();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Log.e(TAG, "onError--> " + i);
                    isPlay = false;
                    playCallBack.playError();
                    // Returning false tells MediaPlayer the error is unhandled, so it then calls
                    // the completion listener as well, and the callback receives playEnd after
                    // playError.
                    return false;
                }
            });


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlay = false;
                    isEnd = true;
                    Log.e(TAG, "onCompletion: 播放完成");
                    playCallBack.playEnd();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e(TAG, "onPrepared--> ");

                }
            });


        } catch (IOException e) {
            // The callback gets playError, as for an error while playing.
            e.printStackTrace();
            Log.e(TAG, "init: 播放器异常" + e.getLocalizedMessage());
            playCallBack.playError();
        }

    }

    /**
     * Both methods read mediaPlayer without a null check, so they need init first and must not be
     * called after release. The values are in milliseconds.
     */
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * isPlay is set before the polling thread starts, because that thread exits as soon as it
     * reads false. Each call starts another polling thread, and the one before it ends.
     */
    public void startPlay() {
        if (mediaPlayer != null) {
            isPlay = true;
            mediaPlayer.start();
            Log.e(TAG, "startPlay--> ");
            isEnd = false;
            getProgress();

        }
    }


    /**
     * Does nothing, and leaves isPlay unchanged, unless the player is actually playing. Clearing
     * isPlay ends the polling thread.
     */
    public void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlay = false;
            mediaPlayer.pause();
        }
    }


    /**
     * 关闭播放器
     */
    public void release() {
        // Takes the same lock as the polling thread, so that thread never reads the position of a
        // player that is being stopped or released.
        synchronized (this) {
            if (mediaPlayer != null) {
                isPlay = false;
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * The value goes straight to MediaPlayer.seekTo, which takes milliseconds; for example, 1500
     * moves playback to 1.5 seconds.
     */
    public void seekTo(int seconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seconds);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    int currentTime;
    /**
     * While this is true, polling continues but progress is not reported.
     */
    boolean isSliding;
    boolean isEnd;
    /**
     * The polling thread that is current; an older thread sees that this has changed and exits.
     */
    private volatile Thread progressThread;

    public void setSliding(boolean sliding) {
        isSliding = sliding;
    }

    private void getProgress() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Callbacks arrive on this background thread, not the main thread, about every
                    // 10 ms, which is roughly 100 per second while playing.
                    while (isPlay && progressThread == Thread.currentThread()) {
                        if (mediaPlayer != null) {
                            synchronized (PlayManager.this) {
                                // Checked again under the lock because release may have run
                                // between the outer check and this point.
                                if (mediaPlayer == null || !isPlay) {
                                    break;
                                }
                                currentTime = mediaPlayer.getCurrentPosition(); // 获取当前播放的位置
                            }
                            if (!isSliding) {
                                //未拖动时每隔 10ms 更新一次进度条
                                playCallBack.playProgress(currentTime);
                            }
                            Thread.sleep(10); // 每隔10ms 线程休眠
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Assigned before start so that the new thread sees itself as current on its first loop
        // check.
        progressThread = thread;
        thread.start();
    }

    public interface PlayCallBack {
        //播放完毕
        void playEnd();

        //播放错误
        void playError();

        void playProgress(int progress);

    }


}
