// Stand-in for the AppsFlyer SDK, which no registry here serves: the outcome of a deep-link lookup.
package com.appsflyer.deeplink

class DeepLinkResult(val status: Status, val deepLink: DeepLink?) {

    enum class Status { FOUND, NOT_FOUND, ERROR }
}
