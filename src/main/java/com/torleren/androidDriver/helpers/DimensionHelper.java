/*
 * Converts density-independent pixels to physical pixels using the display density, so 16 dp on a
 * screen of density 2.0 gives 32 px.
 */
package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {

    //dpyi pixele çevirmeye yarıyor
    public static float pixelFromDp(Context context, float dpValue) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()
        );
    }


}
