// Stand-in for Google Maps' Polyline: a line drawn on the map, which can be taken off again.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final List<Polyline> owner;

    /** Made by GoogleMap.addPolyline; owner is the map's list of lines, which remove() takes it out of. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
