/*
 * Hosts a bottom menu bar with three buttons and forwards each tap to the host activity, but only
 * when that activity implements OnMenuBarClickListener. onCreateView inflates the bar and
 * registers the fragment itself as the click listener on each button. onClick maps the clicked
 * view's id to the matching callback. The DefaultBehavior annotation names
 * QuickReturnFooterBehavior as the bar's CoordinatorLayout behavior.
 */
package com.eltarix.kshop.ui.fragment;

import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltarix.kshop.R;
import com.eltarix.kshop.ui.component.QuickReturnFooterBehavior;

@CoordinatorLayout.DefaultBehavior(QuickReturnFooterBehavior.class)
public class MenuBarFragment extends Fragment implements View.OnClickListener {

    public interface OnMenuBarClickListener {
        void onHomeClicked();
        void onCategoryClicked();
        void onMyPageClicked();
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // The activity is looked up on each click rather than stored. A detached fragment or a
        // host without the interface simply ignores the tap.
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
        View view = inflater.inflate(R.layout.view_menu_bar_layout, container, false);
        view.findViewById(R.id.ib_home).setOnClickListener(this);
        view.findViewById(R.id.ib_category).setOnClickListener(this);
        view.findViewById(R.id.ib_mypage).setOnClickListener(this);
        return view;
    }

}
