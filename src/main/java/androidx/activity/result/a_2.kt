package androidx.activity.result

typealias a_2 = ActivityResult
