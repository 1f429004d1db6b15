/*
 * Runs the game screen. onCreate makes the window fullscreen, starts the ad SDK and registers a
 * receiver that shows and loads the banner when online and hides it when offline. onStart hands
 * this activity to the sound and notification singletons and wires the menu button. onResume loads
 * the game plist if needed, binds GameHandler to this activity, takes its dialog list and rebuilds
 * the RecyclerView around it, then starts the game. onPause stops music and the game and re-plans
 * notifications. GameHandler and the adapter share the dialog list by reference, and the
 * AppDelegate callbacks refresh and scroll the view after it changes.
 */
package com.ralvalor.hotsand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Handlers.GameHandler;
import com.ralvalor.hotsand.Handlers.SoundHandler;
import com.ralvalor.hotsand.Notifications.NotificationHandler;
import com.ralvalor.hotsand.Widgets.MenuView;

import java.util.List;

public class AppActivity extends AppCompatActivity implements AppDelegate {

    public static final String TAG = "com.ralvalor.hotsand";

    private RecyclerView recyclerView;
    private MenuView menuView;
    /**
     * Assigned in runGame from GameHandler.dialog, and the adapter holds the same list, so the
     * game's changes show up once one of the notify calls runs.
     */
    private List<Message> dialog;
    private SharedPreferences prefs;
    /**
     * Gates auto-scrolling: ACTION_DOWN on the list clears it, ACTION_UP sets it again, and
     * onStart resets it to true, so new messages never drag the list while a finger is on it.
     */
    private boolean needScroll;

    private NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Static, so it can be read without an instance; it is false only between onResume and
     * onPause, and starts as true.
     */
    public static boolean isPause = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_app);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_unit_id));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs for each connectivity broadcast that carries extras: online makes the banner
        // visible and requests a fresh ad, offline sets GONE so the banner takes no layout space.
        mNetworkStateReceiver = new NetworkStateReceiver(new NetworkStateReceiver.ReceiverCallback() {
            @Override
            public void stateChanged(Context context) {
                AdView mAdView = (AdView) findViewById(R.id.adView);
                if (isOnline(context)) {
                    mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so the banner follows connectivity for
        // the whole life of the activity, paused or not.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkStateReceiver, filter);
    }

    /**
     * A null NetworkInfo means no active network and gives false, as does a network that exists
     * but is not yet connected.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on each start so auto-scroll begins enabled, whatever the last touch event before
        // the activity was hidden was.
        needScroll = true;
        NotificationHandler.getInstance().setContext(this);
        SoundHandler.getInstance().setContext(this);

        loadMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before runGame, so the flag already reads as resumed while the game starts.
        isPause = false;

        runGame();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set before pauseGame, so the flag reads as paused while the game is being stopped.
        isPause = true;

        pauseGame();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only when the menu is hidden does it fall through to the
        // default handling, which finishes the activity.
        if (menuView.isMenuShown) {
            changeMenuButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after unregistering stops a second unregister, which would throw
        // IllegalArgumentException for a receiver that is no longer registered.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }

        super.onDestroy();
    }

    private void loadRecyclerView() {
        // The view is looked up once, but the layout manager and adapter are replaced on each
        // call, which means on each onResume.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.dialog);
        }

        recyclerView.setLayoutManager(new DialogLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        DialogRecyclerAdapter adapter = new DialogRecyclerAdapter(dialog);
        adapter.setOnDialogClickListener(new DialogRecyclerAdapter.DialogClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The adapter attaches this listener only to block and user rows, and a tap there
                // offers a rewind only while the IS_DEAD preference is true; otherwise the tap
                // does nothing.
                if (prefs.getBoolean(Config.IS_DEAD, false)) {
                    new AlertDialog.Builder(recyclerView.getContext())
                            .setTitle("Вернуться к этому сообщению?")
                            .setMessage("Пройденный этап будет стерт")
                            .setPositiveButton((String) FileHandler.getInstance().gamePlist.get("ok_answer"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the adapter position stored when the tapped row
                                    // was bound.
                                    GameHandler.getInstance().backGameToMessageAtPosition(position);
                                }
                            })
                            .setNegativeButton((String) FileHandler.getInstance().gamePlist.get("no_answer"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Change animations are off so the repeated notifyItemChanged calls from updateDialog
        // redraw the last row in place without the default cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        // Each touch hides the soft keyboard; returning false leaves the event to the
        // RecyclerView, so scrolling and row clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    needScroll = false;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    needScroll = true;
                }
                return false;
            }
        });
    }

    /**
     * The order matters: the plist is loaded before any holder reads labels from it, the delegate
     * and context are set before loadDialogs, and dialog is read after loadDialogs so the view
     * shows the loaded list. For example, with 5 messages the list jumps to position 4 before the
     * game runs.
     */
    private void runGame() {
        if (FileHandler.getInstance().gamePlist==null) {
            FileHandler.getInstance().readGamePlist(this);
        }
        SoundHandler.getInstance().handleBackgroundMusic();
        GameHandler.getInstance().setAppDelegate(this);
        GameHandler.getInstance().setContext(this);
        GameHandler.getInstance().loadDialogs();
        dialog = GameHandler.getInstance().dialog;
        loadRecyclerView();
        recyclerView.getAdapter().notifyDataSetChanged();
        // An empty list is skipped, since scrollToPosition(-1) has no row to show.
        if (dialog.size()>0) {
            recyclerView.scrollToPosition(dialog.size() - 1);
        }
        GameHandler.getInstance().runGame();
    }

    /**
     * Notifications are cancelled before the new ones are prepared, so the fresh set is not wiped
     * and older ones do not pile up.
     */
    private void pauseGame() {
        SoundHandler.getInstance().stopBackgroundMusic();
        GameHandler.getInstance().pauseGame();
        NotificationHandler.getInstance().setContext(this);
        NotificationHandler.getInstance().cancelAllNotifications();
        NotificationHandler.getInstance().prepareNotifications();
    }

    @Override
    public void restartDialog() {
        // Unlike updateDialog this is not posted to the UI thread, so it must be called on the
        // main thread.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateDialog() {
        // Posted with runOnUiThread because RecyclerView may only be touched on the main thread,
        // and this callback is not bound to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getAdapter().getItemCount()==dialog.size()) {
                    recyclerView.getAdapter().notifyItemChanged(dialog.size()-1);
                } else {
                    recyclerView.getAdapter().notifyItemInserted(dialog.size()-1);
                }
                if ((dialog.size()>0)&&(needScroll)) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Scrolls only when the last row is at least partly visible, meaning the
                    // reader is at the bottom. With 10 items, a last visible position of 9 scrolls
                    // to 9, while 6 leaves the reader where they are.
                    if (linearLayoutManager.findLastVisibleItemPosition() >= dialog.size() - 1) {
                        recyclerView.smoothScrollToPosition(dialog.size() - 1);
                    }
                }
            }
        });
    }

    @Override
    public void scrollDialog() {
        // Runs on the caller's thread, so it needs the main thread like restartDialog.
        if ((dialog.size()>0)&&(needScroll)) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // One row looser than updateDialog: with 10 items it scrolls when position 8 or later
            // is visible, so a reader one row short of the bottom is still followed.
            if (linearLayoutManager.findLastVisibleItemPosition() >= dialog.size() - 2) {
                recyclerView.smoothScrollToPosition(dialog.size() - 1);
            }
        }
    }

    private void loadMenu() {
        // Called on each onStart, so the view is fetched and the click listener attached again
        // each time.
        menuView = (MenuView) findViewById(R.id.menuView);

        ImageButton menuBtn = (ImageButton) findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMenuButton();
            }
        });
    }

    /**
     * Flips the menu: the button image is swapped and then the menu is hidden or shown.
     * setBackground exists only from JELLY_BEAN on, so older devices use setBackgroundDrawable.
     */
    private void changeMenuButton() {
        ImageButton menuBtn = (ImageButton) findViewById(R.id.menuBtn);
        if (menuView.isMenuShown) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                menuBtn.setBackground(getResources().getDrawable(R.drawable.settings_left));
            } else {
                menuBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_left));
            }
            menuView.hide();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                menuBtn.setBackground(getResources().getDrawable(R.drawable.settings_right));
            } else {
                menuBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_right));
            }
            menuView.show();
        }
    }

    /**
     * Catches the IndexOutOfBoundsException that RecyclerView throws during layout when its list
     * changed size without a matching notify call. That layout pass is logged and skipped, so the
     * app does not crash.
     */
    private class DialogLinearLayoutManager extends LinearLayoutManager {

        public DialogLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try{
                super.onLayoutChildren(recycler, state);
            } catch(IndexOutOfBoundsException e) {
                android.util.Log.e("TAG","IndexOutOfBoundsException in RecyclerView");
            }
        }
    }

    /**
     * Static so it holds no reference to the activity; the activity's behaviour comes in through
     * the callback.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        interface ReceiverCallback {
            void stateChanged(Context context);
        }

        private ReceiverCallback mCallback;

        public NetworkStateReceiver(ReceiverCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("app", "Network connectivity change");
            // A broadcast without extras does not reach the callback.
            if(intent.getExtras() != null) {
                mCallback.stateChanged(context);
            }
        }
    }
}
