package queue

typealias WorkQueue = androidx.work.WorkManager
