package com.Renrivo.android.slitte.web;

import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/** The calls object of a web view: the JS callbacks its page registered and the bridge state. */
public interface IChaynsWebView {
    void tappVisibilityChanged();

    void tappVisibilityChanged(String state);

    boolean isGPSScanning();

    void stopLiveGeoLocation();

    boolean hasCallback(ChaynsWebViewCallback key);

    /** The page's callback for the key (null when none is registered). */
    Callback<Object> getCallback(ChaynsWebViewCallback key);

    void removeCallback(ChaynsWebViewCallback key);

    void enableBluetoothScan(boolean enable);

    void setFBPermissions(ArrayList<String> permissions);

    UploadImageCall.Options getImageOptions();

    String getFileUploadServerUrl();

    int getNFCRecognitionInterval();

    boolean getNFCRecognitionVibrate();

    /** Implemented by the main activity: the ad container asks it to move the FAB and snackbars. */
    interface AdContainerListener {
        void recalculateFABMargin();

        View getSnackbarContainer();
    }

    /** Implemented by pages (fragments) that show a FAB. */
    interface CallBridge {
        int getFABMargin();
    }
}
