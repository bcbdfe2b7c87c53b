/*
 * Shows a bottom sheet where the user picks a goods spec and a quantity, then hands the chosen
 * position and quantity to `back`. The content view is inflated during construction, but all
 * wiring (image, spec list, quantity touch handling, buy button) is redone in the before-show
 * callback each time the popup opens. State is kept in the views themselves: the quantity TextView
 * holds the count and the buy button's tag holds the selected spec position. `callback` writes
 * that tag and refreshes price, stock and labels, and `exchangeOrBuy` reads both. `exchangeMode` 1
 * means paying in coins; any other value shows a money price and skips the balance check.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.SpecAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.CornerTransform
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayoutManager
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

@SuppressLint("ClickableViewAccessibility")
class SpecDialog(context: Context,var exchangeMode:Int = 1,val goodsDetailEntity:ExchangeGoodsDetailEntity,private val back: (position:Int,quantity:Int) -> Unit): BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Runs before the later init block, so `contentView` lookups there and in the other methods
     * find the inflated layout.
     */
    init { setContentView(onCreateContentView()) }

    /**
     * Corner radius in pixels converted from 10dp, passed to CornerTransform for the product
     * image.
     */
    private val imageCornerRadius = DimenUtils.dip2px(context, 10f).toFloat()

    init {
        setPopupGravity(Gravity.BOTTOM)
        setOnBeforeShowCallback(object :BasePopupWindow.OnBeforeShowCallback{
            override fun onBeforeShow(popupView: View?, anchorView: View?, contentViewAwaitMeasure: Boolean): Boolean {
                popupView?.run {
                    // Falls back to a bundled mipmap when the entity has no images; otherwise
                    // Glide loads the first image entry.
                    val image = if (goodsDetailEntity.goodsImage.isNullOrEmpty()) R.mipmap.ic_goods_detail_default_image else goodsDetailEntity.goodsImage[0]
                    Glide.with(this).load(image).transform(CornerTransform(context,imageCornerRadius)).into(findViewById<ImageView>(R.id.image))
                    val recyclerView = findViewById<RecyclerView>(R.id.specsList)
                    val layoutManger = recyclerView.layoutManager as? FlexboxLayoutManager
                    layoutManger?.run{
                        val layoutPadding=paddingRight
                        flexWrap=1
                        flexDirection=0
                        justifyContent=0
                    }
                    // The adapter receives `callback` as a function reference, so choosing a spec
                    // chip refreshes the price, stock and selected-position tag.
                    val adapter=SpecAdapter(::callback)
                    recyclerView.adapter=adapter
                    adapter.refresh(goodsDetailEntity.spec)
                    if (goodsDetailEntity.spec.size==1){
                        adapter.checkedPosition=0
                    }
                    adapter.checkedPosition=0
                    val buyNowBtn=findViewById<BLTextView>(R.id.buyNowBtn)
                    buyNowBtn.text=if (exchangeMode==1) "立即兑换" else "立即购买"
                    // Initial label compares the balance with the coin cost of spec 0 for one
                    // unit; `callback` later recomputes it using the real quantity and selected
                    // spec.
                    buyNowBtn.text= if (exchangeMode==1) (if(SavedData.getInstance().coin<goodsDetailEntity.spec[0].coin) "金币不足，赚金币" else "立即兑换") else "立即购买"
                    // The minus button starts disabled; the touch handler below re-enables it once
                    // the quantity exceeds 1.
                    findViewById<BLImageView>(R.id.sub).isEnabled=false
                    // A press near the left edge decreases the quantity, near the right edge increases it
                    findViewById<BLConstraintLayout>(R.id.operateContainer).setOnTouchListener { v, event ->
                        when(event.action){
                            // The container is split into hit zones: left zone is sub width + 10px
                            // + start margin, right zone begins at width − add width − 10px − end
                            // margin. Example: width 300, buttons 60 wide with 12px margins gives
                            // x ≤ 82 to decrease and x > 218 to increase; presses between do
                            // neither.
                            MotionEvent.ACTION_DOWN->{
                                val width=v.findViewById<BLConstraintLayout>(R.id.operateContainer).measuredWidth
                                val entity=goodsDetailEntity
                                val quantityTV=findViewById<TextView>(R.id.quantity)
                                // A blank or non-numeric quantity text is treated as 1.
                                var quantity=quantityTV.text.toString().toIntOrNull() ?: 1
                                val sub=findViewById<BLImageView>(R.id.sub)
                                val subSize=sub.measuredWidth+10+sub.layoutParams.run {
                                    if (this is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(this) else 0
                                }
                                if (event.x<=subSize){
                                    if (quantity>1){
                                        --quantity
                                        quantityTV.text=quantity.toString()
                                        // Re-running `callback` updates the coin label for the new
                                        // quantity.
                                        callback(adapter.checkedPosition)
                                    }
                                }else{
                                    val add=findViewById<ImageView>(R.id.add)
                                    val currentSize=width-add.measuredWidth-10-(add.layoutParams.run {
                                        if (this is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(
                                            this
                                        ) else 0
                                    })
                                    if (event.x>currentSize){
                                        // The upper bound is the stock of the currently checked
                                        // spec; at the limit only a toast is shown.
                                        if (quantity<entity.spec[adapter.checkedPosition].stock){
                                            ++quantity
                                            quantityTV.text=quantity.toString()
                                            callback(adapter.checkedPosition)
                                        }else{
                                            toast("该商品库存不足")
                                        }
                                    }
                                }
                                findViewById<BLImageView>(R.id.sub).isEnabled=quantity>1
                            }
                        }
                        // Returns true for every event, so the container consumes all touches
                        // itself.
                        true
                    }
                    // Tapping the number opens an input dialog capped at the stock of the spec
                    // stored in the button tag; the entered value replaces the text and `callback`
                    // refreshes the labels.
                    findViewById<TextView>(R.id.quantity).singleClick {
                        val position = buyNowBtn.tag as Int
                        InputGoodsQuantityDialog(context ,goodsDetailEntity.spec[position].stock){
                            findViewById<TextView>(R.id.quantity).text = "$it"
                            callback(adapter.checkedPosition)
                        }.showPopupWindow()
                    }
                    buyNowBtn.singleClick (::exchangeOrBuy)
                }
                return true
            }
        })
    }

    /**
     * The position comes from the buy button tag written by `callback`; a missing or non-numeric
     * tag becomes -1 and produces the spec-selection toast.
     */
    private fun exchangeOrBuy(){
        val buyNowBtn = contentView.findViewById<BLTextView>(R.id.buyNowBtn)
        val position = buyNowBtn.tag.toString().toIntOrNull() ?: -1
        if (position >= 0) {
            val quantity = contentView.findViewById<TextView>(R.id.quantity).text.toString()
                .toIntOrNull() ?: 1
            // Non-coin mode dismisses first and then reports position and quantity without any
            // balance check.
            if (exchangeMode!=1){
                dismiss()
                back.invoke(position,quantity)
            }else{
                // Total cost is unit coin × quantity, e.g. 50 × 3 = 150; with a balance of 100 the
                // user is sent to MainActivity instead, and the popup stays open.
                if (SavedData.getInstance().coin<goodsDetailEntity.spec[position].coin*quantity){
                    (context as? BaseActivity)?.jumpActivity(MainActivity::class.java)
                    return
                }else{
                    dismiss()
                    back.invoke(position,quantity)
                }
            }
        }else {
            toast("请选择商品规格")
        }
    }

    /**
     * Inflates the dialog layout and wires the close button; called once from the first init
     * block.
     */
    fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_spec)
        contentView.findViewById<ImageView>(R.id.closeBtn).singleClick {
            dismiss()
        }
        return contentView
    }

    /**
     * Swaps which price view is visible depending on mode, fills it from the spec at `position`,
     * and finally stores `position` in the buy button tag for later reads.
     */
    private fun callback(position:Int){
        val spec = goodsDetailEntity.spec
        if (exchangeMode!=1){
            contentView.findViewById<TextView>(R.id.currentPrice).run {
                visibility=View.VISIBLE
                contentView.findViewById<ResizeDrawableTextView>(R.id.coin).visibility=View.INVISIBLE
                // Shows the ¥-prefixed current price through TextSpan, or the no-price text when
                // the spec list is empty.
                text=if (spec.isNullOrEmpty()) "暂无售价" else TextSpan("¥${spec[position].currentPrice}").first("¥").size(11)
            }
        }else{
            val quantity=contentView.findViewById<TextView>(R.id.quantity).text.toString().toIntOrNull() ?: 1
            contentView.findViewById<TextView>(R.id.currentPrice).run {
                visibility=View.INVISIBLE
                contentView.findViewById<ResizeDrawableTextView>(R.id.coin).apply {
                    visibility=View.VISIBLE
                    if(!spec.isNullOrEmpty()) {
                        contentView.findViewById<BLTextView>(R.id.buyNowBtn).run {
                            // Label switches to the earn-coins prompt when the balance is below
                            // unit coin × current quantity.
                            setText(if(SavedData.getInstance().coin<spec[position].coin*quantity) "金币不足，赚金币" else "立即兑换")
                        }
                    }
                    text=if(spec.isNullOrEmpty()) "暂无售价" else spec[position].coin.toString()
                }
            }
        }
        // Stock text shows the selected spec's stock, or a no-stock message when the list is
        // empty.
        contentView.findViewById<TextView>(R.id.reserve).text = if (spec.isNullOrEmpty()) "暂无库存" else "库存${spec[position].stock}件"
        contentView.findViewById<TextView>(R.id.checkedSpec).text = "已选:\"${spec[position].describe}\""
        contentView.findViewById<BLTextView>(R.id.buyNowBtn).tag=position
    }

    override fun onCreateShowAnimator(): Animator {
        // Slides the sheet up from a translation equal to its own height to 0 over 300ms; the
        // dismiss animator runs the same path in reverse.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height * 1f, 0f).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y,  0f, height * 1f).setDuration(300)
    }
}
