package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.BaseBuilder;

import java.util.ArrayList;
import java.util.List;

/** Tapp dwell-time log: the backend takes no log entries, so each is logged and the last ones are kept here. */
public class LoggingManager {
    private static final int MAX_ENTRIES = 50;
    private static final LoggingManager INSTANCE = new LoggingManager();

    private final List<BaseBuilder> entries = new ArrayList<>();

    public static LoggingManager getINSTANCE() {
        return INSTANCE;
    }

    public synchronized void log(BaseBuilder entry) {
        Logger.i(entry.toString());
        entries.add(entry);
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
    }
}
