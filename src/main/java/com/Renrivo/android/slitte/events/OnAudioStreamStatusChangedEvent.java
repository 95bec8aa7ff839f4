/*
 * Immutable event with one playing flag, which is exposed through the getter isIsPlaying.
 */
package com.Renrivo.android.slitte.events;

public class OnAudioStreamStatusChangedEvent {
    private final boolean playing;

    public OnAudioStreamStatusChangedEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isIsPlaying() {
        return playing;
    }
}
