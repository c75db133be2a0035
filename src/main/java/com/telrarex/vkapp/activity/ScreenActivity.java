package com.telrarex.vkapp.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.telrarex.common.config.AppConfig;
import com.telrarex.vkapp.AppResources;

/**
 * A screen that offers the feed actions in its menu: home, favourites, my likes, search, refresh,
 * profile and payment.
 */
public abstract class ScreenActivity extends BaseApiActivity {
    public static final int MENU_HOME = Menu.FIRST;
    public static final int MENU_FAVORITES = Menu.FIRST + 1;
    public static final int MENU_MY_LIKES = Menu.FIRST + 2;
    public static final int MENU_SEARCH = Menu.FIRST + 3;
    public static final int MENU_REFRESH = Menu.FIRST + 4;
    public static final int MENU_PROFILE = Menu.FIRST + 5;
    public static final int MENU_PAYMENT = Menu.FIRST + 6;

    protected AppConfig appConfig;

    /**
     * Subclasses look up their views and call this last.
     */
    protected void initViews() {
        invalidateOptionsMenu();
    }

    public abstract void showHomeFeed();

    public abstract void showFavorites();

    public abstract void showMyLikes();

    public abstract void showSearchDialog();

    public abstract void refreshPosts();

    public abstract void openProfile();

    public abstract void openPayment();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH, 0, AppResources.StringIds.menu_item_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_REFRESH, 1, AppResources.StringIds.menu_item_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_HOME, 2, AppResources.StringIds.menu_item_home);
        menu.add(Menu.NONE, MENU_FAVORITES, 3, AppResources.StringIds.menu_item_favorites);
        menu.add(Menu.NONE, MENU_MY_LIKES, 4, AppResources.StringIds.menu_item_my_likes);
        menu.add(Menu.NONE, MENU_PROFILE, 5, AppResources.StringIds.menu_item_profile);
        menu.add(Menu.NONE, MENU_PAYMENT, 6, AppResources.StringIds.menu_item_payment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HOME:
                showHomeFeed();
                return true;
            case MENU_FAVORITES:
                showFavorites();
                return true;
            case MENU_MY_LIKES:
                showMyLikes();
                return true;
            case MENU_SEARCH:
                showSearchDialog();
                return true;
            case MENU_REFRESH:
                refreshPosts();
                return true;
            case MENU_PROFILE:
                openProfile();
                return true;
            case MENU_PAYMENT:
                openPayment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
