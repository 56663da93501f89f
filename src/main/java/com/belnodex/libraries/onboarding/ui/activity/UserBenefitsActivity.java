/*
 * Hosts a swipeable set of benefit pages, one BenefitsFragment per page, with the page count taken
 * from the launch intent's fragmentSize extra. The indicator follows the pager and is hidden when
 * there is only one page. Any touch on the pager cancels a pending auto-scroll step. Back presses
 * are ignored, so the page button, which finishes the activity, is the way out.
 */
package com.belnodex.libraries.onboarding.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.belnodex.libraries.onboarding.R;
import com.belnodex.libraries.onboarding.ui.adapters.UserBenefitsViewpagerAdapter;

public class UserBenefitsActivity extends AppCompatActivity {

    ViewPager viewPager;
    Intent launchIntent;
    InkPageIndicator pageIndicator;
    int fragmentSize;

    //Auto scroll variables
    private boolean autoScrolling = false;
    private Handler scrollHandler = new Handler();
    /**
     * Cycles through three pages. From page 0 or 1 it animates to the next page, from page 2 it
     * returns to page 0, and on any other page it does nothing.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
                case 1:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
                case 2:
                    viewPager.setCurrentItem(0, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_benefits_activity);

        // On Lollipop and later, lets the layout extend under the status bar and makes the bar
        // transparent by setting colour 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        }

        launchIntent = getIntent();
        // Defaults to 2 when the extra is absent, and BenefitsFragment reads the same key with the
        // same default to find the last page.
        fragmentSize = launchIntent.getIntExtra("fragmentSize", 2);
        viewPager = findViewById(R.id.userBenefitsPager);
        UserBenefitsViewpagerAdapter adapter = new UserBenefitsViewpagerAdapter(getSupportFragmentManager(), fragmentSize);
        viewPager.setAdapter(adapter);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoScrolling = false;
                scrollHandler.removeCallbacks(scrollTask);
                // Returning false leaves the touch unconsumed, so the pager still handles the
                // swipe.
                return false;
            }
        });

        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        if (fragmentSize == 1) {
            pageIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }
}
