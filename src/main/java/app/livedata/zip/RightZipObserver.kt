/*
 * Zip observer whose constructor takes the same Ref flags and value boxes as LeftZipObserver. On
 * each emission it sets leftReady and leftValue. When both flags are set, it emits zipper called
 * with rightValue first and leftValue second.
 */
package app.livedata.zip

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class RightZipObserver<T2,T1,R>(
        private val leftReady: Ref.BooleanRef,
        private val leftValue: Ref.ObjectRef<T1?>,
        private val result: MediatorLiveData<R>,
        private val rightReady: Ref.BooleanRef,
        private val zipper: (T2, T1) -> R,
        private val rightValue: Ref.ObjectRef<T2?>): Observer<T1> {

    override fun onChanged(t: T1?) {
        leftReady.element = true
        leftValue.element = t
        synchronized(result) {
            // Both flags are cleared after emitting, so the next result waits for both to be set
            // again; a null in either box throws NullPointerException instead of calling zipper.
            if (rightReady.element && leftReady.element) {
                result.value = zipper(rightValue.element ?: throw NullPointerException()
                        , leftValue.element ?: throw NullPointerException())
                rightReady.element = false
                leftReady.element = false
            }
        }
    }
}
