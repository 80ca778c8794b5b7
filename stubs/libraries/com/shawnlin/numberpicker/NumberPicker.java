// Stand-in for the shawnlin NumberPicker library's view: the platform NumberPicker, with a change
// listener that is given this class.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Library attributes such as np_min or np_max have no effect here; only platform attributes
     * apply.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
