/*
 * TextView that always reports focus, so marquee-ellipsized text keeps scrolling without real
 * focus.
 */
package com.cy.hd_card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every caller gets true, whatever the real focus state.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
