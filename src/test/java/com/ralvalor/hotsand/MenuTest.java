/*
 * Menu tests through Device: the menu button slides a menu onto the screen, and its items switch
 * stored settings, restart the story, change the language, replay the video or open pages outside
 * the app. Device only lists views that are not slid above the screen, so items can be found and
 * tapped only after the slide ends.
 */
package com.ralvalor.hotsand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralvalor.hotsand.Widgets.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Device device = new Device();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);

    /**
     * Half a second lets the slide finish; before that Device finds no menu item.
     */
    private void menu(String item) {
        device.tap("menu");
        device.waitSeconds(0.5);
        device.tap(item);
    }

    @Test
    public void theMenuButtonSlidesTheMenuOpenAndShutAndBackClosesItFirst() {
        device.game("1.0.M2");
        MenuView menuView = (MenuView) device.top().findViewById(R.id.menuView);
        assertFalse(device.screen().contains("- Звук"));
        device.tap("menu");
        device.waitSeconds(0.5);
        assertTrue(menuView.isMenuShown);
        // The button's background turns to show which way the menu will slide next.
        assertEquals(R.drawable.settings_right, shadowOf(device.top().findViewById(R.id.menuBtn).getBackground()).getCreatedFromResId());
        assertTrue(device.screen(), device.screen().contains("\n- Звук\nВкл -\nВыкл -\n- Заново\n- Язык\n- Быстрый режим\n"));
        // The first back closes the open menu; the second, below, leaves the app and empties the
        // stack.
        device.back();
        device.waitSeconds(0.5);
        assertFalse(menuView.isMenuShown);
        assertFalse(device.screen().contains("- Звук"));
        assertEquals(R.drawable.settings_left, shadowOf(device.top().findViewById(R.id.menuBtn).getBackground()).getCreatedFromResId());
        device.back();
        assertTrue(device.stack.isEmpty());
    }

    @Test
    public void theSoundSwitchStoresTheSettingAndPausesAndRestartsTheMusic() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order, so the first one is the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        device.game("1.0.M2");
        ShadowMediaPlayer music = players.get(0);
        assertEquals(R.raw.quest, music.getSourceResId());
        // Device registered this track as nearly endless, so it keeps playing.
        assertTrue(music.isReallyPlaying());
        menu("Вкл -");
        assertFalse(prefs.getBoolean(Config.SOUND, true));
        assertFalse(music.isReallyPlaying());
        // The switch keeps its label; another tap on it turns sound back on and the music resumes.
        device.tap("Вкл -");
        assertTrue(music.isReallyPlaying());
    }

    @Test
    public void restartAsksFirstAndOnlyOkStartsTheStoryOver() {
        device.game("1.0.M2");
        menu("- Заново");
        // Restart opens a confirmation dialog with OK and Cancel buttons.
        assertTrue(device.screen(), device.screen().contains("\nЗаново\nВесь прогресс будет потерян.\n[ОК]\n[Отмена]\n"));
        device.tap("Отмена");
        assertEquals("1.0.M2", prefs.getString(Config.CURRENT_GAME_STATE, null));
        // Cancel leaves the menu open, so the item is tapped again without the menu button.
        device.tap("- Заново");
        device.tap("ОК");
        assertEquals("1.0.M1", prefs.getString(Config.CURRENT_GAME_STATE, null));
        assertFalse(device.screen().contains("[Слышу. Кто ты?]"));
    }

    @Test
    public void fastModeEndsAnOpenWaitAtOnceAndLeavesOtherStatesAlone() {
        device.game("1.0.M10");
        // The "#2" suffix skips the first view with this label, the sound switch, and taps the
        // second, the fast-mode switch.
        menu("Вкл - #2");
        assertTrue(prefs.getBoolean(Config.FAST_MODE, false));
        device.waitSeconds(1.1);
        // A wait of 1.1 seconds is enough for the sixty-second offline wait to end.
        assertTrue(device.screen(), device.screen().contains("\n[ Пилот был не в сети 1.0 мин ]\nТы здесь?\n"));

        device.tap("Вкл - #2");
        // Two taps switch fast mode off and on again; with no wait open, the offline line does not
        // return.
        device.tap("Вкл - #2");
        assertTrue(prefs.getBoolean(Config.FAST_MODE, false));
        assertFalse(device.screen(), device.screen().contains("~ Пилот не в сети ~"));
    }

    @Test
    public void aConfirmedLanguageReloadsTheTextsAndRestartsTheStoryAndCancelKeepsIt() {
        device.game("1.0.M2");
        menu("- Язык");
        // The current language is drawn in the user color.
        assertEquals(device.app.getColor(R.color.colorUser), ((TextView) device.find("Русский")).getCurrentTextColor());
        device.tap("English");
        device.tap("Отмена");
        assertEquals("ru", prefs.getString(Config.LANGUAGE, "ru"));
        // Back closes the language list after the cancelled change and the story's options remain.
        device.back();
        assertTrue(device.screen(), device.screen().contains("\n[Слышу. Кто ты?]\n"));

        device.tap("- Язык");
        device.tap("English");
        // OK stores the new language, resets the story to its first state and, a second later,
        // shows the reloaded story and menu texts.
        device.tap("ОК");
        assertEquals("en", prefs.getString(Config.LANGUAGE, "ru"));
        assertEquals("1.0.M1", prefs.getString(Config.CURRENT_GAME_STATE, null));
        device.waitSeconds(1);
        assertTrue(device.screen(), device.screen().contains("\n- Hello? Can an"));
        assertTrue(device.screen(), device.screen().contains("\n- Sound\nOn -\nOff -\n- Restart\n- Language\n"));
    }

    @Test
    public void theVideoPlaysAgainAndReturnsToTheGame() {
        device.game("1.0.M2");
        menu("- Видео");
        assertEquals(VideoActivity.class, device.top().getClass());
        // The video's end finishes it and Device resumes the game below.
        device.endVideo();
        assertEquals(AppActivity.class, device.top().getClass());
    }

    @Test
    public void aboutRateAndShareOpenTheirPages() {
        device.game("1.0.M2");
        // Device records each intent for another package in outside, in tap order, so indexes 0 to
        // 3 follow the taps. No screen() call comes between them, since screen() clears the list.
        menu("- О нас");
        assertEquals("https://studio.example/", device.outside.get(0).getDataString());
        device.tap("- Оценить");
        // Only the web handler from the Device constructor is installed, so rating opens the web
        // page.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvalor.hotsand", device.outside.get(1).getDataString());
        device.tap("- Поделиться");
        assertTrue(device.outside.get(2).getStringExtra(Intent.EXTRA_TEXT).startsWith("- От твоего решения"));

        ComponentName store = new ComponentName("org.example.store", "org.example.store.Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(store, market);
        device.tap("- Оценить");
        // With a handler for the market scheme installed, the same item opens the store link
        // instead.
        assertEquals("market://details?id=com.ralvalor.hotsand", device.outside.get(3).getDataString());
    }
}
