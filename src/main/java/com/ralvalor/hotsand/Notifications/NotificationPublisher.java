/*
 * Receives the alarm set by scheduleNotification and, only while the app is paused, posts the
 * notification carried in the intent, then lets NotificationHandler advance and schedule the next
 * step.
 */
package com.ralvalor.hotsand.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvalor.hotsand.AppActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((AppActivity.isPause)) {
            // The context is set first because this receiver may run in a new process where the
            // handler has none.
            NotificationHandler.getInstance().setContext(context);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            notificationManager.notify(NotificationID.getID(), notification);
            NotificationHandler.getInstance().notified();
        }
    }


}
