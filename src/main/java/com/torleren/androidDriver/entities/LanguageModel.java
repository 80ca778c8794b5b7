/*
 * Pairs a locale code with the text in dil. toString returns dil, so adapters that draw items
 * through toString show that text rather than the locale code.
 */
package com.torleren.androidDriver.entities;

public class LanguageModel
{
    public String locale;
    public String dil;
    public LanguageModel()
    {
    }
    public LanguageModel(String locale, String dil)
    {
        this.locale=locale;
        this.dil=dil;
    }

    @Override
    public String toString()
    {
        return dil;
    }
}
