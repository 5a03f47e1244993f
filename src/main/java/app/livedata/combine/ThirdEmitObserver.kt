/*
 * Observer that saves every emitted value into its EmitState, flags the state as having a value,
 * and then invokes the combine callback to recompute the result.
 */
package app.livedata.combine

import androidx.lifecycle.Observer

class ThirdEmitObserver<T3>(
        private val emitState: EmitState<T3>,
        val combine: () -> Unit) : Observer<T3> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T3?) {
        (emitState as EmitState<T3>).apply {
            value = t
            hasValue = true
        }.let { combine() }
    }
}
