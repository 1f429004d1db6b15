/*
 * Plays the bundled intro video in a full-screen VideoView and, once playback completes, sets
 * RESULT_OK for its caller and finishes.
 */
package com.ralvalor.hotsand;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the intro video full screen; when it completes the result is RESULT_OK and the activity
 * finishes.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The android.resource URI names the raw resource by package and resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The result is set before finish so the caller receives RESULT_OK; leaving early,
                // as with back, keeps the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Playback starts only after the listener is set, so its completion is caught.
        videoView.start();
    }
}
