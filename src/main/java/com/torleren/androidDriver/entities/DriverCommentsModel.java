/*
 * Plain holder for one client review: a point score, the reviewer's name, the review text and a
 * date stored as a Long.
 */
package com.torleren.androidDriver.entities;

public class DriverCommentsModel
{
    public int Point;
    public String ClientNameSurname;
    public String Review;
    public Long ReviewDate;
}
