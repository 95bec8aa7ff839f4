package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Settings: one check box per boolean preference the app reads; a box writes its preference when changed
 * (so "PREF_DARK_MODE_TEST" stays unset, i.e. the site's theme, until the user touches it); the last entry opens the
 * push settings.
 */
public class SlittePreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addCheckBox(list, "PREF_AUDIO_PLAY_ON_START", "Play audio stream on start", false);
        addCheckBox(list, "PREF_AUDIO_ONLY_ON_WIFI", "Audio stream only on Wi-Fi", false);
        addCheckBox(list, "PREF_AUDIO_PLAY_IN_BACKGROUND", "Keep playing in the background", false);
        addCheckBox(list, "PREF_ENABLE_BLUETOOTH", "Bluetooth", true);
        addCheckBox(list, "PREF_WEBVIEW_DEBUGGING", "Web view debugging", false);
        addCheckBox(list, "PREF_DARK_MODE_TEST", "Dark mode", false);
        TextView push = new TextView(this);
        push.setText("Push notifications");
        push.setOnClickListener(view -> startActivity(new Intent(this, NewPushPreferenceActivity.class)));
        list.addView(push);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addCheckBox(LinearLayout list, final String key, String label, boolean defaultValue) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), key, defaultValue));
        box.setOnCheckedChangeListener((view, checked) -> {
            Preferences.setPreference(SlitteApp.getAppContext(), key, checked);
            // the main screen takes the new mode's colours at once, so it shows them on return
            if ("PREF_DARK_MODE_TEST".equals(key) && SlitteActivity.getInstance() != null) {
                SlitteActivity.applyThemeColors(SlitteActivity.getInstance());
            }
        });
        list.addView(box);
    }
}
