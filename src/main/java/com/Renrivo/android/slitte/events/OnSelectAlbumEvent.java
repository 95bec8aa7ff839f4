/*
 * Immutable event carrying a chosen album's id as a string; PhotosTapp posts it when an item is
 * clicked.
 */
package com.Renrivo.android.slitte.events;

public class OnSelectAlbumEvent {
    private final String selectedAlbum;

    public OnSelectAlbumEvent(String selectedAlbum) {
        this.selectedAlbum = selectedAlbum;
    }

    public String getSelectedAlbum() {
        return selectedAlbum;
    }
}
