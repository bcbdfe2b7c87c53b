// Stand-in for SplitEditTextView (com.al.open): a password field drawn as a row of boxes (six by default), a dot in
// each filled one; when the last box is filled the listener gets the whole input.
package com.al.open

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class SplitEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Fixed at six in this stub, and no box count, colours or shape are read from the layout; the
     * library's view takes its box count, border and show mode from its own XML attributes.
     */
    private val boxCount = 6
    private var listener: OnInputListener? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = Color.LTGRAY
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(boxCount))
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setOnInputListener(listener: OnInputListener?) {
        this.listener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text?.length == boxCount) listener?.onInputFinished(text.toString())
    }

    override fun onDraw(canvas: Canvas) {
        val box = width.toFloat() / boxCount
        val length = text?.length ?: 0
        for (i in 0 until boxCount) {
            canvas.drawRect(i * box, 0f, (i + 1) * box, height.toFloat(), boxPaint)
            if (i < length) canvas.drawCircle(i * box + box / 2, height / 2f, minOf(box, height.toFloat()) / 8, dotPaint)
        }
    }
}
