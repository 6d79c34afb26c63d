/*
 * Drives the keyboard with simulated taps, the two arrow buttons and the music button, then checks
 * which sound files the shadow SoundPool saw played. Each test starts the app through AppLauncher
 * and answers every sound load before touching anything. A played key is identified by the cached
 * path of its sample, piano/TYPE_GROUP_POSITION.wav, so the assertions name keys by type, octave
 * group and position.
 */
package com.alnezo.harmoniummisuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Builds the path the key's sample was loaded from, which is the form wasPathPlayed checks
     * against.
     */
    private static String sound(Harmonium_Main_Activity main, String key) {
        return new File(main.getCacheDir(), "piano/" + key + ".wav").getPath();
    }

    /**
     * A down and an up at the same point make one tap; both go through dispatchTouchEvent as the
     * framework would send them.
     */
    private static void touch(PianoView pianoView, float x, float y) {
        pianoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pianoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchingAKeySoundsItsNoteWithBlackKeysAboveTheWhite() throws InterruptedException {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        SoundPool pool = AppLauncher.loadSounds(main);
        PianoView pianoView = main.findViewById(R.id.pv);
        ((SeekBar) main.findViewById(R.id.sb)).setProgress(50);
        int whiteWidth = pianoView.getPianoWidth() / 49;
        // Middle C is white key 21 of 49, from C1; the seek bar has moved the keyboard by half its hidden width.
        float middleC = 21.5f * whiteWidth - (pianoView.getPianoWidth() - pianoView.getLayoutWidth()) * 50 / 100;
        // One pixel above the bottom lies below the black keys, so only the white key can be hit.
        // For example, a 4900-pixel keyboard in a 1000-pixel view gives white keys 100 wide, and
        // at progress 50 middle C lands at 2150 - 3900 * 50 / 100 = 200.
        touch(pianoView, middleC, pianoView.getHeight() - 1);
        assertTrue(shadowOf(pool).wasPathPlayed(sound(main, "WHITE_4_0")));
        // Half a white width right of middle C's centre is the C and D boundary; at y = 1 the
        // black key there covers both, and the WHITE_4_1 check shows the tap did not reach D.
        touch(pianoView, middleC + whiteWidth / 2f, 1);
        assertTrue(shadowOf(pool).wasPathPlayed(sound(main, "BLACK_4_0")));
        assertFalse(shadowOf(pool).wasPathPlayed(sound(main, "WHITE_4_1")));
    }

    @Test
    public void arrowsStepByTheVisibleShareWithinZeroToHundred() throws InterruptedException {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        SoundPool pool = AppLauncher.loadSounds(main);
        PianoView pianoView = main.findViewById(R.id.pv);
        SeekBar seekBar = main.findViewById(R.id.sb);
        // The visible share of the keyboard in whole percent: with 1000 of 4900 pixels shown,
        // 100000 / 4900 gives 20.
        int step = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
        main.findViewById(R.id.iv_right_arrow).performClick();
        assertEquals(step, seekBar.getProgress());
        // 100 / step more clicks reach or pass 100 even when step does not divide it, so the next
        // assert also checks that progress stops at 100; with step 20 the clicks would otherwise
        // sum to 120.
        for (int i = 0; i < 100 / step; i++) {
            main.findViewById(R.id.iv_right_arrow).performClick();
        }
        assertEquals(100, seekBar.getProgress());
        // At full scroll the view's right edge shows the keyboard's last white key.
        touch(pianoView, pianoView.getLayoutWidth() - 1, pianoView.getHeight() - 1);
        assertTrue(shadowOf(pool).wasPathPlayed(sound(main, "WHITE_7_6")));
        main.findViewById(R.id.iv_left_arrow).performClick();
        assertEquals(100 - step, seekBar.getProgress());
        for (int i = 0; i < 100 / step; i++) {
            main.findViewById(R.id.iv_left_arrow).performClick();
        }
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void musicPlaysTheAssetsTuneNoteByNoteOnce() throws Exception {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        SoundPool pool = AppLauncher.loadSounds(main);
        List<AutoPlayEntity> tune = AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(main.getAssets().open("simple_little_star_config"));
        assertEquals(42, tune.size());
        main.findViewById(R.id.iv_music).performClick();
        for (int i = 0; i < tune.size(); i++) {
            AutoPlayEntity note = tune.get(i);
            assertTrue(shadowOf(pool).wasPathPlayed(sound(main, note.getType() + "_" + note.getGroup() + "_" + note.getPosition())));
            // Clearing after each check leaves only the next note for the following wasPathPlayed.
            shadowOf(pool).clearPlayed();
            if (i == 3) {
                // While the tune plays, the music button does not start it again.
                main.findViewById(R.id.iv_music).performClick();
                // WHITE_4_0 is the tune's first note, so a restart would have played it at once.
                assertFalse(shadowOf(pool).wasPathPlayed(sound(main, "WHITE_4_0")));
            }
            // Advancing the looper by the note's break time is what lets the auto-play move on to
            // the next note.
            AppLauncher.idle(Duration.ofMillis(note.getBreakTime()));
        }
        // After the last break the tune has ended, so the button starts it again from its first
        // note.
        main.findViewById(R.id.iv_music).performClick();
        assertTrue(shadowOf(pool).wasPathPlayed(sound(main, "WHITE_4_0")));
    }
}
