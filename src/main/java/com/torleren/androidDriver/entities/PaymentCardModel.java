/*
 * Holds one saved payment card: its id, number string, association and type.
 */
package com.torleren.androidDriver.entities;

public class PaymentCardModel
{
    public Integer cardId;
    public String cardNumber;
    public String cardAssociation;
    public String cardType;
}
