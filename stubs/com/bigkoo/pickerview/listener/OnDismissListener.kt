// Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview): the picker was closed.
package com.bigkoo.pickerview.listener

fun interface OnDismissListener {
    fun onDismiss(o: Any?)
}
