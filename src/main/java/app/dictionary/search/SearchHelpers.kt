/*
 * Standalone helpers for the search screen: building an SQLite FTS5 query, opening an email
 * chooser, decoding gzip bytes to text, deleting files recursively and reading asset text. The
 * main path is buildFtsQuery. It turns the user's text into a NEAR phrase query and a per-word
 * prefix OR query, then joins both result sets in one ranked statement. The helpers share no
 * state.
 */
package app.dictionary.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import d4.TextPipeline
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import kotlin.math.min

fun sendEmail(activity: FragmentActivity, email: String, subjectStart: String, subjectEnd: String, chooserTitle: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email)) // recipients
    intent.putExtra(Intent.EXTRA_SUBJECT, "$subjectStart - $subjectEnd")

    intent.type = "application/octet-stream"

    // The chooser shows the app picker with chooserTitle every time, rather than opening a default
    // app.
    activity.startActivity(Intent.createChooser(intent, chooserTitle))
}

fun buildFtsQuery(indicId: Int, searchString: String, search: Boolean): String {

    val delta = 60
    // Only the first 60 characters are used, so a 75-character input is cut to 60, possibly
    // mid-word.
    val len = min(searchString.length, delta)

    val rawText = searchString.substring(0, len)

    // Every character that is not a letter or decimal digit becomes a space before the split, so
    // "heart-rate, 2" yields [heart, rate, 2].
    val cleanedTextN = rawText
        .replace("[^\\p{L}\\p{Nd}]".toRegex(), " ")
    val words = cleanedTextN.trim { it <= ' ' }
        .split("[^\\p{L}\\p{Nd}]+".toRegex())
        .filter { it.isNotEmpty() }

    // Each word is double-quoted, so [heart, rate] gives 'NEAR("heart" "rate",25)', which matches
    // rows where the words lie within 25 tokens of each other.
    val queryString = words
        .joinToString(" ") { "\"$it\"" }
        .trim()
    var query = ""
    if (queryString.isNotEmpty()) {
        query = "'NEAR($queryString,25)'"
    }

    // The same cut, clean and split steps are repeated, so words2 holds the same words as words.
    val text2 = searchString.substring(0, min(searchString.length, delta))
    val cleanedTextN2 = text2
        .replace("[^\\p{L}\\p{Nd}]".toRegex(), " ")
    val words2 = cleanedTextN2.trim { it <= ' ' }
        .split("[^\\p{L}\\p{Nd}]+".toRegex())
        .filter { it.isNotEmpty() }

    // Words are joined with OR and each gets a trailing * for prefix matching, so without
    // conversion [heart, rate] becomes heart* OR rate*.
    val searchString2 = words2.joinToString(" OR ") { word ->
        val converted = when (indicId) {
            1 -> TextPipeline(16)
            2 -> TextPipeline(4)
            3 -> TextPipeline(7)
            4 -> TextPipeline(14)
            5 -> TextPipeline(6)
            6 -> TextPipeline(11)
            7 -> TextPipeline(17)
            13 -> TextPipeline(19)
            else -> null
        }?.run {
            processor.setText(word)
            repeat(1) { processor.process() }
            val result = processor.buffer.toString()
            processor.buffer = StringBuffer()
            result
        } ?: word

        // each word becomes a prefix match
        "$converted*"
    }.trim()

    // With search true, the dictionary table is read from the attached schema named dict.
    var dbPrefix = ""
    if (search) {
        dbPrefix = "dict."
    }
    // Both parts must be non-empty to build SQL, so input with no letters or digits returns an
    // empty string.
    if (query.isNotEmpty() && searchString2.isNotEmpty()) {
        // The first SELECT returns NEAR matches and the second returns prefix matches whose ids
        // NEAR did not find. The union is sorted ascending by bm25, where lower means better in
        // FTS5; columns are weighted 10 for Name and 3 for Definition, and at most 100 rows are
        // returned.
        return """ SELECT fts._id,
       highlight(fts,0, '<font color="#6495ED">', '</font>') Name,
       snippet(fts,1, '<font color="#6495ED">', '</font>', '…', 25) Definition,
       d.is_favorites, 
        d.Ext, 
       d.SmallId, 
       bm25(fts, 10.0, 3.0)  as orderBy
FROM fts
 LEFT JOIN ${dbPrefix}dictionary as d  on d._id=fts._id 
WHERE fts MATCH $query
UNION
SELECT  fts._id,
        highlight(fts,0, '<font color="#6495ED">', '</font>') ,
        snippet(fts,1, '<font color="#6495ED">', '</font>', '…', 25),
       d.is_favorites, 
        d.Ext, 
       d.SmallId, 
        bm25(fts, 10.0, 3.0)  as orderBy
FROM fts
 LEFT JOIN ${dbPrefix}dictionary as d  on d._id=fts._id 
WHERE fts MATCH '${searchString2}'  and  fts._id not in (select _id from fts where fts MATCH ${query} )
ORDER BY  orderBy
LIMIT 100"""

    }

    return ""
}

@Throws(IOException::class)
fun decompressGzip(compressed: ByteArray): String {

    val builder = StringBuilder()

    // The nested use blocks close all three streams even when reading throws.
    GZIPInputStream(ByteArrayInputStream(compressed)).use { gis ->
        InputStreamReader(gis).use { isr ->
            BufferedReader(isr).use { bufferedReader ->
                while (true) {
                    // readLine drops line terminators, so the lines are joined with no separators.
                    val line = bufferedReader.readLine() ?: break
                    builder.append(line)
                }
                return builder.toString()
            }
        }
    }
}

/**
 * Children are removed first because a directory can only be deleted once it is empty; delete
 * results are not checked.
 */
fun deleteRecursively(file: File) {
    if (file.isDirectory) {
        for (child in file.listFiles()) {
            deleteRecursively(child)
        }
    }
    file.delete()
}

fun readAssetText(
    context: Context,
    fileName: String
): String? {
    var json: kotlin.String? = null
    // Returns the asset decoded as UTF-8, or null after an IO failure.
    try {
        val jsonFileString = context.assets.open(fileName)
        val size = jsonFileString.available()
        val byteArray = kotlin.ByteArray(size)
        jsonFileString.read(byteArray)
        jsonFileString.close()
        json = String(byteArray, charset = StandardCharsets.UTF_8)
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    return json

}
