/*
 * Shows a full-screen, swipeable gallery of images from a URL list passed in the intent, opening
 * at a chosen index. newIntent writes the "url" list and "index" into the intent, and onCreate
 * sets the layout and runs ExtrasInjector to fill the @BridgeField fields before initViews reads
 * them. A FragmentStatePagerAdapter builds a PhotoPageFragment per URL, and each fragment gets its
 * URL through the same extras mechanism and loads it with Glide into a zoomable PhotoView. With
 * more than one image, an IndicatorView follows the pager and each lamp cross-fades two images.
 * Drag-to-dismiss comes from the base class through the overridden hooks.
 */
package com.eltarix.kshop.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;
import com.bumptech.glide.Glide;
import com.eltarix.kshop.R;
import com.eltarix.kshop.common.extra.BridgeField;
import com.eltarix.kshop.common.extra.ExtrasInjector;
import com.eltarix.kshop.common.extra.IntentExtras;
import com.eltarix.kshop.common.util.DisplayUtils;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.ui.view.DragDismissLayout;
import com.eltarix.kshop.ui.view.IndicatorView;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseDismissActivity {

    /**
     * Stays 0 until ExtrasInjector fills it from the "index" extra in onCreate.
     */
    @BridgeField("index")
    private int startIndex;

    /**
     * Filled from the "url" extra; if it stays null, getImageCount treats that as zero images.
     */
    @BridgeField("url")
    private ArrayList<String> imageUrls;

    private ViewPager viewPager;
    private IndicatorView indicatorView;

    public static Intent newIntent(Context context, ArrayList<String> urls, int startIndex) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        IntentExtras.from(intent)
                .put("url", urls)
                .put("index", startIndex)
                .apply();
        return intent;
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);
        // With one image or none, the indicator is hidden and is not wired to the pager below, so
        // no lamps are built.
        if (getImageCount() > 1) {
            indicatorView.setLampBuilder(new PhotoLampBuilder());
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        View closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second tap while the activity is already finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        // The adapter is set first because setupWithViewPager and setCurrentItem both act on the
        // pager's adapter, and ViewPager ignores setCurrentItem without one.
        viewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
        if (getImageCount() > 1) {
            indicatorView.setupWithViewPager(viewPager);
        }

        // Page 0 is the pager's default, so only a positive index needs a move; e.g. index 2 with
        // three URLs opens on the last image.
        if (startIndex > 0) {
            viewPager.setCurrentItem(startIndex);
        }
    }

    private int getImageCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    protected void setDimBackground(View decorView) {
        decorView.setBackgroundResource(R.color.dim_black_70);
    }

    @Override
    protected void configureDragLayout(DragDismissLayout dragLayout) {
        dragLayout.setBackgroundResource(R.color.white);
        dragLayout.setDragDismissFraction(0.3f);
        dragLayout.setDragDismissAlpha(0.5f);
        dragLayout.setDragDirection(3);
    }

    @Override
    protected int getDismissDistance() {
        // The dismiss distance is the screen height minus the status bar; e.g. a 1920-high screen
        // with a 72-high status bar gives 1848.
        return DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview_layout);
        // Injection runs after setContentView and before initViews, because initViews reads
        // imageUrls and startIndex.
        ExtrasInjector.inject(this);
        initViews();
    }

    /**
     * An inner, non-static class, so it can call the activity's getSystemService to get an
     * inflater for each lamp.
     */
    class PhotoLampBuilder extends IndicatorView.LampBuilder {
        @Override
        public IndicatorView.LampHolderBase createLamp(ViewGroup parent, int position) {
            return createLampHolder(parent, position);
        }

        public LampHolder createLampHolder(ViewGroup parent, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied here.
            View view = layoutInflater.inflate(R.layout.view_common_lamp_item, null);
            return new LampHolder(view);
        }
    }

    /**
     * Each lamp stacks a selected and an unselected image and cross-fades between them. It starts
     * with only the unselected image visible.
     */
    class LampHolder extends IndicatorView.LampHolderBase {
        ImageView unselectedImage, selectedImage;
        ObjectAnimator selectedAnimator, unselectedAnimator;

        LampHolder(View itemView) {
            super(itemView);
            unselectedImage = (ImageView) itemView.findViewById(R.id.iv_unselected);
            selectedImage = (ImageView) itemView.findViewById(R.id.iv_selected);
            selectedImage.setAlpha(0.f);
            unselectedImage.setAlpha(1.0f);
        }

        @Override
        public void onSelected() {
            // Alphas are reset to the start state and any running fades are cancelled first, so a
            // fast swipe cannot leave two animators on the same view. Over 250 ms, the selected
            // image then fades from 0 to 1 while the unselected one fades from 1 to 0.
            selectedImage.setAlpha(0.f);
            unselectedImage.setAlpha(1.0f);
            if (selectedAnimator != null) {
                selectedAnimator.cancel();
            }
            if (unselectedAnimator != null) {
                unselectedAnimator.cancel();
            }
            selectedAnimator = ObjectAnimator.ofFloat(selectedImage, "alpha", 0.0f, 1.0f);
            selectedAnimator.setDuration(250);
            selectedAnimator.start();
            unselectedAnimator = ObjectAnimator.ofFloat(unselectedImage, "alpha", 1.0f, 0.0f);
            unselectedAnimator.setDuration(250);
            unselectedAnimator.start();
        }

        @Override
        public void onUnselected() {
            // The reverse of onSelected: it snaps to fully selected, then fades back to the
            // unselected image over the same 250 ms.
            selectedImage.setAlpha(1.0F);
            unselectedImage.setAlpha(0.0F);
            if (selectedAnimator != null) {
                selectedAnimator.cancel();
            }
            if (unselectedAnimator != null) {
                unselectedAnimator.cancel();
            }
            selectedAnimator = ObjectAnimator.ofFloat(selectedImage, "alpha", 1.0f, 0.0f);
            selectedAnimator.setDuration(250);
            selectedAnimator.start();
            unselectedAnimator = ObjectAnimator.ofFloat(unselectedImage, "alpha", 0.0f, 1.0f);
            unselectedAnimator.setDuration(250);
            unselectedAnimator.start();
        }
    }

    /**
     * Static, so the fragment manager can recreate it. Its URL is set through IntentExtras in
     * newInstance and read back by ExtrasInjector in onCreate.
     */
    public static class PhotoPageFragment extends Fragment {

        @BridgeField("url")
        private String imageUrl;

        public static Fragment newInstance(String url) {
            PhotoPageFragment fragment = new PhotoPageFragment();
            IntentExtras.from(fragment)
                    .put("url", url)
                    .apply();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ExtrasInjector.inject(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code rather than inflated, so container is not used. With a
            // null URL, only the white background shows.
            PhotoView photoView = new PhotoView(getContext());
            int color = ContextCompat.getColor(getContext(), R.color.white);
            photoView.setBackgroundColor(color);
            if (imageUrl != null) {
                Glide.with(getContext()).load(imageUrl).into(photoView);
            }
            return photoView;
        }

    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each URL goes through IntentUtils.toUrl before it reaches the fragment.
            // FragmentStatePagerAdapter can call this again for a page it destroyed earlier.
            return PhotoPageFragment.newInstance(IntentUtils.toUrl(imageUrls.get(position)));
        }

        @Override
        public int getCount() {
            // Shares getImageCount with initViews, so a null list gives an empty pager rather than
            // an exception.
            return getImageCount();
        }
    }

}
