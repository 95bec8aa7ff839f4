package com.Renrivo.android.slitte;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
		OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	public ActionBarManager m_actionBarManager;
	BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
	/**
	 * Das Layout, welches die CHAYNS-Webview enthaelt
	 */
	public View vChaynsSite;
	ChaynsLocationWebView webviewChaynsSite;
	private boolean m_permissionLocationDialogShowing;

	/**
	 * Das App-Icon; wird beim Scrollen animiert vergroessert bzw. verkleinert.
	 */
	private ImageView appIcon;
	private int appIconMargin;
	private int appIconBottomMargin;
	private boolean topReached;
	private boolean withTitleImage;

	private View vSnackbarContainer;

	class HeightProperty extends Property<View, Integer> {

		public HeightProperty() {
			super(Integer.class, "iconHeight");
		}

		@Override
		public Integer get(View object) {
			appIcon.requestLayout();
			// The layout params are read again here because set() writes into this cached object.
			// An ObjectAnimator given only an end value calls get() for its start value, which
			// refreshes the cache before any set().
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.height;
		}

		@Override
		public void set(View object, Integer value) {
			appIconParams.height = value;
			appIcon.requestLayout();
		}

	}

	class WidthProperty extends Property<View, Integer> {

		public WidthProperty() {
			super(Integer.class, "iconWidth");
		}

		@Override
		public Integer get(View object) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.width;
		}

		@Override
		public void set(View object, Integer value) {
			appIconParams.width = value;
			appIcon.requestLayout();
		}

	}

	class TopMarginProperty extends Property<View, Integer> {

		public TopMarginProperty() {
			super(Integer.class, "topMargin");
		}

		@Override
		public Integer get(View object) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.topMargin;
		}

		@Override
		public void set(View object, Integer value) {
			appIconParams.topMargin = value;
			appIcon.requestLayout();
		}

	}

	class BottomMarginProperty extends Property<View, Integer> {

		public BottomMarginProperty() {
			super(Integer.class, "bottomMargin");
		}

		@Override
		public Integer get(View object) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.bottomMargin;
		}

		@Override
		public void set(View object, Integer value) {
			appIconParams.bottomMargin = value;
			appIcon.requestLayout();
		}

	}

	// Property, die das Padding auf allen Seiten gleichzeitig veraendert
	class PaddingProperty extends Property<View, Integer> {

		public PaddingProperty() {
			super(Integer.class, "iconPadding");
		}

		@Override
		public Integer get(View object) {
			// Only the bottom padding is read, which relies on all four sides being kept equal by
			// set().
			return appIcon.getPaddingBottom();
		}

		@Override
		public void set(View object, Integer value) {
			appIcon.setPadding(value, value, value, value);
			appIcon.requestLayout();
		}

	}

	private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
		if (callback == null) {
			return;
		}

		if (!SlitteApp.isGoogleApiClientConnected()) {
			callback.callback(false);
			return;
		}

		if (!TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken())) {
			long lastCheckinTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);

			Time oldCheckinTime = new Time();
			oldCheckinTime.set(lastCheckinTimestamp);
			Time currentTime = new Time();
			currentTime.set(System.currentTimeMillis());
			// The threshold is today at hour 6, keeping the current minutes and seconds. At
			// 14:25:10 it is 06:25:10 today, and a check-in at 05:00 today still counts as old. At
			// 03:00 the threshold lies later the same day, so any check-in before 06:00 passes.
			// The default of 0 means no check-in is stored, which always passes.
			currentTime.hour = 6;
			currentTime.normalize(true);

			if (oldCheckinTime.before(currentTime)) {
				// A maximum distance of zero or less turns off the check-in for this place.
				if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
					callback.callback(false);
					return;
				}

				// The provider name only tags this hand-built location; the coordinates come from
				// the settings.
				final Location placeLocation = new Location(LocationManager.PASSIVE_PROVIDER);
				placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
				placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());

				// Before API 23 location permission is granted at install time, so no runtime
				// check is needed.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {

					Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
					if (lastKnownLocation != null) {
						// distanceTo gives metres, and the result is compared with the configured
						// maximum. If it is farther away, execution falls through to the final
						// false.
						if (((double) lastKnownLocation.distanceTo(placeLocation)) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
							callback.callback(true);
							return;
						}
					} else {
						Logger.i("Keine Location verf\u00fcgbar");
						callback.callback(false);
						return;
					}

				} else {
					if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true)) {
						m_permissionLocationDialogShowing = true;
						DialogManager.showPermissionReasonDialog(this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN,
								new IValueCallback<Integer>() {
									@Override
									public void callback(Integer result) {
										// The value -1 stops this dialog from ever being shown
										// again. The value 1 starts the permission request. Any
										// other result does nothing, so the caller only has the
										// false sent at the end of the method.
										switch (result) {
										case -1:
											Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
											break;
										case 1:
											PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
												@Override
												public void callback(Boolean permissionGranted) {
													if (permissionGranted) {
														Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
														if (lastKnownLocation != null) {
															if (((double) lastKnownLocation.distanceTo(placeLocation)) <= SettingsManager
																	.getINSTANCE().getMaxCheckInDistance()) {
																callback.callback(true);
																return;
															}
														} else {
															Logger.i("Keine Location verf\u00fcgbar");
															callback.callback(false);
															return;
														}
													} else {
														callback.callback(false);
													}

												}
											});
											break;
										}
									}
								});
					}
				}
			}
		}

		// This runs whenever no earlier branch returned: when the last check-in is not before the
		// threshold, when the distance exceeds the maximum, and also right after the permission
		// dialog is shown. In the dialog case the callback therefore gets false at once and may
		// get a second answer later from the dialog result.
		callback.callback(false);
	}

	private void versionCheck() {
		Logger.enter();
		// The check runs off the UI thread. Without a network connection no check is made and no
		// result callback follows.
		TaskExecutor.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
					ClientVersionChecker checker = new ClientVersionChecker(SlitteActivity.this);
					checker.checkVersion(SlitteApp.getAppContext());
				}
			}
		});
	}

	public void setAppIconSize(boolean withTitleImage) {
		if (appIcon != null && !SlitteApp.isChaynsApp()) {
			clipOnParents(appIcon, false);

			RelativeLayout.LayoutParams appIconParam = new RelativeLayout.LayoutParams(
					SlitteApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
					SlitteApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(R.dimen.menu_header_user_height_normal));

			// With a title image and the top not reached, the icon gets the large size, the
			// negative top margin and the padding. Otherwise it gets the normal header size with
			// only a left margin.
			if (withTitleImage && !topReached) {
				appIconParam.setMargins(SlitteApp
						.getAppContext()
						.getResources()
						.getDimensionPixelSize(R.dimen.app_icon_left_margin), SlitteApp
						.getAppContext().getResources()
						.getDimensionPixelSize(R.dimen.app_icon_top_margin_minus), 0, SlitteApp
						.getAppContext()
						.getResources()
						.getDimensionPixelSize(R.dimen.app_icon_bottom_margin));
				appIconParam.width = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
				appIconParam.height = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
				appIcon.setLayoutParams(appIconParam);
				int padding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
				appIcon.setPadding(padding, padding, padding, padding);
				appIcon.requestLayout();
			} else {
				appIconParam.setMargins(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin), 0, 0, 0);
				appIcon.setLayoutParams(appIconParam);
				appIcon.setPadding(0, 0, 0, 0);
			}
		}
	}

	public void resizeAppIcon(boolean actionBarBig) {
		if (TabManager.getINSTANCE().isWithTitleImage() && appIcon != null && !SlitteApp.isChaynsApp()) {
			// topReached is true while the icon is small. It changes only on a transition, so each
			// switch between big and small starts exactly one animation.
			if (actionBarBig) { // is big
				if (topReached) {
					appIconLarge();
					topReached = false;
				}
			} else {

				if (!topReached) {
					appIconSmall();
					topReached = true;
				}
			}
		}
	}

	private void appIconSmall() {
		final int nWidth = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
		final int nHeight = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

		// Despite the names, heightValue animates the top margin and widthValue the bottom margin,
		// both to 0 here. The end state matches the else branch of setAppIconSize.
		PropertyValuesHolder heightValue = PropertyValuesHolder.ofInt(new TopMarginProperty(), 0);
		PropertyValuesHolder widthValue = PropertyValuesHolder.ofInt(new BottomMarginProperty(), 0);

		PropertyValuesHolder sizeValueWidth = PropertyValuesHolder.ofInt(new WidthProperty(), nWidth);
		PropertyValuesHolder sizeValueHeight = PropertyValuesHolder.ofInt(new HeightProperty(), nHeight);
		PropertyValuesHolder paddingValue = PropertyValuesHolder.ofInt(new PaddingProperty(), 0);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(appIcon, heightValue, widthValue, sizeValueWidth, sizeValueHeight,
				paddingValue);

		// new Handler() binds to the looper of the calling thread, so this must be called on a
		// thread that has one. The animation then starts on a later pass of that loop.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				objectAnimator.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));
				objectAnimator.setInterpolator(new DecelerateInterpolator());
				objectAnimator.start();
			}
		});
	}

	private void appIconLarge() {

		appIconMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus);
		appIconBottomMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin);

		final int nWidth = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
		final int nHeight = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);

		final int nPadding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);

		// The end values match the title-image branch of setAppIconSize, so animating and laying
		// out directly give the same large icon.
		PropertyValuesHolder heightValue = PropertyValuesHolder.ofInt(new TopMarginProperty(), appIconMargin);
		PropertyValuesHolder widthValue = PropertyValuesHolder.ofInt(new BottomMarginProperty(), appIconBottomMargin);

		PropertyValuesHolder sizeValueWidth = PropertyValuesHolder.ofInt(new WidthProperty(), nWidth);
		PropertyValuesHolder sizeValueHeight = PropertyValuesHolder.ofInt(new HeightProperty(), nHeight);
		PropertyValuesHolder sizeValuePadding = PropertyValuesHolder.ofInt(new PaddingProperty(), nPadding);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(appIcon, heightValue, widthValue, sizeValueWidth, sizeValueHeight,
				sizeValuePadding);

		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				objectAnimator.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));
				objectAnimator.setInterpolator(new DecelerateInterpolator());
				objectAnimator.start();
			}
		});
	}

	/**
	 * Wird bei einem Scrollevent aufgerufen. Informiert den ActionBarManager und passt ggf. das App-Icon an.
	 */
	@Override
	public void onTappScroll(int l, int t) {
		// The ActionBarManager must handle the scroll first so that actionBarBig already reflects
		// this scroll position.
		m_actionBarManager.onTappScroll(l, t);

		if (TabManager.getINSTANCE().isWithTitleImage()) {
			resizeAppIcon(m_actionBarManager.actionBarBig);
		}
	}

	/**
	 * Aendert die Sichtbarkeit des Titles/Bildes
	 *
	 * @param visible Ob das Bild gezeigt werden soll
	 */
	public void toggleTitleImage(final boolean visible) {
		// Nothing happens unless withTitleImage is set. The fragment is recalculated only when
		// hideTitleImage reports true.
		if (withTitleImage) {
			TabManager.getINSTANCE().setWithTitleImage(visible);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_actionBarManager.hideTitleImage(!visible)) {
						Fragment f = m_navigationManager.getCurrentFragment();

						if (f instanceof NewURLFragment) {
							((NewURLFragment) f).recalculateView();
						} else if (f instanceof BaseListFragment) {
							((BaseListFragment) f).recalculateView();
						}
					}
				}
			});
		}
	}

	public void recalculateViews() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment f = m_navigationManager.getCurrentFragment();

				if (f instanceof NewURLFragment) {
					((NewURLFragment) f).recalculateView();
				} else if (f instanceof BaseListFragment) {
					((BaseListFragment) f).recalculateView();
				}
			}
		});

	}

	/**
	 * Gibt den aktuellen Y-Wert des Scrollvorgangs zurueck
	 *
	 * @return Der Scroll-Y-Wert
	 */
	@Override
	public float getScrollY() {
		return m_actionBarManager.getScrollY();
	}

	/**
	 * Methode, um die ActionBar im passenden Zustand anzuzeigen.
	 */
	@Override
	public void showActionBar() {
		this.m_actionBarManager.showActionBar();
	}

	@Override
	public UploadImageCall.Options getImageOptions() {
		// Returns null when the current page is not a NewURLFragment or has no webview yet.
		Fragment f = m_navigationManager.getCurrentFragment();

		if (f != null && f instanceof NewURLFragment) {
			NewURLFragment page = (NewURLFragment) f;
			if (page.getWebView() != null) {
				return page.getWebView().getChaynsCalls().getImageOptions();
			}
		}
		return null;
	}

	@Override
	public String getFileUploadServer() {
		// The separate chayns site webview takes precedence while it is visible. Otherwise the
		// current NewURLFragment is asked, and null comes back when neither can answer.
		if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
			return webviewChaynsSite.getChaynsCalls().getFileUploadServerUrl();
		} else {
			Fragment f = m_navigationManager.getCurrentFragment();

			if (f != null && f instanceof NewURLFragment) {
				NewURLFragment page = (NewURLFragment) f;
				if (page.getWebView() != null) {
					return page.getWebView().getChaynsCalls().getFileUploadServerUrl();
				}
			}
		}
		return null;
	}

	/**
	 * Gibt ein Layout zurueck, dass fuer das Anzeigen eines Snackbars benutzt werden kann.
	 *
	 * @return Das Layout
	 */
	@Override
	public View getSnackbarContainer() {
		return vSnackbarContainer;
	}

	/**
	 * Gibt den aktuellen Benutzermodus zurueck
	 *
	 * @return eUserMode User, wenn kein Adminmodus und Admin wenn man im Adminmodus ist
	 */
	@Override
	public Globals.eUserModes getUserMode() {
		return m_userMode;
	}

	/**
	 * Methode, um den globalen User-Mode direkt umzuschalten.
	 */
	@Override
	public void toggleMode(Globals.eUserModes mode) {
		// Modes other than User and Admin are ignored.
		switch (mode) {
		case User:
			toggleUserMode();
			break;
		case Admin:
			toggleAdminMode(true);
			break;
		}
	}

	/**
	 * Gibt zurueck, ob der aktuelle Benutzer zur Berechtigungsgruppe 1 gehoert
	 *
	 * @return TRUE, wenn User zur Gruppe zugehoert, ansonsten false
	 */
	@Override
	public boolean isAdmin() {
		// Admin here means membership in UAC group 1.
		return SlitteApp.isInUACGroup(1);
	}

	@Override
	public void recalculateFABMargin() {
		if (vSnackbarContainer != null) {
			// The padding is reset first so that a page without a FAB margin clears padding left
			// by an earlier page. With a margin of 120 px and a shadow of 8 px the bottom padding
			// becomes 112 px.
			vSnackbarContainer.setPadding(0, 0, 0, 0);
			Fragment f = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (f != null && f instanceof IChaynsWebView.CallBridge) {
				int marginTop = ((IChaynsWebView.CallBridge) f).getFABMargin();
				if (marginTop > 0) {
					vSnackbarContainer.setPadding(0, 0, 0, marginTop - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height));
				}
			}
		}
	}

	/**
	 * Kontrolliert, ob der Tapp im Adminmodus neugeladen werden muss oder nicht.
	 */
	public void checkReloadAdminModeTapp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment f = m_navigationManager.getCurrentFragment();

				if (f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null) {
					((NewURLFragment) f).getWebView().checkAdminReload();
				}
			}
		});
	}

	@Override
	public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _versionCheckStati, final String _strMessage) {
		Logger.enter();

		// The dialogs are posted to the UI thread because this result can arrive from the
		// background task. After STOP, confirming the dialog finishes the activity. OK needs no
		// action.
		if (_versionCheckStati == ClientVersionChecker.eVersionCheckStati.WARNING) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
				}
			});
		} else if (_versionCheckStati == ClientVersionChecker.eVersionCheckStati.STOP) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					}, false);
				}
			});
		} else if (_versionCheckStati == ClientVersionChecker.eVersionCheckStati.OK) {

		}
	}
}
