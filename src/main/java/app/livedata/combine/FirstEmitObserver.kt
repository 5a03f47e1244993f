/*
 * Observer that records each emitted value in its EmitState, marks the state as set and then runs
 * the combine callback.
 */
package app.livedata.combine

import androidx.lifecycle.Observer

class FirstEmitObserver<T1>(
        private val emitState: EmitState<T1>,
        val combine: () -> Unit,
        private val branch: Int) : Observer<T1> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T1?) {
        // Both branches perform the same update, so the branch number does not change the outcome.
        when(branch){
            0 -> (emitState as EmitState<T1>).apply {
                value = t
                hasValue = true
            }.let { combine() }
            else -> (emitState as EmitState<T1>).apply {
                value = t
                hasValue = true
            }.let { combine() }
        }
    }
}
