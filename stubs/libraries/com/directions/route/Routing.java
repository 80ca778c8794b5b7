// Stand-in for the directions library's Routing client: works the route out offline as the straight
// (great-circle) line between the two points, driven at a fixed speed.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

public class Routing {
    private static final double EARTH_RADIUS_M = 6371000;
    /** 40 km/h in metres per second. */
    private static final double SPEED_M_PER_S = 40000 / 3600.0;

    private final LatLng from;
    private final LatLng to;
    private final RoutingListener listener;

    private Routing(Builder builder) {
        from = builder.from;
        to = builder.to;
        listener = builder.listener;
    }

    /** Works the route out and reports start, then success or failure, on the main Looper. */
    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutingStart();
                if (from == null || to == null) {
                    listener.onRoutingFailure(new RouteException("A waypoint is missing"));
                    return;
                }
                double distance = distanceMetres(from, to);
                Route route = new Route();
                route.setDistanceValue((int) Math.round(distance));
                // Duration is distance over the fixed speed, e.g. 10,000 m / 11.11 m/s ≈ 900 s;
                // the real client reads both figures from the directions service's reply.
                route.setDurationValue((int) Math.round(distance / SPEED_M_PER_S));
                // The path is just the two waypoints, where the real client gives the decoded road
                // geometry.
                route.setPoints(new ArrayList<>(Arrays.asList(from, to)));
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(route);
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }

    /** Haversine distance in metres. */
    private static double distanceMetres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static class Builder {
        private LatLng from;
        private LatLng to;
        private RoutingListener listener;

        public Builder waypoints(LatLng from, LatLng to) {
            this.from = from;
            this.to = to;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
