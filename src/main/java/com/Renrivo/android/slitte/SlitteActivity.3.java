package com.Renrivo.android.slitte;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.squareup.otto.Subscribe;
import java.io.File;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    String mainColor;
    RelativeLayout rlChaynsContent;
    public DrawerLayout m_DrawerLayout;
    public View vChaynsSite;
    private int firstTappId;
    private RelativeLayout rlBottomNavigationView;
    private MoreBottomTabs moreBottomTabs;
    private int currentSelectedBottomTabPos;
    private boolean leftMenuShown;
    private boolean chaynsSiteViewCreated;
    private Animation chaynsSiteViewOutAnimation;
    ColorManager.MODE chaynsSiteColorMode;
    private boolean startLoginActivityOpened;
    private RelativeLayout rlFragmentContainer;
    private RelativeLayout rlMainContent;
    BottomNavigationView bottomNavigationView;
    private boolean isKeyboardOpened = false;

    static void onHomeButtonClicked(SlitteActivity slitteActivity, View v) {
        slitteActivity.gotoHome();
    }

    static void onNavigationItemReselected(SlitteActivity slitteActivity, MenuItem item) {
        Log.d("flow", "onNavigationItemReselected -> " + item.getTitle());

        if (Build.VERSION.SDK_INT >= 23) {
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
        int index = slitteActivity.currentSelectedBottomTabPos;
        // Item 4 is the more-tabs entry. Reselecting it toggles the panel and does nothing else.
        // Any other reselection closes the panel.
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

        // In MyChayns with the site view showing, reselecting the first tapp animates the site
        // view out. Any other item switches tapps and marks the site view as not created.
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
                // If the current tapp has an item in the bottom bar, reselection reloads it
                // instead of selecting it again.
                if (currentTabItem != null)
                    slitteActivity.forceReloadTapp();
                else
                    slitteActivity.onSelectTabEvent(new OnSelectTapEvent(tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
            }
        }
    }

    /**
     * Returning false leaves the tapped item unchecked by BottomNavigationView itself; checked
     * states are managed by hand below. Only the more-tabs toggle returns true.
     */
    static boolean onNavigationItemSelected(SlitteActivity slitteActivity, MenuItem item) {

        int index = slitteActivity.getMenuItemPosition(item);

        MenuItem currentTabItem = slitteActivity.bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
        // In MyChayns, selection is drawn manually by index. index is -1 when the item is not in
        // the menu; in that case only the highlight is cleared, and -1 is still stored as the
        // current position.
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

        int id = slitteActivity.bottomNavigationView.getSelectedItemId();
        // Group 0 is made checkable with exclusive checking, so at most one item stays checked.
        slitteActivity.bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
        int tappId = 0;
        Tab tapp = null;
        // titleCondensed carries the tapp id as a decimal string. A non-numeric value throws
        // NumberFormatException. Without a title, tappId stays 0 and no tapp is selected.
        if (item.getTitleCondensed() != null) {
            tappId = Integer.parseInt(item.getTitleCondensed().toString());
            tapp = TabManager.getINSTANCE().getTapp(tappId);
        }
        slitteActivity.setStatusBarColor();
        slitteActivity.checkChaynsSiteView(tappId, item.getItemId());
        // Item 5 selects no tapp. Its checked state follows leftMenuShown; otherwise the check
        // goes back to the current tapp's item.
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
                    // With no site view in the Chayns app, every item is unchecked before the
                    // selection event, so no stale check remains.
                    for (int i = 0; i < slitteActivity.bottomNavigationView.getMenu().size(); i++) {
                        MenuItem m = slitteActivity.bottomNavigationView.getMenu().getItem(i);
                        m.setChecked(false);
                    }
                }

                slitteActivity.onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
            }

            // An open web dialog stays visible only while its own tapp is the one selected.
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

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the requested
     * size. For example, a 4000x3000 image requested at 1000x750 gives halves of 2000x1500. The
     * loop doubles to 2, then stops because 2000/2 = 1000 is not greater than 1000, so the result
     * is 2 and the image decodes at 2000x1500. Images already within the request return 1.
     */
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
        // The first pass reads only the dimensions into options, without allocating pixels.
        // inJustDecodeBounds must be reset before the second, real decode.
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

    /**
     * Only runs outside the MyChayns app. A location background color takes priority over the
     * stored background image, and the overlay is always recolored afterwards.
     */
    private void setContainerBackground() {
        if (!SlitteApp.isMyChaynsApp()) {
            int bgColor = 0;
            float opacity = 0.0f;
            final LocationSettings locationSettings = SettingsManager.getINSTANCE().getLocationSettings();
            final ImageView ivContainerBg = findViewById(R.id.ivContainerBg);
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (locationSettings != null && locationSettings.getDesign() != null) {
                if (locationSettings.getDesign().getBackgroundColor() != null) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, and that exception leaves this method. A color that parses to 0
                    // (fully transparent black) is treated as "no color" and falls through to the
                    // image branch.
                    bgColor = Color.parseColor(locationSettings.getDesign().getBackgroundColor());
                }
                // Opacity stays 0 unless the design gives a positive value, so with no canvas
                // opacity the overlay below ends up fully transparent.
                if (locationSettings.getDesign().getCanvasOpacity() > 0.0f) {
                    opacity = locationSettings.getDesign().getCanvasOpacity();
                }
            }

            if (bgColor != 0) {

                final int bgColorValue = bgColor;
                // View changes are posted to the UI thread so this method can run on whichever
                // thread delivers the event. The bitmap decoding below still runs on the calling
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear the image first so a previously loaded background image does not
                        // cover the new color.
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

                    // The requested size equals the decoded bounds, so calculateInSampleSize
                    // returns 1 and the image is decoded at full resolution. If the file cannot be
                    // decoded, the bitmap is null and the drawable is empty.
                    Bitmap bitmapTmp = decodeSampledBitmap(file.getAbsolutePath(), width, height);

                    final Bitmap bitmapBg = bitmapTmp;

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

            final int overlayColor1 = overlayColor;
            final float opacityValue = opacity;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scales the existing alpha of the overlay color. For example, 0xFFF9F9F9 with
                    // opacity 0.4 gives alpha round(255 * 0.4) = 102.
                    int colorWithOpacity = getColorWithAlpha(overlayColor1, (opacityValue >= 0) ? opacityValue : 1.0f);
                    vContainerOverlay.setBackgroundColor(colorWithOpacity);
                }
            });
        }
    }

    /**
     * The PREF_DARK_MODE_TEST preference, when present, overrides the theme mode for these colors.
     */
    private void setBottomNavigationBarColor() {
        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();

        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
        }

        int selceted = 0, notSelected = 0;
        if (SlitteApp.isMyChaynsApp()) {

            selceted = Color.parseColor("#ffffff");
            notSelected = Color.parseColor("#ffffff");
        } else {
            if (mode != ColorManager.MODE.DARK) {
                bottomNavigationView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));

                selceted = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                notSelected = Color.parseColor("#aaaaaa");
            } else {
                bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                rlBottomNavigationView.getBackground().setAlpha(0);

                selceted = ColorManager.getINSTANCE().getBodyText();
                notSelected = Color.parseColor("#818181");
            }
        }

        // ColorStateList uses the first state set that matches, so checked items get the selected
        // color and every other item gets notSelected.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{-android.R.attr.state_enabled}  // disabled
                },
                new int[]{
                        selceted,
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

    /**
     * Keeps the RGB channels and multiplies only the alpha by ratio. A ratio of 0 makes the color
     * fully transparent.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public void setStatusBarColor() {
        // Returns early below API 23, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is not available.
        // setSystemUiVisibility replaces all UI flags rather than adding to them.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        if (SlitteApp.isChaynsApp())
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.chayn_app_statusbar_color));
        else
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());

        ColorManager.MODE appMode = ColorManager.getINSTANCE().getMode();
        View view = findViewById(android.R.id.content);
        // The light-status-bar flag gives dark status icons, and it is used only for the LIGHT and
        // PURE modes outside MyChayns.
        if (!SlitteApp.isMyChaynsApp() && (appMode == ColorManager.MODE.LIGHT || appMode == ColorManager.MODE.PURE))
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Does nothing unless both site views exist. The first tapp toggles the site view, using the
     * site's own color mode for the status bar; any other tapp hides it and restores the app
     * status bar.
     */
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

        // Events are ignored while the activity is not in the foreground.
        if (event == null || !SlitteApp.isActivityInForground()) {
            return;
        }

        if (event.isShowing()) {
            isKeyboardOpened = true;
            if (rlBottomNavigationView != null) {
                rlBottomNavigationView.setVisibility(View.GONE);
                // The bottom bar is hidden and the content's bottom margin is set to the event's
                // value, so the content sits above the keyboard. The layout params are assumed to
                // be RelativeLayout params.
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
            // The margin is restored only after a recorded show, so a hide event without a
            // preceding show changes nothing.
            if (isKeyboardOpened) {
                isKeyboardOpened = false;
                if (rlBottomNavigationView != null) {
                    rlBottomNavigationView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                    // Restores room for the bottom navigation bar.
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

    /**
     * Panel order: first tapp, chayns id tapp, near, create, settings.
     */
    private void createMoreTabsView() {
        try {
            ArrayList<Tab> tabs = new ArrayList<>();

            //first tapp
            Tab firstTab = new Tab();
            firstTab.setTappID(-600);
            firstTab.setIcon("ts-chayns");

            Tab chaynsIdTab = getChaynsIdTapp();
            // The -600 id set above is replaced by the chayns id tapp's id, so the first two
            // entries share that id.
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

            // The panel is built only once; later calls assemble the list and discard it. Any
            // exception while building it is printed and leaves moreBottomTabs null, so the next
            // call tries again.
            if (moreBottomTabs == null) {
                if(rlMainContent== null)
                    rlMainContent= findViewById(R.id.rlMainContent);
                moreBottomTabs = new MoreBottomTabs(SlitteActivity.this, rlMainContent, tabs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
