package com.cameraphotodemo.localnotificationfunction;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Local notifications: scheduled with AlarmManager, posted by LocalNotificationReceiver when due.
 */
public class NotificationHelper {

    private static PendingIntent alarm(Context context, int nid, Intent intent) {
        return PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Posts notification nid with the title, text and icon delay seconds from now; it opens activityClass. */
    public static void sendLocalNotification(Context context, int nid, int delay, String title, String text, int icon, Class<?> activityClass) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .putExtra("nid", nid)
                .putExtra("title", title)
                .putExtra("text", text)
                .putExtra("icon", icon)
                .putExtra("activity", activityClass.getName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, alarm(context, nid, intent));
    }

    /** Removes notification nid, whether it is still scheduled or already shown. */
    public static void cancelNotificationById(Context context, int nid) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(alarm(context, nid, new Intent(context, LocalNotificationReceiver.class)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nid);
    }

    /** Clears the notifications shown while the game was away. */
    public static void onActivityResume(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
