/*
 * Builds a MediatorLiveData fed by both sources, and hands each source's observer its own loaded
 * flag and last value plus the other side's. Those four refs are the state the two observers
 * share.
 */
package app.livedata.zip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/** Emits Pair(first, second) each time both sides have a new value. */
fun <A, B> combine(first: LiveData<A>, second: LiveData<B>): LiveData<Pair<Any?, Any?>> {
    val firstLoaded = Ref.BooleanRef()
    val firstValue = Ref.ObjectRef<A?>()
    val secondLoaded = Ref.BooleanRef()
    val secondValue = Ref.ObjectRef<B?>()
    return MediatorLiveData<Pair<Any?, Any?>>().apply {
        addSource(first, LeftZipObserver(firstLoaded, firstValue, this, secondLoaded, PairZipper, secondValue))
        addSource(second, RightZipObserver(secondLoaded, secondValue, this, firstLoaded, PairZipper, firstValue))
    }
}
