/*
 * Adapts a Kotlin lambda on nullable values to the androidx Function interface by passing each
 * input straight to it.
 */
package app.livedata.zip

import androidx.arch.core.util.Function

class FunctionAdapter<I, O>(internal val mapper: (I?) -> O?) : Function<I, O> {

    override fun apply(input: I): O? {
        return mapper(input)
    }
}
