// Stand-in for bigkoo Android-PickerView's TimePickerView (com.bigkoo.pickerview): a bottom dialog with a cancel /
// title / submit bar and one NumberPicker wheel for each shown field, kept inside the range date; submit hands the
// picked time to the listener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import java.util.Calendar

/**
 * Shows the picker in a platform Dialog pinned to the bottom of the window, with one
 * android.widget.NumberPicker wheel for each field. The library draws its own wheel views, and
 * unless it is set up as a dialog it adds its root view to the activity's decor view instead. The
 * cancel button here only dismisses. dismiss closes the dialog at once through Dialog.dismiss,
 * with no closing animation.
 */
class TimePickerView(private val options: TimePickerBuilder) {

    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val labels = arrayOf("年", "月", "日", "时", "分", "秒")
    private val selected = (options.date?.clone() as? Calendar) ?: Calendar.getInstance()
    private val wheels = arrayOfNulls<NumberPicker>(fields.size)
    private val dialog = Dialog(options.context)
    private var onDismissListener: OnDismissListener? = null

    init {
        val context = options.context
        fun button(text: String, color: Int) = TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize.toFloat())
            setPadding(40, 30, 40, 30)
        }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(button(options.cancelText, options.cancelColor).apply { setOnClickListener { dismiss() } })
            addView(TextView(context).apply {
                text = options.titleText
                gravity = Gravity.CENTER
                setTextColor(options.titleColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize.toFloat())
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(options.submitText, options.submitColor).apply {
                setOnClickListener {
                    options.listener.onTimeSelect(selected.time, it)
                    dismiss()
                }
            })
        }
        val wheelRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
        fields.forEachIndexed { i, field ->
            if (!options.type.getOrElse(i) { false }) return@forEachIndexed
            wheels[i] = NumberPicker(context).apply {
                descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                if (Build.VERSION.SDK_INT >= 29) textSize = options.contentTextSize * resources.displayMetrics.scaledDensity
                setFormatter { value -> "${if (field == Calendar.MONTH) value + 1 else value}${labels[i]}" }
                setOnValueChangedListener { _, _, value ->
                    // a month or year change keeps the day inside the new month
                    val day = selected.get(Calendar.DAY_OF_MONTH)
                    if (field != Calendar.DAY_OF_MONTH) selected.set(Calendar.DAY_OF_MONTH, 1)
                    selected.set(field, value)
                    if (field != Calendar.DAY_OF_MONTH) {
                        selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
                    }
                    updateRanges()
                }
                wheelRow.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        updateRanges()
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(bar)
            addView(View(context).apply { setBackgroundColor(options.dividerColor) }, ViewGroup.LayoutParams.MATCH_PARENT, 1)
            addView(wheelRow)
        })
        dialog.setCanceledOnTouchOutside(options.outSideCancelable)
        dialog.setOnDismissListener { onDismissListener?.onDismiss(this) }
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Each field's wheel spans what the range allows under the fields above it; the time is kept inside it. */
    private fun updateRanges() {
        val start = options.startDate
        val end = options.endDate
        if (start != null && selected.before(start)) selected.timeInMillis = start.timeInMillis
        if (end != null && selected.after(end)) selected.timeInMillis = end.timeInMillis
        var atStart = start != null
        var atEnd = end != null
        fields.forEachIndexed { i, field ->
            val min = if (atStart) start!!.get(field) else selected.getActualMinimum(field)
            val max = if (atEnd) end!!.get(field) else selected.getActualMaximum(field)
            wheels[i]?.run {
                minValue = min
                maxValue = max
                wrapSelectorWheel = options.cyclic
                value = selected.get(field)
            }
            atStart = atStart && selected.get(field) == start!!.get(field)
            atEnd = atEnd && selected.get(field) == end!!.get(field)
        }
    }

    fun setOnDismissListener(listener: OnDismissListener) = apply { onDismissListener = listener }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
