package com.Renrivo.android.slitte;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;
import java.net.URL;
import java.util.ArrayList;

/**
 * The Class SlitteActivity.
 */
public class SlitteActivity extends BaseFragmentActivity
		implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
		NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	BottomNavigationView bottomNavigationView;
	private ArrayList<Tab> bottomTabs;
	private Animation chaynsSiteViewOutAnimation;
	private MenuItem currentItem;
	CustomBottomNavigationView customBottomNavigationView;
	private int defaultGroupId;
	private int firstTappId;
	private ArrayList<Integer> lastTapps;
	public DrawerLayout m_DrawerLayout;
	private boolean m_activityPaused;
	private OnSelectTapEvent m_outStandingTappSelectEvent;
	private boolean m_tappsChanged;
	private MoreBottomTabs moreBottomTabs;
	RelativeLayout rlChaynsContent;
	public View vChaynsSite;
	ChaynsLocationWebView webviewChaynsSite;
	private Handler m_handler = null;
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
	BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
	private NLevelAdapter nListViewAdapter = null;

	/**
	 * add the tab to the bottom navigation or select it if it is already there
	 * @param tab
	 */
	private void addTabToBottomTabView(Tab tab) {
		// Tabs without layout options or with exclusive view mode never appear in the bottom bar.
		if (tab == null || tab.getLayoutOptions() == null || tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
			return;
		}

		MenuItem itemInBottomTabs = isItemInBottomTabs(tab);
		if (itemInBottomTabs != null) {
			bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
			itemInBottomTabs.setChecked(true);
			return;
		}
		// The default group tapp never gets its own item.
		if (tab.getTappID() == defaultGroupId) {
			return;
		}

		int size = bottomNavigationView.getMenu().size();
		// The bar holds at most five items. Below five, a new item is appended only when the last
		// item is a fixed bottom tab; otherwise the last item is reused.
		if (size < 5) {
			// The condensed title of every item holds its tapp id as text, or the sub tapp id when
			// the tab has one.
			int lastTappId = Integer.parseInt(bottomNavigationView.getMenu().getItem(size - 1).getTitleCondensed().toString());

			// a fixed bottom tab in the last place is kept, otherwise the last place is replaced
			boolean lastIsBottomTab = false;
			if (bottomTabs != null && bottomTabs.size() > 0) {
				for (Tab bottomTab : bottomTabs) {
					if (lastTappId == bottomTab.getTappID()) {
						lastIsBottomTab = true;
						break;
					}
				}
			}

			if (lastIsBottomTab) {
				addNewBottomTab(tab);
			}
			else if (bottomNavigationView.getMenu().size() - 1 > -1) {
				replaceLastBottomTab(tab);
			}
		}
		else if (bottomNavigationView.getMenu().size() - 1 > -1) {
			replaceLastBottomTab(tab);
		}

		if (!SlitteApp.isMyChaynsApp()) {
			BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
			// The badge belongs to the last item, which is the one just added or replaced. Only
			// suffix type 1 with text shows a badge; any other suffix removes an existing one.
			BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(bottomNavigationView.getMenu().size() - 1);
			if (itemView != null) {
				if (tab.getSuffix() != null && tab.getSuffix().getText() != null
						&& !TextUtils.isEmpty(tab.getSuffix().getText().getValue())
						&& tab.getSuffix().getType().intValue() == 1) {
					View badgeLayout = itemView.findViewById(R.id.rlBadge);
					if (badgeLayout == null) {
						// The badge layout is inflated once per item and then reused.
						badgeLayout = LayoutInflater.from(this).inflate(R.layout.badge_layout, itemView, false);
						itemView.addView(badgeLayout);
					}
					TextView badge = (TextView) badgeLayout.findViewById(R.id.badge);
					badge.setText(tab.getSuffix().getText().getValue());
					badge.setVisibility(View.VISIBLE);
				}
				else {
					itemView.removeView(itemView.findViewById(R.id.rlBadge));
				}
			}
		}
		BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
	}

	private void addNewBottomTab(Tab tab) {
		Bitmap icon = iconAsBitmap(tab.getIcon(), false);
		BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), icon);
		// Using the current size as order appends the item at the end.
		bottomNavigationView.getMenu().add(0, tab.getTappID(), bottomNavigationView.getMenu().size(), tab.getText())
				.setIcon(iconDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem item = bottomNavigationView.getMenu().findItem(tab.getTappID());
		if (tab.getSubTapp() != null) {
			item.setTitleCondensed(String.valueOf(tab.getSubTapp().getTappID()));
		}
		else {
			item.setTitleCondensed(String.valueOf(tab.getTappID()));
		}
		item.setChecked(true);
	}

	private void replaceLastBottomTab(Tab tab) {
		int lastPos = bottomNavigationView.getMenu().size() - 1;
		MenuItem item = bottomNavigationView.getMenu().getItem(lastPos);
		Bitmap icon = iconAsBitmap(tab.getIcon(), false);
		BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), icon);
		String iconUrl = tab.getIconUrl();
		String iconBase64 = tab.getIconBase64();
		// Icon precedence is base64 first, then a valid URL, then the bitmap from getIcon.
		if (isBase64(iconBase64)) {
			setBottomMenuItemBase64(iconBase64, lastPos);
		}
		else if (URLUtil.isValidUrl(iconUrl)) {
			setBottomMenuItemUrl(iconUrl, lastPos);
		}
		else {
			item.setIcon(iconDrawable);
			resetBottomMenuItemIcon(lastPos);
		}
		item.setTitle(tab.getText());
		if (tab.getSubTapp() != null) {
			item.setTitleCondensed(String.valueOf(tab.getSubTapp().getTappID()));
		}
		else {
			item.setTitleCondensed(String.valueOf(tab.getTappID()));
		}
		// Exclusive checkable mode keeps only one item checked.
		bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
		item.setChecked(true);
	}

	/**
	 * set the selected tab item
	 * @param position
	 */
	public void setSelectedTabPosition(int position) {

		currentItem = bottomNavigationView.getMenu().getItem(position);
		if(currentItem != null) {
			// Checking is posted to the UI thread so this can be called from any thread. A null
			// item turns checkability off, so no item appears selected.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
					currentItem.setChecked(true);
				}
			});
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
				}
			});
		}
	}

	/**
	 * set the selected tab item by tappId
	 * @param tappId
	 */
	public void setSelectedTabItem(int tappId) {
		// When the site view exists, the first tapp has no bottom item, so the selection is
		// cleared.
		if( vChaynsSite != null && tappId == firstTappId) {
			bottomNavigationView.getMenu().setGroupCheckable(0,false,true);
			return;
		}

		int i = 0;
		boolean foundItem = false;
		currentItem = null;
		for(i = 0;i < bottomNavigationView.getMenu().size();i++) {
			if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
				try {
					int itemTappId = Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString());
					// Passing defaultGroupId matches the first item whose condensed title parses,
					// so that item is selected.
					if (itemTappId == tappId || tappId == defaultGroupId) {
						foundItem = true;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		if (!foundItem) {
			i = -1;
		}
		else {
			currentItem = bottomNavigationView.getMenu().getItem(i);
		}

		if( i > -1) {
			setSelectedTabPosition(i);
		}

	}

	@Subscribe
	public void onInstaLoginDone(OnInstaLoggedInEvent event) {
		// The Instagram access code is exchanged using this fixed redirect URI. OAuth requires it
		// to equal the URI used when the code was requested.
		AuthLoginResponse response = new AuthLoginResponse(AuthProvidersLoginCall.AUTH_PROVIDER.Instagram.getValue(), null);
		response.setAuthorizationCode(event.getAccessCode());
		response.setRedirectURI("https://login.example/redirect.html");
		LoginManager.getInstance().login(response);
	}

	@Subscribe
	public void onShowWebDialog(final OnShowWebDialogEvent _event) {
		// The menu group stays disabled while a web dialog is showing. The custom bar is toggled
		// on the UI thread.
		bottomNavigationView.getMenu().setGroupEnabled(0, !_event.isShowing());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (customBottomNavigationView != null) {
					customBottomNavigationView.enableDisableTabs(!_event.isShowing());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Logger.enter();
		// The order matters: the web dialog, more tabs view, site web view and drawer each consume
		// the back press before tapp history is used.
		if (WebDialog.getInstance().isWebDialogIsShown()) {
			EventBus.getInstance().post(new OnBackPressedEvent());
			return;
		}
		if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
			hideMoreTabsView();
			return;
		}
		if (vChaynsSite != null && rlChaynsContent != null && vChaynsSite.isShown()) {
			if (webviewChaynsSite.canGoBack()) {
				WebBackForwardList history = webviewChaynsSite.copyBackForwardList();
				WebHistoryItem currentEntry = history.getItemAtIndex(history.getCurrentIndex());
				WebHistoryItem previousEntry = history.getItemAtIndex(history.getCurrentIndex() - 1);
				try {
					// If either history URL cannot be parsed, goBack is never reached and the page
					// stays.
					String currentHost = new URL(currentEntry.getUrl()).getHost();
					String previousHost = new URL(previousEntry.getUrl()).getHost();
					webviewChaynsSite.goBack();
					// reload after going back to another host
					if (!currentHost.equals(previousHost)) {
						// The reload waits one second so it runs after goBack has started.
						new Handler().postDelayed(() -> {
							if (webviewChaynsSite != null) {
								webviewChaynsSite.reload();
							}
						}, 1000);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				closeExternalUrlInDrawer();
				vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
				onSelectTabEvent(new OnSelectTapEvent(TabManager.getINSTANCE().getCurrentTappId(), null,
						OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
			}
			return;
		}
		// Gravity 5 is Gravity.RIGHT, the side the drawer opens from.
		if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(5)) {
			runOnUI(() -> getInstance().m_DrawerLayout.closeDrawers());
			return;
		}
		if (!m_navigationManager.onBackPressed()) {
			int size = lastTapps.size();
			// a single entry of 0 counts as an empty history
			if ((size == 1 && lastTapps.get(0).intValue() == 0 ? 0 : size) > 0) {
				try {
					Integer lastTappId = lastTapps.get(lastTapps.size() - 1);
					lastTapps.remove(lastTapps.size() - 1);
					// Returning to the first tapp shows the site view again.
					if (lastTappId.intValue() == firstTappId && vChaynsSite != null) {
						vChaynsSite.setVisibility(View.VISIBLE);
					}
					onSelectTabEvent(new OnSelectTapEvent(lastTappId.intValue(), null,
							OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
				} catch (Exception ex) {}
			}
			else {
				exit();
			}
		}
		// This runs on every path that reaches here, including after exit.
		if (SlitteApp.isMyChaynsApp() && customBottomNavigationView != null && vChaynsSite != null
				&& vChaynsSite.getVisibility() == View.VISIBLE) {
			customBottomNavigationView.clearSelection();
		}
	}

	private void exit() {
		Logger.enter();
		EventBus.getInstance().post(new OnStopDataTransferEvent());
		// The task moves to the background instead of finishing, so the activity stays alive.
		moveTaskToBack(true);
		SlitteApp.setAppFromBackground(true);
		// A playing stream is stopped through the service with the stop action.
		if (SlitteApp.isPlayStream()) {
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
			startService(intent);
		}
	}

	@Subscribe
	public void onCheckedInEvent(OnCheckedInEvent event) {
		// The check-in time and confirmation are recorded before the server call, regardless of
		// its result.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationManager.getInstace().showCrouton(SlitteActivity.this,
						SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
			}
		});
		TaskExecutor.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				final ResponseStatus result = new SlitteDataConnector().checkInUser();
				// Only status 8 with a non-empty message shows a dialog. Account data reloads for
				// every result.
				if (result != null && result.getStatusCode() == 8 && result.getStatusMessage() != null
						&& !TextUtils.isEmpty(result.getStatusMessage())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
						}
					});
				}
				AccountManager.getInstance().loadAccountData();
			}
		});
	}

	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event) {
		Logger.enter();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
			}
		});
	}

	@Subscribe
	public void onSubTappChangedEvent(OnSubTappChanged event) {
		// A sub tapp change is handled as a full tabs change.
		onTabsChangedEvent(new OnTabsChangedEvent(true));
	}

	@Subscribe
	public void onTabsChangedEvent(OnTabsChangedEvent event) {
		Logger.enter();
		// While paused, any number of change events collapse into one flag that onPostResume
		// replays.
		if (m_activityPaused) {
			m_tappsChanged = true;
		} else {
			TabsChangedTask task = new TabsChangedTask(this, event);
			task.execute();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPostResume()
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		// A tapp selection that arrived while paused is applied now.
		if (m_outStandingTappSelectEvent != null) {
			onSelectTabEvent(m_outStandingTappSelectEvent);
		}
		if (m_tappsChanged) {
			// The 500 ms delay lets the resumed layout settle before tabs are rebuilt; the event
			// passed is null.
			m_handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onTabsChangedEvent(null);
				}
			}, 500);
			m_tappsChanged = false;
		}

		// Check for an enabled app mode tapp
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
		// While app mode is enabled, every resume starts the kiosk activity again for the
		// configured tapp.
		if (appModeSettings.getTappId() > 0 && appModeSettings.isEnabled()) {
			Tab openTapp = TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());
			if(openTapp != null) {
				Intent intent = new Intent(SlitteActivity.this, KioskTappActivity.class);
				openTapp.setInjectHeader(false);
				openTapp.setUrlLoaded(false);
				intent.putExtra("INTENT_EXTRA_TAPP", openTapp);
				startActivity(intent);
			}
		}
	}


	/**
	 * Event for a completed data download.
	 *
	 * @param event the event
	 */
	@Subscribe
	public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent event) {
		Logger.enter();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkAudioButtonState();
				updateFooter();
			}
		});

		m_handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				// This runs 200 ms later and only if the app is still in the foreground.
				if(SlitteApp.isActivityInForground()){
					showCheckinDialog();
				}
			}
		},200);
	}

	private String getCurrentTabName() {
		String currentTabName = null;

		if (nListViewAdapter != null) {
			NLevelAdapter.TappChooseResult result = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
			Tab currentTab = result != null ? result.getTapp() : null;
			// The result is "0" when the tapp is not found and null when no adapter exists.
			currentTabName = currentTab != null ? currentTab.getName() : "0";
		}

		return currentTabName;
	}

	private void showCheckinDialog() {

		long lastTime = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

		Time modifiedTime = new Time();
		modifiedTime.set(lastTime);
		Time currentTime = new Time();
		currentTime.set(System.currentTimeMillis());
		// The threshold is today at 06:00 plus the current minutes and seconds. At 09:15 it is
		// 06:15 today, so a dialog last shown yesterday at 22:00 is due again. At 05:30 it is
		// 06:30 today, so a dialog shown at 05:00 still counts as due. The default of 0 always
		// counts as due.
		currentTime.hour = 6;
		currentTime.normalize(true);

		// check dialog show timestamp
		if (modifiedTime.before(currentTime)) {
			if (m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {
				checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {
					@Override
					public void callback(Boolean visibiliy) {

						if (visibiliy) {
							// The timestamp is saved only when the dialog is actually shown, so a
							// hidden check-in retries on the next download.
							Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
							DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LoginManager.getInstance().checkin(SlitteActivity.this, getCallbackManager());
								}
							}, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
						}
					}
				});
			}
		}
	}
}
