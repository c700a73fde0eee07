/*
 * Draws a small inflated view above the selected bar showing its window time in the camera's zone.
 * The chart calls refreshContent for the selected entry and then draw at the highlight's position;
 * draw relies on the layout that refreshContent leaves behind.
 */
package com.jalbebex.bta;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.jalbebex.devcomm.Device;
import com.syvalia.R;
import com.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Shows, over a selected day bar, the time of its window in the camera's zone. */
public class HaloMarkerView implements IMarker {
    private final View mView;
    private final TextView mTimeText;
    /**
     * Always 24-hour, whatever 12-hour setting the axis uses.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HaloMarkerView(Context context, int layoutResource, Device device) {
        mView = LayoutInflater.from(context).inflate(layoutResource, null);
        mTimeText = mView.findViewById(R.id.marker_time_tv);
        // The zone is read once here, so a later change to the profile's zone does not reach this
        // marker.
        mFormat.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(device.getProfile().getTimeZone())));
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Object data = e.getData();
        // Bars without an event time, such as empty day bars and week bars built without a date,
        // show empty text.
        mTimeText.setText(data instanceof HaloBarEntryData && ((HaloBarEntryData) data).getEventTime() != null
                ? mFormat.format(((HaloBarEntryData) data).getEventTime()) : "");
        // Unspecified specs let the view take its natural size. Without measure and layout its
        // width and height stay 0 in draw.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        canvas.save();
        // Centres the view on posX with its bottom edge at posY, i.e. above the point.
        canvas.translate(posX - mView.getWidth() / 2f, posY - mView.getHeight());
        mView.draw(canvas);
        // Undoes the translate so the rest of the chart draws where it should.
        canvas.restore();
    }
}
