/*
 * Shows the user's bills for one chosen year-month and lets them switch months. initView builds
 * the screen and puts the current month into the time label, and initData sends that label text to
 * the presenter as the query. The presenter answers through onGetBillList, which finishes the
 * refresh and then shows the list, an empty page, a full-screen error page or a toast. Tapping the
 * time row flips an arrow and opens a year-month picker, and picking a month rewrites the label.
 * Dismissing the picker flips the arrow back, and when that animation ends it triggers
 * autoRefresh, which reloads through initData. The label text and objectAnimator are the state
 * shared across these steps.
 */
package com.aldevio.taobaoke.ui.life

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.BillAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.BillEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.BillPresenter
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Calendar

@ContentView(R.layout.activity_bill)
class BillActivity : MvpActivity<LifeContract.IBillPresenter>(), LifeContract.IBillView {

    private val adapter by lazy {
        BillAdapter()
    }

    /**
     * Keeps only the year and month, as a four-digit year, a dash and a two-digit month. The same
     * pattern writes both the initial label and the picked month, so every request parameter has
     * this form.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM")

    override fun createPresenter() = BillPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "我的账单").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick { finishWithAnimation() }
        findViewById<ConstraintLayout>(R.id.timeContainer).singleClick {
            // Turns the arrow to -180 while the picker is open. It is stored in objectAnimator so
            // that the dismiss handler can cancel it if it is still running.
            objectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imageView), "rotation", 0f, -180f)
            objectAnimator?.interpolator = LinearInterpolator()
            objectAnimator?.duration = animationDuration
            objectAnimator?.start()
            showTimePickerDialog()
        }
        // The empty page gets a fixed message. The error pages get blank text here, and
        // onGetBillList fills them with the server message before showing them.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)){
            setEmptyViewData(R.mipmap.ic_order_non_data,"暂时没有账单哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // Puts a 13dp gap between rows and the same gap above the first row and below the last.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .build())

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(10)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Pull-to-refresh and the picker's autoRefresh both reload through initData, so they
        // always fetch the month shown in the label at that moment.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
        // Sets the label to the current month so the first request asks for this month.
        findViewById<TextView>(R.id.time).text = simpleDateFormat.format(Calendar.getInstance().time)
    }

    override fun initData() {
        super.initData()
        // The label text is the request argument, so this relies on the label already holding a
        // month in the yyyy-MM form.
        mPresenter?.getBillList(findViewById<TextView>(R.id.time).text.toString())
    }

    override fun onGetBillList(result: BaseResult<List<BillEntity>>) {
        loadingService?.apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // Non-null only if BillAdapter implements LoadMoreModule; otherwise every load-more
            // line below does nothing.
            val loadMoreAdapter = if (adapter is LoadMoreModule) adapter else null
            // Read before setList so that the error branches see the rows the user is looking at.
            // If there are none, a full-screen error page with result.msg is shown; if rows exist,
            // they stay and only a toast appears.
            val isListEmpty = adapter.data.isEmpty()
            // The refresh spinner stops on every response and is marked failed unless
            // result.isSuccess is true.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            // Load-more is turned back on for each response, and every error branch turns it off
            // again.
            loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = true
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // Replaces the whole list rather than appending, so switching months never
                    // mixes bills. The list then scrolls back to the top.
                    adapter.setList(result.data)
                    adapter.recyclerView?.scrollToPosition(0)
                    // Checked after setList, so a successful response with no bills shows the
                    // empty page instead of a blank list.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (isListEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    loadMoreAdapter?.loadMoreModule?.loadMoreComplete()
                    loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = false
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isListEmpty) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    loadMoreAdapter?.loadMoreModule?.loadMoreComplete()
                    loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = false
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isListEmpty) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    loadMoreAdapter?.loadMoreModule?.loadMoreComplete()
                    loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = false
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isListEmpty) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    loadMoreAdapter?.loadMoreModule?.loadMoreComplete()
                    loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = false
                }
                // Needs-login results show no page and no toast here. The refresh has already been
                // finished above.
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    if (isListEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    loadMoreAdapter?.loadMoreModule?.loadMoreComplete()
                    loadMoreAdapter?.loadMoreModule?.isEnableLoadMore = false
                }
            }
        }
    }

    /**
     * Shared by the opening and closing arrow animations, so the closing one can stop the opening
     * one, and onDestroy can stop whichever is still running.
     */
    private var objectAnimator: ObjectAnimator? = null
    /**
     * The closing animation reuses this interpolator while the opening one creates its own. Both
     * run for animationDuration, which is 400 ms.
     */
    val linearInterpolator = LinearInterpolator()
    val animationDuration = 400L

    private fun showTimePickerDialog() {
        val startDate = Calendar.getInstance()
        val startDateCal = Calendar.getInstance()
        // The range goes from the account's registerTime up to now, so months before registration
        // or in the future cannot be picked. The picker also opens on the current month.
        startDateCal.timeInMillis = SavedData.instance.registerTime
        // Only the label is rewritten here. The reload waits until the picker is dismissed and the
        // arrow animation ends.
        TimePickerBuilder(this, OnTimeSelectListener { date, v -> // 选中事件回调
            findViewById<TextView>(R.id.time).text = simpleDateFormat.format(date)
        })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setCancelText("取消") //取消按钮文字
                .setSubmitText("确定") //确认按钮文字
                .setTitleText("请选择时间")
                .setTitleSize(16) //标题文字大小
                .setTitleColor(Color.parseColor("#ff333333")) //标题文字颜色
                .setOutSideCancelable(true) //点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#FF333333"))
                .setSubmitColor(Color.parseColor("#FFB30000"))
                .setSubCalSize(15)
                .setDividerColor(CommonUtil.getColor(R.color.dividerCor))
                .setContentTextSize(14)
                .isCyclic(false)
                .setDate(startDate)
                .setRangDate(startDateCal, startDate)
                .build().setOnDismissListener {
                    // Dismissing within 400 ms of opening would leave two animators driving the
                    // same rotation, so the opening one is stopped first.
                    if (objectAnimator != null && objectAnimator!!.isRunning) {
                        objectAnimator?.cancel()
                    }
                    // Always starts from -180, so if the opening turn was cut short the arrow
                    // snaps to -180 before turning back.
                    objectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imageView), "rotation", -180f, 0f)
                    objectAnimator?.interpolator = linearInterpolator
                    objectAnimator?.duration = animationDuration
                    objectAnimator?.start()
                    // Runs on every dismissal, whether the user confirmed or cancelled, so the
                    // month in the label is always refetched.
                    objectAnimator?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would otherwise call autoRefresh on a destroyed screen.
        objectAnimator?.removeAllListeners()
        if (objectAnimator != null && objectAnimator!!.isRunning) {
            objectAnimator?.cancel()
        }
        objectAnimator = null
    }
}
