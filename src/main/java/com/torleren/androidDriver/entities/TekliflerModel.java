/*
 * Plain holder for one driver's offer on a request: ids, driver name and image, ETA, offered price
 * and currency, status, vehicle alias and plate, rating, favourite flag and distance to the user.
 */
package com.torleren.androidDriver.entities;

public class TekliflerModel
{
    public Integer Id;
    public Integer RequestId;
    public Integer DriverId;
    public String NameSurname;
    public Integer ETA;
    public Double OfferedPrice;
    public String Currency;
    public Integer Status;
    public Integer VehicleId;
    public String DriverProfileImage;
    public String Alias;
    public String PlateNumber;
    public double Rating;
    public boolean IsFavorited;
    public Integer DistanceToUser;
}
