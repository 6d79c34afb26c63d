/*
 * Own small replacement of the keyboard view library com.chengtao.pianoview, which no registry here
 * serves, written from the app's calls.
 */
package com.chengtao.pianoview.utils;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a tune in plain text, one note a line, four fields apart by spaces: the key type (WHITE or
 * BLACK), the group, the position and the break time in ms, for example "WHITE 4 0 500" for a
 * half-second middle C. Blank lines are passed over.
 */
public class AutoPlayUtils {

    public static ArrayList<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream input) throws IOException {
        ArrayList<AutoPlayEntity> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.trim().split("\\s+");
                list.add(new AutoPlayEntity(Piano.PianoKeyType.valueOf(fields[0]), Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2]), Long.parseLong(fields[3])));
            }
        }
        return list;
    }
}
