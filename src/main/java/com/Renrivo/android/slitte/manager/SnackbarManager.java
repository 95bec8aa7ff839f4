/*
 * Builds a simple bar in code (an optional icon glyph, a message that takes the spare width, and a
 * bold action label) and appends it to a given container view. showSnackbar does all view work
 * inside container.post, so it can be called from any thread, and it hides the previous bar first
 * so the bar field tracks one bar at a time. hideSnackbar detaches the tracked bar through a
 * runnable posted to that bar.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;

/** One bar at a time (icon, message, action) added to a container view; posted to the container's thread. */
public class SnackbarManager {
    private static final SnackbarManager INSTANCE = new SnackbarManager();

    /**
     * The bar shown last; earlier bars are removed through hideSnackbar.
     */
    private View bar;

    public static SnackbarManager getINSTANCE() {
        return INSTANCE;
    }

    public static class Options {
        private int messageId;
        private int actionId;
        private String icon;

        public Options setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Options setActionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        /** Icon font name, e.g. "fa-warning". */
        public Options setIcon(String icon) {
            this.icon = icon;
            return this;
        }
    }

    public void showSnackbar(View container, Options options, View.OnClickListener listener) {
        container.post(() -> {
            // Hiding clears bar before the new layout is built, and the old view's removal is
            // itself posted, so it runs after this runnable finishes.
            hideSnackbar();
            Context context = container.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xFF323232);
            // An icon name that IconManager does not resolve gives null, and the bar is shown
            // without an icon.
            Iconify.IconValue icon = options.icon == null ? null : IconManager.getINSTANCE().getFontAwesomeIconName(options.icon);
            if (icon != null) {
                addText(layout, String.valueOf(icon.character()), Iconify.getTypeface(context, icon.formattedName()), 0);
            }
            // messageId and actionId must both be set to string resources; they default to 0,
            // which getString cannot resolve.
            addText(layout, context.getString(options.messageId), null, 1);
            addText(layout, context.getString(options.actionId), Typeface.DEFAULT_BOLD, 0).setOnClickListener(listener);
            ((ViewGroup) container).addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setVisibility(View.VISIBLE);
            bar = layout;
        });
    }

    public void hideSnackbar() {
        final View old = bar;
        bar = null;
        if (old != null) {
            old.post(() -> {
                if (old.getParent() != null) {
                    ((ViewGroup) old.getParent()).removeView(old);
                }
            });
        }
    }

    private static TextView addText(LinearLayout layout, String text, Typeface typeface, float weight) {
        TextView view = new TextView(layout.getContext());
        // 12dp converted to pixels: at density 2.0 this gives 24.
        int padding = (int) (12 * layout.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setTypeface(typeface);
        view.setText(text);
        // Weight 0 keeps the natural width; a positive weight uses width 0, so the view takes the
        // leftover space, as LinearLayout weights require.
        layout.addView(view, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }
}
