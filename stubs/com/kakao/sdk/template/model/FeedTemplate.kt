// Stand-in for the Kakao SDK, which no registry here serves: a feed share message. The app passes null for the second, third and fifth values, so their types are unknown here.
package com.kakao.sdk.template.model

class FeedTemplate(
    val content: Content,
    val itemContent: Any? = null,
    val social: Any?,
    val buttons: List<Button>?,
    val buttonTitle: String?,
)
