package com.Renrivo.android.slitte.nlevellist;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;

/**
 * One entry of the left menu: a group (level 0) or one of its tapps (level 1).
 */
public class NLevelItem {

    private final TabGroup m_group;
    private final Tab m_tab;

    public NLevelItem(TabGroup group, Tab tab) {
        m_group = group;
        m_tab = tab;
    }

    public int getLevel() {
        return m_tab == null ? 0 : 1;
    }

    public TabGroup getGroup() {
        return m_group;
    }

    /** The tapp, or null for a group entry. */
    public Tab getTab() {
        return m_tab;
    }
}
