package adapters

import android.database.Cursor
import android.icu.text.AlphabeticIndex
import android.text.Html
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.data.models.StaticData

/**
 * The side index of the titles list: "#" and the letters of the app's language, and for each
 * first letter of a title (lowercase) the row where the titles starting with it begin.
 */
class AlphabetIndexer {
    private val locale = LocaleHelper.getLocaleForLang(StaticData.lang)

    val sections: Array<String> = arrayOf("#") +
        AlphabeticIndex<String>(locale).bucketLabels.filter { it.length == 1 && it[0].isLetter() }

    /** The titles' cursor; the first rows are computed from it when a letter is first asked for. */
    var cursor: Cursor? = null
        set(value) {
            if (value !== field) positions = null
            field = value
        }
    private var positions: List<Pair<Char, Int?>>? = null

    val letterPositions: Iterable<Pair<Char, Int?>>
        get() = positions ?: firstRows().also { if (cursor != null) positions = it }

    private fun firstRows(): List<Pair<Char, Int?>> {
        val rows = LinkedHashMap<Char, Int>()
        val titles = cursor ?: return emptyList()
        for (row in 0 until titles.count) {
            if (!titles.moveToPosition(row)) break
            val first = Html.fromHtml(titles.getString(1) ?: "").trimStart().firstOrNull() ?: continue
            rows.putIfAbsent(first.lowercase(locale)[0], row)
        }
        return rows.map { it.key to it.value }
    }
}
