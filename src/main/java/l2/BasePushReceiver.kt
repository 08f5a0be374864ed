package l2

/** The push SDK's receiver, which an app's tap receiver extends. */
typealias BasePushReceiver = com.valtarel.sdk.push.PushReceiver
