/*
 * ListView that ignores the height its parent offers and measures itself tall enough to hold all
 * its items, so the list itself does not scroll.
 */
package com.cy.hd_card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LFScrollView extends ListView {

	public LFScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LFScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LFScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
