package com.Renrivo.android.slitte;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    private static final String TAG;
    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private ArrayList<String> m_Permissions;
    private Handler m_handler = null;
    private static Handler UIHandler;
    BottomNavigationView bottomNavigationView ;


    private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
    private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
    private Bundle lastBundle;
    ColorManager.MODE chaynsSiteColorMode;
    ChaynsLocationWebView webviewChaynsSite;
    public View vChaynsSite;
    RelativeLayout rlChaynsContent;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    ImageView centerIcon;
    ProgressBar pbChaynsWebview;
    boolean login;
    Bitmap centerIconDrawable;
    boolean noPushNotification;
    private boolean chaynsSiteViewCreated;
    private Animation chaynsSiteViewInAnimation;
    private Animation chaynsSiteViewOutAnimation;
    String mainColor;
    String externalUrl;
    String siteId;
    private String _colorMode;
    private String mCameraPhotoPath;
    public ValueCallback<Uri[]> mFilePathCallback;

    private int firstTappId;
    /**
     * The list is always stored. It is forwarded only when the current fragment is a
     * NewURLFragment that already has a web view.
     */
    public void setFBPermissions(ArrayList<String> m_Permissions) {
        this.m_Permissions = m_Permissions;
        Fragment frag = m_navigationManager.getCurrentFragment();
        if ((frag!=null) && (frag instanceof NewURLFragment)){
            if (((NewURLFragment) frag).getWebView()!=null)
                ((NewURLFragment) frag).getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
        }
    }
    /**
     * Returns a square ARGB bitmap, one bottom-navigation icon wide, with the named icon font
     * glyph drawn in it.
     */
    public Bitmap iconAsBitmap(String iconName, boolean forChayns) {

        Bitmap drawable = null;

        try {
            // the bitmap always has the regular icon width
            int res1 = forChayns
                    ? R.dimen.bottom_navigation_icon_width
                    : R.dimen.bottom_navigation_icon_width;
            final int size = getResources().getDimensionPixelSize(res1);
            drawable = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(iconName);


            com.Renrivo.android.icons.iconify.IconDrawable test = new com.Renrivo.android.icons.iconify.IconDrawable(SlitteApp.getAppContext(), iconValue) {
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
                    // White glyphs in the myChayns app, otherwise the color manager's body text
                    // color.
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
                    int getTextBounds = rect.width();
                    float ratio = 0;
                    // The text size starts at the bounds height. If the glyph's right edge goes
                    // past that height, the size is scaled down once. For height 48 and rect.right
                    // 60, ratio is 0.8 and the new size is (int) 38.4 = 38. Without scaling, ratio
                    // stays 0, and the log shows 0.
                    if (rect.right > getBounds().height()) {
                        ratio = (float) getBounds().height() / (float) rect.right;
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(text, 0, 1, rect);
                        measureText = paint.measureText(text);
                        getTextBounds = rect.width();
                    }
                    Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", measureText, getTextBounds, rect.right, getBounds().height(), ratio));

                    int textHeight = rect.height();
                    int bottomBound = rect.bottom;
                    // Vertically centres the glyph rather than its baseline: baseline = (H - h) /
                    // 2 + h - bottom. For H = 48 with glyph bounds top -36 and bottom 4 (h = 40),
                    // the baseline is 4 + 40 - 4 = 40, so the glyph spans 4..44 and sits centred
                    // in 0..48.
                    float TEXT_TOP = (getBounds().height() - textHeight) / 2.0f + textHeight - bottomBound;
                    canvas.drawText(text, getBounds().width() / 2.0f, TEXT_TOP, paint);
                }
            };
            int res2 = forChayns
                    ? R.dimen.bottom_navigation_chayns_icon_width
                    : R.dimen.bottom_navigation_icon_width;

            // The bitmap is sized from res1 and drawn using res2. Any exception here, including
            // one thrown inside draw(), is caught: the caller then gets null if createBitmap
            // failed, or else a bitmap that may be blank.
            test.sizeRes(res2).getCurrent().draw(new Canvas(drawable));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }


    /**
     * Selects the first tapp and the first bottom item. In the chayns app, it also animates
     * vChaynsSite out when the view exists.
     */
    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        if (SlitteApp.isChaynsApp() && vChaynsSite != null && rlChaynsContent != null) {
            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
            closeExternalUrlInDrawer();
        }
    }

    /**
     * Interceptor for the probe client in createChaynsSiteView. It keeps the status and headers
     * but replaces the body with response.toString() under the original content type. If the first
     * proceed throws an IOException, it tries once more, and an exception from that second attempt
     * goes to the caller.
     */
    final Response onOnIntercept(Interceptor.Chain chain) throws IOException {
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
        // m_handler is set here, and closeExternalUrlInDrawer and openExternalUrlInDrawer post to
        // it, so they must not run before the first non-null bundle. gotoHome meets this through
        // its vChaynsSite check.
        m_handler = new Handler(getMainLooper());

        // A bundle that StaticMethods.areBundlesEqual considers equal to the last one is ignored
        // while a view exists. Any other bundle becomes lastBundle before the rebuild.
        if (vChaynsSite != null && StaticMethods.areBundlesEqual(bundle, lastBundle)) {
            return;
        } else {
            lastBundle = bundle;
        }

        chaynsSiteViewCreated = true;
        // Runs with delay 0 on the main looper, so the view is built after the current message
        // finishes; runOnUiThread inside then runs at once. vChaynsSite is assigned only here,
        // after m_handler is set.
        m_handler.postDelayed(() -> runOnUiThread(() -> {
            if (vChaynsSite != null) {
                if (rlChaynsContent != null) {
                    rlChaynsContent.removeView(vChaynsSite);
                    vChaynsSite = null;
                }
            }

            vChaynsSite = (View) getLayoutInflater().inflate(R.layout.dialog_layout, null);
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

            centerIconDrawable = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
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

            // The Authorization header is added only when the bundle asks for login and a web
            // token exists. The version header is always sent.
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
                    // Returning true takes ownership of filePathCallback; it must later get
                    // onReceiveValue, or the page's file input stays pending.
                    return true;
                }
            });

            // setOnRefreshListener keeps a single listener, so this one replaces the plain reload
            // set above. A pull reloads the current URL with the auth and version headers, and
            // falls back to reload() if that throws.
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
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            params.topMargin = SlitteApp.getStatusBarHeight();
            if (vChaynsSite.getParent() != null) {
                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                long dur = chaynsSiteViewOutAnimation.getDuration();

                // Absent keys default to true, so the animation plays. For false, the shared
                // animation runs with duration 0, and the saved duration is put back so later
                // calls animate normally.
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

            // The view is attached and animated in only when an external URL is given. Without
            // one, it is built but never shown and nothing is loaded.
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
            // a probe: the page loads in the web view only after a successful response, and a
            // failure or non-2xx status leaves the view empty.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .addInterceptor(this::onOnIntercept)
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

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException throwable) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        return;
                    }

                    // OkHttp calls back on a background thread, so the WebView is touched only
                    // through the static UIHandler. webviewChaynsSite is checked again because a
                    // later bundle may have replaced it.
                    runOnUI(() -> {
                        if (additionalParams != null && webviewChaynsSite != null) {
                            // JSONObject.quote turns the parameter into an escaped JS string
                            // literal, e.g. a"b becomes "a\"b", so it cannot break out of the
                            // script. It is evaluated before loadUrl.
                            String value = "void(addInitParams(JSON.stringify([{\"TextParameters\":" + JSONObject.quote(additionalParams) + "}])));";
                            webviewChaynsSite.evaluateJavascript(value, null);
                        }
                        if (webviewChaynsSite!=null)
                            webviewChaynsSite.loadUrl(externalUrl, headers);
                    });
                }
            });
        }), 0);
    }

    /**
     * The PHOTO permission must be granted first, then STORAGE; the chooser opens only when both
     * are granted.
     */
    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.PHOTO, isGranted -> {
            if (!isGranted) {
                return;
            }
            PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.STORAGE, isGranted2 -> {
                if (!isGranted2) {
                    return;
                }
                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }

    /**
     * Cancels a still-pending earlier request with null so that WebView's chooser completes before
     * the new callback is stored.
     */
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

        // The camera is offered only when all types are accepted or an image type is listed, a
        // camera app exists, and the temp file could be created.
        boolean attemptedCamera = allTypes || hasImage;

        // Create the File where the photo should go
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && attemptedCamera) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored with a file: prefix and passed to the camera as EXTRA_OUTPUT.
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

        // The chooser result arrives with request code 16, and the result handling must match this
        // value.
        startActivityForResult(chooserIntent, 16);
    }

    /**
     * Creates JPEG_yyyyMMdd_HHmmss_<random digits>.jpg in the public Pictures directory. It throws
     * IOException if the file cannot be created there.
     */
    public static File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * "2" maps to PURE, "1" to DARK and any other value to LIGHT. A null mode keeps the current
     * chaynsSiteColorMode. The result is applied to both the refresh layout and the web view, if
     * they exist.
     */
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
                // Both caches are skipped, so the icon is fetched again each time.
                Glide.with(SlitteActivity.this).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(centerIcon);
            }
        });
    }

    /**
     * White when no main color is given. Otherwise Color.parseColor must accept _mainColor (e.g.
     * "#RRGGBB"), or it throws IllegalArgumentException. Each mode passes its own weight and base
     * color to calculateColor: 0.07 over white for LIGHT, 0.1 over BACKGROUND10 for DARK, 0 over
     * white for PURE.
     */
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

    /**
     * UIHandler must be set before this is called, since post is invoked on it directly.
     */
    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }


    /**
     * Sets clipChildren on v, if it is a ViewGroup, and on each ViewGroup above it. It stops at
     * the first parent that is not a View, and a view with no parent is left unchanged.
     */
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

}
