package com.Renrivo.android.slitte;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity
  extends BaseFragmentActivity
  implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{
  /**
   * The canonical name is 39 characters, above the 23-character tag limit that Log.isLoggable
   * enforces before API 24.
   */
  private static final String TAG = SlitteActivity.class.getCanonicalName();
  /**
   * A package id is appended directly after "id=", for example GOOGLE_PLAY + "com.example.app".
   */
  private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
  /**
   * A package id is appended directly after "p=", in the same way as GOOGLE_PLAY.
   */
  private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";

  private static SlitteActivity Instance;
  private static Handler   UIHandler = null;
  public  ActionBarManager m_actionBarManager;

  /**
   * These values are keys into the saved-instance Bundle; writing and restoring must use the same
   * strings. They are not final, so reassigning one changes the key for both sides.
   */
  private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
  private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
  private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";

  /**
   * Senders and this activity must use this exact string as the extra key.
   */
  public  static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

  private ArrayList<TabGroup>	alAllTabs;

  private List<NLevelItem>   tabItems;
  /*
    Layout Elements
   */

  private RelativeLayout 		rlMainContent;
  private RelativeLayout 		rlMenuContent;
  RelativeLayout 		rlChaynsContent;
  private RelativeLayout 		rlBottomNavigationView;
  public ListView               tabsListView;

  private TextView           		tvToolbarTitle;
  private RelativeLayout 	   		rlFragmentContainer;
  private ImageView         	  ivToolbarLogo;
  ProgressBar                   pbChaynsWebview;

  private ImageView                    tbSettingsGear;
  private ImageView                    tbOverflow;
  public DrawerLayout 				m_DrawerLayout;

  private ActionBarDrawerToggle 		m_DrawerToggle;
  private ArrayList<String> 			m_Permissions;
  private ImageView                    m_miPlayStream;
  private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
  private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
  private Handler								m_handler = null;

  private boolean                       m_tappsChanged;

  boolean noPushNotification = false;

  public int                           bleConnectionStatus;

  public static final int                           INTENT_BLUETOOTH_ACTIVATED = 15;

  int							animTopMargin = 0, animLeftMargin = 0;

  private int appIconMargin = 0;

  private int appIconBottomMargin = 0;

  private ImageView appIcon;
  private ViewGroup.MarginLayoutParams appIconParams;

  /**
   * A WebView file chooser callback must receive exactly one onReceiveValue call, even with null,
   * or the page cannot open the chooser again.
   */
  public  ValueCallback<Uri[]> mFilePathCallback;
  /**
   * Results are told apart by this value, so it must stay different from
   * INTENT_BLUETOOTH_ACTIVATED (15) and any other request code this activity uses.
   */
  public  final static int INPUT_FILE_REQUEST_CODE = 16;
  private ValueCallback<Uri> m_uploadMessage = null;
  public static final String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
  public  static final String INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP";
  private String mCameraPhotoPath;
  private Uri m_uploadImageUri = null;
  private boolean   					isKeyboardOpened = false;

  private int							m_takeASelfieEventFired = 0;

  private ProgressBar m_pbSlitteActivity = null;

  private Globals.eUserModes m_userMode = Globals.eUserModes.User;
  /**
   * Fetched in the field initializer, so it runs when the activity is constructed, before
   * onCreate.
   */
  BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
  boolean mBounded;
  AutostartBleServerService bleServerService;
  String mainColor;
  boolean login;

  private int                           currentSelectedBottomTabPos;
  private OnSelectTapEvent m_outStandingTappSelectEvent;

  ImageView centerIcon;
  Bitmap centerIconDrawable;

  public BluetoothGattCharacteristic bleCharacteristic;
  public BluetoothDevice bleDevice;

  public Callback<Object> bleServerCallback;
  public Callback<Object> connectWifiBleCallback;
  public Callback<Integer> scanBleCallback;
  public Callback<Object> scanWifiCallback;

  private boolean                     m_activityPaused;

  private boolean mNoInternetConnectionClosed;
  private boolean mUpdateClosed;
  private int closeQRDialogButtonColor;

  private String _colorMode;
  ColorManager.MODE chaynsSiteColorMode;
  private ArrayList<Tab> bottomTabs;

  private RelativeLayout drawerBackground;
  private View footer;

  private View vSnackbarContainer;

  public boolean isAnimating;

  private NLevelAdapter nListViewAdapter = null;

  private MoreBottomTabs moreBottomTabs;
  GeolocationPermissions.Callback geoLocationCallback;
  ChaynsLocationWebView webviewChaynsSite;
  public View vChaynsSite;
  Animation anim_2;
  private Animation chaynsSiteViewInAnimation;
  private Animation chaynsSiteViewOutAnimation;
  String externalUrl;
  private CustomVideoView vvBackground;
  private ImageView shadowBackground;
  private ImageView screenshot;
  private SwipeRefreshLayout mySwipeRefreshLayout;
  String geoLocationString;
  private ArrayList<Tab> currentBottomTabs;
  private MenuItem currentItem;
  private boolean bleServiceBounded;
  private BleServerService mBluetoothLeService;
  private boolean m_permissionLocationDialogShowing;

  BottomNavigationView bottomNavigationView;
  private ImageView tbBurgerClosed;
  private ImageView tbBurgerOpen;
  private ArrayList<Integer> lastTapps;
  private boolean topReached;
  private boolean leftMenuShown;
  private boolean startLoginActivityOpened;
  private int defaultGroupId;
  private Bundle lastBundle;
  CustomBottomNavigationView customBottomNavigationView;
  private int previousTabId;
  String siteId;
  private int firstTappId;
  private boolean processIntentAsync = false;
  private boolean withTitleImage;
  private LayoutInflater inflater;
  private boolean chaynsSiteViewCreated;

  // Binds the autostart BLE server and publishes it once connected
  ServiceConnection mBleServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      mBounded = false;
      bleServerService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      mBounded = true;
      // The cast only holds for a binder handed out in this process by AutostartBleServerService;
      // a binder from any other service or process would throw ClassCastException here.
      AutostartBleServerService.LocalBinder localBinder = (AutostartBleServerService.LocalBinder) service;
      bleServerService = localBinder.getServerInstance();
      // The server is published at once on every connect, so a rebind after the service was lost
      // publishes it again.
      bleServerService.publishServer();
    }
  };

  // Binds the BLE server service and initializes it with the server callback
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      bleServiceBounded = true;
      mBluetoothLeService = ((BleServerService.LocalBinder) service).getService();
      // The callback passed is whatever bleServerCallback holds at connect time; assigning it
      // later does not reach the service. A failed initialize is only logged, and the service
      // reference and bound flag are kept.
      if (!mBluetoothLeService.initialize(SlitteActivity.this, bleServerCallback)) {
        Log.e("BleScanService", "Unable to initialize Bluetooth");
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mBluetoothLeService = null;
      bleServiceBounded = false;
    }
  };

  public RelativeLayout getRlMainContent () {
    return rlMainContent;
  }

}
