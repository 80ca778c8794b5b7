/*
 * Holds one row of the topic lists: a key or title in konu, a numeric id, and detail text that is
 * filled only for rows built from the web API.
 */
package com.torleren.androidDriver.entities;

public class DestekAnasayfaModel
{
    public String konu;
    public int id;
    public String detay;
    public DestekAnasayfaModel(String konu,Integer id)
    {
        this.konu = konu;
        this.id = id;
    }
}
