/*
 * Shared constants: placeholder patterns for the user's name, timing values, a fast-mode switch,
 * the starting game state, SharedPreferences keys and the message type names. The type names must
 * match the type strings of Message objects, because DialogRecyclerAdapter picks a row layout by
 * comparing against them.
 */
package com.ralvalor.hotsand;

public class Config {

    /**
     * As a regular expression this matches the literal text #user(), because the parentheses are
     * escaped.
     */
    public static final String USER_NAME_HASH = "#user\\(\\)";
    public static final String USER_NAME_HASH_ARABIC = "user";

    public static final String USER_NAME_STRING = "#name_user";

    /**
     * Milliseconds between typed characters, since Printer passes it straight to
     * Handler.postDelayed.
     */
    public static final long TYPING_SPEED = 60;

    public static final long DELAY_AFTER_OPTION = 800;

    public static final long DELAY_BETWEEN_MESSAGES = 1000;

    public static final boolean FAKE_FAST_MODE = false;

    public static final long FAST_MODE_WAIT_TIME = 1000;

    public static final String GAME_STARTS_AT = "1.0.M1";

    /**
     * SharedPreferences keys; IS_DEAD, for example, is read by AppActivity to decide whether
     * tapping a row offers a rewind.
     */
    public static final String DIALOG_DATA = "dialog_data";
    public static final String CURRENT_GAME_STATE = "current_game_State";
    public static final String WAIT_START_TIME = "wait_time";
    public static final String USER_NAME = "user_name";
    public static final String LANGUAGE = "language";
    public static final String SOUND = "sound";
    public static final String INPUT_STRING = "input_string";
    public static final String FAST_MODE = "mode";
    public static final String HERO_TASK = "hero_task";
    public static final String IS_HERO_ONLINE = "online";
    public static final String IS_VIDEO_PLAYED = "isVideoPlayed";
    public static final String IS_DEAD = "isDead";

    /**
     * Message type values; note that set_user's value is setUser, not the constant's name.
     */
    public static final String block = "block";
    public static final String user = "user";
    public static final String simple = "simple";
    public static final String options = "options";
    public static final String set_user = "setUser";
    public static final String input = "input";
    public static final String time = "time";
    public static final String dead = "dead";
    public static final String win = "win";
    public static final String restart = "restart";
}
