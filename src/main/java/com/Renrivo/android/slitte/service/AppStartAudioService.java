package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.IOException;

/**
 * Plays the site's stream once when the app starts, if "PREF_AUDIO_PLAY_ON_START" is set; stopService ends it.
 */
public class AppStartAudioService extends Service {

    private MediaPlayer m_player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = SettingsManager.getINSTANCE().getStreamURL();
        if (m_player != null || TextUtils.isEmpty(url)
                || !Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false)) {
            if (m_player == null) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        m_player = new MediaPlayer();
        m_player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        m_player.setOnPreparedListener(MediaPlayer::start);
        m_player.setOnCompletionListener(player -> stopSelf());
        m_player.setOnErrorListener((player, what, extra) -> {
            stopSelf();
            return true;
        });
        try {
            m_player.setDataSource(url);
            m_player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
