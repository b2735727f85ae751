/*
 * Gson target for a successful translation reply: the language pair plus one source/target text
 * pair per returned segment.
 */
package com.caltadex.philips.vtr5102.baidu;

import java.util.List;

public class BaiduTranInfo {
    public String from;
    public String to;
    public List<TransResultBean> trans_result;

    public static class TransResultBean {
        public String src;
        public String dst;
    }
}
