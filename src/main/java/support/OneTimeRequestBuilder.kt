package support

typealias OneTimeRequestBuilder = androidx.work.OneTimeWorkRequest.Builder
