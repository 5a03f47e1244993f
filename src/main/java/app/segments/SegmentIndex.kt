package app.segments

import app.bytes.SegmentedByteString
import java.util.Arrays

/** The index of the segment that holds byte [pos]. */
fun SegmentedByteString.segmentIndex(pos: Int): Int {
    val i = Arrays.binarySearch(directory, 0, segments.size, pos + 1)
    return if (i >= 0) i else i.inv()
}
