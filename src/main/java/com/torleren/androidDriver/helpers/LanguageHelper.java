/*
 * Switches the app's resources to Turkish, Dutch or English according to a language code.
 */
package com.torleren.androidDriver.helpers;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {

    public static Configuration changeLocale(Resources res, String lang) {
        // Update the Config object with the new language
        Configuration localeConf = new Configuration(res.getConfiguration());

        switch (lang) {

            case "tr":
                localeConf.locale = new Locale("tr");
                break;

            case "nl":
                localeConf.locale = new Locale("nl");
                break;

            // Any other code falls back to English; a null code throws at the switch.
            default://English
                localeConf.locale = Locale.ENGLISH;
                break;
        }
        // Apply the changes
        res.updateConfiguration(localeConf, res.getDisplayMetrics());
        // The returned configuration has already been applied to res.
        return localeConf;
    }
}
