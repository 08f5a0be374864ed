package util

import files.FileUtils
import java.io.File

/** Deletes what the directory holds, keeping the directory. */
fun File.clearDir() = FileUtils.clear(this)
