package io.sentry.hints

/** A start-up hint of the given kind; it holds no more than its kind. */
class i(val kind: Int)
