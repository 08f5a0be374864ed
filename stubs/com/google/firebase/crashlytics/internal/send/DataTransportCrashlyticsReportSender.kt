// Stand-in for Firebase Crashlytics, which the build does not bring in: turns a crash report into the bytes it is sent as.
package com.google.firebase.crashlytics.internal.send

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport

object DataTransportCrashlyticsReportSender {

    @JvmStatic
    fun a(report: CrashlyticsReport): ByteArray = report.toString().toByteArray(Charsets.UTF_8)
}
