package com.torleren.androidDriver.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

/**
 * Details of the logged-in driver and app settings, kept in the app's shared preferences.
 */
public class UserHelper {
    /**
     * These key names live in storage on the device. Renaming one loses the stored value on
     * existing installs.
     */
    private static final String KEY_FULL_NAME = "fullName";
    private static final String KEY_PROFILE_IMAGE = "profileImage";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_NOTIF_COUNT = "notifCount";

    /**
     * The same default file as TokenHelper.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setFullName(Context context, String fullName) {
        prefs(context).edit().putString(KEY_FULL_NAME, fullName).apply();
    }

    public static String getFullName(Context context) {
        return prefs(context).getString(KEY_FULL_NAME, null);
    }

    /** The URL of the driver's profile photo. */
    public static void setProfileImage(Context context, String url) {
        prefs(context).edit().putString(KEY_PROFILE_IMAGE, url).apply();
    }

    public static String getProfileImage(Context context) {
        return prefs(context).getString(KEY_PROFILE_IMAGE, null);
    }

    public static void setPhone(Context context, String phone) {
        prefs(context).edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getPhone(Context context) {
        return prefs(context).getString(KEY_PHONE, null);
    }

    /**
     * The language chosen in Settings; until one is chosen, the device language when it is Dutch or
     * Turkish, else English. Never null.
     */
    public static String getLocale(Context context) {
        // A stored choice is returned as is, even when it is not nl, tr or en.
        String locale = prefs(context).getString(KEY_LOCALE, null);
        if (locale != null) {
            return locale;
        }
        // Resources.getSystem gives the device configuration, not the app's, so an override
        // applied by LocaleUtils does not hide the device language.
        String deviceLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Only the language is compared, so a device set to nl_BE gives "nl" and one set to de
        // gives "en".
        if (deviceLanguage.equals("nl") || deviceLanguage.equals("tr")) {
            return deviceLanguage;
        }
        return "en";
    }

    /**
     * Also hands the locale to LocaleUtils, so activities created from now on (after Settings
     * restarts the screen) are given the new language.
     */
    public static void setLocale(Context context, String locale) {
        // Stored before LocaleUtils is told, so getLocale and the applied locale agree from this
        // point on.
        prefs(context).edit().putString(KEY_LOCALE, locale).apply();
        // The string is taken as a language code only; for example, "nl" gives a locale with no
        // country.
        LocaleUtils.setLocale(new Locale(locale));
    }

    /** Whether the driver's phone number has been confirmed by SMS. */
    public static void setActivated(Context context, boolean activated) {
        prefs(context).edit().putBoolean(KEY_ACTIVATED, activated).apply();
    }

    public static boolean isActivated(Context context) {
        // False until set, so a fresh install counts as not activated.
        return prefs(context).getBoolean(KEY_ACTIVATED, false);
    }

    /** Push notifications received while the app was in the background. */
    public static int getNotifCount(Context context) {
        // 0 when nothing has been stored.
        return prefs(context).getInt(KEY_NOTIF_COUNT, 0);
    }

    public static void setNotifCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_NOTIF_COUNT, count).apply();
    }

    /** True unless one of the app's processes is running in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only IMPORTANCE_FOREGROUND counts. A process that is visible but has any lower
                // importance counts as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // pkgList holds the packages running in that process, so this matches this
                    // app's own package.
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
