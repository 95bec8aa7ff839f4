package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * Shows the tapps' pages in the activity's fragment container: one fragment per tapp (tag
 * "tapp_<id>"), kept while others are shown; reports each page change to OnPageChanged and
 * passes results (QR, back) to the current page.
 */
public class BaseNavigationManager {

    public enum NavigationModes { NORMAL }

    public enum LayoutModes { TITLE_IMAGE, WITHOUT_TITLE_IMAGE }

    public interface OnPageChanged {
        void onPageChanged(Fragment newFrag, Fragment oldFrag, int iNewTappId, int iOldTappId);
    }

    private static final BaseNavigationManager INSTANCE = new BaseNavigationManager();

    private FragmentActivity m_activity;
    private int m_containerId;
    private OnPageChanged m_onPageChanged;
    private Fragment m_currentFragment;
    private int m_currentTappId;

    public static BaseNavigationManager getINSTANCE() {
        return INSTANCE;
    }

    public void init(FragmentActivity activity, int containerId, OnPageChanged onPageChanged) {
        m_activity = activity;
        m_containerId = containerId;
        m_onPageChanged = onPageChanged;
        m_currentFragment = null;
        m_currentTappId = 0;
    }

    public NavigationModes getNavigationMode() {
        return NavigationModes.NORMAL;
    }

    /** Site layout mode 0 shows the title image. */
    public LayoutModes getLayoutMode() {
        return SettingsManager.getINSTANCE().getLayoutMode() == 0 ? LayoutModes.TITLE_IMAGE : LayoutModes.WITHOUT_TITLE_IMAGE;
    }

    /**
     * Shows the tapp's page (a new one when the tapp has none yet or new params are given); selecting
     * the shown tapp again from the UI reloads its page.
     */
    public void selectTapp(Tab tab, String params, boolean uiChoosen) {
        FragmentManager fm = m_activity.getSupportFragmentManager();
        String tag = "tapp_" + tab.getTappID();
        Fragment fragment = fm.findFragmentByTag(tag);
        Fragment oldFragment = m_currentFragment;
        int oldTappId = m_currentTappId;

        if (fragment != null && fragment == oldFragment && TextUtils.isEmpty(params)) {
            if (uiChoosen && fragment instanceof NewURLFragment && ((NewURLFragment) fragment).getWebView() != null) {
                ((NewURLFragment) fragment).getWebView().reload();
            }
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            if (fragment != null && !TextUtils.isEmpty(params)) {
                transaction.remove(fragment);
                fragment = null;
            }
            for (Fragment other : fm.getFragments()) {
                if (other != fragment && other.getId() == m_containerId) {
                    transaction.hide(other);
                }
            }
            if (fragment == null) {
                fragment = createFragment(tab, params);
                transaction.add(m_containerId, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }

        m_currentFragment = fragment;
        m_currentTappId = tab.getTappID();
        if (m_onPageChanged != null) {
            m_onPageChanged.onPageChanged(fragment, oldFragment, m_currentTappId, oldTappId);
        }
    }

    private Fragment createFragment(Tab tab, String params) {
        Fragment fragment;
        if ("rss".equals(tab.getType())) {
            fragment = new RSSTapp();
        } else if ("photos".equals(tab.getType())) {
            fragment = new PhotosTapp();
        } else {
            fragment = new NewURLFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.TAB_ARGS_PARCEL, tab);
        args.putString(NewURLFragment.TAB_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    public Fragment getCurrentFragment() {
        return m_currentFragment;
    }

    public int getCurrentTappId() {
        return m_currentTappId;
    }

    private ChaynsWebView getCurrentWebView() {
        return m_currentFragment instanceof NewURLFragment ? ((NewURLFragment) m_currentFragment).getWebView() : null;
    }

    /** True when the current page went back in its own history. */
    public boolean onBackPressed() {
        ChaynsWebView webView = getCurrentWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back to the previous tapp through the activity's back handling (its tapp history). */
    public void goBackToLastTapp() {
        m_activity.onBackPressed();
    }

    /** Opens the tapp in its own screen (WebActivity). */
    public void startExclusiveView(Activity activity, Tab tab) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WebActivity.INTENT_EXTRA_TAPP, tab);
        activity.startActivity(intent);
    }

    /** The view holding the pages (the fragment container). */
    public View getRootView() {
        return m_activity.findViewById(m_containerId);
    }

    public void pullToRefresh(boolean on) {
        if (m_currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) m_currentFragment).setPullToRefresh(on);
        }
    }

    public boolean isPTREnabled() {
        return m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).isPullToRefresh();
    }

    /** A QR scanner result (null data: cancelled) for the current page. */
    public void onActivityResult(Intent data) {
        sendQRScannerResult(data != null ? data.getStringExtra(QRScannerActivity.INTENT_QR_CODE_RESULT) : null);
    }

    public void sendQRScannerResult(String result) {
        ChaynsWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.fireQRCodeResult(result);
        }
    }

    /** A launcher shortcut that opens the app on the current tapp. */
    public void createShortcut() {
        Tab tab = m_currentFragment instanceof BaseFragment ? (Tab) m_currentFragment.getArguments().getParcelable(BaseFragment.TAB_ARGS_PARCEL) : null;
        if (tab == null) {
            return;
        }
        Intent launch = new Intent(m_activity, m_activity.getClass());
        launch.setAction(Intent.ACTION_MAIN);
        launch.putExtra("PREF_LAST_SELECTED_TAPP", tab.getTappID());
        String label = TextUtils.isEmpty(tab.getText()) ? m_activity.getString(R.string.location_name) : tab.getText();
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(m_activity, "tapp_" + tab.getTappID())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(m_activity, m_activity.getApplicationInfo().icon))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(m_activity, shortcut, null);
    }

    /** Back in the foreground: the current page runs again. */
    public void onRestart() {
        ChaynsWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Gone to the background: the current page is paused. */
    public void onBackground() {
        ChaynsWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    /** The pages' cookies (their sessions) are written to storage. */
    public void onStop() {
        CookieManager.getInstance().flush();
    }

    /** The activity given to init is gone: neither it nor its page is kept (a newer one's init stays). */
    public void onDestroy() {
        if (m_activity == null || !m_activity.isDestroyed()) {
            return;
        }
        m_activity = null;
        m_onPageChanged = null;
        m_currentFragment = null;
        m_currentTappId = 0;
    }
}
