/*
 * An InputFilter that lets an edit through only if the resulting text is a decimal with no leading
 * zeros, at most a set number of fraction digits (2 by default), and a value no greater than
 * maxValue. filter splices the incoming source into dest to build the would-be text, then tests
 * it. Returning source keeps the edit, "" rejects it, and null keeps the input as typed.
 */
package com.aldevio.taobaoke.widget

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.Log

import java.util.regex.Pattern

class InputMoneyFilter : InputFilter {

    /**
     * %s is the number of fraction digits. With 2, the texts "0", "12.", and "3.45" match, while
     * "012" and "1.234" do not.
     */
    private val FORMAT = "^(0|[1-9]\\d*)(\\.\\d{0,%s})?$"
    private val SOURCE_PATTERN = Pattern.compile("[^0-9.]")
    private var mPattern: Pattern
    var maxValue = Float.MAX_VALUE

    init {
        mPattern = Pattern.compile(String.format(FORMAT, "2"))
    }

    fun setDecimalLength(length: Int) {
        val regexp = String.format(FORMAT, length)
        mPattern = Pattern.compile(regexp)
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (TextUtils.isEmpty(source)) {
            // 删除等特殊字符，直接返回
            return null
        }
        // Any character other than a digit or a dot rejects the whole insertion, including pasted
        // text.
        val sourceMatcher = SOURCE_PATTERN.matcher(source)
        if (sourceMatcher.find()) {
            return ""
        }
        val builder = SpannableStringBuilder(dest)
        builder.replace(dstart, dend, source, start, end)
        val matcher = mPattern.matcher(builder)

        if (matcher.find()) {
            val matchString = matcher.group()
            Log.w("匹配到的字符串=%s", matchString)
            val matchValue = matchString.toFloatOrNull() ?:0f
            if (matchValue > maxValue) {
                return ""
            }
        } else {
            Log.w("不匹配的字符串=%s", builder.toString())
            return ""
        }
        return source
    }
}
