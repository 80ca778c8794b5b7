/*
 * Holds one driver photo entry as an integer id and an image string.
 */
package com.torleren.androidDriver.entities;

public class DriverPhotoModel
{
    public int Id;
    public String Image;
}
