/*
 * Holds one reason record with its id, short and long text, and an active flag.
 */
package com.torleren.androidDriver.entities;

public class IptalSebepModel
{
    public Integer Id;
    public String ReasonDescription;
    public String Reason;
    public Boolean Active;
}
