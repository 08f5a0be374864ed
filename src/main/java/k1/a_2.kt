package k1

/** Facebook's share dialog under its short name. */
typealias a_2 = com.facebook.share.widget.ShareDialog
