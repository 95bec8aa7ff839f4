package com.Renrivo.android.slitte.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls object of a ChaynsWebView. The page registers its JS functions per key through
 * {@link #registerCallback}; a value is delivered by calling that function with the value as JSON.
 */
public class ChaynsCalls implements IChaynsWebView {
    private final WebView m_webView;
    private final Map<ChaynsWebViewCallback, String> m_callbacks = new ConcurrentHashMap<>();
    private ArrayList<String> m_fbPermissions;
    private boolean m_bluetoothScan;

    ChaynsCalls(WebView webView) {
        m_webView = webView;
    }

    /** Called by the page (window.chaynsApp): stores its function for the key, null removes it. */
    @JavascriptInterface
    public void registerCallback(String key, String jsFunction) {
        ChaynsWebViewCallback callbackKey = ChaynsWebViewCallback.valueOf(key);
        if (jsFunction == null) {
            m_callbacks.remove(callbackKey);
        } else {
            m_callbacks.put(callbackKey, jsFunction);
        }
    }

    @Override
    public boolean hasCallback(ChaynsWebViewCallback key) {
        return m_callbacks.containsKey(key);
    }

    @Override
    public Callback<Object> getCallback(ChaynsWebViewCallback key) {
        String function = m_callbacks.get(key);
        if (function == null) {
            return null;
        }
        return value -> {
            String json = value instanceof PaymentData ? ((PaymentData) value).toJson() : new Gson().toJson(value);
            String js = function + "(" + json + ");";
            if (Looper.myLooper() == Looper.getMainLooper()) {
                m_webView.evaluateJavascript(js, null);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> m_webView.evaluateJavascript(js, null));
            }
        };
    }

    @Override
    public void removeCallback(ChaynsWebViewCallback key) {
        m_callbacks.remove(key);
    }

    /** Delivers the value to the page's callback for the key, if it registered one. */
    void fire(ChaynsWebViewCallback key, Object value) {
        Callback<Object> callback = getCallback(key);
        if (callback != null) {
            callback.callback(value);
        }
    }

    /** The tapp was left. */
    @Override
    public void tappVisibilityChanged() {
        fire(ChaynsWebViewCallback.VISIBILITY_CHANGE, "onBlur");
    }

    @Override
    public void tappVisibilityChanged(String state) {
        fire(ChaynsWebViewCallback.VISIBILITY_CHANGE, state);
    }

    /** Live location is on while the page listens for it. */
    @Override
    public boolean isGPSScanning() {
        return hasCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }

    @Override
    public void stopLiveGeoLocation() {
        removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }

    @Override
    public void enableBluetoothScan(boolean enable) {
        m_bluetoothScan = enable;
    }

    @Override
    public void setFBPermissions(ArrayList<String> permissions) {
        m_fbPermissions = permissions;
    }

    /** No page sets upload options through this bridge. */
    @Override
    public UploadImageCall.Options getImageOptions() {
        return null;
    }

    /** No page sets an upload server through this bridge. */
    @Override
    public String getFileUploadServerUrl() {
        return null;
    }

    /** Milliseconds between the recognition service's checks. */
    @Override
    public int getNFCRecognitionInterval() {
        return 1000;
    }

    @Override
    public boolean getNFCRecognitionVibrate() {
        return true;
    }
}
