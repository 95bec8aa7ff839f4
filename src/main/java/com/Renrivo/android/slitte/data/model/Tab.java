/*
 * Model of one tapp as parsed from JSON, plus four transient UI state flags. Parcelling writes the
 * Gson JSON of the persistent fields and then the four flags as ints, and readFromParcel reads
 * them back in the same order. SubTapp reuses readFromParcel with its own class so that the
 * subtype survives the round trip.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.google.gson.Gson;

/**
 * One tapp (tab) of the site. Parcelled as its Gson JSON plus the transient flags.
 */
public class Tab implements Parcelable {

    /**
     * One Gson instance serves Tab and SubTapp in both directions of parcelling; Gson instances
     * are thread-safe.
     */
    static final Gson GSON = new Gson();

    private int tappID;
    private String name;
    private String text;
    private String url;
    private String icon;
    private String iconUrl;
    private String iconBase64;
    private Suffix suffix;
    private LayoutOptions layoutOptions;
    private boolean hideTitleImage;
    private boolean chaynsIdTapp;
    private boolean requiresLogin;
    private String type;
    private SubTapp subTapp;

    /**
     * Marked transient so Gson's JSON leaves them out; they never come from the server, and
     * writeToParcel carries them separately.
     */
    private transient boolean injectHeader;
    private transient boolean urlLoaded;
    private transient boolean loadOnFirstShow;
    private transient boolean selected;

    public Tab() {
    }

    public int getTappID() {
        return tappID;
    }

    public void setTappID(int tappID) {
        this.tappID = tappID;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public Suffix getSuffix() {
        return suffix;
    }

    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    public boolean isHideTitleImage() {
        return hideTitleImage;
    }

    public boolean isChaynsIdTapp() {
        return chaynsIdTapp;
    }

    /**
     * Decided by the runtime class, not by any JSON field, so the answer depends on which CREATOR
     * rebuilt the object.
     */
    public boolean isSubTapp() {
        return this instanceof SubTapp;
    }

    public boolean isRequiresLogin() {
        return requiresLogin;
    }

    /** null or "url" = web tapp, "rss", "photos". */
    public String getType() {
        return type;
    }

    public SubTapp getSubTapp() {
        return subTapp;
    }

    public boolean isInjectHeader() {
        return injectHeader;
    }

    public void setInjectHeader(boolean injectHeader) {
        this.injectHeader = injectHeader;
    }

    public boolean isUrlLoaded() {
        return urlLoaded;
    }

    public void setUrlLoaded(boolean urlLoaded) {
        this.urlLoaded = urlLoaded;
    }

    public boolean isLoadOnFirstShow() {
        return loadOnFirstShow;
    }

    public void setLoadOnFirstShow(boolean loadOnFirstShow) {
        this.loadOnFirstShow = loadOnFirstShow;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is JSON, injectHeader, urlLoaded, loadOnFirstShow, selected; readFromParcel
        // reads in exactly this order, so both methods must change together.
        dest.writeString(GSON.toJson(this));
        dest.writeInt(injectHeader ? 1 : 0);
        dest.writeInt(urlLoaded ? 1 : 0);
        dest.writeInt(loadOnFirstShow ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    static <T extends Tab> T readFromParcel(Parcel in, Class<T> type) {
        // Gson builds an instance of the requested class, so SubTapp's extra fields are restored
        // when type is SubTapp.class. A nested subTapp comes back with its transient flags false.
        T result = GSON.fromJson(in.readString(), type);
        // Private Tab fields cannot be reached through the type variable T, so the result is
        // accessed as a Tab.
        Tab tab = result;
        // Each flag was written as 1 or 0, and any other value reads as false.
        tab.injectHeader = in.readInt() == 1;
        tab.urlLoaded = in.readInt() == 1;
        tab.loadOnFirstShow = in.readInt() == 1;
        tab.selected = in.readInt() == 1;
        return result;
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return readFromParcel(in, Tab.class);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
