/*
 * Gson type adapter that turns CrossPromoSettings into a flat JSON object and back. read starts
 * from a default CrossPromoSettings and overwrites only the five keys it knows, skipping any other
 * key, so a key absent from the JSON keeps its default. Colors are stored as strings: read parses
 * them with Color.parseColor, and write prints them as eight-digit ARGB hex, so alpha survives a
 * round trip.
 */
package com.sylerel.medical.app.ads.models

import android.graphics.Color
import androidx.annotation.Keep
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

@Keep
class CrossPromoSettingsAdapter : TypeAdapter<CrossPromoSettings>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): CrossPromoSettings {
        val input = CrossPromoSettings()
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.peek() === JsonToken.NAME) {
                name = reader.nextName()
            }
            if (name != null) {
                // A color string that Color.parseColor cannot read throws
                // IllegalArgumentException, which leaves read without a result.
                when (name) {
                    "backgroundColor" -> input.backgroundColor = Color.parseColor(reader.nextString())
                    "textColor" -> input.textColor = Color.parseColor(reader.nextString())
                    "showTimeout" -> input.showTimeout = reader.nextInt()
                    "showLinksInDetailView" -> input.showLinksInDetailView = reader.nextBoolean()
                    "crossPromoBannerInterval" -> input.crossPromoBannerInterval =
                        reader.nextInt()
                    else -> reader.skipValue()
                }
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()

        return input
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, settings: CrossPromoSettings) {
        writer.beginObject()

        writer.name("backgroundColor")
        // %08X prints the ARGB int as unsigned hex, so opaque red 0xFFFF0000 (a negative Int)
        // becomes "#FFFF0000", which parseColor reads back to the same value.
        val backgroundColor = String.format("#%08X", settings.backgroundColor)
        writer.value(backgroundColor)

        writer.name("textColor")
        val textColor = String.format("#%08X", settings.textColor)
        writer.value(textColor)

        writer.name("showTimeout")
        writer.value(settings.showTimeout.toLong())

        writer.name("showLinksInDetailView")
        writer.value(settings.showLinksInDetailView)

        writer.name("crossPromoBannerInterval")
        writer.value(settings.crossPromoBannerInterval)

        writer.endObject()
    }
}
