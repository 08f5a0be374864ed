package android.support.v4.media.session

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.navercorp.nid.NaverIdLoginSDK

/** URL and Naver login helpers. */
object b_2 {
    /** Naver's stored access token. */
    fun o(): String? = NaverIdLoginSDK.getAccessToken()

    /** Starts Naver's login; its result reaches [launcher]. */
    fun c(context: Context, launcher: ActivityResultLauncher<Intent>) = NaverIdLoginSDK.authenticate(context, launcher)

    /** Splits a URL into its origin ("scheme://host:port") and its path. */
    fun C(url: String): Pair<String, String> {
        val uri = Uri.parse(url)
        return Pair("${uri.scheme}://${uri.encodedAuthority}", uri.encodedPath ?: "")
    }
}
