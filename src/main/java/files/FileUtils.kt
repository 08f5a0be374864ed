package files

import java.io.File

object FileUtils {
    /** Deletes what the directory holds, keeping the directory. */
    fun clear(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun clearDirectory(dir: File?) = clear(dir)
}
