/*
 * Drives the chayns flavour's start screen. setUp clears shared statics with Ui.reset, then
 * creates an AppHost and launches from the launcher intent; tearDown resets again before stopping
 * the host. bar() reads the custom bottom bar as tapp-id strings, tap() clicks an item and
 * settles, and panel() finds the More panel, so the tests compare whole lists of what is shown
 * after each step.
 */
package com.Renrivo.android.slitte;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.components.MoreBottomTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chayns app's start with its fixed bottom tabs and More panel; both bars, the panel, back. */
@RunWith(RobolectricTestRunner.class)
public class StartChaynsTest {
    private AppHost host;
    private SlitteActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes before launch, so an activity or tapp left from an earlier test cannot react
        // to this test's events.
        Ui.reset();
        host = new AppHost();
        activity = Ui.start(host);
    }

    @After
    public void tearDown() {
        Ui.reset();
        host.stop();
    }

    /** The custom bar's items by tapp id (More: its name), "*" after the highlighted one. */
    private List<String> bar() {
        List<String> items = new ArrayList<>();
        for (CustomBottomNavigationMenuItem item : Ui.find(activity.findViewById(R.id.rlBottomNavigationView), CustomBottomNavigationMenuItem.class)) {
            View circle = item.findViewById(R.id.bnv_menuitem_bg);
            // An item with no tab is More, and the star is added only while its highlight circle
            // is shown, so the start reads 100100*, 251441, 250359, 250357, More.
            items.add((item.getTab() == null ? "More" : "" + item.getTab().getTappID()) + (circle != null && circle.isShown() ? "*" : ""));
        }
        return items;
    }

    private void tap(int index) {
        View item = Ui.find(activity.findViewById(R.id.rlBottomNavigationView), CustomBottomNavigationMenuItem.class).get(index);
        ((ViewGroup) item).getChildAt(0).performClick();
        Ui.settle(host);
    }

    private ViewGroup panel() {
        // Takes the first MoreBottomTabs inside rlMainContent; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        return Ui.find(activity.findViewById(R.id.rlMainContent), MoreBottomTabs.class).get(0);
    }

    @Test
    public void startShowsTheFixedTabsAndMorePanel() {
        assertNotNull(activity.findViewById(R.id.statusBarOverlay));
        assertEquals(Arrays.asList("100100*", "251441", "250359", "250357", "More"), bar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tbSettingsGear).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vvBackground));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The background video is the raw start_login_background resource of the app's package.
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.start_login_background, video.getVideoURIString());

        // the window keeps its size, the page stays above the keyboard until it closes
        Ui.keyboard(activity, 220);
        // Ui.keyboard already ran one pass, but while the keyboard is open each pass asks for
        // another, so one more pass is run before the bar and margin are read.
        Ui.layoutPass(activity);
        // With a 220 px keyboard the bar is gone and the page's bottom margin equals the keyboard
        // height; once it closes, the bar is back and the margin is bottom_navigation_height.
        assertEquals(Arrays.asList(View.GONE, 220), Ui.barAndMargin(activity));
        Ui.keyboard(activity, 0);
        assertEquals(Arrays.asList(View.VISIBLE, activity.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height)), Ui.barAndMargin(activity));

        assertEquals(View.GONE, panel().getVisibility());
        // Index 4 is the More item, and tapping it opens the panel.
        tap(4);
        assertEquals(View.VISIBLE, panel().getVisibility());
        List<String> entries = new ArrayList<>();
        ViewGroup panel = panel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each panel row's second child holds its label.
            entries.add(((TextView) ((ViewGroup) panel.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // the first entry has no text and selects the ID tapp (-2) as the second does
        assertEquals(Arrays.asList("", "ID", "Sites nearby", "Create site", "Settings"), entries);
    }

    @Test
    public void selectingFromBothBarsAndTheMorePanelThenBack() {
        // Index 2 is tapp 250359, which loads /page/gallery and moves the star there.
        tap(2);
        assertEquals("/page/gallery", Ui.shownPage());
        assertEquals(Arrays.asList("100100", "251441", "250359*", "250357", "More"), bar());
        // Two taps on More open and then close the panel; the third opens it again for the row
        // click.
        tap(4);
        tap(4);
        assertEquals(View.GONE, panel().getVisibility());
        tap(4);
        // Row 2 is Sites nearby: it loads /page/near-sites, closes the panel and stars More.
        panel().getChildAt(2).performClick();
        Ui.settle(host);
        assertEquals("/page/near-sites", Ui.shownPage());
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals("More*", bar().get(4));

        View bottom = activity.findViewById(R.id.bottom_navigation);
        // In the standard bar, item id 4 is More and the other ids are tapp ids; its clicks toggle
        // the panel and select 251441 as the custom bar does.
        bottom.findViewById(4).performClick();
        assertEquals(View.VISIBLE, panel().getVisibility());
        bottom.findViewById(4).performClick();
        assertEquals(View.GONE, panel().getVisibility());
        bottom.findViewById(251441).performClick();
        Ui.settle(host);
        assertEquals("/page/news", Ui.shownPage());
        assertEquals("251441*", bar().get(1));

        // Back walks the selection history newest first; the fourth back, pressed on start, keeps
        // /page/start shown and moves the task to the back instead.
        for (String page : new String[]{"/page/near-sites", "/page/gallery", "/page/start", "/page/start"}) {
            activity.onBackPressed();
            Ui.settle(host);
            assertEquals(page, Ui.shownPage());
        }
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
