package share

/** Where a broadcast is shared; the code goes to the server with the share's certify. */
enum class ShareType(val code: String) {
    FACE_BOOK("FB"), KAKAO("KT"), SMS("SMS")
}
