package com.caltadex.tranlibrary.util;

import java.util.ArrayList;
import java.util.List;

public class NTool {

    private static final String MARKS = "。！？；，.!?;,\n";

    /**
     * Cuts text into pieces of at most maxLength chars, each ending after the last sentence or
     * clause mark within the limit, or cut hard at maxLength when there is none. Joined again,
     * the pieces give the text unchanged.
     */
    public static List<String> getCutText(String text, int maxLength) {
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        String rest = text;
        while (rest.length() > maxLength) {
            int cut = -1;
            for (int i = maxLength - 1; i > 0; i--) {
                if (MARKS.indexOf(rest.charAt(i)) >= 0) {
                    cut = i + 1;
                    break;
                }
            }
            if (cut <= 0) {
                cut = maxLength;
            }
            list.add(rest.substring(0, cut));
            rest = rest.substring(cut);
        }
        if (rest.length() > 0) {
            list.add(rest);
        }
        return list;
    }
}
