// Stand-in for Firebase Crashlytics, which the build does not bring in: the crash report model; the app only casts to it.
package com.google.firebase.crashlytics.internal.model

abstract class CrashlyticsReport
