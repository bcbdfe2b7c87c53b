/*
 * Gson adapter between server times, given as seconds or as "yyyy-MM-dd HH:mm:ss" text, and
 * PhpTimeStamp, which holds milliseconds. Reading multiplies seconds by 1000 or parses the date
 * text, and any string that fails both reads as null. Writing divides back to whole seconds.
 */
package com.aldevio.taobaoke.gson

import com.aldevio.taobaoke.entity.PhpTimeStamp
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class PhpTimeStampTypeAdapter : TypeAdapter<PhpTimeStamp>() {
    override fun write(out: JsonWriter?, value: PhpTimeStamp?) {
        value?.apply {
            // Integer division drops the milliseconds, so 1600000000999 is written as 1600000000.
            out?.value(timeStamp / 1000)
        } ?: out?.nullValue()
    }

    override fun read(reader: JsonReader?): PhpTimeStamp? {
        when (reader?.peek()) {
            JsonToken.STRING -> {
                val value = reader.nextString()
                try {
                    // A numeric string such as "1600000000" is taken as seconds and becomes
                    // 1600000000000 ms; any other text goes to the date pattern.
                    val ts = value.toLongOrNull()
                    return if (ts != null) {
                        PhpTimeStamp(ts * 1000)
                    } else {
                        // The formatter sets no zone, so the text is parsed in the device's
                        // default time zone; text that does not match the pattern throws and is
                        // caught below.
                        val dateTime = DateTime.parse(value, defaultDateTimeFormat)
                        PhpTimeStamp(dateTime.millis)
                    }
                } catch (ex: Exception) {
                    // unparseable values are read as null
                }
                return null
            }
            JsonToken.NUMBER -> {
                val value = reader.nextLong()
                return PhpTimeStamp(value * 1000)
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

    companion object {
        /**
         * Built once on first use and shared by every adapter instance, which is allowed because
         * Joda formatters are immutable.
         */
        private val defaultDateTimeFormat: DateTimeFormatter by lazy {
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
        }
    }
}
