/*
 * Turns numeric error codes and resource names into text from the app's string resources, looking
 * the resources up by name at runtime, and can also show the text in a toast.
 */
package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.torleren.androidDriver.R;

public class ErrorHelper {

    /**
     * Picks the text in this order: the resource for the code (error_404 for code 404), then
     * defaultText, then the server_error_undefined string formatted with the code. When
     * showErrorAlert is true, the same text is also shown in a short toast.
     */
    public static String getErrorString(
            Context context,
            int errorCode,
            @Nullable String defaultText,
            boolean showErrorAlert) {
        // looks up a string resource named "error_<code>"
        String errorText;
        int resId = context.getResources().getIdentifier("error_" + errorCode, "string", context.getPackageName());
        if (resId != 0) {
            errorText = context.getString(resId);
        } else {
            if (defaultText != null) {
                errorText = defaultText;
            } else {
                errorText = context.getString(R.string.server_error_undefined, errorCode);
            }
        }
        if (showErrorAlert) {
            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
        }

        return errorText;
    }



    /**
     * Formats the named string resource with args, and returns an empty string when no resource
     * has that name.
     */
    public static String getResourceString(Context context, String errorCode, Object[] args) {
        int resId = context.getResources().getIdentifier(errorCode, "string", context.getPackageName());
        String errorText = "";
        if (resId != 0) {
            errorText = context.getString(resId,args);
        }
        return errorText;
    }
}
