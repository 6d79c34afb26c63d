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

    @Test
    public void startOpensTheMainScreenWithALoadingDialogUntilTheSoundsLoad() throws InterruptedException {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(shadowOf(loading).getMessage().toString().startsWith("Loading Piano Assets"));
        AppLauncher.loadSounds(main);
        assertFalse(loading.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void homeGoesBackToTheSplashScreenAndClosesTheMainScreen() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nhome).performClick();
        assertEquals(Harmonium_Splash_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutOpensADialogThatOkCloses() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nabout).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.okbtn).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void shareOffersTheAppLinkAsPlainText() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nshare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(Helper_Data.b, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Helper_Data.c, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nrate).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("id=" + main.getPackageName()));
    }

    @Test
    public void moreAppsOpensTheMakersStorePage() {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        main.findViewById(R.id.nnew).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Helper_Data.a, view.getDataString());
    }
}
