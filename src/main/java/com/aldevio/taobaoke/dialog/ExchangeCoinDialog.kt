/*
 * Shows a bottom sheet listing coin-to-cash exchange rules and reports the rule the user picks.
 * The content view comes from `onCreateContentView` during construction, and the close icon
 * dismisses the sheet. The list is set up in the before-show callback on each show: the adapter is
 * attached and refilled with `rules`. A child click in the list goes through `onItemChildClick` to
 * `exchangeBlock`, which leaves the sheet open. The show animator slides the sheet up by its own
 * height and the dismiss animator slides it back down.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.DialogExchangeCoinAdapter
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.CoinExchangeCashRuleEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import razerdp.basepopup.BasePopupWindow

class ExchangeCoinDialog(context: Context, private var rules:List<CoinExchangeCashRuleEntity>,private val exchangeBlock:(CoinExchangeCashRuleEntity)->Unit):
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }
    init {
        setAlignBackgroundGravity(Gravity.BOTTOM)
        setAlignBackground(true)
        popupGravity = Gravity.TOP
        // Runs on each show, not at construction, so the lazy `adapter` declared below is ready by
        // then. The divider is added only while the list has no decoration, since repeated shows
        // would otherwise stack gaps. Returning true lets the show continue.
        onBeforeShowCallback = BasePopupWindow.OnBeforeShowCallback { contentView, animateView, showing ->
            if (contentView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) contentView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                ItemDividerDecoration.Builder()
                    .setVGap(DimenUtils.dip2px(context, 13f))
                    .build()
            )
            adapter.setOnItemChildClickListener(::onItemChildClick)
            contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // Reloads `rules` on every show, so the list always matches the rules held by this
            // sheet.
            adapter.refresh(rules)

            true
        }
    }
    /**
     * A single adapter instance is reused across shows and shared with the click listener.
     */
    private val adapter by lazy{
        DialogExchangeCoinAdapter()
    }


     /**
      * Maps the clicked row back to its rule through the adapter's data, then hands it to the
      * caller.
      */
     fun onItemChildClick(adapter:BaseAdapter<*>, view:View, position:Int){
       exchangeBlock(adapter.data[position] as CoinExchangeCashRuleEntity)
    }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_exchange_coin)
        val close = view.findViewById<ImageView>(R.id.close)
        close.singleClick{
            dismiss()
        }
        return view
    }

    /**
     * Starts the view one sheet-height below its final place and moves it to 0 over 300 ms.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            height * 1f,
            0f
        ).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            0f,
            height * 1f
        ).setDuration(300)
    }

}
