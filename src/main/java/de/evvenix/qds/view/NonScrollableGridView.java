/*
 * Replaces the height measure so that the grid measures all of its rows at once instead of a
 * scrolling window.
 */
package de.evvenix.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that does not scroll by itself: it is as tall as all its rows, so it can sit in a list
 * row and show every picture.
 */
public class NonScrollableGridView extends GridView {

	public NonScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
		// MAX_VALUE >> 2 is the largest such size, and AT_MOST lets the grid take only the height
		// its rows need.
		int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandedHeightSpec);
	}
}
