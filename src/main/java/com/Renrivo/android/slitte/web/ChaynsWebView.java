package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The tapp web view: JavaScript on, the page's bridge as window.chaynsApp (see {@link ChaynsCalls}),
 * pages loaded with the Authorization and X-mychanys headers. NewURLFragment sets the Tab as its tag.
 */
public class ChaynsWebView extends WebView {
    private final ChaynsCalls m_calls = new ChaynsCalls(this);

    /** A read card, while the page is shown: the RFID to its NFC_RFID callback, else the account (null: none found) to NFC_PERSON_ID. */
    private final Object m_cardListener = new Object() {
        @Subscribe
        public void onProCard(OnProCardEvent event) {
            if (isShown()) {
                if (event.getRfid() != null) {
                    m_calls.fire(ChaynsWebViewCallback.NFC_RFID, event.getRfid());
                } else {
                    m_calls.fire(ChaynsWebViewCallback.NFC_PERSON_ID, event.getAccount());
                }
            }
        }
    };

    public ChaynsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(m_calls, "chaynsApp");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                SlitteActivity.getInstance().handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        Map<String, String> headers = new HashMap<>();
        String webToken = LoginManager.getInstance().getWebToken();
        if (webToken != null) {
            headers.put("Authorization", "Bearer " + webToken);
        }
        headers.put("X-mychanys", "" + StaticMethods.getVersionCode(getContext()));
        super.loadUrl(url, headers);
    }

    /** Loads the page again with the headers of now (a login or logout since changes the Authorization header). */
    @Override
    public void reload() {
        if (getUrl() == null) {
            super.reload();
            return;
        }
        loadUrl(getUrl());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(m_cardListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(m_cardListener);
        super.onDetachedFromWindow();
    }

    public IChaynsWebView getChaynsCalls() {
        return m_calls;
    }

    public void checkReload() {
        reload();
    }

    /** The user mode changed: the page is reloaded for it. */
    public void checkAdminReload() {
        reload();
    }

    /** An internal-URL screen opened by the page was closed with this result. */
    public void closeInternalFired(String result) {
        m_calls.fire(ChaynsWebViewCallback.INTERNAL_URL_CLOSE, result);
    }

    /** Recognised texts, or null when recognition was cancelled. */
    public void fireSpeechToTextCallback(ArrayList<String> texts) {
        m_calls.fire(ChaynsWebViewCallback.SPEECH_TO_TEXT, texts);
    }

    public void fireQRCodeResult(String code) {
        m_calls.fire(ChaynsWebViewCallback.QR_CODE, code);
    }

    /** NFC is wanted while the page listens for any NFC result. */
    public boolean isNFCEnabled() {
        return isNFCRecognitionOn() || isNFCRfidCallbackOn() || isNFCPersonIDCallbackOn();
    }

    public boolean isNFCRecognitionOn() {
        return m_calls.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn() {
        return m_calls.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn() {
        return m_calls.hasCallback(ChaynsWebViewCallback.NFC_PERSON_ID);
    }

    /** Sets (null: removes) the page's function that receives Bluetooth results. */
    public void setBluetoothCallbackFunction(String jsFunction) {
        m_calls.registerCallback(ChaynsWebViewCallback.BLUETOOTH.name(), jsFunction);
    }
}
