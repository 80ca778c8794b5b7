package com.torleren.androidDriver.helpers;

import android.content.Context;

public class ResourcesHelper {

    /**
     * Names sent by the server (e.g. cancel reasons, support topics) are shown through the string
     * resource of that name; defaultText when there is none.
     */
    public static String getResourcesString(Context context, String name, String defaultText) {
        // 0 means this package has no string of that name. context.getString then gives the text
        // in the context's current language.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        }
        return defaultText;
    }
}
