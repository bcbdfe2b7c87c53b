/*
 * Shows the guide screen for opening VIP with the user's avatar and nickname. initView wires the
 * title bar, the click handlers and the views for each loading state. initData then asks the
 * presenter for VIP data, and the presenter reports back through onGetVipFragData. That method
 * either fills the avatar and nickname or switches the loading service to an empty or error view.
 * Both customer-service buttons send the same request, and onGetCustomerServiceData answers it
 * with a dialog or a toast.
 */
package com.aldevio.taobaoke.ui.vip

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.VipContract.IVipFragPresenter
import com.aldevio.taobaoke.contract.VipContract.IVipFragView
import com.aldevio.taobaoke.dialog.ServiceDialog
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.vip.VipFragPresenter
import com.aldevio.taobaoke.ui.mine.InviteActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.google.android.material.imageview.ShapeableImageView
import com.noober.background.view.BLTextView

/**
 * @description：开通vip提示页面
 */
@ContentView(R.layout.acitivity_open_vip_guide)
class OpenVipGuideActivity : MvpActivity<IVipFragPresenter>(), IVipFragView {

    /**
     * The extra is read and cast on first access only, and the non-null cast fails if the "data"
     * extra is missing or has another type.
     */
    private val data by lazy {
        intent.getSerializableExtra("data") as VipFragEntity
    }

    /**
     * The presenter holds this activity as its view, so its results return through
     * onGetVipFragData and onGetCustomerServiceData.
     */
    override fun createPresenter(): IVipFragPresenter {
        return VipFragPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        setStatusBarTextColor(false)
        TitleBar.getTitleBar(this, "免费开通600VIP")
            .setStatusColor()
        findViewById<ImageView>(R.id.leftImage)
            .singleClick {
                finishWithAnimation()
            }
        // The title bar's right text and the contact button below send the same customer-service
        // request, and both are handled by onGetCustomerServiceData.
        findViewById<TextView>(R.id.rightText)
            .singleClick {
                //客服
                mPresenter?.getCustomerServiceData()
            }

        //邀请好友
        findViewById<BLTextView>(R.id.inviteBtn).singleClick {
            jumpActivity(InviteActivity::class.java)
        }
        //联系老师
        findViewById<BLTextView>(R.id.contactTeacher).singleClick {
            mPresenter?.getCustomerServiceData()
        }


        //配置插件状态显示内容
        configLoading(findViewById<NestedScrollView>(R.id.contentView)) {
            //空数据
            setEmptyViewData(
                R.mipmap.ic_order_non_data,
                "未获取到开通Vip哦~"
            )

            //错误
            setFailureViewData(
                R.mipmap.ic_order_non_data,
                ""
            )

            //本地异常
            setLocalErrorViewData(
                R.mipmap.ic_order_non_data,
                ""
            )

            //服务器异常
            setServeErrorViewData(
                R.mipmap.ic_order_non_data,
                ""
            )

            //网络异常
            setNetworkErrorViewData(
                R.mipmap.ic_request_result_network_error,
                ""
            )
        }


        // Posting waits until the view has been laid out, so its layout params exist. The top
        // margin is 64dp plus the status bar height: if 64dp converts to 192px and the status bar
        // is 72px, the margin becomes 264px.
        findViewById<ShapeableImageView>(R.id.userIcon)
            .post {
                val imageView = findViewById<ShapeableImageView>(R.id.userIcon)
                val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin =
                    DimenUtils.dip2px(this, 64f) + DimenUtils.getStatusBarHeight(this)
                imageView.layoutParams = layoutParams
            }

    }

    override fun initData() {
        super.initData()
        // This is the only request for the screen's content, and its answer arrives in
        // onGetVipFragData.
        mPresenter?.getVipFragData()
    }


    override fun onGetVipFragData(result: BaseResult<VipFragEntity>) {
        // All of the handling below runs only when loadingService is non-null; otherwise the
        // result is ignored.
        loadingService?.apply {
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // The content is shown before the data is checked, so a success with null data
                    // briefly shows the content and is then replaced by the empty view.
                    showSuccess()
                    result.data?.apply {
                        //头像
                        Glide.with(this@OpenVipGuideActivity)
                            .load(this.avatar)
                            .into(findViewById<ShapeableImageView>(R.id.userIcon))

                        //昵称
                        findViewById<TextView>(R.id.username).text =
                            this.nickname
                    }
                    // A success code with no data shows the empty view, using the text set in
                    // initView.
                    if (isNull(result.data)) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // The error views were given empty texts in initView, and each error branch
                    // fills in the message from the result before showing its view.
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
                BaseResult.NEED_LOGIN_CODE -> {

                }
                else -> {
                    // Any code not matched above is shown as a failure, with its message.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>) {
        // On success the dialog is built from the returned customer-service data; any other result
        // only toasts its message.
        if (result.isSuccess()) {
            ServiceDialog(this, result.data!!).showPopupWindow()
        } else {
            toast(this, result.msg)
        }
    }

}
