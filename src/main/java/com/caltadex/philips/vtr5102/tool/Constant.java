package com.caltadex.philips.vtr5102.tool;

import java.io.File;

/**
 * State shared by the vtr5102 screens and the service, and the vtr5102 folders of the app.
 * <p>
 * Folders (all under the app's external files dir, see FileUtils.getAppDir; FileUtils.CreateFile
 * makes them): the phone's recordings are mLocalAudioPath/NAME.wav, their transcripts
 * mResultAudioPath + NAME.txt (that is mResultPath + "LocalAudio/" + NAME.txt, where the list
 * tasks look them up by the recording's folder name); recordings synced from the recorder are
 * mSyncAudioPath/NAME.wav with transcripts mLocalPath + NAME.txt; the lyrics JSON of either is
 * the hidden file mJsonPath + NAME.txt, i.e. Json/.NAME.txt (a rename gives it "." + new name).
 * info.txt (city of each phone recording, lines "NAME.wav=city") and syncInfo.txt (same for
 * synced recordings) are in LOCAL_OTG_PATH.
 */
public class Constant {
    /** Root of the vtr5102 folders; info.txt and syncInfo.txt live here. */
    public static String LOCAL_OTG_PATH = FileUtils.getAppDir("VTR5102");
    /** The phone's recordings (.wav, and the .pcm while recording). No trailing separator. */
    public static String mLocalAudioPath = LOCAL_OTG_PATH + "/LocalAudio";
    /** Recordings synced from the recorder (.wav, .pcm while syncing). No trailing separator. */
    public static String mSyncAudioPath = LOCAL_OTG_PATH + "/SyncAudio";
    /** Transcripts, one folder per audio folder, named like it. Ends in a separator. */
    public static String mResultPath = LOCAL_OTG_PATH + "/Result/";
    /** Transcripts of the phone's recordings. Ends in a separator. */
    public static String mResultAudioPath = mResultPath + new File(mLocalAudioPath).getName() + "/";
    /** Transcripts of the synced recordings. Ends in a separator. */
    public static String mLocalPath = mResultPath + new File(mSyncAudioPath).getName() + "/";
    /** Prefix of the hidden lyrics JSON files: mJsonPath + NAME + ".txt" is Json/.NAME.txt. */
    public static String mJsonPath = LOCAL_OTG_PATH + "/Json/.";
    /** Cut pieces of long audio ("_i.wav") and TTS clips ("play/"). Ends in a separator. */
    public static String mTmpPath = LOCAL_OTG_PATH + "/Tmp/";
    /** Profile folder of the speech SDK's licence. */
    public static String SBC_SPEECH = LOCAL_OTG_PATH + "/SbcSpeech";

    /** Audio longer than this many seconds is transcribed in pieces of CUT_TIME seconds. */
    public static int _TIME = 60;
    public static int CUT_TIME = 60;

    /** Screen size in pixels, set by MyApplication (weight is the width). */
    public static int height;
    public static int weight;

    /** Last position and its city from GPSManager ("" while unknown). */
    public static String city = "";
    public static double longitude;
    public static double latitude;

    /** The connected recorder. */
    public static String BT_DEVICE_MAC = "";
    public static String BT_DEVICE_NAME = "";

    /** Licence of the speech SDK granted (MyApplication.auth). */
    public static boolean haveAuth = false;
    /** The recorder is connected (main screen shows "connected"). */
    public static boolean isConnected = false;
    /** The recorder's Bluetooth link (ACL) is up. */
    public static boolean sppConn = false;
    /** The headset voice channel (SCO) is open. */
    public static boolean isHfp = false;
    /** The recorder's audio does not reach the phone (no SCO). */
    public static boolean noAudio = false;
    /** Recording, paused, resumed. */
    public static boolean isRecord = false;
    public static boolean isPause = false;
    public static boolean isContinue = false;
    /** Real-time transcription running. */
    public static boolean isSpeech = false;
    /** A phone call is going on. */
    public static boolean isPhone = false;
    /** A transcribed file is long and cut in pieces. */
    public static boolean isLongAudio = false;
    /** The network is up (kept by MainActivity from the connectivity broadcasts). */
    public static boolean isNetwork = true;
    /** The scan screen is open. */
    public static boolean isScan = false;
    /** The recorder's settings screen is open. */
    public static boolean isSetting = false;
    /** Some screen of the app is started. */
    public static boolean isForeground = false;
}
