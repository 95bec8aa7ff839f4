package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to select a tapp by id, first tapp, internal name, show name or position.
 * Events built from a string keep it as name/text/position source and resolve their tapp id from TabManager's tabs.
 */
public class OnSelectTapEvent {

    public enum TapEventType { TAPPID, FIRSTTAPP, NAME, TEXT, POSITION, UNKNOWN }

    private final int tappID;
    private final String value;
    private final String params;
    private final TapEventType type;
    private final boolean uiChoosen;
    private final boolean noDefaultSelect;
    private final boolean selectFromHistory;
    private final boolean menuForceClose;
    private final boolean onlyNormalTapp;

    private OnSelectTapEvent(int tappID, String value, String params, TapEventType type, boolean uiChoosen,
                             boolean noDefaultSelect, boolean selectFromHistory, boolean menuForceClose) {
        this.tappID = tappID;
        this.value = value;
        this.params = params;
        this.type = type;
        this.uiChoosen = uiChoosen;
        this.noDefaultSelect = noDefaultSelect;
        this.selectFromHistory = selectFromHistory;
        this.menuForceClose = menuForceClose;
        this.onlyNormalTapp = value != null;
    }

    /** (tappId, params, type, uiChoosen) */
    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean uiChoosen) {
        this(tappId, null, params, type, uiChoosen, false, false, false);
    }

    /** (tappId, params, type, uiChoosen, menuForceClose) — the drawer footer's privacy entry closes the drawer. */
    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean uiChoosen, boolean menuForceClose) {
        this(tappId, null, params, type, uiChoosen, false, false, menuForceClose);
    }

    /** (tappId, params, type, uiChoosen, noDefaultSelect, selectFromHistory) — back navigation and resume reselect. */
    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean uiChoosen, boolean noDefaultSelect, boolean selectFromHistory) {
        this(tappId, null, params, type, uiChoosen, noDefaultSelect, selectFromHistory, false);
    }

    /** (menuForceClose, tappId, params, type, uiChoosen) — the drawer footer's imprint entry closes the drawer. */
    public OnSelectTapEvent(boolean menuForceClose, int tappId, String params, TapEventType type, boolean uiChoosen) {
        this(tappId, null, params, type, uiChoosen, false, false, menuForceClose);
    }

    /** (internal name, params), type NAME. */
    public OnSelectTapEvent(String name, String params) {
        this(-1, name, params, TapEventType.NAME, false, false, false, false);
    }

    /** (name, show name or position as given by type, params). */
    public OnSelectTapEvent(String value, String params, TapEventType type) {
        this(-1, value, params, type, false, false, false, false);
    }

    /** (id, name, show name or position, params, menuForceClose), type UNKNOWN. */
    public OnSelectTapEvent(String value, String params, boolean menuForceClose) {
        this(-1, value, params, TapEventType.UNKNOWN, false, false, false, menuForceClose);
    }

    /**
     * The id given, or for string events the id of the tab the string names (same order and rules as SelectTabTask's
     * NLevelAdapter lookups), else -1.
     */
    public int getTappID() {
        if (value == null) {
            return tappID;
        }
        boolean unknown = type == TapEventType.UNKNOWN;
        int number = getPosition();
        if (unknown && number > 0 && TabManager.getINSTANCE().getTapp(number) != null) {
            return number;
        }
        List<Tab> tabs = new ArrayList<>();
        ArrayList<TabGroup> groups = TabManager.getINSTANCE().getTabGroups();
        if (groups != null) {
            for (TabGroup group : groups) {
                tabs.addAll(group.getTabs());
            }
        }
        for (TapEventType t : new TapEventType[]{TapEventType.NAME, TapEventType.TEXT, TapEventType.POSITION}) {
            if (!unknown && type != t) {
                continue;
            }
            int position = 0;
            for (Tab tab : tabs) {
                if (t == TapEventType.NAME ? value.equalsIgnoreCase(tab.getName())
                        : t == TapEventType.TEXT ? value.equalsIgnoreCase(tab.getText())
                        : (!onlyNormalTapp || tab.getTappID() >= 0 && !tab.isSubTapp()) && position++ == number) {
                    return tab.getTappID();
                }
            }
        }
        return -1;
    }

    public TapEventType getType() {
        return type;
    }

    public String getName() {
        return value;
    }

    public String getText() {
        return value;
    }

    /** The string as a 0-based position, -1 when it is no number. */
    public int getPosition() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean isOnlyNormalTapp() {
        return onlyNormalTapp;
    }

    public boolean isNoDefaultSelect() {
        return noDefaultSelect;
    }

    public String getParams() {
        return params;
    }

    public boolean isSelectFromHistory() {
        return selectFromHistory;
    }

    public boolean isMenuForceClose() {
        return menuForceClose;
    }

    public boolean isUiChoosen() {
        return uiChoosen;
    }
}
