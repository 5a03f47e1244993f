/*
 * Renders a dictionary entry's detail screen from a coroutine. It builds a plain-text share
 * message, rebuilds the options menu, loads the entry's HTML into the fragment's web view, and
 * then records the view and the history entry. String work runs on Dispatchers.Default, UI calls
 * switch to Main.immediate, and the history write runs on IO. shareText is assigned before the
 * menu is invalidated.
 */
package app.detail

import android.text.Html
import app.dialogs.AppUtilities
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.History
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.min

class DetailRenderer(
    private val fragment: DetailFragment,
    private val detail: Detail
) {

    suspend fun render() = withContext(Dispatchers.Default) {
        // The "(Free)" marker is stripped and then re-appended in shareText, so it appears exactly
        // once; for example "Dict (Free)" becomes "Dict" and then "Dict (Free)".
        val name = fragment.getString(R.string.app_name).replace("(Free)", "").trim { it <= ' ' }
        val definition = Html.fromHtml(detail.definition).toString()
        // The shared excerpt is capped at 500 characters
        val definitionText = definition.substring(0, min(definition.length, 500))

        // Each replace maps a tag or entity to plain text: closing block tags become CRLF, while
        // list items and <hr/> become " - ".
        fragment.shareText = "$URL ${name + " (Free)\r\n"}${detail.name}\r\n$definitionText\r\n"
            .replace("<h2>", "")
            .replace("</h2>", "")
            .replace("<hr/>", " - ")
            .replace("<p>", "")
            .replace("</p>", "\r\n")
            .replace("<ul>", "")
            .replace("</ul>", "\r\n")
            .replace("<li>", " - ")
            .replace("</li>", "\r\n")
            .replace("&#39;", "'")
            .replace("&#34;", "\"")
            .replace("<h3>", "")
            .replace("</h3>", "\r\n")
            .replace("<strong>", "")
            .replace("</strong>", "")
            .replace("<em>", "")
            .replace("</em>", "")
            .trimIndent()

        // Menu invalidation must run on the main thread.
        withContext(Dispatchers.Main.immediate) {
            fragment.requireActivity().invalidateOptionsMenu()
        }

        // The HTML is built off the main thread, before switching to load it.
        val detailHTML = detail.getHTML(fragment.activity)
        withContext(Dispatchers.Main.immediate) {
            // The asset base URL lets relative paths in the HTML resolve to the app's bundled
            // assets.
            fragment.webView.loadDataWithBaseURL(
                "file:///android_asset/",
                detailHTML,
                "text/html; charset=UTF-8",
                "UTF-8",
                null
            )
        }

        StaticData.saveDetailIsShow(fragment.activity)
        TrackerUtils.viewItem(
            fragment.activity,
            "article",
            StaticData.lang,
            detail.name
        )

        withContext(Dispatchers.IO) {
            // Any failure is logged and swallowed, so render still completes normally.
            try {
                History.add2history(fragment.activity, detail.id)
            } catch (e: Throwable) {
                AppUtilities.logExceptionWithMessage("History.add2history is error", e)
            }
        }
    }

    private companion object {
        const val URL = "https://play.google.com/store/apps/details?id=com.example.dictionary&referrer=utm_source%3Dourapps%26utm_term%3Dshare"
    }
}
