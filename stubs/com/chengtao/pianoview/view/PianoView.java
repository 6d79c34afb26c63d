/*
 * Own small replacement of the keyboard view library com.chengtao.pianoview, which no registry here
 * serves, written from the app's calls.
 */
package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard of the octave groups 1 to 7 (group 4 holds middle C), wider than the view: white
 * positions 0 to 6 are C D E F G A B, black positions 0 to 4 are C# D# F# G# A#. Each key sounds a
 * tone of its equal-tempered pitch (A4 = 440 Hz), made into a WAV file in the app's cache once the
 * view is laid out and loaded into a SoundPool.
 */
public class PianoView extends View {
    private static final int FIRST_GROUP = 1;
    private static final int LAST_GROUP = 7;
    private static final int[] WHITE_NOTES = {0, 2, 4, 5, 7, 9, 11};
    private static final int[] BLACK_NOTES = {1, 3, 6, 8, 10};
    // The white position that each black key stands after.
    private static final int[] BLACK_AFTER_WHITE = {0, 1, 3, 4, 5};
    private static final int VISIBLE_WHITE_KEYS = 14;
    private static final int SAMPLE_RATE = 22050;
    private static final int TONE_SAMPLES = SAMPLE_RATE;
    private static final int EDGE_SAMPLES = SAMPLE_RATE / 50;

    private final List<Key> whiteKeys = new ArrayList<>();
    private final List<Key> blackKeys = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Auto-play's steps only, so that a new auto-play does not drop the sound-loading posts.
    private final Handler autoPlayHandler = new Handler(Looper.getMainLooper());
    private OnPianoListener pianoListener;
    private OnPianoAutoPlayListener autoPlayListener;
    private OnLoadAudioListener loadAudioListener;
    private SoundPool soundPool = null;
    private Thread loader = null;
    private int maxStream = 10;
    private int whiteKeyWidth = 0;
    private int offset = 0;
    private int loadedCount = 0;
    private boolean loadFailed = false;

    private static class Key {
        final Piano.PianoKeyType type;
        final int group;
        final int position;
        final int note;
        final Rect rect = new Rect();
        volatile int soundId = 0;
        boolean pressed = false;

        Key(Piano.PianoKeyType type, int group, int position, int note) {
            this.type = type;
            this.group = group;
            this.position = position;
            this.note = note;
        }

        double frequency() {
            int midiNote = 12 * (group + 1) + note;
            return 440 * Math.pow(2, (midiNote - 69) / 12.0);
        }
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int group = FIRST_GROUP; group <= LAST_GROUP; group++) {
            for (int position = 0; position < WHITE_NOTES.length; position++) {
                whiteKeys.add(new Key(Piano.PianoKeyType.WHITE, group, position, WHITE_NOTES[position]));
            }
            for (int position = 0; position < BLACK_NOTES.length; position++) {
                blackKeys.add(new Key(Piano.PianoKeyType.BLACK, group, position, BLACK_NOTES[position]));
            }
        }
    }

    public void setSoundPollMaxStream(int maxStream) {
        this.maxStream = maxStream;
    }

    public void setPianoListener(OnPianoListener listener) {
        pianoListener = listener;
    }

    public void setAutoPlayListener(OnPianoAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    public void setLoadAudioListener(OnLoadAudioListener listener) {
        loadAudioListener = listener;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return whiteKeyWidth * whiteKeys.size();
    }

    /**
     * Moves the keyboard across its hidden width: 0 shows its left end, 100 its right end.
     */
    public void scroll(int progress) {
        offset = Math.max(0, getPianoWidth() - getLayoutWidth()) * progress / 100;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        whiteKeyWidth = w / VISIBLE_WHITE_KEYS;
        for (int i = 0; i < whiteKeys.size(); i++) {
            whiteKeys.get(i).rect.set(i * whiteKeyWidth, 0, (i + 1) * whiteKeyWidth, h);
        }
        for (Key key : blackKeys) {
            int border = ((key.group - FIRST_GROUP) * WHITE_NOTES.length + BLACK_AFTER_WHITE[key.position] + 1) * whiteKeyWidth;
            key.rect.set(border - whiteKeyWidth / 3, 0, border + whiteKeyWidth / 3, h * 3 / 5);
        }
        if (soundPool == null && w > 0) {
            if (pianoListener != null) {
                pianoListener.onPianoInitFinish();
            }
            loadSounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(-offset, 0);
        for (Key key : whiteKeys) {
            drawKey(canvas, key, key.pressed ? Color.rgb(255, 200, 120) : Color.WHITE);
        }
        for (Key key : blackKeys) {
            drawKey(canvas, key, key.pressed ? Color.rgb(200, 110, 20) : Color.BLACK);
        }
        canvas.restore();
    }

    private void drawKey(Canvas canvas, Key key, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(key.rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(key.rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = event.getActionIndex();
                Key key = keyAt((int) event.getX(index) + offset, (int) event.getY(index));
                if (key != null) {
                    press(key);
                    if (pianoListener != null) {
                        pianoListener.onPianoClick(key.type, Piano.PianoVoice.values()[key.note], key.group, key.position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseKeys();
                break;
        }
        return true;
    }

    // Black keys lie over the white ones, so they are looked up first.
    private Key keyAt(int x, int y) {
        for (Key key : blackKeys) {
            if (key.rect.contains(x, y)) {
                return key;
            }
        }
        for (Key key : whiteKeys) {
            if (key.rect.contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    private void press(Key key) {
        key.pressed = true;
        if (soundPool != null) {
            soundPool.play(key.soundId, 1f, 1f, 1, 0, 1f);
        }
        invalidate();
    }

    private void releaseKeys() {
        for (Key key : whiteKeys) {
            key.pressed = false;
        }
        for (Key key : blackKeys) {
            key.pressed = false;
        }
        invalidate();
    }

    /**
     * Plays the entries in order, each key sounding and shown pressed for its break time. A new
     * call ends the auto-play before it; a null list plays nothing.
     */
    public void autoPlay(List<AutoPlayEntity> list) {
        if (list == null) {
            return;
        }
        autoPlayHandler.removeCallbacksAndMessages(null);
        if (autoPlayListener != null) {
            autoPlayListener.onPianoAutoPlayStart();
        }
        playEntry(list, 0);
    }

    private void playEntry(final List<AutoPlayEntity> list, final int index) {
        releaseKeys();
        if (index == list.size()) {
            if (autoPlayListener != null) {
                autoPlayListener.onPianoAutoPlayEnd();
            }
            return;
        }
        AutoPlayEntity entry = list.get(index);
        List<Key> keys = entry.getType() == Piano.PianoKeyType.WHITE ? whiteKeys : blackKeys;
        for (Key key : keys) {
            if (key.group == entry.getGroup() && key.position == entry.getPosition()) {
                press(key);
            }
        }
        autoPlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playEntry(list, index + 1);
            }
        }, entry.getBreakTime());
    }

    /**
     * Ends an auto-play and releases the sounds.
     */
    public void releaseAutoPlay() {
        autoPlayHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Writes each key's tone into the cache and loads it, off the UI thread. The pool answers each
     * load; the listener hears of it on the UI thread.
     */
    private void loadSounds() {
        final SoundPool pool = new SoundPool.Builder().setMaxStreams(maxStream).build();
        soundPool = pool;
        loadedCount = 0;
        loadFailed = false;
        if (loadAudioListener != null) {
            loadAudioListener.loadPianoAudioStart();
        }
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSoundLoaded(status == 0 ? null : new IOException("Sound " + sampleId + " failed to load: " + status));
                    }
                });
            }
        });
        final File folder = new File(getContext().getCacheDir(), "piano");
        final List<Key> keys = new ArrayList<>(whiteKeys);
        keys.addAll(blackKeys);
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    folder.mkdirs();
                    for (Key key : keys) {
                        File file = new File(folder, key.type + "_" + key.group + "_" + key.position + ".wav");
                        writeTone(file, key.frequency());
                        key.soundId = pool.load(file.getPath(), 1);
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSoundLoaded(e);
                        }
                    });
                }
            }
        });
        loader.start();
    }

    private void onSoundLoaded(Exception error) {
        if (loadFailed || loadAudioListener == null) {
            return;
        }
        if (error != null) {
            loadFailed = true;
            loadAudioListener.loadPianoAudioError(error);
            return;
        }
        loadedCount++;
        int total = whiteKeys.size() + blackKeys.size();
        loadAudioListener.loadPianoAudioProgress(loadedCount * 100 / total);
        if (loadedCount == total) {
            loadAudioListener.loadPianoAudioFinish();
        }
    }

    /**
     * A reed-like tone: the first four harmonics below the Nyquist limit, faded in and out, as a
     * one-second mono 16-bit WAV file.
     */
    private static void writeTone(File file, double frequency) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + TONE_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + TONE_SAMPLES * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(TONE_SAMPLES * 2);
        for (int i = 0; i < TONE_SAMPLES; i++) {
            double sample = 0;
            for (int harmonic = 1; harmonic <= 4 && frequency * harmonic < SAMPLE_RATE / 2; harmonic++) {
                sample += Math.sin(2 * Math.PI * frequency * harmonic * i / SAMPLE_RATE) / harmonic;
            }
            double fade = Math.min(1, Math.min(i, TONE_SAMPLES - i) / (double) EDGE_SAMPLES);
            wav.putShort((short) (sample * fade * Short.MAX_VALUE / 4));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }
}
