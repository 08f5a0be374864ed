/*
 * Dispatches one login step of a BaseWebViewActivity, picking the branch by the action code given
 * at construction. Biometric and stored-credential actions go through the AuthHelper held in
 * host.phonePermission. The Kakao action goes through the LoginHandler in host.contactsPermission
 * and KakaoAuthRequester. The Naver action goes through host.naverHelper. No branch returns a
 * value; each hands its outcome to a callback object built from loginData and host.
 */
package app.ui.handlers

import android.os.Bundle
import android.util.Base64
import com.kakao.sdk.common.model.ApplicationInfo
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.eltarix.kshop.data.WebInterfaceData
import com.eltarix.kshop.utils.AuthHelper
import app.hybrid.BioAuthResult
import app.hybrid.KakaoLoginCallback
import app.hybrid.LoginHandler
import app.kakao.auth.KakaoAuthRequester
import sdklog.SdkLogger
import app.kakao.user.KakaoAuthCodeCallback
import app.naver.NaverAuthState
import app.naver.NaverLoginState
import app.platform.PlatformBridge
import app.storage.TokenStore
import java.security.MessageDigest

/**
 * Runs one of the login actions of [BaseWebViewActivity], chosen by [action]:
 * 0 checks biometric availability, 1 and 2 authenticate through [AuthHelper],
 * 3 starts the Kakao login and any other value starts the Naver login.
 */
class AuthActionRunnable(
    private val host: BaseWebViewActivity,
    private val loginData: WebInterfaceData.Login,
    private val action: Int,
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val phone = host.phonePermission.value as AuthHelper
                val callback = BioAuthCallback(loginData, host)
                val biometricManager = androidx.biometric.BiometricManager.from(phone.activity)
                // Device credential is accepted alongside weak biometrics, so a device with only a
                // screen lock can still report success.
                val canAuthenticate = biometricManager.canAuthenticate(
                    androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK or androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
                )
                // 0 is BiometricManager.BIOMETRIC_SUCCESS, and the early return keeps the failure
                // callbacks below from also firing.
                if (canAuthenticate == 0) {
                    PlatformBridge.logVerbose()
                    callback.invoke(true, BioAuthResult.SUCCESS)
                    return
                }
                // 11 is BIOMETRIC_ERROR_NONE_ENROLLED and maps to ERROR_NOT_ENROLLED; every other
                // code, such as no biometric hardware, becomes ERROR_OTHER.
                if (canAuthenticate != 11) {
                    PlatformBridge.logVerbose()
                    callback.invoke(false, BioAuthResult.ERROR_OTHER)
                } else {
                    PlatformBridge.logVerbose()
                    callback.invoke(false, BioAuthResult.ERROR_NOT_ENROLLED)
                }
            }
            // Actions 1 and 2 run the same AuthHelper prompt and differ only in which result
            // lambda receives the outcome.
            1 -> (host.phonePermission.value as AuthHelper).authenticate(LoginBioResultLambda(loginData, host))
            2 -> (host.phonePermission.value as AuthHelper).authenticate(LoginStoredNkbtLambda(loginData, host))
            3 -> {
                val handler = host.contactsPermission.value as LoginHandler
                val callback = TokenResultLambda(loginData, host)
                // The talk branch sends these as one comma-joined service_terms value in list
                // order, for example terms_b2c_01,terms_b2c_02,..., while the account branch
                // passes the list itself.
                val scopes = listOf("terms_b2c_01", "terms_b2c_02", "terms_b2c_03", "terms_b2c_04", "terms_b2c_05")
                val activity = handler.context

                // When KakaoTalk login is available, an authorization intent is built and started
                // here; otherwise the account login below is used, with different integers passed
                // to KakaoLoginCallback and KakaoAuthCodeCallback.
                if (KakaoAuthRequester.instance.isTalkLoginAvailable(activity)) {
                    val loginCallback = KakaoLoginCallback(handler, callback, 0)
                    val rawNonce = com.bumptech.glide.c_2.d()
                    val authClient = KakaoAuthRequester.instance
                    val cb = KakaoAuthCodeCallback(1, loginCallback, rawNonce)
                    val applicationInfo: ApplicationInfo = authClient.applicationInfo

                    if (!authClient.isTalkLoginAvailable(activity)) {
                        // In this case no activity is started; cb receives a NotSupported
                        // ClientError and a null result.
                        cb.invoke(null, ClientError(ClientErrorCause.NotSupported, "KakaoTalk not installed"))
                    } else {
                        try {
                            val authorizationUrl = applicationInfo.c()
                            val token = applicationInfo.d()
                            val callbackUrl = authClient.contextInfo.b()
                            val extraParams = Bundle()
                            extraParams.putString("service_terms", scopes.joinToString(","))

                            // approval_type is added only when the client has one, so a null value
                            // leaves the key out of the bundle.
                            authClient.approvalType.a()?.let { approvalType ->
                                extraParams.putString("approval_type", approvalType)
                            }

                            // PKCE challenge derived from the code verifier
                            val codeChallenge = rawNonce?.let { nonce ->
                                val bytes = nonce.toByteArray(Charsets.UTF_8)
                                // The challenge is the SHA-256 of the UTF-8 bytes of rawNonce, and
                                // cb also receives the unhashed rawNonce; when rawNonce is null,
                                // no challenge parameters are added.
                                val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
                                // Flag 11 combines Base64 NO_PADDING, NO_WRAP and URL_SAFE, the
                                // form that the S256 method expects.
                                Base64.encodeToString(digest, 11)
                            }

                            codeChallenge?.let { challenge ->
                                extraParams.putString("code_challenge", challenge)
                                extraParams.putString("code_challenge_method", "S256")
                            }

                            // authClient.resultReceiver(cb) travels with the intent, so a
                            // successful start reaches cb through that receiver and not from this
                            // method.
                            val authIntent = com.bumptech.glide.d_2.I(
                                activity, 10012, authorizationUrl, token, callbackUrl, extraParams,
                                authClient.resultReceiver(cb),
                            )
                            activity.startActivity(authIntent)
                        } catch (err: Throwable) {
                            SdkLogger.logError(err)
                            cb.invoke(null, err)
                        }
                    }
                } else {
                    val loginCallback = KakaoLoginCallback(handler, callback, 1)
                    val rawNonce = com.bumptech.glide.c_2.d()
                    // The account login gets the same scopes and rawNonce; all its other optional
                    // arguments are null.
                    KakaoAuthRequester.authorizeWithAccount(
                        KakaoAuthRequester.instance, activity, null, null, null, null, null, scopes, null, rawNonce,
                        KakaoAuthCodeCallback(0, loginCallback, rawNonce), 14996,
                    )
                }
            }
            else -> {
                val helper = host.naverHelper
                // The result lambda is installed before either launch path, so both paths deliver
                // to it.
                helper.loginManager = NaverLoginLambda(loginData, host)
                // When b_2.o() is null or empty, the login launches at once without touching
                // stored tokens or login state.
                if (android.support.v4.media.session.b_2.o().isNullOrEmpty()) {
                    PlatformBridge.logVerbose()
                    android.support.v4.media.session.b_2.c(helper.activity, helper.loginLauncher)
                    return
                }
                PlatformBridge.logVerbose()
                // Drop the stored tokens before logging in again
                TokenStore.put("ACCESS_TOKEN", "")
                TokenStore.put("REFRESH_TOKEN", "")
                // Login state and error code are reset too, so the new attempt starts from NONE
                // with no leftover error code.
                NaverAuthState.updateLoginState(NaverLoginState.NONE)
                NaverAuthState.updateErrorCode("")
                android.support.v4.media.session.b_2.c(helper.activity, helper.loginLauncher)
            }
        }
    }
}
