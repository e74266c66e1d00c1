/*
 * After setExpanded(true), the grid reports the full height of its content rather than the bounded
 * height a parent offers; otherwise it measures like a plain GridView.
 */
package com.ralvonor.asatv;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that, while expanded, is as tall as all its rows, so that it can sit in a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a measure spec can carry: the grid then measures every row.
			int allRows = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, allRows);
			// Writing the measured height into the layout params makes the parent lay the grid out
			// at its full height. This requires layout params to be present.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
