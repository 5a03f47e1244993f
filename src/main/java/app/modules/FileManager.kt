/*
 * Reads or writes a whole file as UTF-8 text, through gzip when asked. use closes the whole stream
 * chain, which also writes the gzip trailer on write, and writing replaces any existing content.
 */
package app.modules

import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Reads and writes text files, optionally gzip-compressed. */
object FileManager {
    fun readFile(path: String, gzip: Boolean): String =
        File(path).inputStream().let { if (gzip) GZIPInputStream(it) else it }.bufferedReader().use { it.readText() }

    fun writeFile(path: String, text: String, gzip: Boolean) =
        File(path).outputStream().let { if (gzip) GZIPOutputStream(it) else it }.bufferedWriter().use { it.write(text) }
}
