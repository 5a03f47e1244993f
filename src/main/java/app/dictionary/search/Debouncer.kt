/*
 * Debounces calls: each invoke cancels the pending job in the shared ref and schedules the action
 * after 300 ms, so only the last argument of a quick burst runs.
 */
package app.dictionary.search

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class Debouncer<T>(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val scope: LifecycleCoroutineScope,
    private val action: (T) -> Unit
) : (T) -> Unit {
    private val timeoutMillis = 300L

    override fun invoke(arg: T) {
        jobRef.element?.cancel()
        jobRef.element = scope.launch {
            delay(timeoutMillis)
            action(arg)
        }
    }
}
