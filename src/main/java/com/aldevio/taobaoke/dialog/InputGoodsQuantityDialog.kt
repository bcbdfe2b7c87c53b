/*
 * Asks for a goods quantity and passes it to `callback`, capped at `maxQuantity`.
 * `onCreateContentView` inflates the layout and installs a before-show callback. On each show,
 * that callback shows the stock limit and wires the confirm and cancel buttons. On the first show
 * only, it also attaches a text watcher that clamps typed values. Confirm parses the field, with
 * empty or non-numeric text read as 0. A value above the limit shows a toast and keeps the dialog
 * open; otherwise the dialog calls `callback` and dismisses.
 */
package com.aldevio.taobaoke.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.noober.background.view.BLEditText
import razerdp.basepopup.BasePopupWindow

/**
 * `maxQuantity` defaults to 0, so without it any positive entry is refused.
 */
class InputGoodsQuantityDialog(context:Context,val maxQuantity:Int=0, val callback:(Int)->Unit):BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }
    fun onCreateContentView(): View {
        val popupView = createPopupById(R.layout.dialog_input_goods_quantity)
        // The lambda below keeps this local flag, so it lasts across shows and keeps the watcher
        // from being added twice.
        var quantityWatcherAdded = false
        onBeforeShowCallback = BasePopupWindow.OnBeforeShowCallback { contentView, animateView, showing ->
            contentView.findViewById<TextView>(R.id.maxQuantity).text = "本商品库存:$maxQuantity"
            contentView.findViewById<TextView>(R.id.confirmBtn).singleClick {
                // Blank or non-numeric text becomes 0, which always passes the limit check.
                val inputNum = contentView.findViewById<BLEditText>(R.id.quantity).text.toString().toIntOrNull() ?: 0
                if(inputNum>maxQuantity){
                    toast("库存不足")
                    return@singleClick
                }
                callback(inputNum)
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.cancelBtn).singleClick {
                dismiss()
            }
            if (!quantityWatcherAdded) contentView.findViewById<BLEditText>(R.id.quantity).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // With max 5, typing "12" replaces the text with "5" and moves the cursor to
                // position 1. The change that `setText` causes calls back in with "5", which is
                // not above 5, so it stops there.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if(!s.isNullOrBlank()){
                        val inputString = s.toString()
                        val inputNum = inputString.toIntOrNull() ?: 0
                        if(inputNum>maxQuantity){
                            contentView.findViewById<BLEditText>(R.id.quantity).setText(maxQuantity.toString())
                            contentView.findViewById<BLEditText>(R.id.quantity).setSelection(maxQuantity.toString().length)
                        }

                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            quantityWatcherAdded = true
            true
        }
        return popupView
    }
}
