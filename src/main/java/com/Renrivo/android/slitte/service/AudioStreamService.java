package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;

/**
 * Plays an audio stream: START_STREAM plays INTENT_EXTRA_STREAM_URL, STOP_STREAM (any other action) stops and
 * ends the service.
 * Each change of the play state is set on SlitteApp and posted as OnAudioStreamStatusChangedEvent.
 */
public class AudioStreamService extends Service {

    private static final String ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM";

    private MediaPlayer m_player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_STREAM.equals(intent.getAction())) {
            play(intent.getStringExtra("INTENT_EXTRA_STREAM_URL"));
        } else {
            stop();
        }
        return START_NOT_STICKY;
    }

    void play(String url) {
        release();
        m_player = new MediaPlayer();
        m_player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        m_player.setOnPreparedListener(player -> {
            player.start();
            setPlaying(true);
        });
        m_player.setOnErrorListener((player, what, extra) -> {
            stop();
            return true;
        });
        try {
            m_player.setDataSource(url);
            m_player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            stop();
        }
    }

    private void stop() {
        release();
        setPlaying(false);
        stopSelf();
    }

    private void release() {
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
    }

    private static void setPlaying(boolean playing) {
        SlitteApp.setIsPlayStream(playing);
        EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(playing));
    }

    @Override
    public void onDestroy() {
        if (m_player != null) {
            release();
            setPlaying(false);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
