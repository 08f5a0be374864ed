// Stands in for the Facebook SDK (facebook-share is not served): a link to share.
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?) {
    open class Builder {
        private var contentUrl: Uri? = null

        fun setContentUrl(url: Uri?): Builder = apply { contentUrl = url }

        fun build() = ShareLinkContent(contentUrl)
    }
}
