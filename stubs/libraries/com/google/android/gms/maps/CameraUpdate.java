// Stand-in for Google Maps' CameraUpdate: a camera move, to a point (optionally with a zoom) or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    /** NaN keeps the current zoom. */
    final float zoom;
    final LatLngBounds bounds;
    final int boundsPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }
}
