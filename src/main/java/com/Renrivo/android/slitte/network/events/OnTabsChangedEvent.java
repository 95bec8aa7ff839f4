package com.Renrivo.android.slitte.network.events;

/** The tabs were reloaded; tappName/forceCloseDrawer/forceShowDrawer stay unset (null/false) with this constructor. */
public class OnTabsChangedEvent {
    private final boolean onlyLeftMenuChange;
    private String tappName;
    private boolean forceCloseDrawer;
    private boolean forceShowDrawer;

    public OnTabsChangedEvent(boolean onlyLeftMenuChange) {
        this.onlyLeftMenuChange = onlyLeftMenuChange;
    }

    public boolean isOnlyLeftMenuChange() {
        return onlyLeftMenuChange;
    }

    public String getTappName() {
        return tappName;
    }

    public boolean forceCloseDrawer() {
        return forceCloseDrawer;
    }

    public boolean forceShowDrawer() {
        return forceShowDrawer;
    }
}
