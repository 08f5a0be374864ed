package builders

typealias WorkDataBuilder = androidx.work.Data.Builder
