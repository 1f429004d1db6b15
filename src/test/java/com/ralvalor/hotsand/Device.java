package com.ralvalor.hotsand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Handlers.SoundHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a device for the app under Robolectric: it starts the activities the app
 * asks for and hands back their results, fires due alarms, switches the network, and reads and
 * taps what is on the screen, in the app's windows, its dialogs and its posted notifications.
 */
public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity back stack, front last; requests is kept index for index with it.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity of the stack, the intent that started it when a result was asked for. */
    private final List<Intent> requests = new ArrayList<>();
    /**
     * True after home(): the stack is kept, but nothing is shown.
     */
    private boolean background;
    /**
     * Intents for other apps, kept until screen() lists them.
     */
    public final List<Intent> outside = new ArrayList<>();

    public Device() {
        // What a new process of the app holds.
        AppActivity.isPause = true;
        // backgroundMusic is private, hence reflection; if the field is renamed, every test fails
        // here.
        FileHandler.getInstance().gamePlist = null;
        try {
            Field music = SoundHandler.class.getDeclaredField("backgroundMusic");
            music.setAccessible(true);
            music.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Alarms the app sets fire as the main looper clock is moved on by waitSeconds.
        ShadowAlarmManager.setAutoSchedule(true);
        // Robolectric's media player plays only the media that it is told of, as a device knows
        // the length of its files. Looping a short track floods its player with completion
        // events, so the looped music is told of as one long track.
        media(R.raw.quest, Integer.MAX_VALUE);
        // 200 ms sounds complete within two 100 ms steps of waitSeconds.
        media(R.raw.notification_1, 200);
        media(R.raw.notification_2, 200);
        // An intent that no activity resolves throws ActivityNotFoundException, as on a device, so
        // the https and share handlers below are needed.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        IntentFilter share = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        share.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, share);
        // Sticky, so receivers registered later get the connected state at once.
        app.sendStickyBroadcast(connectivity(true));
    }

    /**
     * Builds the path the same way VideoActivity and the app do, or the data source would not
     * match; preparation takes 0 ms.
     */
    private void media(int raw, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Taps the launcher icon: a running app comes back to the front, else it starts anew. */
    public void open() {
        // At home, the stopped front activity is restarted; if the app is already in front,
        // nothing changes.
        if (stack.isEmpty()) {
            start(new Intent(app, SplashActivity.class), -1);
        } else if (background) {
            stack.get(stack.size() - 1).restart().resume();
        }
        background = false;
        settle();
    }

    /** Launches the app, its video seen, with the game saved at a state of the story. */
    public void game(String state) {
        // commit() writes at once, so the app reads this state when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Config.CURRENT_GAME_STATE, state)
                .putBoolean(Config.IS_VIDEO_PLAYED, true).commit();
        open();
        // Polls in 0.1 s steps and never returns if AppActivity never comes to the front.
        while (!(top() instanceof AppActivity)) {
            waitSeconds(0.1);
        }
    }

    public void home() {
        // The front activity is stopped but kept on the stack, ready for open().
        stack.get(stack.size() - 1).pause().stop();
        background = true;
        settle();
    }

    /** Back goes to the dialog on the screen, if one is, else to the front activity. */
    public void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /**
     * Returns the last dialog still showing; the shown list also keeps dismissed ones.
     */
    private static Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    public void waitSeconds(double seconds) {
        // Steps of 100 ms, rounded up: 1.1 s is 11 steps, 0.25 s is 3, and 0 s is none.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Settling after each step carries out starts and finishes that fall due mid-wait.
            settle();
        }
    }

    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendStickyBroadcast(connectivity(on));
        settle();
    }

    private Intent connectivity(boolean on) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
        return intent;
    }

    public void endVideo() {
        // Expects VideoActivity on top, whose content has the VideoView as its only child.
        VideoView video = (VideoView) ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
        // VideoActivity's listener ignores the player, so null is passed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        settle();
    }

    /** Types into the input field on the screen. */
    public void type(String text) {
        // Fills the first EditText, in view order.
        for (View view : views()) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        throw new IllegalStateException("no input field");
    }

    /** The view on the screen that shows this text; "TEXT #2" finds the second one. */
    public View find(String text) {
        // For "Вкл - #2", skip is 1 and the text is "Вкл -", so the second match is returned.
        int skip = text.matches(".* #\\d+") ? Integer.parseInt(text.substring(text.lastIndexOf('#') + 1)) - 1 : 0;
        text = skip > 0 ? text.substring(0, text.lastIndexOf(" #")) : text;
        for (View view : views()) {
            // skip counts down only on views whose label matches.
            if (text.equals(label(view)) && skip-- == 0) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view, dialog button or notification (button or body) that shows this text. */
    public void tap(String text) {
        View view = find(text);
        if (view != null) {
            // A touch goes to the nearest view that takes clicks.
            while (!view.isClickable() && view.getParent() instanceof View) {
                // Climbs to the nearest clickable ancestor, or the root if none is clickable.
                view = (View) view.getParent();
            }
            view.performClick();
            settle();
            return;
        }
        for (Notification notification : notifications()) {
            PendingIntent intent = null;
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                intent = notification.contentIntent;
            }
            // A matching action wins over a matching body, since it is checked last.
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                if (text.equals(String.valueOf(notification.actions[i].title))) {
                    intent = notification.actions[i].actionIntent;
                }
            }
            if (intent != null) {
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("nothing shows " + text);
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What is on the screen: the shown dialog, else the front activity, then the notifications. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        // A hidden app shows as the home screen even with activities on the stack.
        out.append(top == null || background ? "(home screen)" : "== " + top.getClass().getSimpleName()).append('\n');
        for (View view : views()) {
            String label = label(view);
            if (view instanceof EditText) {
                out.append("[type: ").append(label).append("]\n");
            } else if (label != null && !label.isEmpty()) {
                out.append(view instanceof Button || view instanceof ImageView ? "[" + label + "]" : label).append('\n');
            }
        }
        for (Notification notification : notifications()) {
            out.append("(notification) ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                out.append(" [").append(notification.actions[i].title).append(']');
            }
            out.append('\n');
        }
        for (Intent intent : outside) {
            out.append("(opened outside the app) ").append(intent.getAction()).append(' ')
                    .append(intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
        }
        // Each outside intent is listed once; a later screen() no longer shows it.
        outside.clear();
        return out.toString();
    }

    private static String label(View view) {
        // Buttons and EditTexts are TextViews, so they give their text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Other views give their content description, or null.
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    /** The views shown, in order: those of the top dialog, or else of the front activity. */
    public List<View> views() {
        List<View> views = new ArrayList<>();
        // An open dialog's window hides the activity behind it.
        View root = dialog() == null ? null : dialog().getWindow().getDecorView();
        if (root == null && top() != null && !background) {
            root = top().getWindow().getDecorView();
        }
        if (root != null) {
            collect(root, views);
        }
        return views;
    }

    /**
     * Pre-order walk; a hidden group hides its whole subtree. Example of the slide test: height
     * 300, bottom 300, translationY -300 gives 0, so the view is not shown. A view of height 0 is
     * kept.
     */
    private static void collect(View view, List<View> views) {
        // A view slid above the screen, as the closed menu is, is not shown.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() > 0 && view.getBottom() + view.getTranslationY() <= 0) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        // A finishing front activity is left for finish() to destroy.
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        // Null for plain starts with a negative code, so no result is handed back, but the two
        // lists stay aligned.
        requests.add(requestCode >= 0 ? intent : null);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents reach here; settle() sends the rest outside.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due now and carries out the activity starts and finishes that it asked for. */
    public void settle() {
        // Repeats until a pass starts and finishes nothing, since a resumed activity may start or
        // finish others.
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                changed = true;
                ComponentName component = next.intent.getComponent();
                // Implicit intents and those for other packages are recorded, not run.
                if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                    outside.add(next.intent);
                    continue;
                }
                // The topmost instance of the class, if there is one.
                int existing = -1;
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
                        existing = i;
                    }
                }
                // Without CLEAR_TOP, a new instance is pushed even when one exists.
                if (existing >= 0 && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    while (stack.size() > existing + 1) {
                        top().finish();
                        finish(stack.size() - 1);
                    }
                    stack.get(existing).newIntent(next.intent).restart().resume();
                } else {
                    start(next.intent, next.requestCode);
                }
                background = false;
            }
            // Walks down from the top, so removing index i does not shift the lower ones still to
            // be checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    changed = true;
                    finish(i);
                }
            }
        }
    }

    private void finish(int index) {
        boolean wasTop = index == stack.size() - 1;
        ActivityController<? extends Activity> done = stack.remove(index);
        // Removed together with the controller to keep both lists aligned.
        Intent request = requests.remove(index);
        Activity activity = done.get();
        done.pause().stop().destroy();
        // The one below comes back only if the removed activity was in front and the one below is
        // not finishing too.
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.restart();
            if (request != null) {
                // The result is delivered after restart and before resume, as Android orders
                // onActivityResult.
                shadowOf(below.get()).receiveResult(request,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            below.resume();
        }
    }
}
