package com.eltarix.kshop.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltarix.kshop.R;

/**
 * The first run's permission notice: what the app asks for; its button lets the intro go on.
 */
public class PermissionFragment extends StepFragment {

    /** message: the notice's text; empty gives the app's own. */
    public static PermissionFragment newInstance(String message) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_notice, container, false);
        String message = requireArguments().getString("message");
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.tv_permission_notice)).setText(message);
        }
        view.findViewById(R.id.btn_permission_confirm).setOnClickListener(v -> getStateCallback().onAction());
        return view;
    }

    @Override
    public void performAction() {
        getStateCallback().onSucceed();
    }
}
