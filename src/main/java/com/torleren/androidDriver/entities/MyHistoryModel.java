/*
 * Plain holder for one past trip entry: id, total price and currency, request time, two image
 * strings, a status code and an alias.
 */
package com.torleren.androidDriver.entities;

public class MyHistoryModel
{
    public Integer Id;
    public Double TotalPrice;
    public Long requestTime;
    public String routeImage;
    public String profileImage;
    public String Currency;
    public Integer TripStatus;
    public String alias;
}
