package com.eltarix.kshop.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.R;
import com.eltarix.kshop.common.network.response.IntroResponse;
import com.eltarix.kshop.common.util.IntentUtils;

/**
 * The splash: asks the server for the app's data (AppSettings) and shows the intro's splash image;
 * it succeeds once the data is in and the splash has shown for its time, and fails without data.
 */
public class SplashFragment extends StepFragment {
    private long startTime;

    public static SplashFragment newInstance(long durationMillis) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putLong("duration", durationMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        performAction();
    }

    /** Loads the data (again); the step's outcome follows. */
    @Override
    public void performAction() {
        startTime = SystemClock.uptimeMillis();
        AppSettings.load(success -> {
            if (!isAdded()) {
                return;
            }
            if (!success) {
                getStateCallback().onFailed();
                return;
            }
            IntroResponse intro = AppSettings.getIntroResponse(requireContext());
            if (intro.data.splash != null && !intro.data.splash.isEmpty()) {
                Glide.with(this).load(IntentUtils.toUrl(intro.data.splash.get(0).imgUrl))
                        .into((ImageView) requireView().findViewById(R.id.iv_splash));
            }
            long left = requireArguments().getLong("duration") - (SystemClock.uptimeMillis() - startTime);
            requireView().postDelayed(() -> {
                if (isAdded()) {
                    getStateCallback().onSucceed();
                }
            }, Math.max(0, left));
        });
    }
}
