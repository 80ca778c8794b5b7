// Stand-in for Google Maps' GoogleMap: keeps the markers, lines, padding and camera position of a map
// whose fragment shows a plain surface instead of map tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;

    GoogleMap() {
    }

    /**
     * Padding is only stored here; in Google Maps it also shifts the camera's centre.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /** There is nothing to animate on a plain surface, so the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Markers come only from here: Marker's constructor is not public, as in the real library. */
    public Marker addMarker(MarkerOptions options) {
        try {
            Constructor<Marker> make = Marker.class.getDeclaredConstructor(MarkerOptions.class);
            make.setAccessible(true);
            Marker marker = make.newInstance(options);
            markers.add(marker);
            return marker;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }
}
