/*
 * Own small replacement of the keyboard view library com.chengtao.pianoview, which no registry here
 * serves, written from the app's calls.
 */
package com.chengtao.pianoview.entity;

public class Piano {
    public enum PianoKeyType {
        BLACK, WHITE
    }

    /**
     * The notes of an octave in pitch order: ordinal() is the number of semitones above C.
     */
    public enum PianoVoice {
        C, C_SHARP, D, D_SHARP, E, F, F_SHARP, G, G_SHARP, A, A_SHARP, B
    }
}
