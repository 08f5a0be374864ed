package app.time

typealias DateTime = java.time.LocalDateTime
