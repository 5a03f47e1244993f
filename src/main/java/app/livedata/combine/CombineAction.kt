/*
 * Recomputes a combined LiveData value from four sources each time it is invoked. It fits the ()
 * -> Unit combine callback that the emit observers call after recording a value.
 */
package app.livedata.combine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombineAction<T1,T2,T3,T4: Any,R>(
        private val firstState: EmitState<T1>,
        private val secondState: EmitState<T2>,
        private val thirdState: EmitState<T3>,
        private val fourthState: EmitState<T4>,
        private val combiner: (T1, T2, T3, T4) -> R,
        private val fourthSource: LiveData<T4>,
        private val result: MediatorLiveData<R>): ()->Unit{

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Nothing is emitted until all four states have received a value, so one silent source
        // holds back the result. The fourth argument is read from fourthSource's current value,
        // not from fourthState.
        if(firstState.hasValue && secondState.hasValue
                && thirdState.hasValue && fourthState.hasValue)
            fourthSource.let { result.value = combiner(
                    firstState.value as T1,
                    secondState.value as T2,
                    thirdState.value as T3,
                    it.value as T4) }
    }
}
