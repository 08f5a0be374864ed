/*
 * Login states for NaverAuthState; NONE is the only value and the starting state.
 */
package app.naver

enum class NaverLoginState {
    NONE,
}
