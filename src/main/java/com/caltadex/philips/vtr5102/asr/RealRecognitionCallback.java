package com.caltadex.philips.vtr5102.asr;

import com.aispeech.AIError;

/**
 * Real-time transcription events from AsrManager, delivered on the main thread.
 */
public interface RealRecognitionCallback {
    /** The sentence heard so far; the next partial or final result replaces it. */
    void recognitionTemResult(String msg);

    /** A finished sentence. */
    void recognitionAllResult(String msg);

    /** The engine is ready: audio may be fed from now on. */
    void recognitionStart();

    /** stopSibichiRealAsr ended the session. */
    void recognitionEnd();

    /** A result that could not be read. */
    void recognitionError();

    /** An engine error; its toString() is {"errId":...,"error":...}. */
    void recognitionError(AIError error);
}
