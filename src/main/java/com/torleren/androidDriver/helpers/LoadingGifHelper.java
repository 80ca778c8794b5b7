/*
 * Shows and hides a loading overlay layout.
 */
package com.torleren.androidDriver.helpers;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class LoadingGifHelper {
    public static void LoadingAc(RelativeLayout rl) {
        rl.setVisibility(View.VISIBLE);
        // A clickable overlay with a half-transparent black background (alpha 127 of 255) takes
        // the touches, so the views beneath it can't be used while it is shown.
        rl.setClickable(true);
        rl.setBackgroundColor (Color.argb(127,0,0,0));
    }
    public static void LoadingKapa(RelativeLayout rl) {
        rl.setVisibility(View.GONE);
    }
}
