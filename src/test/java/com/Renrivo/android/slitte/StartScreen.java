/*
 * Launches SlitteActivity from a full launcher intent, gathers what the screen shows into one text
 * block and prints it. It then draws the decor view into a bitmap and writes it as a PNG under
 * target/, named after the flavour. The report covers the toolbar title and colours, drawer
 * groups, tapps and visible footer labels, the items of whichever bottom bar is shown, the
 * selected tapp and the current page's URL and headers. find, findAll and badge search the view
 * tree for these readers. The host is stopped in finally, so a failing step still stops the
 * backend.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test of the normal run): starts the backend stand-in, launches SlitteActivity from the launcher
 * intent in the flavour of the build, prints what the screen shows and writes a PNG of the window to target/.
 * Run (see README, "Start"): mvn -B test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false [-Pchayns]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            // The intent names the activity explicitly and adds NEW_TASK and RESET_TASK_IF_NEEDED,
            // the flags of a launcher start.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SlitteActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            SlitteActivity activity = host.launch(SlitteActivity.class, launcher).get();
            // The flavour label comes from SlitteApp.isChaynsApp and also names the PNG file.
            String flavour = SlitteApp.isChaynsApp() ? "chayns" : "location";
            StringBuilder out = new StringBuilder("\n==== Start screen, flavour " + flavour + ", backend stand-in at "
                    + host.backend.getBaseUrl() + "\n");

            TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);
            View toolbar = activity.findViewById(R.id.tbMain);
            // Masking with 0xFFFFFF drops the alpha byte, so opaque white 0xFFFFFFFF prints as
            // #FFFFFF; the toolbar colour is printed only when its background is a ColorDrawable.
            out.append("Toolbar title: ").append(title.getText()).append(String.format(" (text colour #%06X", 0xFFFFFF & title.getCurrentTextColor()))
                    .append(toolbar.getBackground() instanceof ColorDrawable ? String.format(", toolbar colour #%06X",
                            0xFFFFFF & ((ColorDrawable) toolbar.getBackground()).getColor()) : "").append(")\n");

            out.append("Drawer entries:\n");
            ListView drawer = activity.findViewById(R.id.tabs_listview);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                Object item = drawer.getAdapter().getItem(i);
                // Header rows have no tab and print in brackets; tapps are indented under them
                // with their id.
                if (item instanceof NLevelItem && ((NLevelItem) item).getTab() == null) {
                    out.append("  [").append(((NLevelItem) item).getGroup().getName()).append("]\n");
                } else if (item instanceof NLevelItem) {
                    Tab tab = ((NLevelItem) item).getTab();
                    out.append("    ").append(tab.getText()).append(" (").append(tab.getTappID()).append(")\n");
                } else if (item == null && i < drawer.getAdapter().getCount() - drawer.getFooterViewsCount()) {
                    out.append("    Admin\n");
                }
            }
            List<String> footer = new ArrayList<>();
            // Footer labels are listed in this fixed order, and only those that exist and are
            // VISIBLE.
            for (int id : new int[]{R.id.tvSettings, R.id.tvLogin, R.id.tvImprint, R.id.tvPrivacy}) {
                TextView view = drawer.findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    footer.add(view.getText().toString());
                }
            }
            out.append("  footer: ").append(footer).append("\n");

            out.append("Bottom items:\n");
            BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
            // The custom bar is searched for from the decor view; the standard
            // BottomNavigationView is reported only when the custom bar is missing or not shown.
            CustomBottomNavigationView custom = find(activity.getWindow().getDecorView(), CustomBottomNavigationView.class);
            if (custom != null && custom.isShown()) {
                for (CustomBottomNavigationMenuItem item : findAll(custom, CustomBottomNavigationMenuItem.class)) {
                    TextView text = item.findViewById(R.id.bnvItemText);
                    View circle = item.findViewById(R.id.bnv_menuitem_bg);
                    // Here selection is read from the highlight circle's visibility, not from a
                    // checked state.
                    out.append("  ").append(text.getText())
                            .append(item.getTab() != null ? " (" + item.getTab().getTappID() + ")" : "")
                            .append(circle != null && circle.getVisibility() == View.VISIBLE ? " selected" : "")
                            .append(badge(item)).append("\n");
                }
            } else if (bottom != null) {
                // The bar's first child is taken as the menu view, and its i-th child is paired
                // with the i-th menu item to find that item's badge.
                ViewGroup menuView = (ViewGroup) bottom.getChildAt(0);
                for (int i = 0; i < bottom.getMenu().size(); i++) {
                    out.append("  ").append(bottom.getMenu().getItem(i).getTitle())
                            .append(" (").append(bottom.getMenu().getItem(i).getItemId()).append(")")
                            .append(bottom.getMenu().getItem(i).isChecked() ? " checked" : "")
                            .append(badge(menuView.getChildAt(i))).append("\n");
                }
            }

            // An id with no tapp gives a null tab and prints as ?, still followed by the number.
            int current = TabManager.getINSTANCE().getCurrentTappId();
            Tab selected = TabManager.getINSTANCE().getTapp(current);
            out.append("Selected tapp: ").append(selected != null ? selected.getText() : "?").append(" (").append(current).append(")\n");
            // Web view details are added only when the current fragment is a NewURLFragment.
            if (BaseNavigationManager.getINSTANCE().getCurrentFragment() instanceof NewURLFragment) {
                ShadowWebView web = shadowOf(((NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getWebView());
                out.append("Web view loaded: ").append(web.getLastLoadedUrl()).append("\n")
                        .append("  headers: ").append(web.getLastAdditionalHttpHeaders()).append("\n");
            }

            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and createBitmap throws
            // IllegalArgumentException if the width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The absolute path is printed so the file can be found whatever the working
            // directory; an existing file of that name is overwritten.
            File png = new File("target/start-screen-" + flavour + ".png").getAbsoluteFile();
            try (FileOutputStream stream = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.append("Window (").append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).append(") written to ")
                    .append(png).append("\n");
            System.out.println(out);
        } finally {
            host.stop();
        }
    }

    private static String badge(View item) {
        // A null item, such as getChildAt past the end of the menu view, yields an empty string
        // instead of throwing.
        TextView badge = item != null ? item.findViewById(R.id.badge) : null;
        // A badge counts only when isShown is true, which also requires every ancestor to be
        // visible.
        return badge != null && badge.isShown() ? " badge " + badge.getText() : "";
    }

    private static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type);
        // Returns the first match in depth-first order, or null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching view is added without searching its children, so matches nested inside a
        // match are not returned, unlike Ui.find.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
