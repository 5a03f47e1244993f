/*
 * Implements an in-memory byte queue. Buffer links Segment objects into a circular doubly linked
 * list, appends at head.prev and consumes from head, and size counts the unread bytes across all
 * segments. Each segment holds readable bytes between pos, the next byte to read, and limit, the
 * end of written data. pop() unlinks a segment once pos reaches limit. ByteString wraps an array
 * with content equality, a cached hash and encoding helpers. The two top-level functions check
 * ranges and compare array slices for both classes.
 */
package app.bytes

import java.io.EOFException
import java.io.OutputStream
import java.security.MessageDigest
import java.util.Base64

/** A byte queue kept in a circular list of segments; [head] is the oldest. */
class Buffer {
    var head: Segment? = null
    var size = 0L

    /**
     * skip(size) drops every byte and unlinks each segment as it drains.
     */
    fun clear() = skip(size)

    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer {
        var o = offset
        while (o < offset + byteCount) {
            // An empty buffer starts with one segment linked to itself both ways, so prev and next
            // are non-null when push runs.
            val h = head ?: Segment().also { it.prev = it; it.next = it; head = it }
            var tail = h.prev!!
            // A fresh segment is appended when the tail is full or does not own its array, so
            // bytes are written only into owned arrays.
            if (!tail.owner || tail.limit == Segment.SIZE) tail = tail.push(Segment())
            // Example: 10000 bytes into an empty buffer copy 8192 into the first segment, then
            // 1808 into a second.
            val c = minOf(offset + byteCount - o, Segment.SIZE - tail.limit)
            source.copyInto(tail.data, tail.limit, o, o + c)
            tail.limit += c
            o += c
        }
        size += byteCount
        return this
    }

    /** Moves [byteCount] bytes from the front of [source] to the end of this buffer. */
    fun write(source: Buffer, byteCount: Long) {
        // Fails before any byte moves when source holds fewer than byteCount bytes.
        commonCheckOffsetAndCount(source.size, 0, byteCount)
        val chunk = ByteArray(Segment.SIZE)
        var left = byteCount
        while (left > 0) {
            // read stops at the end of source's head segment, so c can be below the requested
            // length and the loop repeats.
            val c = source.read(chunk, 0, minOf(left, chunk.size.toLong()).toInt())
            write(chunk, 0, c)
            left -= c
        }
    }

    /** Reads up to [byteCount] bytes from the head segment; -1 when empty. */
    fun read(sink: ByteArray, offset: Int, byteCount: Int): Int {
        val h = head ?: return -1
        // Only the head segment is read, so fewer than byteCount bytes can come back while more
        // are buffered.
        val c = minOf(byteCount, h.limit - h.pos)
        h.data.copyInto(sink, offset, h.pos, h.pos + c)
        h.pos += c
        size -= c
        if (h.pos == h.limit) head = h.pop()
        return c
    }

    fun writeTo(out: OutputStream, byteCount: Long) {
        commonCheckOffsetAndCount(size, 0, byteCount)
        val chunk = ByteArray(Segment.SIZE)
        var left = byteCount
        while (left > 0) {
            val c = read(chunk, 0, minOf(left, chunk.size.toLong()).toInt())
            out.write(chunk, 0, c)
            left -= c
        }
    }

    fun skip(byteCount: Long) {
        // Checking up front keeps head!! below from failing while left is positive.
        if (byteCount > size) throw EOFException()
        var left = byteCount
        while (left > 0) {
            val h = head!!
            val c = minOf(left, (h.limit - h.pos).toLong()).toInt()
            h.pos += c
            size -= c
            left -= c
            if (h.pos == h.limit) head = h.pop()
        }
    }

    fun readByte(): Byte {
        if (size == 0L) throw EOFException()
        // The byte is read by position before skip removes it.
        val b = getByte(0)
        skip(1)
        return b
    }

    fun getByte(pos: Long): Byte {
        commonCheckOffsetAndCount(size, pos, 1)
        var s = head!!
        var p = pos
        // Example: pos 9000 with a full 8192-byte head leaves p at 808 in the second segment.
        while (p >= s.limit - s.pos) {
            p -= s.limit - s.pos
            s = s.next!!
        }
        return s.data[s.pos + p.toInt()]
    }

    fun readString(byteCount: Long): String {
        if (byteCount > size) throw EOFException()
        val bytes = ByteArray(byteCount.toInt())
        var n = 0
        // read may stop at a segment end, so it is called until the array is full.
        while (n < bytes.size) n += read(bytes, n, bytes.size - n)
        return String(bytes, Charsets.UTF_8)
    }
}

/** A piece of a [Buffer]; a shared segment points into an array it does not own. */
class Segment(val data: ByteArray, var pos: Int, var limit: Int, val shared: Boolean, val owner: Boolean) {
    constructor() : this(ByteArray(SIZE), 0, 0, false, true)

    var next: Segment? = null
    var prev: Segment? = null

    /** Inserts [segment] after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        // The old next's back link is set before next is replaced, otherwise that segment would be
        // lost.
        next!!.prev = segment
        next = segment
        return segment
    }

    /** Unlinks this segment and returns the one after it, or null if it was the only one. */
    fun pop(): Segment? {
        // Taken before unlinking clears next; a segment that points to itself is the only one.
        val result = if (next !== this) next else null
        prev!!.next = next
        next!!.prev = prev
        next = null
        prev = null
        return result
    }

    companion object {
        const val SIZE = 8192
    }
}

/** An immutable sequence of bytes. */
open class ByteString(val data: ByteArray) {
    /**
     * 0 means not computed yet, so a content hash of 0 is recomputed on every call.
     */
    var cachedHashCode = 0

    open fun utf8() = String(data, Charsets.UTF_8)

    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    open fun digest(algorithm: String) = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun size() = data.size

    open fun toByteArray() = data.copyOf()

    open fun getByte(pos: Int) = data[pos]

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int) =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            commonArrayRangeEquals(data, offset, other, otherOffset, byteCount)

    /**
     * False when either array is shorter than byteCount, since other checks both bounds.
     */
    open fun rangeEquals(other: ByteString, byteCount: Int) = other.rangeEquals(0, data, 0, byteCount)

    open fun normalized() = this

    open fun internalArray() = data

    open fun write(buffer: Buffer, byteCount: Int) {
        buffer.write(data, 0, byteCount)
    }

    override fun equals(other: Any?) =
        other === this || other is ByteString && other.size() == data.size && other.rangeEquals(0, data, 0, data.size)

    override fun hashCode(): Int {
        if (cachedHashCode == 0) cachedHashCode = data.contentHashCode()
        return cachedHashCode
    }

    override fun toString() = "[hex=" + data.joinToString("") { "%02x".format(it) } + "]"

    companion object {
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}

/** The trie that [bufferutil.selectPrefix] walks to find which option a buffer starts with. */
class Options(val trie: IntArray)

open class Timeout

fun commonCheckOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The bitwise or is negative exactly when either value is. Example: size 10, offset 4,
    // byteCount 7 throws because 10 - 4 < 7.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun commonArrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    // No bounds checks here, so callers must keep both ranges inside their arrays.
    for (i in 0 until byteCount) if (a[i + aOffset] != b[i + bOffset]) return false
    return true
}
