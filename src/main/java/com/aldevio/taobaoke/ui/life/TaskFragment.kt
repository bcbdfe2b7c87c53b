/*
 * Shows a list of reward tasks, either the daily list or the novice list depending on the "type"
 * argument. On every resume the fragment asks the presenter for the matching list, and the
 * isRequest flag stops a second request while one is still pending. The two list callbacks set a
 * local icon and title on each entity by its type, refresh the adapter and switch the loading view
 * by result code. After that they clear the flag and ask the parent LifeFragment to update its
 * coin count. Tapping an item's complete button sends the user to a screen chosen by the task
 * type, and a successful doTask reloads the list.
 */
package com.aldevio.taobaoke.ui.life

import android.view.View
import androidx.core.view.isVisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.TaskAdapter
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.OpenNotificationSwitchDialog
import com.aldevio.taobaoke.dialog.TaskListDialog
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.TaskPresenter
import com.aldevio.taobaoke.ui.index.IndexFragment
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.mine.InviteActivity
import com.aldevio.taobaoke.ui.mine.WithdrawalActivity
import com.aldevio.taobaoke.ui.vip.VipFragment
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NotificationUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_task.view.*

/**
 * Description: 任务/新手
 */
@ContentView(R.layout.fragment_task)
class TaskFragment : MvpFragment<LifeContract.ITaskPresenter>(), LifeContract.ITaskView {

    // Read lazily from the "type" argument and defaults to "everyday". Any other value is treated
    // as the novice list: it shows the more button and loads through getNoviceTaskList.
    val type by lazy {
        arguments?.getString("type") ?: "everyday"
    }

    override fun createPresenter(): LifeContract.ITaskPresenter {
        return TaskPresenter(this)
    }

    // One adapter instance is used for the RecyclerView, and its data list is also handed to
    // TaskListDialog, so both show the same entities.
    private val adapter by lazy {
        TaskAdapter()
    }

    override fun initView() {
        // The more button is hidden for the daily list and shown for any other type.
        view!!.more.isVisible = type != "everyday"
        configLoading(view!!.contentView)
        view!!.more.singleClick {
            // Assumes the top activity is a MainActivity; the popup is anchored to the parent view
            // of its mainRadioGroup.
            val mainActivity = ActivityUtils.getTopActivity() as MainActivity
            TaskListDialog(
                mainActivity,
                adapter.data,
                ::onItemChildClick
            ).showPopupWindow(mainActivity.mainRadioGroup.parent as View)
        }
        // The list and the dialog use the same handler, so a tap is routed the same way in both.
        adapter.setOnItemChildClickListener(::onItemChildClick)
        // Converts the spacing from dp to px: 19 above the first row, 14 between rows and 16 below
        // the last row.
        view!!.recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 19f))
                .setVGap(DimenUtils.dip2px(attachAty!!, 14f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 16f)).build()
        )
        view!!.recyclerView.adapter = adapter
    }

    // Only taps on the complete view are handled. The position indexes the data of the adapter
    // passed in, which may be the dialog's adapter rather than this fragment's.
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (view.id == R.id.complete) {
            val taskEntity = adapter.data[position] as TaskEntity
            val parent = attachAty as? MainActivity
            // The task type is saved before any navigation, including types that no branch below
            // handles.
            SavedData.getInstance().task = taskEntity.type
            when (taskEntity.type) {
                "withdrawal" -> jumpActivity(WithdrawalActivity::class.java)
                "course" -> parent?.jumpFragment(VipFragment::class.java)
                "rebate" -> parent?.jumpFragment(IndexFragment::class.java)
                "weixin" -> toast("请您使用微信登录应用，赚取该任务金币")
                "gift" -> parent?.jumpFragment(IndexFragment::class.java)
                "push" -> {
                    // With notifications off, a dialog is shown and no request is sent. Otherwise
                    // doTask is sent with push=true, and its result arrives in onDoTask.
                    if (!NotificationUtils.areNotificationsEnabled()) {
                        OpenNotificationSwitchDialog(attachAty!!).showPopupWindow()
                    } else {
                        mPresenter?.doTask(HttpRequest().apply { put("push", true) })
                    }
                }
                "order" -> jumpActivity(ExchangeCenterActivity::class.java)
                "spend" -> parent?.jumpFragment(IndexFragment::class.java)
                "video" -> {

                }
                "invitation" -> {
                    // For invitation, the saved value is replaced with this fragment's list type
                    // (for example "everyday") instead of the task type.
                    SavedData.getInstance().task = type
                    jumpActivity(InviteActivity::class.java)
                }
            }
        }
    }

    // Set before a list request and cleared in both list callbacks, so onResume and onDoTask
    // cannot start overlapping requests.
    private var isRequest = false

    // Reloads on every resume, so the list is refreshed after returning from a screen opened by a
    // task. It is skipped while a request is still pending.
    override fun onResume() {
        super.onResume()
        if (!isRequest) {
            isRequest = true
            if (type == "everyday") {
                mPresenter?.getEverydayTaskList()
            } else {
                mPresenter?.getNoviceTaskList()
            }
        }
    }

    // If loadingService is null, no loading state changes, but the flag is still cleared and the
    // coin update still runs.
    override fun onGetEverydayTaskList(result: BaseResult<List<TaskEntity>>) {
        loadingService?.let {
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    // Entities are changed in place before refresh. Types not listed here keep the
                    // image and title from the server, and video also has its description blanked.
                    result.data?.forEach { taskEntity ->
                        when (taskEntity.type) {
                            "gift" -> {
                                taskEntity.image = R.mipmap.ic_task_take_out_order
                                taskEntity.title = "天天零外卖红包"
                            }
                            "video" -> {
                                taskEntity.image = R.mipmap.ic_task_watch_video
                                taskEntity.title = "看视频赚钱"
                                taskEntity.desc = ""
                            }
                            "invitation" -> {
                                taskEntity.image = R.mipmap.ic_task_invite_user
                                taskEntity.title = "邀请好友注册"
                            }
                        }
                    }
                    // The adapter is refreshed even when data is null. The empty view then
                    // replaces the success view when the list is null or empty.
                    adapter.refresh(result.data)
                    if (result.data.isNullOrEmpty()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error code stores the server message in its own view, then shows that view.
                BaseResult.FAILURE_CODE -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {

                }
                else -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
        // Cleared whatever the result code, so the next resume or doTask can request again.
        isRequest = false
        (parentFragment as? LifeFragment)?.updateCoin()
    }


    // Works like onGetEverydayTaskList but uses a different type-to-icon mapping; weixin and
    // invitation share the same icon.
    override fun onGetNoviceTaskList(result: BaseResult<List<TaskEntity>>) {
        loadingService?.let {
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    // Titles are set only here and are not sent back to the server; a later reload
                    // maps them again from the fresh data.
                    result.data?.forEach { taskEntity ->
                        when (taskEntity.type) {
                            "withdrawal" -> {
                                taskEntity.image = R.mipmap.ic_task_withdrawal
                                taskEntity.title = "成功提现一次余额 "
                            }
                            "course" -> {
                                taskEntity.image = R.mipmap.ic_task_watch_course
                                taskEntity.title = "观看新手教程"
                            }
                            "rebate" -> {
                                taskEntity.image = R.mipmap.ic_task_complete_rebate_order
                                taskEntity.title = "完成一笔订单"
                            }
                            "weixin" -> {
                                taskEntity.image = R.mipmap.ic_task_invite_user
                                taskEntity.title = "绑定微信"
                            }
                            "push" -> {
                                taskEntity.image = R.mipmap.ic_task_open_notification
                                taskEntity.title = "打开消息通知"
                            }
                            "order" -> {
                                taskEntity.image = R.mipmap.ic_task_comple_self_operation
                                taskEntity.title = "购买一次自营商品"
                            }
                            "spend" -> {
                                taskEntity.image = R.mipmap.ic_task_top_up_balance_tel
                                taskEntity.title = "充一次话费"
                            }
                            "invitation" -> {
                                taskEntity.image = R.mipmap.ic_task_invite_user
                                taskEntity.title = "邀请好友注册"
                            }
                        }
                    }
                    // A null or empty list still clears the adapter before the empty view is
                    // shown.
                    adapter.refresh(result.data)
                    if (result.data.isNullOrEmpty()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {

                }
                else -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
        // Always reset, as in the daily callback, even for NEED_LOGIN_CODE, which changes no view.
        isRequest = false
        (parentFragment as? LifeFragment)?.updateCoin()
    }

    // A failed task changes nothing on screen. A success reloads the list for this fragment's type
    // so the task's new state appears, unless a list request is already pending.
    override fun onDoTask(result: BaseResult<Any>) {
        if (result.isSuccess()) {
            if (!isRequest) {
                isRequest = true
                if (type == "everyday") {
                    mPresenter?.getEverydayTaskList()
                } else {
                    mPresenter?.getNoviceTaskList()
                }
            }
        }
    }
}
