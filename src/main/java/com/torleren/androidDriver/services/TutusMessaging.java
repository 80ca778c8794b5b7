/*
 * Turns incoming Firebase push messages that carry a notification part into a system notification
 * that opens MainActivity when tapped. Title and body come from a localization key with its
 * arguments when the message has one, otherwise from the plain text. Separately, every intent that
 * arrives while the app is in the background increments a stored counter through UserHelper.
 */
package com.torleren.androidDriver.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.UserHelper;

public class TutusMessaging extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
       // Passes the notification part separately; a data-only message has no notification part and
       // shows nothing.
       if (remoteMessage.getNotification() != null)
           sendNotification(remoteMessage.getNotification(), remoteMessage);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // count notifications that arrive while the app is in the background
        if(UserHelper.isAppIsInBackground(getApplicationContext()))
        {
            // Reads the stored count, adds one and writes it back, so a count of 3 becomes 4.
            UserHelper.setNotifCount(getApplicationContext(), UserHelper.getNotifCount(getApplicationContext()) + 1);
        }
    }

    private void sendNotification(RemoteMessage.Notification notification, RemoteMessage remoteMessage)
    {
        // The sound is looked up as a raw resource of this package, named by the message's sound
        // field.
        Uri sound = Uri.parse("android.resource://"+getPackageName()+"/raw/"+remoteMessage.getNotification().getSound());

        String title;
        String body;


        // A localization key takes priority over the plain title, and its arguments are passed
        // along for formatting; the body below follows the same rule.
        if (notification.getTitleLocalizationKey() != null)
        {
            title = ErrorHelper.getResourceString(getBaseContext(), notification.getTitleLocalizationKey(), notification.getTitleLocalizationArgs());
        }
        else
            title = notification.getTitle();

        if (notification.getBodyLocalizationKey() != null)
            body = ErrorHelper.getResourceString(getBaseContext(), notification.getBodyLocalizationKey(), notification.getBodyLocalizationArgs());
        else
            body = notification.getBody();

        // Create Notification Builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.tts_driver_notif)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(sound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setLights(Color.GREEN, 500, 500);



        //create intent on tap to open the app
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and closes the activities stacked
        // above it.
        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //build pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The pending intent uses request code 0 and ONE_SHOT, so it can be fired only once.
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with id 0, so each new one replaces the previous one.
        mNotificationManager.notify(0, notificationBuilder.build());
    }
}
