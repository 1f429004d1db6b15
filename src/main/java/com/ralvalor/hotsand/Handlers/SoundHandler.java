/*
 * Plays one-shot notification sounds and a looping background track, both gated by the "sound"
 * preference, which defaults to on. setContext must run before any other call, because every
 * method uses the stored context or prefs. Each notification gets its own player, released when it
 * finishes. The background track uses one shared player that is created once and paused, not
 * released.
 */
package com.ralvalor.hotsand.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.ralvalor.hotsand.R;

public class SoundHandler {

    private static SoundHandler ourInstance = new SoundHandler();
    private Context context;
    private SharedPreferences prefs;
    /**
     * Static and created only when null, so the same player and its position are reused across
     * calls.
     */
    private static MediaPlayer backgroundMusic;

    public static SoundHandler getInstance() {
        return ourInstance;
    }

    private SoundHandler() {
    }

    public void setContext(Context ctx){
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void playNotificationSound(int raw){
        // Re-reads the preferences through context on each call, so a change to "sound" applies to
        // the next notification.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("sound", true)) {
            MediaPlayer notificationPlayer = MediaPlayer.create(context, raw);
            notificationPlayer.setLooping(false);
            notificationPlayer.setVolume(1f, 1f);
            notificationPlayer.start();
            notificationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each one-shot player is released when its sound ends.
                    mp.release();
                }
            });
        }
    }

    public void handleBackgroundMusic(){
        // Uses the prefs cached by setContext.
        if (prefs.getBoolean("sound", true)){
            getInstance().playBackgroundMusic();
        }else {
            getInstance().stopBackgroundMusic();
        }
    }

    private void playBackgroundMusic(){
        if (backgroundMusic == null) {
            backgroundMusic = MediaPlayer.create(context, R.raw.quest);
        }
        backgroundMusic.setLooping(true);
        backgroundMusic.setVolume(100f, 100f);
        backgroundMusic.start();
    }

    public void stopBackgroundMusic(){
        // Pausing rather than releasing lets a later play resume the same player from where it
        // stopped.
        if (backgroundMusic != null)
            backgroundMusic.pause();
    }
}
