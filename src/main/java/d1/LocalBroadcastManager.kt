package d1

typealias LocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager
