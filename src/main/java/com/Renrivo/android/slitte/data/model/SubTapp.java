/*
 * Tab variant that also carries the ids of its parent tapps and a button text; Tab.isSubTapp
 * returns true for it.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

import java.util.List;

/**
 * A tapp nested under parent tapp(s); opened in WebActivity.
 */
public class SubTapp extends Tab {

    private List<Integer> parentTappID;
    private String buttonText;

    public SubTapp() {
    }

    public List<Integer> getParentTappID() {
        return parentTappID;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * Its own CREATOR makes unparcelling rebuild a SubTapp, not a plain Tab, because
     * readFromParcel parses the JSON into this class and so keeps parentTappID and buttonText.
     */
    public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>() {
        @Override
        public SubTapp createFromParcel(Parcel in) {
            return readFromParcel(in, SubTapp.class);
        }

        @Override
        public SubTapp[] newArray(int size) {
            return new SubTapp[size];
        }
    };
}
