package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;

/**
 * The activity's toolbar (R.id.tbMain): big while a page with title image is at its top, slides
 * out when the page scrolls up and back when it scrolls down (not while the menu is open),
 * site colours, logo and the ID area (user picture or logo in R.id.tbAppIcon).
 */
public class ActionBarManager {

    /** Implemented by pages that follow the menu state and can be scrolled by the activity. */
    public interface FreakyScrolling {
        void setMenuOpened(boolean opened);

        void scrollView(int by);
    }

    public boolean actionBarBig;
    public boolean actionBarScrolledUp;

    private final Activity m_activity;
    private final Toolbar m_toolbar;
    private final boolean m_withTitleImage;
    private final boolean m_hideOnScroll;
    private int m_normalHeight;
    private boolean m_titleImageHidden;
    private boolean m_menuOpened;
    private float m_scrollY;

    public ActionBarManager(Activity activity, boolean withTitleImage, boolean hideOnScroll) {
        m_activity = activity;
        m_toolbar = activity.findViewById(R.id.tbMain);
        m_withTitleImage = withTitleImage;
        m_hideOnScroll = hideOnScroll;
        actionBarBig = withTitleImage;
        readNormalHeight();
        resizeActionBar();
        updateBackgroundColor();
    }

    private void readNormalHeight() {
        TypedValue value = new TypedValue();
        m_normalHeight = m_activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, m_activity.getResources().getDisplayMetrics())
                : Math.round(56 * m_activity.getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    /** Toolbar height: twice the normal height while big. */
    public void resizeActionBar() {
        ViewGroup.LayoutParams params = m_toolbar.getLayoutParams();
        params.height = actionBarBig ? 2 * m_normalHeight : m_normalHeight;
        m_toolbar.setLayoutParams(params);
    }

    /** Hides or shows the title image; true when that changed (the page must be laid out again). */
    public boolean hideTitleImage(boolean hide) {
        if (hide == m_titleImageHidden) {
            return false;
        }
        m_titleImageHidden = hide;
        actionBarBig = m_withTitleImage && !hide && m_scrollY < m_normalHeight;
        resizeActionBar();
        return true;
    }

    public void onTappScroll(int l, int t) {
        float dy = t - m_scrollY;
        m_scrollY = t;
        boolean big = m_withTitleImage && !m_titleImageHidden && t < m_normalHeight;
        if (big != actionBarBig) {
            actionBarBig = big;
            resizeActionBar();
        }
        if (m_hideOnScroll && !m_menuOpened) {
            if (dy > 0 && t > m_normalHeight) {
                setScrolledUp(true);
            } else if (dy < 0) {
                setScrolledUp(false);
            }
        }
    }

    private void setScrolledUp(boolean up) {
        if (up != actionBarScrolledUp) {
            actionBarScrolledUp = up;
            m_toolbar.animate().translationY(up ? -m_toolbar.getHeight() : 0);
        }
    }

    public float getScrollY() {
        return m_scrollY;
    }

    public void showActionBar() {
        actionBarScrolledUp = false;
        m_toolbar.animate().translationY(0);
    }

    public void openMenu() {
        m_menuOpened = true;
        showActionBar();
    }

    public void closeMenu() {
        m_menuOpened = false;
    }

    /** Site action-bar colour, else the theme's toolbar colour. */
    public void updateBackgroundColor() {
        String color = SettingsManager.getINSTANCE().getActionBarColor();
        try {
            m_toolbar.setBackgroundColor(TextUtils.isEmpty(color) ? ColorManager.getINSTANCE().getToolbar() : Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            m_toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
        }
    }

    public void onBackgroundImageUpdate(OnBackgroundImageUpdate event) {
        updateBackgroundColor();
        resizeActionBar();
    }

    /** The app logo in the toolbar's custom view, then the ID area. */
    public void setLogo(ActionBar actionBar) {
        View custom = actionBar != null ? actionBar.getCustomView() : null;
        ImageView logo = custom != null ? (ImageView) custom.findViewById(R.id.ivToolbarLogo) : null;
        if (logo != null) {
            logo.setImageDrawable(getAppLogo());
        }
        onChaynsIDAreaUpdateEvent(null);
    }

    /** ID area: the user's picture while logged in and saved, else the app logo. */
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
        ImageView idArea = m_activity.findViewById(R.id.tbAppIcon);
        if (idArea == null) {
            return;
        }
        Bitmap picture = LoginManager.getInstance().isLoggedIn()
                ? BitmapFactory.decodeFile(FileManager.getImagePath(m_activity, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))
                : null;
        if (picture != null) {
            idArea.setImageBitmap(picture);
        } else {
            idArea.setImageDrawable(getAppLogo());
        }
    }

    private Drawable getAppLogo() {
        return m_activity.getPackageManager().getApplicationIcon(m_activity.getApplicationInfo());
    }

    public void onResume() {
        updateBackgroundColor();
    }

    /** Ends a running slide at its target position. */
    public void onPause() {
        m_toolbar.animate().cancel();
        m_toolbar.setTranslationY(actionBarScrolledUp ? -m_toolbar.getHeight() : 0);
    }

    /** The normal action-bar height depends on the configuration. */
    public void onConfigurationChanged() {
        readNormalHeight();
        resizeActionBar();
    }
}
