/*
 * Acts on the CALL_PHONE permission result for a phone link. When granted, it places the call to
 * the given uri directly. Otherwise it may show a denial alert.
 */
package com.eltarix.kshop.ui.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import extensions.showAlert

class CallPermissionResult(private val fragment: WebViewFragment, private val uri: Uri) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            fragment.startActivity(Intent(Intent.ACTION_CALL, uri))
        } else {
            // After a denial, a false rationale means the system will no longer prompt. Only that
            // case reaches the stored flag, so a plain denial does nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.CALL_PHONE)) {
                // The first permanent denial is only remembered; later ones show the alert
                if (!AppPreferences.getInstance().isCallPermissionIgnored) {
                    AppPreferences.getInstance().isCallPermissionIgnored = true
                } else {
                    fragment.showAlert(R.string.call_permission_denied, "확인", null)
                }
            }
        }
    }
}
