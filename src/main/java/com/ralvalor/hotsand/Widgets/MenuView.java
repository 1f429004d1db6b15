/*
 * A top-anchored sliding menu panel that inflates widget_menu_view into itself. While hidden, it
 * sits shifted up by its own height; show and hide animate it and record the state in isMenuShown.
 * init wires every entry. Two Switchers persist the "sound" and "mode" booleans in the default
 * shared preferences. The restart and language entries go through confirmation dialogs that reach
 * GameHandler, and the remaining entries launch other activities. Labels come from FileHandler's
 * gamePlist through updateTexts, which LanguageDialogView calls again after a language change.
 */
package com.ralvalor.hotsand.Widgets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Handlers.GameHandler;
import com.ralvalor.hotsand.Handlers.SoundHandler;
import com.ralvalor.hotsand.R;
import com.ralvalor.hotsand.VideoActivity;

public class MenuView extends FrameLayout
{
    /**
     * Read by the layout listener to decide whether to keep the panel pushed off-screen.
     */
    public boolean isMenuShown;
    private TextView about;
    private TextView rate;
    private TextView share;
    private TextView soundLabel;
    private Switcher sound;
    private TextView restart;
    private TextView language;
    private TextView modeLabel;
    private Switcher mode;
    private TextView video;

    /**
     * Lets the anonymous listeners pass this view to LanguageDialogView, where this would mean the
     * listener.
     */
    private MenuView root;

    /**
     * Each constructor funnels into init.
     */
    public MenuView(@NonNull Context context)
    {
        super(context);
        init();
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        this.root = this;

        // Set the views.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_menu_view, this, true);

        // The menu starts hidden.
        isMenuShown = false;

        // Hide the menu view by default.
        ViewTreeObserver observer = getViewTreeObserver();
        // Runs on every layout pass, so while the menu is hidden the offset follows size changes;
        // for example, a height of 400 gives translationY -400, just above the view's top edge.
        if (observer.isAlive())
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (!isMenuShown)
                        setTranslationY(getHeight() * -1);
                }
            });

        // Final so the switch listeners below can capture it.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Get the views.
        soundLabel = (TextView)findViewById(R.id.btn_sound);
        sound = (Switcher)findViewById(R.id.sound);
        restart = (TextView)findViewById(R.id.btn_reload);
        language = (TextView)findViewById(R.id.btn_language);
        modeLabel = (TextView)findViewById(R.id.btn_fast_mode);
        mode = (Switcher)findViewById(R.id.mode);
        video = (TextView)findViewById(R.id.btn_video);
        about = (TextView)findViewById(R.id.btn_about);
        rate = (TextView)findViewById(R.id.btn_valuate);
        share = (TextView)findViewById(R.id.btn_share);

        // Update the texts on the menu view.
        updateTexts();

        // Assign the sound toggle on switcher.
        sound.setOn(prefs.getBoolean("sound", true));

        // Switcher flips its own colours before calling this. The listener toggles the stored
        // value rather than reading the switcher, so the two stay in step because both start from
        // the same preference.
        sound.setOnSwitchListener(new Switcher.OnSwitchListener()
        {
            @Override
            public void onSwitch()
            {
                // The default true matches the default used when setting the switch's initial
                // state.
                prefs.edit().putBoolean("sound", !prefs.getBoolean("sound", true)).apply();
                // Called after the new value is written.
                SoundHandler.getInstance().handleBackgroundMusic();
            }
        });

        // Assign the restart button on click action.
        restart.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Confirmation with localized texts; the game restarts only on the positive
                // button.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle((String)FileHandler.getInstance().gamePlist.get("btn_reload"))
                        .setMessage((String)FileHandler.getInstance().gamePlist.get("data_will_be_deleted"))
                        .setPositiveButton((String)FileHandler.getInstance().gamePlist.get("ok_answer"), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                GameHandler.getInstance().restart();
                                // Slides the menu away after the restart.
                                hide();
                            }
                        }).setNegativeButton((String)FileHandler.getInstance().gamePlist.get("no_answer"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // Assign the language button on click action.
        language.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new dialog is built on each click, and root lets it refresh these labels after
                // a language change.
                LanguageDialogView dialog = new LanguageDialogView(getContext(), root);
                dialog.show();
            }
        });

        // Assign the quick mode toggle on switcher.
        mode.setOn(prefs.getBoolean("mode", false));

        mode.setOnSwitchListener(new Switcher.OnSwitchListener()
        {
            @Override
            public void onSwitch()
            {
                // Toggles the stored flag, then reads it back: instantRun is called only when
                // switching on, and switching off does nothing more.
                prefs.edit().putBoolean("mode", !prefs.getBoolean("mode", false)).apply();
                if (prefs.getBoolean("mode", false))
                    GameHandler.getInstance().instantRun();
            }
        });

        // Assign the video button on click action.
        video.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent videoIntent = new Intent(getContext(), VideoActivity.class);
                // Opens the video screen without the activity transition animation.
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getContext().startActivity(videoIntent);
            }
        });

        // Assign the about button on click action.
        about.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens a web page with whatever app handles ACTION_VIEW.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/")));
            }
        });

        // Assign the rate button on click action.
        rate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openGoogleStore();
            }
        });

        // Assign the share button on click action.
        share.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openShareDialog();
            }
        });
    }

    /**
     * Every label is rebuilt from gamePlist. The "- " prefix is concatenated, so a missing key
     * shows as "- null". Any exception, for example if gamePlist is not loaded, stops the labels
     * after it from updating.
     */
    public void updateTexts()
    {
        try
        {
            soundLabel.setText("- " + FileHandler.getInstance().gamePlist.get("btn_sound"));
            sound.updateTexts();
            restart.setText("- " + FileHandler.getInstance().gamePlist.get("btn_reload"));
            language.setText("- " + FileHandler.getInstance().gamePlist.get("btn_language"));
            modeLabel.setText("- " + FileHandler.getInstance().gamePlist.get("btn_fast_mode"));
            mode.updateTexts();
            video.setText("- " + FileHandler.getInstance().gamePlist.get("btn_video"));
            about.setText("- " + FileHandler.getInstance().gamePlist.get("btn_about"));
            // These two are cast rather than concatenated and get no "- " prefix.
            rate.setText((String)FileHandler.getInstance().gamePlist.get("btn_valuate"));
            share.setText((String)FileHandler.getInstance().gamePlist.get("btn_share"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web listing when no activity
     * handles it.
     */
    public void openGoogleStore()
    {
        try
        {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.ralvalor.hotsand")));
        }
        catch (ActivityNotFoundException anfe)
        {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.ralvalor.hotsand")));
        }
    }

    public void openShareDialog()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String language = prefs.getString("language", "ru");

        String shareBody;
        // Only the "ru" key, which is also the default, gets Russian text; every other key gets
        // the English message.
        if (language.equals("ru"))
            shareBody = "- От твоего решения зависит жизнь человека! Помоги же ему выбраться. Загружай \"Горячий песок\" с Google Play.\n" +
                        "- https://play.google.com/store/apps/details?id=com.ralvalor.hotsand";
        else shareBody = "- The life of a man depends just on your decision! Help him to rescue! Download the adventerous game HOT SAND on the Google Play.\n" +
                    "- https://play.google.com/store/apps/details?id=com.ralvalor.hotsand\n";
        // A plain-text ACTION_SEND sent without a chooser, so the system resolver picks the target
        // app.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        getContext().startActivity(sendIntent);
    }

    public void hide()
    {
        isMenuShown = false;
        // Slides up by the current height, the same offset the layout listener applies.
        animate().translationY(getHeight() * -1);
    }

    public void show()
    {
        isMenuShown = true;
        // Slides back to the resting position.
        animate().translationY(0);
    }
}
