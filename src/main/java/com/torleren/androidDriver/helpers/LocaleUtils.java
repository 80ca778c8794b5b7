package com.torleren.androidDriver.helpers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Applies the language chosen in the app (UserHelper.getLocale) instead of the device language.
 */
public class LocaleUtils {
    /** Null leaves the device language in place. */
    private static Locale sLocale;

    /**
     * The choice is stored even when null, so passing null turns both updateConfig overrides off;
     * Locale.getDefault then keeps the last locale set here.
     */
    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null) {
            // Also sets the process-wide default, so Locale-based formatting such as String.format
            // follows the chosen language.
            Locale.setDefault(sLocale);
        }
    }

    /**
     * Call from an activity's constructor: the override must be applied before the activity first
     * reads its resources.
     */
    public static void updateConfig(ContextThemeWrapper wrapper) {
        if (sLocale != null) {
            // A fresh Configuration carries only the locale, so the override changes nothing else
            // in the activity's configuration.
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    /**
     * Puts the locale into the application's resources; configuration is copied, as it may be the
     * one passed to onConfigurationChanged.
     */
    public static void updateConfig(Application app, Configuration configuration) {
        if (sLocale != null) {
            // The default is set again on every call, not only in setLocale, so it matches the
            // chosen language after each call.
            Locale.setDefault(sLocale);
            Configuration config = new Configuration(configuration);
            config.setLocale(sLocale);
            Resources res = app.getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
