/*
 * Checks the main screen's setup and its navigation buttons. Each test starts the app through
 * AppLauncher, then inspects either the latest dialog or the Intent the activity asked to start.
 * Robolectric records started activities without opening them, so a button's effect is read from
 * getNextStartedActivity instead of from a new screen.
 */
package com.alnezo.harmoniummisuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts a fresh main screen on each call, so the intent returned can only come from this
     * button's click.
     */
    private static Intent intentStartedBy(int buttonId) {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startOpensTheMainScreenWithALoadingDialogUntilTheSoundsLoad() throws InterruptedException {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        // Taken right after start, before anything else has had a chance to show a dialog.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // startsWith accepts any text after the prefix.
        assertTrue(shadowOf(loading).getMessage().toString().startsWith("Loading Piano Assets"));
        AppLauncher.loadSounds(main);
        // Answering every sound load is what the dialog waits for before it goes away.
        assertFalse(loading.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The mask picks FLAG_FULLSCREEN out of the window flags, since other flags may be set
        // alongside it.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void homeGoesBackToTheSplashScreenAndClosesTheMainScreen() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nhome).performClick();
        assertEquals(Harmonium_Splash_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Home both starts the splash and finishes itself, so the main screen does not stay under
        // the splash on the back stack.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutOpensADialogThatOkCloses() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nabout).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The OK button belongs to the dialog's own layout, so it is found through the dialog and
        // not the activity.
        about.findViewById(R.id.okbtn).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void shareOffersTheAppLinkAsPlainText() {
        Intent chooser = intentStartedBy(R.id.nshare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT; its type and extras are
        // checked there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(Helper_Data.APP_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Helper_Data.SHARE_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        Intent view = intentStartedBy(R.id.nrate);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the address is checked, so any store scheme or host passes.
        assertTrue(view.getDataString().endsWith("id=com.alnezo.harmoniummisuc"));
    }

    @Test
    public void moreAppsOpensTheMakersStorePage() {
        Intent view = intentStartedBy(R.id.nnew);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The more-apps address must match Helper_Data exactly.
        assertEquals(Helper_Data.MORE_APPS_LINK, view.getDataString());
    }
}
