package com.Renrivo.android.slitte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    public ActionBarManager m_actionBarManager;

    private ImageView appIcon;

    public DrawerLayout m_DrawerLayout;
    public ListView tabsListView;

    private boolean m_activityPaused;
    private ViewGroup.MarginLayoutParams appIconParams;
    private RelativeLayout rlMenuContent;
    private Handler m_handler = null;
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    private int firstTappId;

    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private NLevelAdapter nListViewAdapter = null;


    BottomNavigationView bottomNavigationView;

    static void applyThemeColors(final SlitteActivity activity) {
        activity.setBottomNavigationBarColor();
        activity.setStatusBarColor();
        activity.m_actionBarManager.updateBackgroundColor();

        // The menu content view may not exist yet, so its background is only set when present.
        if (activity.rlMenuContent != null) {
            activity.rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        }
    }

    private View footer;
    public void updateFooter() {
        // The footer is inflated and added to the list only once, so later calls restyle the same
        // view instead of stacking duplicate footers.
        if (footer == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(SlitteApp.getAppContext());
            footer = layoutInflater.inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
            IconTextView itvTappIcon = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            itvTappIcon.setText(Iconify.IconValue.fa_cog.formattedName());
            itvTappIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());

            tabsListView.addFooterView(footer);
        }

        View viewDivider = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams rllpDivider = (RelativeLayout.LayoutParams) viewDivider.getLayoutParams();

        viewDivider.setLayoutParams(rllpDivider);

        TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvSettings.setTypeface(FontManager.NORMAL);

        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        TextView tvLogin = (TextView) footer.findViewById(R.id.tvLogin);
        // The logout entry is shown only to logged-in users. A logged-out user keeps any listener
        // set earlier, but the view is hidden.
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);


            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // logout is called with false.
                    LoginManager.getInstance().logout(false);
                }
            });
        }

        tvLogin.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvLogin.setTypeface(FontManager.NORMAL);

        // Both the settings text and the whole item container open the preferences screen with the
        // same slide transition.
        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });


        TextView imprint, privacy;
        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);
        imprint = (TextView) footer.findViewById(R.id.tvImprint);
        imprint.setTypeface(FontManager.NORMAL);

        // The imprint entry needs both an imprint and a positive tapp id. The click handler reads
        // the imprint again at click time, so it uses the settings current then.
        if (SettingsManager.getINSTANCE().getImprint() == null || SettingsManager.getINSTANCE().getImprint().getImprintTappId() <= 0) {
            imprint.setVisibility(View.GONE);
        } else {
            imprint.setVisibility(View.VISIBLE);
            imprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            imprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Imprint imprint = SettingsManager.getINSTANCE().getImprint();

                    OnSelectTapEvent tapEvent = new OnSelectTapEvent(true, imprint.getImprintTappId(), imprint.getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false);
                    EventBus.getInstance().post(tapEvent);
                }
            });
        }

        privacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        privacy.setTypeface(FontManager.NORMAL);

        if (SettingsManager.getINSTANCE().getImprint() == null || SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() <= 0) {
            privacy.setVisibility(View.GONE);
        } else {
            privacy.setVisibility(View.VISIBLE);
            privacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Imprint imprint = SettingsManager.getINSTANCE().getImprint();

                    // Unlike imprint, which posts its event on the bus, privacy calls
                    // onSelectTabEvent directly.
                    onSelectTabEvent(new OnSelectTapEvent(imprint.getPrivacyTappId(), imprint.getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                }
            });
        }

        View vPlaceholder;

        vPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Height left below the menu is the screen height minus the list height and two child
        // rows. For example 1920 - (1500 + 2 * 96) = 228 px goes to the placeholder. The float
        // result is truncated by the int cast.
        int freeHeight = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + (SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2)));
        // When the menu already fills the screen, the placeholder keeps whatever height it already
        // has.
        if (freeHeight > 0) {
            android.view.ViewGroup.LayoutParams lp = vPlaceholder.getLayoutParams();
            lp.height = freeHeight;
            vPlaceholder.setLayoutParams(lp);
        }
    }

    /**
     * Scroll requests are ignored unless the current fragment implements FreakyScrolling. A null
     * fragment also fails the instanceof test.
     */
    public void scrollWebView(int scrollBy) {
        Fragment frag = m_navigationManager.getCurrentFragment();
        if (frag instanceof ActionBarManager.FreakyScrolling) {
            ((ActionBarManager.FreakyScrolling) frag).scrollView(scrollBy);
        }
    }

    /**
     * This is a linear scan of all installed applications with an exact, case-sensitive package
     * name match.
     */
    private static boolean isPackageExists(Context targetContext, String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = targetContext.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Rethrows any Throwable without declaring it. The unchecked cast to T is erased, so it never
     * fails, and callers can write "throw rethrow$(t)" to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }

    class PaddingProperty extends Property<View, Integer> {
        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        /**
         * The property ignores its view argument and always reads appIcon. Only the bottom padding
         * is read, which matches set because set writes the same value to all four sides.
         */
        @Override
        public Integer get(View view) {
            return appIcon.getPaddingBottom();
        }

        @Override
        public void set(View view, Integer value) {

            appIcon.setPadding(value, value, value, value);
            appIcon.requestLayout();
        }
    }

    class HeightProperty extends Property<View, Integer> {
        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        /**
         * get refreshes appIconParams from appIcon. set writes into that cached object, so
         * appIconParams must already hold appIcon's current layout params before set is called.
         */
        @Override
        public Integer get(View view) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

            return appIconParams.height;
        }

        @Override
        public void set(View view, Integer value) {
            appIconParams.height = value;
            appIcon.requestLayout();
        }
    }

    class WidthProperty extends Property<View, Integer> {
        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        @Override
        public Integer get(View view) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

            return appIconParams.width;
        }

        @Override
        public void set(View view, Integer value) {
            appIconParams.width = value;
            appIcon.requestLayout();
        }
    }

    class BottomMarginProperty extends Property<View, Integer> {
        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        @Override
        public Integer get(View view) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

            return appIconParams.bottomMargin;
        }

        @Override
        public void set(View view, Integer value) {
            appIconParams.bottomMargin = value;
            appIcon.requestLayout();
        }
    }

    class TopMarginProperty extends Property<View, Integer> {
        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View view) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

            return appIconParams.topMargin;
        }

        @Override
        public void set(View view, Integer value) {
            appIconParams.topMargin = value;
            appIcon.requestLayout();
        }
    }

    /**
     * this class is used to "catch" broadcasts and react accordingly, like
     * showing notifications or re-ask for registration id
     */
    public class SlitteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.enter();

            // The broadcast is handled off the main thread, so UI work below goes through
            // m_handler or the event bus.
            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (intent.getAction()
                            .equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        // The extra carries an eRequestCodes ordinal and must lie within the
                        // enum's range. A missing extra maps to Unknown, which matches neither
                        // branch below.
                        int intCode = intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal());
                        Globals.eRequestCodes requestCode = Globals.eRequestCodes.values()[intCode];

                        Logger.i("Broadcast-Request: " + requestCode.name());

                        if (requestCode == Globals.eRequestCodes.PushMessage) {
                            final String strMessage = intent.getStringExtra("message");
                            final String strType = intent.getStringExtra("type");
                            final String igoreTapps = intent.getStringExtra("ignoretapps");

                            // Both message and type are required; if either is missing the push is
                            // dropped without any action.
                            if (strMessage == null || strType == null) {
                                return;
                            }
                            // ignoretapps is a semicolon list. Each entry is compared
                            // case-insensitively with the current tapp's name, text or decimal id.
                            // For example "News;1234" suppresses the notification while tapp 1234
                            // is open.
                            String[] arrIgnoreTapps = null;
                            if (igoreTapps != null) {
                                arrIgnoreTapps = igoreTapps.split(";");
                            }

                            boolean showNotification = true;
                            // The check only runs once the menu list exists; before that every
                            // matching push is shown.
                            if (arrIgnoreTapps != null && arrIgnoreTapps.length > 0 && tabsListView != null) {
                                Tab currentTab = null;
                                NLevelAdapter.TappChooseResult result = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());

                                if (result != null) {
                                    currentTab = result.getTapp();
                                }

                                if (currentTab != null) {
                                    for (String ignoreTapp : arrIgnoreTapps) {
                                        if (ignoreTapp.equalsIgnoreCase(currentTab.getName()) ||
                                                ignoreTapp.equalsIgnoreCase(currentTab.getText()) ||
                                                ignoreTapp.equalsIgnoreCase(currentTab.getTappID() + "")) {
                                            showNotification = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            // Type is semicolon-separated and only the first field picks the
                            // action. split always returns at least one element, so typeInfo[0]
                            // exists even for an empty type.
                            String[] typeInfo = strType.split(";");

                            if ((typeInfo[0].contains("OrderNotification") || typeInfo[0].equals("1") ||
                                    typeInfo[0].contains("rss-Tapp") || typeInfo[0].equals("2") ||
                                    typeInfo[0].equals("GoalNoti")
                                    || typeInfo[0].equalsIgnoreCase("ShowTapp")) && showNotification) {
                                // The notification is posted 1500 ms later on m_handler, not from
                                // this worker thread.
                                m_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                    }
                                }, 1500);
                            }

                            // Types "1", "rss-Tapp" and "3" all request a Ticker data refresh from
                            // SlitteDataService.
                            if (typeInfo[0].equals("1") || typeInfo[0].contains("rss-Tapp")) {
                                Intent error = SlitteDataService.DataIntentFactory
                                        .createDataRequestIntent(Globals.eDataTypes.Ticker);


                                startService(error);
                            } else if (typeInfo[0].equals("3")) {
                                Intent msgStatus = SlitteDataService.DataIntentFactory
                                        .createDataRequestIntent(Globals.eDataTypes.Ticker);

                                startService(msgStatus);
                            } else if (typeInfo[0].equals("PaymentNotification")) {
                                try {
                                    // A payment notification needs at least two type fields and is
                                    // also subject to the ignore list.
                                    if (typeInfo.length >= 2 && showNotification) {
                                        EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (requestCode == Globals.eRequestCodes.PushRegistration) {
                            Intent callPushRegistration;
                            try {
                                callPushRegistration = SlitteDataService.DataIntentFactory
                                        .createDataRequestIntent(Globals.eDataTypes.PushRegistration);
                                startService(callPushRegistration);
                            } catch (Exception e) {
                                // A failed push registration request is retried exactly once; a
                                // second failure is only printed.
                                try {
                                    callPushRegistration = SlitteDataService.DataIntentFactory
                                            .createDataRequestIntent(Globals.eDataTypes.PushRegistration);
                                    startService(callPushRegistration);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Tab groups are gathered in the background, and onPostExecute applies them through
     * getInstance().
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        OnTabsChangedEvent _event;
        private WeakReference<SlitteActivity> activityReference;
        TabsChangedTask(SlitteActivity activity, OnTabsChangedEvent event) {
            activityReference = new WeakReference<SlitteActivity>(activity);
            _event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... params) {
            SubTappManager.getINSTANCE().checkSubTapps();

            AppCacheManager.getINSTANCE().checkCache();

            ArrayList<TabGroup> tabs = TabManager.getINSTANCE().getTabGroups();

            // An empty result is turned into null, so onPostExecute only has to check one case.
            if (tabs == null || tabs.size() == 0) {
                return null;
            }

            return tabs;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> items) {
            // Nothing is applied while the activity is paused; the fetched groups are discarded.
            if (SlitteActivity.getInstance().m_activityPaused) {
                return;
            }
            if (items == null || items.size() == 0) {
                return;
            }

            // The current tab name is captured before loadTabs so a left-menu-only change can
            // reselect the same page.
            String firstPage = SlitteActivity.getInstance().getCurrentTabName();
            SlitteActivity.getInstance().loadTabs();

            if(!SlitteApp.isChaynsApp()) {
                SlitteActivity.getInstance().setBottomNavigationItems();
            }

            // Without bottom navigation items nothing is preselected, so the first tapp is opened.
            if (SlitteActivity.getInstance().bottomNavigationView.getMenu().size() <= 0) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            // fall back to the first tapp if no valid tapp is selected
            int instanceStatus = TabManager.getINSTANCE().getCurrentTappId();
            // Any current tapp id of zero or below falls back to the first tapp, except -2, which
            // is left as it is.
            if (instanceStatus <= 0 && instanceStatus != -2) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }
            // Admin mode is switched back when the user is not in UAC group 1.
            if (SlitteActivity.getInstance().m_userMode == Globals.eUserModes.Admin
                    && !SlitteApp.isInUACGroup(1)) {
                SlitteActivity.getInstance().toggleUserMode();
            }

            // A left-menu-only change just reselects the previous page. It returns before the
            // delayed block, so the progress bar is not hidden here and the drawer is not opened.
            if(_event != null && _event.isOnlyLeftMenuChange()) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(firstPage, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                return;
            }

            // After 200 ms the progress bar is hidden. If the activity was started with the splash
            // notification action, the event's tapp name takes precedence over the current tab.
            SlitteActivity.getInstance().m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlitteActivity.getInstance().hideProgressBar();
                    if(!SlitteActivity.getInstance().m_activityPaused) {
                        String link = SlitteActivity.getInstance().getCurrentTabName();

                        Intent intent = SlitteActivity.getInstance().getIntent();
                        if (intent != null && intent.getAction() != null) {
                            if (intent.getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")){
                                // open the requested link if there is one
                                if (_event != null && _event.getTappName() != null) {
                                    link = _event.getTappName();
                                }
                                OnSelectTapEvent tapEvent = new OnSelectTapEvent(link, null, _event != null && _event.forceCloseDrawer());
                                SlitteActivity.getInstance().onSelectTabEvent(tapEvent);
                            }
                        }
                    }

                    if (_event != null && _event.forceShowDrawer()) {
                        // The drawer opens from the end side a further 300 ms later, only when the
                        // event asks for it.
                        SlitteActivity.getInstance().m_DrawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        }, 300);
                    }
                }
            }, 200);

        }
    }
}
