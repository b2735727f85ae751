/*
 * Shows a guide of three steps, one at a time. The field step indexes three parallel arrays of
 * resources, and showStep is the one place that changes it and redraws the title, picture, text
 * and button label. The Next button and back navigation only move that index up or down, or leave
 * the activity at either end.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.SelectAppActivity;

/**
 * First-run guide of the plus model: one step at a time, each a title, a picture and a text. Next
 * moves on; on the last step it opens ScanBtActivity and this guide closes. Back goes one step
 * back, and from the first step back to SelectAppActivity.
 */
public class GuidePlusActivity extends Activity {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.guide_title)
    TextView guideTitle;
    @BindView(R.id.guide_img)
    ImageView guideImg;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.guide_info)
    TextView guideInfo;

    /**
     * The three arrays are read at the same index, and titles.length alone decides which step is
     * last, so all three must keep the same length or showStep throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] titles = {R.string.guide_title_power, R.string.guide_title_bluetooth,
            R.string.guide_title_connect};
    private final int[] images = {R.mipmap.ic_first_p, R.mipmap.ic_second_p, R.mipmap.ic_three};
    private final int[] infos = {R.string.guide_info_power, R.string.guide_info_bluetooth,
            R.string.guide_info_connect_plus};
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        // Binding must come before showStep(0), because the annotated views stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        showStep(0);
    }

    private void showStep(int step) {
        this.step = step;
        guideTitle.setText(titles[step]);
        guideImg.setImageResource(images[step]);
        guideInfo.setText(infos[step]);
        // With three titles, only step 2 gets the guide_connect label, because that is the step
        // where Next leaves the guide.
        btNext.setText(step == titles.length - 1 ? R.string.guide_connect : R.string.guide_next);
    }

    @OnClick({R.id.img_back, R.id.bt_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // The on-screen arrow goes through onBackPressed so that it steps back exactly as
                // the system back key does.
                onBackPressed();
                break;
            case R.id.bt_next:
                if (step < titles.length - 1) {
                    showStep(step + 1);
                } else {
                    startActivity(new Intent(this, ScanBtActivity.class));
                    // Finishing after the start removes the guide from the back stack, so backing
                    // out of the scan screen does not return here.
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
            startActivity(new Intent(this, SelectAppActivity.class));
            finish();
        }
    }
}
