// Stand-in for the Kakao SDK, which no registry here serves: the main content of a share message.
package com.kakao.sdk.template.model

class Content(
    val title: String,
    val imageUrl: String?,
    val link: Link,
    val description: String? = null,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
)
