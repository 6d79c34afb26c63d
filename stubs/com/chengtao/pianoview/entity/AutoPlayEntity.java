/*
 * Own small replacement of the keyboard view library com.chengtao.pianoview, which no registry here
 * serves, written from the app's calls.
 */
package com.chengtao.pianoview.entity;

/**
 * One note of an auto-played tune: the key (its type, its octave group and its position among the
 * keys of that type in the group) and how long it sounds before the next, in ms.
 */
public class AutoPlayEntity {
    private final Piano.PianoKeyType type;
    private final int group;
    private final int position;
    private final long breakTime;

    public AutoPlayEntity(Piano.PianoKeyType type, int group, int position, long breakTime) {
        this.type = type;
        this.group = group;
        this.position = position;
        this.breakTime = breakTime;
    }

    public Piano.PianoKeyType getType() {
        return type;
    }

    public int getGroup() {
        return group;
    }

    public int getPosition() {
        return position;
    }

    public long getBreakTime() {
        return breakTime;
    }
}
