/*
 * Serializable album record with a numeric id, a name and a list of image strings. PhotosTapp
 * parses arrays of it with Gson, shows the names and posts the id of the one chosen.
 */
package com.Renrivo.android.slitte.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A photo album of the site.
 */
public class Album implements Serializable {

    private long id;
    private String name;
    private List<String> images;

    public Album() {
    }

    public Album(long id, String name, List<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }
}
