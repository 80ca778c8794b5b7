package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The driver's session token, kept in the app's shared preferences so it survives restarts.
 */
public class TokenHelper {
    /**
     * Stored in the default shared preferences, the same file UserHelper uses, so this key must
     * not clash with UserHelper's keys.
     */
    private static final String KEY_TOKEN = "token";

    /** Null when no driver is logged in. */
    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TOKEN, null);
    }

    /** A null token removes the stored one, which logs the driver out. */
    public static void setToken(Context context, String token) {
        // apply writes to disk in the background. A getToken in the same process sees the new
        // value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }
}
