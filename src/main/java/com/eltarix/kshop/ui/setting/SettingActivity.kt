/*
 * Runs the settings screen: it shows the login state and version information and keeps a set of
 * switches in step with stored preferences, runtime permissions and push registration. Each switch
 * gets a touch listener that acts on the press before the switch flips. That listener may show a
 * dialog and consume the touch, or let the flip happen so the checked-change listener can act on
 * the new state. Permission results come back through applyPermissionState, which writes the
 * preference and sets the switch to match. Auth updates come from AuthObservable. The screen
 * registers for them in onCreate and unregisters in onDestroy.
 */
package com.eltarix.kshop.ui.setting

import analytics.AnalyticsHelper
import analytics.GaCategory
import analytics.GaEvent
import analytics.GaEventLabel
import analytics.GaScreen
import app.AppRestarter
import observer.AuthObservable
import util.InsetHelper
import extensions.areNotificationEnabled
import extensions.getOrCompletion
import extensions.pop
import extensions.push
import extensions.showAlert
import extensions.showSingleAlert
import extensions.startActivity
import extensions.toDateFormat
import databinding.ActivitySettingBinding

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton

import androidx.core.app.ActivityCompat

import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.BiometricUtil
import com.eltarix.kshop.core.DeviceIdProvider
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity

import java.util.Observable
import java.util.Observer

/**
 * Works as a java.util.Observer so that AuthObservable can push auth results into update().
 */
class SettingActivity : BaseActivity(), Observer, AgreeSyncInterface {
    /**
     * Counts taps on the version label in a debuggable build. It goes back to zero after the tenth
     * tap and on every pause, so all ten taps must happen while the screen stays in front.
     */
    var tokenClickCount: Int = 0
    private lateinit var binding: ActivitySettingBinding

    /**
     * When it receives a message whose what is 10, it sets checkedChangeListener on the marketing
     * push switch again. It does nothing else and ignores any other message.
     */
    private val handler : Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 10) {
                binding.switchMarketingPush!!.setOnCheckedChangeListener(checkedChangeListener)
            }
        }
    }

    /**
     * One listener is shared by every switch. onSwitchTouch reads the view id to decide what each
     * press does.
     */
    private val touchListener = View.OnTouchListener { v, event -> onSwitchTouch(v, event) }
    /**
     * One checked-change listener is shared by every switch. It fires only when a switch's checked
     * state actually changes, and handleSwitchChange branches on the button id.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        handleSwitchChange(
            buttonView,
            isChecked
        )
    }

    /**
     * performClick toggles the marketing push switch without going through onSwitchTouch. The
     * toggle still fires checkedChangeListener, so handleSwitchChange sends the new value through
     * DeviceIdProvider.setPush.
     */
    override fun callAgree() {
        binding.switchMarketingPush!!.performClick()
    }

    /**
     * Expects data to be a map of strings with "name" and "result" keys; the cast fails on
     * anything else. Only the "UPDATE_AUTH" name is handled.
     */
    override fun update(observable: Observable?, data: Any?) {
        @Suppress("UNCHECKED_CAST")
        val dataMap = data as Map<String, String>

        if("UPDATE_AUTH" == dataMap["name"]) {
            // The auto login switch has no checked-change listener, so this method is where it
            // follows the stored value. The analytics event is sent only when the switch actually
            // had to change.
            val checked = binding.switchAutologin!!.isChecked
            if (checked != AppPreferences.getInstance().isAutoLoginEnable) {
                binding.switchAutologin!!.isChecked = AppPreferences.getInstance().isAutoLoginEnable;
                sendPermissionGaEvent(GaCategory.AUTO_LOGIN, AppPreferences.getInstance().isAutoLoginEnable)
            }

            // Of the non-200 results, only "403" leads anywhere. It logs out and starts the intent
            // from HomeActivity.logout; any other failure leaves the screen as it is.
            if (dataMap["result"] != "200") {
                if (dataMap["result"] == "403") {

                    AppRestarter.logout(this)
                    val intent : Intent = HomeActivity.logout(this)
                    HomeActivity.loginFlag = false
                    startActivity(intent)
                    return
                }
            }
        }
    }

    override fun onBackPressed() {
        pop()
    }

    /**
     * Matches the addObserver in onCreate, so the observable does not keep calling into a
     * destroyed activity.
     */
    override fun onDestroy() {
        AuthObservable.getInstance().deleteObserver(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Resets the hidden token counter, so leaving the screen throws away any taps made so far.
        this.tokenClickCount = 0
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions or results array means the request produced no answer, so
        // PermissionHelper is not called.
        if (permissions.isEmpty() || grantResults.isEmpty()) {
            return
        } else {
            PermissionHelper.permissionResult(this, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.sendGAScreenView(GaScreen.SETTING)
        // Reads the system notification setting each time the screen resumes. A change made in the
        // system settings is therefore shown when the user returns.
        this.binding.switchNoti?.isChecked = areNotificationEnabled()

        // Restarts the app instead of going on with this screen whenever HomeActivity reports doze
        // mode.
        if(HomeActivity.isDozeMode()){
            AppRestarter.restartApp(this)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Registration happens before the start check below, so the observer is added even on the
        // path that restarts the app.
        AuthObservable.getInstance().addObserver(this)

        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The views are only set up when HomeActivity or PresentActivity reports as started;
        // otherwise the app restarts. The binding is still inflated on both paths, so onResume can
        // read it.
        if (HomeActivity.isStart() || PresentActivity.isStart()) {
            InsetHelper.setupInset(binding.settingLayout)
            refreshLoginState()
            binding.back.setOnClickListener { view ->  onBackClick(view)}

            binding.loginButton.let {
                it.setOnClickListener { view -> onLoginButtonClick(it, view) }
            }

            binding.switchMarketingPush.let {
                it.isChecked = AppPreferences.getInstance().isMktPushEnable
                // Stores the marketing push value shown when the screen opens as the user's last
                // choice. handleSwitchChange later updates this snapshot after every push attempt.
                AppPreferences.getInstance().userLastMktPushEnable = AppPreferences.getInstance().isMktPushEnable
                it.setOnTouchListener(touchListener)
                // The checked value is set before the listener is attached, so filling in the
                // stored state does not count as a user change. The same order holds for every
                // switch below.
                it.setOnCheckedChangeListener(checkedChangeListener)
            }

            // The notification switch has a touch listener but no checked-change listener. Its
            // checked state comes only from onResume, and any flip that the touch lets through is
            // not acted on here.
            binding.switchNoti!!.setOnTouchListener(touchListener)

            binding.switchPhoto.let {
                it.isChecked = AppPreferences.getInstance().isPermissionStorage
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }
            binding.switchCamera!!.let {
                it.isChecked = AppPreferences.getInstance().isPermissionCamera
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }
            binding.switchPhone!!.let {
                it.isChecked = AppPreferences.getInstance().isPermissionPhone
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }
            binding.switchContact!!.let {
                it.isChecked = AppPreferences.getInstance().isPermissionContacts
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }
            binding.switchBio!!.let {
                it.isChecked = AppPreferences.getInstance().isPermissionBio
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }

            binding.switchSms.let {
                it.isChecked = AppPreferences.getInstance().isPermissionSMS
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }

            // Auto login has only the touch listener. onSwitchTouch always consumes the press, and
            // update() sets the switch after the auth result arrives.
            binding.switchAutologin.let {
                it.isChecked = AppPreferences.getInstance().isAutoLoginEnable
                it.setOnTouchListener(touchListener)
            }

            // The fingerprint row is shown only when BiometricUtil.canAuthenticate reports that
            // the device can use biometrics.
            binding.fingerprintLayout.let { InsetHelper.setVisible(it, BiometricUtil.canAuthenticate(this)) }

            binding.switchFingerprint.let {
                it.isChecked = AppPreferences.getInstance().isFingerPrintEnable
                it.setOnTouchListener(touchListener)
                it.setOnCheckedChangeListener(checkedChangeListener)
            }

            binding.cookieDeleteButton.also {
                it.setOnClickListener { view -> onCookieDeleteClick(view) }
            }

            binding.openSourceLicenseButton.also {
                it.setOnClickListener { view -> onLicenseClick(view) }
            }

            val currentVersion = AppConfig.getAppVersion()
            val serverVersion = AppConfig.getServerVersion()
            binding.currentVersionLabel.let { it.text = getString(R.string.setting_current_version_format, currentVersion) }
            binding.newVersionLabel.let { it.text = getString(R.string.setting_new_version_format, serverVersion) }
            binding.versionLabelLayout.let { it.setOnClickListener { view -> onVersionClick(view) } }

            // Example: current "1.2.10" against server "1.3". Part 0 is 1 on both sides, so the
            // loop goes on. Part 1 is 2 against 3, so isUpdate becomes true and the loop stops.
            val currentVers = currentVersion.split(".")
            val serverVers = serverVersion.split(".")

            var isUpdate = false

            // Compare version parts in order; the first differing part decides
            for (i in 0 until maxOf(currentVers.size, serverVers.size)) {
                // A missing part or a part that is not a number counts as 0. So "1.2" and "1.2.0"
                // compare as equal, and no update is offered.
                val intC = currentVers.getOrNull(i)?.toIntOrNull() ?: 0
                val intS = serverVers.getOrNull(i)?.toIntOrNull() ?: 0
                if (intC == intS) continue
                if (intC < intS) isUpdate = true

                // Stops at the first part that differs. Example: "1.10" against "1.9" stops at 10
                // > 9, and isUpdate stays false.
                break
            }

            binding.updateButton.let { InsetHelper.setVisible(it, isUpdate) }
            binding.updateButton.let { it.setOnClickListener { view -> onUpdateClick(view) } }
        } else AppRestarter.restartApp(this)

    }

    private fun onBackClick(view: View) {
        pop()
    }

    private fun onCookieDeleteClick(view: View) {
        showLogoutDialog()
    }

    private fun onLicenseClick(view: View) {
        openLicenseScreen()
    }

    /**
     * In a debuggable build, ten taps on the version label show the nkat and nkrt cookie values. The second button copies
     * them as plain text labelled "token".
     */
    private fun onVersionClick(view: View) {
        // Taps in a build that is not debuggable are ignored and do not change the counter.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) return
        tokenClickCount++;
        if (tokenClickCount >= 10) {
            val cookieValue = "nkat : ${AppPreferences.getInstance().cookieData.nkat}, nkrt : ${AppPreferences.getInstance().cookieData.nkrt}"
            showAlert(
                cookieValue,
                "복사하기", "닫기"
            ) { action ->
                when(action) {
                    is AlertAction.FirstAlertAction -> {}
                    is AlertAction.SecondAlertAction -> {
                        val clipboard  = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip: ClipData = ClipData.newPlainText("token", cookieValue)
                        clipboard.setPrimaryClip(clip)
                    }
                }
            }

            // Setting the counter to zero after the dialog means the next dialog needs another ten
            // taps.
            tokenClickCount = 0
        }
    }
    private fun onUpdateClick(view: View) {
        showUpdateAlert()
    }

    private fun onLoginButtonClick(loginButton: Button, view: View) {
        // The login button's selected state comes from refreshLoginState, where selected means
        // logged in. A tap on the selected button asks to log out; a tap on the unselected one
        // opens the login page.
        if (loginButton.isSelected) {
            showLogoutConfirm()
        } else {
            openLoginScreen()
        }
    }

    /**
     * Called when the screen is built and again after a successful marketing push update. It sets
     * the name text, the login button's selected state and label, and whether the login settings
     * row is visible.
     */
    fun refreshLoginState() {
        if (AppPreferences.getInstance().isLogin) {
            binding.nameText!!.let { t -> t.text = AppPreferences.getInstance().getUserName() }
            binding.loginButton!!.let { b ->
                b.isSelected = true
                b.text = getString(R.string.setting_logout_label)
            }
            binding.loginsetLayout!!.let { l -> InsetHelper.setVisible(l, true) }
        } else {
            binding.nameText!!.let { t -> t.text = getString(R.string.setting_not_login_label) }
            binding.loginButton!!.let { b ->
                b.isSelected = false
                b.text = getString(R.string.setting_login_label)
            }
            binding.loginsetLayout!!.let { l -> InsetHelper.setVisible(l, false) }
        }
    }

    /**
     * Both the cookie-removal dialog and the logout dialog come here. The only difference is
     * isLogout: it picks DeviceIdProvider.logout or a cookie-removal analytics event. The rest of
     * the confirm path is the same for both.
     */
    private fun showAuthAlert(text: Int, isLogout: Boolean) {
        showAlert(text) { action ->
            when (action) {
                is AlertAction.FirstAlertAction -> {}
                is AlertAction.SecondAlertAction -> {
                    if (isLogout) DeviceIdProvider.logout()
                    else AnalyticsHelper.sendGAEvent(
                        GaEvent.GaEventParams(
                            category = GaCategory.REMOVE_COOKIE,
                            label = GaEventLabel.REMOVE
                        )
                    )

                    // The steps run in a fixed order: clear the session, build the logout intent,
                    // clear HomeActivity.loginFlag, then start the intent.
                    AppRestarter.logout(this@SettingActivity)
                    val intent: Intent = HomeActivity.logout(this@SettingActivity)
                    HomeActivity.loginFlag = false
                    startActivity(intent)

                    // After leaving the session, push registration is set again. It uses the
                    // locally stored marketing choice when one has been set; otherwise it fetches
                    // the push state with getPush.
                    if (AppPreferences.getInstance().isLocalPushFirstSet) {
                        val localState = AppPreferences.getInstance().isLocalMktPushEnable
                        DeviceIdProvider.setPush(this@SettingActivity, localState, localState) {}
                    } else DeviceIdProvider.getPush(this@SettingActivity, true)
                }
            }
        }
    }

    private fun showLogoutDialog() {
        showAuthAlert(R.string.setting_remove_alert_text, false)
    }

    private fun showLogoutConfirm() {
        showAuthAlert(R.string.setting_logout_alert_text, true)
    }

    private fun openLoginScreen() {
        push(
            DepthActivity.new(
                this@SettingActivity,
                AppConfig.getLoginUrl().getOrCompletion(),
                getString(R.string.setting_login_label)
            )
        )
    }

    private fun openLicenseScreen() {
        push(Intent(this@SettingActivity, OpenSourceActivity::class.java))
    }

    /**
     * Only ACTION_DOWN is handled. Returning true consumes the press so the switch does not flip
     * by itself. Returning false lets it flip, and handleSwitchChange then acts on the new state.
     * The bio and SMS switches have no case here, so they always flip.
     */
    private fun onSwitchTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN) return false

        when (v?.id) {
            // Auto login always consumes the press. Confirming asks HomeActivity.updateAuth(true),
            // and the switch is set later when update() receives the result.
            R.id.switch_autologin -> {
                showAlert(
                    if (AppPreferences.getInstance().isAutoLoginEnable) "자동 로그인을 해제하시겠어요?"
                    else "자동 로그인을 설정하시겠어요?",
                    "확인", "취소"
                ) { action ->
                    when (action) {
                        is AlertAction.FirstAlertAction -> {}
                        is AlertAction.SecondAlertAction -> HomeActivity.updateAuth(true)
                    }
                }
                return true
            }
            // A permission that is already granted cannot be turned off from here. The press is
            // consumed and a notice is shown. When the permission is not granted, the press falls
            // through to return false, and the flip starts the request in handleSwitchChange.
            // Camera, contacts and phone follow the same rule.
            R.id.switch_photo -> {
                if (AppPreferences.getInstance().isPermissionStorage) {
                    showAlert(
                        getString(R.string.page_js_alert_permission),
                        "확인",
                        null
                    )
                    return true
                }
            }
            R.id.switch_camera -> {
                if (AppPreferences.getInstance().isPermissionCamera) {
                    showAlert(
                        getString(R.string.page_js_alert_permission),
                        "확인",
                        null
                    )
                    return true
                }
            }
            R.id.switch_contact -> {
                if (AppPreferences.getInstance().isPermissionContacts) {
                    showAlert(
                        getString(R.string.page_js_alert_permission),
                        "확인",
                        null
                    )
                    return true
                }
            }
            R.id.switch_phone -> {
                if (AppPreferences.getInstance().isPermissionPhone) {
                    showAlert(
                        getString(R.string.page_js_alert_permission),
                        "확인",
                        null
                    )
                    return true
                }
            }
            // The fingerprint switch always consumes the press. The dialog text has three
            // variants: turning off, turning on, or turning on when biometric permission is still
            // off.
            R.id.switch_fingerprint -> {
                showAlert(
                    if (AppPreferences.getInstance().isFingerPrintEnable || AppPreferences.getInstance().isPermissionBio) {
                        if (AppPreferences.getInstance().isFingerPrintEnable) "생체 로그인을 해제하시겠어요?"
                        else "생체 로그인을 설정하시겠어요?"
                    } else "생체 로그인을 설정하기 위해선\n생체 정보 권한이 필요합니다.\n설정하시겠습니까?",
                    "확인", "취소"
                ) { action ->
                    when (action) {
                        is AlertAction.FirstAlertAction -> {}
                        is AlertAction.SecondAlertAction -> {
                            // Confirming flips the stored fingerprint flag and copies it to the
                            // switch. The switch has no branch in handleSwitchChange, so setting
                            // it here does nothing more.
                            AppPreferences.getInstance().isFingerPrintEnable =
                                !AppPreferences.getInstance().isFingerPrintEnable

                            this@SettingActivity.binding.switchFingerprint.isChecked =
                                AppPreferences.getInstance().isFingerPrintEnable

                            // Turning fingerprint login on also sets the biometric permission flag
                            // and its switch to true. The switchBio change then fires
                            // handleSwitchChange, which runs the bio permission check.
                            if (AppPreferences.getInstance().isFingerPrintEnable) {
                                AppPreferences.getInstance().isPermissionBio = true
                                this@SettingActivity.binding.switchBio.isChecked = true
                            }
                            sendPermissionGaEvent(
                                GaCategory.BIO_LOGIN, AppPreferences.getInstance().isFingerPrintEnable
                            )
                        }
                    }
                }

                return true
            }
            // Turning notifications on goes through requestNotificationPermission. If
            // notifications are already enabled, that returns false, and the flip is only visual
            // until the next onResume. Turning them off always shows the off dialog and consumes
            // the press.
            R.id.switch_noti -> {
                if(!binding.switchNoti!!.isChecked){
                    return requestNotificationPermission()
                } else {
                    PermissionHelper.showNotiPermissionDialogOff(
                        activity = this@SettingActivity,
                        callback = null
                    )

                    return true
                }
            }
            // When notifications are disabled, a press that would turn marketing push on asks for
            // notification permission first and is consumed. In every other case the switch flips
            // and setPush runs in handleSwitchChange.
            R.id.switch_marketing_push -> {
                if(!binding.switchMarketingPush!!.isChecked){
                    return requestNotificationPermission()
                }
            }
        }


        // Reached by the permission switches whose permission is off, by marketing push when it is
        // already on, and by any view with no case here. The switch is then free to flip.
        return false
    }

    /**
     * Turning a permission switch on requests the permission through PermissionHelper, using a key
     * such as "storage". The result comes back through applyPermissionState. Turning it off only
     * clears the stored flag and never revokes anything.
     */
    private fun handleSwitchChange(button: CompoundButton?, isChecked: Boolean) {
        when (button?.id) {
            R.id.switch_photo -> {
                if (isChecked) {
                    // When the request is denied, applyPermissionState unchecks the switch. That
                    // runs this method again with false, and the stored flag, already false, is
                    // written once more.
                    PermissionHelper.checkPermissions(this, "storage") { isSuccess ->
                        applyPermissionState("storage", isSuccess)
                    }
                } else
                    AppPreferences.getInstance().isPermissionStorage = false
            }

            R.id.switch_camera -> {
                if (isChecked) {
                    PermissionHelper.checkPermissions(this, "camera") { isSuccess ->
                        applyPermissionState("camera", isSuccess)
                    }
                } else
                    AppPreferences.getInstance().isPermissionCamera = false
            }

            R.id.switch_contact -> {
                if (isChecked) {
                    PermissionHelper.checkPermissions(this, "contacts") { isSuccess ->
                        applyPermissionState("contacts", isSuccess)
                    }
                } else
                    AppPreferences.getInstance().isPermissionContacts = false
            }

            R.id.switch_phone -> {
                if (isChecked) {
                    PermissionHelper.checkPermissions(this, "phone") { isSuccess ->
                        applyPermissionState("phone", isSuccess)
                    }
                } else
                    AppPreferences.getInstance().isPermissionPhone = false
            }
            R.id.switch_bio -> {
                if (isChecked) {
                    PermissionHelper.checkPermissions(this, "bio") { isSuccess ->
                        applyPermissionState("bio", isSuccess)
                    }
                } else {
                    // Turning biometric permission off while fingerprint login is on needs
                    // confirmation, because both are cleared together.
                    if (AppPreferences.getInstance().isFingerPrintEnable) {
                        showAlert(
                            "생체 로그인이 같이 해제됩니다.\n설정하시겠습니까?",
                            getString(R.string.common_confirm), getString(R.string.common_cancel)
                        ) { action ->
                            when (action) {
                                is AlertAction.SecondAlertAction -> {
                                    AppPreferences.getInstance().isPermissionBio = false
                                    AppPreferences.getInstance().isFingerPrintEnable = false
                                    // The fingerprint switch has no branch in this method, so
                                    // unchecking it here triggers nothing further.
                                    this@SettingActivity.binding.switchFingerprint.isChecked = false
                                    sendPermissionGaEvent(GaCategory.BIO_LOGIN, false)
                                }
                                else -> {
                                    // Any answer other than confirm puts the switch back on. That
                                    // fires this method again with true, and the bio permission
                                    // check runs once more.
                                    this@SettingActivity.binding.switchBio.isChecked = true
                                }
                            }
                        }
                    } else
                        AppPreferences.getInstance().isPermissionBio = false
                }
            }

            R.id.switch_sms -> {
                if (isChecked) {
                    PermissionHelper.checkPermissions(this, "sms") { isSuccess ->
                        applyPermissionState("sms", isSuccess)
                    }
                } else
                    AppPreferences.getInstance().isPermissionSMS = false
            }

            R.id.switch_marketing_push -> {

                // Sends the new switch value as both arguments. The callback then builds a message
                // and shows it in a single alert.
                DeviceIdProvider.setPush(
                    this@SettingActivity, isChecked, isChecked
                ) { success ->

                    val msg = when (success) {
                        true -> {
                            refreshLoginState()

                            // On success the message is chosen from the stored isMktPushEnable
                            // value, not from isChecked. It includes the current time formatted by
                            // toDateFormat.
                            val resId = when (AppPreferences.getInstance().isMktPushEnable) {
                                true -> R.string.push_allowed_normal
                                else -> R.string.push_disabled_normal
                            }
                            sendPermissionGaEvent(GaCategory.PUSH_NOTIFICATION, AppPreferences.getInstance().isMktPushEnable)
                            getString(resId, System.currentTimeMillis().toDateFormat())
                        }
                        else -> {
                            // The listener is detached while the switch goes back to the stored
                            // value, so the revert does not call setPush again. It is attached
                            // once more afterwards.
                            binding.switchMarketingPush!!.let {
                                it.setOnCheckedChangeListener(null)
                                it.isChecked = AppPreferences.getInstance().isMktPushEnable
                                it.setOnCheckedChangeListener(checkedChangeListener)
                            }
                            getString(R.string.push_disabled_try_later)
                        }
                    }

                    // The last-choice snapshot is updated after both success and failure, so it
                    // always matches the stored marketing push flag.
                    AppPreferences.getInstance().userLastMktPushEnable = AppPreferences.getInstance().isMktPushEnable

                    showSingleAlert(
                        "예시 마켓",
                        msg,
                        "확인",
                        null,
                        {}
                    )
                }
            }
        }
    }

    /**
     * Maps the boolean to the ON or OFF label, under whichever category the caller passes.
     */
    private fun sendPermissionGaEvent(event: GaCategory, isOn: Boolean) {
        AnalyticsHelper.sendGAEvent(
            GaEvent.GaEventParams(
                category = event,
                label = if (isOn) GaEventLabel.ON else GaEventLabel.OFF
            )
        )
    }

    /**
     * Stores the result for the given permission key and sets that switch to match. A null or
     * unknown key does nothing. Setting a switch to the state it already has fires no listener.
     */
    fun applyPermissionState(permission: String?, isSuccess: Boolean) {
        when (permission) {
            "storage" -> {
                AppPreferences.getInstance().isPermissionStorage = isSuccess
                binding.switchPhoto.isChecked = isSuccess

                if (!isSuccess) {
                    // Below Android 13 the rule is the same as for camera, contacts and phone. A
                    // denial where no rationale would be shown sets the ignored flag the first
                    // time, and shows the alert on any later such denial.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ){
                        if (AppPreferences.getInstance().isStoragePermissionIgnored)
                            showAlert(
                                message = getString(R.string.permission_ignored_alert),
                                confirmText = "확인",
                                cancelText = null
                            )
                        else
                            AppPreferences.getInstance().isStoragePermissionIgnored = true
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        // From Android 13 the alert depends on getMediaImagePermissionIgnoredCnt()
                        // being exactly 2. This method never changes that count.
                        if(AppPreferences.getInstance().getMediaImagePermissionIgnoredCnt() == 2){
                            showAlert(
                                message = getString(R.string.permission_ignored_alert),
                                confirmText = "확인",
                                cancelText = null
                            )
                        }
                    }
                }
            }

            "camera" -> {
                AppPreferences.getInstance().isPermissionCamera = isSuccess
                binding.switchCamera.isChecked = isSuccess
                // Example: the first denial with no rationale only sets isCameraPermissionIgnored.
                // The next such denial finds it set and shows permission_ignored_alert. A denial
                // where the rationale would be shown does neither.
                if (!isSuccess && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.CAMERA
                    )
                )
                    if(AppPreferences.getInstance().isCameraPermissionIgnored)
                        showAlert(
                            message = getString(R.string.permission_ignored_alert),
                            confirmText = "확인",
                            cancelText = null
                        )
                    else
                        AppPreferences.getInstance().isCameraPermissionIgnored = true
            }

            "contacts" -> {
                AppPreferences.getInstance().isPermissionContacts = isSuccess
                binding.switchContact.isChecked = isSuccess
                if (!isSuccess && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.READ_CONTACTS)){
                    if(AppPreferences.getInstance().isContactPermissionIgnored)
                        showAlert(
                            message = getString(R.string.permission_ignored_alert),
                            confirmText = "확인",
                            cancelText = null
                        )
                    else
                        AppPreferences.getInstance().isContactPermissionIgnored = true
                }
            }

            "bio" -> {
                // Biometric and SMS results are only stored and shown on the switch. They have no
                // ignored-flag handling.
                AppPreferences.getInstance().isPermissionBio = isSuccess
                binding.switchBio.isChecked = isSuccess
            }

            "sms" -> {
                AppPreferences.getInstance().isPermissionSMS = isSuccess
                binding.switchSms.isChecked = isSuccess
            }

            "phone" -> {
                AppPreferences.getInstance().isPermissionPhone = isSuccess
                binding.switchPhone.isChecked = isSuccess
                if (!isSuccess && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.CALL_PHONE
                    )) {
                    if(AppPreferences.getInstance().isCallPermissionIgnored)
                        showAlert(
                            message = getString(R.string.permission_ignored_alert),
                            confirmText = "확인",
                            cancelText = null
                        )
                    else
                        AppPreferences.getInstance().isCallPermissionIgnored = true
                }
            }

        }
    }

    /**
     * The message is formatted with AppConfig.getAppVersion(). Confirming opens
     * AppConfig.getDownloadUrl() through the startActivity extension.
     */
    private fun showUpdateAlert() {
        showAlert(
            String.format(
                getString(R.string.setting_new_version_alert_format),
                AppConfig.getAppVersion()
            ),
            getString(R.string.common_confirm),
            getString(R.string.common_cancel)
        ) { action ->
            when (action) {
                is AlertAction.FirstAlertAction -> {}
                is AlertAction.SecondAlertAction -> startActivity(AppConfig.getDownloadUrl(), this@SettingActivity)
            }
        }
    }

    /**
     * Returns true when notifications are disabled and a request has started, so the caller
     * consumes the touch. Returns false when they are already enabled, so the switch may flip.
     */
    private fun requestNotificationPermission() : Boolean {
        if (!areNotificationEnabled()) {
            PermissionHelper.checkPermissionsNotifications(this) { isSuccess ->
                if(!isSuccess) {

                    // When the request is refused, the dialog for turning notifications on is
                    // shown with settingNotificationResult as its result handler.
                    PermissionHelper.showNotiPermissionDialogOn(this@SettingActivity, settingNotificationResult)
                }
            }

            return true
        }

        return false
    }

    companion object {
        /**
         * Builds an explicit intent for this screen. The caller is the one who starts it.
         */
        fun new(activity: Activity): Intent { return Intent(activity, SettingActivity::class.java) }
    }

}
