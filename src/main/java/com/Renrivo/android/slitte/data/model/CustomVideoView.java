package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The background video view; accepts the audio-focus request on every API level.
 */
public class CustomVideoView extends VideoView {

    private int m_audioFocusRequest;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Kept on every API level; VideoView applies it from API 26 on. */
    @Override
    public void setAudioFocusRequest(int focusGain) {
        m_audioFocusRequest = focusGain;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setAudioFocusRequest(focusGain);
        }
    }
}
