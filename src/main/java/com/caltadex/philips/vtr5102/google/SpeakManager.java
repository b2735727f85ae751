package com.caltadex.philips.vtr5102.google;

/**
 * Callbacks of a read-aloud (GoogleSpeak.speak).
 */
public class SpeakManager {

    public interface SpeakCallBack {
        /** The text was accepted and the audio is being fetched. */
        void onStart();

        /** Playback began. */
        void onPlaying();

        /** Playback ended ("end"), was stopped (""), or failed (a reason). */
        void onStop(String msg);
    }
}
