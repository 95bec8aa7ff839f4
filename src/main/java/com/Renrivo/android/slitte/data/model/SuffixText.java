package com.Renrivo.android.slitte.data.model;

/**
 * Text of a tapp's badge suffix.
 */
public class SuffixText {

    private String value;

    public SuffixText() {
    }

    public String getValue() {
        return value;
    }
}
