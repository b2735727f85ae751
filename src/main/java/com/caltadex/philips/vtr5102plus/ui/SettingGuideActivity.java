/*
 * Shows a swipeable guide of seven full-height images in a ViewPager, with a row of dot indicators
 * where the current page's dot is drawn filled and the others empty. onCreate inflates the layout,
 * binds the views through ButterKnife, builds the pages and then the dots. The dots must come
 * after the pages because their count is taken from viewList. Page changes reach onPageSelected,
 * which repaints the dots, and a click on the back image ends the activity.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.adapter.ImageViewAdapter;
import com.caltadex.philips.vtr5102.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Filled by ButterKnife.bind in onCreate through SettingGuideActivity_ViewBinding; null before
     * that call.
     */
    ViewPager viewPager;
    LinearLayout guideLlPoint;
    ImageView imgBack;

    private int[] imageIdArray;// 图片资源
    private List<View> viewList;
    private ImageView[] ivPointArray;
    private ImageView iv_point;
    /**
     * Index of the page last reported by onPageSelected; starts at 0, matching the page shown
     * first.
     */
    int pItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_guide);
        ButterKnife.bind(this);
        initViewPager();
        initPoint();
    }

    private void initViewPager() {
        imageIdArray = new int[]{R.mipmap.ic_first_p, R.mipmap.ic_second_p, R.mipmap.ic_three,
                R.mipmap.ic_fourth, R.mipmap.ic_fifth, R.mipmap.ic_sixth, R.mipmap.ic_seventh};
        viewList = new ArrayList<>();
        // One params object is shared by every page image. FILL_PARENT is the older name for
        // MATCH_PARENT.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        for (int anImageIdArray : imageIdArray) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(anImageIdArray);
            imageView.setAdjustViewBounds(true);
            viewList.add(imageView);
        }
        viewPager.setAdapter(new ImageViewAdapter(viewList));
        // Registering this activity is what lets onPageSelected keep the dots in step with swipes.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化指针
     */
    private void initPoint() {
        // One dot per page. Dot 0 starts filled because the pager opens on page 0.
        ivPointArray = new ImageView[viewList.size()];
        int size = viewList.size();
        for (int i = 0; i < size; i++) {
            iv_point = new ImageView(SettingGuideActivity.this);
            iv_point.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            // 20 pixels of padding on the left and right spaces the dots apart.
            iv_point.setPadding(20, 0, 20, 0);

            ivPointArray[i] = iv_point;
            if (i == 0) {
                ivPointArray[i].setImageResource(R.mipmap.full_holo);
            } else {
                ivPointArray[i].setImageResource(R.mipmap.empty_holo);
            }
            guideLlPoint.addView(ivPointArray[i]);
        }
    }

    @Override
    public void onPageScrolled(int oldPageIndex, float v, int i1) {
    }

    /**
     * The loop bound imageIdArray.length equals ivPointArray's length, because exactly one view
     * was built per image id. Example: selecting page 2 of 7 fills dot 2 and empties dots 0, 1 and
     * 3 to 6.
     */
    @Override
    public void onPageSelected(int newPageIndex) {
        pItem = newPageIndex;
        int size = imageIdArray.length;
        for (int i = 0; i < size; i++) {
            ivPointArray[newPageIndex].setImageResource(R.mipmap.full_holo);
            if (newPageIndex != i) {
                ivPointArray[i].setImageResource(R.mipmap.empty_holo);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the binding's debounced listener on img_back; any other id is ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
