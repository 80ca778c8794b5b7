// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message, read from the extras of
// the delivering intent ("gcm.notification.*" keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteMessage {
    /**
     * Only this long prefix is read; the real library also takes the shorter "gcm.n." keys, which
     * this stub passes over, treating such a message as data-only.
     */
    private static final String PREFIX = "gcm.notification.";

    private final Notification notification;

    RemoteMessage(Bundle extras) {
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            hasNotification |= key.startsWith(PREFIX);
        }
        notification = hasNotification ? new Notification(extras) : null;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String sound;
        private final String titleLocKey;
        private final String[] titleLocArgs;
        private final String bodyLocKey;
        private final String[] bodyLocArgs;

        Notification(Bundle extras) {
            title = extras.getString(PREFIX + "title");
            body = extras.getString(PREFIX + "body");
            sound = extras.getString(PREFIX + "sound");
            titleLocKey = extras.getString(PREFIX + "title_loc_key");
            titleLocArgs = args(extras.getString(PREFIX + "title_loc_args"));
            bodyLocKey = extras.getString(PREFIX + "body_loc_key");
            bodyLocArgs = args(extras.getString(PREFIX + "body_loc_args"));
        }

        /** Reads a JSON array string such as ["a","b"]; null when absent or not a JSON array. */
        private static String[] args(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(json);
                String[] result = new String[array.length()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = array.optString(i);
                }
                return result;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }

        public String getTitleLocalizationKey() {
            return titleLocKey;
        }

        public String[] getTitleLocalizationArgs() {
            return titleLocArgs;
        }

        public String getBodyLocalizationKey() {
            return bodyLocKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocArgs;
        }
    }
}
