package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static final String TAG;
    ChaynsLocationWebView webviewChaynsSite;
    private Handler m_handler = null;
    private ProgressBar m_pbSlitteActivity = null;
    private TextView tvToolbarTitle;
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    public ActionBarManager m_actionBarManager;
    public DrawerLayout m_DrawerLayout;
    private ImageView m_miPlayStream;
    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    BottomNavigationView bottomNavigationView;
    /**
     * Fallback tapp selected after logout when the current tapp is no longer accessible.
     */
    private int firstTappId;
    private View vSnackbarContainer;
    public View vChaynsSite;
    private boolean mNoInternetConnectionClosed;
    /**
     * Set once the user taps the update action; after that onUpdateAvailable shows no update
     * snackbar for this activity instance.
     */
    private boolean mUpdateClosed;
    /**
     * Pull-to-refresh layout around the chayns location webview
     */
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Reset to null whenever the bottom menu is cleared on login or logout, together with the menu
     * itself.
     */
    private ArrayList<Tab> currentBottomTabs;
    private ImageView tbBurgerOpen;
    private ImageView tbBurgerClosed;

    /**
     * On a successful login, refreshes the Facebook picture (if any) and rebuilds navigation; the
     * check-in dialog is queued whether or not login succeeded.
     */
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event) {
        Logger.enter();
        if (_event.isSuccess()) {
            if (LoginManager.getInstance().isFBLoggedIn()) {
                InputStream in = null;
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = urlConnection.getInputStream();
                        // Wrap the input stream in a BufferedInputStream so that it can take advantage of buffering.
                        BufferedInputStream bis = new BufferedInputStream(in, 5 * 1024);
                        // The picture is written to a temporary name and only renamed to
                        // facebookimage.jpg after the save succeeds, so a failed download leaves
                        // the previous image in place.
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), bis)) {
                            if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"),
                                    FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                // Posted only when both save and rename succeed; a non-200
                                // response or an exception posts nothing.
                                EventBus.getInstance().post(new OnUserImageChanged(true));
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the raw stream is enough; the BufferedInputStream only wraps it.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                            // [bottomnavigation]
                            if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                                bottomNavigationView.getMenu().clear();
                                currentBottomTabs = null;
                            }
                            // Hide open DrawerLayout
                            m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                            // Rebuild the bottom navigation items
                            setBottomNavigationItems();
                            // Reload current URL
                            final int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                            // The tapp id is read before the reload so the same tab can be
                            // reselected in the rebuilt menu.
                            Fragment currentFragment = m_navigationManager.getCurrentFragment();
                            // Only NewURLFragment holds a webview; other fragments are left as
                            // they are.
                            if (currentFragment instanceof NewURLFragment) {
                                ChaynsWebView webView = ((NewURLFragment) currentFragment).getWebView();
                                if (webView != null) {
                                    webView.reload();
                                    webView.onResume();
                                    webView.resumeTimers();
                                    webView.getChaynsCalls().tappVisibilityChanged("onFocus");
                                    setSelectedTabItem(currentTappId);
                                }
                            }
                        }
                    }, 0);
                }
            });
        }
        // Show check-in dialog if neccessary
        m_handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                // Checked when the runnable runs, not when it is queued.
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 0);


    }


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
        // toggleUserMode runs only when leaving a non-user mode, which also deactivates group 1
        // and disables NFC.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                // [bottomnavigation]
                if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                }
                setBottomNavigationItems();
            }
        });

        // Checked after logout; an inaccessible tapp falls back to firstTappId as a FIRSTTAPP
        // selection.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }

    @Override
    public void showProgressBar() {
        if (m_pbSlitteActivity != null) {
            // Posting to the view makes the change run on the UI thread; nothing happens while the
            // bar is null.
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    Animation animationFadeIn = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
                    m_pbSlitteActivity.setVisibility(View.VISIBLE);
                    m_pbSlitteActivity.setAnimation(animationFadeIn);
                }
            });
        }
    }

    @Override
    public void hideProgressBar() {
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    // Fade out only a visible bar so an already hidden one does not animate.
                    if (m_pbSlitteActivity.getVisibility() == View.VISIBLE) {
                        Animation animationFadeOut = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_pbSlitteActivity.setAnimation(animationFadeOut);
                    }
                    m_pbSlitteActivity.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sets group 1 to _bTurnOn only where it differs; nothing changes, including mode and NFC,
     * when no group-1 entry differs.
     */
    private void toggleAdminMode(boolean _bTurnOn) {
        Logger.enter();

        boolean bToggled = false;
        if (SlitteApp.getUACGroups() != null) {
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {
                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1 && SlitteApp.getUACGroups().get(i).isActive() != _bTurnOn) {
                    // The condition guarantees isActive() != _bTurnOn, so this assigns the
                    // requested value, e.g. requested true, active false gives true.
                    _bTurnOn = !SlitteApp.getUACGroups().get(i).isActive();
                    SlitteApp.getUACGroups().get(i).setActive(_bTurnOn);
                    bToggled = true;
                }
            }
        }
        if (bToggled) {
            m_userMode = Globals.eUserModes.Admin;
            disableNFC();
        }
    }

    /**
     * Deactivates every group with ID 1 unconditionally, then resets the mode and disables NFC.
     */
    private void toggleUserMode() {
        Logger.enter();

        if (SlitteApp.getUACGroups() != null) {
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {
                    SlitteApp.getUACGroups().get(i).setActive(false);
                }
            }
        }
        m_userMode = Globals.eUserModes.User;
        disableNFC();
    }

    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton _onShowPlayPauseButton) {
        // The event is ignored unless a stream URL is known from the stored preference or from
        // settings.
        if (this.m_miPlayStream != null && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null) != null || SettingsManager.getINSTANCE().getStreamURL() != null)) {
            if (_onShowPlayPauseButton.isShowing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The visibility is stored in a preference as well as applied to the
                        // button.
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                        m_miPlayStream.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                        m_miPlayStream.setVisibility(View.GONE);
                    }
                });
                // Hiding the button also stops a running stream through the service's stop action.
                if (SlitteApp.isPlayStream()) {
                    Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                    startService(intent);
                }
            }
        }
    }

    /**
     * The main webview delegates to the navigation manager; the location webview changes only
     * while its container is shown.
     */
    public void pullToRefresh(boolean _on, ChaynsUIFactory.WebviewType type) {
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            // Forward the status of PTR to the navigation handler
            m_navigationManager.pullToRefresh(_on);
        } else if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
            if (mySwipeRefreshLayout != null) {
                webviewChaynsSite.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webviewChaynsSite != null) {
                            mySwipeRefreshLayout.setEnabled(_on);
                            // Overscroll is disabled together with pull-to-refresh so the location
                            // webview shows no overscroll effect while refresh is off.
                            webviewChaynsSite.setOverScrollMode(_on ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
                        }
                    }
                });


            }
        }
    }

    /**
     * Returns false for the location webview whenever its container is not shown or has no refresh
     * layout.
     */
    public boolean isPTREnabled(ChaynsUIFactory.WebviewType type) {
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            return m_navigationManager.isPTREnabled();
        } else {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
                if (mySwipeRefreshLayout != null) {
                    return mySwipeRefreshLayout.isEnabled();
                }
            }
        }
        return false;
    }

    /**
     * Reloads the current location URL with the current web token as a Bearer header plus the app
     * version code.
     */
    public void reloginOnChaynsLocation() {
        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
            Map<String, String> headers = new HashMap<>();
            if (LoginManager.getInstance().getWebToken() != null) {
                String key = "Bearer " + LoginManager.getInstance().getWebToken();
                headers.put("Authorization", key);
            }
            int versionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            headers.put("X-mychanys", "" + versionCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is read when the runnable executes, not when it is queued.
                    webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers);
                }
            });

            // The refresh listener is replaced so pull-to-refresh sends the same headers; they are
            // captured now, so a later token change needs another call.
            mySwipeRefreshLayout.setOnRefreshListener(() -> {
                if (webviewChaynsSite != null) {
                    try {
                        webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Falls back to a plain reload, without the extra headers.
                        webviewChaynsSite.reload();
                    }
                }
            });
        }
    }

    /**
     * Forces the current webview to rerender
     */
    public void forceRerenderWebview() {
        // Getting current tab
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        // Check if fragment is a NewURLFragment
        if (currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) currentFragment).forceRerenderWebview();
        }
    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
        // Update the chayns ID area in the action bar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
            }
        });

    }

    /**
     * Also called with null from onNetworkChangeEvent; the event argument is never read.
     */
    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent event) {
        Log.d(TAG, "onUpdateAvailable");
        int store_id = 0;
        VersionInfo vi = SettingsManager.getINSTANCE().getVersionInfo();
        // Update prompts apply only to installs not from the Play Store, and only while the server
        // asks to show updates.
        if (!mUpdateClosed && !SlitteApp.isInstalledFromPlayStore()
                && vi != null && vi.isShowUpdate() && vi.getAndroidStores() != null) {
            int currentVersionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            int i_en = vi.getAndroidStores().getPlay();
            int i_amazon = vi.getAndroidStores().getAmazon();
            int i_cloud = vi.getAndroidStores().getCloud();
            boolean newer = false;


            // Play takes precedence: Amazon and cloud versions are considered only when the Play
            // code is 0. E.g. current 120, Play 0, Amazon 125, Amazon install gives store 1; Play
            // 130 with an Amazon install gives no prompt.
            if (i_en > 0 && currentVersionCode < i_en && !SlitteApp.isInstalledFromAmazonStore()) {
                newer = true;
                store_id = 0;
            } else if (i_en == 0 && i_amazon > 0 && currentVersionCode < i_amazon && SlitteApp.isInstalledFromAmazonStore()) {
                newer = true;
                store_id = 1;
            } else if (i_en == 0 && i_cloud > 0 && currentVersionCode < i_cloud) {
                newer = true;
                store_id = 2;
            }
            if (newer) {
                SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_UPDATE_AVAILABLE)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");
                // Effectively final copy needed for the lambda.
                int store_id_final = store_id;
                View.OnClickListener onClickListener = (v) -> {
                    SnackbarManager.getINSTANCE().hideSnackbar();
                    switch (store_id_final) {
                        case 0:
                            String appPackageName = SlitteApp.getAppContext().getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW, appPackageName != null ? Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName) : null);
                            // Targets the Play Store app when installed; otherwise any app
                            // handling the URL may open it.
                            if (isPackageExists(SlitteApp.getAppContext(), "com.android.vending")) {
                                intent.setPackage("com.android.vending");
                            }
                            startActivity(intent);
                            break;
                        case 1:
                            String amazonAppPackageName = SlitteApp.getAppContext().getPackageName();
                            startActivity(new Intent(Intent.ACTION_VIEW, amazonAppPackageName != null ? Uri.parse("amzn://apps/android?p=" + amazonAppPackageName) : null));
                            break;
                        case 2:
                            // Download the APK once storage permission is granted
                            PermissionManager.checkPermission(this, PermissionManager.PERMISSIONS.STORAGE, granted -> {
                                if (!granted) {
                                    return;
                                }
                                // The cloud APK is named after the site ID; nothing is downloaded
                                // when permission is denied.
                                new APKDownloader().execute(SlitteApp.getSiteID() + ".apk");
                            });
                            break;
                    }
                    // Marked closed as soon as any action is tapped, even if the permission is
                    // later denied.
                    mUpdateClosed = true;
                };
                SnackbarManager.getINSTANCE().showSnackbar(vSnackbarContainer, options, onClickListener);
            }
        }
        // Colors are reapplied on every call for non-chayns apps, whether or not an update was
        // found.
        if(!SlitteApp.isChaynsApp()) {
            // Change action bar color
            String actionbarColor = SettingsManager.getINSTANCE().getActionBarColor();

            Toolbar toolbar = m_actionBarManager.getToolbar();
            if(actionbarColor!=null && !TextUtils.isEmpty(actionbarColor)) {
                try {
                    // An unparsable color falls back to the ColorManager toolbar color.
                    toolbar.setBackgroundColor(Color.parseColor(actionbarColor));
                } catch (Exception e) {
                    toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                    e.printStackTrace();
                }
            }else{
                toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
            }
            // Change action bar front color
            String frontColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();
            if(frontColor!=null && !TextUtils.isEmpty(frontColor)) {
                // An unparsable value throws at the first parse, leaving all four views untinted.
                try {
                    this.tbBurgerOpen.setColorFilter(Color.parseColor(frontColor));
                    this.tbBurgerClosed.setColorFilter(Color.parseColor(frontColor));
                    this.tvToolbarTitle.setTextColor(Color.parseColor(frontColor));
                    this.m_miPlayStream.setColorFilter(Color.parseColor(frontColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(() -> {
                setBottomNavigationItems();
            });
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(OnNetworkChangeEvent event) {
        // On reconnect any snackbar is hidden and the update check runs again.
        if (event.getResponse().isConnected()) {
            SnackbarManager.getINSTANCE().hideSnackbar();
            onUpdateAvailable(null);
        } else {
            if (!mNoInternetConnectionClosed) {
                // no snackbar is shown while offline
            }
        }
    }


}
