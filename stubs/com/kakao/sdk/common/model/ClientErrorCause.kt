// Stand-in for the Kakao SDK, which no registry here serves: why a ClientError was raised.
package com.kakao.sdk.common.model

enum class ClientErrorCause { Cancelled, NotSupported }
