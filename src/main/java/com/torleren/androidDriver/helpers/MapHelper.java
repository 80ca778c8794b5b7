package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torleren.androidDriver.R;

import java.util.ArrayList;

/**
 * Markers and routes on the map screens. One route is shown at a time: drawing a new one takes the
 * previous one off, and ClearRoute removes it.
 */
public class MapHelper {
    /**
     * Static, so the one line is shared by every map screen. Only route() sets it, and only
     * ClearRoute removes it.
     */
    private static Polyline routeLine;

    /** Told on the UI thread when a route has been worked out. */
    public interface RouteCallBack {
        void onRoutingSuccess(Route route);
    }

    /** A marker with the drawable res at latLng on the map. */
    public static Marker addMarker(GoogleMap map, LatLng latLng, int res) {
        return map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(res)));
    }

    /**
     * kind 1 is the rider's origin (from), 2 the target (to); a marker of that kind that exists
     * already is moved instead of adding another.
     */
    public static Marker addMarker(GoogleMap map, int kind, LatLng latLng, Marker from, Marker to) {
        // Any kind other than 1 is treated as the target.
        Marker marker = kind == 1 ? from : to;
        if (marker == null) {
            // The new marker is returned. The caller must keep it and pass it back as from or to,
            // or each call adds another marker.
            return addMarker(map, latLng, kind == 1 ? R.drawable.marker_origin : R.drawable.marker_target);
        }
        marker.setPosition(latLng);
        return marker;
    }

    /** One taxi marker per point; the one caller passes no origin or target. */
    public static void addMarkers(GoogleMap map, LatLng from, LatLng to, ArrayList<LatLng> taxis) {
        for (LatLng taxi : taxis) {
            addMarker(map, taxi, R.drawable.marker_taxi_map);
        }
    }

    /**
     * Works out the route only, with gif shown meanwhile. On failure gif is hidden and the user
     * told; on success gif is hidden again only if it was not already up, since a caller that
     * showed it goes on with a request of its own.
     */
    public static void calculateRoute(final Context context, final RelativeLayout gif, LatLng from, LatLng to, final RouteCallBack cb) {
        // Read before LoadingAc touches gif, so onRoutingSuccess can tell whether a caller already
        // had it up.
        final boolean gifWasShown = gif.getVisibility() == View.VISIBLE;
        LoadingGifHelper.LoadingAc(gif);
        new Routing.Builder()
                .waypoints(from, to)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure(RouteException e) {
                        // On failure cb is never called, so the caller gets no route and no
                        // callback.
                        LoadingGifHelper.LoadingKapa(gif);
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                        if (!gifWasShown) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                        // Only the route at shortestRouteIndex is passed on. Unlike drawRoute, cb
                        // must not be null here.
                        cb.onRoutingSuccess(routes.get(shortestRouteIndex));
                    }

                    @Override
                    public void onRoutingCancelled() {
                        // A cancelled request hides gif without a message and never calls cb.
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                })
                .build()
                .execute();
    }

    /** Draws the route from from to to in place of the previous one; cb may be null. */
    public static void drawRoute(Context context, GoogleMap map, LatLng from, LatLng to, RouteCallBack cb) {
        route(context, map, from, to, false, null, cb);
    }

    /** Like drawRoute, then fits the camera to both ends and the taxi (which may be null). */
    public static void drawRouteWithZoom(Context context, GoogleMap map, LatLng from, LatLng to, Marker taxi, RouteCallBack cb) {
        route(context, map, from, to, true, taxi, cb);
    }

    public static void ClearRoute() {
        // With no route drawn this does nothing. Nulling routeLine keeps a second call from
        // removing the same line again.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
    }

    private static void route(final Context context, final GoogleMap map, final LatLng from, final LatLng to,
                              final boolean zoom, final Marker taxi, final RouteCallBack cb) {
        new Routing.Builder()
                .waypoints(from, to)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure(RouteException e) {
                        // The route line is only a guide, so the screen goes on without it.
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                        // When several routes come back, only the one at shortestRouteIndex is
                        // drawn and passed to cb.
                        Route route = routes.get(shortestRouteIndex);
                        // With a null map nothing is drawn, but cb is still told of the route.
                        if (map != null) {
                            // The old line is removed only once a new route has arrived, so it
                            // stays up while the request runs and when it fails.
                            ClearRoute();
                            routeLine = map.addPolyline(new PolylineOptions()
                                    .add(route.getPoints().toArray(new LatLng[0]))
                                    .width(DimensionHelper.pixelFromDp(context, 4))
                                    .color(Color.BLACK));
                            if (zoom) {
                                LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(from).include(to);
                                // The taxi is included only when it has a position, so the bounds
                                // always hold at least both route ends.
                                if (taxi != null && taxi.getPosition() != null) {
                                    bounds.include(taxi.getPosition());
                                }
                                // Padding of 48 dp, for example 144 px at density 3; the int cast
                                // drops any fraction. newLatLngBounds with padding needs the map
                                // view to have been laid out already.
                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                                        (int) DimensionHelper.pixelFromDp(context, 48)));
                            }
                        }
                        if (cb != null) {
                            cb.onRoutingSuccess(route);
                        }
                    }

                    @Override
                    public void onRoutingCancelled() {
                    }
                })
                .build()
                .execute();
    }
}
