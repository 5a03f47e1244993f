/*
 * An AdProvider implementation that only stores the Int it is given.
 */
package app.fallback

import app.providers.AdProvider

class FallbackAdProvider(val kind: Int) : AdProvider
