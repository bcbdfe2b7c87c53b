/*
 * Gson adapter that reads loosely typed JSON as a Boolean: booleans pass through, strings and
 * numbers are coerced, and any other token is skipped and read as false. Writing a null value
 * outputs false.
 */
package com.aldevio.taobaoke.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter?, value: Boolean?) {
        value?.apply {
            out?.value(this)
        } ?: out?.value(false)

    }

    override fun read(reader: JsonReader?): Boolean? {
        when (reader?.peek()) {
            JsonToken.BOOLEAN -> {
                return reader.nextBoolean()
            }
            JsonToken.STRING -> {
                val value = reader.nextString()
                // Only "true" in any letter case, or exactly "1", gives true, so "yes" or "0" read
                // as false.
                return value.lowercase(Locale.CHINA) == "true" || value == "1"
            }
            JsonToken.NUMBER -> {
                // Any nonzero integer is true: 2 gives true and 0 gives false.
                return reader.nextLong() != 0L
            }

            else -> {
                reader?.skipValue()
                return false
            }
        }
    }
}
