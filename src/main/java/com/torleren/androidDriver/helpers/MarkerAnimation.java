package com.torleren.androidDriver.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves and turns map markers as new positions arrive.
 */
public class MarkerAnimation {
    /**
     * About 1000 / 16 = 62 frames over the second, roughly 60 per second.
     */
    private static final long DURATION_MS = 1000;
    private static final long FRAME_MS = 16;

    /** Slides the marker to finalPosition over about a second; a null marker is skipped. */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        if (marker == null) {
            return;
        }
        // The start is read at call time. A second call while one is running starts from the
        // marker's in-between position, and both runs keep setting it until each ends.
        final LatLng startPosition = marker.getPosition();
        // The main looper, so setPosition runs on the UI thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is clamped at 1, so the last frame lands exactly on finalPosition. For
                // example, 500 ms in gives t = 0.5, which the accelerate-decelerate curve maps to
                // 0.5.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION_MS);
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                // Rescheduling stops once t reaches 1, so the runnable ends by itself.
                if (t < 1) {
                    handler.postDelayed(this, FRAME_MS);
                }
            }
        });
    }

    /** Turns the marker to the bearing, in degrees clockwise from north. */
    public static void rotateMarker(Marker marker, float bearing, GoogleMap map) {
        marker.setRotation(bearing);
    }
}
