/*
 * Zip function that pairs two values of any type, nulls included, into a Pair.
 */
package app.livedata.zip

object PairZipper: (Any?,Any?)->Pair<Any?,Any?> {
    override fun invoke(source1: Any?, source2: Any?): Pair<Any?, Any?> {
        return Pair(source1,source2)
    }
}
