/*
 * The ChaynsWebView and its SwipeRefreshLayout are built in code, not inflated. onCreateView wires
 * reload-on-pull, scroll reporting and progress-bar callbacks, then loads the URL that buildUrl
 * returns. onVisible, onHiddenChanged and the FreakyScrolling methods let callers resume, pause
 * and scroll the page. onDestroyView detaches the scroll listener and destroys the WebView.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * Hosts a tapp's ChaynsWebView (inside a pull-to-refresh layout) and loads the tab's URL with its
 * URL parameters: those of the argument "TAB_PARAMS", else those SlitteApp keeps for the tapp. The
 * activity's progress bar shows while the shown page loads.
 */
public class NewURLFragment extends BaseFragment implements ActionBarManager.FreakyScrolling {

    public static final String TAB_PARAMS = "TAB_PARAMS";

    private ChaynsWebView m_webView;
    private SwipeRefreshLayout m_refreshLayout;
    private boolean m_menuOpened;
    /**
     * Kept apart from the view so that a value set before onCreateView still applies when the
     * layout is built.
     */
    private boolean m_ptrEnabled = true;

    /** Reports the page's scrolling to the activity (not while hidden or while the menu is open). */
    private final ViewTreeObserver.OnScrollChangedListener m_scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (m_webView != null && !m_menuOpened && !isHidden() && getActivity() instanceof OnTappScrollInterface) {
                ((OnTappScrollInterface) getActivity()).onTappScroll(m_webView.getScrollX(), m_webView.getScrollY());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_refreshLayout = new SwipeRefreshLayout(getActivity());
        m_refreshLayout.setEnabled(m_ptrEnabled);
        m_webView = new ChaynsWebView(getActivity());
        m_webView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        m_refreshLayout.addView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the page and stops the spinner at once; the activity's progress
                // bar, started from onPageStarted, shows the loading instead.
                m_webView.reload();
                m_refreshLayout.setRefreshing(false);
            }
        });
        // The tree observer reports scrolls anywhere in the view hierarchy, not only in the
        // WebView; the listener is removed again in onDestroyView.
        m_webView.getViewTreeObserver().addOnScrollChangedListener(m_scrollListener);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page that loads while this fragment is hidden does not show the activity's
                // progress bar.
                if (!isHidden() && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).showProgressBar();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).hideProgressBar();
                }
            }
        });

        Tab tab = getTab();
        if (tab != null) {
            // The tab is stored as the WebView's tag, so code that holds only the view can
            // retrieve it.
            m_webView.setTag(tab);
            String url = buildUrl(tab);
            if (url != null) {
                m_webView.loadUrl(url);
            }
        }
        return m_refreshLayout;
    }

    /** The tab's URL with its URL parameters appended (a leading '?' or '&' of the parameters is dropped). */
    private String buildUrl(Tab tab) {
        String url = tab.getUrl();
        String params = getArguments() != null ? getArguments().getString(TAB_PARAMS) : null;
        if (TextUtils.isEmpty(params)) {
            params = SlitteApp.getTappURLParam(tab.getTappID());
        }
        // With no URL, null is returned and nothing loads; with no parameters, the URL is used
        // unchanged.
        if (url == null || TextUtils.isEmpty(params)) {
            return url;
        }
        if (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        // Example: url "page?x=1" with params "?y=2" drops the '?' and gives "page?x=1&y=2"; url
        // "page" with params "&y=2" gives "page?y=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding pauses the WebView here; showing it again does not resume it, because
        // onVisible does that.
        if (m_webView != null && hidden) {
            m_webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_webView != null) {
            // The listener is removed before destroy so the observer keeps no reference to this
            // fragment. m_webView is then nulled, which turns later calls such as scrollView and
            // onVisible into no-ops.
            m_webView.getViewTreeObserver().removeOnScrollChangedListener(m_scrollListener);
            m_webView.destroy();
            m_webView = null;
        }
    }

    public ChaynsWebView getWebView() {
        return m_webView;
    }

    /** The page became the shown tapp. */
    public void onVisible() {
        if (m_webView != null) {
            m_webView.onResume();
        }
    }

    /** Lays the page out again (after the action bar changed its size). */
    public void recalculateView() {
        if (m_refreshLayout != null) {
            m_refreshLayout.requestLayout();
        }
    }

    public void forceRerenderWebview() {
        if (m_webView != null) {
            // invalidate forces a redraw, and requestLayout asks for a new measure and layout pass
            // of the WebView.
            m_webView.invalidate();
            m_webView.requestLayout();
        }
    }

    /** Turns pull-to-refresh of the page on or off (any thread). */
    public void setPullToRefresh(final boolean on) {
        // isPullToRefresh sees the flag at once, while the view update is posted to the layout's
        // UI queue; before the view exists, onCreateView applies the flag instead.
        m_ptrEnabled = on;
        if (m_refreshLayout != null) {
            m_refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    m_refreshLayout.setEnabled(on);
                }
            });
        }
    }

    public boolean isPullToRefresh() {
        return m_ptrEnabled;
    }

    @Override
    public void setMenuOpened(boolean opened) {
        // Only stored here; the scroll listener reads it.
        m_menuOpened = opened;
    }

    @Override
    public void scrollView(int by) {
        if (m_webView != null) {
            // A positive amount raises scrollY, which moves the content up; a negative amount
            // moves it down.
            m_webView.scrollBy(0, by);
        }
    }
}
