/*
 * Story tests run through Device: each saves a story state with game, then reads the screen, taps,
 * types or waits, and checks the saved state, the saved dialog and the shown lines. The Device
 * constructor resets the app's static fields, so each test starts like a new process.
 */
package com.ralvalor.hotsand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvalor.hotsand.Handlers.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * JUnit makes one instance per test, so every test gets its own Device and its own reset
     * statics.
     */
    private final Device device = new Device();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);

    /**
     * Null while no state has been saved.
     */
    private String state() {
        return prefs.getString(Config.CURRENT_GAME_STATE, null);
    }

    @Test
    public void heroLinesAreTypedSavedAndRestoredAndACutLineIsTypedAgain() {
        device.game("1.0.M1");
        // After one second the hero line is only partly typed.
        device.waitSeconds(1);
        assertTrue(device.screen(), device.screen().contains("\n- Алло? Меня кто\n"));
        device.home();
        device.open();
        device.waitSeconds(0.5);
        // Reopening after home retypes the line from its start, so half a second later only its
        // first word shows.
        assertTrue(device.screen(), device.screen().contains("\n- Алло? \n"));
        device.waitSeconds(4);
        // Four more seconds finish the line; the story moves on and its one line is stored in the
        // saved dialog.
        assertEquals("1.0.M2", state());
        assertEquals(1, FileHandler.getInstance().loadDialog(device.app).size());

        device.back();
        // Back leaves the app; relaunching at the saved state shows the whole line at once with
        // both options, the empty answer's own brackets inside the button's.
        device.game(state());
        assertTrue(device.screen(), device.screen().contains("\n- Алло? Меня кто-нибудь слышит? Мой самолёт упал в пустыне.\n[Слышу. Кто ты?]\n[[промолчать]]\n"));
    }

    @Test
    public void aCutSavedDialogIsDroppedAndTheStoryGoesOn() throws IOException {
        try (OutputStream out = device.app.openFileOutput("dialog_data", 0)) {
            // A cut-off JSON array in the dialog file the game loads its shown lines from.
            out.write("[{\"type\":\"block\",\"text\":\"- Алло?".getBytes());
        }
        device.game("1.0.M2");
        // The screen opens with the option button, so no line of the broken file is shown.
        assertTrue(device.screen(), device.screen().startsWith("== AppActivity\n[Слышу. Кто ты?]\n"));
    }

    @Test
    public void anOptionTapShowsTheAnswerAndFollowsItsBranch() {
        device.game("1.0.M2");
        device.tap("Слышу. Кто ты?");
        assertTrue(device.screen(), device.screen().contains("\nСлышу. Кто ты?\n"));
        // The tapped option shows as a plain line and the other option leaves the screen.
        assertFalse(device.screen(), device.screen().contains("[промолчать]"));
        assertEquals("1.0.M3", state());
    }

    @Test
    public void noAnswerShowsAsTheEmptyAnswerAndIsAnsweredWithDotsAlongNext2() {
        device.game("1.0.M2");
        // The empty answer's label carries its own brackets, so they belong to the tap text.
        device.tap("[промолчать]");
        assertTrue(device.screen(), device.screen().contains("\n...\n"));
        assertEquals("1.0.M2b", state());
    }

    @Test
    public void aSimpleStateShowsOneAnswerButton() {
        device.game("1.0.M13");
        // The banner follows the one button directly, so there is no second option.
        assertTrue(device.screen(), device.screen().contains("\n[Помаши им!]\nAd banner\n"));
    }

    @Test
    public void theTypedNameIsSavedAndUsedInLaterHeroLines() {
        device.game("1.0.M4");
        // The dollar sign would act as a group reference if the name were a regex replacement
        // string; the later line must show it literally.
        device.type("Ca$h");
        device.tap("ОК");
        assertEquals("Ca$h", prefs.getString(Config.USER_NAME, null));
        device.waitSeconds(6);
        assertTrue(device.screen(), device.screen().contains("\n- Рад знакомству, Ca$h. "));
    }

    @Test
    public void aTypedAnswerMatchesIgnoringCaseAndFollowsNext() {
        device.game("1.0.M8");
        device.type("ВоДа");
        device.tap("ОК");
        assertEquals("1.0.M9", state());
    }

    @Test
    public void anyOtherTypedAnswerFollowsNext2() {
        device.game("1.0.M8");
        device.type("песок");
        device.tap("ОК");
        assertEquals("1.0.D3", state());
    }

    @Test
    public void theHeroIsOfflineForTheStateSecondsAndAPauseKeepsTheSameWait() {
        // The hero is offline at this state, so no option is shown yet.
        device.game("1.0.M10");
        assertTrue(device.screen(), device.screen().contains("\n~ Пилот не в сети ~\n"));
        device.waitSeconds(20);
        device.home();
        device.waitSeconds(10);
        device.open();
        // Twenty seconds in front, ten at home and twenty-nine after reopening make 59 seconds,
        // one short of the minute this state waits.
        device.waitSeconds(29);
        assertEquals("1.0.M10", state());
        // 60.5 seconds have now passed, so the wait has ended and its length shows as 1.0 minutes.
        device.waitSeconds(1.5);
        assertTrue(device.screen(), device.screen().contains("\n[ Пилот был не в сети 1.0 мин ]\nТы здесь?\n"));
        assertFalse(device.screen(), device.screen().contains("не в сети ~"));
    }

    @Test
    public void afterADeathAnEarlierLineRewindsTheStoryAndRestartStartsOver() {
        device.game("1.0.M6");
        device.tap("Останься у самолёта");
        // The second tap finds the chosen answer, now a line of the dialog.
        device.tap("Останься у самолёта");
        assertTrue("no rewind before a death", ShadowDialog.getShownDialogs().isEmpty());
        device.waitSeconds(5);
        assertTrue(device.screen(), device.screen().contains("\nПилот погиб от жары.\nНажмите на прежнее сообщение, чтобы вернуться к нему.\n[Заново]\n"));

        device.tap("Останься у самолёта");
        // Tapping an earlier line after the death asks first; OK rewinds to the state where it was
        // chosen and shows its options again.
        device.tap("ОК");
        assertEquals("1.0.M6", state());
        assertTrue(device.screen(), device.screen().startsWith("== AppActivity\n[Иди на север]\n"));

        device.tap("Останься у самолёта");
        device.waitSeconds(5);
        // Restart goes back to the first state; half a second later the first line starts typing
        // under an otherwise empty screen.
        device.tap("Заново");
        assertEquals("1.0.M1", state());
        assertTrue(device.screen(), device.screen().startsWith("== AppActivity\nAd banner\n"));
        device.waitSeconds(0.5);
        assertTrue(device.screen(), device.screen().startsWith("== AppActivity\n- Ал"));
    }

    @Test
    public void theWinTextIsShownAndTheStoryStops() {
        device.game("1.0.M13");
        device.tap("Помаши им!");
        device.waitSeconds(2);
        // The shown answer, the win text and the banner end the screen, with no further option.
        assertTrue(device.screen(), device.screen().contains("\nПомаши им!\nКараван отвёз пилота домой. Ты победил!\nAd banner\n"));
    }
}
