/*
 * A RelativeLayout that keeps a full-size circle view as its backmost child and, between
 * startRippleAnimation and stopRippleAnimation, loops a grow-and-fade animation on it. The
 * animationRunning flag is the only state the two methods share; it turns a repeated start or stop
 * into a no-op, so callers may invoke them in any order.
 */
package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.torleren.androidDriver.R;

/**
 * A layout that, while started, shows a circle behind its children that keeps growing and fading
 * out from its centre.
 */
public class RippleBackground extends RelativeLayout {
    /**
     * Length of one ripple cycle; both animations repeat forever, so a new ripple begins every 1.5
     * s.
     */
    private static final long RIPPLE_DURATION_MS = 1500;

    private View circle;
    private boolean animationRunning = false;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.resim_buyut_color));
        circle = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Radius is half the shorter side, so in a 200x100 view the circle has radius 50
                // centred at (100, 50).
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            }
        };
        // Hidden at rest so nothing shows until the ripple starts.
        circle.setVisibility(INVISIBLE);
        // Index 0 puts the circle behind the children inflated from XML.
        addView(circle, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Does nothing while the ripple is already running, so it may be called every tick. */
    public void startRippleAnimation() {
        if (animationRunning) {
            return;
        }
        // Scales from 30% to full size about the view's own centre (pivot 0.5, 0.5), so the circle
        // grows outward from the middle.
        ScaleAnimation scale = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        // Fades from 0.8 opacity to transparent over the same cycle, so each ripple vanishes as it
        // reaches full size.
        AlphaAnimation alpha = new AlphaAnimation(0.8f, 0f);
        alpha.setRepeatCount(Animation.INFINITE);
        // True makes the set's interpolator apply to both children, and setDuration on the set
        // gives both the 1500 ms cycle.
        AnimationSet ripple = new AnimationSet(true);
        ripple.addAnimation(scale);
        ripple.addAnimation(alpha);
        ripple.setDuration(RIPPLE_DURATION_MS);

        circle.setVisibility(VISIBLE);
        circle.startAnimation(ripple);
        animationRunning = true;
    }

    public void stopRippleAnimation() {
        if (!animationRunning) {
            return;
        }
        // clearAnimation ends the endless loop; hiding the circle as well keeps its last frame
        // from staying on screen.
        circle.clearAnimation();
        circle.setVisibility(INVISIBLE);
        animationRunning = false;
    }
}
