/*
 * Extends the MPAndroidChart bar chart so a highlight request replaces the selection only when the
 * stored highlight array is null or holds exactly one highlight. In that case it stores the new
 * highlight, or clears the selection if the data has no entry for it. Any other array is kept, and
 * only the requested entry is looked up. The result is then recorded as last highlighted, the
 * listener is notified and the chart redraws.
 */
package com.jalbebex.bta;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class HaloBarChart extends BarChart {
	private static final String TAG = "HaloBarChart";

	public HaloBarChart(Context context) {
		super(context);

	}

	public HaloBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public HaloBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void highlightValue(Highlight high, boolean callListener) {
		// A null highlight leaves the current selection untouched
		if (high == null)
			return;

		Entry e = null;

		if (high == null || mIndicesToHighlight == null
				|| mIndicesToHighlight.length == 1)
			if (high == null)
				mIndicesToHighlight = null;
			else {

				if (mLogEnabled)
					Log.i("MPAndroidChart", "Highlighted: " + high.toString());

				e = mData.getEntryForHighlight(high);
				if (e == null) {
					mIndicesToHighlight = null;
					high = null;
				} else {
					// set the indices to highlight
					mIndicesToHighlight = new Highlight[] { high };
				}

			}

		else {
			e = mData.getEntryForHighlight(high);
			}

		setLastHighlighted(mIndicesToHighlight);

		if (callListener && mSelectionListener != null) {

			// With no highlight indices left, the listener hears nothing selected; otherwise it
			// gets the looked-up entry.
			if (!valuesToHighlight())
				mSelectionListener.onNothingSelected();
			else {
				mSelectionListener.onValueSelected(e, high);
			}
		}

		// redraw the chart
		invalidate();

	}
}
