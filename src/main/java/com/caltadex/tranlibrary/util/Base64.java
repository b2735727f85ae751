package com.caltadex.tranlibrary.util;

/**
 * Base64 of the translation library, done by Android's android.util.Base64 (standard alphabet,
 * line breaks and padding accepted). vtr5102.tool.Base64 hands on to this class.
 */
public class Base64 {

    /**
     * Decodes Base64 text (e.g. the audio in a TTS reply) to its bytes.
     *
     * @throws IllegalArgumentException when the text is not valid Base64
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
