/*
 * Runs the launch sequence as an ordered list of steps: a permission notice, a splash screen, a
 * server alert, a push-permission prompt and a service guide. The activity is the StateCallback
 * its fragments report to, and it forwards each callback to the step at stateIndex. When a step
 * succeeds, advanceState is posted: it detaches that step and attaches the next, or opens the home
 * screen after the last. Any failure posts a finish. Steps share state through AppPreferences: the
 * splash step marks the notice as shown and sets the first-launch flag that gates the alarm and
 * guide steps.
 */
package com.eltarix.kshop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.KShopHomeActivity;
import com.eltarix.kshop.R;
import com.eltarix.kshop.core.AppPreferences;
import com.eltarix.kshop.core.IntroInitializer;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.common.network.response.AlertBean;
import com.eltarix.kshop.common.network.response.IntroResponse;
import com.eltarix.kshop.ui.state.StateCallback;
import com.eltarix.kshop.ui.state.alert.AlertDialogHelper;
import com.eltarix.kshop.ui.fragment.IntroSlideFragment;
import com.eltarix.kshop.ui.fragment.PermissionFragment;
import com.eltarix.kshop.ui.fragment.SplashFragment;
import com.eltarix.kshop.ui.fragment.StepFragment;

import java.util.ArrayList;

public class KShopIntroActivity extends BaseActivity implements StateCallback {

    // One step of the intro flow; steps run in order until all succeed or one fails
    abstract class IntroState implements StateCallback {
        public abstract void onAttach();

        /**
         * By default a step does not consume back presses, so onBackPressed falls through to the
         * activity's default behavior.
         */
        public boolean handleBackPressed() {
            return false;
        }

        public void onDetach() {

        }

        @Override
        public void onAction() {

        }

        /**
         * Steps that succeed synchronously inside onAttach also land here; the move to the next
         * step is still deferred by the post in advanceState.
         */
        @Override
        public void onSucceed() {
            advanceState();
        }

        /**
         * Ends the whole intro: there is no retry and no skip to the next step.
         */
        @Override
        public void onFailed() {
            onStateFailed();
        }
    }

    /**
     * Callbacks from fragments are forwarded to the current step. After the last step stateIndex
     * equals states.size(), and a late callback has no step to go to.
     */
    @Override
    public void onAction() {
        if (stateIndex < states.size())
        states.get(stateIndex).onAction();
    }

    @Override
    public void onSucceed() {
        if (stateIndex < states.size())
        states.get(stateIndex).onSucceed();
    }

    @Override
    public void onFailed() {
        if (stateIndex < states.size())
        states.get(stateIndex).onFailed();
    }

    private View containerView;
    private ArrayList<IntroState> states;
    /**
     * Index of the current step in states. It runs from 0 to states.size(), and the last value
     * means the flow has ended.
     */
    private int stateIndex;



    /**
     * Deferring the switch with post lets the calling callback return before the next step
     * attaches. Trace on a repeat launch: the permission step succeeds at once, and the posted
     * runnable detaches step 0, moves to 1 and attaches SplashState. After step 4 succeeds the
     * index reaches 5, and home is opened instead.
     */
    public void advanceState() {
        containerView.post(new Runnable() {
            @Override
            public void run() {
                states.get(stateIndex).onDetach();
                ++stateIndex;
                if (stateIndex >= states.size()) {
                    AppLog.d("KShopIntroActivity", "done");
                    finishToHome();
                    return;
                }

                AppLog.d("KShopIntroActivity", "onSucceedState");
                states.get(stateIndex).onAttach();
            }
        });
    }

    /**
     * Posted like advanceState, so the finish happens after the failing callback returns; no later
     * step is attached.
     */
    public void onStateFailed() {
        containerView.post(new Runnable() {
            @Override
            public void run() {
                AppLog.d("KShopIntroActivity", "onFailedState");

                finish();
            }
        });
    }

    /**
     * Reached only from advanceState, once every step has succeeded.
     */
    private void finishToHome() {
        Intent intent = new Intent(this, KShopHomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected MenuType getMenuType() {
        return MenuType.NONE;
    }

    @Override
    protected boolean isDefaultBehaviorEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Once all steps are done, or when the current step declines the press, the default back
        // behavior runs; otherwise the step's fragment has consumed it.
        if (stateIndex >= states.size() || !states.get(stateIndex).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A plain FrameLayout with the fragment_container id hosts every step's fragment
        // transactions, and its post queue orders the step changes.
        containerView = new FrameLayout(this);
        containerView.setId(R.id.fragment_container);
        setContentView(containerView);

        IntroInitializer initializer = new IntroInitializer();
        initializer.initialize(this);

        // Order matters: SplashState sets the preference flags that PermissionNoticeState checks
        // on later launches and that AlarmState and ServiceGuideState read later in this run.
        states = new ArrayList<>();
        states.add(new PermissionNoticeState());
        states.add(new SplashState());
        states.add(new AlertState());
        states.add(new AlarmState());
        states.add(new ServiceGuideState());

        stateIndex = 0;
        // Only the first step is attached here; every later one is attached by advanceState.
        states.get(stateIndex).onAttach();
    }

    public class PermissionNoticeState extends IntroState {
        StepFragment fragment;

        private void showPermissionNotice() {
            // On a repeat launch the notice is skipped and the step succeeds straight away without
            // creating a fragment, so fragment stays null.
            if (!AppPreferences.getInstance().isPermissionNoticeShown()) {
                fragment = PermissionFragment.newInstance("");
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, 0, 0, 0)
                        .replace(R.id.fragment_container, fragment)
                        .commit();

            } else {
                onSucceed();
            }
        }

        @Override
        public void onAttach() {
            AppLog.d("KShopIntroActivity", "PermissionNoticeState onAttach");
            showPermissionNotice();
        }

        @Override
        public boolean handleBackPressed() {
            // A step passed over shows no fragment.
            return fragment != null && fragment.handleBackPressed();
        }

        @Override
        public void onAction() {
            if (fragment != null)
            fragment.performAction();
        }

        @Override
        public void onFailed() {
            super.onFailed();
        }
    }

    public class SplashState extends IntroState {
        StepFragment fragment;

        public SplashState() {
        }

        @Override
        public void onAttach() {
            AppLog.d("KShopIntroActivity", "SplashState onAttach");
            // The fragment is set here, before this step can receive any forwarded callback, which
            // is why onAction needs no null check.
            fragment = SplashFragment.newInstance(2000L);

            // On the first run the permission fragment from the previous step is still in the
            // container, so the splash is added over it and both flags are set. Later runs replace
            // the container's contents instead.
            if (!AppPreferences.getInstance().isPermissionNoticeShown()) {
                AppPreferences.getInstance().setPermissionNoticeShown(true);
                AppPreferences.getInstance().setFirstLaunch(true);

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, 0, 0, 0)
                        .add(R.id.fragment_container, fragment)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, 0, 0, 0)
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        }

        @Override
        public void onAction() {
            fragment.performAction();
        }

        /**
         * A failure during splash shows a non-cancelable dialog. Its button and its cancel
         * listener both call IntroState.onFailed through SplashState.super, which ends the flow
         * without re-entering this override.
         */
        @Override
        public void onFailed() {
            new AlertDialog.Builder(KShopIntroActivity.this)
                    .setTitle(R.string.alert_dialog_title)
                    .setMessage(R.string.first_network_error_message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SplashState.super.onFailed();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SplashState.super.onFailed();
                        }
                    })
                    .show();
        }
    }

    public class AlertState extends IntroState implements AlertDialogHelper.Callback {

        @Override
        public void onAttach() {
            AppLog.d("KShopIntroActivity", "AlertState onAttach");

            // The intro response is read when this step attaches. Without a response the flow
            // fails; with no alert in its data the flow moves on; otherwise the dialog helper
            // reports back through onProceed or onAbort.
            final IntroResponse response = AppSettings.getIntroResponse(KShopIntroActivity.this);
            if (response == null) {
                onFailed();
                return;
            }

            final AlertBean alert = response.data.alert;
            if (alert == null) {
                onSucceed();
            } else {
                new AlertDialogHelper(KShopIntroActivity.this, this).show(alert);
            }
        }

        @Override
        public void onProceed() {
            onSucceed();
        }

        @Override
        public void onAbort() {
            onFailed();
        }
    }

    public class AlarmState extends IntroState {

        /**
         * All three outcomes advance the flow. Allow turns push on, while deny and cancel both
         * turn it off; each saves the choice in preferences and passes it to
         * IntentUtils.updatePushSetting.
         */
        private void showAlarmDialog() {
            new AlertDialog.Builder(KShopIntroActivity.this)
                    .setTitle(R.string.alert_dialog_kshop_title)
                    .setMessage(R.string.alert_push_alarm_notification_message)
                    .setPositiveButton(R.string.alert_dialog_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().setPushEnabled(true);
                            IntentUtils.updatePushSetting(KShopIntroActivity.this, true);
                            onSucceed();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_do_not_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().setPushEnabled(false);
                            IntentUtils.updatePushSetting(KShopIntroActivity.this, false);
                            onSucceed();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AppPreferences.getInstance().setPushEnabled(false);
                            IntentUtils.updatePushSetting(KShopIntroActivity.this, false);
                            onSucceed();
                        }
                    })
                    .show();
        }

        @Override
        public void onAttach() {
            AppLog.d("KShopIntroActivity", "AlarmState onAttach");
            // The prompt is shown only when the first-launch flag is set; otherwise the step
            // succeeds at once.
            if (AppPreferences.getInstance().isFirstLaunch()) {
                showAlarmDialog();
            } else {
                onSucceed();
            }
        }
    }

    public class ServiceGuideState extends IntroState {

        StepFragment fragment;

        public ServiceGuideState() {
        }

        private void showServiceGuide() {
            // The guide pages are these four drawables in this order. They slide in from the right
            // and are added over whatever the container already holds.
            fragment = IntroSlideFragment.newInstance(R.drawable.c_01,
                    R.drawable.c_02,
                    R.drawable.c_03,
                    R.drawable.c_04);

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, 0, 0, 0)
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

        @Override
        public void onAttach() {
            AppLog.d("KShopIntroActivity", "ServiceGuideState onAttach");

            // As in AlarmState, the guide is shown only on first launch. When it is skipped,
            // fragment stays null, so back falls to the default and actions are ignored.
            if (AppPreferences.getInstance().isFirstLaunch()) {
                showServiceGuide();
            } else {
                onSucceed();
            }
        }

        @Override
        public boolean handleBackPressed() {
            // A step passed over shows no fragment.
            return fragment != null && fragment.handleBackPressed();
        }

        @Override
        public void onAction() {
            if (fragment != null)
            fragment.performAction();
        }
    }
}
