/*
 * Provides view animations: four slides that move a view by its own width or height over 500 ms
 * while hiding it, plus two button press effects, a background tint while the button is touched
 * and a short fade.
 */
package com.torleren.androidDriver.helpers;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class AnimateHelper {

    /**
     * The distance is the view's current width, so a view that has not been laid out yet (width 0)
     * does not move. fillAfter keeps the view at the end position after the animation, and
     * visibility is set to GONE right after the start call.
     */
    public static void slideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                view.getWidth(),
                0,
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    public static void slideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                -view.getWidth(),
                0,
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Moves down by the view's height; the other slides work the same way along their own axis and
     * direction.
     */
    public static void slideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight()
        );
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    public static void slideToTop(final View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                -view.getHeight()

        );
        animate.setDuration(500);
        animate.setFillAfter(true);

        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }
    /**
     * The tint is drawn over the background with SRC_ATOP and removed on release. The view needs a
     * background, since getBackground() is called on it directly. Returning false leaves the event
     * unconsumed, so the view's own click handling still runs.
     */
    public static void buttonEffect(View button, final int Color) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(Color, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    // A cancelled touch clears the tint as a release does.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    public static void buttonFadeEffect(View v) {
        // Fades from full opacity to 80%; without fillAfter the view is back at full opacity when
        // the animation ends.
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        v.startAnimation(buttonClick);
    }
}
