package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.Renrivo.android.colors.ColorManager;

/**
 * Base of the list tapps: a list on the tapp background that reports its scrolling to the activity.
 */
public class BaseListFragment extends BaseFragment {

    protected ListView m_listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_listView = new ListView(getActivity());
        m_listView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                reportScroll();
            }
        });
        return m_listView;
    }

    /** The page became the shown tapp: the action bar takes over this list's scroll position. */
    public void onVisible() {
        reportScroll();
    }

    /** Lays the list out again (after the action bar changed its size). */
    public void recalculateView() {
        if (m_listView != null) {
            m_listView.requestLayout();
        }
    }

    private void reportScroll() {
        View first = m_listView != null ? m_listView.getChildAt(0) : null;
        int y = first == null ? 0 : m_listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
        if (getActivity() instanceof OnTappScrollInterface) {
            ((OnTappScrollInterface) getActivity()).onTappScroll(0, y);
        }
    }
}
