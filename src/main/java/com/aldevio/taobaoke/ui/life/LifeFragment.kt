/*
 * Drives the coin reward screen. It loads life data through the presenter and fills the weekly
 * clock-in list, the first three exchange tiers and the coin count, then prepares the lucky wheel.
 * User actions such as clocking in, exchanging and spinning call presenter methods, and the
 * presenter answers through the on… view callbacks, which update views and often call initData to
 * reload everything. Wheel prize images are downloaded on an IO thread, and hasLoadImage keeps the
 * wheel button closed until the download for the current rotateWheelData has finished. A radio
 * group and a ViewPager of two TaskFragment pages are kept in step with each other.
 */
package com.aldevio.taobaoke.ui.life

import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ClockInAdapter
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.ClockInDialog
import com.aldevio.taobaoke.dialog.ExchangeCoinDialog
import com.aldevio.taobaoke.dialog.RotateWheelDialog
import com.aldevio.taobaoke.entity.ClockInEntity
import com.aldevio.taobaoke.entity.CoinExchangeCashRuleEntity
import com.aldevio.taobaoke.entity.LifeData
import com.aldevio.taobaoke.entity.RotateWheelData
import com.aldevio.taobaoke.entity.RotateWheelGameEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.LifePresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.ClockInTimeLine
import com.aldevio.taobaoke.widget.NumberView
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TitleBar
import com.aldevio.taobaoke.ui.main.MainActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLImageView
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLRadioGroup
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import kotlin.io.FileAlreadyExistsException

@ContentView(R.layout.fragment_life)
class LifeFragment : MvpFragment<LifeContract.ILifePresenter>(), LifeContract.ILifeView {

    override fun createPresenter(): LifeContract.ILifePresenter {
        return LifePresenter(this)
    }

    /**
     * Created on first use. onClockIn and getContinuousClockInDaysText index its data by weekday,
     * with Monday at 0, so they expect one entry per day up to today.
     */
    private val clockInAdapter by lazy { ClockInAdapter() }

    /**
     * Replaced on each successful load, and downloadImage writes a scaled bitmap into each of its
     * prize entries.
     */
    var rotateWheelData: RotateWheelData? = null

    private var rotateDialog: RotateWheelDialog? = null

    /**
     * Reset to false before every download and set to true only when the download for the same
     * rotateWheelData object completes. The wheel button refuses to open while it is false.
     */
    private var hasLoadImage = false

    /**
     * Replaced from the server rules on each successful load and handed to ExchangeCoinDialog when
     * the exchange button is pressed.
     */
    var exchangeRuleList = mutableListOf<CoinExchangeCashRuleEntity>()

    override fun initView() {

        TitleBar.setStatusColorS(requireView().findViewById<View>(R.id.statusView))

        // The loading service wraps the scroll content, and onGetLifeData switches it between the
        // success, empty and error views.
        configLoading(requireView().findViewById<NestedScrollView>(R.id.contentView))

        requireView().findViewById<ResizeDrawableTextView>(R.id.exchangeCenter).singleClick {
            jumpActivity(ExchangeCenterActivity::class.java)
        }

        requireView().findViewById<TextView>(R.id.exchangeRules).singleClick {
            jumpActivity(ExchangeRulesActivity::class.java)
        }

        // 签到
        requireView().findViewById<BLTextView>(R.id.clockInBtn).singleClick {
            showProgressDialog("签到中")
            mPresenter?.clockIn()
        }

        // 兑换
        requireView().findViewById<BLTextView>(R.id.exchangeBtn).singleClick {
            // Requires the top activity to be MainActivity, because the popup is anchored to the
            // parent of that activity's mainRadioGroup.
            val activity = ActivityUtils.getTopActivity() as MainActivity
            val dialog = ExchangeCoinDialog(activity, exchangeRuleList) {
                showProgressDialog("兑换中")
                // Only the coin amount of the chosen rule is sent, and the answer arrives in
                // onCoinExchange.
                mPresenter?.coinExchange(it.coin)
            }
            dialog.showPopupWindow(activity.findViewById<RadioGroup>(R.id.mainRadioGroup).parent as View)
        }

        // 幸运大转盘
        requireView().findViewById<BLImageView>(R.id.rotateWheel).singleClick {
            if (!hasLoadImage) {
                toast(this, "奖品添加中,请稍候再试")
                return@singleClick
            }
            // The first callback asks the server for a spin. The result arrives later in
            // onStartRotateWheelGame. The second callback refreshes the coin count from SavedData
            // and drops the reference.
            rotateDialog = RotateWheelDialog(attachAty!!, rotateWheelData!!, {
                mPresenter?.startRotateWheelGame()
            }, {
                updateCoin()
                rotateDialog = null
            })
            rotateDialog?.showPopupWindow()
        }

        // 签到列表，签到时间轴
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ClockInTimeLine(attachAty!!))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = clockInAdapter

        //初始化fragment
        val fragmentList = mutableListOf(
            TaskFragment().apply {
                arguments = bundleOf(
                    "type" to "everyday"
                )
            },
            TaskFragment().apply {
                arguments = bundleOf(
                    "type" to "novice"
                )
            }
        )
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = FragmentAdapter(childFragmentManager, fragmentList)

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The pager gets a fixed height per page, 132 dp for daily tasks and 186 dp for
                // novice tasks, converted to pixels. The container is then laid out again so the
                // new height takes effect.
                requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams.height = if (position == 0) {
                    DimenUtils.dip2px(attachAty!!, 132f)
                } else {
                    DimenUtils.dip2px(attachAty!!, 186f)
                }
                requireView().findViewById<BLLinearLayout>(R.id.taskContainer).requestLayout()
                // Keeps the radio group in step with a swipe. Its listener then sets currentItem
                // to the page that is already shown.
                requireView().findViewById<BLRadioGroup>(R.id.taskRadioGroup).check(
                    if (position == 0) R.id.everydayTaskRb else R.id.noviceTaskRb
                )
            }
        })

        requireView().findViewById<BLRadioGroup>(R.id.taskRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = if (checkedId == R.id.everydayTaskRb) 0 else 1
        }

        // Pull-to-refresh reloads everything, and onGetLifeData ends the refresh animation.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // The presenter delivers the answer to onGetLifeData.
        mPresenter?.getLifeData()
    }

    override fun onResume() {
        super.onResume()
        (attachAty as? BaseActivity)?.setStatusBarTextColor(false)
    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog here and clearing the reference makes a spin result that arrives
        // after the pause a no-op in onStartRotateWheelGame.
        if (rotateDialog?.isShowing == true) {
            rotateDialog?.dismiss(false)
            rotateDialog = null
        }
    }

    /**
     * 更新金币
     */
    fun updateCoin() {
        // Shows the coin value kept in SavedData, not a figure taken from any server response.
        requireView().findViewById<NumberView>(R.id.coin).setNumber(SavedData.instance.coin)
    }

    override fun onGetLifeData(result: BaseResult<LifeData>) {
        // Nothing is updated, not even the refresh state, when there is no loading service.
        loadingService?.let { loadService ->
            requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadService.showSuccess()
                    // The coin count is refreshed before the data is checked for null, so it also
                    // updates when the empty view is shown.
                    requireView().findViewById<NumberView>(R.id.coin).setNumber(SavedData.instance.coin)
                    if (result.data.isNull()) {
                        loadService.showCallback(EmptyCallback::class.java)
                        return@let
                    }
                    // The non-null assertion holds because a null data value returned from the
                    // block above.
                    clockInAdapter.refresh(result.data!!.clockInData)
                    // The streak text is computed from the list that was just refreshed.
                    requireView().findViewById<TextView>(R.id.clockInTxt).text = getContinuousClockInDaysText(clockInAdapter.data)

                    exchangeRuleList = result.data?.coinExchangeRules ?: mutableListOf()

                    // Only the first three rules get labels and any further rules are ignored.
                    // When fewer than three arrive, the unused labels keep their earlier text.
                    result.data?.coinExchangeRules?.forEachIndexed { index, entity ->
                        if (index == 0) {
                            requireView().findViewById<TextView>(R.id.exchange1Money).text = entity.cash.toString()
                            requireView().findViewById<TextView>(R.id.exchange1MoneyDesc).text = "需金币${entity.coin}"
                        } else if (index == 1) {
                            requireView().findViewById<TextView>(R.id.exchange2Money).text = entity.cash.toString()
                            requireView().findViewById<TextView>(R.id.exchange2MoneyDesc).text = "需金币${entity.coin}"
                        } else if (index == 2) {
                            requireView().findViewById<TextView>(R.id.exchange3Money).text = entity.cash.toString()
                            requireView().findViewById<TextView>(R.id.exchange3MoneyDesc).text = "需金币${entity.coin}"
                        }
                    }

                    rotateWheelData = result.data!!.rotateWheelData
                    // Cleared before the new download starts, so the wheel button stays closed
                    // until the new prize images are ready.
                    hasLoadImage = false
                    downloadImage()

                    // 没数据显示空白页
                    if (result.data.isNull()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    loadService.setFailureViewData(result.msg)
                    loadService.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loadService.setNetworkErrorViewData(result.msg)
                    loadService.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loadService.setServeErrorViewData(result.msg)
                    loadService.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loadService.setLocalErrorViewData(result.msg)
                    loadService.showCallback(LocalErrorCallback::class.java)
                }
                // No view change for this code, and the refresh has already been ended above.
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    loadService.setFailureViewData(result.msg)
                    loadService.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    private fun downloadImage() {
        // Captured so that onNext can tell whether a later load has replaced rotateWheelData in
        // the meantime.
        val wheelData = rotateWheelData
        Observable.create<Boolean> {
            // Each prize is turned into a file name and a pending Glide download. For index 2 and
            // a url ending in "/b.png", the last segment "/b.png" becomes "_b.png" and is prefixed
            // with "/2", giving "/2_b.png". Blank urls use the last segment of the fixed default
            // address, so all blank prizes share one file.
            wheelData!!.rotateWheel.map { rotateWheel -> rotateWheel.goodsImage }.run {
                mapIndexed { index, url ->
                    if (url.isNullOrBlank()) {
                        // 奖品图片为空时使用默认图片
                        val defaultUrl = "https://test.app.example/upload/default/20210507/ce90b83b062d5defdf7947b4131bf4b6.png"
                        defaultUrl.substring(defaultUrl.lastIndexOf("/"), defaultUrl.length) to Glide.with(this@LifeFragment).downloadOnly().load(defaultUrl).submit()
                    } else {
                        "/$index" + url.substring(url.lastIndexOf("/"), url.length).replace("/", "_") to Glide.with(this@LifeFragment).downloadOnly().load(url).submit()
                    }
                }
            }.map {
                // get() blocks until each download finishes, which is acceptable here because the
                // whole block runs on the IO scheduler.
                File(PathUtils.getInternalAppFilesPath(), it.first) to it.second.get()
            }.map {
                try {
                    // The cached download is copied into the app's internal files directory, and
                    // an existing file is replaced.
                    it.second.copyTo(target = it.first, overwrite = true)
                } catch (exception: FileAlreadyExistsException) {
                    Log.e("result", "download rotate wheel image is failure")
                }
                FileUtils.notifySystemToScan(it.first)
                it.first
            }.mapIndexed { index, file ->
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                val scaleBitmap = ImageUtils.scale(bitmap, 100, 100)
                wheelData.rotateWheel[index].bitmap = scaleBitmap
            }
            // Emits a single true after every prize has its bitmap.
            it.onNext(true)
        }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {

                override fun onSubscribe(d: Disposable) {
                    // Registered with the presenter so the subscription can be disposed along with
                    // the presenter's other work.
                    mPresenter?.addSubscription(d)
                }

                override fun onNext(t: Boolean) {
                    // The flag is set only if no newer load has swapped in different wheel data.
                    if (wheelData === rotateWheelData) hasLoadImage = t
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    override fun onClockIn(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            // The adapter index for today, with Monday at 0. On a Wednesday, DAY_OF_WEEK is 4,
            // getDayOfWeek returns 3 and the position is 2.
            val position = getDayOfWeek() - 1
            (clockInAdapter.data[position] as ClockInEntity).hasClockIn = true
            clockInAdapter.notifyItemChanged(position, false)
            val coin = (clockInAdapter.data[position] as ClockInEntity).coin
            // The new total is the number currently shown plus today's reward, and shown text that
            // is not a number counts as 0.
            val allCoin = requireView().findViewById<NumberView>(R.id.coin).text.toString().toFloatOrNull() ?: 0f
            requireView().findViewById<NumberView>(R.id.coin).number = allCoin + coin
            requireView().findViewById<TextView>(R.id.clockInTxt).text = getContinuousClockInDaysText(clockInAdapter.data)

            // The dialog offers to double the reward, and onClockInCoinDouble reloads the data
            // when the doubling succeeds.
            ClockInDialog(attachAty!!, coin) {
                mPresenter?.clockInCoinDouble()
            }.showPopupWindow()
        } else {
            toast(this, result.msg)
        }
    }

    /**
     * 获取当天是一周中第几天
     */
    private fun getDayOfWeek(): Int {
        val cal = Calendar.getInstance()
        val day = cal[Calendar.DAY_OF_WEEK]
        // Calendar numbers Sunday as 1 and Saturday as 7, and this maps Monday to 1 and Sunday to
        // 7. Sunday 1 becomes 7 and Tuesday 3 becomes 2.
        return if (day == 1) 7 else day - 1
    }

    private fun getContinuousClockInDaysText(data: List<ClockInEntity>): String {
        var days = 0
        // Walks from Monday up to today and resets the count at every missed day, so the result is
        // the streak that ends today. With Monday done, Tuesday missed, Wednesday and Thursday
        // done, a Thursday gives 2. If today is not done, the result is 0.
        for (index in 0..getDayOfWeek() - 1) {
            days = if (data[index].hasClockIn) {
                days + 1
            } else {
                0
            }
        }
        return if (days == 0) {
            "签到赚金币，连签有额外奖励"
        } else {
            "已连签${days}天，连签有额外奖励"
        }
    }

    override fun onCoinExchange(result: BaseResult<Any>) {
        hideProgressDialog()
        // The server message is shown whether or not the exchange succeeded. A success reloads all
        // life data so the coins left are shown and saved.
        toast(this, result.msg)
        if (result.isSuccess) initData()
    }

    override fun onStartRotateWheelGame(result: BaseResult<RotateWheelGameEntity>) {
        if (result.isSuccess) {
            // Failed spins are ignored, and so is a result that arrives after the dialog has been
            // closed or the fragment paused, since rotateDialog is then null.
            rotateDialog?.startGame(result)
        }
    }

    override fun onDoTask(result: BaseResult<Any>) {
        if (result.isSuccess) {
            // Only the daily task page receives the result, and the novice page is left unchanged.
            childFragmentManager.fragments.forEach {
                if (it is TaskFragment) {
                    if (it.type == "everyday") {
                        it.onDoTask(result)
                    }
                }
            }
        }
    }

    override fun onClockInCoinDouble(result: BaseResult<Any>) {
        // Reloads the data so the doubled coins and the updated saved value are shown.
        if (result.isSuccess) initData()
    }
}
