// Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview): the time the user confirmed.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
