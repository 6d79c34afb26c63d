package com.alnezo.harmoniummisuc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chengtao.pianoview.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The start command (mvn -q test -Dtest=AppLauncher): runs the app in Robolectric as a device
 * would, from the launcher to the main screen, and prints what that screen shows. The tests start
 * the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Starts the launcher activity, lets its splash time pass and opens the screen it starts.
     */
    static ActivityController<Harmonium_Main_Activity> startMainController() {
        Activity splash = Robolectric.buildActivity(Harmonium_Splash_Activity.class).setup().get();
        idle(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Harmonium_Main_Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Harmonium_Main_Activity.class, next).setup();
    }

    static Harmonium_Main_Activity startMain() {
        return startMainController().get();
    }

    /**
     * Does what the device's sound system does: answers each load of the key sounds.
     */
    static SoundPool loadSounds(Activity main) throws InterruptedException {
        PianoView pianoView = main.findViewById(R.id.pv);
        ReflectionHelpers.<Thread>getField(pianoView, "loader").join();
        SoundPool pool = ReflectionHelpers.getField(pianoView, "soundPool");
        for (File sound : new File(main.getCacheDir(), "piano").listFiles()) {
            shadowOf(pool).notifyPathLoaded(sound.getPath(), true);
        }
        idle(Duration.ZERO);
        return pool;
    }

    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void start() throws InterruptedException {
        Harmonium_Main_Activity main = startMain();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(loading).getMessage() + " (showing: " + loading.isShowing() + ")");
        loadSounds(main);
        System.out.println("dialog showing once the sounds are loaded: " + loading.isShowing());
        System.out.println("screen: " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
