/*
 * Gson fills these two string fields when a translation reply carries an error code.
 */
package com.caltadex.philips.vtr5102.baidu;

public class BaiduError {
    public String error_code;
    public String error_msg;
}
