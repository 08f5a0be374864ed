// Stand-in for the Kakao SDK, which no registry here serves: an error raised on the client side.
package com.kakao.sdk.common.model

class ClientError(val reason: ClientErrorCause, message: String?) : RuntimeException(message)
