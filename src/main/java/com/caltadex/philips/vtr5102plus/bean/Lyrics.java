/*
 * One timed text segment: text with start and end times as doubles, an optional speaker, and a
 * translation that starts empty.
 */
package com.caltadex.philips.vtr5102plus.bean;

import java.io.Serializable;

public class Lyrics implements Serializable {
    public String txt;
    public double start;
    public double end;
    public String speaker;

    /**
     * Leaves speaker null, which toString prints as the word null.
     */
    public Lyrics(String txt, double start, double end) {
        this.txt = txt;
        this.start = start;
        this.end = end;
    }

    public Lyrics(String txt, double start, double end,String speaker) {
        this.txt = txt;
        this.start = start;
        this.end = end;
        this.speaker=speaker;
    }

    /**
     * Public like the other fields and also has accessors. It stays empty rather than null until
     * it is set, and toString leaves it out.
     */
    public String tranTxt = "";

    public String getTranTxt() {
        return tranTxt;
    }

    public void setTranTxt(String tranTxt) {
        this.tranTxt = tranTxt;
    }

    @Override
    public String toString() {
        return "Lyrics{" +
                "txt='" + txt + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", speaker='" + speaker + '\'' +
                '}';
    }
}
