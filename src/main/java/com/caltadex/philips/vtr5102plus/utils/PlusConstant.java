package com.caltadex.philips.vtr5102plus.utils;

import com.caltadex.philips.vtr5102.tool.FileUtils;

/**
 * State shared by the vtr5102plus screens and the service, and the vtr5102plus folders of the
 * app (under the app's external files dir, see FileUtils.getAppDir; FileUtils.CreateFile makes
 * them).
 * <p>
 * The phone's recordings are mLocalAudioPath/NAME.wav, recordings synced from the recorder
 * mSyncAudioPath/NAME.wav; the transcript of either is mResultPath + NAME.txt and its lyrics JSON
 * the hidden file mJsonPath + NAME.txt, i.e. Json/.NAME.txt. syncInfo.txt (city lines
 * "NAME.wav=city"), renameInfo.txt (lines "NAME.wav=recorder's name") and audioInfo.txt are in
 * LOCAL_OTG_PATH.
 */
public class PlusConstant {
    public static String LOCAL_OTG_PATH = FileUtils.getAppDir("VTR5102Plus");
    /** No trailing separator. */
    public static String mLocalAudioPath = LOCAL_OTG_PATH + "/LocalAudio";
    /** No trailing separator. */
    public static String mSyncAudioPath = LOCAL_OTG_PATH + "/SyncAudio";
    /** Partly synced Opus data (NAME.opus). Ends in a separator. */
    public static String mOpusAudioPath = LOCAL_OTG_PATH + "/OpusAudio/";
    /** Transcripts. Ends in a separator. */
    public static String mResultPath = LOCAL_OTG_PATH + "/Result/";
    /** Prefix of the hidden lyrics JSON files. */
    public static String mJsonPath = LOCAL_OTG_PATH + "/Json/.";
    /** TTS clips and cut pieces; MyApplication sets both to the app's "play" and "tmp" dirs. */
    public static String playDir = FileUtils.getAppDir("play");
    public static String tmpDir = FileUtils.getAppDir("tmp");

    /** Audio longer than this many seconds is transcribed in pieces of CUT_TIME seconds. */
    public static int _TIME = 60;
    public static int CUT_TIME = 60;

    public static String city = "";
    public static double longitude;
    public static double latitude;

    /** The connected recorder's address and name. */
    public static String BT_DEVICE_MAC = "";
    public static String connName = "";

    public static boolean haveAuth = false;
    /** The recorder's BLE link is up. */
    public static boolean isConnection = false;
    public static boolean isRecord = false;
    public static boolean isPause = false;
    public static boolean isSpeech = false;
    /** Syncing a recording, paused sync, transcribing while syncing. */
    public static boolean isSync = false;
    public static boolean isSyncPause = false;
    public static boolean isSyncSpeech = false;
    public static boolean isPhone = false;
    public static boolean isLongAudio = false;
    /** The recording's audio is being decoded and written. */
    public static boolean isStartDecode = false;
    public static boolean isDecode = false;
    public static boolean isForeground = false;
}
