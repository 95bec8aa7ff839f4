package com.Renrivo.android.slitte.service;

import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Plays the site's stream when the app starts, if "PREF_AUDIO_PLAY_ON_START" is set; stopService ends it.
 */
public class AppStartAudioService extends AudioStreamService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = SettingsManager.getINSTANCE().getStreamURL();
        if (!TextUtils.isEmpty(url) && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false)) {
            play(url);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
