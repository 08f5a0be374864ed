/*
 * Holds the Kakao SDK's settings as process-wide state. Reading a lateinit field before it is
 * assigned throws, and logging stays off unless it is set.
 */
package sdkconfig

import com.kakao.sdk.common.model.ApplicationContextInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.ServerHosts
import sdkmodel.SdkKind

/** The Kakao SDK settings that App.onCreate fills in. */
object KakaoSdkConfig {
    lateinit var hosts: ServerHosts
    var loggingEnabled = false
    lateinit var type: SdkKind
    lateinit var approvalType: ApprovalType
    lateinit var applicationContextInfo: ApplicationContextInfo
}
