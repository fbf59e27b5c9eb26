/*
 * Builds and removes the app's single ongoing status-bar notification, which reports the wallpaper
 * change interval saved in shared preferences. showNotification and cancelNotification both use
 * notification id 1, so a cancel always removes what a show posted.
 */
package allaren;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;

import snapapp.autoscreensaver.wallpaperchanger.MainActivity;
import snapapp.autoscreensaver.wallpaperchanger.R;

public class NotificationHelper {

    public static void showNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        // Ongoing means the user cannot swipe it away, so it stays until cancelNotification runs.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        // The text is built from the saved interval (default 3) and the TIME_UNITS entry at the
        // saved unit index (default 0). For example, interval 5 with unit index 1 gives the first
        // string, then "5", then TIME_UNITS[1], then the second string.
        builder.setContentText(context.getString(R.string.strNotificationText) +  " "+ String.valueOf(prefs.getInt(PrefKeys.INTERVAL, 3))+" " + PrefKeys.TIME_UNITS[prefs.getInt(PrefKeys.TIME_UNIT, 0)] +  " "+ context.getString(R.string.strNotificationText1));
        builder.setContentTitle(context.getString(R.string.strNotificationTitle));
        builder.setContentIntent(PendingIntent.getActivity(
                context,
                0,new Intent(context, MainActivity.class),0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the visible notification, so repeated calls
        // update its text instead of adding more notifications.
        manager.notify(1, builder.build());
    }

    public static void cancelNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }
}
