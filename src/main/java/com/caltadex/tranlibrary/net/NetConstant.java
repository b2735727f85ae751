/*
 * Holds one public static tk string that any code may read or reassign.
 */
package com.caltadex.tranlibrary.net;

public class NetConstant {
    public static String tk = "979037.979037";
}
