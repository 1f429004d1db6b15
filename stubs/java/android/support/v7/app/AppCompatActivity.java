package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
 * the app's activities use only what the framework's Activity already has.
 */
public class AppCompatActivity extends Activity {
}
