package com.Renrivo.android.slitte;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import java.io.File;
import java.io.FileOutputStream;

public class SlitteActivity extends BaseFragmentActivity implements
		IClientVersionChecker, BaseNavigationManager.OnPageChanged,
		OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
		NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	private ImageView m_miPlayStream;
	
	private MoreBottomTabs moreBottomTabs;
	
	private Handler m_handler = null;


	private ValueCallback<Uri> m_uploadMessage = null;

	/**
	 * The m_upload image uri is saved, if the user takes a new image for the
	 * upload
	 */
	private Uri m_uploadImageUri = null;

	private int m_takeASelfieEventFired = 0;

	/** An instsance of the navigation manager to navigate between pages. */
	BaseNavigationManager m_navigationManager = BaseNavigationManager
			.getINSTANCE();

	/** An instance of the drawer layout of the navigation drawer. */
	public DrawerLayout m_DrawerLayout;
	
	public View vChaynsSite;
	
	ChaynsLocationWebView webviewChaynsSite;

	/**
	 * Enables the NFC.
	 */
	public void enableNFC() {
		// Foreground dispatch throws if the activity is not resumed; any exception is logged and
		// swallowed.
		Logger.enter();
		try {
			// Create intent filters for discovered NFC tags.

			// ACTION_TAG_DISCOVERED
			IntentFilter tagDiscovered = new IntentFilter(
					NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDiscovered.addCategory(Intent.CATEGORY_DEFAULT);

			// ACTION_TECH_DISCOVERED
			IntentFilter techDiscovered = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);

			IntentFilter nfcIntentFilter[] = new IntentFilter[] { tagDiscovered,
					techDiscovered };

			// Foreground dispatch
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			// The tech list applies only to the TECH_DISCOVERED filter, which then matches only
			// MifareUltralight tags.
			String[][] techListsArray = new String[][] { new String[] { MifareUltralight.class.getName() } };
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
			// Devices without NFC have no adapter, and then nothing is enabled.
			if (mAdapter != null) {
				mAdapter.enableForegroundDispatch(this, pendingIntent,
						nfcIntentFilter, techListsArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

	}

	/**
	 * Disables the NFC.
	 */
	public void disableNFC() {
		Logger.enter();
		// When the app mode keeps NFC always on, dispatch stays enabled here.
		if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled()) {
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mAdapter != null) {
				try {
					mAdapter.disableForegroundDispatch(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean checkIntentAndInitNewCard(final String personId) {
		return checkIntentAndInitNewCard(personId, 0);
	}

	/**
	 * Loads the account of the given person id, shows a notification and
	 * posts a pro card event, if the current web view has NFC enabled.
	 * 
	 * @param personId
	 *            the person id to check
	 * @return true, if the person id was handled
	 */
	private boolean checkIntentAndInitNewCard(final String personId, int because) {
		// A null person id, a fragment that is not a NewURLFragment, or a web view without NFC
		// returns false and posts nothing. The account is loaded on the calling thread and the
		// results are posted on the UI thread.
		if (personId != null) {
			final BaseNavigationManager navigationManager = BaseNavigationManager
					.getINSTANCE();
			Fragment currentFragment = navigationManager.getINSTANCE()
					.getCurrentFragment();
			if (currentFragment instanceof NewURLFragment) {
				NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
				if (newURLFragment.getWebView() != null && newURLFragment
						.getWebView().isNFCEnabled()) {
					Logger.e("PersonID ID:" + personId);

					final Account account = AccountManager.getInstance()
							.loadAccountForPersonId(personId);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (account == null) {
								EventBus.getNotificationInstance()
										.post(new OnShowNotificationEvent(
												SlitteApp
														.getAppContext()
														.getString(
																R.string.no_account_with_this_card_found)));
							} else {
								EventBus.getNotificationInstance()
										.post(new OnShowNotificationEvent(
												String.format(
														SlitteApp
																.getAppContext()
																.getString(
																		R.string.this_card_with_is_reconized),
														"" + account
																.getPersonId())));
							}
							// The pro card event is posted even when no account was found,
							// carrying null.
							EventBus.getInstance().post(
									new OnProCardEvent(account));
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if a intent contains a NFC card id. If so, the account of the
	 * card is loaded and a notification is shown.
	 * 
	 * @param _intent
	 *            the intent to check
	 * @return true, if the intent was handled
	 */
	private boolean checkIntentAndInitNewCard(Intent _intent,
			final boolean _onlyNotification, Fragment _currentFragment) {
		Logger.enter();
		final Intent _intent1 = _intent;
		if (_intent != null) {

			if (_currentFragment instanceof NewURLFragment) {
				NewURLFragment newURLFragment = (NewURLFragment) _currentFragment;
				if (newURLFragment.getWebView() != null && newURLFragment
						.getWebView().isNFCEnabled()) {

					String action = _intent1.getAction();
					if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
							|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
							|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

						// With _onlyNotification set, there is no vibration and no pro card event,
						// but the notification is still shown.
						if (!_onlyNotification) {
							// vibrate
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							// Pause | on pause | off pause |on pause | off
							// pause
							long[] stArray = { 0L, 150L, 100L, 150L, 100L };
							v.vibrate(stArray, -1);
						}

						NFCReader trs = new NFCReader();
						String personId = trs.getDataFromIntent(_intent1);

						Logger.e("NFC ID:" + personId);

						final Account account = AccountManager.getInstance()
								.loadAccountForRFID(personId);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (account == null) {
									EventBus.getNotificationInstance()
											.post(new OnShowNotificationEvent(
													SlitteApp
															.getAppContext()
															.getString(
																	R.string.no_account_with_this_card_found)));
								} else {
									EventBus.getNotificationInstance()
											.post(new OnShowNotificationEvent(
													String.format(
															SlitteApp
																	.getAppContext()
																	.getString(
																			R.string.this_card_with_is_reconized),
															"" + account
																	.getPersonId())));
								}
								if (!_onlyNotification) {
									EventBus.getInstance().post(
											new OnProCardEvent(account));
								}
							}
						});
						// True means an NFC action was handled, even if no account matched the
						// card.
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * If a NFC tag is scanned, this function will be called. Depending on the
	 * settings of the visible web view, the NFC recognition service is
	 * started or the tag is passed on as RFID or person id.
	 * 
	 * @param _event
	 *            the occurred event.
	 */
	@Subscribe
	public void onNFCReceivedFromService(
			final OnNFCReceivedFromSystemIntentEvent _event) {
		// The current fragment is captured on the posting thread before the work goes async, so
		// the runnable acts on that snapshot even if navigation changes meanwhile.
		final Fragment currentFragment = m_navigationManager
				.getCurrentFragment();
		TaskExecutor.executeAsynchronous(new Runnable() {

			@Override
			public void run() {

				// A visible chayns site view takes precedence over the current fragment. In each
				// branch, the recognition service wins over all callbacks. The RFID callback and
				// the person id callback can both fire for one tag.
				if (webviewChaynsSite != null && vChaynsSite != null
						&& vChaynsSite.isShown()) {
					if (webviewChaynsSite.isNFCRecognitionOn()) {
						Intent uiIntent = new Intent(SlitteApp.getAppContext(),
								NFCRecognitionCheckService.class);
						uiIntent.putExtra(
								"INTENT_EXTRA_NFC_DATA",
								_event.getIntent());
						uiIntent.putExtra(
								"INTENT_EXTRA_INTERVAL",
								webviewChaynsSite.getChaynsCalls()
										.getNFCRecognitionInterval());
						uiIntent.putExtra(
								"INTENT_EXTRA_VIBRATE",
								webviewChaynsSite.getChaynsCalls()
										.getNFCRecognitionVibrate());
						try {
							SlitteApp.getAppContext().startService(uiIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The activity intent is cleared whenever a tag has been routed, so later
						// getIntent() calls no longer see it.
						setIntent(null);
						return;
					} else if (webviewChaynsSite.isNFCRfidCallbackOn()) {

						String rfid = NFCManager.getInstance().getRFID(
								_event.getIntent(), true);

						EventBus.getInstance().post(new OnProCardEvent(rfid));
					}
					if (webviewChaynsSite.isNFCPersonIDCallbackOn()) {
						checkIntentAndInitNewCard(_event.getIntent(), false,
								currentFragment);
						setIntent(null);
						return;
					}	
					setIntent(null);
				} else {
					if (currentFragment instanceof NewURLFragment) {
						final NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
						if (newURLFragment.getWebView() != null) {
							if (newURLFragment.getWebView()
									.isNFCRecognitionOn()) {
								Intent uiIntent = new Intent(SlitteApp
										.getAppContext(),
										NFCRecognitionCheckService.class);
								uiIntent.putExtra(
										"INTENT_EXTRA_NFC_DATA",
										_event.getIntent());
								uiIntent.putExtra(
										"INTENT_EXTRA_INTERVAL",
										newURLFragment.getWebView()
												.getChaynsCalls()
												.getNFCRecognitionInterval());
								uiIntent.putExtra(
										"INTENT_EXTRA_VIBRATE",
										newURLFragment.getWebView()
												.getChaynsCalls()
												.getNFCRecognitionVibrate());
								try {
									SlitteApp.getAppContext().startService(uiIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								setIntent(null);
								return;
							} else if (newURLFragment.getWebView()
									.isNFCRfidCallbackOn()) {

								String rfid = NFCManager.getInstance()
										.getRFID(_event.getIntent(), true);

								EventBus.getInstance().post(
										new OnProCardEvent(rfid));
							}
							if (newURLFragment.getWebView()
									.isNFCPersonIDCallbackOn()) {
								checkIntentAndInitNewCard(_event.getIntent(),
										false, currentFragment);
								setIntent(null);
								return;
							}
						}	
						setIntent(null);
					}
				}
				checkIntentAndInitNewCard(_event.getIntent(), true, null);
				setIntent(null);
			}
		});
	}

	@Override
	public void onNewIntent(Intent _intent) {
		Logger.enter();
		Intent localIntent = _intent;
		// The intent is set before super so getIntent() already returns the new intent below.
		setIntent(localIntent);
		super.onNewIntent(localIntent);
		if (_intent != null) {	
			// if we had a notification, remove it from the intent
			if (getIntent() != null && getIntent().getAction() != null
					&& getIntent().getAction().equals(
							"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
				// Only the type extra of this notification kind is stripped; other extras remain.
				if (getIntent().hasExtra("type")
						&& getIntent().getStringExtra("type")
								.equalsIgnoreCase("IntercomNoti")) {
					getIntent().removeExtra("type");
				}

			}

			if (_intent.hasExtra("jsonPush")) {
				Gson gson = new Gson();
				JsonPushKeyModel key = gson
						.fromJson(
								_intent.getStringExtra("jsonPush"),
								JsonPushKeyModel.class);
			} 
		
		}
	}

	@Subscribe
	public void onTakeASelfie(OnTakeASelfie _event) {
		Logger.enter();
		// The counter only climbs to 2. Each event schedules a check 5000 ms later, and only the
		// first check that sees exactly 2 sets it to 3 and takes the screenshots. After that the
		// value stays 3, so later events never trigger them again in this activity instance.
		if (m_takeASelfieEventFired < 2) {
			m_takeASelfieEventFired++;
		}

		// m_handler is used without a null check, so it must be set before this event arrives.
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (m_takeASelfieEventFired == 2) {
					m_takeASelfieEventFired = 3;
					takeScreenshots();
				}
			}
		}, 5000);
	}

	private void takeScreenshots() {
		Logger.enter();
		// Timeline from this call: screenshot 1 at 1000 ms, the end drawer opens at 1000 + 2000 =
		// 3000 ms, and screenshot 2 plus the settings screen follow at 1000 + 7000 = 8000 ms.
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				takeScreenshot(1);
				m_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Opening the drawer touches views, so it is routed through the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								m_DrawerLayout
										.openDrawer(Gravity.END);
							}
						});
					}
				}, 2000);
				m_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						takeScreenshot(2);
						Intent intent = new Intent(SlitteActivity.this,
								SlittePreferenceActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				}, 7000);
			}
		}, 1000);
	}

	private void takeScreenshot(int _number) {
		Logger.enter();
		// Files go to a Screenshots folder under the app-private files dir. mkdir simply returns
		// false when the folder exists.
		String filePath = getFilesDir().getAbsolutePath() + "/Screenshots/";
		File file;

		View view = m_navigationManager.getRootView();
		// The background is forced to black before the drawing cache is built.
		view.setBackgroundColor(Color.BLACK);
		view.setDrawingCacheEnabled(true);

		Bitmap screenShot = view.getDrawingCache();

		String locationName = StaticMethods
				.removeInvalidCharsForScreenshots(SlitteApp.getAppContext()
						.getString(R.string.location_name));

		new File(filePath).mkdir();

		// The raw capture is named by number alone, e.g. 1.png. The second file adds the sanitized
		// location name and the fixed suffix, e.g. name-1 plus suffix.
		file = new File(filePath + _number + ".png");
		try {
			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			screenShot.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap rootScreenShot = view.getDrawingCache();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false; // Otherwise the coordinates of the destination
								// rect are treated as being in pixels used for
								// an ideal density, not the local density
		Bitmap navbar = BitmapFactory.decodeResource(getResources(),
				R.drawable.buttonbar, opts);

		// The canvas uses the real display size, including system bars. The navbar image sits
		// right below the root capture: with a root 1776 px tall, it starts at y = 1776.
		Bitmap navbarScreen = Bitmap.createBitmap(metrics.widthPixels,
				metrics.heightPixels, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(navbarScreen);
		canvas.drawBitmap(navbarScreen, new Matrix(), null);
		canvas.drawBitmap(rootScreenShot, 0, 0, null);
		// Navbar at the bottom
		Rect src = new Rect(0, 0, navbar.getWidth(), navbar.getHeight()); // position/size
																			// in
																			// source
		Rect dst = new Rect(src);
		dst.offset(0, rootScreenShot.getHeight()); // Rect is position+size, so
												// simply offset vertically
		canvas.drawBitmap(navbar, src, dst, null);
		// Scale it down
		Bitmap scaledScreen = Bitmap.createScaledBitmap(navbarScreen, 480, 800, true);

		File amazonFile = new File(filePath + locationName + "-" + _number + "_amazon"
				+ ".png");
		try {
			amazonFile.createNewFile();
			FileOutputStream ostream = new FileOutputStream(amazonFile);
			scaledScreen.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		scaledScreen.recycle();
		navbar.recycle();
		navbarScreen.recycle();
		rootScreenShot.recycle();
		screenShot.recycle();

		// The drawing cache is turned off only after all bitmaps have been written and recycled.
		view.setDrawingCacheEnabled(false);

		// Only the raw capture is passed to the media scanner, not the scaled file.
		MediaScannerConnection.scanFile(SlitteApp.getAppContext(),
				new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Logger.i("ExternalStorage", "Scanned " + path + ":");
						Logger.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

	@Subscribe
	public void onAudioStreamStatusChange(
			final OnAudioStreamStatusChangedEvent _event) {
		// The playing state is stored globally even when no button exists to update.
		SlitteApp.setIsPlayStream(_event.isIsPlaying());
		if (m_miPlayStream != null) {
			// Icon changes must run on the UI thread because the event may arrive on another
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_event.isIsPlaying()) {
						m_miPlayStream
								.setImageResource(R.drawable.ic_action_stop_stream);
					} else {
						m_miPlayStream
								.setImageResource(R.drawable.ic_action_play_stream);
					}

					checkAudioButtonState();
				}
			});
		}
	}

	@Subscribe
	public void OnFileChooserEvent(OnFileChooserEvent _event) {
		Logger.enter();
		m_uploadMessage = _event.getUploadMessage();
		m_uploadImageUri = _event.getImageUri();

	}

	/**
	 * Returns false and hides the button when no stream URL is set. It also returns false, hides
	 * the button and stops a playing stream when the Wi-Fi-only preference is on and Wi-Fi is not
	 * connected. Otherwise it shows the button and returns true. The visibility preference is
	 * written only when the button exists.
	 */
	private boolean checkAudioButtonState() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkWiFi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
			if (m_miPlayStream != null) {
				Preferences.setPreference(SlitteApp.getAppContext(),
						"PREF_PLAYBACK_BUTTON_VISIBLE", false);
				m_miPlayStream.setVisibility(View.GONE);
			}
			return false;
		} else if (Preferences.getPreference(SlitteApp.getAppContext(),
						"PREF_AUDIO_ONLY_ON_WIFI", false)
				&& !networkWiFi.isConnected()) {
			if (m_miPlayStream != null) {
				Preferences.setPreference(SlitteApp.getAppContext(),
						"PREF_PLAYBACK_BUTTON_VISIBLE", false);
				m_miPlayStream.setVisibility(View.GONE);
			}
			if (SlitteApp.isPlayStream()) {
				Intent intent = new Intent(this, AudioStreamService.class);
				intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
				startService(intent);
			}
			return false;
		} else {
			if (m_miPlayStream != null) {
				Preferences.setPreference(SlitteApp.getAppContext(),
						"PREF_PLAYBACK_BUTTON_VISIBLE", true);
				m_miPlayStream.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}

	/**
	 * Handles the audio stream: starts or stops it, if a stream url is set.
	 */
	private void handleAudioStream() {
		Logger.enter();
		
		// The button is shown first, and the check below may hide it again.
		if (m_miPlayStream != null) {
			Preferences.setPreference(SlitteApp.getAppContext(),
					"PREF_PLAYBACK_BUTTON_VISIBLE", true);
			m_miPlayStream.setVisibility(View.VISIBLE);
		}
		if (!checkAudioButtonState()) {
			return;
		}
	
		String streamURL = SettingsManager.getINSTANCE().getStreamURL();
		if (TextUtils.isEmpty(streamURL)) {
			return;
		}
		Intent intent = new Intent(this, AudioStreamService.class);
		// This toggles the stream: stop when it is playing, start otherwise. The URL is sent in
		// both cases.
		if (SlitteApp.isPlayStream()) {
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
		} else {
			intent.setAction("com.Renrivo.android.slitte.START_STREAM");
		}
		intent.putExtra("INTENT_EXTRA_STREAM_URL", streamURL);
		try {
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

	}

	@Subscribe
	public void onNFCEvent(OnNFCEvent _event) {
		_event.isActivate();
	}
	
	@Subscribe
	public void onUserImageChanged(OnUserImageChanged _event) {
		// The tabs are rebuilt only in MyChayns app mode, and the old reference is dropped first.
		if(_event.isUserImageChange() && SlitteApp.isMyChaynsApp()){
			moreBottomTabs = null;
			createMoreTabsView();
		}
	}

}
