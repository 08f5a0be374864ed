package login

/** The body of a login request. */
class LoginData(val id: String, val password: String, val autoLogin: String)
