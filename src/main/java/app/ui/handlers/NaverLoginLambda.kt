/*
 * Handles the Naver login screen's result by passing the SDK's access and refresh tokens, with the
 * login request, to TokenRetryLambda.
 */
package app.ui.handlers

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.eltarix.kshop.data.WebInterfaceData
import com.navercorp.nid.NaverIdLoginSDK

// Naver login result: on success the tokens go to the page.
class NaverLoginLambda(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing token goes on as an empty string, and any result other than OK does
            // nothing.
            TokenRetryLambda(login, activity).invoke(
                NaverIdLoginSDK.getAccessToken() ?: "",
                NaverIdLoginSDK.getRefreshToken() ?: ""
            )
        }
    }
}
