/*
 * A centred loading popup sized to its content that cannot be closed by tapping outside. Its
 * message TextView is hidden when the text is blank and shows the text otherwise, both at
 * construction and through setDialogMessage.
 */
package com.aldevio.taobaoke.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import razerdp.basepopup.BasePopupWindow

class ProgressDialog(context: Context , message: String) : BasePopupWindow(context, -2, -2) {
    init { setContentView(onCreateContentView()) }

    //消息
    var message = message

    init {
        setOutSideDismiss(false)
        setPopupGravity(Gravity.CENTER)

        // isBlank treats whitespace-only text such as "  " as empty, so the view is hidden.
        if (this.message.isBlank()) contentView.findViewById<TextView>(R.id.message).visibility = View.GONE
        else {
            contentView.findViewById<TextView>(R.id.message).text = this.message
            contentView.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
        }
    }

    fun onCreateContentView(): View =
        createPopupById(R.layout.dialog_progress)

    /**
     * 显示提示文字
     */
    fun setDialogMessage(message: String) {
        contentView.findViewById<TextView>(R.id.message).apply {
            if (message.isBlank()) visibility = View.GONE
            else {
                text = message
                visibility = View.VISIBLE
            }
        }
    }
}
