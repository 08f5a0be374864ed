/*
 * Builds each web screen's frame. setContentView inflates the base layout, puts the screen's
 * layout in its content frame, sets the drawer lock from getMenuType, wires the action bar's
 * buttons and fills the drawer. The drawer refreshes its login row and cart count from AppSettings
 * each time it opens. refreshSession copies the kept member code and session into cookies for the
 * cookie URL. The drawer and toolbar methods use fields that only setContentView sets, so it must
 * run first.
 */
package com.eltarix.kshop.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.R;
import com.eltarix.kshop.common.network.response.CustomerBean;
import com.eltarix.kshop.common.network.response.LnbBean;
import com.eltarix.kshop.common.network.response.MenuBean;
import com.eltarix.kshop.common.network.response.UiResponse;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.core.AppPreferences;
import com.eltarix.kshop.ui.view.TileMenuView;
import com.eltarix.kshop.ui.view.TopActionToolBarView;

import config.AppConfig;

/**
 * The base of the oldest line's web screens: the screen's layout under an action bar (its own, or
 * the one the screen sets), in a drawer that holds the category menu (login, my page and cart
 * tiles, the ui data's categories). Only the home screen's drawer opens by a swipe.
 */
public class BaseWebActivity extends BaseActivity {
    protected DrawerLayout drawerLayout;
    /**
     * The action bar in use. It is the base's TopActionToolBarView until setToolbar swaps it.
     */
    private Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        // The base layout goes in first, so that the screen's layout can be inflated straight into
        // its content_frame.
        super.setContentView(R.layout.activity_base_web);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        drawerLayout = findViewById(R.id.drawerLayout);
        // Only the HOME menu type leaves the drawer open to a swipe. Every other type keeps it
        // locked closed, though openDrawer still opens it from code.
        drawerLayout.setDrawerLockMode(getMenuType() == MenuType.HOME
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Refreshes the login name and cart count on every opening, so a login or a cart change
        // made elsewhere shows without rebuilding the menu.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateDrawerMenu();
            }
        });
        TopActionToolBarView actionBar = findViewById(R.id.baseToolBar);
        // One listener routes the bar's clicks by the id of the view it is given. Any other id
        // does nothing.
        actionBar.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.ib_top_menu:
                    openDrawer();
                    break;
                case R.id.ib_logo:
                    IntentUtils.Navigator.startMain(this);
                    break;
                case R.id.ib_top_search:
                    openSearch();
                    break;
                case R.id.ib_top_cart:
                    openCart();
                    break;
            }
        });
        toolbar = actionBar;
        initDrawerMenu();
    }

    /** The screen's own action bar, in place of the base's. */
    protected void setToolbar(Toolbar toolbar) {
        // Hides the old bar only when a different one comes in. Passing the current bar again
        // leaves it visible.
        if (this.toolbar != toolbar) {
            this.toolbar.setVisibility(View.GONE);
            this.toolbar = toolbar;
        }
    }

    public void setActionBarHidden(boolean hidden) {
        toolbar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void registerDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerLayout.addDrawerListener(listener);
    }

    public void unregisterDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerLayout.removeDrawerListener(listener);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openCategoryMenu() {
        openDrawer();
    }

    public void openSearch() {
        // Adds app=1 after "&", whereas openCart and the my-page tile add it after "?".
        IntentUtils.Navigator.openUrl(this, AppSettings.getUiResponse(this).data.url.search + "&app=1", "search", false, false);
    }

    public void openCart() {
        IntentUtils.Navigator.openUrl(this, AppSettings.getUiResponse(this).data.url.cart + "?app=1", "cart", false, false);
    }

    /** Puts the kept login session into the web session, so the pages see the login. */
    protected void refreshSession() {
        // Does nothing when logged out, so any cookies set earlier stay in place.
        if (AppSettings.isLoggedIn(this)) {
            AppPreferences prefs = AppPreferences.getInstance();
            CookieManager cookies = CookieManager.getInstance();
            // Uses one setCookie call per cookie, member code first and then session, both for the
            // same cookie URL.
            cookies.setCookie(AppConfig.INSTANCE.getCookieUrl(), "mc=" + prefs.getMemberCode());
            cookies.setCookie(AppConfig.INSTANCE.getCookieUrl(), "cs=" + prefs.getCookieSession());
        }
    }

    private void initDrawerMenu() {
        UiResponse ui = AppSettings.getUiResponse(this);
        // Without ui data the drawer stays as the layout has it: no click handlers, no categories
        // and no first login-row update.
        if (ui == null || ui.data == null) {
            return;
        }
        final LnbBean lnb = ui.data.lnb;
        findViewById(R.id.tv_drawer_login).setOnClickListener(v -> {
            closeDrawer();
            IntentUtils.Navigator.openUrl(this, lnb.loginUrl, "login");
        });
        findViewById(R.id.tile_my_page).setOnClickListener(v -> {
            closeDrawer();
            IntentUtils.Navigator.openUrl(this, ui.data.url.myPage + "?app=1", "my");
        });
        findViewById(R.id.tile_cart).setOnClickListener(v -> {
            closeDrawer();
            openCart();
        });
        LinearLayout categories = findViewById(R.id.ll_drawer_category);
        // Each category becomes a row at least toPx(40) high, added in the list's order. A null
        // list adds no rows.
        if (lnb.category != null) {
            for (final MenuBean menu : lnb.category) {
                TextView item = new TextView(this);
                item.setText(menu.text);
                item.setMinHeight(IntentUtils.dimen.toPx(40));
                item.setOnClickListener(v -> {
                    closeDrawer();
                    IntentUtils.Navigator.openUrl(this, menu.linkUrl, "category");
                });
                categories.addView(item);
            }
        }
        // The first fill of the login row and cart tile, before the drawer is ever opened.
        updateDrawerMenu();
    }

    /** The login row (the customer's name once logged in) and the cart tile's count. */
    private void updateDrawerMenu() {
        // When logged out, or with no customer, the row shows the login string and the tile shows
        // 0. A logged-in customer with a null custName still shows the login string.
        CustomerBean customer = AppSettings.isLoggedIn(this) ? AppSettings.getCustomer(this) : null;
        ((TextView) findViewById(R.id.tv_drawer_login)).setText(customer != null && customer.custName != null
                ? customer.custName : getString(R.string.drawer_login));
        ((TileMenuView) findViewById(R.id.tile_cart)).setTileCount(customer != null ? customer.cartCount : 0);
    }
}
