package j1

import com.facebook.share.model.ShareLinkContent

/** Facebook's ShareLinkContent under its short names: a_2 is its builder. */
class h_2 private constructor() {
    class a_2 : ShareLinkContent.Builder()
}
