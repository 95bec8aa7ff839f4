/*
 * Robolectric tests that drive the main activity through its right-hand drawer, bottom navigation
 * bar, footer links and back key, then check which page path is shown and which bottom item
 * carries the selection mark. Each test begins with Ui.reset and a new AppHost from setUp.
 * tearDown resets again, stops the host and stops any site a test served. select posts an event on
 * the shared EventBus, so the lookups and the links share one path. Two tests change the served
 * site data before the activity starts, so that badges, icons, colors and dark mode can be checked
 * against known input.
 */
package com.Renrivo.android.slitte;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.backend.BackendStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location app's menu, bottom bar, footer and back, the rules the selection and the bottom bar follow, and its look. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Base64 icon that is set as iconBase64 on tab 100100. The bottom-bar test expects its decoded
     * bitmap to be 3 pixels wide, which shows the base64 icon won over that tab's iconUrl.
     */
    private static final String PNG_3X2 = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
    private AppHost host;
    /**
     * Assigned only by tests that serve changed data. tearDown stops it only when it is non-null,
     * so tests that never serve can leave it unset.
     */
    private BackendStandIn site;

    @Before
    public void setUp() throws Exception {
        Ui.reset();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        Ui.reset();
        host.stop();
        if (site != null) {
            site.stop();
        }
    }

    /**
     * The page argument is the full expected path including any query. For example, a NAME event
     * for "imprint" with "a=1" must end on "/page/imprint?a=1".
     */
    private void select(Object event, String page) {
        EventBus.getInstance().post(event);
        Ui.settle(host);
        assertEquals(page, Ui.shownPage());
    }

    @Test
    public void selectingTappsAndGoingBack() {
        SlitteActivity activity = Ui.start(host);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Tapping the toolbar title opens the drawer on the right edge. Choosing menu row 100700
        // then closes it and shows the about page.
        activity.findViewById(R.id.tvToolbarTitle).performClick();
        Ui.frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        Ui.tapMenuRow(activity, 100700);
        Ui.settle(host);
        Ui.frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("/page/about", Ui.shownPage());
        // In the expected labels, the asterisk follows the selected tapp: here it is on About us,
        // and after the tap below it is on News.
        assertEquals(Arrays.asList("Start", "News", "Gallery", "Dates", "About us*"), Ui.bottomItems(activity));

        // The bottom items use their tapp ids as view ids, so 251441 can be found and clicked
        // directly inside the bar.
        activity.findViewById(R.id.bottom_navigation).findViewById(251441).performClick();
        Ui.settle(host);
        assertEquals("/page/news", Ui.shownPage());
        assertEquals(Arrays.asList("Start", "News*", "Gallery", "Dates", "About us"), Ui.bottomItems(activity));
        // Imprint and then Privacy are opened from the footer. Only the last is checked, and the
        // fifth bottom slot now reads Privacy instead of About us.
        for (int footer : new int[]{R.id.tvImprint, R.id.tvPrivacy}) {
            activity.findViewById(footer).performClick();
            Ui.settle(host);
        }
        assertEquals("/page/privacy?section=privacy", Ui.shownPage());
        assertEquals("Privacy*", Ui.bottomItems(activity).get(4));

        // Back walks the history in reverse order (imprint, news, about, start), and each page
        // keeps the query string it was opened with.
        for (String page : new String[]{"/page/imprint?section=imprint", "/page/news", "/page/about", "/page/start"}) {
            activity.onBackPressed();
            Ui.settle(host);
            assertEquals(page, Ui.shownPage());
        }
        // With only the start page left, back moves the task to the background.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void menuLookupsAndSelectionByNameTextOrPosition() {
        NLevelAdapter menu = Ui.menu(Ui.start(host));
        // positions run over all groups in menu order; normal tapps leave out the ID (-2) and login (-500) entries
        assertEquals(-2, menu.getTappByPosition(10, false).getTapp().getTappID());
        // The boolean changes which entries are counted. The same position 10 gives the ID entry
        // (-2) with false and tapp 100700 with true.
        assertEquals(100700, menu.getTappByPosition(10, true).getTapp().getTappID());
        assertEquals(100900, menu.getTappByName("imprint").getTapp().getTappID());
        assertEquals(394940, menu.getTappByShowName("sites NEARBY").getTapp().getTappID());
        assertEquals(200100, menu.getTappByTappId(200100).getTapp().getTappID());
        // getFirstTapp(2) gives 100700, and even 999 still yields a tapp, 100100, rather than
        // nothing.
        assertEquals(100700, menu.getFirstTapp(2).getTapp().getTappID());
        assertEquals(100100, menu.getFirstTapp(999).getTapp().getTappID());

        // what links and intents post selects the tapp these lookups find
        select(new OnSelectTapEvent("10", null, OnSelectTapEvent.TapEventType.POSITION), "/page/about");
        select(new OnSelectTapEvent("imprint", "a=1", OnSelectTapEvent.TapEventType.NAME), "/page/imprint?a=1");
        select(new OnSelectTapEvent("sites NEARBY", null, OnSelectTapEvent.TapEventType.TEXT), "/page/near-sites");
        // A select without a TapEventType, given "9" and false, is expected to open the
        // create-site page.
        select(new OnSelectTapEvent("9", null, false), "/page/create-site");
    }

    @Test
    public void bottomBarBadgesIconsAndTheLastPlace() throws Exception {
        // Rewrites the served data before the activity starts. Every tab past the third in the
        // first group is moved to the second group, which leaves the bar with only Start, News and
        // Gallery.
        site = Ui.serve(data -> {
            JsonArray general = data.getAsJsonArray("tabs").get(0).getAsJsonObject().getAsJsonArray("tabs");
            while (general.size() > 3) {
                data.getAsJsonArray("tabs").get(1).getAsJsonObject().getAsJsonArray("tabs").add(general.remove(3));
            }
            // Each row is tab id, suffix type and suffix text. Of the three bar tabs, only 100100
            // has type 1 with text, so only it gets the badge "7". 251441 has type 2, 250359 has
            // type 1 with empty text, and 100900 only appears later.
            String[][] suffixes = {{"100100", "1", "7"}, {"251441", "2", "5"}, {"250359", "1", ""}, {"100900", "1", "1"}};
            for (String[] s : suffixes) {
                // JsonParser.parseString accepts this lenient form with unquoted keys and
                // single-quoted strings.
                Ui.tab(data, Integer.parseInt(s[0])).add("suffix", JsonParser.parseString("{type:" + s[1] + ",text:{value:'" + s[2] + "'}}"));
            }
            // Tab 100100 gets both a base64 icon and a URL. The request log below shows that its
            // URL was never fetched, while the News URL was.
            Ui.tab(data, 100100).addProperty("iconBase64", PNG_3X2);
            Ui.tab(data, 100100).addProperty("iconUrl", "http://localhost:8089/page/start-icon.png");
            Ui.tab(data, 251441).addProperty("iconUrl", "http://localhost:8089/page/news-icon.png");
        });
        SlitteActivity activity = Ui.start(host);
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertEquals(Arrays.asList("Start*", "News", "Gallery"), Ui.bottomItems(activity));
        // a badge only for suffix type 1 with text
        assertEquals(Arrays.asList("7", null, null), Arrays.asList(badge(bottom, 100100), badge(bottom, 251441), badge(bottom, 250359)));
        // icon: base64 before URL before the font
        View icon = bottom.findViewById(100100).findViewById(R.id.rlMenuItem);
        assertEquals(3, ((BitmapDrawable) ((ImageView) icon.findViewById(R.id.menuItemIcon)).getDrawable()).getBitmap().getWidth());
        assertFalse(site.requests().contains("GET /page/start-icon.png"));
        assertTrue(site.requests().contains("GET /page/news-icon.png"));
        // News shows its URL icon inside rlMenuItem. Gallery, which has neither a base64 icon nor
        // a URL, has no rlMenuItem view at all.
        assertEquals(View.VISIBLE, bottom.findViewById(251441).findViewById(R.id.rlMenuItem).getVisibility());
        assertNull(bottom.findViewById(250359).findViewById(R.id.rlMenuItem));

        // a tapp from the menu is added behind the fixed tabs, then replaces the last place
        select(new OnSelectTapEvent(true, 100700, null, OnSelectTapEvent.TapEventType.TAPPID, true), "/page/about");
        assertEquals(Arrays.asList("Start", "News", "Gallery", "About us*"), Ui.bottomItems(activity));
        select(new OnSelectTapEvent(true, 100900, null, OnSelectTapEvent.TapEventType.TAPPID, true), "/page/imprint");
        assertEquals(Arrays.asList("Start", "News", "Gallery", "Imprint*"), Ui.bottomItems(activity));
        // The last place keeps the view id of the first tapp put there (100700) while it shows
        // Imprint, and it carries Imprint's suffix text "1" as its badge.
        assertEquals("1", badge(bottom, 100700));
    }

    @Test
    public void lookFollowsTheSiteAndTheDarkModeTestPreference() throws Exception {
        // The site color and the expected dark ColorManager use the same value, so the expected
        // colors come from the class the app itself uses.
        site = Ui.serve(data -> data.getAsJsonObject("settings").addProperty("color", "#E53935"));
        // Set before the activity starts, so the preference is already in place when the look is
        // first applied.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_DARK_MODE_TEST", true);
        SlitteActivity activity = Ui.start(host);
        ColorManager dark = new ColorManager(Color.parseColor("#E53935"), ColorManager.MODE.DARK);
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        View bar = activity.findViewById(R.id.rlBottomNavigationView);

        assertEquals(Color.parseColor("#FAFAFA"), color(activity.findViewById(R.id.rlMainContent)));
        // An alpha of 0.8 of 255 rounds to 204, laid over F9 for red, green and blue.
        assertEquals(Color.argb(Math.round(255 * 0.8f), 0xF9, 0xF9, 0xF9), color(activity.findViewById(R.id.vContainerOverlay)));
        assertEquals(dark.getToolbar(), color(bottom));
        // The outer bar container is fully transparent, so only the BottomNavigationView's own
        // color shows.
        assertEquals(0, bar.getBackground().getAlpha());
        assertEquals(Color.WHITE, bottom.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        bottom.findViewById(251441).performClick();
        Ui.settle(host);
        // Only after News is selected is the status bar expected to take the dark tapp background.
        assertEquals(dark.getTappBackground(), activity.getWindow().getStatusBarColor());

        // The web view of the current URL fragment is what drives the size of the toolbar app icon
        // as the page scrolls.
        ChaynsWebView page = ((NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getWebView();
        View appIcon = activity.findViewById(R.id.tbAppIcon);
        assertEquals(px(R.dimen.app_icon_width_height), appIcon.getLayoutParams().width);
        // Scrolled 600 down, the icon width drops to the normal user-header height. Back at 0, it
        // returns to the full app-icon size.
        scroll(page, 600);
        assertEquals(px(R.dimen.menu_header_user_height_normal), appIcon.getLayoutParams().width);
        scroll(page, 0);
        assertEquals(px(R.dimen.app_icon_width_height), appIcon.getLayoutParams().width);

        // the window resizes above the keyboard: no bar and no margin until it closes
        Ui.keyboard(activity, 220);
        Ui.layoutPass(activity);
        assertEquals(Arrays.asList(View.GONE, 0), Ui.barAndMargin(activity));
        Ui.keyboard(activity, 0);
        assertEquals(Arrays.asList(View.VISIBLE, px(R.dimen.bottom_navigation_height)), Ui.barAndMargin(activity));

        // Page start and finish are sent straight to the web view's client. The main looper is
        // idled after each, so the queued progress-bar change runs before the check.
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbSlitteActivity).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.pbSlitteActivity).getVisibility());
    }

    /**
     * Returns null when the item has no badge view, which tells "no badge" apart from a badge with
     * empty text.
     */
    private static String badge(BottomNavigationView bottom, int itemId) {
        TextView badge = bottom.findViewById(itemId).findViewById(R.id.badge);
        return badge == null ? null : badge.getText().toString();
    }

    /**
     * Casting fails if the background is not a plain ColorDrawable, so a changed background type
     * breaks the color checks.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * getDimensionPixelSize converts the dimension resource to whole pixels, the unit the layout
     * params and margins are compared in.
     */
    private static int px(int dimen) {
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(dimen);
    }

    /** The page scrolls; Android tells the scroll listeners on the next frame. */
    private static void scroll(ChaynsWebView page, int y) {
        page.scrollTo(0, y);
        // dispatchOnScrollChanged is not public API, so it is reached by reflection. One second of
        // looper time then lets the listeners run.
        ReflectionHelpers.callInstanceMethod(page.getViewTreeObserver(), "dispatchOnScrollChanged");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
