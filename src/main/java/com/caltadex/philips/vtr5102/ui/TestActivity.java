package com.caltadex.philips.vtr5102.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

/**
 * Placeholder screen behind the plus recording tab's test button: a plain page with its title;
 * back closes it.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.test_title);
        setContentView(text);
    }
}
