/*
 * Appends a KA header to each request that passes through. The value comes from context info read
 * once, when the interceptor is built, and addHeader keeps any KA header already present.
 */
package app.network

import com.kakao.sdk.common.model.ContextInfo
import okhttp3.Interceptor
import okhttp3.Response
import sdk.SdkConfig

class HeaderInterceptor : Interceptor {

    val contextInfo: ContextInfo = SdkConfig.applicationContextInfo

    override fun intercept(chain: Interceptor.Chain): Response{
        return chain.proceed(chain.request().newBuilder()
            .addHeader("KA", contextInfo.b())
            .build())
    }

}
