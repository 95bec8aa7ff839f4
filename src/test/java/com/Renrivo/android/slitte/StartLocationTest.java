/*
 * Launches SlitteActivity with a launcher intent and checks that the toolbar title, drawer groups
 * and tapps, bottom menu titles and the first page's URL and header all come from the sample site
 * the backend serves. The single test reads each view straight after launch, with no settle step.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.nlevellist.NLevelItem;

import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the location app from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLocationTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherStartShowsTheSite() {
        SlitteActivity activity = host.launch(SlitteActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();

        // The title sits in the action bar's custom view, not in the action bar's own title.
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);
        assertEquals("Sample Site", title.getText().toString());

        ListView drawer = activity.findViewById(R.id.tabs_listview);
        List<String> groups = new ArrayList<>();
        List<Integer> tapps = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Drawer rows without a tab are group headers and rows with one are tapps; other
            // adapter items are skipped.
            if (item instanceof NLevelItem && ((NLevelItem) item).getTab() == null) {
                groups.add(((NLevelItem) item).getGroup().getName());
            } else if (item instanceof NLevelItem) {
                tapps.add(((NLevelItem) item).getTab().getTappID());
            }
        }
        assertEquals(Arrays.asList("General", "Information"), groups);
        // containsAll lets the drawer hold further tapps in any order.
        assertTrue(tapps.containsAll(Arrays.asList(100100, 100300, 100700, 101000)));
        // Exactly one footer view is attached to the drawer.
        assertEquals(1, drawer.getFooterViewsCount());

        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < bottom.getMenu().size(); i++) {
            items.add(bottom.getMenu().getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Start", "News", "Gallery", "Dates", "Messages"), items);

        // The current fragment is cast to NewURLFragment, so if the start opens another kind of
        // page, the cast throws ClassCastException.
        NewURLFragment page = (NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment();
        ShadowWebView web = shadowOf(page.getWebView());
        assertEquals(host.backend.getBaseUrl() + "/page/start", web.getLastLoadedUrl());
        // The X-mychanys header is sent with the value 1 on this first page load.
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("X-mychanys"));
    }
}
