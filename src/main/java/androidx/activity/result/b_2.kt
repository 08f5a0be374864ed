package androidx.activity.result

typealias b_2<O> = ActivityResultCallback<O>
