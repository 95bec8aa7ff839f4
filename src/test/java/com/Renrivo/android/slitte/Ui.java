package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendStandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** What the navigation tests do on the screen and read from it. */
final class Ui {
    private Ui() {
    }

    /** Clears the statics tests share: earlier activities stay on the buses (nothing stops them), tapp and params. */
    static void reset() {
        for (EventBus bus : new EventBus[]{EventBus.getInstance(), EventBus.getNotificationInstance()}) {
            for (Object subscriber : new ArrayList<>(ReflectionHelpers.<Set<Object>>getField(bus, "registered"))) {
                if (subscriber instanceof SlitteActivity) {
                    bus.unregister(subscriber);
                }
            }
        }
        TabManager.getINSTANCE().setCurrentTappId(0);
        SlitteApp.removeTappURLParam(100900);
        SlitteApp.removeTappURLParam(101000);
    }

    /** A backend stand-in serving the sample site with changes, in place of the host's. */
    static BackendStandIn serve(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/sample-site.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("site", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = BackendStandIn.start(0, file);
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_BACKEND_URL", backend.getBaseUrl());
        return backend;
    }

    static JsonObject tab(JsonObject data, int tappId) {
        for (JsonElement group : data.getAsJsonArray("tabs")) {
            for (JsonElement tab : group.getAsJsonObject().getAsJsonArray("tabs")) {
                if (tab.getAsJsonObject().get("tappID").getAsInt() == tappId) {
                    return tab.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(tappId);
    }

    static SlitteActivity start(AppHost host) {
        return host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /** Lets the selection's worker and its delayed steps finish. */
    static void settle(AppHost host) {
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.settle();
    }

    /** Runs the frames Android would draw for a second (views that animate in computeScroll). */
    static void frames(View view) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /**
     * The keyboard as Android shows it to the window (height 0: closed), then the layout pass that follows: a resizing
     * window (adjustResize) lays its content out above it, a panning one keeps its size and loses that much of its
     * visible frame (under Robolectric the display's rect), adjustNothing shows the app nothing.
     */
    static void keyboard(SlitteActivity activity, int height) {
        View decor = activity.getWindow().getDecorView();
        int adjust = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        if (adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            decor.setPadding(0, 0, 0, height);
        } else if (adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        }
        layoutPass(activity);
    }

    /** Runs the main looper up to the window's next layout pass (while the keyboard is open, each pass asks for one more). */
    static void layoutPass(SlitteActivity activity) {
        View decor = activity.getWindow().getDecorView();
        int[] passes = {0};
        ViewTreeObserver.OnGlobalLayoutListener count = () -> passes[0]++;
        decor.getViewTreeObserver().addOnGlobalLayoutListener(count);
        decor.requestLayout();
        for (int i = 0; i < 100 && passes[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        decor.getViewTreeObserver().removeOnGlobalLayoutListener(count);
    }

    /** The bottom bar's visibility and the page's bottom margin. */
    static List<Integer> barAndMargin(SlitteActivity activity) {
        return Arrays.asList(activity.findViewById(R.id.rlBottomNavigationView).getVisibility(),
                ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlFragmentContainer).getLayoutParams()).bottomMargin);
    }

    /** Path and query of the URL the shown tapp page loaded last. */
    static String shownPage() {
        NewURLFragment page = (NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment();
        return shadowOf(page.getWebView()).getLastLoadedUrl().replaceFirst("^http://localhost:\\d+", "");
    }

    /** The bottom bar's item titles, "*" after the checked one. */
    static List<String> bottomItems(SlitteActivity activity) {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? "*" : ""));
        }
        return items;
    }

    static NLevelAdapter menu(SlitteActivity activity) {
        return (NLevelAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.tabs_listview)).getAdapter()).getWrappedAdapter();
    }

    static void tapMenuRow(SlitteActivity activity, int tappId) {
        NLevelAdapter menu = menu(activity);
        for (int i = 0; i < menu.getCount(); i++) {
            NLevelItem item = (NLevelItem) menu.getItem(i);
            if (item != null && item.getTab() != null && item.getTab().getTappID() == tappId) {
                menu.getView(i, null, (ListView) activity.findViewById(R.id.tabs_listview)).performClick();
                return;
            }
        }
        throw new AssertionError(tappId);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
