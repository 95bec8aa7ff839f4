/*
 * Shows an RSS feed as a list of titles. initFragment downloads the tab's URL with OkHttp on a
 * worker thread. loadFeed pulls {title, link} pairs out of the XML, and showItems fills m_listView
 * on the UI thread. Tapping an item opens its link in WebActivity together with its title, and
 * each call reloads the whole feed.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An RSS tapp: the items of the feed at the tab's URL as a list; an item opens its link.
 */
public class RSSTapp extends BaseListFragment {

    /**
     * A single static client serves all instances, so its connection pool and threads are shared
     * across reloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Loads the feed again (on a worker thread) and shows its items. */
    public void initFragment() {
        final Tab tab = getTab();
        // Without a tab or a URL, no request is made and the list stays as it was.
        if (tab == null || tab.getUrl() == null) {
            return;
        }
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                final List<String[]> items = loadFeed(tab.getUrl());
                final Activity activity = getActivity();
                // A failed load (null) or a detached fragment ends here without touching the UI.
                if (items == null || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showItems(items);
                    }
                });
            }
        });
    }

    private void showItems(final List<String[]> items) {
        // Checked again on the UI thread, because the view or the activity can be gone by the time
        // the posted Runnable runs.
        if (m_listView == null || getActivity() == null) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (String[] item : items) {
            titles.add(item[0]);
        }
        m_listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] item = items.get(position);
                // Items without a link do nothing when clicked.
                if (item[1] != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", item[1]);
                    intent.putExtra("INTENT_EXTRA_TITLE", item[0]);
                    startActivity(intent);
                }
            }
        });
    }

    /** The feed's items as {title, link}, or null when it cannot be loaded or read. */
    private static List<String[]> loadFeed(String url) {
        // try-with-resources closes the response, and with it the body, on every path, including
        // early returns and exceptions.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            // The whole body is read into one string; body().string() can be consumed only once.
            parser.setInput(new StringReader(response.body().string()));
            List<String[]> items = new ArrayList<>();
            String[] item = null;
            // Walks the parser events until END_DOCUMENT. item is non-null only between an item
            // start tag and its end tag, so the channel's own title and link elements are ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equalsIgnoreCase(name)) {
                        item = new String[2];
                    } else if (item != null && "title".equalsIgnoreCase(name)) {
                        // nextText moves the parser to the matching end tag, so the loop's next()
                        // continues after the element; a second title inside the same item
                        // overwrites the first.
                        item[0] = parser.nextText().trim();
                    } else if (item != null && "link".equalsIgnoreCase(name)) {
                        item[1] = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equalsIgnoreCase(parser.getName()) && item != null) {
                    // An item is added only when its end tag is seen, so a document cut off
                    // mid-item loses that unfinished item.
                    items.add(item);
                    item = null;
                }
            }
            return items;
        } catch (Exception e) {
            // Network, XML and runtime errors all end in null, so the caller shows nothing.
            e.printStackTrace();
            return null;
        }
    }
}
