package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.util.ArrayList;

/**
 * Activity with bottom navigation. Bottom tabs are shown as menu items on bottomNavigationView,
 * and also as a CustomBottomNavigationView placed in rlBottomNavigationView.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{
    ////BottomNavigationView
    BottomNavigationView bottomNavigationView;
    CustomBottomNavigationView customBottomNavigationView;
    private int defaultGroupId;
    private ArrayList<Tab> bottomTabs;
    private ArrayList<Tab> currentBottomTabs;
    private RelativeLayout rlBottomNavigationView;
    private ImageView tbBurgerOpen;
    private ImageView tbSettingsGear;
    /**
     * Tapp IDs. The last entry is the one marked as checked when the menu is refreshed.
     */
    private ArrayList<Integer> lastTapps;

    public void setBottomNavigationItemsV2()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With forced login and no logged-in user, the menu is only cleared. The tab list,
                // the gear and burger visibility, and the selection are left as they were.
                if(SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn())
                {
                    bottomNavigationView.getMenu().clear();
                }
                else
                {
                    tbSettingsGear.setVisibility(View.VISIBLE);
                    tbBurgerOpen.setVisibility(View.GONE);

                    // Fixed order: the first tapp of the default group, then the three tapps
                    // fetched by ID, then the custom tab (ID -2). Any of these may be null, and
                    // nulls are skipped when menu items are added.
                    bottomTabs = new ArrayList<>();

                    Tab firstStartup = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                    Tab customTab = TabManager.getINSTANCE().getTapp(-2);
                    Tab newsTab = TabManager.getINSTANCE().getTapp(251441);
                    Tab galleryTab = TabManager.getINSTANCE().getTapp(250359);
                    Tab dateTab = TabManager.getINSTANCE().getTapp(250357);
                    bottomTabs.add(0, firstStartup);
                    bottomTabs.add(1, newsTab);
                    bottomTabs.add(2, galleryTab);
                    bottomTabs.add(3, dateTab);
                    bottomTabs.add(4, customTab);

                    createMoreTabsView();

                    // The menu is only rebuilt when there was no previous tab list or
                    // checkArrayLists reports a difference. Otherwise only the icon size and
                    // selection steps at the end run.
                    boolean tabsChanged = currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs);
                    if(tabsChanged)
                    {
                        ///Ändern der Tabs
                        currentBottomTabs = bottomTabs;
                        customBottomNavigationView = new CustomBottomNavigationView(SlitteActivity.this, currentBottomTabs);

                        rlBottomNavigationView.addView(customBottomNavigationView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) SlitteActivity.this.getResources()
                                .getDimension(R.dimen.bottom_navigation_height)));

                        int maxItemCount = bottomNavigationView.getMaxItemCount();
                        // If the menu still has room, items are added. Once it is full, the
                        // existing items are kept and only their badges and checked state are
                        // refreshed.
                        if(bottomNavigationView.getMenu().size() < maxItemCount)
                        {
                            if(bottomTabs != null && bottomTabs.size() > 0)
                            {
                                // i counts only the items actually added, not the list entries
                                // walked. It is used as the menu order and as the child index in
                                // the menu view, so position i in the menu and child i in
                                // BottomNavigationMenuView refer to the same item.
                                int i = 0;
                                for(Tab item : bottomTabs)
                                {
                                    // At most four tapp items are added (i from 0 to 3), whichever
                                    // list entries are skipped. Null tabs, EXCLUSIVE view-mode
                                    // tabs and IDs already in the menu are passed over, so the
                                    // fifth list entry can still take a slot when an earlier one
                                    // is skipped.
                                    if(i <= 3 && item != null && item.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && bottomNavigationView.getMenu().size() < maxItemCount && (bottomNavigationView.getMenu().findItem(item.getTappID()) == null))
                                    {
                                        Bitmap tsb;
                                        // Tabs without an icon fall back to "fa-plus".
                                        String defaultIconId = item.getIcon() != null ? item.getIcon() : "fa-plus";
                                        // The first item gets no title and is drawn with
                                        // iconAsBitmap's flag set to true. All other items get
                                        // their tab text as the title.
                                        if(i == 0)
                                        {
                                            tsb = iconAsBitmap(defaultIconId, true);
                                            BitmapDrawable bd = new BitmapDrawable(getResources(), tsb);
                                            bottomNavigationView.getMenu().add(0, item.getTappID(), i, null)
                                                    .setIcon(bd)
                                                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }
                                        else
                                        {
                                            tsb = iconAsBitmap(defaultIconId, false);
                                            BitmapDrawable bd = new BitmapDrawable(getResources(), tsb);
                                            bottomNavigationView.getMenu().add(0, item.getTappID(), i, item.getText())
                                                    .setIcon(bd)
                                                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }

                                        MenuItem menuItem = bottomNavigationView.getMenu().findItem(item.getTappID());

                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                        if(itemView != null)
                                        {
                                            TabManager.getINSTANCE().getTapp(item.getTappID());
                                            // A badge is shown only for a suffix of type 1 with
                                            // non-empty text. In every other case any existing
                                            // rlBadge is removed.
                                            if(item.getSuffix() == null || item.getSuffix().getText() == null || TextUtils.isEmpty(item.getSuffix().getText().getValue()) || item.getSuffix().getType() != 1)
                                            {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }
                                            else
                                            {
                                                View badgeView = itemView.findViewById(R.id.rlBadge);
                                                // The badge view is inflated once per item view and
                                                // reused on later refreshes.
                                                if(badgeView == null)
                                                {
                                                    badgeView = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badgeView);
                                                }
                                                TextView badgeTextView = badgeView.findViewById(R.id.badge);
                                                badgeTextView.setText(item.getSuffix().getText().getValue());
                                                badgeTextView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // The menu item's condensed title holds the tapp ID as a
                                        // decimal string. Every later lookup (badge refresh,
                                        // checked state, icon swaps) finds an item's tapp by
                                        // parsing this back with Integer.parseInt, so it must stay
                                        // numeric for tapp items.
                                        menuItem.setTitleCondensed(String.valueOf(item.getTappID()));
                                        final String iconUrl = item.getIconUrl();
                                        final String iconBase64 = item.getIconBase64();
                                        final int newPos = i;
                                        // A Base64 icon takes priority over an icon URL. With
                                        // neither, the stock font icon set above stays visible,
                                        // and any overlay from an earlier icon swap is hidden.
                                        if(isBase64(iconBase64))
                                        {
                                            // The swap is posted 100 ms later through a Handler on
                                            // this thread's looper, which is the UI thread here,
                                            // rather than applied inline. newPos is captured
                                            // because i keeps changing after the post.
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemBase64(iconBase64, newPos);
                                                }
                                            }, 100);
                                        }
                                        else if(URLUtil.isValidUrl(iconUrl))
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setBottomMenuItemUrl(iconUrl, newPos);
                                                }
                                            }, 100);
                                        }
                                        else
                                        {
                                            resetBottomMenuItemIcon(i);
                                        }
                                        i++;
                                    }
                                }
                                // The More entry always goes in last, with ID 4 and order 4. Other
                                // code identifies it by index 4, or as the last menu item.
                                bottomNavigationView.getMenu().add(0,4,4,getString(R.string.STR_BOTTOM_NAV_MORE))
                                        .setIcon(R.drawable.ic_more_horiz_white_48dp)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                // The catch covers the case where no item view exists at index 4,
                                // for example when fewer than four tapp items were added.
                                try
                                {
                                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
                                    itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            if(bottomTabs != null && bottomTabs.size() > 0)
                            {
                                for(Tab item : bottomTabs)
                                {
                                    for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                                    {
                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                        // Child 4 is the More entry. It never shows a badge.
                                        if(i == 4)
                                        {
                                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        }
                                        else
                                        {
                                            MenuItem item2 = bottomNavigationView.getMenu()
                                                    .getItem(i);
                                            if(itemView != null && item2 != null && item2.getTitleCondensed() != null)
                                            {
                                                // The menu item is matched to the tab through the
                                                // tapp ID stored in its condensed title.
                                                if(item.getTappID() == Integer.parseInt(item2.getTitleCondensed()
                                                        .toString()))
                                                {
                                                    if(item.getSuffix() == null || item.getSuffix().getText() == null || TextUtils.isEmpty(item.getSuffix().getText()
                                                            .getValue()) || item.getSuffix().getType() != 1)
                                                    {
                                                        itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                                    }
                                                    else
                                                    {
                                                        View badgeView = itemView.findViewById(R.id.rlBadge);
                                                        if(badgeView == null)
                                                        {
                                                            badgeView = LayoutInflater.from(SlitteActivity.this)
                                                                    .inflate(R.layout.badge_layout, itemView, false);
                                                            itemView.addView(badgeView);
                                                        }
                                                        TextView badgeTextView = badgeView.findViewById(R.id.badge);
                                                        badgeTextView.setText(item.getSuffix()
                                                                .getText()
                                                                .getValue());
                                                        badgeTextView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The checked state is restored to the last entry of lastTapps,
                                // but only if that tapp has a menu item. setGroupCheckable with
                                // exclusive=true leaves at most one item checked.
                                if(lastTapps.size() > 0)
                                {
                                    int tappId = lastTapps.get(lastTapps.size() - 1);
                                    for(int i = 0; i < bottomNavigationView.getMenu()
                                            .size(); i++)
                                    {
                                        MenuItem item = bottomNavigationView.getMenu().getItem(i);
                                        if(item.getTitleCondensed() != null && tappId == Integer.parseInt(item.getTitleCondensed()
                                                .toString()))
                                        {
                                            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                            item.setChecked(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Shift mode is removed again after any change to the menu.
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    if(TabManager.getINSTANCE().getTapp(currentTappId) == null)
                    {
                        SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                    }

                    // These run on every call, whether or not the tabs changed, so the highlight
                    // follows the current tapp.
                    changeTabIconSize(0);
                    setSelectedTabItem(currentTappId);
                    setBottomViewSelectedItem(0, getResources().getColor(R.color.chayn_app_main_color2));
                }
            }
        });
    }

    /**
     * Accepts only standard Base64: characters from A–Z, a–z, 0–9, + and /, total length a
     * multiple of 4, and '=' padding only at the end. Null, empty, URL-safe or line-wrapped input
     * returns false. For example "QUJD" matches and "QUJ" does not.
     */
    private static boolean isBase64(String str)
    {
        return str != null && !TextUtils.isEmpty(str) && str.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    }

    /**
     * id is a position in the menu view, not a tapp ID. Glide loads with the application context.
     * The bitmap is applied only if the load succeeds; nothing happens on failure.
     */
    private void setBottomMenuItemUrl(final String iconUrl, final int id)
    {
        if(URLUtil.isValidUrl(iconUrl))
        {
            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(iconUrl)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            changeBottomMenuItemIcon(id, resource);
                        }
                    });

        }
    }

    /**
     * id is a menu-view position. Decode errors are caught and logged. If the bytes are not an
     * image, decodeByteArray returns null, and that null is passed on as the icon.
     */
    private void setBottomMenuItemBase64(final String iconBase64, final int id)
    {
        try
        {
            byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            changeBottomMenuItemIcon(id, decodedByte);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stock icon by hiding the item's first child and showing an inflated rlMenuItem
     * overlay with the same layout params. The overlay is created once per item view and reused,
     * and resetBottomMenuItemIcon undoes this. Runs on the UI thread, and errors such as a missing
     * view at newPos are caught and logged.
     */
    private void changeBottomMenuItemIcon(final int newPos, final Bitmap resource)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ViewGroup viewById = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if(viewById != null)
                    {
                        BottomNavigationItemView newView = (BottomNavigationItemView) viewById.getChildAt(newPos);
                        ImageView childAt = (ImageView) newView.getChildAt(0);
                        ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                        childAt.setVisibility(View.GONE);
                        View subMenuItem = newView.findViewById(R.id.rlMenuItem);
                        if(subMenuItem == null)
                        {
                            subMenuItem = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.bottom_menuitem_layout, newView, false);
                            subMenuItem.setLayoutParams(layoutParams);
                            newView.addView(subMenuItem);
                        }
                        subMenuItem.setVisibility(View.VISIBLE);
                        ImageView menuItemIcon = subMenuItem.findViewById(R.id.menuItemIcon);
                        menuItemIcon.setImageBitmap(resource);

                        // Shift mode removal is applied again after the item view has changed.
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reverse of changeBottomMenuItemIcon(int, Bitmap): the stock icon is shown again and the
     * overlay is hidden if present.
     */
    private void resetBottomMenuItemIcon(final int newPos)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ViewGroup viewById = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if(viewById != null)
                    {
                        BottomNavigationItemView newView = (BottomNavigationItemView) viewById.getChildAt(newPos);
                        ImageView childAt = (ImageView) newView.getChildAt(0);
                        childAt.getLayoutParams();
                        childAt.setVisibility(View.VISIBLE);
                        View subMenuItem = newView.findViewById(R.id.rlMenuItem);
                        if(subMenuItem != null)
                        {
                            subMenuItem.setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Re-applies the custom icon for a tapp already in the bottom tabs. Tapps not in bottomTabs
     * (matched with contains) are ignored. Items whose condensed title does not parse as a number
     * throw and are skipped by the catch. The method stops after the first match.
     */
    public void checkBottomNavTab(Tab tapp)
    {
        if(bottomTabs == null || !bottomTabs.contains(tapp))
        {
            return;
        }
        for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
        {
            MenuItem item = bottomNavigationView.getMenu().getItem(i);
            try
            {
                if(Integer.parseInt(item.getTitleCondensed()
                        .toString()) == tapp.getTappID())
                {
                    final String iconUrl = tapp.getIconUrl();
                    final String iconBase64 = tapp.getIconBase64();
                    final int newPos = i;
                    if(isBase64(iconBase64))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setBottomMenuItemBase64(iconBase64, newPos);
                            }
                        }, 100);
                    }
                    else if(URLUtil.isValidUrl(iconUrl))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setBottomMenuItemUrl(iconUrl, newPos);
                            }
                        }, 100);
                    }
                    else
                    {
                        resetBottomMenuItemIcon(i);
                    }

                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * tappId here is a tapp ID, unlike the position used by the Bitmap overload. In the myChayns
     * app the custom navigation view handles the change. Otherwise the first menu item with that
     * ID gets the font icon, and the badges are refreshed afterwards.
     */
    public void changeBottomMenuItemIcon(int tappId, String icon)
    {
        if(SlitteApp.isMyChaynsApp())
        {
            if(customBottomNavigationView != null)
            {
                customBottomNavigationView.setTabIcon(tappId, icon);
            }
        }
        else
        {
            if(bottomNavigationView != null && bottomNavigationView.getMenu().size() >= 1)
            {
                for(int i = 0; i < bottomNavigationView.getMenu().size(); i++)
                {
                    MenuItem item = bottomNavigationView.getMenu().getItem(i);
                    try
                    {
                        if(Integer.parseInt(item.getTitleCondensed().toString()) == tappId)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Bitmap tsb = iconAsBitmap(icon, false);
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), tsb);
                                    item.setIcon(bd);

                                    setBottomTabBadges();
                                }
                            });
                            return;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setBottomTabBadges()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(SlitteApp.isMyChaynsApp())
                {
                    if(customBottomNavigationView != null)
                    {
                        customBottomNavigationView.updateTabs();
                    }
                }

                TabManager.getINSTANCE().getTabGroups();
                // The loop stops before the last menu item, which is the More entry once the menu
                // has been built.
                for(int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++)
                {
                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                    MenuItem item2 = bottomNavigationView.getMenu().getItem(i);
                    // In the myChayns app, index 4 is skipped.
                    if(SlitteApp.isMyChaynsApp() && i == 4)
                    {
                        continue;
                    }
                    if(itemView != null && item2 != null && item2.getTitleCondensed() != null)
                    {
                        Tab tabById = TabManager.getINSTANCE().getTapp(Integer.parseInt(item2.getTitleCondensed()
                                .toString()));

                        // The tab is looked up again by the stored ID. An unknown tapp or a suffix
                        // that does not qualify removes the badge.
                        if(tabById == null || tabById.getSuffix() == null || tabById.getSuffix().getText() == null || TextUtils.isEmpty(tabById.getSuffix()
                                .getText()
                                .getValue()) || tabById.getSuffix()
                                .getType() != 1)
                        {
                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                        }
                        else
                        {
                            View badgeView = itemView.findViewById(R.id.rlBadge);
                            if(badgeView == null)
                            {
                                badgeView = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badgeView);
                            }
                            TextView badgeTextView = badgeView.findViewById(R.id.badge);
                            badgeTextView.setText(tabById.getSuffix().getText().getValue());
                            badgeTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
            }
        });
    }
}
