/*
 * Plain holder of boxed, nullable fields for one row: a Long, three strings, two Integers, a
 * Double and an Integer Id.
 */
package com.torleren.androidDriver.entities;

public class KazanclarModel
{
    public Long tarih;
    public String plaka;
    public String marka;
    public Integer sure;
    public Integer mesafe;
    public Double toplamFiyat;
    public String kur;
    public Integer Id;
}
