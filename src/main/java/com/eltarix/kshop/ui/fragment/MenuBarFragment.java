package com.eltarix.kshop.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.b.m;
import android.support.v4.b.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltarix.kshop.R;
import com.eltarix.kshop.common.behavior.QuickReturnFooterBehavior;

@CoordinatorLayout.b_2(a = QuickReturnFooterBehavior.class)
public class MenuBarFragment extends m implements View.OnClickListener {

    /**
     * The host activity implements this to receive menu bar taps.
     */
    public interface OnMenuBarClickListener {
        void onHomeClicked();
        void onCategoryClicked();
        void onMyPageClicked();
    }

    @Override
    public void onClick(View v) {
        // Taps are forwarded only when the host activity implements OnMenuBarClickListener.
        // Otherwise they are ignored, as are view ids not listed here.
        n activity = getActivity();
        if (activity instanceof OnMenuBarClickListener) {
            OnMenuBarClickListener listener = (OnMenuBarClickListener) activity;
            switch (v.getId()) {
                case R.id.ib_home:
                    listener.onHomeClicked();
                    break;
                case R.id.ib_category:
                    listener.onCategoryClicked();
                    break;
                case R.id.ib_mypage:
                    listener.onMyPageClicked();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the container attaches it later.
        View view = inflater.inflate(R.layout.view_menu_bar_layout, container, false);
        view.findViewById(R.id.ib_home).setOnClickListener(this);
        view.findViewById(R.id.ib_category).setOnClickListener(this);
        view.findViewById(R.id.ib_mypage).setOnClickListener(this);
        return view;
    }

}
