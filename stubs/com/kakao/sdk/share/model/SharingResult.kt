// Stands in for the Kakao SDK (v2-share is not served): the intent that opens KakaoTalk with a share.
package com.kakao.sdk.share.model

import android.content.Intent

class SharingResult(val intent: Intent, val warningMsg: Map<String, String>, val argumentMsg: Map<String, String>)
