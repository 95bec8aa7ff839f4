/*
 * Named, numbered group that holds a list of tabs; OnSelectTapEvent joins the lists of all groups,
 * in order, when it resolves a tapp from a string.
 */
package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * A group of tabs in the left menu.
 */
public class TabGroup {

    private int groupId;
    private String name;
    private ArrayList<Tab> tabs;

    public TabGroup() {
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Tab> getTabs() {
        return tabs;
    }
}
