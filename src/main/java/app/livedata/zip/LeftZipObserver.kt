/*
 * Observer for the left side of a zip. It records the left value and emits zipper(left, right)
 * into the result once both sides have a fresh value. The ready flags and values live in Ref
 * boxes, so observers built with the same boxes share that state.
 */
package app.livedata.zip

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class LeftZipObserver<T1,T2,R>(
        private val leftReady: Ref.BooleanRef,
        private val leftValue: Ref.ObjectRef<T1?>,
        private val result: MediatorLiveData<R>,
        private val rightReady: Ref.BooleanRef,
        private val zipper: (T1, T2) -> R,
        private val rightValue: Ref.ObjectRef<T2?>): Observer<T1> {

    override fun onChanged(t: T1?) {
        leftReady.element = true
        leftValue.element = t
        synchronized(result) {
            // Both flags are cleared after emitting, so each result needs a new value from each
            // side. Example: left A, then right B, emits zipper(A, B); a later left C waits for
            // another right value. A stored null throws NullPointerException.
            if (leftReady.element && rightReady.element) {
                result.value = zipper(leftValue.element ?: throw NullPointerException()
                        , rightValue.element ?: throw NullPointerException())
                leftReady.element = false
                rightReady.element = false
            }
        }
    }
}
