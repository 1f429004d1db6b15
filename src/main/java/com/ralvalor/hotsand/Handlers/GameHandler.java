/*
 * Drives a branching chat story. The current node id is kept in shared preferences under
 * current_game_State, and each node is a map in FileHandler's gamePlist whose type, text, text2,
 * next and next2 entries decide what is shown and where play goes. newMessage dispatches on the
 * node type. User, block and time nodes advance the state and call newMessage again, at once or
 * after a delay posted on offlineHandler, while option and input nodes wait for selectOption or
 * saveInput. Entries go into the shared dialog list, the UI is refreshed through appDelegate, and
 * the list is saved after most state changes. The call order must be setContext, then loadDialogs,
 * then runGame, and the plist must already be loaded.
 */
package com.ralvalor.hotsand.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvalor.hotsand.AppActivity;
import com.ralvalor.hotsand.AppDelegate;
import com.ralvalor.hotsand.Config;
import com.ralvalor.hotsand.Message;
import com.ralvalor.hotsand.Printer;
import com.ralvalor.hotsand.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class GameHandler implements Printer.PrinterCallback {
    private static GameHandler ourInstance = new GameHandler();
    private AppDelegate appDelegate = null;
    private Context context = null;
    private Printer printer = new Printer(this);
    /**
     * All delayed continuations are posted here, so removeCallbacksAndMessages(null) cancels every
     * pending step at once.
     */
    private Handler offlineHandler = new Handler();
    /**
     * Tells printByChar whether the next character opens a new dialog entry or extends the last
     * one. Most steps set it back to true.
     */
    private boolean isNewMessage;
    private SharedPreferences prefs;
    /**
     * The conversation on screen, shared with the UI and saved as a whole by FileHandler.
     */
    public List<Message> dialog;

    public static GameHandler getInstance() {
        return ourInstance;
    }

    private GameHandler() {
    }

    public void setAppDelegate(AppDelegate delegate){
        this.appDelegate = delegate;
    }

    public void setContext(Context cntxt){
        this.context = cntxt;
    }

    public void loadDialogs(){
        // Restores the saved list and caches prefs for all later reads. Without it,
        // getCurrentState and every step that edits prefs would have no preferences to use.
        dialog = FileHandler.getInstance().loadDialog(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void runGame(){
        isNewMessage = true;
        newMessage();
    }

    private void newMessage(){
        // Dispatches on the node's type. A null type, meaning the state id has no map in the
        // plist, shows nothing.
        if (getCurrentType() != null) {
            // While paused, the method returns before scrolling and leaves the state unchanged, so
            // a later runGame shows the same node again.
            if (AppActivity.isPause) return;
            switch (getCurrentType()) {
                case "block":
                    SoundHandler.getInstance().playNotificationSound(R.raw.notification_1);
                    printBlock();
                    break;
                case "user":
                    instantMessage();
                    break;
                case "options":
                    showOptions(false);
                    break;
                case "simple":
                    showOptions(true);
                    break;
                case "setUser":
                    inputUserName();
                    break;
                case "input":
                    input();
                    break;
                case "time":
                    busy();
                    break;
                case "dead":
                    dead();
                    break;
                case "win":
                    win();
                default:
                    break;
            }
        }
        // Scrolling also happens when the node type is null.
        appDelegate.scrollDialog();
    }

    private String getCurrentState(){
        // This default is the same id that restart writes, so a fresh install starts at the first
        // node.
        return prefs.getString("current_game_State", "1.0.M1");
    }

    @Nullable
    private String getNextState(int option){
        String str = getCurrentState();
        String next = null;

        if (FileHandler.getInstance().gamePlist.get(str) instanceof Map) {
            Map<String, String> map = (Map<String, String>) FileHandler.getInstance().gamePlist.get(str);
            // Option 2 reads next2 and any other value reads next. For example, selectOption(1)
            // and every automatic step follow next.
            next = map.get("next" + (option == 2 ? "2" : ""));
        }
        return next;
    }

    private boolean stateExists(String state){
        return  FileHandler.getInstance().gamePlist.get(state) != null;
    }

    @Nullable
    private String getCurrentType() {
        String str = getCurrentState();

        return FileHandler.getInstance().gamePlist.get(str) instanceof Map
                ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(str)).get("type")
                : null;
    }

    @Nullable
    private String getCurrentText(){
        String str = getCurrentState();

        return FileHandler.getInstance().gamePlist.get(str) instanceof Map
                ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(str)).get("text")
                : null;
    }

    @Nullable
    private String getCurrentText2(){
        String str = getCurrentState();

        // For a node with no map this returns "" rather than null.
        return FileHandler.getInstance().gamePlist.get(str) instanceof Map
                ? ((Map<String, String>) FileHandler.getInstance().gamePlist.get(str)).get("text2")
                : "";
    }

    //type: user
    private void instantMessage(){
        dialog.add(new Message("user", getCurrentText(), "", getCurrentState()));
        appDelegate.updateDialog();
        // The state advances before the recursive newMessage, so consecutive user nodes are shown
        // back to back with no delay.
        prefs.edit().putString("current_game_State", getNextState(1)).apply();
        FileHandler.getInstance().saveDialog(context, dialog);
        isNewMessage = true;
        newMessage();
    }

    //type: block
    public void printBlock(){
        String text = getCurrentText();
        String user = prefs.getString("user_name", "");
        if (text != null)
            text = text.replaceAll(PreferenceManager.getDefaultSharedPreferences(context).getString("language", "ru").equals("ar") ? "user" : "#user\\(\\)", Matcher.quoteReplacement(user));
        printer.print(text);
    }

    public void printByChar(char chr){
        if (!AppActivity.isPause){
                if (isNewMessage){
                // The first character of a block opens a new entry prefixed with "- " and clears
                // isNewMessage. Later characters are appended to the last entry.
                dialog.add(new Message("block", "- " + String.valueOf(chr), "", getCurrentState()));
                appDelegate.scrollDialog();
                isNewMessage = false;
            } else if (dialog.size() > 0){
                Message msg = dialog.get(dialog.size() - 1);
                msg.text = msg.text + String.valueOf(chr);
            }
            appDelegate.updateDialog();
        }
    }

    public void onPrinterFinish(){
        if (!AppActivity.isPause) {
            // hero_task is read before the state advances, so it keeps the text of the block just
            // printed.
            prefs.edit().putString("hero_task", getCurrentText()).apply();

            prefs.edit().putString("current_game_State", getNextState(1)).apply();
            FileHandler.getInstance().saveDialog(context, dialog);
            // The next node follows after Config.DELAY_BETWEEN_MESSAGES.
            offlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNewMessage = true;
                    newMessage();
                }
            }, Config.DELAY_BETWEEN_MESSAGES);
        }
    }

    public void onPrinterStopped(){
        // Drops the partly printed entry. The reset flag makes a reprint start a fresh entry.
        dialog.remove(dialog.size() - 1);
        isNewMessage = true;
    }

    //type: options
    private void showOptions(boolean isSimple){
        // When next2 names no node, a two-option node falls back to a single option.
        if (!stateExists(getNextState(2)))
            isSimple = true;

        String text1 = getCurrentText();
        String text2 = isSimple ? "" : getCurrentText2();

        // The #no_answer placeholder is shown as the plist's empty_answer text in brackets.
        if (text1.equals("#no_answer"))
            text1 = "[" + FileHandler.getInstance().gamePlist.get("empty_answer") + "]";
        if (text2.equals("#no_answer"))
            text2 = "[" + FileHandler.getInstance().gamePlist.get("empty_answer") + "]";

        dialog.add(new Message(isSimple ? "simple" : "options", text1, text2, getCurrentState()));
        isNewMessage = true;
        appDelegate.updateDialog();
    }

    public void selectOption(int which){
        SoundHandler.getInstance().playNotificationSound(R.raw.notification_2);

        // The last entry is the options entry that showOptions added. It is swapped for the chosen
        // answer.
        dialog.remove(dialog.size() - 1);
        // which 1 takes text and any other value takes text2. A #no_answer choice appears as
        // "...".
        String s = which == 1 ? getCurrentText() : getCurrentText2();
        if (s.equals("#no_answer"))
            s = "...";
        dialog.add(new Message("user", s, "", getCurrentState()));
        appDelegate.updateDialog();
        prefs.edit().putString("current_game_State", getNextState(which)).apply();
        FileHandler.getInstance().saveDialog(context, dialog);
        offlineHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNewMessage = true;
                newMessage();
            }
        }, Config.DELAY_AFTER_OPTION);
    }

    //type: setUser
    private void inputUserName(){
        dialog.add(new Message("setUser", "", "", getCurrentState()));
        isNewMessage = true;
        appDelegate.updateDialog();
    }

    //type: input
    private void input(){
        dialog.add(new Message("input", "", "", getCurrentState()));
        isNewMessage = true;
        appDelegate.updateDialog();
    }

    public void saveInput(String string, boolean isSetUserName){
        SoundHandler.getInstance().playNotificationSound(R.raw.notification_2);
        // Replaces the setUser or input entry with what the user typed.
        dialog.remove(dialog.size() - 1);
        dialog.add(new Message("user", string, "", getCurrentState()));
        appDelegate.updateDialog();

        FileHandler.getInstance().saveDialog(context, dialog);
        if (!isSetUserName){
            // The node text is a comma-separated list of accepted answers, compared whole and
            // case-insensitively without trimming. For example, with text "yes,ok" the input "OK"
            // matches and follows next, while "okay" follows next2.
            String[] arr = getCurrentText().split(",");
            boolean isMatch = false;
            for (String str : arr) {
                if (string.toLowerCase().equals(str.toLowerCase())) {
                    isMatch = true;
                    break;
                }
            }
            if (isMatch) {
                prefs.edit().putString("current_game_State", getNextState(1)).apply();

            } else {
                prefs.edit().putString("current_game_State", getNextState(2)).apply();
            }
        }else{
            // A name entry always follows next. The stored name is what printBlock substitutes.
            prefs.edit().putString("user_name", string).apply();
            prefs.edit().putString("current_game_State", getNextState(1)).apply();
        }
        offlineHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNewMessage = true;
                newMessage();
            }
        }, Config.DELAY_AFTER_OPTION);
    }

    //type: time
    private void busy(){
        // Only the first entry into a wait marks the hero offline, stamps the start time and adds
        // the offline notice. A repeat call, such as one from instantRun, keeps the original start
        // time.
        if (prefs.getBoolean("online", true)) {
            prefs.edit().putBoolean("online", false).apply();
            prefs.edit().putLong("wait_time", System.currentTimeMillis()).apply();

            dialog.add(new Message("time", "~ " + FileHandler.getInstance().gamePlist.get("hero_is_offline") + " ~", "", getCurrentState()));
            appDelegate.updateDialog();
            FileHandler.getInstance().saveDialog(context, dialog);
        }

        // Fast mode replaces the wait with Config.FAST_MODE_WAIT_TIME. Otherwise the node text is
        // a count of seconds: "120" gives 120000 ms.
        long delayTime = prefs.getBoolean("mode", false) ? Config.FAST_MODE_WAIT_TIME : Long.valueOf(getCurrentText()) * 1000;


        long current = System.currentTimeMillis();

        // Time elapsed since the stamp. Right after the stamp above it is about 0, so the full
        // delay applies.
        long result = current - prefs.getLong("wait_time", 0);

        if (result > 0){
            // Elapsed milliseconds are subtracted, e.g. 30 s already passed of 120 s leaves
            // 90000 ms; never below 0.
            long del = delayTime - result;
            delayTime = del < 0 ? 0 : del;
        }

        // Node text "120" gives 2.0, which String.format puts into the hero_was_offline template.
        final float timeInMinutes = Float.valueOf(getCurrentText()) / 60;

        offlineHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                // Replaces the last entry, the offline notice added earlier, with the was-offline
                // line.
                dialog.remove(dialog.size() - 1);
                dialog.add(new Message("time", String.format("[ " + FileHandler.getInstance().gamePlist.get("hero_was_offline") + " ]", timeInMinutes), "", getCurrentState()));
                appDelegate.updateDialog();
                FileHandler.getInstance().saveDialog(context, dialog);

                isNewMessage = true;
                // The state advances and the offline flags reset before newMessage, so the next
                // node is not treated as a wait still running.
                prefs.edit().putString("current_game_State", getNextState(1)).apply();
                prefs.edit().putBoolean("online", true).apply();
                prefs.edit().putLong("wait_time", 0).apply();

                // Cancels any other pending step before moving on.
                offlineHandler.removeCallbacksAndMessages(null);
                newMessage();
            }
        }, delayTime);

        Log.e("com.ralvalor.hotsand", String.format("delayTime = %d", delayTime));
    }

    public void instantRun(){
        // Only an offline wait can end at once; other states have no wait to end.
        if (!"time".equals(getCurrentType())) return;
        offlineHandler.removeCallbacksAndMessages(null);
        // Re-entering busy reschedules the wait with the elapsed time subtracted, so a switch to
        // fast mode takes effect at once.
        busy();
    }

    //type: dead
    public void dead(){
        // The node text, then the plist's restore-action description on a new line.
        String str = getCurrentText() + "\n" + FileHandler.getInstance().gamePlist.get("description_of_restore_action");
        dialog.add(new Message("dead", str, "", getCurrentState()));
        appDelegate.updateDialog();
        isNewMessage = true;
        // A second entry, of type restart, carries the plist's btn_reload label.
        dialog.add(new Message("restart", (String) FileHandler.getInstance().gamePlist.get("btn_reload"), "", getCurrentState()));
        appDelegate.updateDialog();
        // isDead stays true until backGameToMessageAtPosition or restart clears it.
        prefs.edit().putBoolean("isDead", true).apply();
    }

    //type: win
    public void win(){
        dialog.add(new Message("win", getCurrentText(), "", getCurrentState()));
        appDelegate.updateDialog();
        isNewMessage = true;
    }

    public void pauseGame(){
        printer.stop();
        offlineHandler.removeCallbacksAndMessages(null);
    }

    public void backGameToMessageAtPosition(int pos){
        // Rewinds only to an entry before the last one. A pos at or past the last index does
        // nothing.
        if (pos < dialog.size() - 1){
            Log.e("MessageAtPosition", dialog.get(pos).state);
            // The printer and pending steps stop before the list is cut, so none of them writes to
            // the shortened list.
            pauseGame();
            // Play resumes from the state recorded in the chosen message, and that node is shown
            // again.
            prefs.edit().putString("current_game_State", dialog.get(pos).state).apply();
            prefs.edit().putBoolean("online", true).apply();
            prefs.edit().putLong("wait_time", 0).apply();

            int size = dialog.size();

            // Going from the end keeps lower indices valid. For example, with 5 entries and pos 2,
            // indices 4, 3 and 2 are removed and 2 entries remain.
            for (int i = size - 1; i >= pos; i--){
                dialog.remove(i);
            }

            appDelegate.restartDialog();

            FileHandler.getInstance().saveDialog(context, dialog);

            prefs.edit().putBoolean("isDead", false).apply();
            runGame();
        }
    }

    public void restart(){
        pauseGame();
        dialog.clear();
        appDelegate.restartDialog();
        FileHandler.getInstance().saveDialog(context, dialog);
        prefs.edit().putBoolean("online", true).apply();
        prefs.edit().putLong("wait_time", 0).apply();
        // This is the same id getCurrentState falls back to, so play begins again at the first
        // node.
        prefs.edit().putString("current_game_State", "1.0.M1").apply();
        prefs.edit().putBoolean("isDead", false).apply();
        runGame();
    }

}
