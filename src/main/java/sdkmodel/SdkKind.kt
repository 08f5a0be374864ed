package sdkmodel

/** The kind of Kakao SDK the app runs. */
enum class SdkKind { KOTLIN }
