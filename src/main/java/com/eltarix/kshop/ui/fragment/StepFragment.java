package com.eltarix.kshop.ui.fragment;

import androidx.fragment.app.Fragment;

import com.eltarix.kshop.ui.state.StateCallback;

/**
 * A step of the intro shown as a fragment: it reports to its activity (a StateCallback), takes the
 * back key first and runs its action when the activity asks.
 */
public abstract class StepFragment extends Fragment {

    /** True when the step used the back key. */
    public boolean handleBackPressed() {
        return false;
    }

    public abstract void performAction();

    protected StateCallback getStateCallback() {
        return (StateCallback) requireActivity();
    }
}
