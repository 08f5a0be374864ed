/*
 * Hosts the app's main screen: a looping, swipeable pager of web pages built from the gnb menu
 * list in the stored UI response, with a toolbar, a side drawer and a broadcast receiver for
 * session events. Login, logout, cookie-update and withdrawal broadcasts go to responseLogin or
 * responseLogout, which update push auth, refresh the session, clear the web cache, rebuild the
 * pages, redraw the cart badge and persist cookies. Pages are found through the adapter's
 * per-position cache, and scripts are pushed into PausableContent pages on pause, resume, tab
 * change and auth changes. onCreate must set initialTabIndex before initViews. The receiver lives
 * from onCreate to onDestroy.
 */
package com.eltarix.kshop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.eltarix.kshop.manager.AuthUtils;
import com.eltarix.kshop.core.AppPreferences;
import com.eltarix.kshop.core.MainUrls;
import com.eltarix.kshop.manager.CartTracker;
import com.eltarix.kshop.core.PushAuthManager;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.common.network.response.CustomerBean;
import com.eltarix.kshop.common.network.response.IntroResponse;
import com.eltarix.kshop.common.network.response.MenuBean;
import com.eltarix.kshop.common.network.response.PopupBean;
import com.eltarix.kshop.common.network.response.UiResponse;
import com.eltarix.kshop.ui.listener.PausableContent;
import com.eltarix.kshop.ui.listener.SwipeListener;
import com.eltarix.kshop.ui.listener.TopBarListener;
import com.eltarix.kshop.ui.activity.BaseActivity;
import com.eltarix.kshop.ui.activity.BaseWebActivity;
import com.eltarix.kshop.ui.activity.KShopAppPopupActivity;
import com.eltarix.kshop.ui.fragment.MenuBarFragment;
import com.eltarix.kshop.ui.fragment.ScrollAwareFragment;
import com.eltarix.kshop.ui.component.WebViewFragment;
import com.eltarix.kshop.ui.component.InfiniteViewPager;
import com.eltarix.kshop.ui.view.TopActionToolBarView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for app bar offsets, drawer events, top bar, swipe and menu bar clicks,
 * so each of these callbacks works on the shared pager and adapter fields.
 */
public class KShopHomeActivity extends BaseWebActivity implements AppBarLayout.OnOffsetChangedListener, DrawerLayout.DrawerListener, TopBarListener, SwipeListener, MenuBarFragment.OnMenuBarClickListener {

    private AppBarLayout appBarLayout;
    private TopActionToolBarView toolbarView;
    private TabLayout tabLayout;
    private InfiniteViewPager viewPager;

    /**
     * Read from the TAB_INDEX extra in onCreate, with 1 as the default, and applied as the last
     * step of initViews.
     */
    private int initialTabIndex;

    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later.
     */
    private boolean backPressedOnce = false;

    /**
     * True while an AuthChecker request is in flight; checkAuthIfNeeded does nothing while it is
     * set, and both the success and failure callbacks clear it.
     */
    private AtomicBoolean authUpdating = new AtomicBoolean(false);

    /**
     * Created in initViews, so every method that reads the page cache must run after that call.
     */
    private TabPagerAdapter tabAdapter;
    /**
     * Kept so onDestroy can unregister the same toggle instance that initViews registered.
     */
    private DrawerLayout.DrawerListener drawerToggle;
    /**
     * Registered in registerActionReceiver and set to null after unregistering in onDestroy, which
     * keeps the unregister from running twice.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored rather than switched on.
            if (intent == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.eltarix.kshop.action.LOGIN_RESULT": {
                    AppLog.d("KShopHomeActivity", "ACTION_LOGIN_RESULT");
                    // Only the exact string "Y" in the param extra means go home; a missing extra
                    // or "y" gives false.
                    boolean goHomeYn = "Y".equals(intent.getStringExtra("param"));
                    Intent target = intent.getParcelableExtra("TARGET_INTENT");
                    // A login result counts as an auth change, so the member id, session and all
                    // pages are refreshed before any navigation.
                    responseLogin(goHomeYn, true, target);
                    break;
                }
                case "com.eltarix.kshop.action.LOGOUT_RESULT": {
                    AppLog.d("KShopHomeActivity", "ACTION_LOGOUT_RESULT");
                    boolean goHomeYn = "Y".equals(intent.getStringExtra("param"));
                    // App-side logout: isWeb is false, so responseLogout runs the logout script in
                    // the current page.
                    responseLogout(goHomeYn, false, false);
                    break;
                }
                case "com.eltarix.kshop.action.LOGOUT_RESULT_FROM_WEB": {
                    boolean goHomeYn = "Y".equals(intent.getStringExtra("param"));
                    // Logout reported by the web: isWeb is true, so responseLogout skips the
                    // logout script.
                    responseLogout(goHomeYn, true, false);
                    break;
                }
                case "com.eltarix.kshop.action.UPDATE_COOKIE_RESULT": {
                    Intent target = intent.getParcelableExtra("TARGET_INTENT");
                    AppLog.info("KShopHomeActivity", "ACTION_UPDATE_COOKIE_RESULT");
                    // A cookie update is handled as a login that never goes home; only a
                    // TARGET_INTENT, if present, is opened.
                    responseLogin(false, true, target);
                    break;
                }
                case "com.eltarix.kshop.action.WITHDRAWAL_RESULT": {
                    AppLog.d("KShopHomeActivity", "ACTION_WITHDRAWAL_RESULT");
                    // Withdrawal neither navigates home nor runs the logout script.
                    responseLogout(false, false, true);
                    break;
                }
                case "com.eltarix.kshop.action.CART_BADGE_UPDATE": {
                    // The count arrives as a string, is parsed with Integer.valueOf and stored on
                    // the customer object from AppSettings; the badge is redrawn only when a
                    // customer exists.
                    String count = intent.getStringExtra("param");
                    CustomerBean customerBean = AppSettings.getCustomer(KShopHomeActivity.this);
                    if (customerBean != null) {
                        customerBean.cartCount = Integer.valueOf(count);
                        updateCartBadge();
                    }
                    break;
                }
                case "com.eltarix.kshop.action.FAV_BADGE_UPDATE": {
                    String count = intent.getStringExtra("param");
                    CustomerBean customerBean = AppSettings.getCustomer(KShopHomeActivity.this);
                    if (customerBean != null) {
                        // Only the stored wish count changes; no toolbar badge is redrawn on this
                        // path.
                        customerBean.wishCount = Integer.valueOf(count);
                    }
                    break;
                }
                case Intent.ACTION_SCREEN_ON: {
                    AppLog.info("CheckAuth", "ACTION_SCREEN_ON");
                    // Turning the screen on runs the same auth check as onResume.
                    checkAuthIfNeeded();
                    break;
                }
                // Screen-off is in the filter but leads to no action.
                case Intent.ACTION_SCREEN_OFF:
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches toolbar clicks by view id; ids not listed are ignored.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_top_menu: {
                    openDrawer();
                    break;
                }
                case R.id.ib_logo: {
                    onHomeClicked();
                    break;
                }
                case R.id.ib_top_search: {

                    // The search URL gets "&app=1", which joins an existing query string, while
                    // the cart URL below starts one with "?app=1".
                    String url = AppSettings.getUiResponse(KShopHomeActivity.this).data.url.search + "&app=1";
                    IntentUtils.Navigator.openUrl(KShopHomeActivity.this, url, "search", false, false);
                    break;
                }
                case R.id.ib_top_cart: {

                    String url = AppSettings.getUiResponse(KShopHomeActivity.this).data.url.cart+"?app=1";
                    IntentUtils.Navigator.openUrl(KShopHomeActivity.this, url, "cart", false, false);
                    // The cart list event is tracked after the cart page has been opened.
                    CartTracker.getInstance().trackEvent("cartlist");
                    break;
                }
            }
        }
    };

    /**
     * Returns false when the intro response has no popup entries, or when the stored hidden time
     * falls on today's calendar day; a hidden time of 0 or less never suppresses the popup.
     */
    private boolean shouldShowPopup() {

        IntroResponse introResponse = AppSettings.getIntroResponse(this);
        if (introResponse == null || introResponse.data == null
                || introResponse.data.popup == null
                || introResponse.data.popup.isEmpty()) {
            return false;
        }

        // the popup is not shown again on the day it was last shown
        long expiresTime = AppPreferences.getInstance().getPopupHiddenTime();
        if (expiresTime > 0) {
            // Days are compared as yyyyMMdd strings in the default time zone, so a popup hidden at
            // 23:59 one day shows again from 00:00 the next.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
            Date sysDate = new Date();
            String expiresDate = formatDate.format(new Date(expiresTime));
            String currentDate = formatDate.format(sysDate);

            if (expiresDate.equals(currentDate))
                return false;
        }

        return true;
    }

    private void showPopup() {
        int delay = getResources().getInteger(R.integer.animation_duration);
        // The popup activity starts after the animation-duration delay, and the popup list is read
        // again when the runnable runs.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Two parallel lists: index i in both comes from the same PopupBean, so image and
                // link stay paired.
                ArrayList<String> imgUrls = new ArrayList<>();
                ArrayList<String> linkUrls = new ArrayList<>();
                for (PopupBean popupBean : AppSettings.getIntroResponse(KShopHomeActivity.this).data.popup) {
                    imgUrls.add(popupBean.imgUrl);
                    linkUrls.add(popupBean.linkUrl);
                }
                startActivity(KShopAppPopupActivity.newIntent(KShopHomeActivity.this, linkUrls, imgUrls));
            }
        }, delay);
    }

    /**
     * Shows 0 when logged out or when no customer is stored, otherwise the stored cart count.
     */
    private void updateCartBadge() {
        int count = 0;
        if (AppSettings.isLoggedIn(this)) {
            CustomerBean customerBean = AppSettings.getCustomer(this);
            if (customerBean != null) {
                count = customerBean.cartCount;
            }
        }
        toolbarView.setCartCount(count);
    }

    /**
     * Clears the web cache before notifyDataSetChanged; since getItemPosition returns
     * POSITION_NONE, every page is dropped and built again through getTabItem.
     */
    private void reloadAllTabs() {
        AppLog.info("KShopHomeActivity", "reloadAllTab");
        WebCacheManager.getInstance().clear();
        tabAdapter.notifyDataSetChanged();
    }

    private void notifyPauseContent() {
        AppLog.d("KShopHomeActivity", "notifyPauseContent");
        // Walks indexes 0 to getPageCount()-1; positions with no page yet give null and are
        // skipped by the instanceof check.
        for (int i = 0; i < tabAdapter.getPageCount(); i++) {
            Fragment fragment = tabAdapter.getCachedItem(i);

            if (fragment instanceof PausableContent) {
                AppLog.d("KShopHomeActivity", String.format(" - fragment index : %d", i));
                ((PausableContent) fragment).runScript(MainUrls.getReloadScript());
            }
        }
    }

    /**
     * Auth-change steps come first, then navigation, then the badge, then cookie persistence.
     */
    private void responseLogin(boolean goHomeYn, boolean isChangeAuth, Intent target) {
        AppLog.info("KShopHomeActivity", "responseLogin goHomeYn : " + goHomeYn + ", isChangeAuth : " + isChangeAuth);

        if (isChangeAuth) {
            CustomerBean customerBean = AppSettings.getCustomer(this);
            if (customerBean == null) {
                AppLog.e("KShopHomeActivity", "customerBean is null");
            } else {
                // The member id goes to push auth before the session is refreshed; a null customer
                // is only logged and the refresh and reload still run.
                PushAuthManager.getInstance().setMemberId(customerBean.memId);
            }
            refreshSession();
            reloadAllTabs();
        }

        // Going home takes priority; the target intent is opened only when goHomeYn is false.
        if (goHomeYn) {
            IntentUtils.Navigator.goHome(this);
        } else if (target != null) {
            IntentUtils.Navigator.openIntent(this, target);
        }
        updateCartBadge();

        // Below API 21 cookies are synced through CookieSyncManager, from 21 on
        // CookieManager.flush writes them out.
        if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    private void responseLogout(boolean goHomeYn, boolean isWeb, boolean isWithdrawall) {

        AppLog.info("KShopHomeActivity", String.format("responseLogout goHomeYn : %b, isWeb : %b, isWithdrawall : %b", goHomeYn, isWeb, isWithdrawall));

        // Push auth is cleared first for every logout source, including withdrawal.
        PushAuthManager.getInstance().clearAuth();

        // The logout script runs only for app-side logout, and only in the current page, before
        // reloadAllTabs rebuilds the pages.
        if (!isWeb && !isWithdrawall) {
            Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
            if (fragment instanceof PausableContent) {
                AppLog.info("KShopHomeActivity", "responseLogout Call logout Javascript !!");
                ((PausableContent) fragment).runScript(MainUrls.getLogoutScript());
            }
        }

        // Unlike login, navigation here happens before the session refresh, badge update and
        // reload.
        if (goHomeYn) {
            IntentUtils.Navigator.goHome(this);
        }
        refreshSession();
        updateCartBadge();
        reloadAllTabs();

        if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.eltarix.kshop.action.LOGIN_RESULT");
        filter.addAction("com.eltarix.kshop.action.LOGOUT_RESULT");
        filter.addAction("com.eltarix.kshop.action.LOGOUT_RESULT_FROM_WEB");
        filter.addAction("com.eltarix.kshop.action.UPDATE_COOKIE_RESULT");
        filter.addAction("com.eltarix.kshop.action.WITHDRAWAL_RESULT");
        filter.addAction("com.eltarix.kshop.action.CART_BADGE_UPDATE");
        filter.addAction("com.eltarix.kshop.action.FAV_BADGE_UPDATE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered as not exported, so broadcasts sent by other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // a second back press within two seconds leaves the screen
    private void handleBackPress() {
        // A second press inside the window falls through to the default back handling.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, R.string.guide_back_end, Toast.LENGTH_SHORT).show();
            // Resets the flag after 2000 ms, so a press after that window only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbarView = (TopActionToolBarView) findViewById(R.id.topActionToolBarView);
        setToolbar(toolbarView);
        toolbarView.setOnClickListener(toolbarClickListener);
        // The badge is drawn from stored data before the pager exists.
        updateCartBadge();

        // Uses the drawerLayout inherited from the base activity; both the toggle and this
        // activity are registered as drawer listeners and unregistered in onDestroy.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbarView,
                R.string.app_name, R.string.app_name);
        registerDrawerListener(drawerToggle);
        registerDrawerListener(this);


        //setup tabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (InfiniteViewPager) findViewById(R.id.viewPager);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Infinite mode lets the pager wrap past the last tab; PageChangeListener maps positions
        // back with a modulo.
        tabAdapter.setInfinite(true);
        viewPager.setAdapter(tabAdapter);
        // The listener starts at position 1, the same default tab that initialTabIndex falls back
        // to.
        viewPager.addOnPageChangeListener(new PageChangeListener(1));
        viewPager.linkTabLayout(tabLayout);

        // Over-scroll on the tab strip is switched on only when the over_scroll_tab resource is
        // true.
        if (getResources().getBoolean(R.bool.over_scroll_tab)) {
            OverScrollDecoratorHelper.setUpOverScroll(tabLayout);
        }

        // The starting tab is set last, once the adapter and tab link are in place.
        viewPager.setCurrentItem(initialTabIndex);
    }

    /**
     * Runs at most one of three mutually exclusive branches: logged in and due for update, not
     * logged in, or logged in with no update due.
     */
    private void checkAuthIfNeeded() {
        if (!authUpdating.get()) {

            //web session validation check
            boolean isResult = AuthUtils.isSessionValid();

            refreshSession();

            boolean isLogin = AppSettings.isLoggedIn(this);
            boolean isNeedUpdate = AuthUtils.isNeedUpdate();

            AppLog.info("CheckAuth", String.format("updateIfNeeded. isLogin : %b, isNeedUpdate : %b, isResult : %b", isLogin, isNeedUpdate, isResult));

            // Logged in and due for update: the flag is set before the asynchronous check so a
            // screen-on during it does nothing.
            if (isLogin && isNeedUpdate) {
                authUpdating.set(true);
                IntentUtils.AuthChecker.check(this, new IntentUtils.AuthChecker.Callback() {

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSuccess() {

                        String mc = AppPreferences.getInstance().getMemberCode();
                        String cs = AppPreferences.getInstance().getCookieSession();
                        long expires = AppPreferences.getInstance().getExpires();

                        AppLog.info("CheckAuth", String.format("updateIfNeeded onSuccess. mc : %s", TextUtils.isEmpty(mc) ? "empty" : "***"));
                        AppLog.info("CheckAuth", String.format("updateIfNeeded onSuccess. cs : %s", TextUtils.isEmpty(cs) ? "empty" : "***"));
                        AppLog.info("CheckAuth", String.format("updateIfNeeded onSuccess. expires : %d, expires date : %s", expires, AuthUtils.formatExpires(expires)));

                        // Having both a member code and a cookie session lets the current page log
                        // in by script; if either is empty, all pages are rebuilt instead.
                        if (!TextUtils.isEmpty(mc) && !TextUtils.isEmpty(cs)) {
                            Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
                            if (fragment instanceof PausableContent) {
                                ((PausableContent) fragment).runScript(MainUrls.getLoginScript());
                            }
                        } else {
                            reloadAllTabs();
                        }
                        updateCartBadge();
                        // The flag is cleared only after the badge update, at the end of the
                        // success path.
                        authUpdating.set(false);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the flag is cleared and every page is rebuilt.
                        authUpdating.set(false);
                        reloadAllTabs();
                    }
                });
            }
            // Not logged in but the web session is valid: a session is saved and every page
            // reloaded.
            if (!isLogin && isResult) {
                AuthUtils.saveSession("mc", "cs", "expires");
                reloadAllTabs();
            }
            // Logged in, web session not valid and no update due: only the current page gets the
            // login script.
            if (isLogin && !isResult && !isNeedUpdate) {
                Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
                if (fragment instanceof PausableContent) {
                    ((PausableContent) fragment).runScript(MainUrls.getLoginScript());
                }
            }

        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Do nothing
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Passes the app bar offset to the current page when it tracks scrolling; the listener is
        // attached only between onResume and onPause.
        Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
        if (fragment instanceof ScrollAwareFragment) {
            ((ScrollAwareFragment) fragment).setScrollOffset(verticalOffset);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Do nothing
    }

    /**
     * Remembers the last selected tab index so the page being left and the page being entered can
     * each get a script.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        int position;

        PageChangeListener(int position) {
            this.position = position;
        }

        // maps the infinite pager position onto a real tab index
        int wrapPosition(int position) {
            // Example: with 5 tabs, pager position 7 maps to tab 2.
            return position % tabAdapter.getPageCount();
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Every page change turns swiping back on, undoing any setSwipeable(false) from a
            // page.
            viewPager.setSwipeable(true);

            // The page being left gets the reload script before position moves on.
            Fragment fragment = tabAdapter.getCachedItem(position);
            if (fragment instanceof PausableContent) {
                ((PausableContent) fragment).runScript(MainUrls.getReloadScript());
            }

            position = wrapPosition(i);
            // The newly selected page gets the tab script built from its wrapped index.
            fragment = tabAdapter.getCachedItem(position);
            if (fragment instanceof PausableContent) {
                ((PausableContent) fragment).runScript(MainUrls.getTabScript(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    protected BaseActivity.MenuType getMenuType() {
        return BaseActivity.MenuType.HOME;
    }

    //////////////////////////////////////////////////////
    // Override MenuBarFragment.OnMenuBarClickListener
    //////////////////////////////////////////////////////
    @Override
    public void onSearchClicked() {
        openSearch();
    }

    @Override
    public void onCartClicked() {
        openCart();
    }

    @Override
    public boolean isSwipeable() {
        return viewPager.isSwipeable();
    }

    /**
     * Index 1 is treated as the home tab: it is selected and, when its page exists, told it was
     * chosen as home.
     */
    @Override
    public void onHomeClicked() {
        viewPager.setCurrentItem(1);
        Fragment fragment = tabAdapter.getCachedItem(1);
        if (fragment instanceof PausableContent) {
            ((PausableContent) fragment).onHomeSelected();
        }
    }

    @Override
    public void onCategoryClicked() {
        openDrawer();
    }

    @Override
    public void onMyPageClicked() {
        // The my-page URL gets "?app=1" and is opened with the "my" label.
        String url = AppSettings.getUiResponse(this).data.url.myPage +"?app=1";
        IntentUtils.Navigator.openUrl(this, url, "my");
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then pops the fragment back stack, and only then uses the
        // double-press exit.
        if (isDrawerOpen())
          closeDrawer();
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kshop_home);

        // Cookies are accepted and the web cache cleared before any page is built; the cart
        // tracker is reset before it starts.
        CookieManager.getInstance().setAcceptCookie(true);
        WebCacheManager.getInstance().clear();

        CartTracker.getInstance().reset();
        CartTracker.getInstance().start();

        // Push auth is set up before the receiver is registered, since the response handlers use
        // its instance.
        PushAuthManager.init(this);
        IntentUtils.init(this, 0);

        registerActionReceiver();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing TAB_INDEX extra also gives tab 1.
            initialTabIndex = intent.getIntExtra("TAB_INDEX", 1);
            AppLog.d("KShopHomeActivity", "tab초기에서 확인");
        } else {
            initialTabIndex = 1;
        }

        // Needs initialTabIndex already set, because initViews selects that tab.
        initViews();

        if(Build.VERSION.SDK_INT < 21) {
            // Below API 21 the sync manager instance is created here for the later sync, startSync
            // and stopSync calls.
            CookieSyncManager.createInstance(this);
        }

        if (intent != null) {
            Intent target = intent.getParcelableExtra("TARGET_INTENT");
            if (target != null) {
                // Starting the target intent returns early, so the popup is not shown on that
                // launch.
                startActivity(target);
                return;
            }
        }

        if (shouldShowPopup()) {
            showPopup();
        }
    }

    @Override
    protected void onDestroy() {
        WebCacheManager.getInstance().clear();

        CartTracker.getInstance().stop();

        unregisterDrawerListener(drawerToggle);
        unregisterDrawerListener(this);

        // Unregisters once and then drops the reference, so the receiver cannot be unregistered
        // twice.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        super.onDestroy();
        // Push auth is released after the base activity's own teardown.
        PushAuthManager.getInstance().release();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Do nothing
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer sends the same script to the pages as pausing the activity does.
        notifyPauseContent();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // -1 means no tab was requested; a request to tab 1 goes through onHomeClicked so the
            // home page is notified.
            int tabIndex = intent.getIntExtra("TAB_INDEX", -1);
            String callbackfunc = null;
            if (intent.getStringExtra("CALL_BACK") != null)
                callbackfunc = intent.getStringExtra("CALL_BACK");
            AppLog.warn("KShopHomeActivity", "onNewIntent TabIndex : " + tabIndex);
            if (tabIndex != -1) {

                ArrayList<MenuBean> tabs = AppSettings.getUiResponse(this).data.gnb;
                // Indexes outside the gnb list are ignored without changing tabs.
                if (tabs != null && tabIndex >= 0 && tabIndex < tabs.size()) {
                    if (tabIndex == 1) {
                        onHomeClicked();
                    } else {
                        viewPager.setCurrentItem(tabIndex);
                    }
                }
            } else {
                // A target intent is looked at only when no tab index came with the intent.
                Intent target = intent.getParcelableExtra("TARGET_INTENT");
                if (target != null) {
                    startActivity(target);
                }
            }

            // The callback script goes to the current page every time, whether or not CALL_BACK
            // was present, in which case callbackfunc is null.
            Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
            if (fragment instanceof PausableContent)
            ((PausableContent) fragment).runScript(MainUrls.getCallbackScript(callbackfunc));


        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The offset listener is removed and the pages get the reload script; below API 21 cookie
        // syncing stops.
        appBarLayout.removeOnOffsetChangedListener(this);
        notifyPauseContent();

        if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The need-refresh flag is cleared first; on that resume only push auth's login state is
        // set, and the auth check and resume script are skipped.
        if (AppPreferences.getInstance().isNeedRefresh()) {

            AppPreferences.getInstance().setNeedRefresh(false);

            boolean goHomeYn = AppPreferences.getInstance().isGoHome();

            PushAuthManager.getInstance().setLoginState(goHomeYn);
        }
        else {
            if(Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().startSync();
            }
            // Otherwise the auth check runs and the current page gets the resume script.
            checkAuthIfNeeded();
    
            Fragment fragment = tabAdapter.getCachedItem(viewPager.getCurrentItem());
            if (fragment instanceof PausableContent) {
                ((PausableContent) fragment).runScript(MainUrls.getResumeScript());
            }
        }
        // The offset listener is added on both paths, pairing with its removal in onPause.
        appBarLayout.addOnOffsetChangedListener(this);

    }

    //////////////////////////////////////////////////////
    // Inner classes
    /////////////////////////////////////////////////////
    class TabPagerAdapter extends InfiniteViewPager.InfiniteAdapter {
        // the last page made for each tab
        private final android.util.SparseArray<Fragment> itemCache = new android.util.SparseArray<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for a position whose page has not been built yet.
         */
        Fragment getCachedItem(int position) {
            return itemCache.get(position);
        }

        @Override
        public Fragment getTabItem(int position) {
            // A new page is built on every call and replaces the cache entry for that position.
            Fragment fragment = createPage(position);
            itemCache.put(position, fragment);
            return fragment;
        }

        /**
         * Leaves the cache untouched, so a stale page can stay cached until getTabItem replaces
         * it.
         */
        @Override
        public void destroyItem(Fragment fragment) {
        }

        @Override
        public String getSubText(int position) {
            return "";
        }

        @Override
        public String getNew(int position) {
            return "N";
        }

        /**
         * Gives 0 when the UI response, its data or its gnb list is missing.
         */
        @Override
        public int getPageCount() {
            UiResponse res = AppSettings.getUiResponse(KShopHomeActivity.this);

            return (res == null || res.data == null || res.data.gnb == null) ? 0 : res.data.gnb.size();
        }

        /**
         * Returns null when the UI data is missing, the index is out of range or the entry is
         * null; the out-of-range exception is logged, not thrown.
         */
        public Fragment createPage(int position) {
            UiResponse res = AppSettings.getUiResponse(KShopHomeActivity.this);

            Fragment fragment = null;
            if (res != null && res.data != null && res.data.gnb != null) {
                try {
                    MenuBean tabBean = res.data.gnb.get(position);
                    if (tabBean != null) {
                        // Each page gets its index as a string and the entry's link URL.
                        fragment = WebViewFragment.newInstance(String.valueOf(position), tabBean.linkUrl);
                    }
                } catch (IndexOutOfBoundsException e) {
                    AppLog.e("KShopHomeActivity", "TabPagerAdapter getTabItem IndexOutOfBoundsException : " + position);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getTabTitle(int position) {
            // Uses the same null and range handling as createPage and gives a null title on any
            // miss.
            UiResponse res = AppSettings.getUiResponse(KShopHomeActivity.this);

            String title = null;
            if (res != null && res.data != null && res.data.gnb != null) {
                try {
                    MenuBean tabBean = res.data.gnb.get(position);
                    if (tabBean != null) {
                        title = tabBean.text;
                    }
                } catch (IndexOutOfBoundsException e) {
                    AppLog.e("KShopHomeActivity", "TabPagerAdapter getTabTitle IndexOutOfBoundsException : " + position);
                }
            }
            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as POSITION_NONE, which is what makes notifyDataSetChanged
            // rebuild all pages in reloadAllTabs.
            return POSITION_NONE;
        }

    }

    @Override
    public void setSwipeable(boolean swipeable) {
        // Pages can turn swiping off through this; the next page selection turns it back on.
        viewPager.setSwipeable(swipeable);
    }
}
