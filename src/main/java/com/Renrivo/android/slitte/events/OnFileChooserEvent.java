/*
 * Immutable event that pairs a WebView ValueCallback<Uri> with an image Uri. A receiver can hand a
 * Uri back through the callback's onReceiveValue.
 */
package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

public class OnFileChooserEvent {
    private final ValueCallback<Uri> uploadMessage;
    private final Uri imageUri;

    public OnFileChooserEvent(ValueCallback<Uri> uploadMessage, Uri imageUri) {
        this.uploadMessage = uploadMessage;
        this.imageUri = imageUri;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
