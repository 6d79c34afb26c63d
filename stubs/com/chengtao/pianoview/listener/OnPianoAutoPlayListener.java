/*
 * Own small replacement of the keyboard view library com.chengtao.pianoview, which no registry here
 * serves, written from the app's calls.
 */
package com.chengtao.pianoview.listener;

public interface OnPianoAutoPlayListener {
    void onPianoAutoPlayStart();

    void onPianoAutoPlayEnd();
}
