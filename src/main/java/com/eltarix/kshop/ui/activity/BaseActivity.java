package com.eltarix.kshop.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.eltarix.kshop.R;
import com.eltarix.kshop.ui.component.LoadingView;

/**
 * The base of the oldest line's screens: its menu (HOME for the home screen, else NONE), how it
 * comes in and goes out (FADE, HORIZONTAL from the right, VERTICAL from the bottom), and a loading
 * view over its content. A screen that turns the default behaviour off has no transitions.
 */
public class BaseActivity extends AppCompatActivity {

    public enum MenuType { NONE, HOME, FADE, HORIZONTAL, VERTICAL }

    private LoadingView loadingView;

    protected MenuType getMenuType() {
        return MenuType.NONE;
    }

    protected MenuType getTransitionType() {
        return MenuType.NONE;
    }

    protected boolean isDefaultBehaviorEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDefaultBehaviorEnabled()) {
            switch (getTransitionType()) {
                case FADE:
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case HORIZONTAL:
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                    break;
                case VERTICAL:
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isDefaultBehaviorEnabled()) {
            switch (getTransitionType()) {
                case FADE:
                    overridePendingTransition(R.anim.stay, R.anim.fade_out);
                    break;
                case HORIZONTAL:
                    overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                    break;
                case VERTICAL:
                    overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
                    break;
                default:
                    break;
            }
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.show(true);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.show(false);
        }
    }
}
