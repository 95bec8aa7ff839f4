package com.Renrivo.android.slitte.network.events;

public class OnUserImageChanged {
    private final boolean userImageChange;

    public OnUserImageChanged(boolean userImageChange) {
        this.userImageChange = userImageChange;
    }

    public boolean isUserImageChange() {
        return userImageChange;
    }
}
