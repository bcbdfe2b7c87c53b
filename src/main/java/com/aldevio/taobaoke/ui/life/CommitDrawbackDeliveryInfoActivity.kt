/*
 * Screen where the user enters a courier company and tracking number for a drawback order and
 * submits them. initView fills the receiver details from the DrawbackProcessEntity passed in the
 * intent, sets up the loading states and wires the confirm button. That button builds an
 * HttpRequest for the presenter, which answers through onCommitDrawbackDeliveryInfo. On success
 * that method swaps the content to the success view, otherwise it toasts the server message.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.CommitDrawbackDeliveryInfoSuccessCallback
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.CommitDrawbackDeliveryInfoPresenter
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import kotlinx.android.synthetic.main.activity_commit_drawback_delivery_info.*

/**
 * 提交物流信息
 */

@ContentView(R.layout.activity_commit_drawback_delivery_info)
class CommitDrawbackDeliveryInfoActivity : MvpActivity<LifeContract.ICommitDrawbackDeliveryInfoPresenter>(), LifeContract.ICommitDrawbackDeliveryInfoView {
    // Read lazily on first use; if the "drawbackEntity" extra is missing or of another type, the
    // cast throws.
    private val drawbackEntity by lazy { intent.getSerializableExtra("drawbackEntity") as DrawbackProcessEntity }

    override fun createPresenter(): LifeContract.ICommitDrawbackDeliveryInfoPresenter {
        // The presenter gets this view so it can call onCommitDrawbackDeliveryInfo back.
        return CommitDrawbackDeliveryInfoPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "我的账单").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // Every state the content can switch to must be registered here, including the success
        // callback shown after submitting; loading is the default.
        val builder = Loading.Builder()
            .addCallback(LoadingCallback::class.java)
            .addCallback(EmptyCallback::class.java)
            .addCallback(ServerErrorCallback::class.java)
            .addCallback(NetworkErrorCallback::class.java)
            .addCallback(LocalErrorCallback::class.java)
            .addCallback(FailureCallback::class.java)
            .addCallback(CommitDrawbackDeliveryInfoSuccessCallback::class.java)
            .setDefaultCallback(LoadingCallback::class.java)
        // The block calls showSuccess, so the form is shown instead of the default loading state.
        createAndConfigLoading(contentView, builder) {
            showSuccess()
        }

        receiverTel.text = drawbackEntity.receiverTel
        receiverName.text = drawbackEntity.receiverName
        receiverAddress.text = drawbackEntity.receiverAddress

        confirmBtn.singleClick {
            val deliverCompany = deliveryCompanyEt.text.toString().trim()
            val deliverNo = deliveryNoEt.text.toString().trim()
            // Both inputs are trimmed first, so whitespace-only text counts as blank; the company
            // is checked before the number, and only the first missing field is toasted.
            if (deliverCompany.isBlank()) {
                toast("请填写物流公司")
                return@singleClick
            }

            if (deliverNo.isBlank()) {
                toast("请填写物流单号")
                return@singleClick
            }

            // The order id comes from the entity; the typed values go under the keys "company" and
            // "logistics_no".
            val request = HttpRequest()
            request.put("oid", drawbackEntity.orderId)
            request.put("company", deliverCompany)
            request.put("logistics_no", deliverNo)
            // The dialog stays up until onCommitDrawbackDeliveryInfo hides it.
            showProgressDialog("提交中")
            mPresenter?.commitDrawbackDeliveryInfo(request)
        }
    }

    override fun onCommitDrawbackDeliveryInfo(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // The button setup is assigned before showCallback, so both buttons are wired when the
            // success view appears.
            loadingService?.getCallback(CommitDrawbackDeliveryInfoSuccessCallback::class.java)?.showViewBlock = {
                it.findViewById<BLTextView>(R.id.orderDetailBtn).singleClick {
                    // The order detail screen is opened for the entity's parentOrderNo.
                    startActivityWithAnimation(Intent(ActivityUtils.getTopActivity(),OrderDetailActivity::class.java).apply {
                        putExtra("parentOrderNo",drawbackEntity.parentOrderNo)
                    })
                }

                it.findViewById<BLTextView>(R.id.returnBtn).singleClick {
                    // Goes back to MainActivity with a slide-in-from-left animation.
                    startActivity(Intent(it.context, MainActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                }
            }
            loadingService?.showCallback(CommitDrawbackDeliveryInfoSuccessCallback::class.java)
        } else {
            // On failure the form stays as it is, so the user can correct the input and submit
            // again.
            toast(result.msg)
        }
    }

}
