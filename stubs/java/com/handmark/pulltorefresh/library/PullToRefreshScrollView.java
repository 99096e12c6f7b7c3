package com.handmark.pulltorefresh.library;

// Stand-in for the pull-to-refresh ScrollView: children declared inside it in XML are moved into
// its ScrollView.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            getRefreshableView().addView(child);
        }
    }
}
