/*
 * Forwards each Int it receives to the wrapped callback unchanged.
 */
package app.consent

class IntCallbackAdapter(private val callback: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(it: Int) {
        callback(it)
    }
}
