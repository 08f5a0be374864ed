/*
 * Handles activity results for a web activity, with the branch fixed by the mode given at
 * construction. Mode 0 reads a returned link result and either sends the activity home through
 * openLink or loads the returned URL in its WebView. Mode 2 reads the picked contact's name and
 * number and passes them to a KakaoCallbackListener. Any other mode treats the result as a
 * permission map and updates the contact deny state that BaseAppActivity stores in preferences, so
 * repeated denials move from recording a state to showing a settings dialog.
 */
package app.ui.handlers

import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.hybrid.DialogHelper
import com.eltarix.kshop.App
import errors.FailureLambda
import listeners.KakaoCallbackListener
import logging.AppLogHolder
import widget.WidgetUpdateObserver

/**
 * BaseWebActivity에서 사용하는 결과 처리 클래스.
 *
 * - mode 0: 링크 이동 결과 콜백
 * - mode 2: 연락처 선택 → 이름/전화번호 추출
 * - 그 외: 연락처 권한 요청 결과 콜백
 */
class ActivityResultHandler(
    private val activity: BaseWebActivity,
    private val mode: Int,
) : ActivityResultCallback<Any?>, WidgetUpdateObserver {

    override fun onUpdateFailed(e: Exception) {
        activity.pendingReload = false
    }

    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if the result is not an ActivityResult. -1 is
                // Activity.RESULT_OK, so a cancelled result does nothing.
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == -1) {
                    val data = activityResult.data
                    if (data != null) {
                        // The go-home flag wins over extra_link, and openLink("") resolves to the
                        // configured base URL.
                        if (data.getBooleanExtra("extra_landing_go_home", false)) {
                            activity.openLink("")
                        } else {
                            val link = data.getStringExtra("extra_link")
                            if (link != null) {
                                activity.webView?.loadUrl(link)
                            }
                        }
                    }
                }
            }
            2 -> {
                val contactPickResult = result as ActivityResult
                if (contactPickResult.resultCode == -1) {
                    val contactUri: Uri? = contactPickResult.data?.data
                    if (contactUri != null) {
                        val contactCallback = KakaoCallbackListener(2, activity)
                        val onFailure = FailureLambda(19, activity)
                        // The column order must match the getString(0) and getString(1) reads
                        // below: name first, then number.
                        val projection = arrayOf("display_name", "data1")

                        // An exception from the query or cursor reads goes to FailureLambda, and
                        // the callback then receives nulls.
                        runCatching {
                            val cursor = activity.contentResolver.query(contactUri, projection, null, null, null)
                            if (cursor != null) {
                                cursor.use { c ->
                                    if (c.moveToFirst()) {
                                        val contactName = c.getString(0)
                                        val contactPhone = c.getString(1)
                                        contactCallback.invoke(contactName, contactPhone)
                                        // This return leaves onActivityResult itself, because
                                        // runCatching and use are inline. The cursor is still
                                        // closed, and the null callback below runs only when there
                                        // is no cursor or no row.
                                        return
                                    }
                                }
                            }
                            contactCallback.invoke(null, null)
                        }.exceptionOrNull()?.let { ex ->
                            onFailure.invoke(ex)
                            contactCallback.invoke(null, null)
                        }
                    }
                }
            }
            else -> {
                val permissionResult = result as Map<*, *>
                val permissionDeniedInfo = LinkedHashMap<Any?, Any?>()
                // Keeps only entries whose value is false. For example, {A=true, B=false} gives
                // deniedKeys [B]. A non-Boolean value or non-String key makes the casts throw.
                for ((key, value) in permissionResult) {
                    if (!(value as Boolean)) {
                        permissionDeniedInfo[key] = value
                    }
                }
                val deniedKeys = ArrayList<String>(permissionDeniedInfo.size)
                for (entry in permissionDeniedInfo.entries) {
                    deniedKeys.add(entry.key as String)
                }

                if (!deniedKeys.isEmpty()) {
                    val deniedPermission = LinkedHashMap<Unit, MutableList<String>>()
                    for (element in deniedKeys) {
                        AppLogHolder.logger.log()
                        // Escalation for each denied permission: if the system still offers a
                        // rationale, state 1 is stored. Otherwise a stored 1 becomes 2 and a
                        // stored 2 shows the settings dialog. A stored 0 changes nothing.
                        if (activity.shouldShowRequestPermissionRationale(element)) {
                            BaseAppActivity.savePermissionDenyState(1, "contact")
                        } else {
                            val denyState = App.instance
                                .getSharedPreferences("kshop", 0)
                                .getInt("pref_deny_state_contact", 0)
                            when (denyState) {
                                1 -> BaseAppActivity.savePermissionDenyState(2, "contact")
                                2 -> {
                                    DialogHelper.showConfirmDialog(
                                        context = activity,
                                        message = "\uc5f0\ub77d\ucc98 \uc0ac\uc6a9\uc744 \uc704\ud574 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. \uc571 \uc124\uc815\uc5d0\uc11c \"\uc5f0\ub77d\ucc98\" \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574 \uc8fc\uc138\uc694.",
                                        positiveText = "\uc124\uc815\uc73c\ub85c \uc774\ub3d9",
                                        negativeText = "\ub098\uc911\uc5d0",
                                        action = LazyProviderLambda(activity, 2),
                                    )
                                }
                            }
                        }
                        deniedPermission.getOrPut(Unit) { ArrayList() }.add(element)
                    }
                } else {
                    // When every permission is granted, state 1 is written and the contact picker
                    // opens.
                    BaseAppActivity.savePermissionDenyState(1, "contact")
                    activity.pickContact(activity.isPermissionPending)
                }
            }
        }
    }
}
