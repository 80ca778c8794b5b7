/*
 * Plain field holder for one vehicle linked to a driver: ids, alias, plate and chassis strings,
 * model year, country code, three price rates and a documents flag.
 */
package com.torleren.androidDriver.entities;

public class DriverVehicleModel
{
    public String Alias;
    public String PlateNumber;
    public String ChasisNumber;
    public int VehicleId;
    public int DriverId;
    public double StartPrice;
    public double PriceByMinute;
    public double PriceByMeter;
    public int Year;
    public String CountryCode;
    public int Id;
    public boolean HasDocuments;
}
