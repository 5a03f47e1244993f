package bufferutil

import app.bytes.Buffer
import app.bytes.Options
import app.bytes.Segment
import java.io.EOFException

val hexDigits: ByteArray = "0123456789abcdef".toByteArray(Charsets.UTF_8)

// Checks bytes[1 until byteCount] against the data starting at pos, continuing into the next segments.
fun segmentStartsWith(
    segment: Segment,
    pos: Int,
    bytes: ByteArray,
    byteCount: Int
): Boolean {
    // Precondition: the segments from pos hold at least byteCount - 1 bytes. A chain that ends
    // early fails on next!!.
    var pos1 = pos
    var seg = segment
    var segment1 = segment
    var segmentSize = segment1.limit
    var bytes1 = segment1.data
    for (i in 1 until byteCount) {
        // This is checked before each read, so pos may equal the limit and the first compare then
        // moves into the next segment.
        if (pos1 == segmentSize) {
            seg = seg.next!!
            segment1 = seg
            pos1 = segment1.pos
            bytes1 = segment1.data
            segmentSize = segment1.limit
        }
        if (bytes1[pos1] != bytes[i]) return false
        pos1++
    }
    return true
}

// Reads maxRead bytes as a line and skips the "\n" or "\r\n" that ends it.
@Throws(EOFException::class)
fun Buffer.readUtf8Line(maxRead: Long): String {
    // maxRead is the index of the '\n'. For "ab\r\n", maxRead = 3, so it reads "ab" and skips 2.
    // For "ab\n", maxRead = 2, so it reads "ab" and skips 1. The maxRead > 0 test keeps getByte
    // off index -1.
    return if (maxRead > 0 && this.getByte(maxRead - 1) == '\r'.code.toByte()) {
        val result = readString(maxRead - 1)
        skip(2)
        result
    } else {
        val result = readString(maxRead)
        skip(1)
        result
    }
}

/**
 * Each trie node is [count, prefix option or -1]. A negative count is a scan of -count bytes with
 * one next entry after it. A positive count is count choice bytes followed by count next entries.
 * Returns -1 with no match, or -2 when the buffer ends mid-option and selectTruncated is set.
 */
fun Buffer.selectPrefix(
    options: Options,
    selectTruncated: Boolean
): Int {
    val seg = this.head ?: return if (selectTruncated) -2 else -1
    val trie = options.trie
    // current state
    var currentIndex = -1 // storing current matched value
    var currentPos = 0  // current position in optionTrie
    var pos = seg.pos
    var data = seg.data
    var limit = seg.limit
    var currentSegment: Segment? = seg
    process@ while (true) {
        val trieLength = trie[currentPos++].toInt() // Number of choices
        currentPos++ // Increment index for prefix

        if (trie[currentPos - 1] != -1) {
            // update the current index to the option at currentPos-1
            currentIndex = trie[currentPos - 1]
        }
        // This runs after the prefix option is recorded, so an option that ends exactly at the
        // buffer end still counts.
        if (currentSegment == null) {
            break
        }

        if (trieLength < 0) {
            val trieLimit = currentPos + trieLength.times(-1) // since negative length represents condensed trie so offset index

            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[currentPos++].toInt()) return currentIndex
                val scanComplete = currentPos == trieLimit

                // scan advance
                if (pos == limit) {
                    currentSegment = currentSegment!!.next!!
                    pos = currentSegment.pos
                    data = currentSegment.data
                    limit = currentSegment.limit

                    // The segments form a ring, so getting back to the head means the buffer is
                    // used up.
                    if (currentSegment === seg) {
                        currentSegment = null

                        if (!scanComplete) break@process
                    }
                }

                if (scanComplete) break
            }
        } else {
            // search through child options for match
            val byte = data[pos++].toInt() and 0xff
            val searchLimit = currentPos + trieLength
            while (true) {
                if (currentPos == searchLimit) {
                    return currentIndex
                }
                if (byte == trie[currentPos].toInt()) {
                    break
                }
                currentPos++
            }

            // scan advance
            currentPos += trieLength
            if (pos == limit) {
                currentSegment = currentSegment!!.next!!
                pos = currentSegment.pos
                data = currentSegment.data
                limit = currentSegment.limit

                if (currentSegment === seg) {
                    currentSegment = null
                }
            }
        }

        // updating for next position in trie depending on value
        if (trie[currentPos].toInt() >= 0) {
            return trie[currentPos].toInt()
        }
        currentPos = -trie[currentPos]
    }

    // This is reached only when the buffer ran out before an option was resolved.
    return if (selectTruncated) -2 else currentIndex
}
