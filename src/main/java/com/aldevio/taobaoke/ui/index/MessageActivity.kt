/*
 * Shows counts of new system and income messages, fetched through a presenter into a
 * pull-to-refresh container. initView wires the title bar, the back button, two rows that open
 * MessageListActivity and the refresh listener, and initData starts the first load. The first load
 * and every refresh both call getMessageGeneralViewData, and the result comes back through
 * onGetMessageGeneralViewData. That handler ends the refresh and picks a state view from the
 * result code, but it does nothing at all while loadingService is null.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import androidx.core.view.isVisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.MessageGeneralViewEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.MessagePresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_message.*

@ContentView(R.layout.activity_message)
class MessageActivity : MvpActivity<IndexContract.IMessagePresenter>(), IndexContract.IMessageView {

    // The presenter is given this view so that it can deliver results to
    // onGetMessageGeneralViewData.
    override fun createPresenter(): IndexContract.IMessagePresenter = MessagePresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "消息").setStatusColor(0)
        leftImage.singleClick { finishWithAnimation() }
        // The registration result is nullable, and a null leaves onGetMessageGeneralViewData
        // skipping every step, including ending the refresh.
        loadingService = Loading.default.register(messageContainer)?.apply {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有消息信息")
        }
        systemMessageBcl.singleClick {
            val intent = Intent(this, MessageListActivity::class.java)
            // Both rows open the same list screen, and only this messageType extra tells them
            // apart.
            intent.putExtra("messageType", MessageListActivity.MessageType.SystemMessage)
            startActivityWithAnimation(intent)
        }
        incomeMessageBcl.singleClick {
            val intent = Intent(this, MessageListActivity::class.java)
            intent.putExtra("messageType", MessageListActivity.MessageType.IncomeMessage)
            startActivityWithAnimation(intent)
        }
        srl.setOnRefreshListener {
            // A refresh reloads the same summary as the first load, so the result handler serves
            // both.
            mPresenter?.getMessageGeneralViewData()
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getMessageGeneralViewData()
    }

    override fun onGetMessageGeneralViewData(result: BaseResult<MessageGeneralViewEntity>) {
        loadingService?.run {
            // Passing the success flag makes a failed load end the refresh as failed, not as done.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.apply {
                        // Counts arrive as strings, and anything that doesn't parse as an Int
                        // counts as 0. For example "3" shows the new-message text with 3, while ""
                        // or "abc" shows the no-message placeholder.
                        if ((sysMessageCount.toIntOrNull() ?: 0) > 0) {
                            newSystemMessageCount.isVisible = true
                            nonSystemMessage.isVisible = false
                            newSystemMessageCount.text = "您有${sysMessageCount}条新的消息待查看"
                        } else {
                            newSystemMessageCount.isVisible = false
                            nonSystemMessage.isVisible = true
                        }
                        if ((incomeMessageCount.toIntOrNull() ?: 0) > 0) {
                            newIncomeMessageCount.isVisible = true
                            nonIncomeMessage.isVisible = false
                            newIncomeMessageCount.text = "您有${incomeMessageCount}条新的消息待查看"
                        } else {
                            newIncomeMessageCount.isVisible = false
                            nonIncomeMessage.isVisible = true
                        }
                        // The container is shown only when data is present, so a success with null
                        // data calls showSuccess but leaves the labels unchanged.
                        messageContainer.isVisible = true
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // Login-required results show nothing here
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    // Any code not listed above is shown the same way as a plain failure.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

}
