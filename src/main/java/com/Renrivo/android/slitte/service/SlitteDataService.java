package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.UACGroup;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background data download: each start request is handled in turn on a worker thread, then the service stops.
 */
public class SlitteDataService extends Service {

    private static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";

    private ExecutorService m_worker;

    public static class DataIntentFactory {

        public static Intent createDataRequestIntent(Globals.eDataTypes type) {
            return new Intent(SlitteApp.getAppContext(), SlitteDataService.class).putExtra(EXTRA_DATA_TYPE, type.name());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        m_worker.execute(() -> {
            handle(intent);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        m_worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handle(Intent intent) {
        if (intent != null && intent.getIntExtra("GET_MYCHAYNS_PUSH", 0) == 1) {
            MyChaynsPushManager.getINSTANCE().loadMyChaynsPushData();
        }
        String type = intent != null ? intent.getStringExtra(EXTRA_DATA_TYPE) : null;
        if (type == null) {
            return;
        }
        SlitteDataConnector connector = new SlitteDataConnector();
        String site = "/site/" + SlitteApp.getSiteID();
        switch (Globals.eDataTypes.valueOf(type)) {
            case All:
            case Tabs:
                loadSiteData(connector, site);
                break;
            case Ticker:
                connector.request("POST", site + "/ticker", null);
                break;
            case PushRegistration:
                connector.request("POST", site + "/pushregistration", null);
                break;
        }
    }

    /**
     * Settings (their version info posted on the main thread as OnUpdateAvailableEvent), UAC groups, sub-tapps,
     * albums and tabs into their managers; then the change is posted.
     */
    private void loadSiteData(SlitteDataConnector connector, String site) {
        Gson gson = new Gson();
        String settings = connector.request("GET", site + "/settings", null);
        if (settings != null) {
            SettingsManager.getINSTANCE().setSettings(settings);
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getInstance().post(new OnUpdateAvailableEvent()));
        }
        String uacGroups = connector.request("GET", site + "/uacgroups", null);
        if (uacGroups != null) {
            SlitteApp.setUACGroups(gson.fromJson(uacGroups, new TypeToken<ArrayList<UACGroup>>() { }.getType()));
        }
        SubTappManager.getINSTANCE().checkSubTapps(true);
        String albums = connector.request("GET", site + "/albums", null);
        if (albums != null) {
            DBAlbumsManager.getInstance().saveAlbums(gson.fromJson(albums, new TypeToken<ArrayList<Album>>() { }.getType()));
        }
        String tabs = connector.request("GET", site + "/tabs", null);
        if (tabs != null) {
            TabManager.getINSTANCE().setTabGroups(tabs);
            EventBus.getInstance().post(new OnTabsChangedEvent(false));
            EventBus.getInstance().post(new OnUpdateCompleteEvent());
        }
    }
}
