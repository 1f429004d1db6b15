/*
 * Shows a title-less dialog that lists languages read from a raw plist resource. Tapping a row
 * asks for confirmation. On confirmation it stores the row's key under "language" in the default
 * shared preferences, reloads the game strings, refreshes the owning MenuView's labels and
 * restarts the game. The display names and the keys are parallel lists, so index i in one matches
 * index i in the other. readLanguages must run before loadRecyclerList, because the adapter takes
 * both lists when it is built. Each row colours itself by comparing its key with the stored
 * preference.
 */
package com.ralvalor.hotsand.Widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Handlers.GameHandler;
import com.ralvalor.hotsand.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import xmlwise.Plist;

public class LanguageDialogView extends Dialog
{
    /**
     * Display names shown in the list, index-aligned with keys.
     */
    private List<String> languages;
    /**
     * Language keys stored in preferences; keys.get(i) is the key for languages.get(i).
     */
    private List<String> keys;
    /**
     * Menu whose labels are refreshed once a new language is confirmed.
     */
    private MenuView menuView;

    public LanguageDialogView(@NonNull Context context, MenuView menuView)
    {
        super(context);
        this.menuView = menuView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_language_dialog);
        // Fills languages and keys first, because loadRecyclerList hands them to the adapter.
        readLanguages(getContext());
        loadRecyclerList();
    }

    private void readLanguages(Context context)
    {
        // Stays null if opening, reading or parsing fails, in which case languages and keys are
        // never assigned.
        Map<String, Object> list = null;
        try
        {
            InputStream stream = context.getResources().openRawResource(R.raw.menu);
            BufferedReader reader = null;
            String tmpLine;
            StringBuilder result;
            try
            {
                // readLine strips line terminators, so the plist XML is concatenated into one line
                // before parsing.
                reader = new BufferedReader(new InputStreamReader(stream));
                result = new StringBuilder();
                while ((tmpLine = reader.readLine()) != null)
                    result.append(tmpLine);
                // The parsed root dictionary is expected to hold two arrays, "languages" and
                // "languages-keys".
                list = Plist.fromXml(result.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing the reader also closes the raw resource stream; an exception thrown here
                // is caught by the outer catch.
                reader.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (list != null)
        {
            // Unchecked casts: a wrong element type surfaces only when an element is later read as
            // a String.
            languages = (List<String>)list.get("languages");
            keys = (List<String>)list.get("languages-keys");
        }
    }

    private void loadRecyclerList()
    {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.languages_list);
        // A vertical linear list with one row per language.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The chosen key is saved only once the user confirms, so cancelling keeps the language.
        LanguagesRecyclerAdapter adapter = new LanguagesRecyclerAdapter(languages, keys, new OnLanguageSelectListener()
        {
            @Override
            public void onLanguageSelected(final int position)
            {
                // The confirmation reuses the restart texts, because confirming a language also
                // restarts the game.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle((String)FileHandler.getInstance().gamePlist.get("btn_reload"))
                        .setMessage((String)FileHandler.getInstance().gamePlist.get("data_will_be_deleted"))
                        .setPositiveButton((String)FileHandler.getInstance().gamePlist.get("ok_answer"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // apply() updates the in-memory preferences at once, so the rebind on the
                        // next line already sees the new key.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("language", keys.get(position)).apply();
                        // Rebinds every row so the highlight moves from the old key to the new
                        // one.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // Re-read the language file.
                        FileHandler.getInstance().readGamePlist(getContext());
                        // Update the menu view texts.
                        menuView.updateTexts();
                        // Restart the game.
                        GameHandler.getInstance().restart();
                        dismiss();
                        hide();
                    }
                }).setNegativeButton((String)FileHandler.getInstance().gamePlist.get("no_answer"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Closes only the confirmation; the language list stays open for another
                        // choice.
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each display name with its key; rows fire the dialog's OnLanguageSelectListener.
     */
    private class LanguagesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<String> items;
        private List<String> keys;
        private OnLanguageSelectListener listener;

        public LanguagesRecyclerAdapter(List<String> items, List<String> keys, OnLanguageSelectListener listener)
        {
            this.items = items;
            this.keys = keys;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
            return new languageHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            languageHolder languageItem = (languageHolder)holder;
            // keys must have at least as many entries as items, since the row count comes from
            // items alone.
            languageItem.setLanguage(items.get(position), keys.get(position));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        private class languageHolder extends RecyclerView.ViewHolder
        {
            private TextView text;
            private View view;

            public languageHolder(View itemView)
            {
                super(itemView);
                this.view = itemView;
                this.text = (TextView)view.findViewById(R.id.textView);
                // Only the text view is clickable, not the whole row.
                this.text.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The current layout position is the index the listener uses into keys.
                        listener.onLanguageSelected(getLayoutPosition());
                    }
                });
            }

            public void setLanguage(String item, String key)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // With nothing stored, the default "ru" is used, so the row whose key is "ru" is
                // highlighted.
                String language = prefs.getString("language", "ru");
                text.setText(item);
                // The stored key's row gets colorUser and every other row gets white.
                if (language.equals(key))
                    text.setTextColor(getContext().getResources().getColor(R.color.colorUser));
                else
                    text.setTextColor(Color.WHITE);
            }
        }
    }

    public interface OnLanguageSelectListener
    {
        void onLanguageSelected(int position);
    }
}
