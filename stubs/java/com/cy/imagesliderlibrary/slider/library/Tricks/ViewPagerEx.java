package com.cy.imagesliderlibrary.slider.library.Tricks;

// Stand-in for the slider's pager: only its page-change listener type is used by the app.

public class ViewPagerEx {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
