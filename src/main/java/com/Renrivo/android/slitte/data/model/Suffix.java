package com.Renrivo.android.slitte.data.model;

/**
 * A tapp's badge suffix; type 1 = badge.
 */
public class Suffix {

    private SuffixText text;
    private Integer type;

    public Suffix() {
    }

    public SuffixText getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }
}
