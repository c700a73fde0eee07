/*
 * Extends the AppCompat switch with deviceSupport, which tints the thumb and track according to
 * whether the feature is supported and whether the switch is on. It also keeps a copy of the last
 * non-null checked-change listener. Tints use MULTIPLY, so each drawable's own colours are
 * multiplied by the chosen colour rather than replaced.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.syvalia.R;

public class HubbleSwitchCompat extends SwitchCompat {

    private OnCheckedChangeListener mListener = null;
    private Context mContext;

    public HubbleSwitchCompat(Context context) {
        super(context);
        mContext = context;
    }

    public HubbleSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HubbleSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Only non-null listeners are stored, but null is still passed to super. Clearing the
        // listener on the switch therefore leaves mListener holding the old one.
        if (listener != null && mListener != listener) {
            mListener = listener;
        }
        super.setOnCheckedChangeListener(listener);
    }

    public void deviceSupport(boolean isSupported, boolean isChecked) {


        int colorThumb;
        int colorTrack;

        // Supported and on gives a blue thumb and track. Supported and off gives a grey_99 thumb
        // on a switchgrey_99 track. Unsupported always uses a switchgrey_99 track, with a white
        // thumb when on and a medium_grey thumb when off.
        if (isSupported) {

            if (isChecked) {
                colorThumb = mContext.getResources().getColor(R.color.text_blue);
                colorTrack = mContext.getResources().getColor(R.color.text_blue);
            } else {
                colorThumb = mContext.getResources().getColor(R.color.grey_99);
                colorTrack = mContext.getResources().getColor(R.color.switchgrey_99);
            }

        } else {

            if (isChecked) {
                colorThumb = mContext.getResources().getColor(R.color.white);
                colorTrack = mContext.getResources().getColor(R.color.switchgrey_99);
            } else {
                colorThumb = mContext.getResources().getColor(R.color.medium_grey);
                colorTrack = mContext.getResources().getColor(R.color.switchgrey_99);
            }

        }

        // A missing thumb or track drawable throws here and the exception is only logged. A
        // missing thumb leaves both tints unchanged; a missing track leaves only the track
        // unchanged.
        try {
            getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
            getTrackDrawable().setColorFilter(colorTrack, PorterDuff.Mode.MULTIPLY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
