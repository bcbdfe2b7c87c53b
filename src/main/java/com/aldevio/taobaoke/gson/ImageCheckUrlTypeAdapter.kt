/*
 * Gson adapter that wraps a JSON string unchanged in a CheckStringValue, with no base prefix
 * added. JSON null and all other tokens read as null, and write outputs nothing.
 */
package com.aldevio.taobaoke.gson

import com.aldevio.taobaoke.entity.CheckStringValue
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ImageCheckUrlTypeAdapter : TypeAdapter<CheckStringValue>() {
    override fun write(out: JsonWriter?, value: CheckStringValue?) {}

    override fun read(reader: JsonReader?): CheckStringValue? {
        when (reader?.peek()) {
            JsonToken.STRING -> {
                val uri = reader.nextString()
                return CheckStringValue(uri)
            }
            JsonToken.NULL -> {
                // Consumes the null token so the reader moves past it, then falls through to the
                // final return null.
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
