/*
 * Shows a web page as an overlay panel on top of the current activity's content view and passes it
 * data from the app. createWebDialog records the activity and, on the UI thread, builds a fresh
 * web view whose URL comes from getUrl. When DialogWebViewClient sees the first page finish,
 * showWebDialog sends the content object to the page's JavaScript, attaches the container with a
 * bottom margin and slides it in. dismissWebViewDialog hands any result to the stored callback and
 * tears the views down through resetWebDialogs, which is also the only place isProcessing is
 * cleared. Event bus subscriptions shift the panel for the keyboard and close it on back press;
 * all state lives in fields of the shared instance.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to show a specific Url inside RelativeLayout
 */

public class WebDialog {

    private final String TAG = WebDialog.class.getName();
    /**
     * Created lazily by getInstance; the constructor registers each instance with the event bus.
     */
    private static WebDialog Instance;
    private Activity mActivity;

    /**
     * webDialogIsShown is set true only by showWebDialog; forceCloseWebDialog marks a dismissal
     * without a result and is read by the delayed re-dismissal check.
     */
    private boolean webDialogIsShown, forceCloseWebDialog;
    private Callback<JsonObject> webDialogCallback;
    private boolean mShowTappBar;
    private ViewGroup rootView;
    /**
     * currentBottomMargin holds the panel margin from before the keyboard appeared; currentTappId
     * is captured when the dialog is created.
     */
    private int currentBottomMargin, currentTappId;
    /**
     * Any object; it is serialized with Gson and sent to the page in showWebDialog.
     */
    private Object webDialogContent;
    /**
     * The full URL including the appended query parameters; shouldOverrideUrlLoading compares
     * against it exactly.
     */
    private String webDialogServerUrl;
    private RelativeLayout rlContainer;
    private View vWebDialog;
    /**
     * True when the new activity's class differs from the previous one, or when either activity's
     * info is missing.
     */
    private boolean newActivity = false;
    private ChaynsWebView mWebViewDialog;

    /**
     * Set by createWebDialog and cleared only by resetWebDialogs, so any further creation request
     * is dropped until the current dialog is reset.
     */
    private boolean isProcessing = false;

    public WebDialog() {
        EventBus.getInstance().register(this);
    }

    public static WebDialog getInstance() {
        if (Instance == null)
            Instance = new WebDialog();

        return Instance;
    }

    public synchronized void createWebDialog(Activity activity, Callback<JsonObject> callback, boolean showTappBar, boolean forceFullscreen, boolean lockOrientationLandscape, String url, Object content) {
        // A second request arriving before resetWebDialogs runs is logged and ignored.
        if(isProcessing) {
            Log.w(TAG,"DROP DIALOG");
            return;
        }

        isProcessing = true;

        Log.d(TAG, "createWebDialog " + new Gson().toJson(content));

        // Compares activity class names; on NameNotFoundException newActivity keeps its previous
        // value.
        PackageManager manager = activity.getPackageManager();
        try {
            ActivityInfo newActivityInfo = manager.getActivityInfo(activity.getComponentName(), 0);
            ActivityInfo currentActivityInfo = null;
            if (mActivity != null)
                currentActivityInfo = manager.getActivityInfo(mActivity.getComponentName(), 0);

            newActivity = currentActivityInfo == null || newActivityInfo == null || !newActivityInfo.name.equals(currentActivityInfo.name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentTappId = TabManager.getINSTANCE().getCurrentTappId();

        mActivity = activity;
        // View and dialog state is set up on the UI thread, so this method may return before the
        // web view exists.
        mActivity.runOnUiThread(() -> {
            webDialogCallback = callback;
            webDialogContent = content;
            mShowTappBar = showTappBar;
            // Clearing the flags lets onPageFinished show this new dialog.
            webDialogIsShown = false;
            forceCloseWebDialog = false;
            webDialogServerUrl = getUrl(url);

            setupWebView();

            // animateWebDialogDismissal restores SCREEN_ORIENTATION_SENSOR.
            if (lockOrientationLandscape) mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootView.setFitsSystemWindows(false);
        });
    }


    /**
     * Inflates a new layout and creates a new web view on every call; the container is not
     * attached to rootView until showWebDialog.
     */
    private void setupWebView() {
        Log.d(TAG, "setupWebView");
        try {
            rootView = mActivity.findViewById(android.R.id.content);

            vWebDialog = mActivity.getLayoutInflater().inflate(R.layout.web_dialog_layout, null);

            rlContainer = vWebDialog.findViewById(R.id.rlContainer);

            mWebViewDialog = new ChaynsWebView(mActivity);
            mWebViewDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rlContainer.addView(mWebViewDialog);

            // The client is set before loadUrl so the first page's callbacks reach
            // DialogWebViewClient.
            mWebViewDialog.setWebViewClient(new DialogWebViewClient());
            mWebViewDialog.setBackgroundColor(Color.TRANSPARENT);

            // The Authorization header is added only when a web token exists; the version-code
            // header is always sent.
            Map requestHeaders = new HashMap();

            String webToken = LoginManager.getInstance().getWebToken();
            if (webToken != null) {
                requestHeaders.put("Authorization", "Bearer " + webToken);
            }
            requestHeaders.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

            mWebViewDialog.getSettings().setJavaScriptEnabled(true);

            // Loading starts here; DialogWebViewClient.onPageFinished then calls showWebDialog.
            mWebViewDialog.loadUrl(webDialogServerUrl, requestHeaders);

            mWebViewDialog.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    SlitteActivity.getInstance().handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d(TAG, "WV Console: " + consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the base URL plus the live web dialog path when url is empty, trims one
     * trailing slash and appends theme, language, display size and font parameters.
     */
    private String getUrl(String url) {
        Resources resources = mActivity.getResources();

        if (url == null || TextUtils.isEmpty(url)) {
            url = com.Renrivo.android.slitte.network.SlitteDataConnector.getBaseUrl() + resources.getString(R.string.webdialog_url_live);
        }
        // Only a single trailing slash is removed.
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);


        SettingsManager settings = SettingsManager.getINSTANCE();

        ColorManager.MODE colorMode = settings.getThemeMode();
        String language = LocaleHelper.getCustomLanguage(SlitteApp.getAppContext());
        if(language == null) language = "";

        url += (url.contains("?") ? "&" : "?") + "colormode=" + (SlitteApp.isMyChaynsApp() ? 0 : colorMode.ordinal()) + "&color=" + String.format("%06X", (0xFFFFFF & SlitteApp.getDefaultColorSchemeColor())) +
                "&colorscheme=" + SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()) + "&os=Android&displaysize=" + Double.toString(StaticMethods.getDisplaySize(SlitteApp.getAppContext())) + "&lang=" + language +
                "&fontid=" + settings.getFont();

        return url;
    }

    /**
     * Links leaving the dialog open in a Chrome Custom Tab with the toolbar color, a back-arrow
     * close icon, title, share item and URL-bar hiding.
     */
    private void openChromeCustomTab(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
        builder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());

        Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_arrow_back);
        builder.setCloseButtonIcon(icon);

        builder.setShowTitle(true);

        builder.addDefaultShareMenuItem();

        builder.enableUrlBarHiding();

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(mActivity, Uri.parse(url));
    }

    private void showWebDialog() {
        // Requires the container from setupWebView and content from createWebDialog.
        if (rlContainer == null || webDialogContent == null) return;

        Log.d(TAG, "showWebDialog");

        JSONObject data = null;
        try {
            String json = new Gson().toJson(webDialogContent);
            data = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the content cannot be converted to JSON, the dialog is never shown.
        if (data == null) return;

        // The JSON text is inserted as an object literal into a call to
        // window.dialog.receiveAppCall.
        String loadUrl = "javascript:window.dialog.receiveAppCall(" + data.toString() + ");";

        mWebViewDialog.loadUrl(loadUrl);

        Resources resources = mActivity.getResources();

        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_bottom);
        anim.setDuration(resources.getInteger(R.integer.dialogwebview_in_out_duration));


        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Example: if the navigation container height is 60 px and its top margin 10 px, the
        // margin is 50 px; when the window draws under the system bars (FLAG_LAYOUT_NO_LIMITS) and
        // the navigation bar is 48 px, it becomes 98 px.
        int margin = 0;
        if(mShowTappBar || SlitteApp.isMyChaynsApp())
            margin = (int) (resources.getDimension(R.dimen.bottom_navigation_container_height) - resources.getDimension(R.dimen.bottom_navigation_top_margin));
        if((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)!=0)
        {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist, so no bar height is added
            // then.
            if (resourceId > 0) {
                margin += resources.getDimensionPixelSize(resourceId);
            }
        }
        lParams.bottomMargin = margin;


        // The container is attached only once; on later calls only its layout params are replaced.
        if(rlContainer.getParent() == null)
            rootView.addView(rlContainer, lParams);
        else
            rlContainer.setLayoutParams(lParams);
        rlContainer.setVisibility(View.VISIBLE);

        mWebViewDialog.setVisibility(View.VISIBLE);
        // Once set, onPageFinished no longer re-shows the dialog for later page loads.
        webDialogIsShown = true;
        rlContainer.startAnimation(anim);
        EventBus.getInstance().post(new OnShowWebDialogEvent(webDialogIsShown));

        Log.d(TAG, "showWebDialog finished");
    }

    /**
     * With hideDialog true the views stay in place and only a result is delivered; otherwise the
     * dialog is reset first.
     */
    public void dismissWebViewDialog(Object content, boolean hideDialog) {

        if(!hideDialog) {
            resetWebDialogs();
        }

        // The result branch runs only when both a callback and content exist; otherwise the
        // force-close branch runs, even if content was given.
        if (webDialogCallback != null && content != null) {
            JsonObject result = null;
            try {
                String json = new Gson().toJson(content);
                JSONObject response = new JSONObject(json);
                // If conversion fails, the callback still runs, with a null result.
                result = new JsonParser().parse(response.toString()).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            webDialogCallback.callback(result);
            // Clearing the callback makes a later dismissal take the force-close branch.
            webDialogCallback = null;

            // Returns before the delayed re-check is scheduled.
            if(hideDialog) return;

            animateWebDialogDismissal();
        } else {
            forceCloseWebDialog = true;

            // Lets the page react through its registered back-button callback before the panel is
            // removed.
            IChaynsWebView chaynsCalls = mWebViewDialog.getChaynsCalls();
            if (chaynsCalls.hasCallback(ChaynsWebViewCallback.BACK_BUTTON))
                chaynsCalls.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null);

            animateWebDialogDismissal();
        }

        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // that has one. After 2 seconds it repeats the dismissal if the force flag is still set
        // and the container is still visible.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (forceCloseWebDialog && rlContainer != null && rlContainer.getVisibility() == View.VISIBLE) {
                if(!hideDialog) animateWebDialogDismissal();
            }
        }, 2000);
    }

    /**
     * Tears down through resetWebDialogs, then on the UI thread restores sensor orientation and
     * posts OnShowWebDialogEvent, which carries false because resetWebDialogs has already cleared
     * webDialogIsShown.
     */
    private void animateWebDialogDismissal() {
            resetWebDialogs();

            mActivity.runOnUiThread(() -> {
                try {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    EventBus.getInstance().post(new OnShowWebDialogEvent(webDialogIsShown));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
    }

    public boolean isWebDialogIsShown() {
        return webDialogIsShown;
    }

    public int getCurrentTappId() {
        return currentTappId;
    }

    /**
     * Toggles visibility without destroying anything; if resetWebDialogs cleared the field, the
     * container is looked up again in the last inflated layout even though it was removed from
     * rootView.
     */
    public void hideShowWebDialog(boolean show) {
        if(rlContainer == null && vWebDialog != null) rlContainer = vWebDialog.findViewById(R.id.rlContainer);
        if(rlContainer == null) return;

        mActivity.runOnUiThread(() -> rlContainer.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * View teardown is queued on the UI thread, but the flags are cleared at once on the calling
     * thread, so a new createWebDialog can proceed before the old container is removed.
     */
    public void resetWebDialogs() {
        Log.d(TAG, "resetWebDialogs");
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mWebViewDialog != null) mWebViewDialog.destroy();
                if (rlContainer != null) rootView.removeView(rlContainer);
                rlContainer = null;
            });
        }

        webDialogIsShown = false;
        isProcessing = false;
    }

    /**
     * Example: with a 50 px margin and a keyboard value of 700, the margin becomes 700; on hide it
     * returns to 50 and the saved value is reset to 0.
     */
    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent event) {
        if (event == null || !SlitteApp.isActivityInForground() ) return;
        if(rlContainer == null) return;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlContainer.getLayoutParams();
        // A container that has never been attached has no layout params and is left unchanged.
        if(params == null) return;

        if (event.isShowing()) {
            currentBottomMargin = params.bottomMargin;
            params.bottomMargin = event.getValue();
            rlContainer.setLayoutParams(params);
        } else {
            params.bottomMargin = currentBottomMargin;
            rlContainer.setLayoutParams(params);
            currentBottomMargin = 0;
        }
    }

    /**
     * Back press on a visible panel takes the force-close path with no result.
     */
    @Subscribe
    public void onBackPressed(OnBackPressedEvent event) {
        if(rlContainer != null && rlContainer.getVisibility() == View.VISIBLE) {
            dismissWebViewDialog(null, false);
        }
    }

    private class DialogWebViewClient extends WebViewClient {
        /**
         * Both flags are reset for every page load in onPageStarted.
         */
        boolean isRedirected;
        boolean errorFound;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // tel: opens the dialer and mailto: opens a send intent with comma-split recipients;
            // only the dialog's own URL loads in the web view, and everything else goes to a
            // Custom Tab, with true stopping the WebView from loading it.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                webView.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[]{} : mt.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[]{} : mt.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
                webView.getContext().startActivity(i);
                return true;
            } else if (url.equals(webDialogServerUrl)) {
                isRedirected = true;

                return false;
            }

            openChromeCustomTab(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = false;
            errorFound = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d(TAG, "onPageFinished -> isRedirected: " + isRedirected + " errorFound: " + errorFound + " webDialogIsShown: " + webDialogIsShown);
            if (!isRedirected)
                isRedirected = true;

            // An error during this load, or a dialog already on screen, stops showWebDialog from
            // running.
            if (errorFound || webDialogIsShown)
                return;

            showWebDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks this load as failed so onPageFinished does not show the dialog.
            errorFound = true;

            Log.e(TAG, "BaseUrl Error: " + failingUrl + " " + errorCode + " " + description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(TAG, "SSL error: " + error);
            // Cancelling rejects the certificate and stops the load.
            handler.cancel();
        }
    }
}
