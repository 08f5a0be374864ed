// Stands in for the Facebook SDK (facebook-share is not served): a share's result.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
