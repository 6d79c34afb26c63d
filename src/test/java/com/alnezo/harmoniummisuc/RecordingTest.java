/*
 * Runs recording end to end against a scripted microphone: ShadowAudioRecord's source provider
 * gives the app's recorder a source that blocks 50 ms per read and returns counting samples, so
 * the saved WAV can be checked field by field and sample by sample. The reads block while the test
 * itself sleeps, so they run on the app's own thread; the tests alternate real sleeps, which let
 * that thread work, with idling the main looper, which runs what it posted, such as label updates
 * and toasts. Fields the reading thread touches are volatile.
 */
package com.alnezo.harmoniummisuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Counts across every read of a test and never resets, so sample i of the saved data should be
     * (short) i; JUnit makes a new instance per test, so each test starts from 0.
     */
    private short nextSample = 0;
    /**
     * Captured from the provider so the tests can check the recorder's state after the app has
     * finished with it.
     */
    private volatile AudioRecord microphone;
    /**
     * While true, the microphone's read in progress does not return.
     */
    private volatile boolean holdRead = false;

    /**
     * A microphone that another app holds: the recorder cannot be set up.
     */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int format) {
            // A positive minimum buffer size, so that only the setup below reports the failure.
            return 640;
        }

        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int format,
                                   int bufferSize, int[] session, Parcel attributionSource, long nativeRecorder, int maxSharedAudioHistoryMs, int halInputFlags) {
            // With setup returning AudioRecord.ERROR the recorder never initializes; the test
            // expects the app to end with its error toast.
            return AudioRecord.ERROR;
        }
    }

    /**
     * Presses record with a microphone that gives 400 counting samples every 50 ms, as 8000 Hz
     * does.
     */
    private ImageButton startRecording(Harmonium_Main_Activity main) {
        // Registered before the click, so the recorder that the click creates gets this source.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                    try {
                        // The do-while sleeps at least once, giving 400 samples per 50 ms, which
                        // is 8000 per second, and keeps sleeping while holdRead is set.
                        do {
                            Thread.sleep(50);
                        } while (holdRead);
                    } catch (InterruptedException e) {
                        // An interrupted read returns 0 samples.
                        return 0;
                    }
                    for (int i = 0; i < 400; i++) {
                        // Writes from offset on, so the app's buffer must have room for 400 shorts
                        // there.
                        buffer[offset + i] = nextSample++;
                    }
                    return 400;
                }
            };
        });
        ImageButton button = main.findViewById(R.id.record);
        button.performClick();
        // The button's drawable switching to nrecactive is how the test knows recording started.
        assertEquals(R.drawable.nrecactive, shadowOf(button.getDrawable()).getCreatedFromResId());
        return button;
    }

    /**
     * Presses stop and waits for the save.
     */
    private void stopRecording(ImageButton button) throws InterruptedException {
        button.performClick();
        assertEquals(R.drawable.nrec, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Real time for the recording thread to see the stop and write the file; the idle then
        // runs the toast it posted.
        Thread.sleep(1500);
        AppLauncher.idle(Duration.ZERO);
    }

    /**
     * Records for the given time and waits for the save. Returns the label's text while recording.
     */
    private String record(Harmonium_Main_Activity main, long millis) throws InterruptedException {
        ImageButton button = startRecording(main);
        // The real sleep lets reads and timer ticks happen; idling then runs the posted label
        // updates before the label is read.
        Thread.sleep(millis);
        AppLauncher.idle(Duration.ZERO);
        String label = ((TextView) main.findViewById(R.id.mpRecTime)).getText().toString();
        stopRecording(button);
        return label;
    }

    @Test
    public void recordingIsSavedAsAWavFileOfTheMicrophonesSamples() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harmonium_Main_Activity main = AppLauncher.startMain();
        // 2500 ms of recording shows 00:02: the label counts whole seconds.
        assertEquals("00:02", record(main, 2500));
        assertEquals("File has been saved successfully", ShadowToast.getTextOfLatestToast());
        // STATE_UNINITIALIZED shows the recorder was released once the file was saved.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
        File[] saved = Audio_Record_Utils.getRecordsFolder().listFiles();
        assertEquals(1, saved.length);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(saved[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Everything after the 44-byte header is sample data.
        int dataSize = wav.limit() - 44;
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(dataSize + 36, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        // Offset 22 holds the channel count: 1, mono.
        assertEquals(1, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        // Byte rate: 8000 samples per second times 2 bytes per 16-bit mono sample gives 16000.
        assertEquals(16000, wav.getInt(28));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        assertEquals(dataSize, wav.getInt(40));
        // 16000 bytes are 8000 samples, one second of audio, or 20 reads of 400.
        assertTrue(dataSize >= 16000);
        for (int i = 0; i < dataSize / 2; i++) {
            // Each sample must equal its index, so no read was dropped, repeated or reordered and
            // every sample kept its little-endian byte order.
            assertEquals((short) i, wav.getShort(44 + i * 2));
        }
    }

    @Test
    public void recordingIsSavedWhenTheLastReadEndsAfterTheTimersTick() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageButton button = startRecording(AppLauncher.startMain());
        Thread.sleep(300);
        // With holdRead set, the read in progress stays blocked past the stop, so it ends after
        // the timer's tick.
        holdRead = true;
        stopRecording(button);
        holdRead = false;
        // Releasing the read and waiting lets it finish late; the save toast must still follow.
        Thread.sleep(500);
        AppLauncher.idle(Duration.ZERO);
        assertEquals("File has been saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheMicrophone() throws Exception {
        ActivityController<Harmonium_Main_Activity> controller = AppLauncher.startMainController();
        startRecording(controller.get());
        Thread.sleep(300);
        controller.get().findViewById(R.id.nhome).performClick();
        // Home finishes the activity; the controller then runs the lifecycle down to destroy, as a
        // device would on leaving.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        // The recording thread gets time to react; by then the microphone must no longer be
        // recording.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordingWithABusyMicrophoneShowsTheError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1500 ms shows 00:01: the label still counts with a microphone that failed setup.
        assertEquals("00:01", record(AppLauncher.startMain(), 1500));
        assertEquals("Errors where detected while saving.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingShowsTheErrorWhenStorageIsNotMounted() throws Exception {
        Harmonium_Main_Activity main = AppLauncher.startMain();
        // This test sets no storage state, so the app finds storage not mounted and saveRecordFile
        // keeps nothing.
        record(main, 300);
        assertEquals("Errors where detected while saving.", ShadowToast.getTextOfLatestToast());
        // getRecordsFolder creates the folder, so listFiles gives an empty array here and not
        // null.
        assertEquals(0, Audio_Record_Utils.getRecordsFolder().listFiles().length);
    }

    @Test
    public void recordsWindowListsTheSavedRecordingAndPlaysTheOneTapped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harmonium_Main_Activity main = AppLauncher.startMain();
        record(main, 300);
        File saved = Audio_Record_Utils.getRecordsFolder().listFiles()[0];
        // ShadowMediaPlayer can only prepare a data source it has media info for: 300 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        main.findViewById(R.id.nfiles).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Records_Window_Activity.class.getName(), open.getComponent().getClassName());
        // The window is built from the intent the main screen started, as the system would open
        // it.
        Records_Window_Activity window = Robolectric.buildActivity(Records_Window_Activity.class, open).setup().get();
        ListView list = window.findViewById(R.id.records_list);
        assertEquals(saved.getName(), list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        // The player is read from its private field, since the window shows no other sign that
        // playback began.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(window, "mediaPlayer").isPlaying());
    }
}
