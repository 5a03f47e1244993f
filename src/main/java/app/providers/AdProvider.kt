package app.providers

interface AdProvider

/** The first one made becomes the shared [instance]. */
class DefaultAdProvider : AdProvider {
    init {
        if (instance == null) instance = this
    }

    companion object {
        @JvmStatic
        var instance: DefaultAdProvider? = null
    }
}
