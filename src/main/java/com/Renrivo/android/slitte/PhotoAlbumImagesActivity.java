/*
 * Builds a vertical, scrolling column of images from a serialized Album extra, with one ImageView
 * per URL, loaded by Glide. The screen closes at once when the extra is missing.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.Renrivo.android.slitte.data.model.Album;
import com.bumptech.glide.Glide;

/**
 * Shows the images of the album passed in "INTENT_EXTRA_ALBUM_DATA", one below the other; titled with its name.
 */
public class PhotoAlbumImagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Album album = (Album) getIntent().getSerializableExtra("INTENT_EXTRA_ALBUM_DATA");
        // Without an album there is nothing to show, so the activity finishes before building any
        // view.
        if (album == null) {
            finish();
            return;
        }
        setTitle(album.getName());
        LinearLayout images = new LinearLayout(this);
        images.setOrientation(LinearLayout.VERTICAL);
        // A null image list still shows the titled screen, only empty.
        if (album.getImages() != null) {
            for (String url : album.getImages()) {
                ImageView image = new ImageView(this);
                // Keeps each image's aspect ratio when it is stretched to full width with
                // wrap-content height.
                image.setAdjustViewBounds(true);
                images.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                Glide.with(this).load(url).into(image);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(images);
        setContentView(scroll);
    }
}
