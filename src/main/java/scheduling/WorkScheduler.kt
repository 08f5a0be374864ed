package scheduling

typealias WorkScheduler = androidx.work.WorkManager
