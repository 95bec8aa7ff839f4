/*
 * Checks how activity results reach the web page that opened a screen: each result is delivered to
 * the activity, and the script the page then ran is read back. main, host, currentPage, register
 * and idle come from WebTestBase. pageGetsResults runs for both the main activity and WebActivity
 * and covers close, speech, QR and Google Pay results along with their cancel cases.
 * mainScreenResults adds the file chooser and location results, which answer Java callbacks that
 * record into one list instead of running scripts.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.webkit.WebView;

import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.wallet.TestPayment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Results of the screens a page opened reach that page (or the callback that asked), null on cancel, once. */
public class PageResultsTest extends WebTestBase {
    @Test
    public void mainScreenResults() {
        SlitteActivity a = main.get();
        WebView web = currentPage();
        pageGetsResults(a, web);
        register(web, "SUMUP_PAYMENT", "onSumUp");
        // With a SUMUP_PAYMENT callback registered, request code 32000 still runs no script on
        // this screen, so the page keeps "-".
        assertEquals("-", result(a, web, 32000, RESULT_OK, new Intent()));

        List<Object> got = new ArrayList<>();
        Uri photo = Uri.parse("file:///photo.jpg");
        // The chooser callback gets the photo Uri on OK and null on cancel, one answer per posted
        // event.
        for (int resultCode : new int[]{RESULT_OK, RESULT_CANCELED}) {
            EventBus.getInstance().post(new OnFileChooserEvent(got::add, photo));
            a.onActivityResult(4, resultCode, null);
        }
        // A cancelled speech result (684) also answers the pending chooser with null. The later OK
        // for request code 4 adds nothing, since each callback answers only once.
        EventBus.getInstance().post(new OnFileChooserEvent(got::add, photo));
        a.onActivityResult(684, RESULT_CANCELED, null);
        a.onActivityResult(4, RESULT_OK, null);

        // Location request 5 adds nothing while the permission is missing. After the permission is
        // granted, the callback gets allow true and retain false. Once a site view exists, retain
        // becomes true.
        a.geoLocationString = "http://page";
        a.geoLocationCallback = (origin, allow, retain) -> got.add(origin + " " + allow + " " + retain);
        a.onActivityResult(5, RESULT_OK, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onActivityResult(5, RESULT_OK, null);
        Bundle site = new Bundle();
        site.putString("INTENT_EXTRA_URL_EXTERN", host.backend.getBaseUrl() + "/page/site");
        a.createChaynsSiteView(site);
        host.settle();
        a.onActivityResult(5, RESULT_OK, null);
        assertEquals(Arrays.asList(photo, null, null, "http://page true false", "http://page true true"), got);
    }

    @Test
    public void webScreenResults() {
        Intent extern = new Intent(main.get(), WebActivity.class).putExtra("INTENT_EXTRA_URL_EXTERN", host.backend.getBaseUrl() + "/page/extern");
        WebActivity screen = host.launch(WebActivity.class, extern).get();
        pageGetsResults(screen, screen.m_urlFragment.getWebView());
    }

    private void pageGetsResults(Activity to, WebView web) {
        register(web, "INTERNAL_URL_CLOSE", "onClose", "SPEECH_TO_TEXT", "onSpeech", "QR_CODE", "onQr", "GOOGLEPAY_PAYMENT_REQUEST", "onPay");
        // The string in BUNDLE_RESULT_OBJECT is passed, quoted, as the close callback's argument.
        assertEquals("onClose(\"closed\");", result(to, web, ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT, RESULT_OK,
                new Intent().putExtra("BUNDLE_RESULT_OBJECT", "closed")));
        // Speech results are passed as a JSON array of strings; a cancel passes null.
        assertEquals("onSpeech([\"hello\"]);", result(to, web, 684, RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello")))));
        assertEquals("onSpeech(null);", result(to, web, 684, RESULT_CANCELED, null));
        int qr = QRScannerActivity.REQUEST_IMAGE_CAPTURE;
        // The QR scanner answers with its own request code as the result code, not RESULT_OK.
        assertEquals("onQr(\"QR-1\");", result(to, web, qr, qr, new Intent().putExtra(QRScannerActivity.INTENT_QR_CODE_RESULT, "QR-1")));
        assertEquals("onQr(null);", result(to, web, qr, RESULT_CANCELED, null));
        // Google Pay passes null unless TestPayment holds paid data. The finally block clears that
        // data so it cannot reach later checks.
        assertEquals("onPay(null);", result(to, web, 31245, RESULT_OK, new Intent()));
        assertEquals("onPay(null);", result(to, web, 31245, RESULT_CANCELED, null));
        TestPayment.setPaid("{\"paid\":true}");
        try {
            assertEquals("onPay({\"paid\":true});", result(to, web, 31245, RESULT_OK, new Intent()));
        } finally {
            TestPayment.setPaid(null);
        }
    }

    /** Delivers the result and returns the script it ran in the page ("-" when none). */
    private static String result(Activity to, WebView web, int requestCode, int resultCode, Intent data) {
        // Evaluating "-" first marks the page, so a result that runs no script leaves "-" as the
        // last evaluated script.
        web.evaluateJavascript("-", null);
        shadowOf(to).callOnActivityResult(requestCode, resultCode, data);
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
