/*
 * Holds strings parsed from a JSON list, keyed by name, each with values per language. The map
 * must be filled through loadFromJson before lookups can find anything. getLocalizedString maps a
 * resource id to a key name and picks the entry for StaticData.lang; otherwise it returns the
 * bundled resource.
 */
package app.dictionary.search

import android.content.Context
import app.dialogs.AppUtilities
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.data.models.RemoteString
import com.sylerel.medical.app.data.models.StaticData
import com.jalnevo.dictionaries.dictionary16.R

class RemoteStringCache {

    /**
     * A later item with the same name replaces the earlier value but keeps the earlier position in
     * iteration order.
     */
    val remoteStrings: LinkedHashMap<String, RemoteString> = LinkedHashMap()

    class RemoteStringListType : TypeToken<List<RemoteString?>?>()

    fun loadFromJson(jsonStr: String) {
        // Empty input leaves the map unchanged.
        if (jsonStr.isEmpty()) return

        val searchBookListType = RemoteStringListType().type
        try {
            val remoteStringList = Gson().fromJson<List<RemoteString?>>(
                jsonStr,
                searchBookListType
            )
            for (item in remoteStringList) {
                remoteStrings[item!!.name] = item
            }
        } catch (e: Exception) {
            // Parse failures are logged with the raw JSON, and items stored before the failure
            // stay in the map.
            AppUtilities.logExceptionWithMessage("json: $jsonStr", e)
        }
    }

    fun getLocalizedString(context: Context, id: Int): String {

        var sId = ""

        // Ids not listed here leave sId at its initial value.
        when (id) {
            R.string.scanner_active_rewarded_ads_message -> sId= "scanner_active_rewarded_ads_message"
            R.string.scanner_active_rewarded_ads_title -> sId = "scanner_active_rewarded_ads_title"
            R.string.scanner_active_rewarded_ads_cancel -> sId = "scanner_active_rewarded_ads_cancel"
            R.string.scanner_active_rewarded_ads_bay_premium -> sId = "scanner_active_rewarded_ads_bay_premium"
            R.string.scanner_active_rewarded_ads_ok -> sId = "scanner_active_rewarded_ads_ok"
        }
        val lang = StaticData.lang
        // Falls back to context.getString(id) when the key, its localized list or an entry for the
        // current language is missing.
        val str = remoteStrings[sId]?.localizeStrings?.firstOrNull(){it.lang == lang}?.value
            ?: context.getString(id)
        return str
    }
}
