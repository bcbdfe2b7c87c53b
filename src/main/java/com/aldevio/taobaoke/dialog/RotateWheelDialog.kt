/*
 * A popup that shows a prize wheel, a coin prompt and a line of award text that changes every 4
 * seconds on the main thread. Tapping start checks the saved coin balance and whether a spin is
 * already running, then calls startGameBlock. The owner then passes a result to startGame(result).
 * That call deducts the cost, refreshes the prompt and spins the wheel to the segment whose grade
 * matches. When the wheel reports it has finished, onGameFinish reads the stored result.
 * Dismissing stops the text loop and calls dismissBlock.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.RotateWheelData
import com.aldevio.taobaoke.entity.RotateWheelGameEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.ui.life.ConfirmOrderActivity
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.RotateWheelView
import com.aldevio.taobaoke.widget.TextSpan
import com.raltevex.network.entity.BaseResult

import java.util.Random

import razerdp.basepopup.BasePopupWindow

class RotateWheelDialog(context: Context, private var rotateWheelData: RotateWheelData, private val startGameBlock: () -> Unit, private val dismissBlock: () -> Unit) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * The content view is built before the fields below are initialized; onCreateContentView only
     * reads constructor properties and defers everything else to click handlers, so this order
     * works.
     */
    init { setContentView(onCreateContentView()) }
    /**
     * Holds the last result given to startGame(result) for onGameFinish to read; it stays null
     * until the first result arrives.
     */
    private var awardResult: BaseResult<RotateWheelGameEntity>? = null
    /**
     * Grows without bound and is taken modulo items.size; with 3 awards, the values 0, 1, 2, 3
     * show items 0, 1, 2, 0.
     */
    private var currentItem = 0

    // Shows the next award line every 4 seconds
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // items must be non-empty, because % items.size throws an ArithmeticException when the
            // size is zero.
            contentView.findViewById<TextSwitcher>(R.id.textSwitcher).setText(items[currentItem++ % items.size])
            // The message re-posts itself, so the loop keeps running until dismiss removes what =
            // 0.
            sendEmptyMessageDelayed(0,4000)
        }
    }
    private val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER_VERTICAL
    }
    private val textColor = Color.parseColor("#666666")

    /**
     * Read once at construction, so assigning a new rotateWheelData later does not change the
     * award lines.
     */
    private val items = rotateWheelData.awards

    init {
        setOnBeforeShowCallback { contentView, _, _ ->
            contentView.findViewById<RotateWheelView>(R.id.rotateWheel).setRotateWheelData(rotateWheelData.rotateWheel)
            contentView.findViewById<RotateWheelView>(R.id.rotateWheel).onGameFinish = {
                onGameFinish()
            }
            setCoinPromptText()
            // ViewSwitcher.setFactory adds two children and a switcher holds at most two, so the
            // factory is set only on the first show.
            contentView.findViewById<TextSwitcher>(R.id.textSwitcher).takeIf { it.childCount == 0 }?.setFactory(object : ViewSwitcher.ViewFactory {
                override fun makeView(): View {
                    val textView = TextView(context)
                    textView.layoutParams = layoutParams
                    textView.setTextColor(textColor)
                    textView.isSingleLine = true
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.textSize = 10f
                    return textView
                }
            })
            // Shows the first line without animation and advances currentItem, so the handler
            // continues with the next line.
            contentView.findViewById<TextSwitcher>(R.id.textSwitcher).setCurrentText(items[currentItem++ % items.size])
            // Each show starts one delayed loop, and dismiss removes it.
            handler.sendEmptyMessageDelayed(0,4000)
            true
        }
    }

    private fun onGameFinish() {
        val entity = awardResult?.data
        if (entity.isNull()) {
            return
        }
        // A blank turnable means there is no prize to claim, so the result's message is shown
        // instead.
        if (entity?.turnable.isNullOrBlank()) {
            toast(awardResult!!.msg)
            return
        }
        MessageDialog.build(context)
                .setTitle("温馨提示")
                .setMessage("您在幸运大转盘中获得" + entity!!.goodsName)
                .setCancelButton("放弃")
                .setConfirmButton("去领取") {
                    // The wheel segment whose grade matches the result supplies goodsId; the image
                    // and name come from the result entity.
                    val position = rotateWheelData
                            .rotateWheel.indexOfFirst { rotateItem -> rotateItem.grade == entity.result }
                    val goods = rotateWheelData.rotateWheel[position]
                    val exchangeGoodsEntity = ExchangeGoodsEntity()
                    exchangeGoodsEntity.goodsId = goods.goodsId
                    exchangeGoodsEntity.goodsImage = entity.goodsImage
                    // The turnable value is passed on as specId.
                    exchangeGoodsEntity.specId = entity.turnable
                    exchangeGoodsEntity.quantity = 1
                    exchangeGoodsEntity.goodsName = entity.goodsName
                    val intent = Intent(context, ConfirmOrderActivity::class.java)
                    intent.putExtra("goods",exchangeGoodsEntity)
                    intent.putExtra("mode",3)
                    (context as? BaseActivity)?.startActivityWithAnimation(intent)
                }
                .show()
    }

    private fun setCoinPromptText() {
        val coin = SavedData.getInstance().coin
        val perCostGame = rotateWheelData.perCostGame
        // The remaining spin count comes from dividing the coin balance by the cost; for example,
        // 250 coins at a cost of 100 gives 2 when both values are integers.
        val startGameCount = coin / rotateWheelData.perCostGame
        contentView.findViewById<TextView>(R.id.prompt).text = TextSpan("每次抽奖消耗$perCostGame" + "金币\n剩余积金币$coin" + "，剩余${"  $startGameCount  "}次抽奖").last(" $startGameCount ").background(Color.WHITE).textColor(Color.parseColor("#FFC93352"))
    }

    fun onCreateContentView(): View = createPopupById(R.layout.dialog_rotate_wheel).apply {
        findViewById<ImageView>(R.id.close).singleClick {
            dismiss()
        }
        findViewById<ImageView>(R.id.startGame).singleClick {
            // The coin check runs before the busy check, so a player without enough coins sees the
            // insufficient-coin toast even while a spin is running.
            if (SavedData.getInstance().coin >= rotateWheelData.perCostGame) {
                if (findViewById<RotateWheelView>(R.id.rotateWheel).isGaming()) {
                    toast("正在抽奖中,请稍候再试")
                    return@singleClick
                }
                startGameBlock()
            }else{
                toast("金币不足，无法抽奖")
                return@singleClick
            }
        }
    }

    /**
     * Coins are deducted and the prompt refreshed before data is checked, so the deduction also
     * happens when the result has no data.
     */
    fun startGame(result: BaseResult<RotateWheelGameEntity>) {
        awardResult = result
        SavedData.getInstance().coin -= rotateWheelData.perCostGame
        setCoinPromptText()
        if (result.data != null){
            val position = rotateWheelData.rotateWheel.indexOfFirst { entity ->
                entity.grade == result.data!!.result
            }
            // The wheel spins only when a segment with the matching grade exists.
            if (position >= 0) {
                contentView.findViewById<RotateWheelView>(R.id.rotateWheel).startGame(position)
            }else{
                toast("")
            }
        }

    }

    /**
     * Spins to a random index from 0 to 6 without touching coins or awardResult, so onGameFinish
     * then uses whatever result is already stored.
     */
    fun startGame(){
        val nextInt = Random().nextInt(7)
        contentView.findViewById<RotateWheelView>(R.id.rotateWheel).startGame(nextInt)
    }


    override fun dismiss(animateDismiss: Boolean) {
        super.dismiss(animateDismiss)
        // Removing what = 0 stops the award loop from posting again after the popup has closed.
        handler.removeMessages(0)
        dismissBlock()
    }

    /**
     * Scale and alpha grow together from 0 to 1 over 300 ms; the dismiss animator below runs the
     * same change in reverse.
     */
    override fun onCreateShowAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        return set
    }

    override fun onCreateDismissAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        return set
    }

}
