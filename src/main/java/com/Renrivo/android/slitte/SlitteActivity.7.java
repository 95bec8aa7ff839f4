package com.Renrivo.android.slitte;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hotchemi.android.rate.AppRate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main tabbed activity. It rebuilds the tab list on every resume, picks which tapp to show from
 * the launch intent or the current state, and cleans up the web view of the tapp being left when
 * the page changes.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static SlitteActivity Instance;
    public ActionBarManager m_actionBarManager;
    public boolean isAnimating;
    public View vChaynsSite;
    private Handler m_handler = null;
    private ActionBarDrawerToggle m_DrawerToggle;
    private NLevelAdapter nListViewAdapter = null;
    private int defaultGroupId;
    private int firstTappId;
    private ArrayList<Integer> lastTapps;
    private CustomVideoView vvBackground;
    public ListView tabsListView;
    private ArrayList<TabGroup> alAllTabs;
    private List<NLevelItem> tabItems;
    private boolean m_activityPaused;
    private LayoutInflater inflater;
    private int m_takeASelfieEventFired = 0;
    CustomBottomNavigationView customBottomNavigationView;
    BottomNavigationView bottomNavigationView;
    ChaynsLocationWebView webviewChaynsSite;

    /**
     * Returns null until Instance has been assigned.
     */
    public static SlitteActivity getInstance() {
        return Instance;
    }

    /**
     * Rebuilds the adapter from the current TabManager groups. firstTappId keeps its previous
     * value, 0 at first, when the general group has no first tapp.
     */
    public void loadTabs() {
        //load tabs
        alAllTabs = TabManager.getINSTANCE().getTabGroups();
        tabItems = new ArrayList<>();
        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this, alAllTabs, tabsListView, tabItems, inflater);

        if (TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)) != null) {
            firstTappId = TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID();
        }
        defaultGroupId = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageChanged(Fragment newFrag, Fragment oldFrag, int iNewTappId, int iOldTappId) {
        Logger.enter();

        SlitteApp.setCurrentTappId(iNewTappId);

        // Runs on the UI thread no matter which thread reports the page change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onBackgroundImageUpdate(new OnBackgroundImageUpdate(false));
            }
        });

        hideProgressBar();

        // -2 means that no screen orientation is pending
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            // A pending orientation is applied once, then reset to -2 so the next page change does
            // not apply it again.
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

        // Only layout mode 0 shows the title view. A tab that hides its title image turns it off,
        // and so does the NORMAL view mode below.
        boolean bTitleViewVisible = SettingsManager.getINSTANCE().getLayoutMode() == 0;

        if (bTitleViewVisible && newFrag instanceof BaseFragment) {
            Bundle bundle = newFrag.getArguments();
            Tab tp = bundle.getParcelable("TAB_ARGS_PARCEL");
            if (tp != null) {
                bTitleViewVisible = !tp.isHideTitleImage();
            }
        }

        if (bTitleViewVisible) {
            Bundle bundle = newFrag.getArguments();
            Tab tp = bundle.getParcelable("TAB_ARGS_PARCEL");

            if (tp != null) {
                LayoutOptions layoutOptions = tp.getLayoutOptions();
                if (layoutOptions.getViewMode() == LayoutOptions.ViewModes.NORMAL) {
                    bTitleViewVisible = false;
                }
            }
        }

        recalculateFABMargin();

        // Stays false when the same tapp is selected again, so the old web view is not told about
        // a visibility change.
        boolean tappChange = iNewTappId != iOldTappId;

        //if the old tapp was a url Tapp.
        if (oldFrag instanceof NewURLFragment) {
            //cast it to a NewURLFragment
            NewURLFragment tWebFrag = (NewURLFragment) oldFrag;
            //if the webview is still not null;
            if (tWebFrag.getWebView() != null) {
                //notify the website, that a tab changed.
                if (tappChange) {
                    tWebFrag.getWebView().getChaynsCalls().tappVisibilityChanged();
                }

                // Leaving a tapp ends its live geolocation and drops the callback, so no location
                // updates reach a hidden page.
                if (tWebFrag.getWebView().getChaynsCalls().isGPSScanning()) {
                    tWebFrag.getWebView().getChaynsCalls().stopLiveGeoLocation();
                    tWebFrag.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }

                // webview is no longer callable, so we remove the bluetooth callback from webview
                tWebFrag.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);

                //set the webview not scanning (soft)
                tWebFrag.getWebView().getChaynsCalls().enableBluetoothScan(false);

                //delete bluetooth callback
                tWebFrag.getWebView().setBluetoothCallbackFunction(null);

                // webview is no longer callable, so we stop listening for NFC
                if (tWebFrag.getWebView().isNFCEnabled()) {

                    // Posting false turns NFC listening off while the departing web view had it
                    // on.
                    EventBus.getInstance().post(new OnNFCEvent(false));

                }
            }
        }

        try {
            // Compares class names without regard to case, on the grandparent here and on the
            // parent below. This covers fragments one or two levels under BaseListFragment. Any
            // exception, such as a missing superclass, is printed and ignored.
            if (newFrag.getClass().getSuperclass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {

                ((BaseListFragment) newFrag).onVisible();

            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        try {
            if (newFrag.getClass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFrag).onVisible();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every page change stops an active Bluetooth scan, so the new page has to start its own.
        if (BluetoothManager.getInstance().isActive()) {
            BluetoothManager.getInstance().stopScan();
        }

        if (newFrag instanceof NewURLFragment) {
            NewURLFragment fragment = (NewURLFragment) newFrag;
            fragment.onVisible();
            // The web view is refreshed only on a real tapp change, or always for tapp id 394940,
            // even when it is selected again.
            if (fragment.getWebView() != null && (tappChange || iNewTappId == 394940)) {

                Log.d("NewURLFragment", "Webview Height: " + fragment.getWebView().getHeight());
                // hide the screenshot unless an animation is in progress
                if (!SlitteActivity.getInstance().isAnimating) {
                    SlitteActivity.getInstance().hideWebviewScreenshot();
                }

                // Under 50 pixels high the view only gets checkReload. Otherwise it is reloaded,
                // resumed and sent "onFocus".
                if (fragment.getWebView().getHeight() < 50) {
                    fragment.getWebView().checkReload();
                } else {
                    fragment.getWebView().reload();

                    fragment.getWebView().onResume();
                    // WebView.resumeTimers acts on all WebViews in the process, not just this one.
                    fragment.getWebView().resumeTimers();
                    fragment.getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
                }
                //do not show the large app icon if the action bar is scrolled up
                if (m_actionBarManager.actionBarScrolledUp) {
                    appIconSmall();
                } else {
                    if (TabManager.getINSTANCE().isWithTitleImage()) {
                        appIconLarge();
                    }
                }

            } else if (TabManager.getINSTANCE().isWithTitleImage()) {
                appIconLarge();
            }
        } else {
            // Fragments that are not web views always get the action bar back and the computed
            // title visibility.
            toggleTitleImage(bTitleViewVisible);
            m_actionBarManager.showActionBar();
            if (TabManager.getINSTANCE().isWithTitleImage()) {
                appIconLarge();
            }
        }

        // RSS and photo tapps are initialised again each time they become visible.
        if (newFrag instanceof RSSTapp) {
            ((RSSTapp) newFrag).initFragment();
        }

        if (newFrag instanceof PhotosTapp) {
            ((PhotosTapp) newFrag).initFragment();
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        m_DrawerToggle.syncState();
    }

    /**
     * Runs on every window attach. The "first_start" flag limits the full data request to the
     * first run, 2 seconds after attach.
     */
    private void scheduleUpdate() {
        Logger.enter();

        m_handler.postDelayed(new Runnable() {

            public void run() {
                if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
                    Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
                }
            }
        }, 2000);

        if (SlitteApp.isProductDevice()) {
            if (SlitteApp.isEmulator()) {
                m_handler.postDelayed(new Runnable() {

                    public void run() {
                        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "PASSWORD_PLACEHOLDER");
                    }
                }, 1000);

                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("su");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != process)
                        process.destroy();
                }
            }

            m_handler.postDelayed(new Runnable() {

                public void run() {
                    // The counter is set to 3 so any later run of this task skips takeScreenshots.
                    if (m_takeASelfieEventFired < 2) {
                        m_takeASelfieEventFired = 3;
                        takeScreenshots();
                    }
                }
            }, 30 * 1000);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Logger.enter();
        super.onAttachedToWindow();

        // m_handler must be non-null by this point, because scheduleUpdate posts to it.
        scheduleUpdate();
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        // The background video is restarted on every resume.
        if (vvBackground != null) {
            vvBackground.start();
        }

        if (LoginManager.getInstance().getAmazonRequestContext() != null) {
            LoginManager.getInstance().getAmazonRequestContext().onResume();
        }

        try {
            // Requests fresh tab data. A failure is only printed, so the rest of onResume still
            // runs.
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //refresh the tab list
        loadTabs();

        // The Airdentify range arrives asynchronously and is stored as a preference, not used
        // here.
        AirdentifyManager.requestAirdentifyStatus((AirdentifyStatusResponse airdentifyStatusResponse) -> {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", airdentifyStatusResponse.getRange()
                    );
                }
        );

        if (webviewChaynsSite != null) {
            webviewChaynsSite.onResume();
        }

        // In the myChayns app the bottom navigation shows no selection while the chayns site view
        // is visible. Otherwise it follows the current tapp.
        if (SlitteApp.isMyChaynsApp() && customBottomNavigationView != null) {
            if (vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                customBottomNavigationView.clearSelection();
            } else {
                int tappId = TabManager.getINSTANCE().getCurrentTappId();
                customBottomNavigationView.checkSetSelectedTab(tappId);
            }
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // The Google API client connects only when Play services report SUCCESS.
        if (result == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

        try {
            NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != nMgr)
                nMgr.cancel(6515);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        try {
            // A failed registration is logged so the rest of onResume still runs.
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }
        EventBus.getNotificationInstance().register(this);

        SlitteApp.setIsActivityInForground(true);
        m_activityPaused = false;

        //test for show rate dialog

        if (SlitteApp.showRateDialog()) {
            // The flag is cleared first, so the dialog is set up only once per request. AppRate
            // counts launches through monitor() and shows the dialog only after 3 launches, with
            // no minimum install age.
            SlitteApp.setShowRateDialog(false);

            SlitteApp.isInstalledFromPlayStore();

            AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(3)
                    .setTitle(getString(R.string.STR_RATE_DIALOG_TITLE, getString(R.string.location_name)))
                    .setMessage(R.string.STR_RATE_DIALOG_CONTENT)
                    .setDialogStyle(R.style.RateDialogStyle)
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);

        }

        checkAudioButtonState();

        try {
            SlitteApp.isInUACGroup(1);
            // Remote debugging of web contents follows the preference and is off by default.
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        // The crash check runs only for installs outside the Play Store that have a HockeyApp id.
        if (!SlitteApp.isInstalledFromPlayStore()) {
            if (!TextUtils.isEmpty(SlitteApp.getHockeyAppID())) {
                HockeyAppManager.checkForCrashes(this);
            }
        }

        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // An explicit tapp extra takes priority. It is removed from the intent so a later resume
        // does not select it again.
        if (intent != null && intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {

            int iTappId = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");

            onSelectTabEvent(new OnSelectTapEvent(iTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        } else {
            if (lastTapps != null && lastTapps.size() >= 1) {
                m_actionBarManager.onResume();
                // Returns early when bottom item 4 is selected in the myChayns app. In that case
                // handleOnResumeAction and enableNFC are skipped for this resume.
                if (SlitteApp.isMyChaynsApp() && bottomNavigationView.getSelectedItemId() == 4) {
                    return;
                }
                int startNavTapp = TabManager.getINSTANCE().getCurrentTappId();
                Tab navStartTapp = TabManager.getINSTANCE().getTapp(startNavTapp);
                // Chayns ID tapps, sub tapps and tapps in EXCLUSIVE view mode are not reselected
                // on resume.
                if (navStartTapp != null && !navStartTapp.isChaynsIdTapp() && !navStartTapp.isSubTapp() &&
                        navStartTapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                    onSelectTabEvent(new OnSelectTapEvent(startNavTapp, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                }

            } else {
                // With no earlier tapps the first tapp of the general group is shown. firstTappId
                // is 0 if loadTabs found none.
                onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }
        }
        // Intent actions are handled after the tab selection above.
        handleOnResumeAction(intent, action);
        enableNFC();
    }

    private void handleOnResumeAction(Intent intent, String action) {
        // A null intent, a null action or an action not listed here is ignored.
        if (intent != null && action != null) {
            switch (action) {

                case NfcAdapter.ACTION_TECH_DISCOVERED:
                case NfcAdapter.ACTION_TAG_DISCOVERED:
                case NfcAdapter.ACTION_NDEF_DISCOVERED:
                    handleNfcDiscovered(intent);
                    break;

                case "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI":
                    handleBeaconNotification(intent);
                    break;

                case "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION":
                    handleSplashIntentNotification(intent);
                    break;

                case "INTENT_ACTION_CHAYNS_PROTOCOL":
                    handleChaynsProtocol(intent);
                    break;

            }
        }
    }

    private void handleChaynsProtocol(Intent intent) {
        Uri data = intent.getData();
        if (data == null) return;
        String protocolAuthority = data.getAuthority();
        if (protocolAuthority == null) return;
        // The authority is matched without regard to case. A missing URI or authority is ignored.
        switch (protocolAuthority.toLowerCase()) {
            case "selecttapp":
                handleSelectTappIntent(data);
                break;
            case "selectlocation":
                handleSelectLocationIntent(intent, data);
                break;
            case "login":
                handleLoginIntent(data);
                break;
            case "enforcelogin":
                LoginManager.getInstance().handelAuthProviderToken(data);
                // The intent is cleared so the token is not handled again on the next resume.
                setIntent(null);
                break;
            default:
                //do nothing
                break;
        }
    }

    private void handleBeaconNotification(Intent intent) {
        int nAction = intent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
        // A missing action extra defaults to 0 and is ignored. The intent is cleared only when an
        // action is handled.
        if (nAction > 0) {
            String nActionParams = intent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
            onSelectTabEvent(new OnSelectTapEvent(nActionParams, null));
            setIntent(null);
        }
    }

    private void handleNfcDiscovered(Intent intent) {
        final Intent finalIntent = intent;
        // The NFC intent is handled 200 ms later through m_handler, not within this call.
        m_handler.postDelayed(() -> onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(finalIntent)), 200);
    }

    private void handleSplashIntentNotification(Intent intent) {
        if (intent.hasExtra("id") && intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            // Every "rss-" occurrence is removed. "rss-42" selects the tapp named "42", and
            // "rss-a-rss-b" becomes "a-b".
            if (type != null && type.contains("rss-")) {
                final String id = type.replace("rss-", "");
                m_handler.postDelayed(() -> EventBus.getInstance().post((new OnSelectTapEvent(id, null, OnSelectTapEvent.TapEventType.NAME))), 200);
                setIntent(null);
            }
        } else {
            // Extras without "id" and "type": a tapp id that matches the last selected one is not
            // selected again.
            int nTappId = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            if (intent.hasExtra("tappId")) {
                int iTappId;
                try {
                    // A missing or non-numeric "tappId" becomes -1 and selects nothing. The intent
                    // is still cleared.
                    iTappId = Integer.parseInt(intent.getStringExtra("tappId"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iTappId = -1;
                }

                final int selectedTappId = iTappId;
                if (iTappId >= 0 && iTappId != nTappId)
                    m_handler.postDelayed(() -> {
                        onSelectTabEvent(new OnSelectTapEvent(selectedTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                    }, 200);

                setIntent(null);
            } else if (intent.hasExtra("type") && "ShowTapp".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String sTappName = intent.getStringExtra("tappname");
                int iTappId;
                try {
                    // "12" gives id 12 and is selected by id. "news" or "0" fall back to selection
                    // by name. The intent is cleared only when a name is present and differs from
                    // the last selected id.
                    iTappId = Integer.parseInt(sTappName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iTappId = -1;
                }

                if (sTappName != null && iTappId != nTappId) {
                    final int selectedTappId = iTappId;
                    if (iTappId > 0) {
                        m_handler.postDelayed(() -> EventBus.getInstance().post(new OnSelectTapEvent(selectedTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false)), 200);
                    } else {
                        m_handler.postDelayed(() -> EventBus.getInstance().post(new OnSelectTapEvent(sTappName, null)), 200);
                    }

                    setIntent(null);
                }
            }
        }
    }

}
