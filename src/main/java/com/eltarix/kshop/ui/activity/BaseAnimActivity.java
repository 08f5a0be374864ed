package com.eltarix.kshop.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;

import java.util.Collection;

/**
 * The base of the oldest line's screens that animate in and out: the screen's show animators run
 * once it is laid out, its hide animators on finish, which ends the screen when they are done.
 */
public abstract class BaseAnimActivity extends BaseActivity {
    private boolean hiding;

    protected abstract Collection<Animator> createShowAnimators();

    protected abstract Collection<Animator> createHideAnimators();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AnimatorSet show = new AnimatorSet();
            show.playTogether(createShowAnimators());
            show.start();
        }
    }

    @Override
    public void finish() {
        if (hiding) {
            return;
        }
        hiding = true;
        AnimatorSet hide = new AnimatorSet();
        hide.playTogether(createHideAnimators());
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BaseAnimActivity.super.finish();
            }
        });
        hide.start();
    }
}
