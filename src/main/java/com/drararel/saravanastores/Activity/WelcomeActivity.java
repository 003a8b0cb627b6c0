/*
 * Shows a short set of swipeable intro slides with page dots, then opens LoginActivity. layoutIds
 * sets the slide order. WelcomePagerAdapter inflates those layouts as the pager asks for them, and
 * pageChangeListener redraws the dots and relabels the buttons on each page change. Skip, or Next
 * on the last slide, opens the login screen and finishes this activity.
 */
package com.drararel.saravanastores.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararel.saravanastores.R;

public class WelcomeActivity extends AppCompatActivity  {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every page change. The array length always equals layoutIds.length.
     */
    private TextView[] dotViews;
    private int[] layoutIds;
    private Button skipButton;
    private Button nextButton;
    private WelcomePagerAdapter pagerAdapter;

    /**
     * Clears and recreates one dot per slide. Colors are indexed by the current slide, so both
     * color arrays need at least as many entries as there are slides. For example, on slide 1 of
     * 2, both dots get inactiveColors[1], then dot 1 gets activeColor[1].
     */
    private void updateDots(int currentSlide) {

        dotViews = new TextView[layoutIds.length];

        int[] activeColor = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            // A bullet entity rendered through Html.fromHtml to draw one dot.
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[currentSlide]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0) {
            dotViews[currentSlide].setTextColor(activeColor[currentSlide]);
        }
    }

    /**
     * Returns the pager's current index plus the given offset, with no range check. The Next
     * handler compares the result with the slide count.
     */
    private int getIndexAfter(int index){
        return (viewPager.getCurrentItem() + index);
    }

    /**
     * Page change listener
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // On the last slide, Next reads "start" and Skip is hidden. Moving back to an earlier
            // slide restores both.
            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Leaves the welcome screens for the login screen
     */
    private void goToLogin() {
        startActivity(new Intent(WelcomeActivity.this , LoginActivity.class));
        // Finishing means Back from the login screen does not return to these slides.
        finish();
    }

    /**
     * Pager Adapter
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public WelcomePagerAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each slide view is inflated, added to the container and returned as its own key, so
            // isViewFromObject can compare identity and destroyItem can remove the same view.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar. makeStatusBarTransparent then makes
            // that bar see-through.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        String customFont = "fonts/"+getString(R.string.SS_fontname)+".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), customFont);

        nextButton.setTypeface(typeface);
        skipButton.setTypeface(typeface);

        layoutIds = new int[]{
                R.layout.welcome_side3,
                R.layout.welcome_side1
        };

        // Runs before the pager is attached, so the dots show slide 0 before any page change is
        // reported.
        updateDots(0);
        makeStatusBarTransparent();

        pagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two slides, Next on slide 0 gives 1 and moves the pager. On slide 1 it
                // gives 2, which is not less than 2, so the login screen opens.
                int current = getIndexAfter(1);
                if (current < layoutIds.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    goToLogin();
                }
            }
        });
    }

}
