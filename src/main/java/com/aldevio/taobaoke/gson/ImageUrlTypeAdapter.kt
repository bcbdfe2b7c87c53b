/*
 * Gson adapter that turns a relative image path from JSON into a full PhpImageUrl by prefixing the
 * base address. Null and other tokens read as null, and writing outputs the stored url or a JSON
 * null.
 */
package com.aldevio.taobaoke.gson

import com.aldevio.taobaoke.entity.PhpImageUrl
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ImageUrlTypeAdapter : TypeAdapter<PhpImageUrl>() {
    override fun write(out: JsonWriter?, value: PhpImageUrl?) {
        value?.apply {
            // Writes the full url, so a value that is read and then written back keeps the base
            // prefix.
            out?.value(url)
        } ?: out?.nullValue()
    }

    override fun read(reader: JsonReader?): PhpImageUrl? {
        when (reader?.peek()) {
            JsonToken.STRING -> {
                val uri = reader.nextString()
                return PhpImageUrl((System.getProperty("taobaoke.baseUrl") ?: "https://api.appservice.example/") + uri)
            }
            JsonToken.NULL -> {
                reader.nextNull()
            }
            else -> {
                reader?.skipValue()
                return null
            }
        }
        return null
    }
}
