package com.caltadex.philips.vtr5102.view.loadText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Status text whose tail appears one character after another while it is loading: with
 * setTextString("Searching.", "...") it shows "Searching.", "Searching..", "Searching...",
 * "Searching...." and starts over, one step every FRAME_MS, from startFadeInAnimation until
 * stopFadeInAnimation. Stopping leaves the text as it is; plain setText calls work as for any
 * TextView.
 */
public class FadeInTextView extends TextView {
    private static final long FRAME_MS = 400;

    private String baseText = "";
    private String fadeText = "";
    private int shown;
    private boolean loading;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!loading) {
                return;
            }
            setText(baseText + fadeText.substring(0, shown));
            shown = shown >= fadeText.length() ? 0 : shown + 1;
            postDelayed(this, FRAME_MS);
        }
    };

    public FadeInTextView(Context context) {
        super(context);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the fixed text and the tail that fades in after it, and shows the fixed text.
     */
    public void setTextString(String text, String fade) {
        baseText = text == null ? "" : text;
        fadeText = fade == null ? "" : fade;
        setText(baseText);
    }

    public void startFadeInAnimation() {
        removeCallbacks(frame);
        loading = true;
        shown = 0;
        post(frame);
    }

    public void stopFadeInAnimation() {
        loading = false;
        removeCallbacks(frame);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFadeInAnimation();
        super.onDetachedFromWindow();
    }
}
