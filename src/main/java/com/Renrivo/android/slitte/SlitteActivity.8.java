package com.Renrivo.android.slitte;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QRScannerDialog;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;

public class SlitteActivity extends BaseFragmentActivity implements
		IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
		BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	public ActionBarManager m_actionBarManager;
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	private Handler m_handler = null;
	private boolean m_activityPaused;
	private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
	private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";

	BaseNavigationManager m_navigationManager = BaseNavigationManager
			.getINSTANCE();
	private int firstTappId;
	private boolean bleServiceBounded;
	boolean mBounded;
	String mainColor;
	public View vChaynsSite;
	ChaynsLocationWebView webviewChaynsSite;
	private boolean processIntentAsync = false;

	private void handleLoginIntent(Uri uri) {
		String accessToken = uri.getQueryParameter("accessToken");
		if (accessToken == null) {
			return;
		}
		LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken);
		// consume the intent so it is not handled again
		getIntent().replaceExtras(new Bundle());
		getIntent().setAction("");
		getIntent().setData(null);
		getIntent().setFlags(0);
	}

	private void handleSelectLocationIntent(Intent intent, Uri uri) {
		StringBuilder additionalParams = new StringBuilder();
		String targetUri = uri.getQueryParameter("targetUri");
		if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
			targetUri = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI");
		}
		String url = null;
		if (targetUri != null) {
			url = Uri.decode(targetUri);
		}
		String siteId = uri.getQueryParameter("siteId");
		if (intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
			siteId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID");
		}
		String tappId = uri.getQueryParameter("tapp");
		if (uri.getQueryParameter("tappId") != null) {
			tappId = uri.getQueryParameter("tappId");
		}
		if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
			tappId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID");
		}
		String color = null;
		int colorMode = 0;
		if (siteId != null) {
			if (url == null) {
				url = "https://chayns.net/" + siteId;
				if (tappId != null) {
					url = url + "/tapp/index/" + tappId;
				}
			}
			MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
			if (pushData != null) {
				color = pushData.getColor();
				colorMode = pushData.getColorMode();
				if (color != null && !color.contains("#")) {
					color = "#" + color;
				}
			}
		}
		if (url == null) {
			return;
		}
		// pass all other query parameters on to the tapp
		for (String name : uri.getQueryParameterNames()) {
			if (name.equalsIgnoreCase("siteId") || name.equalsIgnoreCase("tappId") || uri.getQueryParameter(name) == null) {
				continue;
			}
			additionalParams.append("&");
			additionalParams.append(name);
			additionalParams.append("=");
			additionalParams.append(uri.getQueryParameter(name));
		}
		if (additionalParams.length() > 0) {
			additionalParams.delete(0, 1).insert(0, "?");
		}
		final Bundle bundle = new Bundle();
		bundle.putString("INTENT_EXTRA_URL_EXTERN", url);
		bundle.putString("INTENT_EXTRA_TITLE", null);
		bundle.putString("INTENT_MAIN_COLOR", color);
		bundle.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
		bundle.putString("INTENT_SITEID", siteId);
		bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
		bundle.putBoolean("INTENT_LOGIN", true);
		bundle.putString("TAPP_ID_URL", null);
		bundle.putString("TAPP_ADDITIONAL_PARAM", additionalParams.toString());
		bundle.putBoolean(BUNDLE_SHOW_ANIMATION_IN, false);
		bundle.putBoolean(BUNDLE_SHOW_ANIMATION_OUT, false);
		if (processIntentAsync) {
			processIntentAsync = false;
			Log.d("flow", "use delayed");
			selectFirstTapp();
			m_handler.postDelayed(() -> getInstance().createChaynsSiteView(bundle), 0L);
		} else {
			Log.d("flow", "use direct");
			selectFirstTapp();
			getInstance().createChaynsSiteView(bundle);
		}
		setIntent(null);
	}

	public void selectFirstTapp() {
		if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId) {
			onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
		}
	}

	private void handleSelectTappIntent(Uri uri) {
		String query = uri.getQueryParameter("query");

		String internalName = uri.getQueryParameter("InternalName");
		if (internalName != null) {
			onSelectTabEvent(new OnSelectTapEvent(internalName, query, OnSelectTapEvent.TapEventType.NAME));
			setIntent(null);
			return;
		}
		String showName = uri.getQueryParameter("ShowName");
		if (showName != null) {
			onSelectTabEvent(new OnSelectTapEvent(showName, query, OnSelectTapEvent.TapEventType.TEXT));
			setIntent(null);
			return;
		}
		String tappIdParam = uri.getQueryParameter("TappID");
		if (tappIdParam != null) {
			int tappId = -1;
			try {
				tappId = Integer.parseInt(tappIdParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tappId > 0) {
				onSelectTabEvent(new OnSelectTapEvent(tappId, query, OnSelectTapEvent.TapEventType.TAPPID, false));
				setIntent(null);
			}
			return;
		}
		String position = uri.getQueryParameter("Position");
		if (position != null) {
			onSelectTabEvent(new OnSelectTapEvent(position, query, OnSelectTapEvent.TapEventType.POSITION));
			setIntent(null);
		}
	}

	@Override
	protected void onStart() {

			Logger.enter();
			super.onStart();
			LoginManager.getInstance().registerTracker();


	}

	@Subscribe
	public void onGoogleApiClientConnectionFailed(
			OnGoogleApiClientConnectionFailed e) {
		if (e != null && SlitteApp.isActivityInForground()) {
			Dialog d = GooglePlayServicesUtil.getErrorDialog(e.getErrorCode(),
					this, 913);
			if (d != null)
				d.show();
		}
	}

	@Subscribe
	public void onActionbarLogoChanged(
			OnActionbarLogoChanged paramOnActionbarLogoChanged) {
		if(m_actionBarManager != null)m_actionBarManager.setLogo(getSupportActionBar());
	}

	@Override
	protected void onRestart() {
		Logger.enter();
		super.onRestart();
		try {
			EventBus.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		m_navigationManager.onRestart();
		if (SlitteApp.isReloadOnForground()) {
			if(!SlitteApp.IsSplashscreenGetSlitteData()) {
				LoginManager.getInstance().renewWebToken();
			}
			SlitteApp.setIsSplashscreenGetSlitteData(false);
			SlitteApp.setReloadOnForground(false);
		}

	}

	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();
		if (webviewChaynsSite != null) {
			webviewChaynsSite.onPause();
		}
		m_actionBarManager.onPause();
		try {
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SlitteApp.setIsActivityInForground(false);

		m_activityPaused = true;
		SlitteApp.setAppFromBackground(true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.enter();
		super.onConfigurationChanged(newConfig);
		m_actionBarManager.onConfigurationChanged();

		Fragment fragment = m_navigationManager.getCurrentFragment();

		if (fragment instanceof NewURLFragment) {
			((NewURLFragment) fragment).recalculateView();
		} else if (fragment instanceof BaseListFragment) {
			((BaseListFragment) fragment).recalculateView();
		}

	}

	private void onWentToBackground() {
		Logger.enter();
		m_navigationManager.onBackground();
		new WentToBackgroundTask(this).execute();
	}

	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();
		onWentToBackground();
		m_navigationManager.onStop();

		ShortcutBuilder.createAppFlag();

		new StopAppTask(this).execute();

		SlitteApp.setAppFromBackground(true);
		if(mBounded){
			unbindService(mBleServiceConnection);
			mBounded = false;
		}
		if(bleServiceBounded){
			unbindService(mServiceConnection);
			bleServiceBounded = false;
			// Starte wieder den BLEServer
			if(SlitteApp.isChaynsApp() && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true)) {
				if (!BlePersonFinderManager.get(this).isAdvertising()) {
					BlePersonFinderManager.get(this).startBle();
				}
			}

		}
		WebDialog.getInstance().resetWebDialogs();

	}

	@Override
	protected void onDestroy() {
		Logger.enter();
		SlitteApp.setAppFromBackground(false);
		SlitteApp.getGoogleApiClient().disconnect();
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);
		try {
			super.onDestroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			m_navigationManager.onDestroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (m_slitteBroadcastReceiver != null) {
			try {
				unregisterReceiver(m_slitteBroadcastReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (m_networkChangeBroadCast != null) {
			try {
				unregisterReceiver(m_networkChangeBroadCast);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		try {
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		if (SlitteApp.isPlayStream()) {
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(intent);
		}


		LoginManager.getInstance().stopTracking();
		if(isMyServiceRunning(AutostartBleServerService.class)) {
			Intent service = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
			SlitteApp.getAppContext().stopService(service);
		}
		try {
			if (webviewChaynsSite != null) {
				webviewChaynsSite.destroy();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int closeQRDialogButtonColor;
	public void showQRScanner(final String title, final String subtitle, final boolean withBottomMargin, final QRScanCall.CameraType cameraType, final int timeout) {
		closeQRDialogButtonColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
		if(vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
			closeQRDialogButtonColor = new ColorManager(Color.parseColor(mainColor), ColorManager.MODE.LIGHT).getDialogButtonBackgroundActive();
		} else if(SlitteApp.isMyChaynsApp()){
			closeQRDialogButtonColor = getResources().getColor(R.color.chayn_app_main_color);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new QRScannerDialog(SlitteActivity.this, title, subtitle, closeQRDialogButtonColor, withBottomMargin, cameraType, timeout, new Callback<String>() {
					@Override
					public void callback(String s) {
						System.out.println(s);
						if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
							webviewChaynsSite.fireQRCodeResult(s);
						} else {
							m_navigationManager.sendQRScannerResult(s);
						}
					}
				});

			}

		});

	}
}
