/*
 * Opens the photos tapp (100500) in the launched main activity, taps its first album and follows
 * the started intent into PhotoAlbumImagesActivity, then selects albums by name through
 * OnSelectAlbumEvent. The serialized Album in the intent extra links the list to the images screen
 * and carries the id, title and image URLs. setUp launches with a launcher intent. tearDown takes
 * the controller through pause, stop and destroy before stopping the host.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An album chosen by id (the photos tapp) or by name opens its images; an unknown one does nothing. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {
    private AppHost host;
    private ActivityController<SlitteActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        controller = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void albumByIdAndByNameShowsItsImages() {
        ShadowActivity activity = shadowOf(controller.get());
        EventBus.getInstance().post(new OnSelectTapEvent(100500, null, OnSelectTapEvent.TapEventType.TAPPID, true));
        host.settle();
        PhotosTapp photos = (PhotosTapp) BaseNavigationManager.getINSTANCE().getCurrentFragment();
        ListView albums = (ListView) photos.getView();
        assertEquals("Summer", albums.getAdapter().getItem(0));
        // performItemClick with a null view still reaches the list's item click listener for
        // position 0.
        albums.performItemClick(null, 0, 0);

        // getNextStartedActivity removes the recorded intent, so each later call sees only newer
        // starts.
        Intent shown = activity.getNextStartedActivity();
        assertEquals(PhotoAlbumImagesActivity.class.getName(), shown.getComponent().getClassName());
        Album album = (Album) shown.getSerializableExtra("INTENT_EXTRA_ALBUM_DATA");
        assertEquals(1, album.getId());
        assertEquals(Arrays.asList(host.backend.getBaseUrl() + "/page/summer-1.jpg", host.backend.getBaseUrl() + "/page/summer-2.jpg"),
                album.getImages());
        // The images screen is built from the same intent that was started, as the system would
        // start it.
        PhotoAlbumImagesActivity images = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, shown).setup().get();
        assertEquals("Summer", images.getTitle().toString());
        ScrollView page = (ScrollView) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        // The scroll view's layout holds one child per image, so the two URLs give two views.
        assertEquals(2, ((LinearLayout) page.getChildAt(0)).getChildCount());

        EventBus.getInstance().post(new OnSelectAlbumEvent("Summer"));
        assertEquals(1, ((Album) activity.getNextStartedActivity().getSerializableExtra("INTENT_EXTRA_ALBUM_DATA")).getId());

        // Neither an unknown name nor the string "2" opens an album, so no further activity is
        // started.
        EventBus.getInstance().post(new OnSelectAlbumEvent("Winter"));
        EventBus.getInstance().post(new OnSelectAlbumEvent("2"));
        assertNull(activity.getNextStartedActivity());
    }
}
