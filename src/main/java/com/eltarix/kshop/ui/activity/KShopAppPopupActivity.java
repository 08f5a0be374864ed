/*
 * Shows a popup that pages through banner images, each tied to its own link, over a background
 * that fades in and out. newIntent packs equal-length link and image lists into extras. onCreate
 * injects them into the annotated fields and closes at once if they are absent; otherwise it
 * builds the pager and a chain of dispatch rules. Tapping a page routes its link by scheme and
 * closes the popup. The two text buttons close it after a short delay, and one of them also
 * records the current time.
 */
package com.eltarix.kshop.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltarix.kshop.R;
import com.eltarix.kshop.core.AppPreferences;
import com.eltarix.kshop.common.extra.BridgeField;
import com.eltarix.kshop.common.extra.ExtrasInjector;
import com.eltarix.kshop.common.extra.IntentExtras;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.common.web.IntentDispatchHelper;
import com.eltarix.kshop.common.web.rule.BrowserRule;
import com.eltarix.kshop.common.web.rule.FileRule;
import com.eltarix.kshop.common.web.rule.KakaoPayRule;
import com.eltarix.kshop.common.web.rule.MailRule;
import com.eltarix.kshop.common.web.rule.MarketRule;
import com.eltarix.kshop.common.web.rule.PhoneRule;
import com.eltarix.kshop.common.web.rule.ShareRule;
import com.eltarix.kshop.ui.view.IndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class KShopAppPopupActivity extends BaseAnimActivity implements View.OnClickListener {
    private View backgroundView;

    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private View doNotShowTodayView;
    private View closeView;

    @BridgeField(value = "linkUrls")
    private ArrayList<String> linkUrls;

    @BridgeField(value = "imageUrls")
    private ArrayList<String> imageUrls;

    private IntentDispatchHelper actionChain;

    /**
     * Callers must pass non-null lists, since size() is called on both. For 3 links and 3 images
     * the extras are written. For 2 links and 3 images, or any empty list, nothing is written and
     * the counts are logged. The bare intent is still returned in that case, and onCreate then
     * closes it.
     */
    public static Intent newIntent(Context context, ArrayList<String> linkUrls, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, KShopAppPopupActivity.class);
        int linkCount = linkUrls.size();
        int imageCount = imageUrls.size();
        // Both lists must be non-empty and of the same length
        if (linkCount * imageCount != 0 && linkCount == imageCount) {
            IntentExtras.with(intent).put("linkUrls", linkUrls).put("imageUrls", imageUrls).apply();
        } else {
            AppLog.e("KShopAppPopupActivity",
                    "KShopAppPopupActivity getNewIntent array count is wrong");
            AppLog.e("KShopAppPopupActivity", " - linkUrls count : " + linkCount);
            AppLog.e("KShopAppPopupActivity", " - imageUrls count : " + imageCount);
        }
        return intent;
    }

    /**
     * Finishing is posted on the clicked view, delayed by the ripple_animation_delay integer
     * resource in milliseconds, so the press feedback can play before the activity closes.
     */
    private void finishWithDelay(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, getResources().getInteger(R.integer.ripple_animation_delay));
    }

    private void initViews() {
        backgroundView = findViewById(R.id.vg_background);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);

        // The adapter reads imageUrls and linkUrls, so it is set only after onCreate has injected
        // and null-checked them.
        viewPager.setAdapter(new PopupPagerAdapter());

        // With a single image the indicator is hidden; with two or more it is bound to the pager
        // and shown.
        if (imageUrls.size() > 1) {
            indicatorView.setupWithViewPager(viewPager);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        doNotShowTodayView = findViewById(R.id.tv_do_not_show_today);
        doNotShowTodayView.setOnClickListener(this);

        closeView = findViewById(R.id.tv_close);
        closeView.setOnClickListener(this);
    }

    @Override
    protected final Collection<Animator> createShowAnimators() {
        // Fades the background from transparent to opaque; createHideAnimators below animates the
        // same property in reverse.
        return Arrays.asList(
                ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f));
    }

    @Override
    protected final Collection<Animator> createHideAnimators() {
        return Arrays.asList(
                ObjectAnimator.ofFloat(backgroundView, "alpha", 1f, 0f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_do_not_show_today:
                // Only this button stores the current time in milliseconds as the popup-hidden
                // time; both buttons then close after the delay.
                AppPreferences.getInstance().setPopupHiddenTime(System.currentTimeMillis());
                finishWithDelay(v);
                break;
            case R.id.tv_close:
                finishWithDelay(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_popup_layout);

        // Injection must come before the null check below, because the two list fields are filled
        // only from the extras written by newIntent.
        ExtrasInjector.inject(this);
        // newIntent leaves both lists out when they are empty or of unequal length: nothing to show.
        if (imageUrls == null || linkUrls == null) {
            finish();
            return;
        }

        initViews();
        actionChain = new IntentDispatchHelper();

        // Rules are registered in this order on the helper that LinkClickListener uses for kshop
        // links.
        actionChain.addRule(new ShareRule(this))
                .addRule(new PhoneRule(this))
                .addRule(new MailRule(this))
                .addRule(new MarketRule(this))
                .addRule(new BrowserRule(this))
                .addRule(new KakaoPayRule(this))
                .addRule(new FileRule(this));

    }

    /**
     * Page count comes from imageUrls, and the equal-length check in newIntent keeps
     * linkUrls.get(position) in range for every page.
     */
    class PopupPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public PopupPagerAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key, so it can be cast back and
            // removed here.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching, then added by hand before the image and
            // click listener are set on it.
            View itemView = inflater.inflate(R.layout.view_app_popup_item, container, false);
            container.addView(itemView);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            Glide.with(KShopAppPopupActivity.this)
                    .load(imageUrls.get(position))
                    .into(imageView);

            itemView.setOnClickListener(new LinkClickListener(linkUrls.get(position)));

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }
    }

    // Opens web links in the browser and routes app-scheme links to the dispatch chain
    class LinkClickListener implements View.OnClickListener {
        private final Uri uri;

        LinkClickListener(String url) {
            // The URL is parsed once when the page is built, not on each tap.
            this.uri = Uri.parse(url);
        }

        @Override
        public void onClick(View v) {
            String scheme = uri.getScheme();
            // Strings with no scheme, such as a bare path, and any scheme other than the three
            // below are only logged. The popup stays open in those cases, since these branches
            // return before finish().
            if (scheme == null) {
                AppLog.w("KShopAppPopupActivity", "wrong scheme : " + uri.toString());
                return;
            }
            switch (scheme) {
                case "http":
                case "https":
                    // Web links go to IntentUtils.LinkOpener, and kshop links go to the rule chain
                    // built in onCreate with no WebView. Both then fall through to close the
                    // popup.
                    IntentUtils.LinkOpener.open(KShopAppPopupActivity.this, uri.toString(), "none", false, true);
                    break;
                case "kshop":
                    actionChain.dispatch(null, uri);
                    break;
                default:
                    AppLog.w("KShopAppPopupActivity", "wrong scheme : " + uri.toString());
                    return;
            }

            finish();
        }
    }
}
