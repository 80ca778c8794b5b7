/*
 * Plain holder for the values shown for one offer: a response id, three numeric values, a route
 * image string and a currency string.
 */
package com.torleren.androidDriver.entities;

public class OfferDriverModel
{
    public int responseId;
    public double txt_oy_dt;
    public int txt_dk_dt;
    public double txt_fiyat_dt;
    public double txt_km_dt;
    public String img_route_dt;
    public String kur;
}
