// Stand-in for the Kakao SDK, which no registry here serves: the approval type setting.
package com.kakao.sdk.common.model

class ApprovalType {

    /** The approval type to send, or null: the no-argument constructor sets none. */
    fun a(): String? = null
}
