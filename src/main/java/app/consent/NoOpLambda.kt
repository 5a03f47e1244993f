/*
 * Provides a shared no-argument callback whose invoke does nothing at all.
 */
package app.consent

internal object NoOpLambda : Function0<Unit> {
    override operator fun invoke() {
    }
}
