/*
 * Passes a translation request straight to BaiduTranUtil.getTransResult with the same arguments
 * and callback.
 */
package com.caltadex.philips.vtr5102.baidu;

public class TranslateManager {

    public static void tran(String message, String from, String to, BaiduTranUtil.BaiduTranCallBack callBack){
        BaiduTranUtil.getTransResult(message, from, to,callBack);
    }

}
