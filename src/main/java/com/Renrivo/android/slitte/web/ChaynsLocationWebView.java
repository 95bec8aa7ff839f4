package com.Renrivo.android.slitte.web;

import android.content.Context;

/** Web view of an external site shown over the first tapp. */
public class ChaynsLocationWebView extends ChaynsWebView {
    public ChaynsLocationWebView(Context context) {
        super(context);
    }
}
