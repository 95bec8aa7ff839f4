/*
 * Builds, in its constructor, a vertical list of rows from the given tabs, each with an icon and a
 * label coloured by ColorManager. It then places itself, hidden, at the bottom of the parent, just
 * above the bottom navigation bar. The activity toggles it with show and hide. A tap on a row
 * first hides the panel through the activity, then either opens the settings screen or posts a
 * tapp selection on the EventBus.
 */
package com.Renrivo.android.slitte.components;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconTextView;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;

/**
 * The "More" panel over the main content, above the bottom bar: one entry per tab; an entry
 * selects its tapp, the entry with id -600 opens the settings. Adds itself to the parent, hidden.
 */
public class MoreBottomTabs extends LinearLayout {

    public MoreBottomTabs(final SlitteActivity activity, RelativeLayout parent, ArrayList<Tab> tabs) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        // 8 dp of elevation, converted to pixels, so the panel casts a shadow over the content
        // beneath.
        setElevation(8 * getResources().getDisplayMetrics().density);
        // Clickable so that taps on the panel's background are consumed instead of reaching the
        // views beneath.
        setClickable(true);
        // One height serves both as the row height and as the width and height of the square icon
        // cell.
        int height = getResources().getDimensionPixelSize(R.dimen.menu_child_height);

        for (final Tab tab : tabs) {
            LinearLayout entry = new LinearLayout(activity);
            entry.setGravity(Gravity.CENTER_VERTICAL);

            IconTextView icon = new IconTextView(activity);
            icon.setGravity(Gravity.CENTER);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            icon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());
            icon.setText(IconManager.getINSTANCE().getFontAwesomeIconName(tab.getIcon()).formattedName());
            entry.addView(icon, new LayoutParams(height, height));

            TextView text = new TextView(activity);
            text.setTextColor(ColorManager.getINSTANCE().getBodyText());
            text.setText(tab.getText());
            // Width 0 with weight 1 lets the label take all the width left after the icon.
            entry.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.hideMoreTabsView();
                    if (tab.getTappID() == -600) {
                        activity.startActivity(new Intent(activity, SlittePreferenceActivity.class));
                    } else {
                        // The true flag and a null second argument are passed to OnSelectTapEvent
                        // together with the tab's tapp id, marked as a TAPPID selection.
                        EventBus.getInstance().post(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, true));
                    }
                }
            });
            addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A bottom margin equal to the navigation height keeps the panel directly above that bar
        // instead of covering it.
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
        parent.addView(this, params);
    }

    public void show() {
        // bringToFront keeps views added to the parent later from covering the panel while it is
        // shown.
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
