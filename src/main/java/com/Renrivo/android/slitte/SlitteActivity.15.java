package com.Renrivo.android.slitte;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    ImageView centerIcon;
    boolean login;
    String siteId;
    /**
     * Layout für den Navigation Drawer
     */
    public DrawerLayout m_DrawerLayout;
    private NLevelAdapter nListViewAdapter = null;
    private Handler m_handler = null;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    ProgressBar pbChaynsWebview;
    public View vChaynsSite;
    RelativeLayout rlChaynsContent;

    /**
     * True, wenn Slitte bereits pausiert oder gestoppt wurde
     */
    private boolean m_activityPaused;

    /**
     * Event, das nicht abgearbeitet wurde, weil der Slitte nicht mehr im Vordergrund war
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;

    /**
     * Zuletzt ausgewählte Tapps
     */
    private ArrayList<Integer> lastTapps;
    /**
     * Hält die erste auf dieser Seite ausgewählte Tappid fest
     */

    private int firstTappId;
    private boolean chaynsSiteViewCreated;

    /**
     * Checks whether this app's process is still in the foreground. If it is, nothing changes.
     * Otherwise it flags a reload on return, the rate dialog, and a fresh splash-screen data
     * fetch. A null process list is logged as killed and returns before any flag is set.
     */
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
                    // The process name must equal the package name exactly, so other processes of
                    // the app with a name suffix do not count as foreground.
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
            // The stream is stopped by delivering this action through startService. stopService is
            // used only for AppStartAudioService.
            streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                // A null process list sends the stop action only if a stream is playing and
                // background play is off. The normal path below sends it whenever background play
                // is off, whether or not a stream plays.
                if (appProcesses == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                        if (SlitteApp.isPlayStream()) {
                            // startService can throw IllegalStateException when the app may not
                            // start services from the background. The failure is only printed.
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
            // AppStartAudioService is stopped on every path except when the app is still in the
            // foreground.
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

            // A missing event or type returns null, so onPostExecute does nothing.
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
                // Tries each key in turn: tapp id, internal name, show name, then position limited
                // to normal tapps. The first non-null hit wins.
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
                // Only this branch tolerates a null adapter. The event's tapp id is passed on to
                // getFirstTapp.
                case FIRSTTAPP:
                    if (SlitteActivity.getInstance().nListViewAdapter != null) {
                        tappTreeItem = SlitteActivity.getInstance().nListViewAdapter.getFirstTapp(_event.getTappID());
                    }
                    break;
            }

            System.out.println("TappId: " + _event.getTappID());

            // When nothing matched, fall back to the first tapp of the general group, unless the
            // event forbids a default selection. The sub-tapp id set here is set again by the
            // normal path below.
            if (tappTreeItem == null && !_event.isNoDefaultSelect()) {
                tappTreeItem = new NLevelAdapter.TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)));
                if (tappTreeItem.getTapp() != null && tappTreeItem.getTapp().getSubTapp() != null) {
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(tappTreeItem.getTapp().getSubTapp().getTappID());
                    tappTreeItem.getTapp().getSubTapp().setSelected(true);
                }
            }

            // The fallback can wrap a null tapp, so the tapp itself is checked too.
            if (tappTreeItem == null || tappTreeItem.getTapp() == null) {
                Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                return null;
            }

            if (tappTreeItem != null) {
                // Non-empty params replace any URL param stored for this tapp. Null or empty
                // params keep the old one.
                if (!TextUtils.isEmpty(_event.getParams())) {
                    SlitteApp.removeTappURLParam(tappTreeItem.getTapp().getTappID());
                    SlitteApp.addTappURLParam(tappTreeItem.getTapp().getTappID(), _event.getParams());
                }

                // Read before the current id is overwritten, so this is the tapp being left. Its
                // dwell time is logged only for a non-zero id, e.g. selected at 10000 ms and left
                // at 13500 ms logs 3500. It is pushed to lastTapps unless the selection comes from
                // history, so going back does not add it again.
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
                    // A sub-tapp overrides the parent id just set, so the current id ends up as
                    // the sub-tapp's id.
                    if (tappTreeItem.getTapp().getSubTapp() != null) {
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappTreeItem.getTapp().getSubTapp().getTappID());
                        tappTreeItem.getTapp().getSubTapp().setSelected(true);
                    }
                }
                // Tapp id -500 starts the login and is returned as is. onPostExecute stops for
                // this id before any navigation.
                if (tappTreeItem.getTapp() != null && tappTreeItem.getTapp().getText() != null && tappTreeItem.getTapp().getTappID() == -500) {
                    LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
                    Log.d("flow", "selectTab: " + String.valueOf(System.currentTimeMillis() - start));
                    return tappTreeItem;
                } else {
                    // This runs on a worker thread, so closing the drawer has to be posted to the
                    // UI thread. Exclusive tapps fall through to return null, so onPostExecute
                    // does nothing.
                    if (tappTreeItem.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {

                        SlitteActivity.getInstance().m_navigationManager.startExclusiveView(SlitteActivity.getInstance(), tappTreeItem.getTapp());
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                            }
                        });
                    } else {
                        // Posts a TAPPID event for the first parent id, then opens the sub-tapp in
                        // WebActivity on the UI thread. get(0) needs at least one parent id. The
                        // result is null, so no navigation follows here.
                        if (tappTreeItem.getTapp() instanceof SubTapp) {
                            final SubTapp subTapp = (SubTapp) tappTreeItem.getTapp();
                            EventBus.getInstance().post(new OnSelectTapEvent((Integer) subTapp.getParentTappID().get(0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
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
            // A null result means the selection was already handled or nothing was found.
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
                // The outer runnable runs on m_handler's looper, and new Handler() binds to that
                // same thread. After 250 ms the inner runnable hides the site view, unless the
                // tapp is the first one on this page or the view was just created. The created
                // flag is reset either way.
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
                        // While paused, only the latest event is kept, overwriting any earlier
                        // one. The 250 ms runnable above is already scheduled by then.
                        if (SlitteActivity.getInstance().m_activityPaused) {

                            SlitteActivity.getInstance().m_outStandingTappSelectEvent = _event;
                            return;
                        }

                        // The navigation manager is told first, then TabManager.
                        SlitteActivity.getInstance().m_navigationManager.selectTapp(result.getTapp(), _event.getParams(), _event.isUiChoosen());
                        TabManager.getINSTANCE().selectTapp(result.getTapp());
                    }
                }, 1);
            }
        }
    }

    /**
     * isRedirected is set by every overridden URL and cleared by onPageStarted. Progress UI and
     * the load counter react only to a load that finished without an override in between.
     */
    private class MyWebViewClient extends WebViewClient {

        boolean isRedirected;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            // ACTION_DIAL only opens the dialer with the number and does not call.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // To and Cc are split on commas. Missing parts become an empty array or string, so
                // no extra is null.
                intent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo() == null ? new String[0] : mailTo.getTo().split(","));
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[0] : mailTo.getCc().split(","));
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
                view.getContext().startActivity(intent);
                return true;
            }
            // Every URL with this prefix is consumed, even with an unknown authority. For
            // selectTapp the params are checked in the order InternalName, ShowName, TappID,
            // Position, and the first present one wins. The query is passed along as the event
            // params.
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
                            // A non-numeric id becomes -1, and only positive ids select a tapp, so
                            // 0 is ignored too.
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
                // Set true so a second finish of the same load neither hides the views again nor
                // counts again.
                isRedirected = true;
                // Zählt, wie oft die Seite geladen wurde
                int loadCount = Preferences.getPreference(SlitteApp.getAppContext(), SlitteActivity.this.siteId, 0) + 1;
                if (SlitteActivity.this.siteId != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), SlitteActivity.this.siteId, loadCount);
                }
            }
            // The refresh indicator stops after every finished page, overridden or not.
            SlitteActivity.this.mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Zertifikatsfehler werden nicht akzeptiert
            handler.cancel();
        }
    }

    /**
     * Each constant carries a fixed int, Preferences 0 and Push 1, that does not depend on
     * declaration order.
     */
    public enum ACTIVITIES {
        Preferences(0),
        Push(1);
        private int value;

        ACTIVITIES(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }
}
