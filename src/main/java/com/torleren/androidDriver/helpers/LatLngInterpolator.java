package com.torleren.androidDriver.helpers;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point part of the way from a to b, for moving markers smoothly.
 */
public interface LatLngInterpolator {
    /**
     * Fraction 0 gives a and 1 gives b; values in between lie on the path from a to b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** Along the great circle through a and b. */
    class Spherical implements LatLngInterpolator {

        public Spherical() {
        }

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = Math.toRadians(a.latitude);
            double fromLng = Math.toRadians(a.longitude);
            double toLat = Math.toRadians(b.latitude);
            double toLng = Math.toRadians(b.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // Points a few metres apart: a straight line is as good and avoids dividing by ~0.
            if (sinAngle < 1E-6) {
                return new LatLng(a.latitude + fraction * (b.latitude - a.latitude),
                        a.longitude + fraction * (b.longitude - a.longitude));
            }
            // Slerp weights. At fraction 0 they are x = 1 and y = 0, which gives a. For a 90°
            // angle at fraction 0.5, both are sin 45° / sin 90°, about 0.707.
            double x = Math.sin((1 - fraction) * angle) / sinAngle;
            double y = Math.sin(fraction * angle) / sinAngle;

            // Cartesian coordinates of the point, then back to latitude/longitude.
            double px = x * cosFromLat * Math.cos(fromLng) + y * cosToLat * Math.cos(toLng);
            double py = x * cosFromLat * Math.sin(fromLng) + y * cosToLat * Math.sin(toLng);
            double pz = x * Math.sin(fromLat) + y * Math.sin(toLat);

            // atan2 keeps latitude within −90..90 and longitude within −180..180 degrees.
            double lat = Math.atan2(pz, Math.sqrt(px * px + py * py));
            double lng = Math.atan2(py, px);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /** Central angle in radians between two points given in radians (haversine). */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            // Haversine: the sum under the square root is the squared sine of half the angle.
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }
}
