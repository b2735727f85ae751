/*
 * Walks the user through a fixed three-step guide held in three parallel resource arrays, titles,
 * images and infos, all indexed by the same step. showStep is the one place that changes step: it
 * records the index and fills the three views and the button label together. Clicks and the back
 * key move the step by one; going past the last step or before the first starts another screen and
 * finishes this one.
 */
package com.caltadex.philips.vtr5102.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

/**
 * First-run guide of the VTR5102: one step at a time, each a title, a picture and a text. Next
 * moves on; on the last step it opens ScanBtActivity and this guide closes. Back goes one step
 * back, and from the first step back to SelectAppActivity.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    private TextView guideTitle;
    private ImageView guideImg;
    private TextView guideInfo;
    private Button btNext;

    /**
     * The three arrays must keep the same length and order, since showStep indexes each with the
     * same step and titles.length alone decides which step is last.
     */
    private final int[] titles = {R.string.guide_title_power, R.string.guide_title_bluetooth,
            R.string.guide_title_connect};
    private final int[] images = {R.mipmap.ic_fourth, R.mipmap.ic_fifth, R.mipmap.ic_sixth};
    private final int[] infos = {R.string.guide_info_power, R.string.guide_info_bluetooth,
            R.string.guide_info_connect};
    /**
     * Current index into the arrays, 0 to titles.length - 1, changed only through showStep.
     */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        guideTitle = findViewById(R.id.guide_title);
        guideImg = findViewById(R.id.guide_img);
        guideInfo = findViewById(R.id.guide_info);
        btNext = findViewById(R.id.bt_next);
        findViewById(R.id.img_back).setOnClickListener(this);
        btNext.setOnClickListener(this);
        showStep(0);
    }

    private void showStep(int step) {
        this.step = step;
        guideTitle.setText(titles[step]);
        guideImg.setImageResource(images[step]);
        guideInfo.setText(infos[step]);
        // On the last step, index 2 of three, the button reads guide_connect instead of
        // guide_next, matching the click that leaves the guide.
        btNext.setText(step == titles.length - 1 ? R.string.guide_connect : R.string.guide_next);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // The back image takes the same path as the system back key, so both step back
                // alike.
                onBackPressed();
                break;
            case R.id.bt_next:
                // Example: from step 1, Next shows step 2; from step 2 it opens ScanBtActivity
                // instead.
                if (step < titles.length - 1) {
                    showStep(step + 1);
                } else {
                    startActivity(new Intent(this, ScanBtActivity.class));
                    // Finishing removes the guide from the back stack, so back from the scan
                    // screen does not return to it.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (step > 0) {
            showStep(step - 1);
        } else {
            // From step 0 there is no earlier step, so back leaves to the app selection screen and
            // closes the guide.
            startActivity(new Intent(this, SelectAppActivity.class));
            finish();
        }
    }
}
