// Stand-in for the Kakao SDK, which no registry here serves: the SDK identifier setting.
package com.kakao.sdk.common.model

class SdkIdentifier
