/*
 * Checks how the main page's file input is answered: the chooser is opened only after camera and
 * storage permission are asked one at a time. The chooser holds a content picker for the accepted
 * types and a camera capture intent with a file output. Each answer, a photo, a picked file, a
 * denial, a cancel or a newer chooser, ends up in picked through the callback passed to the chrome
 * client. WebTestBase supplies the launched activity, the current page and idling.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A page's file input opens the chooser (camera and content) after the permissions; the pick goes back to the page. */
public class FileUploadTest extends WebTestBase {
    /**
     * Android's permission request intent lists the asked permission names under this extra; the
     * results come back in a parallel int array.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * One entry per answer to the page; null stands for "nothing chosen".
     */
    private final List<Uri[]> picked = new ArrayList<>();

    @Test
    public void pageGetsThePickedFileOrPhoto() {
        SlitteActivity a = main.get();
        // A handler for ACTION_IMAGE_CAPTURE is registered so that the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        choose("image/*");
        // Permissions are asked in this order, each in its own request, and each is granted before
        // its result is delivered.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
            assertArrayEquals(new String[]{permission}, asked.getStringArrayExtra(NAMES));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            shadowOf(a).receiveResult(asked, RESULT_OK, new Intent().putExtra(NAMES, new String[]{permission})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // Only after both grants is the chooser started, under INPUT_FILE_REQUEST_CODE.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SlitteActivity.INPUT_FILE_REQUEST_CODE, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Intent photo = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String photoPath = photo.getStringExtra("PhotoPath");
        // The camera writes to EXTRA_OUTPUT and the activity remembers PhotoPath; both must name
        // the same file.
        assertEquals(output.getPath(), Uri.parse(photoPath).getPath());

        // RESULT_OK with no data means the camera was used, so the page gets the photo path.
        shadowOf(a).receiveResult(chooser.intent, RESULT_OK, null);
        choose("image/*");
        // Permissions are already granted, so the second choose opens the chooser directly and a
        // picked content URI is returned as is.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().setData(Uri.parse("content://media/picked/1")));
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[]{Uri.parse(photoPath)}, picked.get(0));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/picked/1")}, picked.get(1));
    }

    @Test
    public void acceptTypesCancelAndAnEarlierChooser() {
        SlitteActivity a = main.get();
        // a denied permission answers the page with nothing
        choose("image/*");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, new Intent().putExtra(NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(1, picked.size());
        assertNull(picked.remove(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This chooser is left open and is answered by the next choose call.
        choose("image/*");
        choose("application/pdf", "", "text/plain");
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // "application/pdf", "" and "text/plain" become "application/pdf|text/plain".
        assertEquals("application/pdf|text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, RESULT_CANCELED, null);
        assertEquals(2, picked.size());
        assertNull(picked.get(1));
    }

    /** The page's file input asks the web view's chrome client for a chooser. */
    private void choose(final String... acceptTypes) {
        WebView web = currentPage();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return acceptTypes; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        idle();
    }
}
