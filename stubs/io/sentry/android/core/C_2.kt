// Stand-in for the Sentry SDK, which no registry here serves: the log it writes its own messages to.
package io.sentry.android.core

class C_2(val kind: Int)
