/*
 * Follows a first launch from a fresh Device: the video plays, its end marks it seen in
 * preferences, and the splash animates and then opens the game. A later launch skips the video.
 */
package com.ralvalor.hotsand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchPlaysTheVideoThenTheSplashOpensTheGameAndLaterLaunchesSkipIt() {
        Device device = new Device();
        device.open();
        // Device opens SplashActivity, so an unseen video is started from it.
        assertEquals(VideoActivity.class, device.top().getClass());

        device.endVideo();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean(Config.IS_VIDEO_PLAYED, false));
        assertEquals(SplashActivity.class, device.top().getClass());
        // The views are kept now, since after the splash finishes top() returns the game.
        View plane = device.top().findViewById(R.id.plane);
        View title = device.top().findViewById(R.id.title);
        device.waitSeconds(2.5);
        assertEquals(AppActivity.class, device.top().getClass());
        assertTrue("the plane falls", shadowOf(plane).getAnimations().get(0) instanceof TranslateAnimation);
        assertTrue("then the title fades in", shadowOf(title).getAnimations().get(0) instanceof AlphaAnimation);
        // A single entry shows the splash finished instead of staying under the game.
        assertEquals(1, device.stack.size());
        device.waitSeconds(1);
        assertTrue(device.screen(), device.screen().contains("- Алло?"));

        // Back empties the stack, so open starts the splash anew; five seconds is enough for it to
        // hand over.
        device.back();
        device.open();
        assertEquals(SplashActivity.class, device.top().getClass());
        device.waitSeconds(5);
        assertEquals(AppActivity.class, device.top().getClass());
    }
}
