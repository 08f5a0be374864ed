/*
 * Shows a swipeable guide in which each image resource given to newInstance becomes one
 * center-cropped page of a ViewPager. A row of GuideIndicator dots is kept in step by the
 * page-change listener. The start button shows only on the last page, and both start and skip
 * report onAction to the hosting StateCallback. When the host calls performAction, the fragment
 * reports onSucceed. Back moves one page to the left; on the first page it leaves the key to the
 * host.
 */
package com.eltarix.kshop.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltarix.kshop.R;
import com.eltarix.kshop.ui.intro.GuideIndicator;

/**
 * The service guide: its images as pages with an indicator; start (on the last page) or skip ends
 * it, and back goes to the page before.
 */
public class IntroSlideFragment extends StepFragment {
    private ViewPager pager;

    /**
     * The image IDs travel in the arguments bundle, so a recreated fragment gets them again. An
     * empty call gives a guide with no pages and a hidden start button.
     */
    public static IntroSlideFragment newInstance(int... imageIds) {
        IntroSlideFragment fragment = new IntroSlideFragment();
        Bundle args = new Bundle();
        args.putIntArray("images", imageIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int[] images = requireArguments().getIntArray("images");
        View view = inflater.inflate(R.layout.fragment_intro_slide, container, false);
        final View start = view.findViewById(R.id.btn_guide_start);
        final LinearLayout indicators = view.findViewById(R.id.ll_guide_indicator);
        for (int i = 0; i < images.length; i++) {
            GuideIndicator indicator = new GuideIndicator(requireContext());
            // Only dot 0 starts selected, which matches the pager's first page, since
            // onPageSelected does not fire for that page.
            indicator.select(i == 0);
            indicators.addView(indicator);
        }
        pager = view.findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(images[position]);
                // The adapter must add the page to the container itself; destroyItem removes that
                // same view.
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicators.getChildCount(); i++) {
                    ((GuideIndicator) indicators.getChildAt(i)).select(i == position);
                }
                // With 4 images, only position 3 shows start.
                start.setVisibility(position == images.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // The page listener never fires for the initial page, so a guide of one image must show
        // start here.
        start.setVisibility(images.length == 1 ? View.VISIBLE : View.GONE);
        start.setOnClickListener(v -> getStateCallback().onAction());
        view.findViewById(R.id.btn_guide_skip).setOnClickListener(v -> getStateCallback().onAction());
        return view;
    }

    @Override
    public boolean handleBackPressed() {
        // pager is null before onCreateView has run; returning false then leaves back to the host.
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        }
        return false;
    }

    @Override
    public void performAction() {
        getStateCallback().onSucceed();
    }
}
