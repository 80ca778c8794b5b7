// Stand-in for the SimpleRatingBar library's view: the platform RatingBar with tintable stars.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the empty part of the stars. */
    public void setBorderColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** Colours the filled part of the stars. */
    public void setFillColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
