/*
 * Function object that does nothing, for callbacks needing no action.
 */
package app.consent

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
