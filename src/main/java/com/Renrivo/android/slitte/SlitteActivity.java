/*
 * Runs the app's main screen: a toolbar, a right-hand drawer with the multi-level tapp list, a
 * bottom navigation bar, a fragment container managed by BaseNavigationManager, and an overlay web
 * view that shows an external site on top of the first tapp. Tapp selection funnels through
 * onSelectTabEvent, which updates the bottom bar on the UI thread and starts SelectTabTask. That
 * task resolves the tapp through the NLevelAdapter, records history in lastTapps and calls the
 * navigation manager, which reports back through onPageChanged. Event-bus subscriptions feed
 * login, tab, NFC, audio, keyboard and update events in, and selections or tab changes that arrive
 * while paused are parked and replayed in onPostResume. Static code such as the AsyncTasks and
 * runOnUI reaches the live activity through the static Instance field set in onCreate, and two
 * service connections bind and unbind the BLE server services.
 */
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
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.internal.BottomNavigationMenuView;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.web.WebDialog;
import com.squareup.otto.Subscribe;
import java.io.File;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.design.internal.BottomNavigationItemView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.google.gson.Gson;
import android.support.annotation.Nullable;
import android.util.Base64;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.content.Context;
import android.nfc.NfcAdapter;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import hotchemi.android.rate.AppRate;
import android.app.Dialog;
import android.content.res.Configuration;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerDialog;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import android.Manifest;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import android.text.format.Time;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import de.keyboardsurfer.android.widget.crouton.Style;
import java.net.URL;
import android.animation.PropertyValuesHolder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Property;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import android.app.PendingIntent;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.NetworkInfo;
import android.nfc.tech.MifareUltralight;
import android.os.Vibrator;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import java.io.FileOutputStream;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import android.content.BroadcastReceiver;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import com.Renrivo.android.icons.iconify.IconTextView;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.FontManager;
import java.lang.ref.WeakReference;
import android.net.MailTo;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.service.AppStartAudioService;

/**
 * The Class SlitteActivity.
 */
public class SlitteActivity
  extends BaseFragmentActivity
  implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{
  /**
   * Log tag built from the class's canonical name. setBackgroundColor, startSelectContentActivity
   * and onUpdateAvailable write under it, while several other methods log under literal tags such
   * as "flow".
   */
  private static final String TAG = SlitteActivity.class.getCanonicalName();
  private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
  private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";

  /**
   * The live activity as seen by static code. onCreate assigns it before anything reads it, and
   * getInstance, the AsyncTask subclasses, runOnUI callers and the broadcast receiver all reach
   * the activity through it. Nothing in this class resets it, so after onDestroy it still refers
   * to the destroyed activity until the next onCreate replaces it.
   */
  private static SlitteActivity Instance;
  /**
   * Main-looper handler created in onCreate and used by runOnUI, so static code can post UI work
   * without an activity reference. Calling runOnUI before the first onCreate would dereference
   * null.
   */
  private static Handler   UIHandler = null;
  /**
   * Created in onCreate only for the NORMAL navigation mode with a TITLE_IMAGE or
   * WITHOUT_TITLE_IMAGE layout. The second constructor argument says whether a title image is
   * shown. onCreate guards setLogo with a null check, but most other callers use the field
   * directly.
   */
  public  ActionBarManager m_actionBarManager;

  /**
   * Key under which onSaveInstanceState stores the ordinal of m_userMode. onCreate turns it back
   * into the enum with values()[ordinal], so reordering eUserModes would restore the wrong mode
   * from an old saved state.
   */
  private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
  /**
   * Optional boolean in a site bundle. False makes createChaynsSiteView run the slide-in animation
   * with duration 0. handleSelectLocationIntent always sets it to false, and a bundle without it
   * counts as true.
   */
  private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
  /**
   * Counterpart of BUNDLE_SHOW_ANIMATION_IN for the slide-out animation in createChaynsSiteView.
   * It also defaults to true when the bundle lacks it.
   */
  private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";

  public  static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

  /**
   * Tab groups from TabManager. onCreate and loadTabs reload them, and loadTabs hands them to
   * tabsToListView to build the drawer list.
   */
  private ArrayList<TabGroup>	alAllTabs;

  /**
   * List passed to tabsToListView. loadTabs creates a new empty one before every call.
   */
  private List<NLevelItem>   tabItems;
  /*
    Layout Elements
   */

  private RelativeLayout 		rlMainContent;
  /**
   * Holder of the drawer menu. onCreate and applyThemeColors paint it with the current tapp
   * background colour.
   */
  private RelativeLayout 		rlMenuContent;
  /**
   * Parent to which createChaynsSiteView adds the site view and from which the teardown paths
   * remove it. Its bottom margin also follows the soft keyboard in onCreate's layout listener and
   * in onKeyboardShown.
   */
  RelativeLayout 		rlChaynsContent;
  /**
   * Container of the bottom bar. It is hidden while the soft keyboard is open, and
   * setBottomNavigationItemsV2 adds the CustomBottomNavigationView to it.
   */
  private RelativeLayout 		rlBottomNavigationView;
  /**
   * Drawer list filled by TabManager.tabsToListView in loadTabs. updateFooter adds the settings
   * footer to it once.
   */
  public ListView               tabsListView;

  private TextView           		tvToolbarTitle;
  private RelativeLayout 	   		rlFragmentContainer;
  private ImageView         	  ivToolbarLogo;
  /**
   * Spinner inside the site view. MyWebViewClient hides it when the first page load without an
   * intervening override finishes.
   */
  ProgressBar                   pbChaynsWebview;

  /**
   * Toolbar gear that opens the preferences screen. setBottomNavigationItemsV2 makes it visible.
   */
  private ImageView                    tbSettingsGear;
  /**
   * Toolbar overflow button. Its popup asks for a shortcut whichever entry is picked.
   */
  private ImageView                    tbOverflow;
  /** An instance of the drawer layout of the navigation drawer. */
  /**
   * Layout für den Navigation Drawer
   */
  public DrawerLayout 				m_DrawerLayout;

  /**
   * Drawer listener with its hamburger indicator disabled. Its callbacks swap the burger icons,
   * notify the current fragment and, on opening, destroy any site view. onPostCreate syncs it and
   * onOptionsItemSelected forwards items to it.
   */
  private ActionBarDrawerToggle 		m_DrawerToggle;
  /**
   * Permission names last passed to setFBPermissions, which also forwards them to the current web
   * tapp's call bridge.
   */
  private ArrayList<String> 			m_Permissions;
  /**
   * Toolbar play/stop button for the audio stream. checkAudioButtonState decides its visibility
   * and onAudioStreamStatusChange swaps its image.
   */
  private ImageView                    m_miPlayStream;
  /**
   * Receiver for the app's internal broadcast action. It is registered in onCreate and
   * unregistered in onDestroy.
   */
  private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
  /**
   * Receiver for connectivity changes. It is registered in onCreate and unregistered in onDestroy.
   */
  private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
  /**
   * Main-looper handler for delayed work. onCreate creates it, and each createChaynsSiteView call
   * creates a new one; runnables posted through an older instance stay queued on the same looper
   * and still run.
   */
  private Handler								m_handler = null;

  /**
   * Set when tabs change while the activity is paused. onPostResume then runs
   * onTabsChangedEvent(null) after 500 ms and clears it.
   */
  private boolean                       m_tappsChanged;

  /**
   * Flag read from a site bundle's INTENT_NOPUSHNOTIFICATION entry in createChaynsSiteView.
   */
  boolean noPushNotification = false;

  public int                           bleConnectionStatus;

  /**
   * Request code 15. onActivityResult restarts BeaconHandler for it when bluetooth is on.
   */
  public static final int                           INTENT_BLUETOOTH_ACTIVATED = 15;

  /**
   * Offsets of the circular highlight inside a bottom item. The touch listener from
   * setBottomViewSelectedItem fills them on ACTION_DOWN, and the next setBottomViewSelectedItem
   * call places its circle with them. The circle therefore follows the last touch on an item that
   * already carries the listener, and starts at 0/0 before any touch.
   */
  int							animTopMargin = 0, animLeftMargin = 0;

  /**
   * Large-icon top margin, loaded from resources in appIconLarge and used there as an animation
   * target.
   */
  private int appIconMargin = 0;

  /**
   * Large-icon bottom margin, loaded together with appIconMargin in appIconLarge as the other
   * margin target.
   */
  private int appIconBottomMargin = 0;

  /**
   * Das App-Icon; wird beim Scrollen animiert vergroessert bzw. verkleinert.
   */
  private ImageView appIcon;
  /**
   * Shared layout params of the app icon. The Property getters reload it from the view and the
   * setters write into it before requesting layout, so ObjectAnimator changes the live params in
   * place.
   */
  private ViewGroup.MarginLayoutParams appIconParams;

  /**
   * Callback of the open file chooser. startSelectContentActivity answers a still pending one with
   * null before replacing it, and handleSelectFileActivityResult answers and clears it, so at most
   * one chooser is pending and none is left unanswered.
   */
  public  ValueCallback<Uri[]> mFilePathCallback;
  /**
   * Request code for the chooser started by startSelectContentActivity.
   * handleSelectFileActivityResult acts only on results with this code.
   */
  public  final static int INPUT_FILE_REQUEST_CODE = 16;
  /**
   * Single-Uri upload callback set by onFileChooserEvent. onActivityResult answers it for request
   * code 4, and a result for any other code answers it with null and clears it.
   */
  private ValueCallback<Uri> m_uploadMessage = null;
  /**
   * Action string that onResume dispatches to handleChaynsProtocol through handleOnResumeAction.
   */
  public static final String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
  /**
   * Boolean extra. When true, the end of onCreate reloads the current web tapp, resumes its timers
   * and sends it the onFocus event.
   */
  public  static final String INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP";
  /**
   * "file:" path of the temporary photo created for the chooser's camera option. It becomes the
   * result when the chooser returns OK without data.
   */
  private String mCameraPhotoPath;
  /**
   * The m_upload image uri is saved, if the user takes a new image for the
   * upload
   */
  private Uri m_uploadImageUri = null;
  /**
   * True while the soft keyboard is taken to be open. Both keyboard handlers restore the bottom
   * bar and margins only when it was true, so repeated "closed" signals leave the layout alone.
   */
  private boolean   					isKeyboardOpened = false;

  /**
   * Screenshot run state from 0 to 3. onTakeASelfie counts events up to 2, a delayed check starts
   * the run at 2, and the 30 s timers start it while the value is below 2. Every path sets 3
   * before calling takeScreenshots, so at most one run happens per activity instance.
   */
  private int							m_takeASelfieEventFired = 0;

  /**
   * Activity-wide spinner tinted with the wait-cursor colour in onCreate. showProgressBar and
   * hideProgressBar toggle it through post.
   */
  private ProgressBar m_pbSlitteActivity = null;

  /**
   * User or admin mode. It is saved as an ordinal, re-applied in onCreate through toggleAdminMode,
   * and forced back to User on logout or when TabsChangedTask finds the user outside group 1.
   */
  private Globals.eUserModes m_userMode = Globals.eUserModes.User;
  /** An instsance of the navigation manager to navigate between pages. */
  BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
  /**
   * True while mBleServiceConnection is bound. startBleServer and onStop test it before unbinding,
   * since unbindService throws for a connection that is not bound.
   */
  boolean mBounded;
  /**
   * Autostart BLE server received in onServiceConnected. It is cleared on disconnect and before
   * startBleServer unbinds.
   */
  AutostartBleServerService bleServerService;
  /**
   * Main colour of the current site from INTENT_MAIN_COLOR. getTappBackground blends with it and
   * showQRScanner derives a button colour from it. A bundle without it leaves null, which makes
   * getTappBackground return white.
   */
  String mainColor;
  /**
   * INTENT_LOGIN flag of the current site bundle. When true and a web token exists, the site is
   * requested with an Authorization header.
   */
  boolean login;

  /**
   * Position of the tapped item in bottomTabs from getMenuItemPosition, or -1 when no bottom tab
   * matches. It is written only when isMyChaynsApp() is true.
   */
  private int                           currentSelectedBottomTabPos;
  /**
   * Event, das nicht abgearbeitet wurde, weil der Slitte nicht mehr im Vordergrund war
   */
  private OnSelectTapEvent m_outStandingTappSelectEvent;

  /**
   * Placeholder icon in the site view. getChaynsViewIcon loads the site's icon into it, and
   * MyWebViewClient hides it after the first finished load.
   */
  ImageView centerIcon;
  Bitmap centerIconBitmap;

  public BluetoothGattCharacteristic bleCharacteristic;
  public BluetoothDevice bleDevice;

  /**
   * Callback handed to bleServer. onServiceConnected passes it to BleServerService.initialize, so
   * it must be set before binding, which bleServer does.
   */
  public Callback<Object> bleServerCallback;
  public Callback<Object> connectWifiBleCallback;
  /**
   * Callback from the last startBleServer call. The slide-out animation's end listener passes it
   * back into startBleServer(false, …), where it receives STOPPED if no server is bound.
   */
  public Callback<Integer> scanBleCallback;
  public Callback<Object> scanWifiCallback;

  /**
   * True, wenn Slitte bereits pausiert oder gestoppt wurde
   */
  private boolean                     m_activityPaused;

  private boolean mNoInternetConnectionClosed;
  /**
   * Set after the user acts on the update snackbar. onUpdateAvailable then offers no update for
   * the rest of this activity's life.
   */
  private boolean mUpdateClosed;
  /**
   * Close-button colour chosen in showQRScanner and read by the dialog created in its runnable.
   */
  private int closeQRDialogButtonColor;

  /**
   * Colour mode string of the site bundle. setBackgroundColor maps "2" to PURE, "1" to DARK and
   * anything else to LIGHT.
   */
  private String _colorMode;
  /**
   * Colour mode applied to the site view. createChaynsSiteView starts it at LIGHT before
   * setBackgroundColor maps the bundle's value, and checkChaynsSiteView uses it for the status
   * bar.
   */
  ColorManager.MODE chaynsSiteColorMode;
  /**
   * Tapps meant for the bottom bar. setBottomNavigationItems takes them from TabManager, and
   * setBottomNavigationItemsV2 fills five fixed slots. getMenuItemPosition, getChaynsIdTapp,
   * isBottomTab and addTabToBottomTabView read it.
   */
  private ArrayList<Tab> bottomTabs;

  private RelativeLayout drawerBackground;
  /**
   * Drawer footer inflated on the first updateFooter call and reused, so the list receives it as
   * footer only once.
   */
  private View footer;

  /**
   * Snackbar host returned by getSnackbarContainer. recalculateFABMargin pads its bottom by the
   * current fragment's FAB margin.
   */
  private View vSnackbarContainer;

  /**
   * True while hideWebviewScreenshot's animation runs. That method and onPageChanged do not start
   * another one meanwhile.
   */
  public boolean isAnimating;

  /**
   * Adapter built by loadTabs. SelectTabTask, getCurrentTabName and the broadcast receiver look
   * tapps up through it, and it is replaced with every loadTabs call.
   */
  private NLevelAdapter nListViewAdapter = null;

  /**
   * More-tabs panel created lazily by createMoreTabsView. onUserImageChanged sets it to null so
   * the next creation rebuilds it.
   */
  private MoreBottomTabs moreBottomTabs;
  GeolocationPermissions.Callback geoLocationCallback;
  ChaynsLocationWebView webviewChaynsSite;
  /**
   * Das Layout, welches die CHAYNS-Webview enthaelt
   */
  public View vChaynsSite;
  Animation zoomInAnimation;
  private Animation chaynsSiteViewInAnimation;
  private Animation chaynsSiteViewOutAnimation;
  String externalUrl;
  private CustomVideoView vvBackground;
  private ImageView shadowBackground;
  private ImageView screenshot;
  /**
   * Pull-to-refresh layout around the chayns location webview
   */
  private SwipeRefreshLayout mySwipeRefreshLayout;
  String geoLocationString;
  private ArrayList<Tab> currentBottomTabs;
  private MenuItem currentItem;
  private boolean bleServiceBounded;
  private BleServerService mBluetoothLeService;
  private boolean m_permissionLocationDialogShowing;

  ////BottomNavigationView
  BottomNavigationView bottomNavigationView;
  private ImageView tbBurgerClosed;
  private ImageView tbBurgerOpen;
  /**
   * Zuletzt ausgewählte Tapps
   */
  private ArrayList<Integer> lastTapps;
  private boolean topReached;
  private boolean leftMenuShown;
  private boolean startLoginActivityOpened;
  private int defaultGroupId;
  private Bundle lastBundle;
  CustomBottomNavigationView customBottomNavigationView;
  private int previousTabId;
  String siteId;
  /**
   * Hält die erste auf dieser Seite ausgewählte Tappid fest
   */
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
      AutostartBleServerService.LocalBinder localBinder = (AutostartBleServerService.LocalBinder) service;
      bleServerService = localBinder.getServerInstance();
      bleServerService.publishServer();
    }
  };

  // Binds the BLE server service and initializes it with the server callback
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      bleServiceBounded = true;
      mBluetoothLeService = ((BleServerService.LocalBinder) service).getService();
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


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SlitteApp.setAppFromBackground(false);

        super.onCreate(savedInstanceState);

        this.processIntentAsync = true;

        SlitteActivity.Instance = this;
        this.setActivityResultInterface(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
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
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(nextActivity);
                this.startLoginActivityOpened = true;
                this.finish();
            } else {
                // Display login Dialog
                LoginManager.getInstance().login(activity, false);
            }
        }

        if(SlitteApp.isMyChaynsApp())
        {
            setContentView(R.layout.activity_main_chayns);

            ConstraintLayout.LayoutParams statusBarParams = (ConstraintLayout.LayoutParams) findViewById(R.id.statusBarOverlay).getLayoutParams();
            if(SlitteApp.getStatusBarHeight() > 0)
            {
                statusBarParams.height = SlitteApp.getStatusBarHeight();
            }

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
            int tempUserModeOrdinal = savedInstanceState.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
            this.m_userMode = Globals.eUserModes.values()[tempUserModeOrdinal];
        }

        // Enable Token send for the first start
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);

        this.m_handler = new Handler(getMainLooper());

        this.alAllTabs = TabManager.getINSTANCE().getTabGroups();

        // delete the variable for the first start tapps to prevent ConcurrentModificationExceptions
        SlitteApp.clearFirstStartTapps();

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
        this.m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

        int facebookConnect = SettingsManager.getINSTANCE().getFacebookConnect();
        if (facebookConnect == 0)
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

        // Both listeners hand the tap to the static handlers below. Nothing happens while
        // navigation is locked.
        this.bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener()
        {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item)
            {
                if(!isNavigationLocked())
                {
                    SlitteActivity.onNavigationItemReselected(SlitteActivity.this, item);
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
                    return SlitteActivity.onNavigationItemSelected(SlitteActivity.this, item);
                }
                return true;
            }
        });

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

        this.m_DrawerToggle.setDrawerIndicatorEnabled(false);
        this.m_DrawerLayout.addDrawerListener(this.m_DrawerToggle);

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

        UIHandler = new Handler(Looper.getMainLooper());

        this.rlMainContent  = findViewById(R.id.rlMainContent);
        this.rlChaynsContent = findViewById(R.id.rlChaynsContent);
        this.rlMenuContent = findViewById(R.id.rlMenuContent);

            this.rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        if(SlitteApp.isChaynsApp()){
            this.vvBackground = findViewById(R.id.vvBackground);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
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

                                // Only the chayns layout has the custom bottom bar.
                                if (SlitteActivity.this.customBottomNavigationView != null) {
                                SlitteActivity.this.customBottomNavigationView.setViewBackgroundColor(Color.TRANSPARENT);

                                if(TabManager.getINSTANCE().getCurrentTappId() != firstTappId)
                                {
                                    SlitteActivity.this.customBottomNavigationView.checkSetSelectedTab(TabManager.getINSTANCE().getCurrentTappId());
                                } else {
                                    SlitteActivity.this.customBottomNavigationView.setSelectedTab(0);
                                }
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                {
                                    getWindow().setStatusBarColor(ContextCompat.getColor(SlitteActivity.this, R.color.chayn_app_statusbar_color));
                                    findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                                }
                            }
                        });
                    }
                });

                if(SlitteActivity.this.m_navigationManager != null)
                {
                    Fragment currentFragment = SlitteActivity.this.m_navigationManager.getCurrentFragment();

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

        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().getBundle("chaynsSite") != null)
        {
            final Bundle chaynsSiteBundle = this.getIntent().getExtras().getBundle("chaynsSite");

            selectFirstTapp();
            createChaynsSiteView(chaynsSiteBundle);
        }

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

        boolean reloadTapp = getIntent().getBooleanExtra(INTENT_ACTION_RELOAD_TAPP, false);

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
                    webView.resumeTimers();
                    webView.getChaynsCalls().tappVisibilityChanged("onFocus");

                    setSelectedTabItem(tappId);
                }
            }
        }
    }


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


    static void onHomeButtonClicked(SlitteActivity slitteActivity, View v) {
        slitteActivity.gotoHome();
    }

    static void onNavigationItemReselected(SlitteActivity slitteActivity, MenuItem item) {
        Log.d("flow", "onNavigationItemReselected -> " + item.getTitle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SlitteApp.isChaynsApp())
                slitteActivity.getWindow().setStatusBarColor(ContextCompat.getColor(slitteActivity, R.color.chayn_app_statusbar_color));
            else
                slitteActivity.getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());

            if (!SlitteApp.isMyChaynsApp() && (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT
                    || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE))
                slitteActivity.findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else
                slitteActivity.findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        MenuItem currentTabItem = slitteActivity.bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
        if (item.getItemId() == 4 && SlitteApp.isChaynsApp()) {//more tabs

            if (slitteActivity.moreBottomTabs != null && slitteActivity.moreBottomTabs.getVisibility() == View.VISIBLE) {
                slitteActivity.hideMoreTabsView();
            } else {
                slitteActivity.showMoreTabsView();
            }
            return;
        } else {
            slitteActivity.hideMoreTabsView();
        }

        Tab tapp = null;
        if (item.getTitleCondensed() != null) {
            int tappId = Integer.parseInt(item.getTitleCondensed().toString());
            tapp = TabManager.getINSTANCE().getTapp(tappId);
        }

        if (SlitteApp.isMyChaynsApp() && slitteActivity.vChaynsSite != null && slitteActivity.vChaynsSite.getVisibility() == View.VISIBLE) {

            if (item.getItemId() == slitteActivity.firstTappId) {
                ((BottomNavigationMenuView) slitteActivity.bottomNavigationView.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
                Log.d("flow", "chaynsSiteViewOutAnimation");
                slitteActivity.vChaynsSite.startAnimation(slitteActivity.chaynsSiteViewOutAnimation);
            } else {
                if (tapp != null) {
                    slitteActivity.onSelectTabEvent(new OnSelectTapEvent(tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                }
                slitteActivity.chaynsSiteViewCreated = false;
            }
        } else {
            if (tapp != null) {
                if (currentTabItem != null)
                    slitteActivity.forceReloadTapp();
                else
                    slitteActivity.onSelectTabEvent(new OnSelectTapEvent(tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
            }
        }
    }

    static boolean onNavigationItemSelected(SlitteActivity slitteActivity, MenuItem item) {

        int index = slitteActivity.getMenuItemPosition(item);

        MenuItem currentTabItem = slitteActivity.bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
        if (SlitteApp.isMyChaynsApp() && item.getItemId() != 4) {
            slitteActivity.clearBottomViewSelection();
            if (index > -1) {
                slitteActivity.setBottomViewSelectedItem(index, slitteActivity.getResources().getColor(R.color.chayn_app_main_color2));
            }
            slitteActivity.currentSelectedBottomTabPos = index;
        }


        if (SlitteApp.isChaynsApp()) {
            if (item.getItemId() == 4) {//more tabs
                if (slitteActivity.moreBottomTabs != null && slitteActivity.moreBottomTabs.getVisibility() == View.VISIBLE) {
                    slitteActivity.hideMoreTabsView();
                } else {
                    slitteActivity.showMoreTabsView();
                }
                return true;
            } else if (item.getItemId() == slitteActivity.firstTappId &&
                    slitteActivity.moreBottomTabs != null && slitteActivity.moreBottomTabs.getVisibility() == View.VISIBLE) {
                if (slitteActivity.vChaynsSite != null && slitteActivity.vChaynsSite.getVisibility() == View.VISIBLE) {
                    slitteActivity.hideMoreTabsView();
                    return true;
                }
            }
        }

        slitteActivity.chaynsSiteViewCreated = false;

        slitteActivity.hideMoreTabsView();

        slitteActivity.bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
        int tappId = 0;
        Tab tapp = null;
        if (item.getTitleCondensed() != null) {
            tappId = Integer.parseInt(item.getTitleCondensed().toString());
            tapp = TabManager.getINSTANCE().getTapp(tappId);
        }
        slitteActivity.setStatusBarColor();
        slitteActivity.checkChaynsSiteView(tappId, item.getItemId());
        if (item.getItemId() == 5) {
            if (slitteActivity.m_DrawerLayout.isDrawerOpen(Gravity.RIGHT) && slitteActivity.vChaynsSite != null && slitteActivity.rlChaynsContent != null) {
                slitteActivity.vChaynsSite.startAnimation(slitteActivity.chaynsSiteViewOutAnimation);
                slitteActivity.closeExternalUrlInDrawer();
            }

            if (slitteActivity.leftMenuShown) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
                if (currentTabItem != null)
                    currentTabItem.setChecked(true);
            }
            BottomNavigationViewHelper.removeShiftMode(slitteActivity.bottomNavigationView);
        } else if (tapp != null) {
            if (tappId == slitteActivity.firstTappId) {
                slitteActivity.onSelectTabEvent(new OnSelectTapEvent(slitteActivity.firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                item.setChecked(true);
            } else {
                if (SlitteApp.isChaynsApp() && slitteActivity.vChaynsSite == null) {
                    for (int i = 0; i < slitteActivity.bottomNavigationView.getMenu().size(); i++) {
                        MenuItem m = slitteActivity.bottomNavigationView.getMenu().getItem(i);
                        m.setChecked(false);
                    }
                }

                slitteActivity.onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
            }

            if (WebDialog.getInstance().isWebDialogIsShown()) {

                if (WebDialog.getInstance().getCurrentTappId() != tappId) {
                    WebDialog.getInstance().hideShowWebDialog(false);
                } else {
                    WebDialog.getInstance().hideShowWebDialog(true);

                }
            }
            BottomNavigationViewHelper.removeShiftMode(slitteActivity.bottomNavigationView);
        }
        return false;
    }

    static void onDrawerButtonClicked(SlitteActivity slitteActivity, View v) {
        slitteActivity.m_DrawerLayout.openDrawer(Gravity.END);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Subscribe
    public void onAppBackgroundUpdate(final OnAppBackgroundUpdate event) {
        if (event.isBgChange()) {
            setContainerBackground();
        }
    }

    private void setContainerBackground() {
        if (!SlitteApp.isMyChaynsApp()) {
            int bgColor = 0;
            float opacity = 0.0f;
            final LocationSettings locationSettings = SettingsManager.getINSTANCE().getLocationSettings();
            final ImageView ivContainerBg = findViewById(R.id.ivContainerBg);
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (locationSettings != null && locationSettings.getDesign() != null) {
                if (locationSettings.getDesign().getBackgroundColor() != null) {
                    bgColor = Color.parseColor(locationSettings.getDesign().getBackgroundColor());
                }
                if (locationSettings.getDesign().getCanvasOpacity() > 0.0f) {
                    opacity = locationSettings.getDesign().getCanvasOpacity();
                }
            }

            if (bgColor != 0) {

                final int bgColorValue = bgColor;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivContainerBg.setImageDrawable(null);
                        rlMainContent = findViewById(R.id.rlMainContent);
                        rlMainContent.setBackgroundColor(bgColorValue);
                    }
                });
            } else {

                final File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);

                    int width = options.outWidth;
                    int height = options.outHeight;

                    final Bitmap bitmapBg = decodeSampledBitmap(file.getAbsolutePath(), width, height);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable d = new BitmapDrawable(getResources(), bitmapBg);
                            if (ivContainerBg != null)
                                ivContainerBg.setImageDrawable(d);
                        }
                    });
                }
            }
            int overlayColor = Color.parseColor("#FFF9F9F9");
            if (SettingsManager.getINSTANCE().getThemeMode() == ColorManager.MODE.DARK) {//dark mode
                overlayColor = ColorManager.getINSTANCE().getToolbar();
            }

            final int finalOverlayColor = overlayColor;
            final float opacityValue = opacity;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int colorWithOpacity = getColorWithAlpha(finalOverlayColor, (opacityValue >= 0) ? opacityValue : 1.0f);
                    vContainerOverlay.setBackgroundColor(colorWithOpacity);
                }
            });
        }
    }

    private void setBottomNavigationBarColor() {
        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();

        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
        }

        int selected = 0, notSelected = 0;
        if (SlitteApp.isMyChaynsApp()) {

            selected = Color.parseColor("#ffffff");
            notSelected = Color.parseColor("#ffffff");
        } else {
            if (mode != ColorManager.MODE.DARK) {
                bottomNavigationView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));

                selected = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                notSelected = Color.parseColor("#aaaaaa");
            } else {
                bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                rlBottomNavigationView.getBackground().setAlpha(0);

                selected = ColorManager.getINSTANCE().getBodyText();
                notSelected = Color.parseColor("#818181");
            }
        }

        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{-android.R.attr.state_enabled}  // disabled
                },
                new int[]{
                        selected,
                        notSelected,
                        notSelected,
                        notSelected
                }
        );

        bottomNavigationView.setItemIconTintList(csl);
        bottomNavigationView.setItemTextColor(csl);
    }

    public void forceReloadTapp() {

        Fragment vf = m_navigationManager.getCurrentFragment();
        if (vf instanceof NewURLFragment) {

            NewURLFragment frag = (NewURLFragment) vf;
            if (frag.getWebView() != null) {
                frag.getWebView().checkReload();
            }
        }

    }

    private int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (SlitteApp.isChaynsApp())
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.chayn_app_statusbar_color));
        else
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());

        ColorManager.MODE appMode = ColorManager.getINSTANCE().getMode();
        View view = findViewById(android.R.id.content);
        if (!SlitteApp.isMyChaynsApp() && (appMode == ColorManager.MODE.LIGHT || appMode == ColorManager.MODE.PURE))
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void checkChaynsSiteView(int tappId, int itemId) {
        if (vChaynsSite != null && rlChaynsContent != null) {
            closeExternalUrlInDrawer();

            if (tappId == firstTappId) {
                if (itemId == firstTappId && vChaynsSite.getVisibility() == View.VISIBLE) {
                    vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                } else {
                    vChaynsSite.setVisibility(View.VISIBLE);
                    getWindow().setStatusBarColor(getTappBackground(chaynsSiteColorMode, mainColor));
                    if (chaynsSiteColorMode == ColorManager.MODE.LIGHT || chaynsSiteColorMode == ColorManager.MODE.PURE)
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    else
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                vChaynsSite.setVisibility(View.INVISIBLE);

                setStatusBarColor();
            }
        }
    }

    public boolean isChaynsSiteView() {
        return vChaynsSite != null && rlChaynsContent != null;
    }

    public boolean isChaynsSiteViewVisible() {
        return vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE;
    }

    public String getChaynsSiteViewColor() {
        return mainColor;
    }

    public void setStartLoginActivityOpened(boolean b) {
        startLoginActivityOpened = b;
    }

    @Subscribe
    public void onKeyboardShown(final OnShowKeyboardEvent event) {

        if (event == null || !SlitteApp.isActivityInForground()) {
            return;
        }

        if (event.isShowing()) {
            isKeyboardOpened = true;
            if (rlBottomNavigationView != null) {
                rlBottomNavigationView.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                params.bottomMargin = event.getValue();

                rlFragmentContainer.setLayoutParams(params);
            }

            if (rlChaynsContent != null) {
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                params.bottomMargin = event.getValue();

                rlChaynsContent.setLayoutParams(params);
            }
        } else {
            if (isKeyboardOpened) {
                isKeyboardOpened = false;
                if (rlBottomNavigationView != null) {
                    rlBottomNavigationView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);

                    rlFragmentContainer.setLayoutParams(params);
                }

                if (rlChaynsContent != null) {
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
                    rlChaynsContent.setLayoutParams(params);
                }
            }
        }
    }

    public void hideShowMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else {
            showMoreTabsView();
        }
    }

    private void createMoreTabsView() {
        try {
            ArrayList<Tab> tabs = new ArrayList<>();

            //first tapp
            Tab firstTab = new Tab();
            firstTab.setTappID(-600);
            firstTab.setIcon("ts-chayns");

            Tab chaynsIdTab = getChaynsIdTapp();
            firstTab.setTappID(chaynsIdTab.getTappID());
            tabs.add(firstTab);
            tabs.add(chaynsIdTab);

            //near
            Tab tapp = TabManager.getINSTANCE().getTapp(394940);
            tapp.setText(getString(R.string.moretabs_near_sites));
            tapp.setIcon("fa-map-marker");
            tabs.add(tapp);

            //create
            tapp = TabManager.getINSTANCE().getTapp(442031);
            tapp.setText(getString(R.string.moretabs_create_sites));
            tapp.setIcon("ts-chayns");
            tabs.add(tapp);


            //settings
            Tab lastTab = new Tab();
            lastTab.setTappID(-600);
            lastTab.setText(getString(R.string.settings));
            lastTab.setIcon("fa-cog");
            tabs.add(lastTab);

            if (moreBottomTabs == null) {
                if(rlMainContent== null)
                    rlMainContent= findViewById(R.id.rlMainContent);
                moreBottomTabs = new MoreBottomTabs(SlitteActivity.this, rlMainContent, tabs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Tab getChaynsIdTapp()
    {
        for(Tab t : bottomTabs)
        {
            if(t.getTappID() == -2)
                return t;
        }

        return null;
    }

    public void showMoreTabsView()
    {
        if(moreBottomTabs != null)
        {
            if(moreBottomTabs.getVisibility() != View.VISIBLE)
                moreBottomTabs.show();
        }
        else
        {
            createMoreTabsView();
        }
    }

    public void hideMoreTabsView()
    {
        if(moreBottomTabs!= null && moreBottomTabs.getVisibility() == View.VISIBLE)
        {
            moreBottomTabs.hide();
            if(customBottomNavigationView != null)
            {
                if(isChaynsSiteViewVisible())
                {
                    customBottomNavigationView.clearSelection();
                }
                else
                {
                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    customBottomNavigationView.checkSetSelectedTab(currentTappId);
                }
            }

        }
    }


    public void startInternalActivity(ACTIVITIES activity)
    {
        Class activityClass = null;
        // Both enum values set activityClass, so the Intent always has a target.
        switch (activity)
        {
            case Push:
                activityClass = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                activityClass = SlittePreferenceActivity.class;
                break;
        }

        startActivity(new Intent(this, activityClass));

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public ActionBarManager getActionBarManager()
    {
        return m_actionBarManager;
    }

    public void hideWebviewScreenshot()
    {
        //Just start animation if needed and not already running
        if(screenshot!=null && !isAnimating) {
            rlMainContent.setDrawingCacheEnabled(true);
            Bitmap bmImage = Bitmap.createBitmap(rlMainContent.getDrawingCache());
            rlMainContent.setDrawingCacheEnabled(false); // clear drawing cache

            isAnimating = true;

            // Move image up (out of screen)
            List<Animator> animList = new ArrayList<>();
            animList.add(ObjectAnimator.ofFloat(screenshot, "y", -1 * bmImage.getHeight()));
            animList.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", 0.0f));
            ObjectAnimator[] objArray = animList.toArray(new ObjectAnimator[animList.size()]);
            AnimatorSet mAnim = new AnimatorSet();
            mAnim.playTogether(objArray);
            mAnim.setDuration(600);

            // Add animation listener to remove imageview (screenshot)
            mAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    shadowBackground.setVisibility(View.GONE);
                    screenshot.setVisibility(View.GONE);

                    isAnimating = false;

                    // Remove screenshot
                    for(int i = rlMainContent.getChildCount() - 1; i >= 0; i--)
                    {
                        View v = rlMainContent.getChildAt(i);

                        if(v instanceof ImageView)
                        {
                            //screenshot removed.
                            rlMainContent.removeView(v);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

            // Finally start animation
            mAnim.start();
        }
    }

    private boolean checkArrayLists(ArrayList<Tab> currentTabs, ArrayList<Tab> bottomTabs){
        if(currentTabs == null && bottomTabs == null) return true;
        else
            if(currentTabs == null && bottomTabs != null || currentTabs != null && bottomTabs == null) return false;
        if(currentTabs.size() != bottomTabs.size()) return false;
        for(Tab currentTab : currentTabs){
            boolean isSame = false;
            for(Tab bottomTab : bottomTabs) {
                if (new Gson().toJson(bottomTab).equals(new Gson().toJson(currentTab))) {
                    isSame = true;
                }
            }
            if(!isSame) return false;
        }
        return true;
    }

    public void setBottomNavigationItems()
    {
        if(SlitteApp.isChaynsApp()){
            setBottomNavigationItemsV2();
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SettingsManager settingsManager = SettingsManager.getINSTANCE();
                if(settingsManager.isForceLogin() && !LoginManager.getInstance().isLoggedIn()){
                    //dont show tab bar
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                    return;
                }

                bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();

                //check if new tabs for bottombar
                if(currentBottomTabs != null && currentBottomTabs.size() > 0 && checkArrayLists(currentBottomTabs,bottomTabs)){
                    //same result, go to next step -> set selected item
                } else {
                    currentBottomTabs = bottomTabs;
                    if (!SlitteApp.isChaynsApp()) {
                        bottomNavigationView.getMenu().clear();
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int maxItemCount = bottomNavigationView.getMaxItemCount();

                    // Load items just one time
                    if (bottomNavigationView.getMenu().size() < maxItemCount)
                    {
                        if (SlitteApp.isChaynsApp())
                        {
                            tbSettingsGear.setVisibility(View.VISIBLE);
                            tbBurgerOpen.setVisibility(View.GONE);

                            Tab chaynsWebsitesTapp = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                            if (chaynsWebsitesTapp != null)
                            {
                                Bitmap bitmap = iconAsBitmap(chaynsWebsitesTapp.getIcon(), false);

                                BitmapDrawable bd = new BitmapDrawable(getResources(),
                                        bitmap);

                                bottomNavigationView.getMenu()
                                        .add(0, chaynsWebsitesTapp.getTappID(), 0, chaynsWebsitesTapp.getText())
                                        .setIcon(bd)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                                bottomNavigationView.getMenu().getItem(0).setTitleCondensed(String.valueOf(firstTappId));
                            }

                        }

                        int counter = 0;
                        if (bottomTabs != null && bottomTabs.size() > 0)
                        {
                            for (Tab t : bottomTabs)
                            {
                                if(t != null && t.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE
                                        && bottomNavigationView.getMenu().size() < maxItemCount && bottomNavigationView.getMenu().findItem(t.getTappID()) == null)
                                {
                                    String icon = "fa-plus";
                                    if (t.getIcon() != null){
                                        icon = t.getIcon();
                                    }

                                    Bitmap bitmap = iconAsBitmap(icon, false);
                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);

                                    bottomNavigationView.getMenu()
                                            .add(0, t.getTappID(), counter, t.getText())
                                            .setIcon(d)
                                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                                    //get created item
                                    final MenuItem item = bottomNavigationView.getMenu().findItem(t.getTappID());

                                    //Not for MyChayns: dont show lines
                                    if(!SlitteApp.isMyChaynsApp() || counter != 4)
                                    {
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView)bottomNavigationView.getChildAt(0)).getChildAt(counter);
                                        if(itemView != null)
                                        {
                                            TabManager.getINSTANCE().getTapp(t.getTappID());

                                            if (t.getSuffix() != null && t.getSuffix().getText() != null &&
                                                    !TextUtils.isEmpty(t.getSuffix().getText().getValue()) &&
                                                    t.getSuffix().getType() == 1) {
                                                // badge
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                if (rlBadge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    rlBadge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = (TextView) rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(t.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }

                                        }

                                        item.setTitleCondensed(String.valueOf(t.getTappID()));


                                        final String url = t.getIconUrl();
                                        final String base64 = t.getIconBase64();
                                        final int newPos = counter;
                                        if (isBase64(base64))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemBase64(base64, newPos);
                                                }
                                            }, 100);
                                        }
                                        else if (URLUtil.isValidUrl(url))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemUrl(url, newPos);
                                                }
                                            }, 100);
                                        }
                                        else
                                        {
                                            // Set back to normal
                                            resetBottomMenuItemIcon(newPos);
                                        }
                                        counter++;
                                    }
                                }
                            }
                        }
                        // Each added item rebuilds the item views, so the badges of all but the last item are set again.
                        setBottomTabBadges();
                    }
                    else
                    {
                        if (bottomTabs != null && bottomTabs.size() > 0)
                        {
                            for (Tab t : bottomTabs)
                            {
                                for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                                {
                                    if(!SlitteApp.isMyChaynsApp() || i != 4)
                                    {
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
                                        MenuItem mi = bottomNavigationView.getMenu().getItem(i);

                                        if (itemView != null && mi != null && mi.getTitleCondensed() != null && t.getTappID() == Integer.parseInt(mi.getTitleCondensed().toString())) {
                                            if (t.getSuffix() != null && !TextUtils.isEmpty(t.getSuffix().getText().getValue()) &&
                                                    t.getSuffix().getType() == 1) {
                                                // badge
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                if (rlBadge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    rlBadge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = (TextView) rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(t.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }
                                        }
                                    }
                                }
                            }

                            //Check selected tapp
                            if (lastTapps.size() > 0)
                            {
                                int currentTappId = lastTapps.get(lastTapps.size() - 1);

                                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                    MenuItem item = bottomNavigationView.getMenu().getItem(i);

                                    if (item.getTitleCondensed() != null && currentTappId == Integer.parseInt(item.getTitleCondensed().toString()))
                                    {
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        item.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                }

                //Check which view is selected at this moment
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();

                Tab currentTab = TabManager.getINSTANCE().getTapp(currentTappId);
                if (currentTab == null)
                {
                    // Check for subTapp
                    currentTab = SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                }

                if (currentTappId == -2 || (currentTappId > 0 && currentTab != null))
                {
                    if(!SlitteApp.isChaynsApp())
                        addTabToBottomTabView(TabManager.getINSTANCE().getTapp(currentTappId));
                    setSelectedTabItem(currentTappId);
                }
            }
        });
    }


    final void clearBottomViewSelection() {
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(i);
            View iv = itemView.findViewById(R.id.bnv_menuitem_bg);
            if(iv != null) {
                iv.setAnimation(null);
                iv.setVisibility(View.GONE);
            }
        }
    }

    private void changeTabIconSize(int position) {
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        View itemView = menuView.getChildAt(position);
        // Bottom tab width reset
        float h = getResources().getDimension(R.dimen.menu_item_height_normal);
        itemView.getLayoutParams().width = (int)h;
        itemView.requestLayout();

        View v = itemView.findViewById(android.support.design.R.id.icon);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        v.setLayoutParams(layoutParams);

        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
    }

    private void setBottomViewSelectedItem(int position, int color) {

        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(position);
        // zoomInAnimation is only assigned in changeTabIconSize, so that method has to run before this one.
        zoomInAnimation.setFillEnabled(true);

        if(itemView != null) {

            final RelativeLayout rl = (RelativeLayout)itemView.findViewById(R.id.bnv_menuitem_rl);
            if(rl != null)
                itemView.removeView(rl);

            RelativeLayout root = new RelativeLayout(this);
            root.setId(R.id.bnv_menuitem_rl);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:

                            float x = motionEvent.getX();
                            float y = motionEvent.getY();
                            float halfBgWidth = (getResources().getDimension(R.dimen.bnv_menuitem_bg_width) / 2);
                            float iconWidth = (getResources().getDimension(R.dimen.bottom_navigation_icon_width));
                            // Centres the circle on the touch point, with the offset clamped to
                            // half an icon width either way. With a background 80 px wide (halfBgWidth 40)
                            // and an icon 24 px wide (iconWidth 24), a touch at x=30 gives 40+6=46, and
                            // a touch at x=100 is clamped to 40+12=52.
                            animLeftMargin = (int) halfBgWidth + Math.min(Math.max((int) (x - iconWidth), -1 * (int)(iconWidth/2)), (int)(iconWidth/2));
                            animTopMargin = (int) halfBgWidth + Math.min(Math.max((int) (y - iconWidth), -1 * (int)(iconWidth/2)), (int)(iconWidth/2));
                            break;
                    }
                    return false;
                }
            });
            root.setZ(-10);
            itemView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            View v = new View(this);
            v.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width), (int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            layoutParams.topMargin = animTopMargin;
            layoutParams.leftMargin = animLeftMargin;
            v.setLayoutParams(layoutParams);
            v.setBackground(getDrawable(R.drawable.circle_color));
            root.addView(v);

            v.startAnimation(zoomInAnimation);
        }
    }

    private int getMenuItemPosition(MenuItem item)
    {
        if(bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                if (bottomTabs.get(i).getTappID() == item.getItemId())
                    return i;
            }
        }
        return -1;
    }


    public void setBottomNavigationItemsV2()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With forced login and no logged-in user, the menu is only cleared and rebuilt on the
                // next login. The gear and burger visibility and the selection are left as they were.
                if(SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn())
                {
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                }
                else
                {
                    tbSettingsGear.setVisibility(View.VISIBLE);
                    tbBurgerOpen.setVisibility(View.GONE);

                    bottomTabs = new ArrayList<>();

                    Tab firstStartup = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                    Tab customTab = TabManager.getINSTANCE().getTapp(-2);
                    Tab newsTab = TabManager.getINSTANCE().getTapp(251441);
                    Tab galleryTab = TabManager.getINSTANCE().getTapp(250359);
                    Tab dateTab = TabManager.getINSTANCE().getTapp(250357);
                    bottomTabs.add(0, firstStartup);
                    bottomTabs.add(1, newsTab);
                    bottomTabs.add(2, galleryTab);
                    bottomTabs.add(3, dateTab);
                    bottomTabs.add(4, customTab);

                    createMoreTabsView();

                    boolean tabsChanged = currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs);
                    if(tabsChanged)
                    {
                        ///Ändern der Tabs
                        currentBottomTabs = bottomTabs;
                        customBottomNavigationView = new CustomBottomNavigationView(SlitteActivity.this, currentBottomTabs);

                        rlBottomNavigationView.addView(customBottomNavigationView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) SlitteActivity.this.getResources()
                                .getDimension(R.dimen.bottom_navigation_height)));

                        int maxItemCount = bottomNavigationView.getMaxItemCount();
                        if(bottomNavigationView.getMenu().size() < maxItemCount)
                        {
                            if(bottomTabs != null && bottomTabs.size() > 0)
                            {
                                int i = 0;
                                for(Tab item : bottomTabs)
                                {
                                    if(i <= 3 && item != null && item.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && bottomNavigationView.getMenu().size() < maxItemCount && (bottomNavigationView.getMenu().findItem(item.getTappID()) == null))
                                    {
                                        Bitmap iconBitmap;
                                        String defaultIconId = item.getIcon() != null ? item.getIcon() : "fa-plus";
                                        if(i == 0)
                                        {
                                            iconBitmap = iconAsBitmap(defaultIconId, true);
                                            BitmapDrawable bd = new BitmapDrawable(getResources(), iconBitmap);
                                            bottomNavigationView.getMenu().add(0, item.getTappID(), i, null)
                                                    .setIcon(bd)
                                                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }
                                        else
                                        {
                                            iconBitmap = iconAsBitmap(defaultIconId, false);
                                            BitmapDrawable bd = new BitmapDrawable(getResources(), iconBitmap);
                                            bottomNavigationView.getMenu().add(0, item.getTappID(), i, item.getText())
                                                    .setIcon(bd)
                                                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }

                                        MenuItem menuItem = bottomNavigationView.getMenu().findItem(item.getTappID());

                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                        if(itemView != null)
                                        {
                                            TabManager.getINSTANCE().getTapp(item.getTappID());
                                            if(item.getSuffix() == null || item.getSuffix().getText() == null || TextUtils.isEmpty(item.getSuffix().getText().getValue()) || item.getSuffix().getType() != 1)
                                            {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }
                                            else
                                            {
                                                View badgeView = itemView.findViewById(R.id.rlBadge);
                                                if(badgeView == null)
                                                {
                                                    badgeView = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badgeView);
                                                }
                                                TextView badgeTextView = badgeView.findViewById(R.id.badge);
                                                badgeTextView.setText(item.getSuffix().getText().getValue());
                                                badgeTextView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        menuItem.setTitleCondensed(String.valueOf(item.getTappID()));
                                        final String iconUrl = item.getIconUrl();
                                        final String iconBase64 = item.getIconBase64();
                                        final int newPos = i;
                                        if(isBase64(iconBase64))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemBase64(iconBase64, newPos);
                                                }
                                            }, 100);
                                        }
                                        else if(URLUtil.isValidUrl(iconUrl))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemUrl(iconUrl, newPos);
                                                }
                                            }, 100);
                                        }
                                        else
                                        {
                                            resetBottomMenuItemIcon(i);
                                        }
                                        i++;
                                    }
                                }
                                bottomNavigationView.getMenu().add(0,4,4,getString(R.string.STR_BOTTOM_NAV_MORE))
                                        .setIcon(R.drawable.ic_more_horiz_white_48dp)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                try
                                {
                                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
                                    itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            if(bottomTabs != null && bottomTabs.size() > 0)
                            {
                                for(Tab item : bottomTabs)
                                {
                                    for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                                    {
                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                        if(i == 4)
                                        {
                                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        }
                                        else
                                        {
                                            MenuItem menuItem = bottomNavigationView.getMenu()
                                                    .getItem(i);
                                            if(itemView != null && menuItem != null && menuItem.getTitleCondensed() != null)
                                            {
                                                if(item.getTappID() == Integer.parseInt(menuItem.getTitleCondensed()
                                                        .toString()))
                                                {
                                                    if(item.getSuffix() == null || item.getSuffix().getText() == null || TextUtils.isEmpty(item.getSuffix().getText()
                                                            .getValue()) || item.getSuffix().getType() != 1)
                                                    {
                                                        itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                                    }
                                                    else
                                                    {
                                                        View badgeView = itemView.findViewById(R.id.rlBadge);
                                                        if(badgeView == null)
                                                        {
                                                            badgeView = LayoutInflater.from(SlitteActivity.this)
                                                                    .inflate(R.layout.badge_layout, itemView, false);
                                                            itemView.addView(badgeView);
                                                        }
                                                        TextView badgeTextView = badgeView.findViewById(R.id.badge);
                                                        badgeTextView.setText(item.getSuffix()
                                                                .getText()
                                                                .getValue());
                                                        badgeTextView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if(lastTapps.size() > 0)
                                {
                                    int tappId = lastTapps.get(lastTapps.size() - 1);
                                    for(int i = 0; i < bottomNavigationView.getMenu()
                                            .size(); i++)
                                    {
                                        MenuItem item = bottomNavigationView.getMenu().getItem(i);
                                        if(item.getItemId() != 4 && item.getTitleCondensed() != null && tappId == Integer.parseInt(item.getTitleCondensed()
                                                .toString()))
                                        {
                                            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                            item.setChecked(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    if(TabManager.getINSTANCE().getTapp(currentTappId) == null)
                    {
                        SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                    }

                    changeTabIconSize(0);
                    setSelectedTabItem(currentTappId);
                    setBottomViewSelectedItem(0, getResources().getColor(R.color.chayn_app_main_color2));
                }
            }
        });
    }

    private static boolean isBase64(String str)
    {
        return str != null && !TextUtils.isEmpty(str) && str.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    }

    private void setBottomMenuItemUrl(final String iconUrl, final int id)
    {
        if(URLUtil.isValidUrl(iconUrl))
        {
            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(iconUrl)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            changeBottomMenuItemIcon(id, resource);
                        }
                    });

        }
    }

    private void setBottomMenuItemBase64(final String iconBase64, final int id)
    {
        try
        {
            byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            changeBottomMenuItemIcon(id, decodedByte);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void changeBottomMenuItemIcon(final int newPos, final Bitmap resource)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ViewGroup menuView = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if(menuView != null)
                    {
                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(newPos);
                        ImageView iconView = (ImageView) itemView.getChildAt(0);
                        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                        iconView.setVisibility(View.GONE);
                        View subMenuItem = itemView.findViewById(R.id.rlMenuItem);
                        if(subMenuItem == null)
                        {
                            subMenuItem = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.bottom_menuitem_layout, itemView, false);
                            subMenuItem.setLayoutParams(layoutParams);
                            itemView.addView(subMenuItem);
                        }
                        subMenuItem.setVisibility(View.VISIBLE);
                        ImageView menuItemIcon = subMenuItem.findViewById(R.id.menuItemIcon);
                        menuItemIcon.setImageBitmap(resource);

                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void resetBottomMenuItemIcon(final int newPos)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ViewGroup menuView = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if(menuView != null)
                    {
                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(newPos);
                        ImageView iconView = (ImageView) itemView.getChildAt(0);
                        iconView.getLayoutParams();
                        iconView.setVisibility(View.VISIBLE);
                        View subMenuItem = itemView.findViewById(R.id.rlMenuItem);
                        if(subMenuItem != null)
                        {
                            subMenuItem.setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    public void checkBottomNavTab(Tab tapp)
    {
        if(bottomTabs == null || !bottomTabs.contains(tapp))
        {
            return;
        }
        for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
        {
            MenuItem item = bottomNavigationView.getMenu().getItem(i);
            try
            {
                if(Integer.parseInt(item.getTitleCondensed()
                        .toString()) == tapp.getTappID())
                {
                    final String iconUrl = tapp.getIconUrl();
                    final String iconBase64 = tapp.getIconBase64();
                    final int newPos = i;
                    if(isBase64(iconBase64))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setBottomMenuItemBase64(iconBase64, newPos);
                            }
                        }, 100);
                    }
                    else if(URLUtil.isValidUrl(iconUrl))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setBottomMenuItemUrl(iconUrl, newPos);
                            }
                        }, 100);
                    }
                    else
                    {
                        resetBottomMenuItemIcon(i);
                    }

                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void changeBottomMenuItemIcon(int tappId, String icon)
    {
        if(SlitteApp.isMyChaynsApp())
        {
            if(customBottomNavigationView != null)
            {
                customBottomNavigationView.setTabIcon(tappId, icon);
            }
        }
        else
        {
            if(bottomNavigationView != null && bottomNavigationView.getMenu().size() >= 1)
            {
                for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                {
                    MenuItem item = bottomNavigationView.getMenu().getItem(i);
                    try
                    {
                        if(Integer.parseInt(item.getTitleCondensed().toString()) == tappId)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Bitmap iconBitmap = iconAsBitmap(icon, false);
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), iconBitmap);
                                    item.setIcon(bd);

                                    setBottomTabBadges();
                                }
                            });
                            return;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setBottomTabBadges()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(SlitteApp.isMyChaynsApp())
                {
                    if(customBottomNavigationView != null)
                    {
                        customBottomNavigationView.updateTabs();
                    }
                }

                TabManager.getINSTANCE().getTabGroups();
                for(int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++)
                {
                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                    MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                    if(SlitteApp.isMyChaynsApp() && i == 4)
                    {
                        continue;
                    }
                    if(itemView != null && menuItem != null && menuItem.getTitleCondensed() != null)
                    {
                        Tab tabById = TabManager.getINSTANCE().getTapp(Integer.parseInt(menuItem.getTitleCondensed()
                                .toString()));

                        if(tabById == null || tabById.getSuffix() == null || tabById.getSuffix().getText() == null || TextUtils.isEmpty(tabById.getSuffix()
                                .getText()
                                .getValue()) || tabById.getSuffix()
                                .getType() != 1)
                        {
                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                        }
                        else
                        {
                            View badgeView = itemView.findViewById(R.id.rlBadge);
                            if(badgeView == null)
                            {
                                badgeView = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badgeView);
                            }
                            TextView badgeTextView = badgeView.findViewById(R.id.badge);
                            badgeTextView.setText(tabById.getSuffix().getText().getValue());
                            badgeTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
            }
        });
    }

    public void setFBPermissions(ArrayList<String> m_Permissions) {
        this.m_Permissions = m_Permissions;
        Fragment frag = m_navigationManager.getCurrentFragment();
        if ((frag!=null) && (frag instanceof NewURLFragment)){
            if (((NewURLFragment) frag).getWebView()!=null)
                ((NewURLFragment) frag).getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
        }
    }
    public Bitmap iconAsBitmap(String iconName, boolean forChayns) {

        Bitmap bitmap = null;

        try {
            // the bitmap always has the regular icon width
            int bitmapSizeRes = forChayns
                    ? R.dimen.bottom_navigation_icon_width
                    : R.dimen.bottom_navigation_icon_width;
            final int size = getResources().getDimensionPixelSize(bitmapSizeRes);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(iconName);


            com.Renrivo.android.icons.iconify.IconDrawable iconDrawable = new com.Renrivo.android.icons.iconify.IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {

                    final TextPaint paint = new TextPaint();

                    String iconText = null == iconValue ? null : iconValue.formattedName();
                    Typeface font = Iconify.getTypeface(SlitteApp.getAppContext(), iconText);
                    paint.setTypeface(font);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);

                    String text = String.valueOf(iconValue.character());
                    if (SlitteApp.isMyChaynsApp()) {
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(ColorManager.getINSTANCE().getBodyText());
                    }
                    paint.setAntiAlias(true);
                    Rect rect = new Rect();
                    paint.setTextSize(getBounds().height());
                    paint.getTextBounds(text, 0, 1, rect);
                    float measureText = paint.measureText(text);
                    int textBoundsWidth = rect.width();
                    float ratio = 0;
                    if (rect.right > getBounds().height()) {
                        ratio = (float) getBounds().height() / (float) rect.right;
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(text, 0, 1, rect);
                        measureText = paint.measureText(text);
                        textBoundsWidth = rect.width();
                    }
                    Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", measureText, textBoundsWidth, rect.right, getBounds().height(), ratio));

                    int textHeight = rect.height();
                    int bottomBound = rect.bottom;
                    float baselineY = (getBounds().height() - textHeight) / 2.0f + textHeight - bottomBound;
                    canvas.drawText(text, getBounds().width() / 2.0f, baselineY, paint);
                }
            };
            int drawSizeRes = forChayns
                    ? R.dimen.bottom_navigation_chayns_icon_width
                    : R.dimen.bottom_navigation_icon_width;

            // The bitmap is sized from bitmapSizeRes and drawn using drawSizeRes. Any exception here, including
            // one thrown inside draw(), is caught: the caller then gets null if createBitmap
            // failed, or else a bitmap that may be blank.
            iconDrawable.sizeRes(drawSizeRes).getCurrent().draw(new Canvas(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        if (SlitteApp.isChaynsApp() && vChaynsSite != null && rlChaynsContent != null) {
            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
            closeExternalUrlInDrawer();
        }
    }

    final Response onIntercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();


            try {
                Response response = chain.proceed(original);
                MediaType contentType = response.body().contentType();
                ResponseBody body = ResponseBody.create(contentType, response.toString());

                return response.newBuilder()
                        .body(body)
                        .build();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return chain.proceed(original);
        }

    public void createChaynsSiteView(final Bundle bundle) {
        /*
         * Erzeuge eine neue WebView und lade
         * die neue URL
         */
        if (bundle == null) {
            return;
        }
        m_handler = new Handler(getMainLooper());

        if (vChaynsSite != null && StaticMethods.areBundlesEqual(bundle, lastBundle)) {
            return;
        } else {
            lastBundle = bundle;
        }

        chaynsSiteViewCreated = true;
        m_handler.postDelayed(() -> runOnUiThread(() -> {
            if (vChaynsSite != null) {
                if (rlChaynsContent != null) {
                    rlChaynsContent.removeView(vChaynsSite);
                    vChaynsSite = null;
                }
            }

            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            mySwipeRefreshLayout = (SwipeRefreshLayout) vChaynsSite.findViewById(R.id.swipeContainer);
            mySwipeRefreshLayout.setOnRefreshListener(() -> {
                if (webviewChaynsSite!=null)
                    webviewChaynsSite.reload();
            });

            webviewChaynsSite = new ChaynsLocationWebView(this);
            LinearLayout.LayoutParams layoutParamsWeb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webviewChaynsSite.setLayoutParams(layoutParamsWeb);
            mySwipeRefreshLayout.addView(webviewChaynsSite);

            centerIcon = (ImageView) vChaynsSite.findViewById(R.id.centerIcon);
            pbChaynsWebview = (ProgressBar) vChaynsSite.findViewById(R.id.pbChaynsWebview);

            centerIconBitmap = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), Bitmap.Config.ARGB_8888);

            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
            _colorMode = bundle.getString("INTENT_COLOR_MODE");
            mainColor = bundle.getString("INTENT_MAIN_COLOR");
            siteId = bundle.getString("INTENT_SITEID");
            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
            login = bundle.getBoolean("INTENT_LOGIN");
            final String additionalParams = bundle.getString("TAPP_ADDITIONAL_PARAM");

            final Map<String, String> headers = new HashMap<>();
            String token = LoginManager.getInstance().getWebToken();

            if (login) {
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
            }

            headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

            webviewChaynsSite.setWebViewClient(new MyWebViewClient());
            webviewChaynsSite.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }
            });

            mySwipeRefreshLayout.setOnRefreshListener(() -> {
                if (webviewChaynsSite!=null) {
                    try {
                        webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                        webviewChaynsSite.reload();
                    }
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.topMargin = SlitteApp.getStatusBarHeight();
            if (vChaynsSite.getParent() != null) {
                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                long dur = chaynsSiteViewOutAnimation.getDuration();

                boolean animationOut = bundle.getBoolean(BUNDLE_SHOW_ANIMATION_OUT, true);
                if (!animationOut) {
                    chaynsSiteViewOutAnimation.setDuration(0);
                }
                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);

                chaynsSiteViewOutAnimation.setDuration(dur);
            }

            // initiale Farben für Refresh Item
            chaynsSiteColorMode = ColorManager.MODE.LIGHT;
            setBackgroundColor(_colorMode);

            if (externalUrl != null) {
                rlChaynsContent.addView(vChaynsSite, params);

                long dur = chaynsSiteViewInAnimation.getDuration();

                boolean animationIn = bundle.getBoolean(BUNDLE_SHOW_ANIMATION_IN, true);
                if (!animationIn) {
                    chaynsSiteViewInAnimation.setDuration(0);
                }

                vChaynsSite.startAnimation(chaynsSiteViewInAnimation);

                chaynsSiteViewInAnimation.setDuration(dur);
            }

            MyChaynsPushData m_MyChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
            if (m_MyChaynsPushData != null) {
                runOnUiThread(() -> getChaynsViewIcon(m_MyChaynsPushData.getIconUrl()));
            }

            // Short timeouts of 500 ms to connect and 1 s to read. The HEAD request below is only
            // a probe: ExternalUrlCallback loads the page with the parameters appended on every
            // outcome.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .addInterceptor(this::onIntercept)
                    .build();

            if (externalUrl == null) {
                return;
            }

            Request request = new Request.Builder()
                    .url(externalUrl)
                    .cacheControl(new CacheControl.Builder()
                            .maxAge(10, TimeUnit.DAYS)
                            .build())
                    .head()
                    .build();

            client.newCall(request).enqueue(new ExternalUrlCallback(this, additionalParams, bundle, headers));
        }), 0);
    }

    /**
     * The PHOTO permission must be granted first, then STORAGE; the chooser opens only when both
     * are granted, and a denial answers the page with no file.
     */
    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.PHOTO, isGranted -> {
            if (!isGranted) {
                filePathCallback.onReceiveValue(null);
                return;
            }
            PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.STORAGE, isGranted2 -> {
                if (!isGranted2) {
                    filePathCallback.onReceiveValue(null);
                    return;
                }
                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }

    public void startSelectContentActivity(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        List<String> items = new ArrayList<>(Arrays.asList(fileChooserParams.getAcceptTypes()));
        items.remove("");

        boolean allTypes = (items.size() == 0);
        boolean hasImage = false;
        StringBuilder concatAccepts = new StringBuilder();

        for (String item : items) {
            if (item.contains("img/") || item.contains("image/")) {
                hasImage = true;
            }
            if (concatAccepts.length() > 0) {
                concatAccepts.append("|");
            }
            concatAccepts.append(item);
        }

        if (concatAccepts.length() == 0) {
            concatAccepts.append("*/*");
        }

        boolean attemptedCamera = allTypes || hasImage;

        // Create the File where the photo should go
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && attemptedCamera) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", "file:" + photoFile.getAbsolutePath());
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(concatAccepts.toString());

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    public static File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    private void setBackgroundColor(String _colorMode) {
        if (_colorMode != null) {
            Log.d(TAG, "setBackgroundColor -> " + _colorMode);
            switch (_colorMode) {
                case "2":
                    chaynsSiteColorMode = ColorManager.MODE.PURE;
                    break;
                case "1":
                    chaynsSiteColorMode = ColorManager.MODE.DARK;
                    break;
                default:
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
                    break;
            }
        } else {
            Log.d(TAG, "setBackgroundColor -> null");
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }

        if (webviewChaynsSite != null) {
            webviewChaynsSite.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }
    }

    final void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SlitteActivity.this).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(centerIcon);
            }
        });
    }

    final int getTappBackground(ColorManager.MODE colorMode, String _mainColor) {
        int result = Color.WHITE;

        final float whiteToMainColorPercent;
        final int lightColor;

        if (_mainColor != null) {
            switch (colorMode) {
                case LIGHT:
                    whiteToMainColorPercent = 0.07f;
                    lightColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                case DARK:
                    whiteToMainColorPercent = 0.1f;
                    lightColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                case PURE:
                    whiteToMainColorPercent = 0.0f;
                    lightColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                default:
                    whiteToMainColorPercent = 0.0f;
                    lightColor = 0;
                    break;
            }

            result = ColorManager.getINSTANCE().calculateColor(whiteToMainColorPercent, Color.parseColor(_mainColor), lightColor);
        }

        return result;
    }

    public void closeExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    public void openExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }


    public void clipOnParents(View v, boolean clip) {
        if (v.getParent() == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(clip);
        }
        if (v.getParent() instanceof View) {
            clipOnParents((View) v.getParent(), clip);
        }
    }


    public static SlitteActivity getInstance() {
        return Instance;
    }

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

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onBackgroundImageUpdate(new OnBackgroundImageUpdate(false));
            }
        });

        hideProgressBar();

        // -2 means that no screen orientation is pending
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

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

                    EventBus.getInstance().post(new OnNFCEvent(false));

                }
            }
        }

        try {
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

        if (BluetoothManager.getInstance().isActive()) {
            BluetoothManager.getInstance().stopScan();
        }

        if (newFrag instanceof NewURLFragment) {
            NewURLFragment fragment = (NewURLFragment) newFrag;
            fragment.onVisible();
            if (fragment.getWebView() != null && (tappChange || iNewTappId == 394940)) {

                Log.d("NewURLFragment", "Webview Height: " + fragment.getWebView().getHeight());
                // hide the screenshot unless an animation is in progress
                if (!SlitteActivity.getInstance().isAnimating) {
                    SlitteActivity.getInstance().hideWebviewScreenshot();
                }

                if (fragment.getWebView().getHeight() < 50) {
                    fragment.getWebView().checkReload();
                } else {
                    fragment.getWebView().reload();

                    fragment.getWebView().onResume();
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
            toggleTitleImage(bTitleViewVisible);
            m_actionBarManager.showActionBar();
            if (TabManager.getINSTANCE().isWithTitleImage()) {
                appIconLarge();
            }
        }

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

        scheduleUpdate();
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        if (vvBackground != null) {
            vvBackground.start();
        }

        if (LoginManager.getInstance().getAmazonRequestContext() != null) {
            LoginManager.getInstance().getAmazonRequestContext().onResume();
        }

        try {
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //refresh the tab list
        loadTabs();

        AirdentifyManager.requestAirdentifyStatus((AirdentifyStatusResponse airdentifyStatusResponse) -> {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", airdentifyStatusResponse.getRange()
                    );
                }
        );

        if (webviewChaynsSite != null) {
            webviewChaynsSite.onResume();
        }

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
        if (result == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

        try {
            android.app.NotificationManager nMgr = (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != nMgr)
                nMgr.cancel(6515);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        try {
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
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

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
        if (intent != null && intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {

            int iTappId = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");

            onSelectTabEvent(new OnSelectTapEvent(iTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        } else {
            if (lastTapps != null && lastTapps.size() >= 1) {
                m_actionBarManager.onResume();
                if (SlitteApp.isMyChaynsApp() && bottomNavigationView.getSelectedItemId() == 4) {
                    return;
                }
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                Tab navStartTapp = TabManager.getINSTANCE().getTapp(currentTappId);
                if (navStartTapp != null && !navStartTapp.isChaynsIdTapp() && !navStartTapp.isSubTapp() &&
                        navStartTapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                    onSelectTabEvent(new OnSelectTapEvent(currentTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                }

            } else {
                onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }
        }
        handleOnResumeAction(intent, action);
        enableNFC();
    }

    private void handleOnResumeAction(Intent intent, String action) {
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
                setIntent(null);
                break;
            default:
                //do nothing
                break;
        }
    }

    private void handleBeaconNotification(Intent intent) {
        int nAction = intent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
        if (nAction > 0) {
            String nActionParams = intent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
            onSelectTabEvent(new OnSelectTapEvent(nActionParams, null));
            setIntent(null);
        }
    }

    private void handleNfcDiscovered(Intent intent) {
        m_handler.postDelayed(() -> onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(intent)), 200);
    }

    private void handleSplashIntentNotification(Intent intent) {
        if (intent.hasExtra("id") && intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            if (type != null && type.contains("rss-")) {
                final String id = type.replace("rss-", "");
                m_handler.postDelayed(() -> EventBus.getInstance().post((new OnSelectTapEvent(id, null, OnSelectTapEvent.TapEventType.NAME))), 200);
                setIntent(null);
            }
        } else {
            int lastSelectedTappId = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            if (intent.hasExtra("tappId")) {
                int iTappId;
                try {
                    iTappId = Integer.parseInt(intent.getStringExtra("tappId"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iTappId = -1;
                }

                final int selectedTappId = iTappId;
                if (iTappId >= 0 && iTappId != lastSelectedTappId)
                    m_handler.postDelayed(() -> {
                        onSelectTabEvent(new OnSelectTapEvent(selectedTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                    }, 200);

                setIntent(null);
            } else if (intent.hasExtra("type") && "ShowTapp".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String sTappName = intent.getStringExtra("tappname");
                int iTappId;
                try {
                    iTappId = Integer.parseInt(sTappName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iTappId = -1;
                }

                if (sTappName != null && iTappId != lastSelectedTappId) {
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
			// The page gets the user's session, so only pages of chayns.net or of the backend are opened.
			String host = Uri.parse(url).getHost();
			if (host == null || !(host.equals("chayns.net") || host.endsWith(".chayns.net") || host.equals(Uri.parse(SlitteDataConnector.getBaseUrl()).getHost()))) {
				url = null;
			}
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
			additionalParams.append(Uri.encode(uri.getQueryParameter(name)));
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
			OnActionbarLogoChanged event) {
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
		android.app.NotificationManager manager = (android.app.NotificationManager) this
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

        if (requestCode == 4) {

            if (m_uploadMessage == null) {
                return;
            }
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
        if (requestCode == 16) {
            EventBus.getInstance().post(new OnBluetoothEnabledCallback());
        }
        // QR CODE
        if (requestCode == QRScannerActivity.REQUEST_IMAGE_CAPTURE) {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                if (data != null && data.hasExtra(QRScannerActivity.INTENT_QR_CODE_RESULT)) {
                    Bundle b = data.getExtras();
                    webviewChaynsSite.fireQRCodeResult(b.getString(QRScannerActivity.INTENT_QR_CODE_RESULT));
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
                if (geoLocationCallback != null) {
                    if (webviewChaynsSite != null) {
                        geoLocationCallback.invoke(geoLocationString, true, true);
                    }
                }
            } else if (geoLocationCallback != null) {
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
        TwitterAuthClient twitterClient = new TwitterAuthClient();
        if (twitterClient.getRequestCode() == requestCode) {
            LoginManager.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }

        handleSelectFileActivityResult(requestCode, resultCode, data);
    }

    private void handleSelectFileActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            return;
        } else {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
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
            if (isMyServiceRunning(BleServerService.class)) {
                // running so send actual connected devices
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.sendConnectedDevices(callback);
                }
            } else if (!bleServiceBounded) {
                bindService(mBleIntent, mServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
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

    public void startBleServer(final boolean activate, final String customerNumber, final com.Renrivo.android.chayns.calls.data.Callback<Integer> callback) {
        Intent mAutoBleIntent = new Intent(SlitteActivity.this, AutostartBleServerService.class);
        if (activate) {
            SlitteApp.getSetupKey();
            SlitteApp.setSetupKey(customerNumber);

            if (isMyServiceRunning(AutostartBleServerService.class)) {
                bleServerService = null;
                if (mBounded) {
                    unbindService(mBleServiceConnection);
                }
                mBounded = false;

                Handler h = new Handler();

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
        scanBleCallback = callback;
    }

    public void bleWifiScan(final String customerNumber, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        if (mBluetoothLeService != null && bleServiceBounded) {
            mBluetoothLeService.startWifiScan(customerNumber, callback);
        }
    }

    public void bleConnectWifi(final String bssId, final String password, final int securityType, final String identity, final String identityPhase2, final String anonymousIdentity, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        if (mBluetoothLeService != null && bleServiceBounded) {
            mBluetoothLeService.bleConnectWifi(bssId, password, securityType, identity, identityPhase2, anonymousIdentity, callback);
        }
    }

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

        m_DrawerToggle.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent event) {
        Logger.enter();
        Album album;
        String albumString = event.getSelectedAlbum();
        Intent intent = new Intent(SlitteActivity.this, PhotoAlbumImagesActivity.class);

        if (albumString.matches("\\d+")) {
            // albumid
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(albumString));
        } else {
            // album name
            album = DBAlbumsManager.getInstance().getAlbum(albumString);
        }

        if (album == null) {
            return;
        }

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        startActivity(intent);

    }

    @Subscribe
    public void onSelectTabEvent(OnSelectTapEvent event) {
        previousTabId = TabManager.getINSTANCE().getCurrentTappId();
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn() && !startLoginActivityOpened) {
            Activity context = SlitteActivity.getInstance();
            if (!SlitteApp.isMyChaynsApp()) {
                LoginManager.getInstance().login(context, false);
                return;
            } else {
                Intent intent = new Intent(context, StartLoginActivity.class);
                intent.putExtra("EXTRA_ACTION_INTENT", new Intent(context, TobitLoginActivity.class));

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                startLoginActivityOpened = true;
                finish();
                return;
            }
        }
        if (TabManager.getINSTANCE().getTapp(event.getTappID()) == null && SubTappManager.getINSTANCE().getSubTapp(event.getTappID()) == null) {
            return;
        }
        Logger.enter();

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

            Tab selectedTab = TabManager.getINSTANCE().getTapp(event.getTappID());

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
                bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
            }
            if (vChaynsSite != null && selectedTab != null && selectedTab.getTappID() != firstTappId) {
                vChaynsSite.setVisibility(View.INVISIBLE);
            }

            if (customBottomNavigationView != null && selectedTab != null) {
                customBottomNavigationView.checkSetSelectedTab(selectedTab.getTappID());
            }

            if (SlitteApp.isMyChaynsApp()) {
                MenuItem bottomItem = findBottomTabItem(selectedTab);
                if (bottomItem == null) {
                    clearBottomViewSelection();
                    setBottomViewSelectedItem(4, getResources().getColor(R.color.chayn_app_main_color2));
                }
            }
        });
        new SelectTabTask(this, event).execute();
    }


    private MenuItem findBottomTabItem(Tab selectedTab) {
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


	/**
	 * add the tab to the bottom navigation or select it if it is already there
	 * @param tab
	 */
	private void addTabToBottomTabView(Tab tab) {
		if (tab == null || tab.getLayoutOptions() == null || tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
			return;
		}

		MenuItem itemInBottomTabs = findBottomTabItem(tab);
		if (itemInBottomTabs != null) {
			bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
			itemInBottomTabs.setChecked(true);
			return;
		}
		if (tab.getTappID() == defaultGroupId) {
			return;
		}

		int size = bottomNavigationView.getMenu().size();
		if (size < 5) {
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
			BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(bottomNavigationView.getMenu().size() - 1);
			if (itemView != null) {
				if (tab.getSuffix() != null && tab.getSuffix().getText() != null
						&& !TextUtils.isEmpty(tab.getSuffix().getText().getValue())
						&& tab.getSuffix().getType().intValue() == 1) {
					View badgeLayout = itemView.findViewById(R.id.rlBadge);
					if (badgeLayout == null) {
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
		AuthLoginResponse response = new AuthLoginResponse(AuthProvidersLoginCall.AUTH_PROVIDER.Instagram.getValue(), null);
		response.setAuthorizationCode(event.getAccessCode());
		response.setRedirectURI("https://login.example/redirect.html");
		LoginManager.getInstance().login(response);
	}

	@Subscribe
	public void onShowWebDialog(final OnShowWebDialogEvent _event) {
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
				webviewChaynsSite.goBack();
				try {
					// If either history URL cannot be parsed, the page is not reloaded.
					String currentHost = new URL(currentEntry.getUrl()).getHost();
					String previousHost = new URL(previousEntry.getUrl()).getHost();
					// reload after going back to another host
					if (!currentHost.equals(previousHost)) {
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
		if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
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
		if (SlitteApp.isMyChaynsApp() && customBottomNavigationView != null && vChaynsSite != null
				&& vChaynsSite.getVisibility() == View.VISIBLE) {
			customBottomNavigationView.clearSelection();
		}
	}

	private void exit() {
		Logger.enter();
		EventBus.getInstance().post(new OnStopDataTransferEvent());
		moveTaskToBack(true);
		SlitteApp.setAppFromBackground(true);
		if (SlitteApp.isPlayStream()) {
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
			startService(intent);
		}
	}

	@Subscribe
	public void onCheckedInEvent(OnCheckedInEvent event) {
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
		onTabsChangedEvent(new OnTabsChangedEvent(true));
	}

	@Subscribe
	public void onTabsChangedEvent(OnTabsChangedEvent event) {
		Logger.enter();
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

		if (m_outStandingTappSelectEvent != null) {
			onSelectTabEvent(m_outStandingTappSelectEvent);
		}
		if (m_tappsChanged) {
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
			currentTabName = currentTab != null ? currentTab.getName() : "0";
		}

		return currentTabName;
	}

	private void showCheckinDialog() {

		long lastTime = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

		Time lastShownTime = new Time();
		lastShownTime.set(lastTime);
		Time currentTime = new Time();
		currentTime.set(System.currentTimeMillis());
		// The threshold is the last 06:00:00. At 09:15 a dialog last shown yesterday at 22:00 is
		// due again, one shown today at 06:10 is not. At 05:30 the threshold is yesterday's, so a
		// dialog shown at 05:00 does not count as due. The default of 0 always
		// counts as due.
		currentTime.set(0, 0, 6, currentTime.hour < 6 ? currentTime.monthDay - 1 : currentTime.monthDay, currentTime.month, currentTime.year);
		currentTime.normalize(true);

		// check dialog show timestamp
		if (lastShownTime.before(currentTime)) {
			if (m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {
				checkPlacesCheckinVisibility(new IValueCallback<Boolean>() {
					@Override
					public void callback(Boolean visible) {

						if (visible) {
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


	class HeightProperty extends Property<View, Integer> {

		public HeightProperty() {
			super(Integer.class, "iconHeight");
		}

		@Override
		public Integer get(View object) {
			appIcon.requestLayout();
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
			return appIcon.getPaddingBottom();
		}

		@Override
		public void set(View object, Integer value) {
			appIcon.setPadding(value, value, value, value);
			appIcon.requestLayout();
		}

	}

	private void checkPlacesCheckinVisibility(final IValueCallback<Boolean> callback) {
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
			// The threshold is the last 06:00:00. At 14:25:10 a check-in at 05:00 today still
			// counts as old, one at 06:10 today does not. At
			// 03:00 the threshold is yesterday's, so a check-in at 02:00 does not pass.
			// The default of 0 means no check-in is stored, which always passes.
			currentTime.set(0, 0, 6, currentTime.hour < 6 ? currentTime.monthDay - 1 : currentTime.monthDay, currentTime.month, currentTime.year);
			currentTime.normalize(true);

			if (oldCheckinTime.before(currentTime)) {
				if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
					callback.callback(false);
					return;
				}

				final Location placeLocation = new Location(LocationManager.PASSIVE_PROVIDER);
				placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
				placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {

					Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
					if (lastKnownLocation != null) {
						if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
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
															if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager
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

		callback.callback(false);
	}

	private void versionCheck() {
		Logger.enter();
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

		// Both margins animate to 0 here. The end state matches the else branch of setAppIconSize.
		PropertyValuesHolder topMarginValue = PropertyValuesHolder.ofInt(new TopMarginProperty(), 0);
		PropertyValuesHolder bottomMarginValue = PropertyValuesHolder.ofInt(new BottomMarginProperty(), 0);

		PropertyValuesHolder sizeValueWidth = PropertyValuesHolder.ofInt(new WidthProperty(), nWidth);
		PropertyValuesHolder sizeValueHeight = PropertyValuesHolder.ofInt(new HeightProperty(), nHeight);
		PropertyValuesHolder paddingValue = PropertyValuesHolder.ofInt(new PaddingProperty(), 0);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(appIcon, topMarginValue, bottomMarginValue, sizeValueWidth, sizeValueHeight,
				paddingValue);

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

		PropertyValuesHolder topMarginValue = PropertyValuesHolder.ofInt(new TopMarginProperty(), appIconMargin);
		PropertyValuesHolder bottomMarginValue = PropertyValuesHolder.ofInt(new BottomMarginProperty(), appIconBottomMargin);

		PropertyValuesHolder sizeValueWidth = PropertyValuesHolder.ofInt(new WidthProperty(), nWidth);
		PropertyValuesHolder sizeValueHeight = PropertyValuesHolder.ofInt(new HeightProperty(), nHeight);
		PropertyValuesHolder sizeValuePadding = PropertyValuesHolder.ofInt(new PaddingProperty(), nPadding);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(appIcon, topMarginValue, bottomMarginValue, sizeValueWidth, sizeValueHeight,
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
		return SlitteApp.isInUACGroup(1);
	}

	@Override
	public void recalculateFABMargin() {
		if (vSnackbarContainer != null) {
			vSnackbarContainer.setPadding(0, 0, 0, 0);
			Fragment f = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (f != null && f instanceof IChaynsWebView.CallBridge) {
				int fabMargin = ((IChaynsWebView.CallBridge) f).getFABMargin();
				if (fabMargin > 0) {
					vSnackbarContainer.setPadding(0, 0, 0, fabMargin - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height));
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


	/**
	 * Enables the NFC.
	 */
	public void enableNFC() {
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

			String[][] techListsArray = new String[][] { new String[] { MifareUltralight.class.getName() } };
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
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
		if (personId != null) {
			Fragment currentFragment = BaseNavigationManager.getINSTANCE()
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
		if (_intent != null) {

			if (_currentFragment instanceof NewURLFragment) {
				NewURLFragment newURLFragment = (NewURLFragment) _currentFragment;
				if (newURLFragment.getWebView() != null && newURLFragment
						.getWebView().isNFCEnabled()) {

					String action = _intent.getAction();
					if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
							|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
							|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

						if (!_onlyNotification) {
							// vibrate
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							// Pause | on pause | off pause |on pause | off
							// pause
							long[] vibrationPattern = { 0L, 150L, 100L, 150L, 100L };
							v.vibrate(vibrationPattern, -1);
						}

						NFCReader nfcReader = new NFCReader();
						String personId = nfcReader.getDataFromIntent(_intent);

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
		final Fragment currentFragment = m_navigationManager
				.getCurrentFragment();
		TaskExecutor.executeAsynchronous(new Runnable() {

			@Override
			public void run() {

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
				checkIntentAndInitNewCard(_event.getIntent(), true, currentFragment);
				setIntent(null);
			}
		});
	}

	@Override
	public void onNewIntent(Intent _intent) {
		Logger.enter();
		setIntent(_intent);
		super.onNewIntent(_intent);
		if (_intent != null) {	
			// if we had a notification, remove it from the intent
			if (getIntent() != null && getIntent().getAction() != null
					&& getIntent().getAction().equals(
							"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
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
		if (m_takeASelfieEventFired < 2) {
			m_takeASelfieEventFired++;
		}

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
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				takeScreenshot(1);
				m_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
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
		String filePath = getFilesDir().getAbsolutePath() + "/Screenshots/";
		File file;

		View view = m_navigationManager.getRootView();
		view.setBackgroundColor(Color.BLACK);
		view.setDrawingCacheEnabled(true);

		Bitmap screenShot = view.getDrawingCache();

		String locationName = StaticMethods
				.removeInvalidCharsForScreenshots(SlitteApp.getAppContext()
						.getString(R.string.location_name));

		new File(filePath).mkdir();

		file = new File(filePath + _number + ".png");
		try {
			file.createNewFile();
			try (FileOutputStream ostream = new FileOutputStream(file)) {
				screenShot.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			}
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
			try (FileOutputStream ostream = new FileOutputStream(amazonFile)) {
				scaledScreen.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		scaledScreen.recycle();
		navbar.recycle();
		navbarScreen.recycle();
		rootScreenShot.recycle();
		screenShot.recycle();

		view.setDrawingCacheEnabled(false);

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
		SlitteApp.setIsPlayStream(_event.isIsPlaying());
		if (m_miPlayStream != null) {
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
	public void onFileChooserEvent(OnFileChooserEvent _event) {
		Logger.enter();
		m_uploadMessage = _event.getUploadMessage();
		m_uploadImageUri = _event.getImageUri();

	}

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
		if(_event.isUserImageChange() && SlitteApp.isMyChaynsApp()){
			moreBottomTabs = null;
			createMoreTabsView();
		}
	}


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
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), bis)) {
                            if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"),
                                    FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(new OnUserImageChanged(true));
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
                            Fragment currentFragment = m_navigationManager.getCurrentFragment();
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
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 0);


    }


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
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

        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }

    @Override
    public void showProgressBar() {
        if (m_pbSlitteActivity != null) {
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
                    if (m_pbSlitteActivity.getVisibility() == View.VISIBLE) {
                        Animation animationFadeOut = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_pbSlitteActivity.setAnimation(animationFadeOut);
                    }
                    m_pbSlitteActivity.setVisibility(View.GONE);
                }
            });
        }
    }

    private void toggleAdminMode(boolean _bTurnOn) {
        Logger.enter();

        boolean bToggled = false;
        if (SlitteApp.getUACGroups() != null) {
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {
                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1 && SlitteApp.getUACGroups().get(i).isActive() != _bTurnOn) {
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
        if (this.m_miPlayStream != null && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null) != null || SettingsManager.getINSTANCE().getStreamURL() != null)) {
            if (_onShowPlayPauseButton.isShowing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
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
                if (SlitteApp.isPlayStream()) {
                    Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                    startService(intent);
                }
            }
        }
    }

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
                            webviewChaynsSite.setOverScrollMode(_on ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
                        }
                    }
                });


            }
        }
    }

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

    public void reloginOnChaynsLocation() {
        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
            Map<String, String> headers = new HashMap<>();
            if (LoginManager.getInstance().getWebToken() != null) {
                String authorizationValue = "Bearer " + LoginManager.getInstance().getWebToken();
                headers.put("Authorization", authorizationValue);
            }
            int versionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            headers.put("X-mychanys", "" + versionCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers);
                }
            });

            mySwipeRefreshLayout.setOnRefreshListener(() -> {
                if (webviewChaynsSite != null) {
                    try {
                        webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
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

    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent event) {
        Log.d(TAG, "onUpdateAvailable");
        int storeId = 0;
        VersionInfo versionInfo = SettingsManager.getINSTANCE().getVersionInfo();
        if (!mUpdateClosed && !SlitteApp.isInstalledFromPlayStore()
                && versionInfo != null && versionInfo.isShowUpdate() && versionInfo.getAndroidStores() != null) {
            int currentVersionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            int playVersionCode = versionInfo.getAndroidStores().getPlay();
            int amazonVersionCode = versionInfo.getAndroidStores().getAmazon();
            int cloudVersionCode = versionInfo.getAndroidStores().getCloud();
            boolean newer = false;


            if (playVersionCode > 0 && currentVersionCode < playVersionCode && !SlitteApp.isInstalledFromAmazonStore()) {
                newer = true;
                storeId = 0;
            } else if (playVersionCode == 0 && amazonVersionCode > 0 && currentVersionCode < amazonVersionCode && SlitteApp.isInstalledFromAmazonStore()) {
                newer = true;
                storeId = 1;
            } else if (playVersionCode == 0 && cloudVersionCode > 0 && currentVersionCode < cloudVersionCode) {
                newer = true;
                storeId = 2;
            }
            if (newer) {
                SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_UPDATE_AVAILABLE)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");
                int finalStoreId = storeId;
                View.OnClickListener onClickListener = (v) -> {
                    SnackbarManager.getINSTANCE().hideSnackbar();
                    switch (finalStoreId) {
                        case 0:
                            String appPackageName = SlitteApp.getAppContext().getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW, appPackageName != null ? Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName) : null);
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
                                new APKDownloader().execute(SlitteApp.getSiteID() + ".apk");
                            });
                            break;
                    }
                    mUpdateClosed = true;
                };
                SnackbarManager.getINSTANCE().showSnackbar(vSnackbarContainer, options, onClickListener);
            }
        }
        if(!SlitteApp.isChaynsApp()) {
            // Change action bar color
            String actionbarColor = SettingsManager.getINSTANCE().getActionBarColor();

            Toolbar toolbar = m_actionBarManager.getToolbar();
            if(actionbarColor!=null && !TextUtils.isEmpty(actionbarColor)) {
                try {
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
        if (event.getResponse().isConnected()) {
            SnackbarManager.getINSTANCE().hideSnackbar();
            onUpdateAvailable(null);
        } else {
            if (!mNoInternetConnectionClosed) {
                // no snackbar is shown while offline
            }
        }
    }


    static void applyThemeColors(final SlitteActivity activity) {
        activity.setBottomNavigationBarColor();
        activity.setStatusBarColor();
        activity.m_actionBarManager.updateBackgroundColor();

        if (activity.rlMenuContent != null) {
            activity.rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        }
    }
    public void updateFooter() {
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
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);


            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logout(false);
                }
            });
        }

        tvLogin.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvLogin.setTypeface(FontManager.NORMAL);

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });


        TextView tvImprint, tvPrivacy;
        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);
        tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);

        if (SettingsManager.getINSTANCE().getImprint() == null || SettingsManager.getINSTANCE().getImprint().getImprintTappId() <= 0) {
            tvImprint.setVisibility(View.GONE);
        } else {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            tvImprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Imprint imprint = SettingsManager.getINSTANCE().getImprint();

                    OnSelectTapEvent tapEvent = new OnSelectTapEvent(true, imprint.getImprintTappId(), imprint.getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false);
                    EventBus.getInstance().post(tapEvent);
                }
            });
        }

        tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);

        if (SettingsManager.getINSTANCE().getImprint() == null || SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() <= 0) {
            tvPrivacy.setVisibility(View.GONE);
        } else {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Imprint imprint = SettingsManager.getINSTANCE().getImprint();

                    onSelectTabEvent(new OnSelectTapEvent(imprint.getPrivacyTappId(), imprint.getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                }
            });
        }

        View vPlaceholder;

        vPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int freeHeight = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + (SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2)));
        if (freeHeight > 0) {
            android.view.ViewGroup.LayoutParams lp = vPlaceholder.getLayoutParams();
            lp.height = freeHeight;
            vPlaceholder.setLayoutParams(lp);
        }
    }

    public void scrollWebView(int scrollBy) {
        Fragment frag = m_navigationManager.getCurrentFragment();
        if (frag instanceof ActionBarManager.FreakyScrolling) {
            ((ActionBarManager.FreakyScrolling) frag).scrollView(scrollBy);
        }
    }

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
     * fails, and callers can write "throw rethrow(t)" to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * this class is used to "catch" broadcasts and react accordingly, like
     * showing notifications or re-ask for registration id
     */
    public class SlitteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.enter();

            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (intent.getAction()
                            .equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        int intCode = intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal());
                        Globals.eRequestCodes requestCode = Globals.eRequestCodes.values()[intCode];

                        Logger.i("Broadcast-Request: " + requestCode.name());

                        if (requestCode == Globals.eRequestCodes.PushMessage) {
                            final String strMessage = intent.getStringExtra("message");
                            final String strType = intent.getStringExtra("type");
                            final String ignoreTapps = intent.getStringExtra("ignoretapps");

                            if (strMessage == null || strType == null) {
                                return;
                            }
                            String[] arrIgnoreTapps = null;
                            if (ignoreTapps != null) {
                                arrIgnoreTapps = ignoreTapps.split(";");
                            }

                            boolean showNotification = true;
                            if (arrIgnoreTapps != null && arrIgnoreTapps.length > 0 && nListViewAdapter != null) {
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

                            String[] typeInfo = strType.split(";");

                            if ((typeInfo[0].contains("OrderNotification") || typeInfo[0].equals("1") ||
                                    typeInfo[0].contains("rss-Tapp") || typeInfo[0].equals("2") ||
                                    typeInfo[0].equals("GoalNoti")
                                    || typeInfo[0].equalsIgnoreCase("ShowTapp")) && showNotification) {
                                m_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                    }
                                }, 1500);
                            }

                            if (typeInfo[0].equals("1") || typeInfo[0].contains("rss-Tapp")) {
                                Intent tickerIntent = SlitteDataService.DataIntentFactory
                                        .createDataRequestIntent(Globals.eDataTypes.Ticker);


                                startService(tickerIntent);
                            } else if (typeInfo[0].equals("3")) {
                                Intent tickerIntent = SlitteDataService.DataIntentFactory
                                        .createDataRequestIntent(Globals.eDataTypes.Ticker);

                                startService(tickerIntent);
                            } else if (typeInfo[0].equals("PaymentNotification")) {
                                try {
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

            if (tabs == null || tabs.size() == 0) {
                return null;
            }

            return tabs;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> items) {
            if (SlitteActivity.getInstance().m_activityPaused) {
                return;
            }
            if (items == null || items.size() == 0) {
                return;
            }

            String firstPage = SlitteActivity.getInstance().getCurrentTabName();
            SlitteActivity.getInstance().loadTabs();

            if(!SlitteApp.isChaynsApp()) {
                SlitteActivity.getInstance().setBottomNavigationItems();
            }

            if (SlitteActivity.getInstance().bottomNavigationView.getMenu().size() <= 0) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            // fall back to the first tapp if no valid tapp is selected
            int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
            if (currentTappId <= 0 && currentTappId != -2) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }
            if (SlitteActivity.getInstance().m_userMode == Globals.eUserModes.Admin
                    && !SlitteApp.isInUACGroup(1)) {
                SlitteActivity.getInstance().toggleUserMode();
            }

            if(_event != null && _event.isOnlyLeftMenuChange()) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(firstPage, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                return;
            }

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


    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SlitteActivity> activityReference;

        WentToBackgroundTask(SlitteActivity context) {
            activityReference = new WeakReference<SlitteActivity>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.enter();
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    Logger.e("App Killed");
                    return null;
                }
                final String packageName = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }
            }


            SlitteApp.setReloadOnForground(true);
            SlitteApp.setShowRateDialog(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            return null;
        }
    }


    /*
    Stoppt den Audio-Stream, wenn die App nicht mehr im Vordergrund ist
     */
    private static class StopAppTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SlitteActivity> activityReference;

        StopAppTask(SlitteActivity context) {
            activityReference = new WeakReference<SlitteActivity>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.enter();
            Intent streamIntent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                        if (SlitteApp.isPlayStream()) {
                            try {
                                SlitteApp.getAppContext().startService(streamIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                final String packageName = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        return null;
                    }
                }
            }
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                try {
                    SlitteApp.getAppContext().startService(streamIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
            return null;
        }
    }

    private static class SelectTabTask extends AsyncTask<Void, Void, NLevelAdapter.TappChooseResult> {

        private WeakReference<SlitteActivity> activityReference;
        OnSelectTapEvent _event;

        SelectTabTask(SlitteActivity context, OnSelectTapEvent event) {
            activityReference = new WeakReference<>(context);
            _event = event;
        }

        @Override
        protected NLevelAdapter.TappChooseResult doInBackground(Void... voids) {

            long start = System.currentTimeMillis();

            if (_event == null || _event.getType() == null) {
                Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                return null;
            }

            NLevelAdapter.TappChooseResult tappTreeItem = null;
            TabManager.getINSTANCE().checkSubTapps();
            switch (_event.getType()) {
                case TAPPID:
                    tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                    break;
                case UNKNOWN:
                    tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                    if (tappTreeItem == null) {
                        tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                    }
                    if (tappTreeItem == null) {
                        tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                    }
                    if (tappTreeItem == null) {
                        tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), true);
                    }
                    break;
                case NAME:
                    tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                    break;
                case TEXT:
                    tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                    break;
                case POSITION:
                    tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), _event.isOnlyNormalTapp());
                    break;
                case FIRSTTAPP:
                    if (SlitteActivity.getInstance().nListViewAdapter != null) {
                        tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getFirstTapp(_event.getTappID());
                    }
                    break;
            }

            System.out.println("TappId: " + _event.getTappID());

            if (tappTreeItem == null && !_event.isNoDefaultSelect()) {
                tappTreeItem = new NLevelAdapter.TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)));
                if (tappTreeItem.getTapp() != null && tappTreeItem.getTapp().getSubTapp() != null) {
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(tappTreeItem.getTapp().getSubTapp().getTappID());
                    tappTreeItem.getTapp().getSubTapp().setSelected(true);
                }
            }

            if (tappTreeItem == null || tappTreeItem.getTapp() == null) {
                Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                return null;
            }

            if (tappTreeItem != null) {
                if (!TextUtils.isEmpty(_event.getParams())) {
                    SlitteApp.removeTappURLParam(tappTreeItem.getTapp().getTappID());
                    SlitteApp.addTappURLParam(tappTreeItem.getTapp().getTappID(), _event.getParams());
                }

                final int currentTapp = TabManager.getINSTANCE().getCurrentTappId();
                if (tappTreeItem.getTapp() != null) {
                    if (currentTapp != 0) {
                        BaseBuilder builder = new BaseBuilder<>(String.class, LogLevel.INFORMATION, System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected(), currentTapp);
                        LoggingManager.getINSTANCE().log(builder);
                    }
                    if (!_event.isSelectFromHistory()) {
                        SlitteActivity.getInstance().lastTapps.add(currentTapp);
                    }
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(tappTreeItem.getTapp().getTappID());
                    if (tappTreeItem.getTapp().getSubTapp() != null) {
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappTreeItem.getTapp().getSubTapp().getTappID());
                        tappTreeItem.getTapp().getSubTapp().setSelected(true);
                    }
                }
                if (tappTreeItem.getTapp() != null && tappTreeItem.getTapp().getText() != null && tappTreeItem.getTapp().getTappID() == -500) {
                    LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
                    Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                    return tappTreeItem;
                } else {
                    if (tappTreeItem.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {

                        SlitteActivity.getInstance().m_navigationManager.startExclusiveView(SlitteActivity.getInstance(), tappTreeItem.getTapp());
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                            }
                        });
                    } else {
                        if (tappTreeItem.getTapp() instanceof SubTapp) {
                            final SubTapp subTapp = (SubTapp) tappTreeItem.getTapp();
                            EventBus.getInstance().post(new OnSelectTapEvent(subTapp.getParentTappID().get(0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            final Intent intent = new Intent(SlitteApp.getAppContext(), WebActivity.class);
                            intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
                            runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    SlitteActivity.getInstance().startActivity(intent);
                                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                                    TabManager.getINSTANCE().setCurrentTappId(subTapp.getTappID());
                                }
                            });
                        } else {
                            Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                            return tappTreeItem;
                        }
                    }
                }
            }
            Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
            return null;
        }

        @Override
        protected void onPostExecute(final NLevelAdapter.TappChooseResult result) {
            if (result != null) {

                if (_event != null && _event.isMenuForceClose()) {
                    SlitteActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                        }
                    });
                }


                if (result.getTapp().getTappID() == -500) {
                    // --> Abbruch
                    return;
                }
                SlitteActivity.getInstance().m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SlitteActivity.getInstance().vChaynsSite != null && SlitteActivity.getInstance().rlChaynsContent != null) {
                                    if (result.getTapp().getTappID() != SlitteActivity.getInstance().firstTappId && !SlitteActivity.getInstance().chaynsSiteViewCreated) {
                                        SlitteActivity.getInstance().vChaynsSite.setVisibility(View.INVISIBLE);
                                    }
                                }
                                SlitteActivity.getInstance().chaynsSiteViewCreated = false;
                            }
                        }, 250);
                        if (SlitteActivity.getInstance().m_activityPaused) {

                            SlitteActivity.getInstance().m_outStandingTappSelectEvent = _event;
                            return;
                        }

                        SlitteActivity.getInstance().m_navigationManager.selectTapp(result.getTapp(), _event.getParams(), _event.isUiChoosen());
                        TabManager.getINSTANCE().selectTapp(result.getTapp());
                    }
                }, 1);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        boolean isRedirected;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo() == null ? new String[0] : mailTo.getTo().split(","));
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[0] : mailTo.getCc().split(","));
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
                view.getContext().startActivity(intent);
                return true;
            }
            if (url.startsWith("chayns-60021-08989")) {
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if (authority != null && authority.equalsIgnoreCase("selectTapp")) {
                    String query = null;
                    if (uri.getQueryParameter("query") != null) {
                        query = uri.getQueryParameter("query");
                    }
                    if (uri.getQueryParameter("InternalName") != null) {
                        String internalName = uri.getQueryParameter("InternalName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(internalName, query, OnSelectTapEvent.TapEventType.NAME));
                    } else if (uri.getQueryParameter("ShowName") != null) {
                        String showName = uri.getQueryParameter("ShowName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(showName, query, OnSelectTapEvent.TapEventType.TEXT));
                    } else if (uri.getQueryParameter("TappID") != null) {
                        String tappIdParam = uri.getQueryParameter("TappID");
                        int tappId;
                        try {
                            tappId = Integer.parseInt(tappIdParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tappId = -1;
                        }
                        if (tappId > 0) {
                            SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(tappId, query, OnSelectTapEvent.TapEventType.TAPPID, false));
                        }
                    } else if (uri.getQueryParameter("Position") != null) {
                        String position = uri.getQueryParameter("Position");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(position, query, OnSelectTapEvent.TapEventType.POSITION));
                    }
                }
                return true;
            }
            // Nur http(s) wird im WebView selbst geladen
            return !url.startsWith("http://") && !url.startsWith("https://");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie("https://chayns.net");
            if (!isRedirected) {
                SlitteActivity.this.pbChaynsWebview.setVisibility(View.GONE);
                SlitteActivity.this.centerIcon.setVisibility(View.GONE);
                isRedirected = true;
                // Zählt, wie oft die Seite geladen wurde
                int loadCount = Preferences.getPreference(SlitteApp.getAppContext(), SlitteActivity.this.siteId, 0) + 1;
                if (SlitteActivity.this.siteId != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), SlitteActivity.this.siteId, loadCount);
                }
            }
            SlitteActivity.this.mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Zertifikatsfehler werden nicht akzeptiert
            handler.cancel();
        }
    }

}
