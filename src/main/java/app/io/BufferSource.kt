/*
 * Adapts a byte Buffer to gRPC's ReadableBuffer interface. Reads and skips draw bytes from the
 * wrapped buffer. Running out of data surfaces as IndexOutOfBoundsException, so every method
 * reports the end of data the same way.
 */
package app.io

import io.grpc.internal.AbstractReadableBuffer
import io.grpc.internal.ReadableBuffer
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import app.bytes.Buffer

internal class BufferSource(private val buffer: Buffer) : AbstractReadableBuffer() {

        override fun close() {
            buffer.clear()
        }

        override fun readBytes(byteBuffer: ByteBuffer) {
            // Reading into a ByteBuffer is not supported and always throws.
            throw UnsupportedOperationException()
        }

        override fun readBytes(count: Int): ReadableBuffer {
            // Writes count bytes of the wrapped buffer into a new Buffer and returns it wrapped as
            // its own BufferSource.
            val sectionBuffer = Buffer()
            sectionBuffer.write(buffer, count.toLong())
            return BufferSource(sectionBuffer)
        }

        override fun readBytes(form: ByteArray, offset: Int, count: Int) {
            var offset = offset
            var count = count
            // read may return fewer bytes than asked, so the loop keeps reading, moving offset
            // forward and shrinking count; asking for 10 and getting 6 then 4 ends after two
            // passes. A -1 result means the data ran out.
            while (count > 0) {
                val bytesRead = buffer.read(form, offset, count)
                if (bytesRead == -1) throw IndexOutOfBoundsException(
                    java.lang.StringBuilder().append("EOF trying to read ").append(count)
                        .append(" bytes").toString()
                )
                count -= bytesRead
                offset += bytesRead
            }
        }

        override fun readableBytes(): Int {
            // The buffer size is narrowed from Long to Int.
            return buffer.size.toInt()
        }

        override fun skipBytes(count: Int) {
            try {
                buffer.skip(count.toLong())
            } catch (e: EOFException) {
                throw IndexOutOfBoundsException(e.message)
            }
        }

        /** Reads a byte to returns its value as an unsigned int in `[0..0xff]`.  */
        override fun readUnsignedByte(): Int {
            try {
                // Masking with 0xff turns a signed byte such as -1 into 255.
                return buffer.readByte().toInt() and 0xff
            } catch (e: EOFException) {
                throw IndexOutOfBoundsException(e.message)
            }
        }

        /**
         * Writes `byteCount` bytes from the buffer to `out`, consuming them.
         */
        @Throws(IOException::class)
        override fun readBytes(out: OutputStream, byteCount: Int) {
            buffer.writeTo(out, byteCount.toLong())
        }

    }
