/*
 * Loads the story for the chosen language from a raw plist resource into the shared gamePlist map,
 * and saves or restores the chat history as a JSON array in the private file dialog_data. One
 * instance is shared through getInstance. readGamePlist must have run before anything reads
 * gamePlist. saveDialog and loadDialog mirror each other: a list written by one comes back as
 * Message objects through the other.
 */
package com.ralvalor.hotsand.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralvalor.hotsand.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xmlwise.Plist;

public class FileHandler {

    private static FileHandler ourInstance = new FileHandler();
    /**
     * Parsed story map keyed by state id. It is null until readGamePlist succeeds and stays null
     * if reading or parsing fails.
     */
    public Map<String, Object> gamePlist;
    public static FileHandler getInstance() {
        return ourInstance;
    }

    private FileHandler() {
    }
    public void readGamePlist(Context context){


        // Cleared first, so a failed load leaves null rather than the map from the previous
        // language.
        gamePlist = null;


        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The language preference picks the resource: the default "ru" gives game_ru. An
            // unknown name yields id 0, which makes openRawResource throw, and the outer catch
            // handles it.
            String lang = prefs.getString("language", "ru");
            int resourceId = context.getResources().getIdentifier("game_" + lang, "raw", context.getPackageName());

            InputStream in_s = context.getResources().openRawResource(resourceId);

            BufferedReader reader = null;

            try {

                reader = new BufferedReader(new InputStreamReader(in_s));
                StringBuilder sb = new StringBuilder();
                String str;

                // readLine drops line terminators, so the XML is joined into one string with no
                // newlines.
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }

                gamePlist = Plist.fromXml(sb.toString());

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                reader.close();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public void saveDialog(Context context, List<Message> lst){


        Gson gson = new GsonBuilder()
                .create();
        JsonArray dialogArray = gson.toJsonTree(lst).getAsJsonArray();

        // MODE_PRIVATE replaces any earlier content, so each save writes the whole list.
        try (FileOutputStream fos = context.openFileOutput("dialog_data", Context.MODE_PRIVATE)) {

            // getBytes uses the platform default charset, the same one the InputStreamReader in
            // loadDialog decodes with.
            fos.write(dialogArray.toString().getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the file doesn't exist yet, as on first run, or can't be parsed.
     */
    public List<Message> loadDialog(Context context){
        List<Message> list = new ArrayList<>();

        try (FileInputStream fis = context.openFileInput("dialog_data")) {

            BufferedReader bReader = new BufferedReader( new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }

            Gson gson = new GsonBuilder()
                    .create();
            // The anonymous TypeToken subclass keeps the List<Message> element type that erasure
            // would drop, so Gson builds Message objects rather than maps.
            list = gson.fromJson(sb.toString(), new TypeToken<List<Message>>(){}.getType());

        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return list;
    }
}
