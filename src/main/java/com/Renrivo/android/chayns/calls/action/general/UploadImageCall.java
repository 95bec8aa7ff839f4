package com.Renrivo.android.chayns.calls.action.general;

public class UploadImageCall {
    /** Options of an image upload requested by a page. */
    public static class Options {
    }
}
