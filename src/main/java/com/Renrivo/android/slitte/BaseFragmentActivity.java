package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;

/** Base of the main activity: activity-result hook, navigation lock, social-login callback manager. */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    /** Asked for the upload settings of the current page. */
    public interface IActivityResult {
        UploadImageCall.Options getImageOptions();

        String getFileUploadServer();
    }

    private final CallbackManager m_callbackManager = CallbackManager.Factory.create();
    private IActivityResult m_activityResult;
    private boolean m_navigationLocked;
    private boolean m_keyboardShown;

    /**
     * Posts OnShowKeyboardEvent when the keyboard covers the bottom of the window (its height) or leaves it; only in the
     * myChayns layout, where SlitteActivity's own watcher is skipped and the window does not resize (AppTheme.Main).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!SlitteApp.isMyChaynsApp()) {
            return;
        }
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int covered = root.getHeight() - visible.bottom;
            boolean shown = covered > root.getHeight() / 4;
            if (shown != m_keyboardShown) {
                m_keyboardShown = shown;
                EventBus.getInstance().post(new OnShowKeyboardEvent(shown, shown ? covered : 0));
            }
        });
    }

    public void setActivityResultInterface(IActivityResult activityResult) {
        m_activityResult = activityResult;
    }

    public boolean isNavigationLocked() {
        return m_navigationLocked;
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void showProgressBar() {
        findViewById(R.id.pbSlitteActivity).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        findViewById(R.id.pbSlitteActivity).setVisibility(View.GONE);
    }
}
