/*
 * Shared do-nothing callback for code that requires a () -> Unit.
 */
package app.dialogs

object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
