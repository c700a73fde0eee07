// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class Easing {
    public enum EasingOption {
        Linear, EaseInOutQuart;

        public TimeInterpolator interpolator() {
            return this == Linear ? t -> t : new AccelerateDecelerateInterpolator();
        }
    }
}
