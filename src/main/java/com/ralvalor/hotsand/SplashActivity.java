/*
 * Entry screen shown before AppActivity. It gives the notification and sound handlers their
 * context and cancels any pending notifications. On first launch it shows VideoActivity and waits
 * for its OK result. After that, or at once on later launches, it runs a fixed sequence:
 * background music starts, the plane falls after a delay, and the title, plane and fire fade. The
 * end of the fade opens AppActivity and closes this screen.
 */
package com.ralvalor.hotsand;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.hotsand.Handlers.SoundHandler;
import com.ralvalor.hotsand.Notifications.NotificationHandler;

public class SplashActivity extends AppCompatActivity {
    private TextView title;
    private ImageView plane;
    private ImageView fire;
    private SharedPreferences prefs;
    private boolean firstTime;
    public final static int SPLASH_REQUEST_CODE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splash);
        // SoundHandler needs this context before callFallAnimation starts the music.
        NotificationHandler.getInstance().setContext(this);
        SoundHandler.getInstance().setContext(this);
        NotificationHandler.getInstance().cancelAllNotifications();

        title = (TextView) findViewById(R.id.title);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        title.setTypeface(myTypeface);

        plane = (ImageView) findViewById(R.id.plane);
        fire = (ImageView) findViewById(R.id.fire);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Until isVideoPlayed is set, VideoActivity runs with request code 9, and the animations
        // start only after it returns RESULT_OK.
        if (!prefs.getBoolean("isVideoPlayed", false)){
            Intent i = new Intent(this, VideoActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i, 9);
        }else{
            callFallAnimation();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, or another request code, leaves the screen as it is and the flag
        // unset, so the video plays again on the next launch.
        if (resultCode == RESULT_OK) {

            if (requestCode == 9) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putBoolean("isVideoPlayed", true).apply();
                callFallAnimation();
            }
        }
    }

    private void callFallAnimation(){
        SoundHandler.getInstance().handleBackgroundMusic();
        // The plane's fall starts 2000 ms after the music.
        Handler planeAnimation = new Handler();
        planeAnimation.postDelayed(new Runnable() {

            @Override
            public void run() {
                Animation fallAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.plane_animation);
                // Keeps the plane at its end position instead of snapping back before the fade.
                fallAnim.setFillAfter(true);
                fallAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callFadeAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                plane.startAnimation(fallAnim);
            }
        }, 2000);
    }

    private void callFadeAnimation(){
        // One fadeAnim is shared by three views, so its end can be reported more than once. The
        // flag makes only the first reported end open AppActivity.
        firstTime = true;

        Animation fadeAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_animation);
        fadeAnim.setFillAfter(true);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (firstTime){
                    firstTime = false;
                    setResult(Activity.RESULT_OK);
                    startActivity(new Intent(getApplicationContext(), AppActivity.class));
                    // overridePendingTransition(0, 0) right after finish closes the splash with no
                    // transition animation.
                    finish();
                    overridePendingTransition(0, 0);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        title.startAnimation(fadeAnim);
        plane.startAnimation(fadeAnim);
        fire.startAnimation(fadeAnim);
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash with RESULT_CANCELED and no exit animation, at any point in the
        // sequence.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
