/*
 * Runs a full-screen landscape keyboard screen: a PianoView scrolled by a SeekBar and two arrow
 * buttons, an auto-play button that plays a note list loaded from an asset, and a microphone
 * recorder that writes a WAV file. Most toolbar buttons store a code in pendingAction and call
 * showInterstitial. That method either shows a loaded interstitial, whose dismissal callback then
 * runs PassIntent, or runs PassIntent at once. Recording uses an AsyncTask that reads PCM into a
 * temp file and a timer thread that ticks once a second and posts label updates through the static
 * UIHandler. These threads share the volatile isMICRecording flag and the audioRECTime counter,
 * and after the task finishes the timer thread posts the save step.
 */
package com.alnezo.harmoniummisuc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Registers itself as the click, seek bar, audio-load, auto-play and key listener, but leaves
 * onPianoClick and onPianoInitFinish empty.
 */
@SuppressLint("WrongConstant")
public class Harmonium_Main_Activity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnLoadAudioListener, OnPianoAutoPlayListener, OnPianoListener {
    Button nhome, nabout, nshare, nfiles, nrate, nnew, btnMusic, leftArrow, rightArrow;
    private PianoView pianoView;
    private SeekBar seekBar;
    /**
     * Percent of the seek bar that one arrow press moves; 0 means the step has not been computed
     * yet, and both arrow branches test for that.
     */
    private int scrollProgress = 0;
    private static final boolean USE_CONFIG_FILE = true;
    private static final String CONFIG_FILE_NAME = "simple_little_star_config";
    /**
     * Notes fed to pianoView.autoPlay; stays null if the config asset cannot be read.
     */
    private ArrayList<AutoPlayEntity> litterStarList = null;
    private RecordAudioTask audioRECTask = null;
    /**
     * Seconds elapsed in the current recording, incremented by the timer thread and read on the UI
     * thread, hence volatile; PassIntent and the timer runnable reset it to 0.
     */
    public volatile int audioRECTime = 0;
    private Audio_Record_Utils audioRecordUtils = null;
    private ImageButton audioRECButton;
    /**
     * Stop signal shared by the UI thread, the record loop and the timer loop: setting it false
     * ends both loops.
     */
    private volatile boolean isMICRecording = false;
    private static final long LITTER_STAR_BREAK_SHORT_TIME = 500;
    private static final long LITTER_STAR_BREAK_LONG_TIME = 1000;
    /**
     * Thumb offset in dp, converted to pixels by convertDpToPixel in onCreate.
     */
    private static final float SEEKBAR_OFFSET_SIZE = -12f;
    private TextView audioRECTimeLabel;
    public Context context;
    public boolean isPause = false;
    private boolean isPlay = false;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * Main-looper handler assigned in onCreate; runOnUI posts through it, so background threads
     * can only use runOnUI after onCreate has run.
     */
    public static Handler UIHandler;
    private MediaPlayer mediaPlayer = null;
    /**
     * Seek bar position last chosen by the arrow buttons, clamped to 0..100 there and reset to 0
     * by PassIntent action 4.
     */
    int seekTarget = 0;
    // Action carried out by PassIntent once the interstitial is closed or unavailable
    int pendingAction;
    /**
     * True only when external storage reports MEDIA_MOUNTED, so a read-only mount also returns
     * false.
     */
    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Records 16-bit mono PCM at 8000 Hz from the microphone into a temp raw file, then converts
     * it to the record path as WAV. PassIntent creates a new task for each recording and passes
     * its Audio_Record_Utils as params[0], which supplies all file paths.
     */
    private class RecordAudioTask extends AsyncTask<Audio_Record_Utils, Void, Void> {

        final String folderName = "PianoNew";
        final String inputFileName = "input";
        final String tempFileName = "record_temp.raw";
        final int sampleRate = 8000;
        final byte bitsPerSample = 16;
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private Thread recordTimerThread = null;

        /**
         * Timer loop: one tick per second while recording. After the loop it waits on the task's
         * result and posts the save step to the UI thread.
         */
        private Runnable recordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                while (isMICRecording && !Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                        if (!isCancelled()) {
                            audioRECTime++;
                            recTimerUpdateUITask();
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes the while condition see
                        // isInterrupted() and leave the loop on the next check.
                        Thread.currentThread().interrupt();
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // The counter is reset whether the loop ended normally or by interrupt. The save
                // step below is skipped when the task was cancelled, and otherwise waits until
                // doInBackground has written the WAV file.
                audioRECTime = 0;
                if (!isCancelled()) {
                    try {
                        get();
                        // The posted step re-checks isMICRecording at run time and reads the
                        // activity's current audioRecordUtils field, not the instance this task
                        // was given, so a recording started in the meantime is not saved by this
                        // step.
                        Harmonium_Main_Activity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (!isMICRecording) {
                                    if (audioRecordUtils != null) {
                                        try {
                                            if (audioRecordUtils.saveRecordFile(audioRecordUtils.getRecordFilePath())) {
                                                try {
                                                    Toast.makeText(Harmonium_Main_Activity.this, "File has been saved successfully", Toast.LENGTH_SHORT).show();
                                                } catch (Resources.NotFoundException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | NullPointerException | StackOverflowError e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    Toast.makeText(Harmonium_Main_Activity.this, "Errors where detected while saving.", Toast.LENGTH_SHORT).show();
                                                } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException | ExecutionException | CancellationException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the toast can be shown here.
            Toast.makeText(getApplicationContext(), "Recording Started", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Audio_Record_Utils... params) {
            try {
                // With no argument there are no paths to write to, so the task ends without
                // touching the microphone.
                if (params.length == 0) {
                    return null;
                }
                Audio_Record_Utils recordUtils = params[0];
                recordUtils.setRecordFilePath(recordUtils.getRecordFilePath(folderName, inputFileName));
                // Smallest buffer AudioRecord accepts for this rate and format; the same value
                // sets both the array length and the count passed to each read.
                int buffersize = AudioRecord
                        .getMinBufferSize(sampleRate, channelConfig,
                                audioFormat);
                short[] buffer = new short[buffersize];
                // If this stream cannot be opened, the FileNotFoundException goes to the outer
                // catch before the timer thread or the microphone is started.
                OutputStream os = new FileOutputStream(recordUtils.getTempRecordFilePath(folderName, tempFileName));
                AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate,
                        channelConfig,
                        audioFormat,
                        buffersize
                );
                try {
                    // Clears any timer thread left on this task, resetting the shared counter
                    // first so the label restarts from zero.
                    if (recordTimerThread != null) {
                        audioRECTime = 0;
                        recordTimerThread.interrupt();
                        recordTimerThread = null;
                    }
                } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                    e.printStackTrace();
                }
                // The timer starts just before startRecording, so the first label tick comes about
                // one second into the capture.
                recordTimerThread = new Thread(recordTimerRunnable);
                recordTimerThread.start();
                mAudioRecord.startRecording();
                // Ends when the stop button clears isMICRecording or when PassIntent cancels this
                // task to start a new one; in that case isMICRecording is already true again, so
                // only isCancelled() stops the loop.
                while (isMICRecording && !isCancelled()) {
                    try {
                        int bufferReadResult = mAudioRecord.read(buffer, 0,
                                buffersize);
                        // Reads that fail with ERROR_INVALID_OPERATION write nothing; other
                        // results are passed on as the sample count.
                        if (bufferReadResult != AudioRecord.ERROR_INVALID_OPERATION) {
                            try {
                                // Only the first bufferReadResult samples are converted, so a
                                // short read does not append stale data from the previous pass.
                                os.write(Glob.shortToByte(buffer, bufferReadResult));
                            } catch (IOException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // The recorder is stopped and released and the temp stream closed before the WAV
                // copy, so the copy reads a complete raw file.
                mAudioRecord.stop();
                mAudioRecord.release();
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reads the raw temp file and writes the WAV record file, passing the same rate,
                // 16 bits per sample and buffer size used for capture.
                Glob.copyWAVFile(recordUtils.getTempFilePath(), recordUtils.getRecordFilePath(), sampleRate, bitsPerSample, buffersize);
                // The raw temp file is removed once the WAV copy exists; the save step later works
                // on the record path.
                recordUtils.deleteRecordFile(recordUtils.getTempFilePath());
            } catch (IllegalStateException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError | FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Requests an ad only when none is loaded yet; called once, from onCreate, after
     * interstitialAd has been constructed.
     */
    private void LoadInterstitial() {
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * When no ad is ready, the pending action runs right away instead of waiting for a dismissal
     * that will not come.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            PassIntent();
        }
    }

    /**
     * Runs the action coded in pendingAction: 1 home, 2 toggle recording, 3 compute the arrow
     * step, 4 reset seekTarget, 5 open the records screen. pendingAction holds only the last value
     * set, so a second showInterstitial call before dismissal replaces the first action.
     */
    private void PassIntent() {
        if (pendingAction == 1) {
            // Goes to the splash screen and finishes this activity, so the back button does not
            // return here.
            startActivity(new Intent(getApplicationContext(), Harmonium_Splash_Activity.class));
            finish();
        } else if (pendingAction == 2) {
            // Stopping only clears the flag: the record loop then finishes the WAV file, and the
            // timer thread waits for that before posting the save.
            if (isMICRecording) {
                audioRECButton.setImageResource(R.drawable.nrec);
                isMICRecording = false;
                audioRECTime = 0;
            } else {
                // The flag is set before the task starts because both the record loop and the
                // timer loop test it on entry and would end at once if it were false.
                isMICRecording = true;
                audioRECTime = 0;
                audioRECButton.setImageResource(R.drawable.nrecactive);
                audioRECTimeLabel.setText("00:00");
                resetMediaPlayer();
                // Deletes the file at the previous recorder's record path before a fresh
                // Audio_Record_Utils replaces it.
                if (audioRecordUtils != null) {
                    try {
                        audioRecordUtils.deleteRecordFile(audioRecordUtils.getRecordFilePath());
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                audioRecordUtils = new Audio_Record_Utils();
                // cancel(true) stops an earlier task's read loop through isCancelled() and makes
                // its timer thread skip the save step.
                if (audioRECTask != null) {
                    try {
                        audioRECTask.cancel(true);
                        audioRECTask = null;
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                audioRECTask = new RecordAudioTask();
                audioRECTask.execute(audioRecordUtils);
            }
        } else if (pendingAction == 3) {
            try {
                // Visible width as a percent of the full keyboard width; for example a 1000 px
                // layout on a 4000 px keyboard gives 25, so each arrow press moves the seek bar 25
                // points.
                scrollProgress = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                e.printStackTrace();
            }
        } else if (pendingAction == 4) {
            // Makes the left arrow's pending setProgress(seekTarget) call, or the next arrow
            // press, start from the leftmost position.
            seekTarget = 0;
        } else if (pendingAction == 5) {
            try {
                startActivity(new Intent(getApplicationContext(), Records_Window_Activity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Window features and flags are set before super.onCreate and setContentView, because
     * requestWindowFeature must come before any content is added.
     */
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created here so RecordAudioTask's threads can post UI work through runOnUI.
        UIHandler = new Handler(Looper.getMainLooper());
        pianoView = findViewById(R.id.pv);
        pianoView.setSoundPollMaxStream(10);
        seekBar = findViewById(R.id.sb);
        // Converts the negative dp offset to pixels for the current screen density.
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        leftArrow = findViewById(R.id.iv_left_arrow);
        rightArrow = findViewById(R.id.iv_right_arrow);
        btnMusic = findViewById(R.id.iv_music);
        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        btnMusic.setOnClickListener(this);
        AssetManager assetManager = getAssets();
        try {
            if (USE_CONFIG_FILE) {
                // Loads the auto-play notes from the asset file; initLitterStarList builds a list
                // in code instead.
                litterStarList = AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(assetManager.open(CONFIG_FILE_NAME));
            }
        } catch (IOException e) {
            // On a read failure the list stays null and the rest of setup continues.
            Log.e("TAG", e.getMessage());

        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
            e.printStackTrace();
        }
        nhome = findViewById(R.id.nhome);
        nhome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    pendingAction = 1;
                    Harmonium_Main_Activity.this.showInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        nabout = findViewById(R.id.nabout);
        nabout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(Harmonium_Main_Activity.this);
                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                // The about dialog uses a custom layout whose okbtn only dismisses the dialog.
                final View view = factory.inflate(R.layout.about_window, null);
                alertadd.setView(view);
                final AlertDialog ad = alertadd.create();
                ad.show();
                Button okButton;
                okButton = view.findViewById(R.id.okbtn);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });
            }
        });
        context = this;
        audioRECTimeLabel = findViewById(R.id.mpRecTime);
        audioRECButton = findViewById(R.id.record);
        audioRECButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The record button both starts and stops recording; PassIntent decides which from
                // isMICRecording once the ad step is done.
                pendingAction = 2;
                Harmonium_Main_Activity.this.showInterstitial();

            }
        });

        nshare = findViewById(R.id.nshare);
        nshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String shareBody = getResources().getString(R.string.app_name);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TITLE, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Helper_Data.APP_LINK);
                // putExtra replaces the earlier EXTRA_SUBJECT, so the subject sent is
                // Helper_Data.SHARE_SUBJECT and the app name remains only as EXTRA_TITLE.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Helper_Data.SHARE_SUBJECT);
                startActivity(Intent.createChooser(sharingIntent, "Share Image"));
            }
        });



        nfiles = findViewById(R.id.nfiles);
        nfiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 5;
                showInterstitial();
            }
        });

        nrate = findViewById(R.id.nrate);
        nrate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper_Data.APP_LINK)));
            }
        });


        nnew = findViewById(R.id.nnew);
        nnew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper_Data.MORE_APPS_LINK)));
            }
        });

        // The placement id comes from the string resources.
        interstitialAd = new InterstitialAd(this, getString(R.string.INTERSTITIAL_PLACEMENT_ID));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal is the only callback that runs the pending action; the error and load
                // callbacks do nothing.
                PassIntent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Starts loading the first interstitial so one may be ready when a toolbar button is
        // pressed.
        LoadInterstitial();

    }

    /**
     * Builds 42 white-key entries in group 4 at positions 0 to 5, in six runs of seven, where each
     * run ends with the long 1000 ms break value and the other entries use the short 500 ms value.
     */
    private void initLitterStarList() {
        litterStarList = new ArrayList<>();
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));

        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));


        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));

        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));

        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));

        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));
    }


    /**
     * Every progress change scrolls the keyboard, whether it comes from a drag or from setProgress
     * in the arrow handlers.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // The scroll step is computed lazily on the first click
        if (scrollProgress == 0) {
            // With no ad loaded, PassIntent runs now and sets scrollProgress before the switch
            // below; with an ad shown, scrollProgress stays 0 until the ad is dismissed, so the
            // zero branches below handle that press.
            pendingAction = 3;
            showInterstitial();
        }
        try {
            switch (v.getId()) {
                case R.id.iv_music: {
                    // isPlay is set by the auto-play start and end callbacks, so a press during
                    // playback does not start a second run.
                    if (!isPlay) {
                        pianoView.autoPlay(litterStarList);
                    }
                    break;
                }
                case R.id.iv_right_arrow: {
                    // Without a step yet, the right arrow jumps straight to the end of the bar.
                    if (scrollProgress == 0) {
                        seekTarget = 100;
                        seekBar.setProgress(seekTarget);
                    } else {
                        // For example, progress 90 plus a step of 25 gives 115, which is clamped
                        // to 100.
                        seekTarget = seekBar.getProgress() + scrollProgress;
                        if (seekTarget > 100) {
                            try {
                                seekTarget = 100;
                            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                                e.printStackTrace();
                            }
                        }
                        seekBar.setProgress(seekTarget);
                    }
                    break;
                }
                case R.id.iv_left_arrow: {
                    if (scrollProgress == 0) {
                        // Replaces the pending action 3 set above, so a dismissed ad then resets
                        // seekTarget to 0 instead of computing the step.
                        pendingAction = 4;
                        showInterstitial();
                        seekBar.setProgress(seekTarget);
                    } else {
                        // For example, progress 10 minus a step of 25 gives -15, which is clamped
                        // to 0.
                        seekTarget = seekBar.getProgress() - scrollProgress;
                        if (seekTarget < 0) {
                            seekTarget = 0;
                        }
                        seekBar.setProgress(seekTarget);
                    }
                    break;
                }
            }
        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPianoClick(Piano.PianoKeyType pianoKeyType, Piano.PianoVoice pianoVoice, int group, int position) {

    }

    @Override
    public void onPianoAutoPlayStart() {
        // Set by PianoView when auto play starts and cleared by the end callback or
        // resetMediaPlayer; the music button checks it.
        isPlay = true;
    }

    @Override
    public void onPianoAutoPlayEnd() {
        isPlay = false;
    }

    @Override
    public void onPianoInitFinish() {
    }

    @Override
    public void loadPianoAudioStart() {
        // A non-cancelable, indeterminate dialog blocks the screen until loadPianoAudioFinish
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading Piano Assets,Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        Log.e("TAG", "progress:" + progress);
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        Toast.makeText(getApplicationContext(), "loadPianoMusicError", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void loadPianoAudioFinish() {
        // The dialog is dismissed and the field cleared.
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onResume() {
        // Locks the screen to landscape each time the activity resumes, before super.onResume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                e.printStackTrace();
            }
        }

        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // A recording still running ends as the stop button ends it: the record loop releases the
        // microphone and the file is converted and saved.
        isMICRecording = false;
        if (pianoView != null) {
            // Stops any auto play still running in the piano view.
            pianoView.releaseAutoPlay();
        }
    }

    private float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at 480 dpi the factor is 3 and -12 dp becomes -36 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Posts to the main looper, so the runnable runs later on the UI thread, not inside the
     * caller.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Called by the timer thread each second; the posted runnable reads audioRECTime when it runs
     * and skips the update if recording has already stopped.
     */
    public synchronized void recTimerUpdateUITask() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (isMICRecording) {
                    try {
                        // For example, 125 seconds gives minutes 2 and seconds 125 - 120 = 5,
                        // shown as "02:05".
                        int minutes = audioRECTime / 60;
                        int seconds = audioRECTime;
                        if (minutes > 0) {
                            try {
                                seconds = (audioRECTime - minutes * 60);
                            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                                e.printStackTrace();
                            }
                        }
                        audioRECTimeLabel.setText((minutes < 10 ? "0" : "") + minutes + ":" +
                                (seconds < 10 ? "0" : "") + seconds);
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops and releases a player if one exists, then clears isPlay and isPause so the music
     * button can start auto play again.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                e.printStackTrace();
            }
        }
        isPlay = false;
        isPause = false;
    }

}
