package com.Renrivo.android.log.sdk;

/** One log entry: how long (ms) the tapp tappId was shown, with its level and the type it is logged for. */
public class BaseBuilder<T> {
    private final Class<T> type;
    private final LogLevel level;
    private final long durationMs;
    private final int tappId;

    public BaseBuilder(Class<T> type, LogLevel level, long durationMs, int tappId) {
        this.type = type;
        this.level = level;
        this.durationMs = durationMs;
        this.tappId = tappId;
    }

    @Override
    public String toString() {
        return level + " " + type.getSimpleName() + " tappId=" + tappId + " durationMs=" + durationMs;
    }
}
