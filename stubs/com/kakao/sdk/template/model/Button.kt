// Stand-in for the Kakao SDK, which no registry here serves: a button in a share message.
package com.kakao.sdk.template.model

class Button(val title: String, val link: Link)
