package jobs

typealias TaskHandle = kotlinx.coroutines.Job
