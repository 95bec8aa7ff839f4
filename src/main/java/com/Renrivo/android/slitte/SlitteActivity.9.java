package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import java.util.ArrayList;

/**
 * Main activity. It routes activity results to the web view that asked for them, binds the BLE
 * services, and applies tab selections received from the event bus.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener {
    public com.Renrivo.android.chayns.calls.data.Callback<Object> bleServerCallback;
    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;
    public ActionBarManager m_actionBarManager;
    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    GeolocationPermissions.Callback geoLocationCallback;
    String geoLocationString;
    boolean mBounded;
    AutostartBleServerService bleServerService;
    private boolean bleServiceBounded;
    BottomNavigationView bottomNavigationView;
    CustomBottomNavigationView customBottomNavigationView;
    public View vChaynsSite;
    ChaynsLocationWebView webviewChaynsSite;
    private String mCameraPhotoPath;
    public ValueCallback<Uri[]> mFilePathCallback;
    private Handler m_handler = null;
    private ArrayList<Tab> bottomTabs;
    private int firstTappId;
    private int previousTabId;
    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri = null;
    private int m_takeASelfieEventFired = 0;
    private boolean startLoginActivityOpened;
    private boolean m_activityPaused;
    private ActionBarDrawerToggle m_DrawerToggle;
    private OnSelectTapEvent m_outStandingTappSelectEvent;
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.enter();
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && data != null) {
            String result = data.getExtras().getString("BUNDLE_RESULT_OBJECT");
            Fragment f = m_navigationManager.getCurrentFragment();
            if (f != null && f instanceof NewURLFragment) {
                final NewURLFragment fragment = ((NewURLFragment) f);
                if (fragment.getWebView() != null) {
                    fragment.getWebView().closeInternalFired(result);
                }
            }
        }

        // Code 4 returns early, so none of the handlers below, including
        // handleSelectFileActivityResult, run for it.
        if (requestCode == 4) {

            if (m_uploadMessage == null) {
                return;
            }
            // A camera capture may return no Intent. In that case the image URI prepared before
            // launching is the result. Any non-OK result still delivers null so the callback fires
            // exactly once.
            Uri result = data == null ? m_uploadImageUri : data.getData();
            if (resultCode != RESULT_OK) {
                result = null;
            }
            m_uploadMessage.onReceiveValue(result);
            m_uploadMessage = null;
            return;
        } else if (m_uploadMessage != null) {
            m_uploadMessage.onReceiveValue(null);
            m_uploadMessage = null;
        }

        // BLUETOOTH
        if (requestCode == 15 && SlitteApp.isBluetoothOn()) {
            BeaconHandler.getInstance().start(this);
        }
        // Code 16 is also the file chooser code in handleSelectFileActivityResult, so a result
        // with this code posts the Bluetooth event and may also answer mFilePathCallback.
        if (requestCode == 16) {
            EventBus.getInstance().post(new OnBluetoothEnabledCallback());
        }
        // QR CODE
        if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
            // A scan result goes to the chayns site web view only while that view is visible.
            // Otherwise the navigation manager receives the Intent.
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                if (data != null && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
                    Bundle b = data.getExtras();
                    webviewChaynsSite.fireQRCodeResult(b.getString(CameraActivity.INTENT_QR_CODE_RESULT));
                } else {
                    webviewChaynsSite.fireQRCodeResult(null);
                }
            } else {
                m_navigationManager.onActivityResult(data);
            }
        }

        // VoiceToText
        if (requestCode == 684) {
            Fragment f = m_navigationManager.getCurrentFragment();
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (f != null && f instanceof NewURLFragment) {
                    final NewURLFragment fragment = ((NewURLFragment) f);
                    if (fragment.getWebView() != null) {
                        fragment.getWebView().fireSpeechToTextCallback(result);
                    }
                }
            } else {
                if (f != null && f instanceof NewURLFragment) {
                    final NewURLFragment fragment = ((NewURLFragment) f);
                    if (fragment.getWebView() != null) {
                        fragment.getWebView().fireSpeechToTextCallback(null);

                    }
                }
            }
        }

        if (requestCode == 32000 && PaymentManager.getINSTANCE().isAvailable()) {
            Fragment f = m_navigationManager.getCurrentFragment();
            if (f != null && f instanceof NewURLFragment) {
                final NewURLFragment fragment = ((NewURLFragment) f);
                IChaynsWebView webview = fragment.getWebView().getChaynsCalls();
                if (webview != null && webview.hasCallback(ChaynsWebViewCallback.SUMUP_PAYMENT)) {
                    webview.getCallback(ChaynsWebViewCallback.SUMUP_PAYMENT).callback(data);
                }
            }
        }

        if (requestCode == 31245) {
            IChaynsWebView webview = null;
            // The Google Pay result goes to the visible chayns site web view first, otherwise to
            // the current NewURLFragment. Result codes other than the three below get no callback.
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                webview = webviewChaynsSite.getChaynsCalls();
            } else {
                Fragment f = m_navigationManager.getCurrentFragment();
                if (f != null && f instanceof NewURLFragment) {
                    webview = ((NewURLFragment) f).getWebView().getChaynsCalls();
                }
            }
            if (webview != null && webview.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        webview.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        webview.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;
                    // An error is answered with null, the same as a cancel.
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        webview.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;
                }
            }
        }

        if (requestCode == 5) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A grant is passed on only while the chayns site web view exists. The denial
                // branch below does not check it.
                if (geoLocationCallback != null) {
                    if (webviewChaynsSite != null) {
                        geoLocationCallback.invoke(geoLocationString, true, true);
                    }
                }
            } else if (geoLocationCallback != null) {
                // Without the permission the origin is still answered, but with retain false, so
                // the choice is not remembered for the next request.
                geoLocationCallback.invoke(geoLocationString, true, false);
            }
        }

        if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (requestCode == 1001 && LoginManager.getInstance().getAzureClientApp() != null) {
            LoginManager.getInstance().getAzureClientApp().handleInteractiveRequestRedirect(requestCode, resultCode, data);
        }
        // The client is created only to read the request code it uses, so a matching result can be
        // forwarded to the login manager's client.
        TwitterAuthClient twitterClient = new TwitterAuthClient();
        if (twitterClient.getRequestCode() == requestCode) {
            LoginManager.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }

        handleSelectFileActivityResult(requestCode, resultCode, data);
    }

    /**
     * A result is handled here only for code 16 with a pending file callback. The callback is then
     * always answered, with null on cancel or when no URI can be found, and cleared.
     */
    private void handleSelectFileActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 16 || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture returns no data, so the photo path prepared before launching is
                // used.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String authToken = account.getIdToken();
            if (authToken != null) {
                LoginManager.getInstance().login(LoginTypes.Google, authToken);
            }
        } catch (ApiException e) {
            Log.e("SlitteActivity", "handleSignInResult:error", e);
        }
    }

    public void bleServer(final boolean activate, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {

        Intent mBleIntent = new Intent(SlitteActivity.this, BleServerService.class);
        bleServerCallback = callback;
        if (activate) {
            // While the service is already running, only the connected devices are sent. Binding
            // happens only when it is neither running nor bound.
            if (isMyServiceRunning(BleServerService.class)) {
                // running so send actual connected devices
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.sendConnectedDevices(callback);
                }
            } else if (!bleServiceBounded) {
                bindService(mBleIntent, mServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            // The fields are cleared before unbinding, so later calls such as bleWifiScan see the
            // service as gone. STOPPED is reported whether or not a service was bound.
            if (bleServiceBounded) {
                mBluetoothLeService = null;
                bleServiceBounded = false;
                unbindService(mServiceConnection);
            }

            if (callback != null) {
                BleServerResponse response = new BleServerResponse();
                response.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
                callback.callback(response);
            }
        }
    }

    private BleServerService mBluetoothLeService;

    public void startBleServer(final boolean activate, final String customerNumber, final com.Renrivo.android.chayns.calls.data.Callback<Integer> callback) {
        Intent mAutoBleIntent = new Intent(SlitteActivity.this, AutostartBleServerService.class);
        if (activate) {
            SlitteApp.getSetupKey();
            SlitteApp.setSetupKey(customerNumber);

            if (isMyServiceRunning(AutostartBleServerService.class)) {
                bleServerService = null;
                mBounded = false;
                unbindService(mBleServiceConnection);

                Handler h = new Handler();

                // An already running service is unbound and bound again after 3000 ms, so it
                // starts over with the setup key stored just above.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindService(mAutoBleIntent, mBleServiceConnection, BIND_AUTO_CREATE);
                    }
                }, 3000);
            } else {
                if (!mBounded) {
                    bindService(mAutoBleIntent, mBleServiceConnection, BIND_AUTO_CREATE);
                }
            }
        } else {
            // Stopping a bound service sends no STOPPED status here. Only the not-bound path
            // answers the callback directly.
            if (mBounded) {
                bleServerService = null;
                mBounded = false;
                unbindService(mBleServiceConnection);
            } else {
                if (callback != null) {
                    callback.callback(Ble.BleStatus.STOPPED.getValue());
                }
            }
        }
        // The callback is stored on every path, including after a stop, so it replaces whatever
        // callback an earlier call left.
        scanBleCallback = callback;
    }

    public void bleWifiScan(final String customerNumber, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        // With no bound service these calls do nothing, and the callback is never invoked.
        if (mBluetoothLeService != null && bleServiceBounded) {
            mBluetoothLeService.startWifiScan(customerNumber, callback);
        }
    }

    public void bleConnectWifi(final String bssId, final String password, final int securityType, final String identity, final String identityPhase2, final String anonymousIdentity, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        if (mBluetoothLeService != null && bleServiceBounded) {
            mBluetoothLeService.bleConnectWifi(bssId, password, securityType, identity, identityPhase2, anonymousIdentity, callback);
        }
    }

    /**
     * Services are matched by fully qualified class name. Integer.MAX_VALUE removes any limit on
     * the number of services listed.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Logger.enter();
        Logger.e("OnSaveInstanceState");
        // The user mode is saved by ordinal, so reordering the constants of eUserModes changes
        // what a saved state means.
        outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void prepareProductSettings() {
        Logger.enter();

        // PRODUCT MODE
        if (SlitteApp.isProductDevice()) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any value below 2 lets the screenshots run once. Setting 3 stops later
                    // scheduled runnables from repeating them, since each onCreateOptionsMenu call
                    // schedules another one.
                    if (m_takeASelfieEventFired < 2) {
                        m_takeASelfieEventFired = 3;
                        takeScreenshots();
                    }
                }
            }, 30000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Logger.enter();
        prepareProductSettings();
        checkAudioButtonState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.enter();
        Logger.e("Item ID: " + item.getItemId());

        // The toggle's result is ignored, so the item is always passed on to super as well.
        m_DrawerToggle.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent event) {
        Logger.enter();
        Album album;
        String albumString = event.getSelectedAlbum();
        Intent intent = new Intent(SlitteActivity.this, PhotoAlbumImagesActivity.class);

        // An all-digit string is looked up as an album id and anything else as a name. An empty
        // string counts as a name. More digits than a long can hold make parseLong throw.
        if (albumString.matches("\\d+")) {
            // albumid
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(albumString));
        } else {
            // album name
            album = DBAlbumsManager.getInstance().getAlbum(albumString);
        }

        // Unknown albums are ignored without opening the image screen.
        if (album == null) {
            return;
        }

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        startActivity(intent);

    }

    @Subscribe
    public void onSelectTabEvent(OnSelectTapEvent event) {
        previousTabId = TabManager.getINSTANCE().getCurrentTappId();
        // The flag keeps a second tab event from opening the start login screen again while it is
        // already showing.
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn() && !startLoginActivityOpened) {
            Activity context = SlitteActivity.getInstance();
            if (!SlitteApp.isMyChaynsApp()) {
                LoginManager.getInstance().login(context, false);
                return;
            } else {
                Intent intent = new Intent(context, StartLoginActivity.class);
                intent.putExtra("EXTRA_ACTION_INTENT", new Intent(context, TobitLoginActivity.class));

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                startLoginActivityOpened = true;
                // The activity finishes after handing over to the login screen. The selected tab
                // is dropped, not replayed.
                finish();
                return;
            }
        }
        // Ids that are neither a tab nor a sub tapp are ignored. previousTabId was already
        // overwritten above, even for ignored or redirected events.
        if (TabManager.getINSTANCE().getTapp(event.getTappID()) == null && SubTappManager.getINSTANCE().getSubTapp(event.getTappID()) == null) {
            return;
        }
        Logger.enter();

        // While paused only the latest event is kept, replacing any earlier one.
        if (m_activityPaused) {
            m_outStandingTappSelectEvent = event;
            return;
        }
        m_outStandingTappSelectEvent = null;

        // resize action bar
        runOnUiThread(() -> {
            if (m_actionBarManager != null) {
                m_actionBarManager.resizeActionBar();
            }
        });

        // update bottom navigation on the UI thread
        runOnUiThread(() -> {

            // selectedTab is null when the id belongs to a sub tapp, so every use below checks it.
            Tab selectedTab = TabManager.getINSTANCE().getTapp(event.getTappID());

            // An empty menu means the bottom bar has not been built yet, so it is built instead of
            // updated.
            if (bottomNavigationView.getMenu().size() > 0) {
                if (!SlitteApp.isChaynsApp()) {
                    addTabToBottomTabView(selectedTab);
                } else {
                    if (selectedTab != null) {
                        setSelectedTabItem(selectedTab.getTappID());
                    }
                }
            } else {
                setBottomNavigationItems();
            }

            if (vChaynsSite != null && selectedTab != null && selectedTab.getTappID() == firstTappId) {
                // For the first tapp, group 0 is made non-checkable so no bottom item appears
                // selected.
                bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
            }
            if (vChaynsSite != null && selectedTab != null && selectedTab.getTappID() != firstTappId) {
                vChaynsSite.setVisibility(View.INVISIBLE);
            }

            if (customBottomNavigationView != null && selectedTab != null) {
                customBottomNavigationView.checkSetSelectedTab(selectedTab.getTappID());
            }

            if (SlitteApp.isMyChaynsApp()) {
                MenuItem i = isItemInBottomTabs(selectedTab);
                if (i == null) {
                    clearBottomViewSelection();
                    // A tab with no item in the bottom bar highlights the item at index 4 instead.
                    setBottomViewSelectedItem(4, getResources().getColor(R.color.chayn_app_main_color2));
                }
            }
        });
        new SelectTabTask(this, event).execute();
    }


    /**
     * Items store their tapp id in the condensed title. Items whose title is not a number are
     * skipped by the catch. If several items match, the last one wins. A null selectedTab throws
     * inside the try on every item, so the result is null.
     */
    private MenuItem isItemInBottomTabs(Tab selectedTab) {
        MenuItem item = null;
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
                try {
                    String tappId = bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString();
                    if (Integer.parseInt(tappId) == selectedTab.getTappID()) {
                        item = bottomNavigationView.getMenu().getItem(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    private boolean isBottomTab(int tappId) {
        for (Tab t : bottomTabs) {
            if (t.getTappID() == tappId) {
                return true;
            }
        }

        return false;
    }
}
