/*
 * Opens the next screen through one delayed post on the main looper; the layout is a single
 * TextView built in code.
 */
package com.alnezo.harmoniummisuc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The launcher: shows the app's name, then opens the main screen and finishes.
 */
public class Harmonium_Splash_Activity extends Activity {
    /**
     * Delay in ms; AppLauncher idles the looper for two seconds before looking for the next
     * screen, so this must stay below 2000.
     */
    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(32);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Harmonium_Splash_Activity.this, Harmonium_Main_Activity.class));
                // finish() takes the splash off the back stack, so Back from the main screen skips
                // it.
                finish();
            }
        }, SPLASH_TIME);
    }
}
