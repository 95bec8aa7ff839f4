package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static SlitteActivity       Instance                            = null;
    private static Handler              UIHandler                           = null;

    private static String               BUNDLE_INSTANCE_STATE_USERMODE      = "BUNDLE_INSTANCE_STATE_USERMODE";

    private RelativeLayout              rlMainContent;
    RelativeLayout                      rlChaynsContent;
    private RelativeLayout              rlMenuContent;

    private SlitteBroadcastReceiver     m_slitteBroadcastReceiver           = null;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast          = null;

    public  DrawerLayout                m_DrawerLayout;
    private RelativeLayout              drawerBackground;

    private boolean                     withTitleImage;

    private boolean                     startLoginActivityOpened;

    boolean                             login;

    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

    private ActionBarDrawerToggle       m_DrawerToggle;

    private RelativeLayout              rlBottomNavigationView;
    private RelativeLayout              rlFragmentContainer;

    CustomBottomNavigationView          customBottomNavigationView;
    BottomNavigationView                bottomNavigationView;
    private View                        vSnackbarContainer;

    private ArrayList<TabGroup>         alAllTabs;

    private ArrayList<Integer>          lastTapps;

    private int                         firstTappId;

    private Handler                     m_handler                           = null;
    private ProgressBar                 m_pbSlitteActivity                  = null;
    private Globals.eUserModes          m_userMode                          = Globals.eUserModes.User;

    public  ActionBarManager            m_actionBarManager;
    BaseNavigationManager               m_navigationManager                  = BaseNavigationManager.getINSTANCE();

    private NLevelAdapter               nListViewAdapter                    = null;

    public  ListView                    tabsListView;
    private LayoutInflater              inflater;

    private ImageView                   m_miPlayStream;

    private ImageView                   tbBurgerOpen;
    private ImageView                   tbBurgerClosed;

    private ImageView                   tbSettingsGear;
    private ImageView                   tbOverflow;
    private ImageView                   appIcon;
    private TextView                    tvToolbarTitle;
    private ImageView                   ivToolbarLogo;

    private ViewGroup.MarginLayoutParams appIconParams;

    public  View                        vChaynsSite;
    ChaynsLocationWebView               webviewChaynsSite;
    ImageView                           centerIcon;
    String                              externalUrl;

    private Animation                   chaynsSiteViewInAnimation;
    private Animation                   chaynsSiteViewOutAnimation;

    private CustomVideoView             vvBackground;

    /**
     * This flag is set while the soft keyboard is considered open. It lets the layout listener
     * react only when the state changes.
     */
    private boolean                     isKeyboardOpened                    = false;

    private boolean                     processIntentAsync                  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SlitteApp.setAppFromBackground(false);

        super.onCreate(savedInstanceState);

        this.processIntentAsync = true;

        // The static Instance is assigned before the forced-login check below, because that block
        // looks up the activity through getInstance().
        SlitteActivity.Instance = this;
        this.setActivityResultInterface(this);

        if (Build.VERSION.SDK_INT >= 21)
        {
            String cookies = CookieManager.getInstance().getCookie("https://chayns.net");

            CookieManager cm = CookieManager.getInstance();

            if (cookies != null)
            {
                String[] tempCookies = cookies.split(";");

                for (int i = 0; i < tempCookies.length; i++)
                {
                    if (tempCookies[i] != null)
                    {
                        String tempCookieValue = tempCookies[i].split("=")[0].trim() + "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT";
                        String httpValue       = "https://chayns.net";
                        cm.setCookie(httpValue, tempCookieValue);
                    }
                }

                // flush() writes the deletions to persistent storage at once instead of waiting
                // for the next automatic sync.
                CookieManager.getInstance().flush();
            }
        }

        // check forceLogin Setting and login procedure
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn())
        {
            Activity activity = SlitteActivity.getInstance();

            if(SlitteApp.isMyChaynsApp()) {
                // Start login Activity
                Intent nextActivity = new Intent(activity, StartLoginActivity.class);
                nextActivity.putExtra("EXTRA_ACTION_INTENT", new Intent(activity, TobitLoginActivity.class));
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(nextActivity);
                this.startLoginActivityOpened = true;
                // finish() does not end onCreate. The rest of the setup below still runs on this
                // instance before the activity is torn down.
                this.finish();
            } else {
                // Display login Dialog
                LoginManager.getInstance().login(activity, false);
            }
        }

        if(SlitteApp.isMyChaynsApp())
        {
            setContentView(R.layout.activity_main_chayns);

            // The overlay's height is replaced only when a positive status bar height is known.
            // Otherwise the layout's own height stays.
            ConstraintLayout.LayoutParams statusBarParams = (ConstraintLayout.LayoutParams) findViewById(R.id.statusBarOverlay).getLayoutParams();
            if(SlitteApp.getStatusBarHeight() > 0)
            {
                statusBarParams.height = SlitteApp.getStatusBarHeight();
            }

            // -1 means the preference has never been written. On the first start the Airdentify
            // range is set to 100 and stored, so later starts skip this.
            if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", -1) == -1) {
                AirdentifyManager.setAirdentifyRange(100, null);
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", 100);
            }
        } else {
            setContentView(R.layout.activity_main_normal);

            setContainerBackground();
        }

        if (savedInstanceState != null)
        {
            // This restores the user mode by ordinal, so it must match what was stored under the
            // same key. Reordering eUserModes changes which mode comes back. If the key is
            // missing, getInt returns 0 and the first constant is used.
            int tempUserModeOrdinal = savedInstanceState.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
            this.m_userMode = Globals.eUserModes.values()[tempUserModeOrdinal];
        }

        // Enable Token send for the first start
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);

        this.m_handler = new Handler(getMainLooper());

        this.alAllTabs = TabManager.getINSTANCE().getTabGroups();

        // delete the variable for the first start tapps to prevent ConcurrentModificationExceptions
        SlitteApp.clearFirstStartTapps();

        // An ActionBarManager is created only in NORMAL navigation mode with a known layout mode.
        // In every other case m_actionBarManager stays null, which is why setLogo below is
        // guarded.
        switch (m_navigationManager.getNavigationMode())
        {
            case NORMAL:

                switch (this.m_navigationManager.getLayoutMode())
                {
                    case TITLE_IMAGE:

                        this.withTitleImage = true;
                        TabManager.getINSTANCE().setWithTitleImage(true);
                        this.m_actionBarManager = new ActionBarManager(this, true, true);

                        break;

                    case WITHOUT_TITLE_IMAGE:

                        this.withTitleImage = false;
                        TabManager.getINSTANCE().setWithTitleImage(false);
                        this.m_actionBarManager = new ActionBarManager(this, false, true);

                        break;

                    default:

                        break;

                }

                break;

        }

        this.lastTapps = new ArrayList<>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);

        this.appIcon = getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !LoginManager.getInstance().isLoggedIn())
        {
            setAppIconSize(false);
        }

        // One listener is shared by the app icon, the toolbar logo and the title. In non-chayns
        // apps an open external URL is closed first, then the right drawer is opened.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!SlitteApp.isChaynsApp() && SlitteActivity.this.externalUrl != null)
                {
                    closeExternalUrlInDrawer();
                }

                SlitteActivity.this.m_DrawerLayout.openDrawer(Gravity.RIGHT);
            }
        };

        this.ivToolbarLogo        = getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);
        this.tvToolbarTitle       = getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);

        this.appIcon.setOnClickListener(listener);
        this.ivToolbarLogo.setOnClickListener(listener);
        this.tvToolbarTitle.setOnClickListener(listener);

        this.appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

        if(SlitteApp.isChaynsApp())
        {
            this.appIcon.setVisibility(View.GONE);
            this.ivToolbarLogo.setVisibility(View.VISIBLE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                toolbar.setElevation(3);
            }

            // getMyChaynsPush
            if(LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getWebToken() != null)
            {
                // Any exception from startService is caught and logged, so a failed push fetch
                // does not stop activity setup.
                Intent startDataService = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
                startDataService.putExtra("GET_MYCHAYNS_PUSH", 1);
                try
                {
                    SlitteApp.getAppContext().startService(startDataService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.m_miPlayStream             = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
        this.m_miPlayStream.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleAudioStream();
            }
        });

        this.tbBurgerOpen                       = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
        this.tbBurgerClosed                     = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);

        String frontColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();

        // Color.parseColor throws on a malformed string. In that case the exception is logged and
        // the icons keep their default tint.
        if(frontColor != null && !TextUtils.isEmpty(frontColor))
        {
            try {
                this.tbBurgerOpen.setColorFilter(Color.parseColor(frontColor));
                this.tbBurgerClosed.setColorFilter(Color.parseColor(frontColor));
                this.m_miPlayStream.setColorFilter(Color.parseColor(frontColor));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        this.tbSettingsGear                     = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbSettingsGear);
            this.tbSettingsGear.setAlpha(0.75f);
            this.tbSettingsGear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SlitteActivity.this.startInternalActivity(ACTIVITIES.Preferences);
                }
            });

        // The open and closed burger icons are toggled so that exactly one of them is visible.
        this.tbBurgerOpen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SlitteActivity.this.m_actionBarManager.openMenu();
                SlitteActivity.this.m_DrawerLayout.openDrawer(Gravity.RIGHT);
                SlitteActivity.this.tbBurgerOpen.setVisibility(View.GONE);
                SlitteActivity.this.tbBurgerClosed.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
                SlitteActivity.this.tbBurgerClosed.setVisibility(View.VISIBLE);
            }
        });

        this.tbBurgerClosed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // While an external chayns site is shown, the close burger animates that overlay
                // out instead of closing the drawer. The out-animation's end listener finishes the
                // cleanup.
                if(SlitteActivity.this.vChaynsSite != null && SlitteActivity.this.rlChaynsContent != null)
                {
                    SlitteActivity.this.vChaynsSite.startAnimation(SlitteActivity.this.chaynsSiteViewOutAnimation);

                    closeExternalUrlInDrawer();
                }
                else
                {
                    SlitteActivity.this.m_actionBarManager.closeMenu();
                    SlitteActivity.this.m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                    SlitteActivity.this.tbBurgerOpen.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
                    SlitteActivity.this.tbBurgerOpen.setVisibility(View.VISIBLE);
                    SlitteActivity.this.tbBurgerClosed.setVisibility(View.GONE);
                }
            }
        });

        this.tbOverflow                         = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbOverflow);
        this.tbOverflow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every item in this popup creates a shortcut, since no item ID is checked.
                PopupMenu popup = new PopupMenu(SlitteActivity.this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        SlitteActivity.this.m_navigationManager.createShortcut();
                        return true;
                    }
                });

                    popup.inflate(R.menu.menu_overflow);
                    popup.show();
            }
        });

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.m_navigationManager.init(this, R.id.rlFragmentContainer, this);

        if(this.m_actionBarManager != null)
        {
            this.m_actionBarManager.setLogo(getSupportActionBar());
        }

        String locationName = SettingsManager.getINSTANCE().getLocationName();
        if(!TextUtils.isEmpty(locationName))
        {
            this.tvToolbarTitle.setText(locationName);
        }

        LoginManager.getInstance().getSession(this, savedInstanceState);

        this.vSnackbarContainer = findViewById(R.id.vSnackbarContainer);
        this.m_pbSlitteActivity = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        this.m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // A FacebookConnect value of 0 logs out without UI, 2 starts a login, and any other value
        // leaves the session unchanged.
        int logoutenabled = SettingsManager.getINSTANCE().getFacebookConnect();
        if (logoutenabled == 0)
        {
            LoginManager.getInstance().logout(false);
        }
        else if (SettingsManager.getINSTANCE().getFacebookConnect() == 2)
        {
            LoginManager.getInstance().login(this, true);
        }

        this.m_DrawerLayout  = (DrawerLayout) findViewById(R.id.drawer_layout);

        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        this.rlBottomNavigationView = findViewById(R.id.rlBottomNavigationView);
        this.rlFragmentContainer = findViewById(R.id.rlFragmentContainer);

        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();

        if(Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST"))
        {
            if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false))
            {
                mode = ColorManager.MODE.DARK;
            }
            else
            {
                mode = ColorManager.MODE.LIGHT;
            }
        }

        setBottomNavigationBarColor();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.bottomNavigationView.setElevation(3);
        }

        // Reselecting a tab uses the same rules as selecting one. Nothing happens while navigation
        // is locked. An open overlay is closed instead of switching tabs. Item IDs of 0 or less
        // are ignored. A tapp that fails the visibility check falls back to item 0.
        this.bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener()
        {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item)
            {
                if(!isNavigationLocked())
                {
                    if (SlitteActivity.this.vChaynsSite != null && SlitteActivity.this.rlChaynsContent != null)
                    {
                        closeExternalUrlInDrawer();
                    }
                    else
                    {
                        if (item != null && item.getItemId() > 0)
                        {
                            if (SlitteActivity.this.customBottomNavigationView.checkTappVisibility(Math.abs(item.getItemId())))
                            {
                                setSelectedTabItem(Math.abs(item.getItemId()));
                            }
                            else
                            {
                                BaseNavigationManager.getINSTANCE().setSelectedItem(0);
                            }
                        }
                    }
                }
            }
        });

        this.bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                if(!isNavigationLocked())
                {
                    if (SlitteActivity.this.vChaynsSite != null && SlitteActivity.this.rlChaynsContent != null)
                    {
                        closeExternalUrlInDrawer();
                    } else {
                        if (item != null && item.getItemId() > 0)
                        {
                            if (SlitteActivity.this.customBottomNavigationView.checkTappVisibility(Math.abs(item.getItemId())))
                            {
                                setSelectedTabItem(Math.abs(item.getItemId()));
                            }
                            else
                            {
                                BaseNavigationManager.getINSTANCE().setSelectedItem(0);
                            }
                        }
                    }
                }
                // true is returned even when nothing was done, so the bottom bar still marks the
                // tapped item as selected.
                return true;
            }
        });

        // A transparent scrim leaves the content beside the open drawer undimmed.
        this.m_DrawerLayout.setScrimColor(Color.TRANSPARENT);

        this.m_DrawerToggle = new ActionBarDrawerToggle(this, this.m_DrawerLayout, R.string.location_name, R.string.location_name)
        {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);

                if(!SlitteApp.isChaynsApp()){
                    SlitteActivity.this.tbBurgerOpen.setVisibility(View.VISIBLE);
                    SlitteActivity.this.tbBurgerClosed.setVisibility(View.GONE);
                }

                SlitteActivity.this.m_actionBarManager.closeMenu();
                Fragment fragment = SlitteActivity.this.m_navigationManager.getCurrentFragment();

                if(fragment instanceof ActionBarManager.FreakyScrolling)
                {
                    ((ActionBarManager.FreakyScrolling) fragment).setMenuOpened(false);
                }

                SlitteActivity.this.invalidateOptionsMenu();

                TabManager.getINSTANCE().setMenuOpened(false);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                if (SlitteActivity.this.nListViewAdapter != null)
                {
                    SlitteActivity.this.nListViewAdapter.notifyDataSetChanged();
                }

                SlitteActivity.this.m_actionBarManager.openMenu();

                if(!SlitteApp.isChaynsApp()){
                    SlitteActivity.this.tbBurgerOpen.setVisibility(View.GONE);
                    SlitteActivity.this.tbBurgerClosed.setVisibility(View.VISIBLE);
                }

                SlitteActivity.this.invalidateOptionsMenu();

                Fragment fragment = SlitteActivity.this.m_navigationManager.getCurrentFragment();

                if(fragment instanceof ActionBarManager.FreakyScrolling)
                {
                    ((ActionBarManager.FreakyScrolling) fragment).setMenuOpened(true);
                }

                TabManager.getINSTANCE().setMenuOpened(true);


                // Opening the drawer while a chayns site overlay is still attached tears it down
                // immediately, in the same order as the out-animation path.
                if (SlitteActivity.this.vChaynsSite != null && SlitteActivity.this.rlChaynsContent != null)
                {

                    SlitteActivity.this.webviewChaynsSite.destroy();
                    SlitteActivity.this.webviewChaynsSite = null;
                    SlitteActivity.this.rlChaynsContent.removeView(vChaynsSite);
                    SlitteActivity.this.vChaynsSite = null;
                    SlitteActivity.this.centerIcon.setImageDrawable(null);
                    SlitteActivity.this.externalUrl = null;
                }
            }
        };

        // The toggle's own indicator is disabled because the custom burger icons in the toolbar
        // show the drawer state.
        this.m_DrawerToggle.setDrawerIndicatorEnabled(false);
        this.m_DrawerLayout.addDrawerListener(this.m_DrawerToggle);

        // The toolbar navigation button goes back to the last tapp only in NORMAL navigation mode
        // and only while navigation is not locked.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!isNavigationLocked())
                {
                    if (m_navigationManager.getNavigationMode() == BaseNavigationManager.NavigationModes.NORMAL)
                    {
                        m_navigationManager.goBackToLastTapp();
                    }
                }
            }
        });

        this.m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
        IntentFilter slitteBroadcastFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        slitteBroadcastFilter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
        this.registerReceiver(this.m_slitteBroadcastReceiver, slitteBroadcastFilter);

        this.m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
        IntentFilter internetConnectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.m_networkChangeBroadCast, internetConnectivityFilter);

        this.versionCheck();

        // check if there is a new HockeyApp version available
        HockeyAppManager.checkForUpdates(this);

        if (this.m_userMode != Globals.eUserModes.User)
        {
            switch (this.m_userMode)
            {
                case Admin:
                    this.toggleAdminMode(true);
                    break;
            }
        }

        // if app should play audio on start, do it here
        boolean playAudio = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false);
        if (playAudio)
        {
            this.handleAudioStream();
        }

        this.drawerBackground = findViewById(R.id.drawer_background);

        // In chayns apps the drawer cannot be opened by swiping. The openDrawer calls in the
        // listeners above still open it from code.
        if(SlitteApp.isChaynsApp())
        {
            this.m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        /** NLevel */

        this.tabsListView = findViewById(R.id.tabs_listview);
        this.inflater     = LayoutInflater.from(this);

        // Get the Tabs to display
        loadTabs();

        setBottomNavigationItems();

        updateFooter();

        // Prevents pull effect while scrolling over the end of the list
        this.tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        this.tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));

        // Check for Subtapps
        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                SubTappManager.getINSTANCE().checkSubTapps(true);
            }
        });

        BeaconHandler.getInstance().start(this);

        onUpdateAvailable(null);

        // UIHandler is static and replaced on every onCreate, so it always belongs to the latest
        // activity.
        UIHandler = new Handler(Looper.getMainLooper());

        this.rlMainContent  = findViewById(R.id.rlMainContent);
        this.rlChaynsContent = findViewById(R.id.rlChaynsContent);
        this.rlMenuContent = findViewById(R.id.rlMenuContent);

            this.rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        if(SlitteApp.isChaynsApp()){
            this.vvBackground = findViewById(R.id.vvBackground);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // With AUDIOFOCUS_NONE the background video does not request audio focus, so other
                // playback is not interrupted. This call needs API 26.
                this.vvBackground.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }
            String uriPath = "android.resource://"+this.getPackageName()+ "/" + R.raw.start_login_background;
            Uri uri = Uri.parse(uriPath);
            this.vvBackground.setVideoURI(uri);
            this.vvBackground.start();
            this.vvBackground.setVisibility(View.VISIBLE);
            findViewById(R.id.vBackgroundOverlay).setVisibility(View.VISIBLE);

            final RelativeLayout rlTempBackground = findViewById(R.id.tempBackground);

            this.vvBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // The video loops and does not keep the screen on. The placeholder above it
                    // fades out over 100 ms. fillAfter keeps it transparent until the end listener
                    // hides it.
                    mp.setScreenOnWhilePlaying(false);
                    mp.setLooping(true);

                    if(rlTempBackground != null && rlTempBackground.getVisibility() != View.GONE)
                    {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                        alphaAnimation.setDuration(100);
                        alphaAnimation.setFillAfter(true);
                        rlTempBackground.startAnimation(alphaAnimation);

                        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                rlTempBackground.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }
                        });
                        alphaAnimation.start();
                    }
                }
            });
        }

        if(SlitteApp.isMyChaynsApp())
        {
            // myChayns apps hide the action bar entirely, so the toolbar setup above has no
            // visible effect there.
            getSupportActionBar().hide();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.chayn_app_statusbar_color));
            }
        }

        this.chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up);
        this.chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());

        this.chaynsSiteViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_down);
        this.chaynsSiteViewOutAnimation.setInterpolator(new DecelerateInterpolator());
        this.chaynsSiteViewOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }

            // When the chayns site overlay finishes scaling out, the current tab is reselected
            // first. The teardown is posted so it runs after the pending layout and animation
            // work, not inside this callback.
            @Override
            public void onAnimationEnd(Animation animation) {
                setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
                SlitteActivity.this.rlChaynsContent.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SlitteActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The web view is destroyed before its container view is removed,
                                // and the references are cleared afterwards. The drawer, which is
                                // locked while the overlay is shown, is unlocked again, and the
                                // BLE server is stopped.
                                if (SlitteActivity.this.vChaynsSite != null && SlitteActivity.this.rlChaynsContent != null)
                                {
                                    SlitteActivity.this.webviewChaynsSite.destroy();
                                    SlitteActivity.this.webviewChaynsSite = null;
                                    SlitteActivity.this.rlChaynsContent.removeView(vChaynsSite);
                                    SlitteActivity.this.vChaynsSite = null;
                                    SlitteActivity.this.centerIcon.setImageDrawable(null);
                                    SlitteActivity.this.externalUrl = null;

                                    if(m_DrawerLayout != null) {
                                        m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    }

                                    startBleServer(false, null, scanBleCallback);
                                }

                                SlitteActivity.this.customBottomNavigationView.setViewBackgroundColor(Color.TRANSPARENT);

                                // If the current tapp is the first tapp, position 0 is selected.
                                // Otherwise the bottom bar looks up the matching tab itself.
                                if(TabManager.getINSTANCE().getCurrentTappId() != firstTappId)
                                {
                                    SlitteActivity.this.customBottomNavigationView.checkSetSelectedTab(TabManager.getINSTANCE().getCurrentTappId());
                                } else {
                                    SlitteActivity.this.customBottomNavigationView.setSelectedTab(0);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                {
                                    getWindow().setStatusBarColor(ContextCompat.getColor(SlitteActivity.this, R.color.chayn_app_statusbar_color));
                                    // Setting only LAYOUT_STABLE clears the LIGHT_STATUS_BAR flag
                                    // set by the in-animation, so the status bar icons turn light
                                    // again on the app's status bar color.
                                    findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                                }
                            }
                        });
                    }
                });

                if(SlitteActivity.this.m_navigationManager != null)
                {
                    Fragment currentFragment = SlitteActivity.this.m_navigationManager.getCurrentFragment();

                    // The web view of a NewURLFragment is resumed once the overlay is gone.
                    if (currentFragment != null && currentFragment instanceof NewURLFragment)
                    {
                        NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                        if(newURLFragment.getWebView() != null)
                        {
                            newURLFragment.getWebView().onResume();
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        this.chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The status bar turns white as soon as the overlay starts to scale in.
                // Light-status-bar mode, with dark icons, is set only when the animation ends.
                // Setting the flag on its own replaces any other system UI flags.
                SlitteActivity.this.rlChaynsContent.post(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            getWindow().setStatusBarColor(Color.WHITE);
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                SlitteActivity.this.rlChaynsContent.post(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // A "chaynsSite" bundle in the launch intent opens the overlay straight away. The first
        // tapp is selected before the overlay is created, so the overlay sits on top of the first
        // tapp.
        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().getBundle("chaynsSite") != null)
        {
            final Bundle lastBundle = this.getIntent().getExtras().getBundle("chaynsSite");

            selectFirstTapp();
            createChaynsSiteView(lastBundle);
        }

        // Keyboard detection is skipped in the myChayns layout. Elsewhere, each layout pass
        // compares the display height with the content root height.
        if (!SlitteApp.isMyChaynsApp())
        {
            // check for open soft keyboard
            final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    int heightDiff = displayMetrics.heightPixels - activityRootView.getHeight();

                    // soft keyboard is open
                    if (heightDiff > 100)
                    {
                        SlitteActivity.this.isKeyboardOpened = true;

                        if (SlitteActivity.this.rlBottomNavigationView != null)
                        {
                            SlitteActivity.this.rlBottomNavigationView.setVisibility(View.GONE);

                            // reset margin
                            RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                            fragmentContainerLayoutParams.bottomMargin = 0;
                            rlFragmentContainer.setLayoutParams(fragmentContainerLayoutParams);

                        }

                        if (SlitteActivity.this.rlChaynsContent != null)
                        {
                            // reset margin
                            RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                            fragmentContainerLayoutParams.bottomMargin = 0;
                            rlChaynsContent.setLayoutParams(fragmentContainerLayoutParams);
                        }
                    }
                    else
                    {
                        // soft keyboard is not open
                        if (SlitteActivity.this.isKeyboardOpened)
                        {
                            SlitteActivity.this.isKeyboardOpened = false;

                            if (SlitteActivity.this.rlBottomNavigationView != null)
                            {
                                SlitteActivity.this.rlBottomNavigationView.setVisibility(View.VISIBLE);

                                // reset margin
                                RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                                // getDimension returns pixels as a float, and the cast truncates
                                // it. The margin keeps the content above the bottom bar that has
                                // just been shown again.
                                fragmentContainerLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
                                rlFragmentContainer.setLayoutParams(fragmentContainerLayoutParams);

                            }

                            if (SlitteActivity.this.rlChaynsContent != null)
                            {
                                // reset margin
                                RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                                fragmentContainerLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
                                rlChaynsContent.setLayoutParams(fragmentContainerLayoutParams);
                            }
                        }
                    }
                }
            });
        }

        // A reload request acts only when the current fragment is a NewURLFragment with a web
        // view. The page is reloaded and resumed, timers are resumed, the tapp gets "onFocus", and
        // finally its tab is reselected.
        boolean reloadTapp = getIntent().getBooleanExtra("INTENT_ACTION_RELOAD_TAPP", false);

        if(reloadTapp)
        {
            int tappId = TabManager.getINSTANCE().getCurrentTappId();

            Fragment currentFragment = this.m_navigationManager.getCurrentFragment();

            if(currentFragment instanceof NewURLFragment)
            {
                NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                ChaynsWebView webView = newURLFragment.getWebView();

                if(webView != null)
                {
                    webView.reload();
                    webView.onResume();
                    // resumeTimers() is global and resumes JavaScript timers for all web views in
                    // the process, not just this one.
                    webView.resumeTimers();
                    webView.getChaynsCalls().tappVisibilityChanged("onFocus");

                    setSelectedTabItem(tappId);
                }
            }
        }
    }


    /**
     * Each constant carries an explicit value, so getValue() stays the same even if the constants
     * are reordered.
     */
    public enum ACTIVITIES {
        Preferences(0),
        Push(1);

        private int value;

        ACTIVITIES(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
