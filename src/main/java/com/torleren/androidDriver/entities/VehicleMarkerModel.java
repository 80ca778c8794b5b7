/*
 * Ties a Google Maps Marker to a token, a distance value and an integer id.
 */
package com.torleren.androidDriver.entities;

import com.google.android.gms.maps.model.Marker;

public class VehicleMarkerModel
{
    public Marker marker;
    public String token;
    public double distance;
    public int id;
}
