/*
 * Presents bytes held in several arrays as one ByteString without joining them first. The
 * superclass gets an empty data array, so every override works from segments and directory: string
 * offset i lies in the segment s with directory[s-1] <= i < directory[s], at array index
 * directory[segments.size + s] + i - directory[s-1]. Digest, hashing, comparison and writing walk
 * the segments in place, while utf8, base64, normalized, toString and serialization first flatten
 * through internalArray.
 */
package app.bytes

import app.segments.segmentIndex
import java.security.MessageDigest

/**
 * A [ByteString] spread over several byte arrays. The first half of [directory] holds the
 * cumulative end offset of each segment, the second half the start position of each segment
 * inside its array.
 */
class SegmentedByteString(
    @Transient @JvmField val segments: Array<ByteArray>,
    @Transient @JvmField val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {
    override fun utf8(): String = ByteString(internalArray()).utf8()

    override fun base64(): String = ByteString(internalArray()).base64()

    /**
     * Feeds each segment slice to the digest in order; a slice's length is its end offset minus
     * the previous end, held in pos.
     */
    override fun digest(algorithm: String): ByteString {
        val digestBytes =
            MessageDigest.getInstance(algorithm).run {
                val segmentCount = segments.size
                var s = 0

                var pos = 0
                while (s < segmentCount) {
                    val segmentPos = directory[segmentCount + s]
                    val nextSegmentOffset = directory[s]
                    update(segments[s], segmentPos, nextSegmentOffset - pos)
                    pos = nextSegmentOffset
                    s++
                }

                digest()
            }
        return ByteString(digestBytes)
    }

    /**
     * The last cumulative end offset is the end of the final segment, which is the total length.
     */
    override fun size(): Int = directory[segments.size - 1]

    override fun toByteArray(): ByteArray = internalArray()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // Any ByteString of equal size is compared byte by byte, so a segmented and a flat string
        // with the same bytes are equal.
        return other is ByteString && other.size() == size() && rangeEquals(other, size())
    }

    override fun getByte(pos: Int): Byte {
        commonCheckOffsetAndCount(
            directory[segments.size - 1].toLong(),
            pos.toLong(),
            1
        )
        val segment = segmentIndex(pos)
        // For segments of lengths 3 and 5, directory begins [3, 8]; pos 4 belongs to segment 1
        // with segmentOffset 3, so it reads index directory[3] + 1.
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int,
    ): Boolean {
        // Bad offsets or counts give false rather than throwing.
        if (
            offset < 0 ||
            offset > size() - byteCount ||
            otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }

        val last = offset + byteCount
        var pos = offset
        var otherPos = otherOffset
        var s = segmentIndex(pos)
        while (pos < last) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val nextSegmentOffset = directory[s]
            val segmentPos = directory[segments.size + s]
            val idx = segmentPos + pos - segmentOffset
            val segmentSize = nextSegmentOffset - segmentOffset
            // Compares up to the end of the current segment or the range, whichever comes first;
            // for offset 2, count 4 over segments ending at 3 and 8, passes compare 1 then 3
            // bytes.
            val bytesToCompare = minOf(last, segmentOffset + segmentSize) - pos
            if (!commonArrayRangeEquals(segments[s], idx, other, otherPos, bytesToCompare)) {
                return false
            }
            otherPos += bytesToCompare
            pos += bytesToCompare
            s++
        }
        return true
    }

    override fun hashCode(): Int {
        // A cached 0 means not yet computed, so a string whose hash is 0 is rehashed each call;
        // otherwise result starts at 1 and becomes result * 31 + byte for each byte in order.
        var result = cachedHashCode
        if (result == 0) {
            val segmentCount = segments.size
            var s = 0
            result = 1

            var pos = 0
            while (s < segmentCount) {
                var segmentPos = directory[segmentCount + s]
                val nextSegmentOffset = directory[s]
                val segment = segments[s]
                val segmentLimit = nextSegmentOffset - pos + segmentPos
                while (segmentPos < segmentLimit) {
                    result = result * 31 + segment[segmentPos]
                    segmentPos++
                }
                s++
                pos = nextSegmentOffset
            }
            cachedHashCode = result
        }
        return result
    }

    /** Compares the first [byteCount] bytes of this string with the first bytes of [other]. */
    override fun rangeEquals(
        other: ByteString,
        byteCount: Int,
    ): Boolean {
        // Only this string's length is checked; bounds on other are left to its rangeEquals, which
        // gets each slice with the running position in other.
        if (size() - byteCount < 0) {
            return false
        }

        val last = 0 + byteCount
        var pos = 0
        var otherPos = 0
        var s = segmentIndex(pos)
        while (pos < last) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val nextSegmentOffset = directory[s]
            val segmentPos = directory[segments.size + s]
            val idx = segmentPos + pos - segmentOffset
            val segmentSize = nextSegmentOffset - segmentOffset
            val bytesToCompare = minOf(last, segmentOffset + segmentSize) - pos
            if (!other.rangeEquals(otherPos, segments[s], idx, bytesToCompare)) {
                return false
            }
            otherPos += bytesToCompare
            pos += bytesToCompare
            s++
        }
        return true
    }

    override fun normalized(): ByteString = ByteString(internalArray()).normalized()

    /**
     * Allocates and fills a new array on every call, so each caller that flattens pays a full
     * copy.
     */
    override fun internalArray(): ByteArray {
        val result = ByteArray(size())
        val segmentCount = segments.size
        var s = 0

        var pos = 0
        var outPos = 0
        while (s < segmentCount) {
            val segmentPos = directory[segmentCount + s]
            val nextSegmentOffset = directory[s]
            val segmentSize = nextSegmentOffset - pos

            segments[s].copyInto(
                destination = result,
                destinationOffset = outPos,
                startIndex = segmentPos,
                endIndex = segmentPos + segmentSize
            )

            pos = nextSegmentOffset
            outPos += segmentSize
            s++
        }

        return result
    }

    // Appends shared segments that point into this string's arrays instead of copying them.
    override fun write(buffer: Buffer, byteCount: Int) {
        // Always starts at offset 0, appending the first byteCount bytes as Segments flagged
        // shared and not owned that reference segments[s] directly.
        var pos = 0
        val last = pos + byteCount

        var s = segmentIndex(pos)
        while (pos < last) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val nextSegmentOffset = directory[s]
            val segmentPos = directory[segments.size + s]
            val segmentSize = nextSegmentOffset - segmentOffset
            val bytesToWrite = minOf(last, segmentOffset + segmentSize) - pos

            val offset = segmentPos + pos - segmentOffset
            val segment = Segment(
                data = segments[s],
                pos = offset,
                limit = offset + bytesToWrite,
                shared = true,
                owner = false,
            )
            // The buffer's segments form a circular list: a lone segment links to itself, later
            // ones are pushed after the tail, head.prev.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                buffer.head!!.prev!!.push(segment)
            }

            pos += bytesToWrite
            s++
        }

        buffer.size += byteCount.toLong()
    }

    private fun writeReplace(): Any = ByteString(internalArray())

    override fun toString(): String = ByteString(internalArray()).toString()
}
