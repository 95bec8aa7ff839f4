/*
 * Lists the site's photo albums by name. initFragment fetches the album JSON off the main thread,
 * parses it with Gson and hands the array to showAlbums on the UI thread. A click posts the chosen
 * album's id as an OnSelectAlbumEvent. Results that arrive while m_listView or the activity is
 * missing are dropped.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A photos tapp: the site's albums as a list; choosing one posts OnSelectAlbumEvent with its id.
 */
public class PhotosTapp extends BaseListFragment {

    /** Loads the albums again (on a worker thread) and shows them. */
    public void initFragment() {
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                // The request path is /site/{siteId}/albums. A null answer skips parsing and
                // leaves the list as it was.
                String json = new SlitteDataConnector().request("GET", "/site/" + SlitteApp.getSiteID() + "/albums", null);
                final Album[] albums = json != null ? new Gson().fromJson(json, Album[].class) : null;
                // The fragment may have been detached during the request; getActivity is then null
                // and the result is discarded.
                final Activity activity = getActivity();
                if (albums == null || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbums(albums);
                    }
                });
            }
        });
    }

    private void showAlbums(final Album[] albums) {
        // Checked again on the UI thread, because the view or the activity can go away between
        // posting the Runnable and running it.
        if (m_listView == null || getActivity() == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getName());
        }
        // Each call replaces the adapter, so calling initFragment again shows a fresh list instead
        // of appending to the old one.
        m_listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the names were built from, so it maps directly
                // to the album; for example, a click on the third row posts the id of albums[2].
                EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(albums[position].getId())));
            }
        });
    }
}
