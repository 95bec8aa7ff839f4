package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Base of the tapp pages; the Tab comes in the argument "TAB_ARGS_PARCEL".
 */
public class BaseFragment extends Fragment {

    public static final String TAB_ARGS_PARCEL = "TAB_ARGS_PARCEL";

    protected Tab getTab() {
        return getArguments() != null ? (Tab) getArguments().getParcelable(TAB_ARGS_PARCEL) : null;
    }
}
