package com.Renrivo.android.slitte.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's tab groups (GET /site/{site}/tabs), the current tapp and the left-menu adapter. The last groups are
 * kept in the preferences, so the next start has them before the first download.
 */
public class TabManager {

    private static final String PREF_TABS = "PREF_DATA_TABS";
    private static TabManager INSTANCE;

    /** Height of the left-menu list as measured by the last tabsToListView. */
    public int totalListHeight;

    private volatile ArrayList<TabGroup> m_tabGroups = new ArrayList<>();
    private volatile int m_currentTappId;
    private volatile long m_currentTappSelected;
    private boolean m_withTitleImage;
    private boolean m_menuOpened;

    private TabManager() {
        String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_TABS, (String) null);
        if (json != null) {
            m_tabGroups = parse(json);
        }
    }

    public static synchronized TabManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TabManager();
        }
        return INSTANCE;
    }

    private static ArrayList<TabGroup> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<TabGroup>>() { }.getType());
    }

    /** Takes the tab groups JSON of the backend and keeps it. */
    public void setTabGroups(String json) {
        m_tabGroups = parse(json);
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_TABS, json);
    }

    public ArrayList<TabGroup> getTabGroups() {
        return m_tabGroups;
    }

    /** The tab with this id in any group (negative ids such as -2 and -500 included), or null. */
    public Tab getTapp(int tappId) {
        for (TabGroup group : m_tabGroups) {
            if (group.getTabs() == null) {
                continue;
            }
            for (Tab tab : group.getTabs()) {
                if (tab.getTappID() == tappId) {
                    return tab;
                }
            }
        }
        return null;
    }

    public Tab findFirstTappInGroup(int groupId) {
        for (TabGroup group : m_tabGroups) {
            if (group.getGroupId() == groupId && group.getTabs() != null && !group.getTabs().isEmpty()) {
                return group.getTabs().get(0);
            }
        }
        return null;
    }

    /** The tabs of the bottom bar: those of the general group. */
    public ArrayList<Tab> getBottomNavigationTabs() {
        int generalGroup = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);
        for (TabGroup group : m_tabGroups) {
            if (group.getGroupId() == generalGroup && group.getTabs() != null) {
                return new ArrayList<>(group.getTabs());
            }
        }
        return new ArrayList<>();
    }

    /** A tab that requires login is accessible only while logged in; unknown ids are not accessible. */
    public boolean isTabAccessable(int tappId) {
        Tab tab = getTapp(tappId);
        if (tab == null) {
            tab = SubTappManager.getINSTANCE().getSubTapp(tappId);
        }
        return tab != null && (!tab.isRequiresLogin() || LoginManager.getInstance().isLoggedIn());
    }

    /** Hands the groups to the left-menu adapter, sets it on the list and measures the list's height. */
    public NLevelAdapter tabsToListView(NLevelAdapter.IActivityInfo info, ArrayList<TabGroup> groups, ListView listView,
                                        List<NLevelItem> items, LayoutInflater inflater) {
        NLevelAdapter adapter = new NLevelAdapter(info, groups, items, inflater);
        listView.setAdapter(adapter);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        totalListHeight = height;
        return adapter;
    }

    /** Makes sure the sub-tapps are loaded. Call on a worker thread. */
    public void checkSubTapps() {
        SubTappManager.getINSTANCE().checkSubTapps();
    }

    /** Records the tab as the selected one; the current id stays on its sub-tapp when that is shown. */
    public void selectTapp(Tab tab) {
        for (TabGroup group : m_tabGroups) {
            if (group.getTabs() != null) {
                for (Tab t : group.getTabs()) {
                    t.setSelected(t == tab);
                }
            }
        }
        tab.setSelected(true);
        SubTapp subTapp = tab.getSubTapp();
        if (subTapp == null || subTapp.getTappID() != m_currentTappId) {
            m_currentTappId = tab.getTappID();
        }
    }

    public int getCurrentTappId() {
        return m_currentTappId;
    }

    public void setCurrentTappId(int tappId) {
        m_currentTappId = tappId;
    }

    public long getCurrentTappSelected() {
        return m_currentTappSelected;
    }

    public void setCurrentTappSelected(long time) {
        m_currentTappSelected = time;
    }

    public boolean isWithTitleImage() {
        return m_withTitleImage;
    }

    public void setWithTitleImage(boolean withTitleImage) {
        m_withTitleImage = withTitleImage;
    }

    public void setMenuOpened(boolean menuOpened) {
        m_menuOpened = menuOpened;
    }
}
