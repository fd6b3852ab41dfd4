/*
 * Shows a thank-you layout, then two seconds later closes this activity and every one below it in
 * the same task.
 */
package com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.autocutout.backgroundchanger.R;

/**
 * Shown when the user chooses to exit: thanks them, then closes the app.
 */
public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        // The no-argument Handler uses this thread's looper, the main one here, so the close runs
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        }, 2000);
    }
}
