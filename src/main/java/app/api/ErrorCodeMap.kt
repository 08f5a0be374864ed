package app.api

/** Server error code (as text) to message resource. */
class ErrorCodeMap : HashMap<String, Int>()
