/*
 * Tests the game's notifications under Robolectric: each test puts the game at a named state
 * through Device, moves the app to the background or front and lets simulated time pass, then
 * checks the posted notifications (text, sound, icon, action buttons), the screen after a tap, and
 * the game state saved in default SharedPreferences.
 */
package com.ralvalor.hotsand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvalor.hotsand.Handlers.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Each test gets a fresh Device; prefs reads the default preferences of device.app, so a test
     * can seed values before the game runs and check the saved state afterwards.
     */
    private final Device device = new Device();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);

    /**
     * Text of the most recently posted notification; with nothing posted, get(-1) throws, so
     * callers check emptiness separately.
     */
    private String lastText() {
        List<Notification> posted = device.notifications();
        return posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void heroLinesArriveOneByOneInTheBackgroundAndATapOnTheBodyOpensTheGame() {
        device.game("1.0.M2b");
        device.home();
        device.waitSeconds(3.5);
        // After 3.5 s in the background exactly one notification is up, and the saved state has
        // moved from 1.0.M2b to 1.0.M3.
        assertEquals(1, device.notifications().size());
        Notification first = device.notifications().get(0);
        assertEquals("Пожалуйста, ответь! Мне страшно.", lastText());
        assertEquals("android.resource://com.ralvalor.hotsand/" + R.raw.notification_1, first.sound.toString());
        assertEquals(R.drawable.plane, first.getSmallIcon().getResId());
        assertEquals("1.0.M3", prefs.getString(Config.CURRENT_GAME_STATE, null));
        device.waitSeconds(3.5);
        assertEquals("Я пилот. Как тебя зовут?", lastText());
        device.waitSeconds(1.5);
        assertEquals("~ Ждём вашего ответа ~", lastText());

        // Tapping the notification body clears every notification and opens AppActivity with both
        // hero lines and an empty input field.
        device.tap("~ Ждём вашего ответа ~");
        assertTrue(device.notifications().isEmpty());
        assertTrue(device.screen(), device.screen().startsWith("== AppActivity\n- Пожалуйста, ответь! Мне страшно.\n- Я пилот. Как тебя зовут?\n[type: ]\n"));
    }

    @Test
    public void anAnswerButtonUnderTheHerosTaskPicksItsBranchWithoutOpeningTheApp() {
        // commit writes synchronously, so the name is stored before the game starts and can appear
        // in the hero's line.
        prefs.edit().putString(Config.USER_NAME, "Ca$h").commit();
        device.game("1.0.M5");
        device.waitSeconds(6.5);
        device.home();
        device.waitSeconds(1.6);
        assertEquals("Рад знакомству, Ca$h. Идти на север к дюнам или остаться у самолёта?", lastText());
        Notification.Action[] actions = device.notifications().get(0).actions;
        assertEquals("Иди на север", actions[0].title);
        assertEquals("Останься у самолёта", actions[1].title);
        // Tapping the action picks the branch in the background: the state jumps to 1.0.D1, the
        // choice is saved as the last dialog message, and the home screen stays.
        device.tap("Останься у самолёта");
        assertEquals("1.0.D1", prefs.getString(Config.CURRENT_GAME_STATE, null));
        List<Message> dialog = FileHandler.getInstance().loadDialog(device.app);
        assertEquals("Останься у самолёта", dialog.get(dialog.size() - 1).text);
        assertTrue(device.screen().startsWith("(home screen)"));
        device.waitSeconds(4.5);
        assertEquals("Я остался у самолёта... Солнце беспощадно.", lastText());
    }

    @Test
    public void anOfflineStateNotifiesOnceItsWaitIsOver() {
        device.game("1.0.M10");
        device.home();
        // 59 s shows nothing yet; another 1.5 s (60.5 s in all) passes the one-minute wait, so the
        // offline notice appears and the state advances.
        device.waitSeconds(59);
        assertTrue(device.notifications().isEmpty());
        device.waitSeconds(1.5);
        assertEquals("[ Пилот был не в сети 1.0 мин ]", lastText());
        assertEquals("1.0.M11", prefs.getString(Config.CURRENT_GAME_STATE, null));
    }

    @Test
    public void withTheAppInFrontAFiredAlarmPostsAndMovesNothing() {
        device.game("1.0.M2");
        device.home();
        // The app is back in front before the wait ends, so the alarm posts nothing and the state
        // stays at 1.0.M2.
        device.open();
        device.waitSeconds(3);
        assertTrue(device.notifications().isEmpty());
        assertEquals("1.0.M2", prefs.getString(Config.CURRENT_GAME_STATE, null));
    }
}
