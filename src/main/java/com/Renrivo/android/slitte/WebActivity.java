/*
 * Shows one web tab in its own activity. onCreate builds a Tab from the launching intent through
 * handleIntent and passes it as a parcel to a NewURLFragment; if no tab can be built, the activity
 * finishes at once. The action bar, status bar and background are styled by app flavour and color
 * mode. Results from speech recognition, QR scanning, internal-URL close and Google Pay are routed
 * back into the fragment's web view. The background is either a design color or a cached image,
 * with a translucent overlay drawn on top.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerDialog;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;

import java.io.File;
import java.util.ArrayList;

public class WebActivity extends BaseFragmentWebActivity
{
    /**
     * Intent extra key for a parcelled Tab to display; when the Tab is a SubTapp, its button text
     * becomes the title.
     */
    public static final String INTENT_EXTRA_TAPP                = "INTENT_EXTRA_TAPP";
    /**
     * Intent extra key whose string is set as the icon of whichever tab handleIntent ends up
     * returning.
     */
    public static final String INTENT_EXTRA_ICON                = "INTENT_EXTRA_ICON";

    /**
     * Last list given to setFBPermissions; it is forwarded to the web view's calls object only if
     * the fragment and web view exist at that moment.
     */
    private ArrayList<String> m_Permissions;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        Logger.enter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        // Runs after setContentView because it looks up views from the inflated layout.
        setContainerBackground();

        // Below API 23 the status bar is made translucent, so the fragment container is padded
        // down by the status bar plus action bar height. Example: a 24px status bar and a 56px
        // actionBarSize give 80px of top padding; if the attribute does not resolve, only 24px is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            LinearLayout llFragmentContainer = (LinearLayout) findViewById(R.id.llFragmentContainer);
            TypedValue tv = new TypedValue();

            int statusBarHeight = SlitteApp.getStatusBarHeight();

            int actionBarHeight = statusBarHeight;

            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = statusBarHeight + TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            if (llFragmentContainer != null)
            {
                llFragmentContainer.setPadding(0, actionBarHeight, 0, 0);
            }
        }

        Bundle fragmentArgs = new Bundle();
        Tab tab = null;

        if(getIntent() != null)
        {
            // Besides returning the tab, handleIntent may set the action bar title as a side
            // effect.
            tab = handleIntent(getIntent());

            if(tab != null)
            {
                tab.setLoadOnFirstShow(true);
                fragmentArgs.putParcelable("TAB_ARGS_PARCEL", tab);
            }
        }

        // Without a tab there is nothing to show, so the activity closes and returns before any
        // fragment, wait cursor or bar styling is set up.
        if(tab == null)
        {
            finish();
            return;
        }

        // The fragment reads the tab back under the key "TAB_ARGS_PARCEL"; the result handlers
        // below reach the web view through this field.
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), fragmentArgs);

        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

        m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);

        m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Non-chayns apps get a toolbar-colored bar. The chayns app gets a fixed light bar, a
        // title recolored by a span over its full length, and a tinted back arrow.
        if(!SlitteApp.isChaynsApp())
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
            }
        }
        else
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F9F9F9")));

                Spannable text = new SpannableString(getSupportActionBar().getTitle());
                text.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                getSupportActionBar().setTitle(text);
            }

            Drawable navIcon = getResources().getDrawable(R.drawable.ic_arrow_back);

            // The my-chayns app tints the arrow with its own resource color; other chayns apps use
            // the active menu icon color.
            if(SlitteApp.isMyChaynsApp())
            {
                navIcon.setColorFilter(getResources().getColor(R.color.chayn_app_main_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                navIcon.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setHomeAsUpIndicator(navIcon);
            }
        }

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (SlitteApp.isChaynsApp())
            {
                getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
            }
            else
            {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getToolbar());
            }
        }

        // Dark status bar icons are requested for the my-chayns app in every mode, and for other
        // apps only in LIGHT or PURE color mode.
        if(!SlitteApp.isMyChaynsApp() && (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE))
        {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else if(SlitteApp.isMyChaynsApp())
        {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Session lookup receives the saved state so it can take a restored instance into account.
        LoginManager.getInstance().getSession(this, savedInstanceState);
    }

    @Override protected void onNewIntent(Intent intent)
    {
        Logger.enter();
        super.onNewIntent(intent);
        // The returned tab is discarded here, so a new intent can change the title but not the tab
        // the existing fragment shows.
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.enter();
        // Each request code below is tested independently rather than in an else-chain, so the
        // blocks do not depend on one another's order.
        super.onActivityResult(requestCode, resultCode, data);

        // An internal URL that was closed hands its "BUNDLE_RESULT_OBJECT" string back to the web
        // view.
        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && data != null)
        {
            String resultObject = data.getExtras().getString("BUNDLE_RESULT_OBJECT");

            if (m_urlFragment != null && m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().closeInternalFired(resultObject);
            }
        }

        // Speech recognition result: on success the list of recognized strings is forwarded; on
        // cancel or missing data the callback still fires, with null.
        if (requestCode == 684)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(text);
                }
            }
            else
            {
                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(null);
                }
            }
        }

        // QR scanner result: the scanned string when the result extra is present, otherwise null.
        if (requestCode == QRScannerActivity.REQUEST_IMAGE_CAPTURE)
        {
            if(data != null && data.hasExtra(QRScannerActivity.INTENT_QR_CODE_RESULT) && m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().fireQRCodeResult(data.getExtras().getString(QRScannerActivity.INTENT_QR_CODE_RESULT));
            }
            else if (m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().fireQRCodeResult(null);
            }
        }


        // Google Pay result: it is dispatched only if the web view's calls object has a
        // GOOGLEPAY_PAYMENT_REQUEST callback registered. RESULT_OK passes the PaymentData taken
        // from the intent, while cancel and error both pass null.
        if (requestCode == 31245)
        {
            IChaynsWebView chaynsWebView = null;

            if(m_urlFragment.getWebView() != null)
            {
                chaynsWebView = m_urlFragment.getWebView().getChaynsCalls();
            }

            if(chaynsWebView != null && chaynsWebView.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST))
            {
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        chaynsWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        chaynsWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        // The user cancelled the payment attempt
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        chaynsWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;
                    default:
                        // Do nothing.
                }
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * The window background is set before super.onStart. It is color 0, fully transparent, for the
     * my-chayns app, and the tapp background color otherwise.
     */
    @Override
    public void onStart()
    {
        Window window = this.getWindow();

        if (window != null)
        {
            if(SlitteApp.isMyChaynsApp())
            {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            else
            {
                window.setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getTappBackground()));
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // In the chayns app, leaving this screen turns off the BLE server held by the
        // SlitteActivity instance. Person-finder advertising then restarts if the Bluetooth
        // preference (default true) is on and advertising is not already running.
        if(SlitteApp.isChaynsApp())
        {
            SlitteActivity.getInstance().bleServer(false, null);

            if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) && !BlePersonFinderManager.get(this).isAdvertising())
            {
                BlePersonFinderManager.get(this).startBle();
            }
        }

        // Open web dialogs are reset on every stop, whatever the app flavour.
        WebDialog.getInstance().resetWebDialogs();
        super.onStop();
    }

    /**
     * Order matters here. An explicit INTENT_EXTRA_TITLE is applied after the SubTapp button text,
     * so it wins. INTENT_EXTRA_URL_EXTERN replaces any parcelled tab with a new Tab holding only
     * that URL. The icon is then applied to whichever tab remains, and the method returns null
     * when neither tab extra is present.
     */
    private Tab handleIntent(Intent intent)
    {
        Logger.enter();
        Tab tab = null;

        if (intent.hasExtra(INTENT_EXTRA_TAPP))
        {
            tab = intent.getParcelableExtra(INTENT_EXTRA_TAPP);

            if (tab instanceof SubTapp)
            {
                SubTapp subTapp = (SubTapp) tab;

                if (getSupportActionBar() != null && subTapp.getButtonText() != null)
                    getSupportActionBar().setTitle(subTapp.getButtonText());
            }
        }

        if(intent.hasExtra("INTENT_EXTRA_TITLE") && getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(intent.getStringExtra("INTENT_EXTRA_TITLE"));
        }

        if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN"))
        {
            tab = new Tab();
            tab.setUrl(intent.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
        }

        if(tab != null && intent.hasExtra(INTENT_EXTRA_ICON))
        {
            tab.setIcon(intent.getStringExtra(INTENT_EXTRA_ICON));
        }

        return tab;
    }

    @Override public void onBackPressed()
    {
        // While a web dialog is shown, back is turned into an OnBackPressedEvent on the bus
        // instead of closing the activity.
        if (WebDialog.getInstance().isWebDialogIsShown())
        {
            EventBus.getInstance().post(new OnBackPressedEvent());
        }
        else
        {
            super.onBackPressed();
            // The exit animation slides the page out to the right while the screen beneath stays
            // still.
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
        }
    }

    /**
     * Returns the web view's tag cast to Tab, or null if the fragment, the web view or the tag is
     * missing.
     */
    protected Tab getTab()
    {
        if(m_urlFragment != null
                && m_urlFragment.getWebView() != null
                && m_urlFragment.getWebView().getTag() != null)
        {
            return (Tab) m_urlFragment.getWebView().getTag();
        }

        return null;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.enter();
        // The home arrow finishes the activity, but the item is still passed to super, whose
        // result is returned.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void setFBPermissions(ArrayList<String> permissions)
    {
        m_Permissions = permissions;
        if (m_urlFragment != null && m_urlFragment.getWebView() != null)
        {
            m_urlFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
        }
    }

    /**
     * The button color is read on the calling thread, and the dialog is built on the UI thread.
     * Its callback forwards whatever code string the dialog delivers to the web view.
     */
    public void showQRScanner(final String title, final String subtitle, final boolean withBottomMargin, final QRScanCall.CameraType cameraType, final int timeout)
    {
        final int buttonColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {

                new QRScannerDialog(WebActivity.this, title, subtitle, buttonColor, withBottomMargin, cameraType, timeout, new Callback<String>()
                {
                    @Override public void callback(String qrCode)
                    {
                        m_urlFragment.getWebView().fireQRCodeResult(qrCode);
                    }
                });
            }
        });
    }

    /**
     * Returns the largest power of two by which both halved dimensions stay above the requested
     * size, or 1 when the image already fits. Example: a 4000x3000 image with 1000x750 requested
     * halves to 2000x1500. At 1, 2000>1000 and 1500>750, so it doubles to 2; at 2, 1000>1000
     * fails, so the result is 2.
     */
    private int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {

            // Half of the raw height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both halved dimensions above the requested size
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) { inSampleSize *= 2; }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first reads only the bounds to choose inSampleSize, and the
     * second decodes the downsampled pixels.
     */
    private Bitmap decodeSampledBitmap(String path,
                                       int reqWidth, int reqHeight)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the color's existing alpha by the factor and keeps its RGB. Example: alpha 255 with
     * factor 0.5 gives round(127.5) = 128.
     */
    private int getColorWithAlpha(int color, float alpha)
    {
        int colorAlpha = Color.alpha(color);

        int scaledAlpha = Math.round(colorAlpha * alpha);

        return Color.argb(scaledAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void setContainerBackground()
    {
        // Only non-my-chayns apps get a design background; the my-chayns app leaves these views as
        // the layout defines them.
        if (!SlitteApp.isMyChaynsApp())
        {
            // 0 means no design color, so a parsed color equal to 0 (fully transparent black) also
            // falls through to the image path. Opacity stays 0 unless the design gives a positive
            // value.
            int bg = 0;
            float opacity = 0;

            LocationSettings tobitSettings = SettingsManager.getINSTANCE().getLocationSettings();
            final ImageView ivContainerBg = (ImageView) findViewById(R.id.ivContainerBg);
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);
            final RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);

            if (tobitSettings != null && tobitSettings.getDesign() != null)
            {
                if (tobitSettings.getDesign().getBackgroundColor() != null)
                {
                    bg = Color.parseColor(tobitSettings.getDesign().getBackgroundColor());
                }

                if (tobitSettings.getDesign().getCanvasOpacity() > 0)
                {
                    opacity = tobitSettings.getDesign().getCanvasOpacity();
                }
            }

            // A design color takes priority: the image is cleared and the root is painted with the
            // color.
            if (bg != 0)
            {
                final int colorToSet = bg;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ivContainerBg.setImageDrawable(null);
                        rlRoot.setBackgroundColor(colorToSet);
                    }
                });
            }
            else
            {
                // Without a color, the cached "app_background.png" is used only if the file
                // exists; otherwise no background image is set.
                final File bgImageFile = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));

                if (bgImageFile.exists())
                {
                    BitmapFactory.Options dimensions = new BitmapFactory.Options();
                    dimensions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(bgImageFile.getPath(), dimensions);
                    int imageWidth = dimensions.outWidth;
                    int imageHeight = dimensions.outHeight;

                    // The image's own dimensions are passed as the requested size, so
                    // calculateInSampleSize finds neither side larger and returns 1. The image is
                    // therefore decoded at full size.
                    final Bitmap bitmapBg = decodeSampledBitmap(bgImageFile.getAbsolutePath(), imageWidth, imageHeight);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bitmapBg);

                            // This null check guards only the image view; the color path above
                            // uses its views without one.
                            if (ivContainerBg != null)
                            {
                                ivContainerBg.setImageDrawable(bdrawable);
                            }
                        }
                    });
                }
            }

            // The overlay uses the toolbar color in DARK theme mode, and a fixed opaque light gray
            // otherwise.
            final int overlayColor = SettingsManager.getINSTANCE().getThemeMode() == ColorManager.MODE.DARK ? ColorManager.getINSTANCE().getToolbar() : Color.parseColor("#FFF9F9F9");

            final float opac = opacity;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The overlay's alpha is the design opacity times the color's alpha. Example:
                    // 0.3 on an opaque color gives round(76.5) = 77. With no design opacity the
                    // factor is 0, so the overlay is fully transparent.
                    int colorToSet = getColorWithAlpha(overlayColor, opac >= 0 ? opac : 1.0f);

                    vContainerOverlay.setBackgroundColor(colorToSet);
                }
            });
        }
    }
}
