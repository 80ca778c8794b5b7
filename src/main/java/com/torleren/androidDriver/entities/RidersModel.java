/*
 * Plain holder for one ride request: start and end addresses with coordinates, estimated distance
 * and price, a minimum and maximum price, the rider's rating and rating count, a request type and
 * a token.
 */
package com.torleren.androidDriver.entities;

public class RidersModel
{
    public String FromAddress;
    public String ToAddress;
    public String Currency;
    public double FromLat;
    public double FromLng;
    public double ToLat;
    public double ToLng;
    public double EstimatedDistance;
    public double EstimatedPrice;
    public int RequestType;
    public double MinPrice;
    public double MaxPrice;
    public double UserRating;
    public int UserRatingCount;
    public String requestToken;
}
