/*
 * Builds the bottom bar from a list of tabs. The first tab goes icon-only into its own container
 * and starts selected; tabs 1 to 3 and a fixed more entry fill an equal-width grid, giving five
 * items indexed 0 to 4. Every item reports clicks through one shared callback, which hides the
 * more panel, checks the site view and, when the index changes, clears all selections before the
 * clicked item reselects itself. currentTabIndex tracks the selected item, and checkSetSelectedTab
 * lets outside code move the selection to match a tapp id, falling back to the more entry.
 */
package com.Renrivo.android.slitte.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

public class CustomBottomNavigationView extends LinearLayout {
    private LinearLayout llFirstTab;
    private GridLayout glOtherTabs;
    private Context context;

    private View mainView;

    private ArrayList<Tab> bottomTabs;
    private Callback<Integer> clickCallback;

    private ArrayList<CustomBottomNavigationMenuItem> menuItems;
    /**
     * Index into menuItems of the selected item; it starts at 0, matching the first item that
     * setBottomTabs selects.
     */
    private int currentTabIndex;


    /**
     * Layout-inflation constructor: it inflates the frame only, with no tabs, menu items or
     * callback.
     */
    public CustomBottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflater.inflate(R.layout.layout_bnv, null);
        addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        llFirstTab = (LinearLayout)mainView.findViewById(R.id.firstTab);
        glOtherTabs = (GridLayout)mainView.findViewById(R.id.otherTabs);
    }

    public CustomBottomNavigationView(Context context, ArrayList<Tab> bottomTabs) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_bnv, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.bottomTabs = bottomTabs;

        llFirstTab = (LinearLayout)view.findViewById(R.id.firstTab);
        glOtherTabs = (GridLayout)view.findViewById(R.id.otherTabs);

        menuItems = new ArrayList<>();

        clickCallback = new Callback<Integer>() {
            @Override
            public void callback(Integer tabIndex) {
                // The "more" entry toggles the panel in its own onClick.
                if(tabIndex != 4) SlitteActivity.getInstance().hideMoreTabsView();
                // For a tab item, the clicked tab's tapp id is passed, as both arguments, to the
                // activity's site-view check.
                if(tabIndex != 4 && menuItems.get(tabIndex).getTab() != null) {
                    SlitteActivity.getInstance().checkChaynsSiteView(menuItems.get(tabIndex).getTab().getTappID(), menuItems.get(tabIndex).getTab().getTappID());
                }
                // Clears every item, the clicked one included; that item's onClick calls
                // setSelection right after this returns, so only it ends up selected. Clicking the
                // current index again keeps its circle as it is.
                if(currentTabIndex != tabIndex) {
                    currentTabIndex = tabIndex;
                    clearSelection();
                }
            }
        };

        setBottomTabs();

    }

    public void checkCurrentSelectedTabIndex() {

    }

    private void setBottomTabs() {
        // A non-empty list needs at least four tabs, since indices 1 to 3 are read; tabs past
        // index 3 are not shown in the bar.
        if(bottomTabs != null && bottomTabs.size() > 0) {
            // 1st tab is always showed
            Tab tab = bottomTabs.get(0);
            CustomBottomNavigationMenuItem bottomNavigationMenuItem = new CustomBottomNavigationMenuItem(context, tab, true, clickCallback, 0);
            llFirstTab.addView(bottomNavigationMenuItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            menuItems.add(bottomNavigationMenuItem);
            bottomNavigationMenuItem.setSelection();

            // Other 3 tabs
            for(int i=1; i<4; i++) {
                tab = bottomTabs.get(i);
                bottomNavigationMenuItem = new CustomBottomNavigationMenuItem(context, tab, false, clickCallback, i);
                // Zero width with a column weight of 0.25 splits the grid width equally among its
                // four items; zero height with a row weight of 1 fills the height.
                GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.25f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
                gridParams.height = 0;
                gridParams.width = 0;
                glOtherTabs.addView(bottomNavigationMenuItem, gridParams);
                menuItems.add(bottomNavigationMenuItem);
            }

            // "Mehr"
            bottomNavigationMenuItem = new CustomBottomNavigationMenuItem(context, null, false, clickCallback, 4);
            bottomNavigationMenuItem.setText(getResources().getString(R.string.STR_BOTTOM_NAV_MORE));
            bottomNavigationMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_more_horiz_white_48dp));
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.25f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
            gridParams.height = 0;
            gridParams.width = 0;
            glOtherTabs.addView(bottomNavigationMenuItem, gridParams);
            menuItems.add(bottomNavigationMenuItem);
        }
    }

    public void checkSetSelectedTab(int tappID) {
        // While the site view is visible, the selection stays as it is.
        if(SlitteActivity.getInstance().isChaynsSiteViewVisible()) return;
        // A tapp id among the first four tabs selects that item; any other id lands on the more
        // entry, after the activity checks the site view for it.
        for(int i=0; i<4; i++) {
            if(tappID == bottomTabs.get(i).getTappID()) {
                if(currentTabIndex != i) {
                    clearSelection();
                    menuItems.get(i).setSelection();
                    currentTabIndex = i;
                }
                return;
            }
        }
        SlitteActivity.getInstance().checkChaynsSiteView(tappID, tappID);
        if(menuItems != null && menuItems.get(4) != null) {
            if(currentTabIndex != 4) {
                clearSelection();
                menuItems.get(4).setSelection();
                currentTabIndex = 4;
            } else {
                // Already on the more entry: setSelection only redraws if the item's flag has been
                // cleared.
                menuItems.get(currentTabIndex).setSelection();
            }
        }
    }

    public void updateTabs() {
        // The size()-1 bound skips the more entry; each tab's badge is refreshed from the tab
        // manager's current data for the same tapp id.
        for(int i=0; i<menuItems.size()-1; i++) {
            Tab tab = TabManager.getINSTANCE().getTapp(bottomTabs.get(i).getTappID());
            menuItems.get(i).setBadge(tab);
        }
    }

    /**
     * Does not clear other items, and draws nothing if the target is already selected.
     */
    public void setSelectedTab(int index) {
        currentTabIndex = index;
        menuItems.get(index).setSelection();
    }

    public void clearSelection() {
        if(menuItems != null && menuItems.size() > 0) {
            for(CustomBottomNavigationMenuItem b : menuItems) {
                b.clearSelection();
            }
        }
    }

    public void enableDisableTabs(boolean enable) {
        for(int i=0; i<menuItems.size(); i++) {
            menuItems.get(i).setEnabled(enable);
        }
    }


    /**
     * Returns -1 when the tapp id is not among the first four tabs; setTabIcon then does nothing.
     */
    private int findTabIndex(int tappId) {
        for(int i=0; i<4; i++) {
            if(tappId == bottomTabs.get(i).getTappID()) {
                return i;
            }
        }
        return -1;
    }

    public void setViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTabIcon(int tappId, String code) {
        int tabIndex = findTabIndex(tappId);
        if(tabIndex > -1) {
            menuItems.get(tabIndex).setIconText(code);
        }
    }
}
