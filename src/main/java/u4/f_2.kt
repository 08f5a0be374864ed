package u4

import com.google.android.gms.tasks.Task

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface f_2 {
    fun then(task: Task<*>): Any?
}
