/*
 * Renders one bottom-bar entry as an icon with an optional label and a suffix badge, and draws a
 * circular selection background behind it. A touch-down records where the finger landed inside the
 * item, and the click that follows uses those margins when setSelection builds the background, so
 * onTouch has to run before onClick for the circle to follow the finger. Each click is reported to
 * the owning bar through the callback with this item's index. The item then selects itself and
 * asks the activity either to reload the current tapp or to switch to another one. Only the
 * selected flag survives state saving, through the nested SavedState.
 */
package com.Renrivo.android.slitte.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.TabManager;

public class CustomBottomNavigationMenuItem extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private ImageView icon;
    private TextView text;

    private Animation zoomInAnim;
    private Context context;

    /**
     * True from setSelection until clearSelection; while it is set, setSelection does not draw a
     * second background circle.
     */
    private boolean selected;
    private Tab tab;

    /**
     * Position in the bar; index 0 (the first tab) and index 4 (the more entry) get special
     * handling in clicks and selection.
     */
    private int tabIndex;
    private Callback<Integer> clickCallback;

    /**
     * Pixel margins for the selection circle, written by onTouch on ACTION_DOWN and read by
     * setSelection; both stay zero until the first touch.
     */
    private int animTopMargin =0;
    private int animLeftMargin =0;

    /**
     * Shadows View's enabled state: the overridden setEnabled changes only this flag, and onClick
     * and onTouch ignore input while it is false.
     */
    private boolean enabled = true;

    /**
     * Layout-inflation constructor: it binds icon and text only and sets no listeners, so an
     * instance built this way reacts to neither touches nor clicks.
     */
    public CustomBottomNavigationMenuItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_bnv_item, null);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        icon = (ImageView)view.findViewById(R.id.bnvItemIcon);
        text = (TextView)view.findViewById(R.id.bnvItemText);
    }

    public CustomBottomNavigationMenuItem(Context context, Tab tab, boolean iconOnly, Callback<Integer> clickCallback, int tabIndex) {
        super(context);
        this.context = context;
        this.clickCallback = clickCallback;
        this.tabIndex = tabIndex;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_bnv_item, null);
        // Listeners go on the inflated child, which fills this frame, so that child receives the
        // touches and clicks.
        view.setClickable(true);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        icon = (ImageView)view.findViewById(R.id.bnvItemIcon);
        text = (TextView)view.findViewById(R.id.bnvItemText);

        this.tab = tab;

        if(tab != null) {
            text.setText(tab.getText());

            // A tab without an icon code falls back to a plus icon.
            String iconCode = tab.getIcon() != null ? tab.getIcon() : "fa-plus";
            Bitmap bitmap = SlitteActivity.getInstance().iconAsBitmap(iconCode, true);
            icon.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

        }

        // Icon-only items drop the label and enlarge the icon to a 36dp square, converted to
        // pixels for the current screen density.
        if(iconOnly) {
            text.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);
            layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);
            icon.setLayoutParams(layoutParams);
        }

        // Loaded once here and reused on every setSelection call.
        zoomInAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_in);

        // Builds or removes the badge for the initial tab; a null tab, as for the more entry,
        // hides the badge container.
        setBadge(tab);

    }


    /**
     * Replaces the stored tab. An empty or missing suffix text removes the layout's rlBadge and
     * hides the container. Otherwise a new badge is inflated and replaces the earlier one.
     */
    public void setBadge(Tab tab) {
        this.tab = tab;
        RelativeLayout rlContainerBadge = (RelativeLayout)findViewById(R.id.rlBadgeContainer);
        // A missing tab, suffix, text or value, or an empty value, all count as no badge.
        if(this.tab == null || this.tab.getSuffix() == null || this.tab.getSuffix().getText() == null || TextUtils.isEmpty(this.tab.getSuffix().getText().getValue())) {
            RelativeLayout rlBadge = (RelativeLayout)rlContainerBadge.findViewById(R.id.rlBadge);
            rlContainerBadge.removeView(rlBadge);
            rlContainerBadge.setVisibility(INVISIBLE);
        } else {
            View badge;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated against the container so it gets RelativeLayout params, but not attached
            // yet; the old badge is removed first so only one remains.
            badge = layoutInflater.inflate(R.layout.badge_layout, rlContainerBadge, false);
            rlContainerBadge.removeView(rlContainerBadge.findViewById(R.id.rlBadge));
            rlContainerBadge.addView(badge);

            TextView badgeText = (TextView)badge.findViewById(R.id.badge);
            badgeText.setText(this.tab.getSuffix().getText().getValue());
            badgeText.setVisibility(VISIBLE);
            rlContainerBadge.setVisibility(VISIBLE);
        }
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setText(String txt) {
        text.setText(txt);
    }

    public Tab getTab() {
        return tab;
    }

    /**
     * Only swaps the stored tab; unlike setBadge, it leaves the label, icon and badge as they
     * were.
     */
    public void setTab(Tab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        // A disabled item ignores the click entirely, so neither the callback nor the selection
        // runs.
        if(!enabled) return;
        // The callback runs first. When the index changes, the bar uses it to clear every item's
        // selection, including this one's flag, so the setSelection call below can draw a fresh
        // circle.
        if(clickCallback != null) {
            clickCallback.callback(tabIndex);
        }

        setSelection();

        // Tapping the tab already shown reloads it unless the site view is visible; any other tab
        // is opened through a select event by tapp id.
        if(tab != null) {
            if(tab.getTappID() == TabManager.getINSTANCE().getCurrentTappId()) {
                if(!SlitteActivity.getInstance().isChaynsSiteViewVisible()) {
                    SlitteActivity.getInstance().forceReloadTapp();
                }
            } else {
                SlitteActivity.getInstance().onSelectTabEvent(new
                        OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false)
                );
            }
        }

        // The more entry toggles the panel of further tabs.
        if(tabIndex == 4) {
            SlitteActivity.getInstance().hideShowMoreTabsView();
        }
    }





    /**
     * If the item is already selected, only the flag is set. The first tab also returns early
     * while the site view is shown, leaving the flag unchanged.
     */
    public void setSelection() {
        if(!selected) {
            if(tabIndex == 0) {
                if(SlitteActivity.getInstance().isChaynsSiteView()) {
                    return;
                }
            }
            // An earlier container, hidden by clearSelection but still attached, is removed so
            // containers don't pile up.
            RelativeLayout rlBackgroundContainer = (RelativeLayout)findViewById(R.id.bnv_menuitem_rl);
            if(rlBackgroundContainer != null) {
                removeView(rlBackgroundContainer);
            }

            rlBackgroundContainer = new RelativeLayout(context);
            rlBackgroundContainer.setId(R.id.bnv_menuitem_rl);
            // Negative elevation keeps the circle behind the icon and the text.
            rlBackgroundContainer.setZ(-10);
            ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(rlBackgroundContainer, relativeLayoutParams);

            View v = new View(context);
            v.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                    (int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width),
                    (int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            // Position comes from the last touch-down, as computed in onTouch.
            bgParams.topMargin = animTopMargin;
            bgParams.leftMargin = animLeftMargin;
            v.setLayoutParams(bgParams);
            v.setBackground(getResources().getDrawable(R.drawable.circle_color));

            rlBackgroundContainer.addView(v);
            // The shared zoom-in animation plays on the new circle each time the item becomes
            // selected.
            v.startAnimation(zoomInAnim);
        }

        selected = true;
    }

    public void clearSelection() {
        // The circle is hidden, not removed; the next setSelection discards its container.
        View v = findViewById(R.id.bnv_menuitem_bg);
        if(v != null) {
            // Clearing the animation stops a zoom that may still be running.
            v.setAnimation(null);
            v.setVisibility(GONE);
        }
        selected = false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false here and below leaves the event unconsumed, so the click listener still
        // fires.
        if(!enabled) return false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float relY = event.getY();
                float relX = event.getX();

                // Example with a 60px background and a 24px icon: bgWidthHalf is 30 and
                // iconHalfWidth is 12. A touch at x 30 gives offsetX 6 and leftMargin 36; a touch
                // at x 0 gives -24, clamped to -12, so leftMargin is 18.
                int bgWidthHalf = (int)(getResources().getDimension(R.dimen.bnv_menuitem_bg_width)/2);
                float iconWidth = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                int iconHalfWidth = (int)(iconWidth/2);

                // offset of the touch point, clamped to half the icon width in each direction
                int offsetX = (int)(relX - iconWidth);
                offsetX = Math.max(offsetX, -iconHalfWidth);
                offsetX = Math.min(offsetX, iconHalfWidth);
                animLeftMargin = bgWidthHalf + offsetX;

                // The vertical offset is also measured against the icon width and clamped the same
                // way, so the top margin stays within bgWidthHalf plus or minus iconHalfWidth.
                int offsetY = (int)(relY - iconWidth);
                offsetY = Math.max(offsetY, -iconHalfWidth);
                offsetY = Math.min(offsetY, iconHalfWidth);
                animTopMargin = bgWidthHalf + offsetY;

                break;
        }

        return false;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Renders the given icon code into a bitmap through the activity, the same way the constructor
     * does for tab icons.
     */
    public void setIconText(String iconId) {
        Bitmap bitmap = SlitteActivity.getInstance().iconAsBitmap(iconId, true);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        icon.setImageDrawable(drawable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.selected = selected ? 1 : 0;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restores just the flag and draws no circle; because the flag is then true, a later
        // setSelection call also skips drawing one.
        selected = ss.selected == 1;
        this.requestLayout();
    }


    /**
     * Parcelable holder for the selected flag, stored on top of the FrameLayout state.
     */
    private static class SavedState extends BaseSavedState {
        /**
         * The loader variant is used where the platform supplies a class loader; if building the
         * state throws, it prints the trace and returns null.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                SavedState state = null;
                try {
                    state = new SavedState(source, loader);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return state;
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int selected;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Targets API 24, which added the BaseSavedState constructor that takes a class loader.
         */
        @TargetApi(Build.VERSION_CODES.N)
        private SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            readState(in);
        }

        private SavedState(Parcel in) {
            super(in);
            readState(in);
        }

        /**
         * Reads the single int written by writeToParcel, after the superclass has read its own
         * part.
         */
        private void readState(Parcel in) {
            selected = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass part is written first to match the read order in the constructors.
            super.writeToParcel(dest, flags);
            dest.writeInt(selected);
        }

        @Override
        public String toString() {
            return CustomBottomNavigationMenuItem.class.getSimpleName() + "."
                    + SavedState.class.getSimpleName() + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " selected=" + selected
                    + "}";
        }
    }
}
