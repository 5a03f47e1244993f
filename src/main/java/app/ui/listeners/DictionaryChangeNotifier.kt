package app.ui.listeners

import com.sylerel.medical.app.application.MyApplication
import provider.Contract

/** Tells the loaded lists that the dictionary databases were checked and (re)installed, so they reload. */
class DictionaryChangeNotifier {
    companion object {
        @JvmStatic
        fun onDatabaseReady() {
            val resolver = MyApplication.getContext().contentResolver
            resolver.notifyChange(Contract.Word.CONTENT_TITLES_URI, null)
            resolver.notifyChange(Contract.Word.CONTENT_FAVORITES_URI, null)
            resolver.notifyChange(Contract.Word.CONTENT_SEARCH_URI, null)
            resolver.notifyChange(Contract.History.CONTENT_HISTORY_URI, null)
        }
    }
}
