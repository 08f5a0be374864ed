package cookie

/** The login tokens: nkat (session auto-login token) and nkrt (long-term auto-login token). */
class CookieData {
    var nkat = ""
    var nkrt = ""
}
