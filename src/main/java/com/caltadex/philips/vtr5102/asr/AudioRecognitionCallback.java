package com.caltadex.philips.vtr5102.asr;

import com.aispeech.AIError;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import java.util.ArrayList;

/**
 * Recorded-file transcription events from AsrManager, delivered on the main thread.
 */
public interface AudioRecognitionCallback {
    void recognitionStart();

    /** Called after the result. */
    void recognitionEnd();

    /** An engine error; its toString() is {"errId":...,"error":...}. */
    void recognitionError(AIError error);

    /**
     * The whole transcript: msg is the text, lyricsList one line per sentence with its start and
     * end in seconds and its speaker (empty when speakers were not told apart).
     */
    void recognitionResult(String msg, ArrayList<Lyrics> lyricsList);

    /** Task progress, 0..100. */
    void recognitionProcess(int process);

    /** Upload progress, 0..100. */
    void uploadFileProcess(int process);
}
