/*
 * Runs the story while the app is paused by turning each game state into a scheduled notification.
 * The current state key is kept in shared preferences and looked up in FileHandler's gamePlist for
 * its type, text, text2, next and next2 entries. prepareNotifications picks the delay and text by
 * type, setTimerForNotification builds the notification, and scheduleNotification sets an alarm
 * that fires NotificationPublisher. That receiver calls notified, which for block and time states
 * appends to the saved dialog, advances the state and calls prepareNotifications again. Button
 * taps come back through NotificationReceiver to selectNotification, and setContext must run
 * before any other method.
 */
package com.ralvalor.hotsand.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvalor.hotsand.AppActivity;
import com.ralvalor.hotsand.Config;
import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Message;
import com.ralvalor.hotsand.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class NotificationHandler {

    /**
     * The single instance holds the context, the preferences and the last alarm intent, so both
     * receivers and the app share them within one process.
     */
    private static NotificationHandler ourInstance = new NotificationHandler();

    public static NotificationHandler getInstance() {
        return ourInstance;
    }

    private NotificationHandler() {
    }

    private Context            context;
    private SharedPreferences  prefs;
    /**
     * Last PendingIntent handed to AlarmManager, kept for cancelAllNotifications; it stays null
     * until scheduleNotification runs in this process.
     */
    private PendingIntent      notificationIntent;


    /**
     * Must be called before anything else, because it loads gamePlist, which every lookup below
     * reads, and sets prefs. Both receivers call it first.
     */
    public void setContext(Context context){
        this.context = context;
        FileHandler.getInstance().readGamePlist(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Key of the current step in gamePlist; with nothing stored the story starts at 1.0.M1, and
     * each advance writes the next key back here.
     */
    private String getCurrentState(){
        return                  prefs.getString("current_game_State", "1.0.M1");
    }

    private String getCurrentTask(){
        // When no task is stored, the default is the localized "wait_for_your_answer" text wrapped
        // as "~ text ~". The stored task is the script's text, so the name is put in as in the
        // hero's lines.
        String language =       prefs.getString("language", "ru");
        // quoteReplacement keeps a $ or backslash in the user name literal, so it is not read as a
        // group reference.
        return                  prefs.getString("hero_task", "~ "+ FileHandler.getInstance().gamePlist.get("wait_for_your_answer")+" ~")
                                        .replaceAll(language.equals("ar") ? "user" : "#user\\(\\)", Matcher.quoteReplacement(prefs.getString("user_name", "")));
     }

    @Nullable
    private String getNextState(int n){
        String gameState = getCurrentState();
        String str = null;
        if (FileHandler.getInstance().gamePlist.get(gameState) instanceof Map) {
            Map<String, String> item = (Map<String, String>) FileHandler.getInstance().gamePlist.get(gameState);
            str = item.get("next"+(n==2?"2":""));
        }
        return str;
    }

    @Nullable
    private String getCurrentType(){
        String gameState = getCurrentState();
        return FileHandler.getInstance().gamePlist.get(gameState) instanceof Map ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(gameState)).get("type") : null;
    }

    @Nullable
    private String getCurrentText(){
        String gameState = getCurrentState();
        return FileHandler.getInstance().gamePlist.get(gameState) instanceof Map ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(gameState)).get("text") : null;
    }

    @Nullable
    private String getCurrentText2(){
        String gameState = getCurrentState();
        return FileHandler.getInstance().gamePlist.get(gameState) instanceof Map ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(gameState)).get("text2") : "";
    }

    /**
     * Does nothing unless the app is paused. The delay starts at 500 ms; the block, input, simple
     * and options branches add Config delays to it, while the time branch replaces it.
     */
    public void prepareNotifications(){
        long waitInMiSec = 500;
        if ((AppActivity.isPause)){
            // Of these branches, only the time branch changes the saved dialog, by appending the
            // offline line.
            List<Message> dialog =                      FileHandler.getInstance().loadDialog(context);
            if (getCurrentType().equals("block")){
                String hero_mess =                      getCurrentText();
                String user_name =                      prefs.getString("user_name", "");
                if (hero_mess != null) {
                    SharedPreferences prefs =           PreferenceManager.getDefaultSharedPreferences(context);
                    String language =                   prefs.getString("language", "ru");
                    hero_mess =                         hero_mess.replaceAll(language.equals("ar") ? "user" : "#user\\(\\)", Matcher.quoteReplacement(user_name));
                }
                // A block step stands for the hero typing, so its delay grows with the substituted
                // text: a 40-character line waits 500 + DELAY_BETWEEN_MESSAGES + 40 × TYPING_SPEED
                // ms.
                waitInMiSec +=                          Config.DELAY_BETWEEN_MESSAGES + hero_mess.length() * Config.TYPING_SPEED;
                setTimerForNotification(hero_mess, waitInMiSec, "block", null, null);
            }
            else if (getCurrentType().equals("time")){
                // The online flag makes the offline line and the start time be recorded once per
                // wait. If prepareNotifications runs again for the same time step, the stored
                // wait_time is kept and only the remaining time is scheduled.
                if (prefs.getBoolean("online", true)) {
                    prefs.edit().putBoolean("online", false).apply();
                    prefs.edit().putLong("wait_time", System.currentTimeMillis()).apply();
                    dialog.add(new Message("time", "~ " + FileHandler.getInstance().gamePlist.get("hero_is_offline") + " ~", "", getCurrentState()));
                    FileHandler.getInstance().saveDialog(context, dialog);
                }
                // The offline wait is taken as is, without the extra delay
                if (prefs.getBoolean("mode", false)){
                    waitInMiSec =                       Config.FAST_MODE_WAIT_TIME;
                } else {
                    // The step's text holds the wait in seconds, so "90" gives 90000 ms.
                    waitInMiSec =                       Long.valueOf(getCurrentText())*1000;
                }
                // The wall clock goes on through sleep and reboot, so the elapsed ms are subtracted
                // and clamped at 0; e.g. 60 s wait with 20 s elapsed schedules in 40 s.
                long diffBetweenTime =                  System.currentTimeMillis() - prefs.getLong("wait_time", 0);
                if (diffBetweenTime > 0){
                    waitInMiSec -=                      diffBetweenTime;
                    waitInMiSec =                       waitInMiSec < 0 ? 0 : waitInMiSec;
                }
                // The same seconds in minutes, 90 giving 1.5, are passed as the format argument of
                // the hero_was_offline text.
                float time =                            Float.valueOf(getCurrentText())/60;
                setTimerForNotification(String.format("[ " + FileHandler.getInstance().gamePlist.get("hero_was_offline") + " ]", time), waitInMiSec, "time", null, null);
            }
            else if (getCurrentType().equals("setUser") || getCurrentType().equals("input")){
                waitInMiSec +=                          Config.DELAY_BETWEEN_MESSAGES;
                // Input and setUser steps need typed text that a notification can't collect, so
                // only a reminder is shown. notified has no case for these types, so the chain
                // stops here until the app handles the step.
                setTimerForNotification("~ "+ FileHandler.getInstance().gamePlist.get("wait_for_your_answer")+" ~", waitInMiSec, "input", null, null);
            }
            else if (getCurrentType().equals("simple")){
                String hero_mess =                      getCurrentText();
                // The hero's line becomes the single button label; #no_answer is shown as the
                // bracketed empty_answer text.
                hero_mess =                             (hero_mess.equals("#no_answer")) ? "[" + FileHandler.getInstance().gamePlist.get("empty_answer") + "]" : hero_mess;
                waitInMiSec +=                          Config.DELAY_BETWEEN_MESSAGES;
                // The body repeats the hero's last task line, which notified saved, with the name
                // substituted.
                String userTask =                       getCurrentTask();
                setTimerForNotification(userTask, waitInMiSec, "simple", hero_mess, null);
            }
            else if (getCurrentType().equals("options")){
                String hero_mess =                      getCurrentText();
                String user_mess =                      getCurrentText2();
                hero_mess =                             (hero_mess.equals("#no_answer")) ? "[" + FileHandler.getInstance().gamePlist.get("empty_answer") + "]" : hero_mess;
                user_mess =                             (user_mess.equals("#no_answer")) ? "[" + FileHandler.getInstance().gamePlist.get("empty_answer") + "]" : user_mess;
                waitInMiSec +=                          Config.DELAY_BETWEEN_MESSAGES;
                String userTask =                       getCurrentTask();
                // Two labels give two buttons, mapped to FIRST_ACTION and SECOND_ACTION and so to
                // next and next2.
                setTimerForNotification(userTask, waitInMiSec, "options", hero_mess, user_mess);
            }
        }
    }


    /**
     * Builds the notification now and passes it to scheduleNotification to be posted after
     * waitInMiSec; it does nothing once the app has resumed. action1 and action2 are button
     * labels, and action2 is only added when action1 is present.
     */
    public void setTimerForNotification(String text, long waitInMiSec, String type, String action1, String action2){
        if (AppActivity.isPause) {
            Log.e("com.ralvalor.hotsand", text + " setTimerForNotification = " + waitInMiSec);
            Intent firstbroadcast;
            PendingIntent piFirstAction;
            Intent secondbroadcast;
            PendingIntent piSecondAction;
            Intent nobroadcast;
            PendingIntent piNoAction;
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            firstbroadcast = new Intent(NotificationReceiver.FIRST_ACTION);
            // All three broadcasts use request code 0 but differ in action, so they stay separate
            // PendingIntents. FLAG_UPDATE_CURRENT reuses each one.
            piFirstAction = PendingIntent.getBroadcast(context, 0, firstbroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
            secondbroadcast = new Intent(NotificationReceiver.SECOND_ACTION);
            piSecondAction = PendingIntent.getBroadcast(context, 0, secondbroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
            nobroadcast = new Intent(NotificationReceiver.NO_ACTION);
            piNoAction = PendingIntent.getBroadcast(context, 0, nobroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(text);
            // Tapping the body sends NO_ACTION, which NotificationReceiver turns into opening the
            // app; auto-cancel removes the notification after the tap.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.plane)
                    .setColor(Color.rgb(204,160,86))
                    .setContentIntent(piNoAction)
                    .setTicker("HotSand")
                    .setContentTitle("HotSand")
                    .setContentText(text)
                    .setStyle(bigText)
                    .setAutoCancel(true);
            // Sound, default lights and vibration are set only when the sound preference is on,
            // which is the default.
            if (prefs.getBoolean("sound", true)) {
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setSound(Uri.parse("android.resource://com.ralvalor.hotsand/" + R.raw.notification_1));
            }
            if (action1 != null) {
                mBuilder.addAction(0, action1, piFirstAction);
                if (action2 != null) {
                    mBuilder.addAction(0, action2, piSecondAction);
                }
            }
            Notification notification = mBuilder.build();
            scheduleNotification(notification, type, waitInMiSec);
        }
    }


    /**
     * The notification travels inside the alarm's intent so that NotificationPublisher can post it
     * later. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, and
     * AlarmManager replaces an alarm set for an equal PendingIntent, so only the latest scheduled
     * step stays pending.
     */
    public void scheduleNotification(Notification notification, String type, long timeInMiSec) {
        Intent intent =                                 new Intent(context, NotificationPublisher.class);
        intent.putExtra("type", type);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent =                            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis =                           SystemClock.elapsedRealtime() + timeInMiSec;
        AlarmManager alarmManager =                     (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot, sleep included, and does not wake the device,
        // so a delivery that falls due during sleep waits until the device next wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, notificationIntent);
    }


    /**
     * Called by NotificationPublisher after it posts, to act out the step just shown. Only block
     * and time steps advance here; other types wait for a button tap or the app.
     */
    public void notified(){
        if (AppActivity.isPause) {
            List<Message> dialog = FileHandler.getInstance().loadDialog(context);
            switch (getCurrentType()) {
                case "block": {
                    String hero_mess = getCurrentText();
                    String user_name = prefs.getString("user_name", "");
                    if (hero_mess != null) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String language = prefs.getString("language", "ru");
                        hero_mess = hero_mess.replaceAll(language.equals("ar") ? "user" : "#user\\(\\)", Matcher.quoteReplacement(user_name));
                    }
                    dialog.add(new Message("block", "- " + hero_mess, "", getCurrentState()));
                    FileHandler.getInstance().saveDialog(context, dialog);
                    // The raw text is saved as hero_task before the state moves on, because
                    // getCurrentText reads the current state. getCurrentTask substitutes the name
                    // when the text is shown under a later simple or options step.
                    prefs.edit().putString("hero_task", getCurrentText()).apply();
                    prefs.edit().putString("current_game_State", getNextState(1)).apply();
                    // Scheduling the next step at once is what chains consecutive block lines into
                    // timed notifications.
                    prepareNotifications();
                    break;
                }
                case "time": {
                    float time = Float.valueOf(getCurrentText()) / 60;
                    // Drops the hero_is_offline line that prepareNotifications appended and puts
                    // the hero_was_offline line in its place.
                    dialog.remove(dialog.size() - 1);
                    dialog.add(new Message("time", String.format("[ " + FileHandler.getInstance().gamePlist.get("hero_was_offline") + " ]", time), "", getCurrentState()));
                    FileHandler.getInstance().saveDialog(context, dialog);
                    // Resetting online and wait_time lets the next time step record a fresh start.
                    prefs.edit().putBoolean("online", true).apply();
                    prefs.edit().putLong("wait_time", 0).apply();
                    prefs.edit().putString("hero_task", "~ " + FileHandler.getInstance().gamePlist.get("wait_for_your_answer") + " ~").apply();
                    prefs.edit().putString("current_game_State", getNextState(1)).apply();
                    prepareNotifications();
                    break;
                }
            }
        }
    }


    /**
     * Handles a button tap: n = 1 takes text and next, and n = 2 takes text2 and next2. The choice
     * is stored as the user's message, with #no_answer shown as "...", then the state advances and
     * the next step is scheduled.
     */
    public void selectNotification(int n){
        List<Message> dialog =                                  FileHandler.getInstance().loadDialog(context);
        String selectMessage;
        if (n == 1){
            selectMessage = getCurrentText();
        } else {
            selectMessage = getCurrentText2();
        }
        selectMessage =                                         (selectMessage.equals("#no_answer")) ? "..." : selectMessage;
        dialog.add(new Message("user", selectMessage, "",
                getCurrentState()));
        FileHandler.getInstance().saveDialog(context, dialog);
        prefs.edit().putString("hero_task", "~ "+ FileHandler.getInstance().gamePlist.get("wait_for_your_answer")+" ~").apply();
             prefs.edit().putString("current_game_State", getNextState(n)).apply();
        prepareNotifications();
    }

    /**
     * Clears posted notifications and the pending alarm. The alarm is only cancelled when this
     * instance scheduled one, since notificationIntent is otherwise null.
     */
    public void cancelAllNotifications(){
        NotificationManager manager =                           (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        AlarmManager alarmManager =                             (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null){
            if (this.notificationIntent != null){
                alarmManager.cancel(notificationIntent);
            }
        }
        Log.e("com.ralvalor.hotsand", "cancelAllNotifications");
    }

}
