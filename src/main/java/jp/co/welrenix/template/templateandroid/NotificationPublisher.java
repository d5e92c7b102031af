/*
 * Turns an alarm's broadcast into a posted notification. The sender packs the Notification and its
 * id into the intent under the two keys declared here, and onReceive reads them back.
 */
package jp.co.welrenix.template.templateandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm set by MainActivity.scheduleNotification and posts the notification that the
 * intent carries.
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An intent without an id falls back to 0, so all such notifications replace one another.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
