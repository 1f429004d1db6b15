/*
 * Handles taps on the notifications that NotificationHandler builds: the body opens the app, and
 * the two buttons pick the first or second answer. Every posted notification is cleared first,
 * even when the app is in the foreground; the rest only runs while paused.
 */
package com.ralvalor.hotsand.Notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvalor.hotsand.AppActivity;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * These action strings must match the intents built in setTimerForNotification; FIRST_ACTION
     * and SECOND_ACTION become selectNotification(1) and selectNotification(2).
     */
    public static final String FIRST_ACTION =                   "com.ralvalor.HotSand.FIRST_ACTION";

    public static final String SECOND_ACTION =                  "com.ralvalor.HotSand.SECOND_ACTION";

    public static final String NO_ACTION =                      "com.ralvalor.HotSand.NO_ACTION";


    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager =                           (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        if ((AppActivity.isPause)) {
            NotificationHandler.getInstance().setContext(context);
            switch (intent.getAction()){
                case NotificationReceiver.NO_ACTION:
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // context, and CLEAR_TOP brings back an existing AppActivity instead of
                    // stacking another one.
                    Intent activity =                           new Intent(context, AppActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(activity);
                    break;
                case NotificationReceiver.FIRST_ACTION:
                    NotificationHandler.getInstance().selectNotification(1);
                    break;
                case NotificationReceiver.SECOND_ACTION:
                    NotificationHandler.getInstance().selectNotification(2);
                    break;
                default:
                    break;
            }
        }

    }


}
