/*
 * Lowercases a word and reduces it to its stem with the Snowball stemmer chosen by a numeric
 * language code. Callers go through processor in a fixed order: setText, then process, then read
 * buffer for the stem.
 */
package d4

import org.tartarus.snowball.SnowballStemmer
import org.tartarus.snowball.ext.englishStemmer
import org.tartarus.snowball.ext.frenchStemmer
import org.tartarus.snowball.ext.germanStemmer
import org.tartarus.snowball.ext.italianStemmer
import org.tartarus.snowball.ext.portugueseStemmer
import org.tartarus.snowball.ext.russianStemmer
import org.tartarus.snowball.ext.spanishStemmer
import org.tartarus.snowball.ext.turkishStemmer

/** Stems one word at a time with the Snowball stemmer that buildFtsQuery picks by its language code. */
class TextPipeline(code: Int) {
    /**
     * Only the eight codes listed are accepted, for example 4 gives the English stemmer; any other
     * code throws when the pipeline is built.
     */
    val processor = Processor(
        when (code) {
            4 -> englishStemmer()
            6 -> frenchStemmer()
            7 -> germanStemmer()
            11 -> italianStemmer()
            14 -> portugueseStemmer()
            16 -> russianStemmer()
            17 -> spanishStemmer()
            19 -> turkishStemmer()
            else -> throw IllegalArgumentException("no stemmer $code")
        }
    )

    class Processor(private val stemmer: SnowballStemmer) {
        // Lowercasing comes first, so "Running" and "running" stem to the same result.
        fun setText(word: String) = stemmer.setCurrent(word.lowercase())

        // Stems the word given to setText in place and returns the stemmer's result flag; the stem
        // itself is read through buffer.
        fun process() = stemmer.stem()

        // The getter returns a fresh copy of the current text, so changes to it reach the stemmer
        // only when assigned back through the setter.
        var buffer: StringBuffer
            get() = StringBuffer(stemmer.current)
            set(value) = stemmer.setCurrent(value.toString())
    }
}
