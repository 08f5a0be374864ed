// Stand-in for the AppsFlyer SDK, which no registry here serves: a found deep link, as string values by key.
package com.appsflyer.deeplink

class DeepLink(private val values: Map<String, String>) {

    val deepLinkValue: String?
        get() = values["deep_link_value"]

    fun getStringValue(key: String): String? = values[key]
}
