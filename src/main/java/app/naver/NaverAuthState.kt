package app.naver

// Naver login state kept by the app.
object NaverAuthState {
    var loginState = NaverLoginState.NONE
        private set
    var errorCode = ""
        private set

    fun updateLoginState(state: NaverLoginState) {
        loginState = state
    }

    fun updateErrorCode(code: String) {
        errorCode = code
    }
}
