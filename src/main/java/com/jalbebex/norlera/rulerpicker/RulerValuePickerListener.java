package com.jalbebex.norlera.rulerpicker;

/** Hears the value of a RulerValuePicker. */
public interface RulerValuePickerListener {
    /** The value the ruler settled on (a drag ended, or selectValue). */
    void onValueChange(float value);

    /** The value under the indicator while the ruler is dragged. */
    void onIntermediateValueChange(float value);
}
