/*
 * Shows a screen with two choices and opens the guide screen for whichever one is tapped, closing
 * itself either way. The back icon only closes it. The views and the click method are wired up
 * when onCreate binds the activity.
 */
package com.caltadex.philips.vtr5102.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102plus.ui.GuidePlusActivity;

public class SelectAppActivity extends Activity {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.select_app_title)
    TextView selectAppTitle;
    @BindView(R.id.select_app_1)
    LinearLayout selectApp1;
    @BindView(R.id.select_app_2)
    LinearLayout selectApp2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        // Must come after setContentView, because binding searches the window content for the
        // required ids and throws if any of them is missing.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.img_back, R.id.select_app_1, R.id.select_app_2})
    public void onViewClicked(View view) {
        // Each of the three bound ids has its own branch. Both app choices call finish after
        // startActivity, so pressing back from the guide does not return to this screen.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.select_app_1:
                startActivity(new Intent(this, GuideActivity.class));
                finish();
                break;
            case R.id.select_app_2:
                startActivity(new Intent(this, GuidePlusActivity.class));
                finish();
                break;
        }
    }
}
