/*
 * Throttles calls: invoke starts the action only when the job in the shared ref is absent or
 * finished, and that job then waits timeoutMillis, so calls made during the action or the cooldown
 * are dropped.
 */
package app.dictionary.search

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class LaunchIfIdle<T>(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val scope: LifecycleCoroutineScope,
    private val action: suspend (T) -> Unit,
    private val timeoutMillis: Long,
) : (T) -> Unit {

    override fun invoke(arg: T) {
        // A null job makes this comparison false, so the first call always launches.
        val alive = jobRef.element?.isCompleted == false
        if (!alive) {
            jobRef.element = scope.launch {
                action(arg)
                delay(timeoutMillis)
            }
        }
    }
}
