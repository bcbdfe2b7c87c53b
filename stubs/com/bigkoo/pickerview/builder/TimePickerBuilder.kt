// Stand-in for bigkoo Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview): collects the time picker's
// options for TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {
    /** Which of year, month, day, hours, minutes, seconds are shown. */
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var cancelText = "取消"
    internal var submitText = "确定"
    internal var titleText = ""
    internal var titleSize = 18
    internal var titleColor = Color.BLACK
    /**
     * The cancel and submit buttons default to plain Color.BLUE in this stub; Android-PickerView's
     * own default for both buttons is a lighter blue.
     */
    internal var cancelColor = Color.BLUE
    internal var submitColor = Color.BLUE
    internal var subCalSize = 17
    internal var dividerColor = Color.LTGRAY
    internal var contentTextSize = 18
    internal var outSideCancelable = true
    internal var cyclic = false
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setSubCalSize(size: Int) = apply { subCalSize = size }
    fun setDividerColor(color: Int) = apply { dividerColor = color }
    fun setContentTextSize(size: Int) = apply { contentTextSize = size }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun build() = TimePickerView(this)
}
