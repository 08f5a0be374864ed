package work

typealias WorkLogger = androidx.work.Logger
