/*
 * Builds and posts a notification from the extras that NotificationHelper put on the alarm intent;
 * tapping it opens the named activity.
 */
package com.cameraphotodemo.localnotificationfunction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a local notification that NotificationHelper scheduled.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int nid = intent.getIntExtra("nid", 0);
        // The activity class name arrives as a string extra and is resolved against this app's
        // package.
        Intent open = new Intent().setClassName(context, intent.getStringExtra("activity"));
        // nid is both the request code of the tap intent and the notification id, so a later alarm
        // with the same nid replaces the shown notification and its tap extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(intent.getIntExtra("icon", 0))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, nid, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(nid, builder.build());
    }
}
