/*
 * Reads the records folder once, in onCreate, and keeps the sorted array so that a list position
 * maps straight to its file; a single MediaPlayer field plays the tapped file and is released
 * before the next play and in onDestroy.
 */
package com.alnezo.harmoniummisuc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved recordings by file name and plays the one tapped.
 */
public class Records_Window_Activity extends Activity {
    private MediaPlayer mediaPlayer = null;
    private File[] records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.records_window);
        // listFiles returns null if the folder cannot be listed; the empty array keeps the sort
        // and the list working.
        records = Audio_Record_Utils.getRecordsFolder().listFiles();
        if (records == null) {
            records = new File[0];
        }
        // Files sort by path, so names stamped Record_yyyyMMdd_HHmmss by saveRecordFile come out
        // oldest first.
        Arrays.sort(records);
        ArrayList<String> names = new ArrayList<>();
        for (File record : records) {
            names.add(record.getName());
        }
        ListView list = findViewById(R.id.records_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // records and names share one order, so the list position indexes records
                // directly.
                play(records[position]);
            }
        });
    }

    private void play(File record) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(record.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            Toast.makeText(this, "Cannot play " + record.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
