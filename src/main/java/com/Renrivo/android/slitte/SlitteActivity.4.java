package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{

    BottomNavigationView bottomNavigationView;
    private ArrayList<Tab> bottomTabs;
    private ArrayList<Tab> currentBottomTabs;
    private int defaultGroupId;
    private int firstTappId;

    CustomBottomNavigationView customBottomNavigationView;

    /**
     * The last element is treated as the tapp currently shown.
     */
    private ArrayList<Integer> lastTapps;
    private MoreBottomTabs moreBottomTabs;
    private RelativeLayout rlMainContent;
    private ImageView screenshot;
    private ImageView shadowBackground;
    private ImageView tbBurgerOpen;
    private ImageView tbSettingsGear;
    /**
     * True only while the screenshot hide animation runs.
     */
    public boolean isAnimating;

    public ActionBarManager m_actionBarManager;

    /**
     * Selects which preference activity startInternalActivity opens.
     */
    public enum ACTIVITIES
    {
        Preferences(0),
        Push(1);

        private int value;

        ACTIVITIES(int val)
        {
            value = val;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Returns the tab with id -2, or null if there is none. bottomTabs must already be set.
     */
    private Tab getChaynsIdTapp()
    {
        for(Tab t : bottomTabs)
        {
            if(t.getTappID() == -2)
                return t;
        }

        return null;
    }

    public void showMoreTabsView()
    {
        // The view is created lazily on first use and only shown when not already visible.
        if(moreBottomTabs != null)
        {
            if(moreBottomTabs.getVisibility() != View.VISIBLE)
                moreBottomTabs.show();
        }
        else
        {
            createMoreTabsView();
        }
    }

    public void hideMoreTabsView()
    {
        if(moreBottomTabs!= null && moreBottomTabs.getVisibility() == View.VISIBLE)
        {
            moreBottomTabs.hide();
            if(customBottomNavigationView != null)
            {
                // While the chayns site view is shown, no tab is highlighted. Otherwise the
                // highlight returns to the current tapp.
                if(isChaynsSiteViewVisible())
                {
                    customBottomNavigationView.clearSelection();
                }
                else
                {
                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    customBottomNavigationView.checkSetSelectedTab(currentTappId);
                }
            }

        }
    }


    public void startInternalActivity(ACTIVITIES activity)
    {
        Class className = null;
        // Both enum values set className, so the Intent always has a target.
        switch (activity)
        {
            case Push:
                className = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                className = SlittePreferenceActivity.class;
                break;
        }

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        startActivity(new Intent(this, className));
    }

    public ActionBarManager getActionBarManager()
    {
        return m_actionBarManager;
    }

    public void hideWebviewScreenshot()
    {
        //Just start animation if needed and not already running
        if(screenshot!=null && !isAnimating) {
            // The drawing cache is read only to get a bitmap of the current content height.
            // Disabling it again frees the cache.
            rlMainContent.setDrawingCacheEnabled(true);
            Bitmap bmImage = Bitmap.createBitmap(rlMainContent.getDrawingCache());
            rlMainContent.setDrawingCacheEnabled(false); // clear drawing cache

            // isAnimating blocks a second hide while this one runs and is reset when the animation
            // ends.
            isAnimating = true;

            // Move image up (out of screen)
            List<Animator> animList = new ArrayList<>();
            // The screenshot moves up by the full content height so it ends fully off screen while
            // the shadow fades out.
            animList.add(ObjectAnimator.ofFloat(screenshot, "y", -1 * bmImage.getHeight()));
            animList.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", 0.0f));
            ObjectAnimator[] objArray = animList.toArray(new ObjectAnimator[animList.size()]);
            AnimatorSet mAnim = new AnimatorSet();
            mAnim.playTogether(objArray);
            mAnim.setDuration(600);

            // Add animation listener to remove imageview (screenshot)
            mAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    shadowBackground.setVisibility(View.GONE);
                    screenshot.setVisibility(View.GONE);

                    isAnimating = false;

                    // Remove screenshot
                    for(int i = 0; i < rlMainContent.getChildCount(); i++)
                    {
                        View v = rlMainContent.getChildAt(i);

                        if(v instanceof ImageView)
                        {
                            //screenshot removed.
                            rlMainContent.removeView(v);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

            // Finally start animation
            mAnim.start();
        }
    }

    private boolean checkArrayLists(ArrayList<Tab> currentTabs, ArrayList<Tab> bottomTabs){
        if(currentTabs == null && bottomTabs == null) return true;
        else
            if(currentTabs == null && bottomTabs != null || currentTabs != null && bottomTabs == null) return false;
        // Both lists are non-null here because the null combinations returned above.
        if(currentTabs.size() != bottomTabs.size()) return false;
        for(Tab currentTab : currentTabs){
            boolean isSame = false;
            for(Tab bottomTab : bottomTabs) {
                // Tabs are compared by their Gson JSON, so every serialized field must match.
                // Order does not matter, and duplicates are not counted: each tab only needs some
                // equal tab on the other side, and the sizes must be equal.
                if (new Gson().toJson(bottomTab).equals(new Gson().toJson(currentTab))) {
                    isSame = true;
                }
            }
            if(!isSame) return false;
        }
        return true;
    }

    public void setBottomNavigationItems()
    {
        if(SlitteApp.isChaynsApp()){
            setBottomNavigationItemsV2();
            return;
        }

        // The menu and item views are changed, so the work runs on the UI thread whichever thread
        // calls this.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SettingsManager settingsManager = SettingsManager.getINSTANCE();
                // With forced login and no session, the bar is emptied and no tab is selected.
                if(settingsManager.isForceLogin() && !LoginManager.getInstance().isLoggedIn()){
                    //dont show tab bar
                    bottomNavigationView.getMenu().clear();
                    return;
                }

                bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();

                //check if new tabs for bottombar
                if(currentBottomTabs != null && currentBottomTabs.size() > 0 && checkArrayLists(currentBottomTabs,bottomTabs)){
                    //same result, go to next step -> set selected item
                } else {
                    // From here currentBottomTabs and bottomTabs refer to the same list object.
                    currentBottomTabs = bottomTabs;
                    if (!SlitteApp.isChaynsApp()) {
                        bottomNavigationView.getMenu().clear();
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int maxItemCount = bottomNavigationView.getMaxItemCount();

                    // Load items just one time
                    if (bottomNavigationView.getMenu().size() < maxItemCount)
                    {
                        if (SlitteApp.isChaynsApp())
                        {
                            tbSettingsGear.setVisibility(View.VISIBLE);
                            tbBurgerOpen.setVisibility(View.GONE);

                            Tab chaynsWebsitesTapp = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                            if (chaynsWebsitesTapp != null)
                            {
                                Bitmap bitmap = iconAsBitmap(chaynsWebsitesTapp.getIcon(), false);

                                BitmapDrawable bd = new BitmapDrawable(getResources(),
                                        bitmap);

                                bottomNavigationView.getMenu()
                                        .add(0, chaynsWebsitesTapp.getTappID(), 0, chaynsWebsitesTapp.getText())
                                        .setIcon(bd)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                                // The condensed title holds a tapp id as text. Later lookups parse
                                // it back with Integer.parseInt to match menu items to tapps. The
                                // first item gets firstTappId rather than its own menu id.
                                bottomNavigationView.getMenu().getItem(0).setTitleCondensed(String.valueOf(firstTappId));
                            }

                        }

                        int counter = 0;
                        if (bottomTabs != null && bottomTabs.size() > 0)
                        {
                            for (Tab t : bottomTabs)
                            {
                                // Exclusive-mode tabs never get an item, and a tab whose id
                                // already has an item is skipped. For that reason an index in
                                // bottomTabs can differ from the item's menu position.
                                if(t != null && t.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE
                                        && bottomNavigationView.getMenu().size() < maxItemCount && bottomNavigationView.getMenu().findItem(t.getTappID()) == null)
                                {
                                    // Tabs without an icon get this default icon.
                                    String icon = "fa-plus";
                                    if (t.getIcon() != null){
                                        icon = t.getIcon();
                                    }

                                    Bitmap bitmap = iconAsBitmap(icon, false);
                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);

                                    bottomNavigationView.getMenu()
                                            .add(0, t.getTappID(), counter, t.getText())
                                            .setIcon(d)
                                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                                    //get created item
                                    final MenuItem item = bottomNavigationView.getMenu().findItem(t.getTappID());

                                    //Not for MyChayns: dont show lines
                                    if(!SlitteApp.isMyChaynsApp() || counter != 4)
                                    {
                                        // Child 0 of the BottomNavigationView is taken to be its
                                        // menu view, and its children are the item views in menu
                                        // order.
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView)bottomNavigationView.getChildAt(0)).getChildAt(counter);
                                        if(itemView != null)
                                        {
                                            TabManager.getINSTANCE().getTapp(t.getTappID());

                                            // A badge is shown only for suffix type 1 with
                                            // non-empty text. Any other suffix removes an existing
                                            // badge.
                                            if (t.getSuffix() != null && t.getSuffix().getText() != null &&
                                                    !TextUtils.isEmpty(t.getSuffix().getText().getValue()) &&
                                                    t.getSuffix().getType() == 1) {
                                                // badge
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                // An existing badge view is reused, so rebuilding
                                                // does not add a second one.
                                                if (rlBadge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    rlBadge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = (TextView) rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(t.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }

                                        }

                                        item.setTitleCondensed(String.valueOf(t.getTappID()));


                                        final String url = t.getIconUrl();
                                        final String base64 = t.getIconBase64();
                                        // The position is copied into a final local so the delayed
                                        // runnable uses this item's index rather than the later
                                        // counter value.
                                        final int newPos = counter;
                                        // A base64 icon takes precedence over an icon URL. With
                                        // neither, the item keeps its default icon.
                                        if (isBase64(base64))
                                        {
                                            // The Handler belongs to the thread running this code,
                                            // here the UI thread, so the icon swap runs there 100
                                            // ms later.
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemBase64(base64, newPos);
                                                }
                                            }, 100);
                                        }
                                        else if (URLUtil.isValidUrl(url))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemUrl(url, newPos);
                                                }
                                            }, 100);
                                        }
                                        else
                                        {
                                            // Set back to normal
                                            resetBottomMenuItemIcon(newPos);
                                        }
                                        counter++;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if (bottomTabs != null && bottomTabs.size() > 0)
                        {
                            for (Tab t : bottomTabs)
                            {
                                for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                                {
                                    if(!SlitteApp.isMyChaynsApp() || i != 4)
                                    {
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
                                        MenuItem mi = bottomNavigationView.getMenu().getItem(i);

                                        if (itemView != null && mi != null && mi.getTitleCondensed() != null && t.getTappID() == Integer.parseInt(mi.getTitleCondensed().toString())) {
                                            if (t.getSuffix() != null && !TextUtils.isEmpty(t.getSuffix().getText().getValue()) &&
                                                    t.getSuffix().getType() == 1) {
                                                // badge
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                if (rlBadge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    rlBadge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = (TextView) rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(t.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }
                                        }
                                    }
                                }
                            }

                            //Check selected tapp
                            if (lastTapps.size() > 0)
                            {
                                // The last entry of lastTapps is treated as the currently open
                                // tapp.
                                int currentTappId = lastTapps.get(lastTapps.size() - 1);

                                for (int counter2 = 0; counter2 < bottomNavigationView.getMenu().size(); counter2++) {
                                    MenuItem item = bottomNavigationView.getMenu().getItem(counter2);

                                    if (item.getTitleCondensed() != null && currentTappId == Integer.parseInt(item.getTitleCondensed().toString()))
                                    {
                                        // Exclusive checkable, so checking this item unchecks the
                                        // others in group 0.
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        item.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Shift mode is removed again after the items change.
                    BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                }

                //Check which view is selected at this moment
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();

                Tab currentTab = TabManager.getINSTANCE().getTapp(currentTappId);
                if (currentTab == null)
                {
                    // Check for subTapp
                    currentTab = SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                }

                // The value -2 is the same id getChaynsIdTapp searches for. Other ids are selected
                // only when positive and known as a tapp or sub-tapp.
                if (currentTappId == -2 || (currentTappId > 0 && currentTab != null))
                {
                    if(!SlitteApp.isChaynsApp())
                        addTabToBottomTabView(TabManager.getINSTANCE().getTapp(currentTappId));
                    setSelectedTabItem(currentTappId);
                }
            }
        });
    }


    final void clearBottomViewSelection() {
        // The menu view is taken to be child 0 of the BottomNavigationView.
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(i);
            View iv = itemView.findViewById(R.id.bnv_menuitem_bg);
            if(iv != null) {
                // Detaching the zoom animation lets the circle disappear at once instead of
                // finishing its animation first.
                iv.setAnimation(null);
                iv.setVisibility(View.GONE);
            }
        }
    }

    private void changeTabIconSize(int position) {
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        View itemView = menuView.getChildAt(position);
        // Bottom tab width reset
        float h = getResources().getDimension(R.dimen.menu_item_height_normal);
        // The item width is set to the normal item height.
        itemView.getLayoutParams().width = (int)h;
        itemView.requestLayout();

        View v = itemView.findViewById(android.support.design.R.id.icon);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 40 dp to pixels for the icon. At density 3.0, that is 120 px square.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        v.setLayoutParams(layoutParams);

        // Loaded here for use by setBottomViewSelectedItem.
        anim_2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
    }

    private void setBottomViewSelectedItem(int counter, int currentTappId) {

        final BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(counter);
        // anim_2 is only assigned in changeTabIconSize, so that method has to run before this one.
        anim_2.setFillEnabled(true);

        if(itemView != null) {

            // Any circle container from an earlier selection is removed first, so repeated
            // selections do not stack circles on one item.
            final RelativeLayout rl = (RelativeLayout)itemView.findViewById(R.id.bnv_menuitem_rl);
            if(rl != null)
                itemView.removeView(rl);

            RelativeLayout root = new RelativeLayout(this);
            root.setId(R.id.bnv_menuitem_rl);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:

                            float x = motionEvent.getX();
                            float y = motionEvent.getY();
                            float rel = (getResources().getDimension(R.dimen.bnv_menuitem_bg_width) / 2);
                            float rel2 = (getResources().getDimension(R.dimen.bottom_navigation_icon_width));
                            // Centres the circle on the touch point, with the offset clamped to
                            // half an icon width either way. With a background 80 px wide (rel 40)
                            // and an icon 24 px wide (rel2 24), a touch at x=30 gives 40+6=46, and
                            // a touch at x=100 is clamped to 40+12=52.
                            animLeftMargin = (int) rel + Math.min(Math.max((int) (x - rel2), -1 * (int)(rel2/2)), (int)(rel2/2));
                            animTopMargin = (int) rel + Math.min(Math.max((int) (y - rel2), -1 * (int)(rel2/2)), (int)(rel2/2));
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the item still receives its
                    // normal click and selection handling.
                    return false;
                }
            });
            // A negative Z puts the circle container behind the item's icon and label.
            root.setZ(-10);
            itemView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            View v = new View(this);
            v.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width), (int)getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            // The margins come from the last ACTION_DOWN on any item. They stay 0 until the first
            // touch, which places the circle at the top-left.
            layoutParams.topMargin = animTopMargin;
            layoutParams.leftMargin = animLeftMargin;
            v.setLayoutParams(layoutParams);
            v.setBackground(getDrawable(R.drawable.circle_color));
            root.addView(v);

            v.startAnimation(anim_2);
        }
    }
    /**
     * Set by the item touch listener on ACTION_DOWN and read when the selection circle is placed.
     */
    int animTopMargin = 0;
    int animLeftMargin = 0;

    Animation anim_2;

    private int getMenuItemPosition(MenuItem item)
    {
        // Returns the index in bottomTabs, not the menu position. Returns -1 for a null item, an
        // empty or null list, or no match.
        if(bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                if (bottomTabs.get(i).getTappID() == item.getItemId())
                    return i;
            }
        }
        return -1;
    }
}
