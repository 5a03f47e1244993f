/*
 * Observer that stores each emitted value in its EmitState, marks the state as set, and then runs
 * the combine callback so the combined value can be recomputed.
 */
package app.livedata.combine

import androidx.lifecycle.Observer

class SecondEmitObserver<T2>(
        private val emitState: EmitState<T2>,
        val combine: () -> Unit) : Observer<T2> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T2?) {
        (emitState as EmitState<T2>).apply {
            value = t
            hasValue = true
        }.let { combine() }
    }
}
