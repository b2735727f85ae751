package com.caltadex.philips.vtr5102.google;

import com.caltadex.philips.vtr5102.manager.OkHttpManager;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;

/**
 * Text-to-speech for one line: the signed TTS URL of the translate API, fetched through
 * OkHttpManager. The reply is {"Code":0,"Msg":"<Base64 audio>"}.
 */
public class GoogleVoiceControl {

    public static void googleTtsControl(String lang, String text, OkHttpManager.HttpCallBack callBack) {
        String url = com.caltadex.tranlibrary.net.GoogleVoiceControl.googleTtsControl(
                SharedPreferencesUtils.getDeviceName(), lang, text);
        OkHttpManager.getInstance().getUrl(url, callBack);
    }
}
