package com.Renrivo.android.slitte.events;

/** Keyboard shown or hidden; value = the bottom margin (keyboard height in px) the content must keep. */
public class OnShowKeyboardEvent {
    private final boolean showing;
    private final int value;

    public OnShowKeyboardEvent(boolean showing, int value) {
        this.showing = showing;
        this.value = value;
    }

    public boolean isShowing() {
        return showing;
    }

    public int getValue() {
        return value;
    }
}
