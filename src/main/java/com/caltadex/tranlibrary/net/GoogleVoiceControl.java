/*
 * Builds request URLs for a translation service: a tk lookup, a text translation and a
 * text-to-speech request. The translation and speech URLs carry a sign, which is the lower-case
 * MD5 hex of the key joined with the current millisecond time, and they send that same time as a
 * parameter. Text is URL-encoded as UTF-8, and the raw text is used if encoding throws. The
 * methods keep no state and only return strings, which callers hand to the model to perform the
 * request.
 */
package com.caltadex.tranlibrary.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleVoiceControl {


    private static final String _KEY = "YOUR_SIGN_KEY";
    /**
     * Base endpoint ending in '?', which the caltadex.tran.url system property can override; every
     * builder appends its query parameters directly after it.
     */
    private static final String _URL = System.getProperty("caltadex.tran.url", "http://translate-api.example/Translate/Handler.ashx?");

    /**
     * Builds the action=tk URL, which unlike the other two carries no sign or time.
     */
    public static String googleTranslateTk(String text) {
        try {
            return _URL + "action=tk&text=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return _URL + "action=tk&text=" + text;
        }
    }

    public static String googleTranslateControl(String type, String from, String to, String text) {
        // If either language is empty, both are replaced, so passing only one language still
        // yields the cmn-Hans-CN to en-US pair.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            from = "cmn-Hans-CN";
            to = "en-US";
        }
        long time = System.currentTimeMillis();
        // The sign and the time parameter both use this one read of the clock, so they always
        // describe the same instant.
        String sign = signByMD5(_KEY + time);
        String url;
        try {
            url = _URL + "action=getTransRes&sign=" + sign + "&version=" + type + "&time=" + time + "&sLang=" + from + "&aLang=" + to + "&text=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = _URL + "action=getTransRes&sign=" + sign + "&version=" + type + "&time=" + time + "&sLang=" + from + "&aLang=" + to + "&text=" + text;
        }
        Log.i("tran", "googleTranslateControl: " + _URL);
        return url;
    }

    // Lower-case hex MD5 digest of the UTF-8 bytes of str
    private static String signByMD5(String str) {
        byte[] b;
        try {
            b = MessageDigest.getInstance("MD5").digest((str).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Each of the 16 digest bytes becomes two hex digits, giving 32 characters; the '0' pad
        // turns a byte of 0x0a, which toHexString renders as 'a', into '0a'.
        StringBuilder hs = new StringBuilder(b.length * 2);
        for (byte element : b) {
            // Masking with 0xff maps negative bytes into 0-255, so -1 becomes 255 ('ff') and not a
            // sign-extended value.
            int result = element & 0xff;
            if (result < 0x10) {
                hs.append("0");
            }
            hs.append(Integer.toHexString(result));
        }
        return hs.toString().toLowerCase();
    }

    /**
     * Uses the same signing scheme as the translation URL but with action=getTTS and a single
     * language, with no default when lang is empty.
     */
    public static String googleTtsControl(String type, String lang, String text) {
        long timep = System.currentTimeMillis();
        String url;
        String sign = signByMD5(_KEY + timep);
        try {
            // The speed is fixed at 1, and lang goes in unencoded just as the language codes do
            // above.
            url = _URL + "action=getTTS&sign=" + sign + "&version=" + type + "&time=" + timep + "&sLang=" + lang + "&text=" + URLEncoder.encode(text, "UTF-8") + "&speed=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = _URL + "action=getTTS&sign=" + sign + "&version=" + type + "&time=" + timep + "&sLang=" + lang + "&text=" + text + "&speed=1";
        }
        return url;
    }
}
