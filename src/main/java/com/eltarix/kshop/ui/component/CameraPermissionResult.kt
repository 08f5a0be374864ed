/*
 * Acts on the CAMERA permission result. When granted, it opens the OCR capture activity in
 * automatic mode through the fragment's result launcher. Otherwise it may offer the app settings.
 * The denied path returns Unit, and the granted path returns the launcher call's result.
 */
package com.eltarix.kshop.ui.component

import android.Manifest
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.ui.detail.SelvyOCRActivity
import extensions.showAlert

class CameraPermissionResult(private val activity: FragmentActivity, private val fragment: WebViewFragment) : (Boolean) -> Unit? {
    override fun invoke(granted: Boolean): Unit? {
        val unit: Unit?
        if (granted) {
            val intent = Intent(activity, SelvyOCRActivity::class.java)
            intent.putExtra("capturemodeauto", SelvyOCRActivity.CaptureMode.AUTO_MODE)
            // If ocrResultLauncher is null, nothing is launched and null is returned.
            unit = fragment.ocrResultLauncher?.launch(intent)
        } else {
            // The stored flag is only consulted when the system will no longer show the permission
            // prompt itself.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.CAMERA)) {
                // The first permanent denial is only remembered; later ones offer the app settings
                if (!AppPreferences.getInstance().isCameraPermissionIgnored) {
                    AppPreferences.getInstance().isCameraPermissionIgnored = true
                } else {
                    activity.showAlert(
                        R.string.camera_permisison_denied,
                        "확인",
                        "취소",
                        OpenAppSettingsAction(fragment, activity)
                    )
                }
            }
            unit = Unit
        }
        return unit
    }
}
