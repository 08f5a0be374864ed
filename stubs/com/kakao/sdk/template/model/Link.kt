// Stand-in for the Kakao SDK, which no registry here serves: a link in a share message.
package com.kakao.sdk.template.model

class Link(
    val webUrl: String? = null,
    val mobileWebUrl: String? = null,
    val androidExecutionParams: Map<String, String>? = null,
    val iosExecutionParams: Map<String, String>? = null,
)
