package com.Renrivo.android.slitte;

import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.fragments.NewURLFragment;

/** Base of the screens that show one tapp or URL in a NewURLFragment. */
public abstract class BaseFragmentWebActivity extends AppCompatActivity {
    protected NewURLFragment m_urlFragment;
    protected ProgressBar m_waitCursor;
}
