/*
 * Builds a scrolling list of check boxes from the push subscriptions. onCreate shows an empty
 * list, loads the data off the main thread through MyChaynsPushManager, then fills the list on the
 * UI thread. Toggling a box updates that entry and hands it back to the manager.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * Push settings: the user's push subscriptions (from the backend), one check box per site switching it on or off.
 */
public class NewPushPreferenceActivity extends Activity {

    private LinearLayout m_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(m_list);
        setContentView(scroll);
        // The load runs on a worker thread, and showSubscriptions is posted back because views may
        // only be changed on the UI thread.
        TaskExecutor.executeAsynchronous(() -> {
            MyChaynsPushManager.getINSTANCE().loadMyChaynsPushData();
            runOnUiThread(this::showSubscriptions);
        });
    }

    private void showSubscriptions() {
        // Cleared first so that a repeated call does not add the boxes twice.
        m_list.removeAllViews();
        for (final MyChaynsPushData data : MyChaynsPushManager.getINSTANCE().getMyChaynsPushDataList()) {
            CheckBox box = new CheckBox(this);
            box.setText(data.getSiteId());
            box.setChecked(data.isEnabled());
            box.setOnCheckedChangeListener((view, checked) -> {
                data.setEnabled(checked);
                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(data, null);
            });
            m_list.addView(box);
        }
    }
}
