/*
 * Destination that takes byte counts out of a Buffer, able to flush and close, where each
 * operation may throw IOException.
 */
package app.bytes

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface BufferSink : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    @Throws(IOException::class)
    override fun close()

    fun timeout(): Timeout
}
