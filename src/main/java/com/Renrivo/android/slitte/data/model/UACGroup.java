package com.Renrivo.android.slitte.data.model;

/**
 * A user access group of the site (group 1 = admins).
 */
public class UACGroup {

    private int groupID;
    private boolean active;

    public UACGroup() {
    }

    public int getGroupID() {
        return groupID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
