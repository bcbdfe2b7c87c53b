/*
 * Drives the home tab: it loads index data through the presenter into four stacked list adapters
 * and a four-page bottom ViewPager, and routes menu taps to platform screens, web pages or an
 * authorization flow. Several flows run in two steps. jumpToActivity stores targetUrl and
 * operateType, and onGetMineInfo reads them back. buyInviteCode records modeOfPaymentType, and
 * onBuyInviteCode uses it to pick WeChat or AliPay. The payment result then comes back as a local
 * broadcast. onResume runs a prompt chain (agreement, login tip, invite-code purchase,
 * notification switch), and each call shows at most one prompt. Dialogs are posted through one
 * main-thread handler whose queue is cleared in onDestroy.
 */
package com.aldevio.taobaoke.ui.index

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.adapter.IndexActivityAdapter
import com.aldevio.taobaoke.adapter.IndexBannerAdapter
import com.aldevio.taobaoke.adapter.IndexMakeCoinAdapter
import com.aldevio.taobaoke.adapter.IndexModuleAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.dialog.AgreementDialog
import com.aldevio.taobaoke.dialog.AliPermissionFailureDialog
import com.aldevio.taobaoke.dialog.BuyInviteCodeDialog
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog.ModeOfPaymentType
import com.aldevio.taobaoke.dialog.JumpTaoBaoDialog
import com.aldevio.taobaoke.dialog.LoginTipDialog
import com.aldevio.taobaoke.dialog.OpenNotificationSwitchDialog
import com.aldevio.taobaoke.dialog.ServiceDialog
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.entity.BaseMenuItem
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.IndexData
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.Constants
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.IndexPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.index.eleme.ElemeActivity
import com.aldevio.taobaoke.ui.index.jd.JdIndexActivity
import com.aldevio.taobaoke.ui.index.meituan.MeiTuanActivity
import com.aldevio.taobaoke.ui.index.pdd.PddIndexActivity
import com.aldevio.taobaoke.ui.index.vip.VipIndexActivity
import com.aldevio.taobaoke.ui.life.LifeFragment
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.ui.usual.WebActivity
import com.aldevio.taobaoke.util.AlibcUtil
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.PaymentUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.UpdateUtil
import com.aldevio.taobaoke.widget.BLCheckedTextView
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.NotificationUtils
import com.raltevex.network.entity.BaseResult
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.fragment_index.*

@ContentView(R.layout.fragment_index)
class IndexFragment : MvpFragment<IndexContract.IIndexPresenter>(), IndexContract.IIndexView, View.OnClickListener {

    // The lazy adapters read attachAty!! on first access, which happens in initView. Touching them
    // before the fragment has a host throws.
    private val bannerAdapter: IndexBannerAdapter by lazy { IndexBannerAdapter(attachAty!!) }
    private val buttonAdapter: IndexModuleAdapter by lazy {
        IndexModuleAdapter(attachAty!!) {
            jumpToActivity(it)
        }
    }
    private val activityAdapter: IndexActivityAdapter by lazy { IndexActivityAdapter(attachAty!!) }
    private val makeCoinAdapter: IndexMakeCoinAdapter by lazy { IndexMakeCoinAdapter() }
    // Created lazily so its body can call paymentCallback. initView registers it, and onDestroy
    // unregisters the same instance.
    private val paymentCallbackReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                paymentCallback(context, intent)
            }
        }
    }
    private var localBroadcastManager: LocalBroadcastManager? = null
    // These point at the title and indicator of the selected tab. updateTabItem styles whatever
    // they currently reference.
    private var checkTitle: BLCheckedTextView? = null
    private var checkText: BLCheckedTextView? = null
    // Kept between onGetIndexData and the permission callback in showUpdateDialog. It is cleared
    // only after a non-forced update.
    private var appVersionEntity: AppVersionEntity? = null
    private var modeOfPaymentDialog: ChooseModeOfPaymentDialog? = null
    // Every deferred dialog and navigation goes through this handler, so onDestroy can drop the
    // ones still pending.
    private val handler = Handler(Looper.getMainLooper())
    // Written by jumpToActivity just before getMineInfo and read in onGetMineInfo. Each new menu
    // tap overwrites both values.
    private var targetUrl = ""
    private var operateType = "feizhu"
    // Set when the user picks a method in buyInviteCode. onBuyInviteCode reads it to choose the
    // payment SDK.
    private var modeOfPaymentType: ModeOfPaymentType = ModeOfPaymentType.WeChat
    // These guard flags are only ever set to true here. Each one stops its dialog from being shown
    // again by this fragment instance.
    private var notificationShowing = false
    private var agreementShowing = false
    private var buyInviteCodeShowing = false

    override fun createPresenter(): IndexContract.IIndexPresenter {
        return IndexPresenter(this)
    }

    override fun initView() {
        TitleBar.setStatusColorS(statusView, 0)
        configLoading(srl)
        // Posted so the measured heights exist. The pager fills the scroll area below the tabs,
        // for example 1800 px minus a 120 px tab row gives a pager 1680 px high.
        viewPager.post {
            viewPager.layoutParams = (viewPager.layoutParams as LinearLayout.LayoutParams).apply {
                height = nestedScrollView.measuredHeight - tabLayout.measuredHeight
            }
        }
        searchBar.singleClick {
            startActivityWithAnimation(Intent(attachAty, SearchRecordActivity::class.java).apply {
                putExtra("searchType", SearchRecordActivity.Companion.SearchType.Complex)
            })
        }
        messageBtn.singleClick {
            jumpActivity(MessageActivity::class.java)
        }
        customerService.singleClick {
            mPresenter?.getCustomerServiceData()
        }
        // The fraction is 0 when the app bar is fully expanded and 1 when it is collapsed. For
        // example, an offset of -300 over a 600 px range gives 0.5.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val fraction = -verticalOffset.toFloat() / appBarLayout.totalScrollRange
            // Pull-to-refresh is allowed only while fully expanded. Banner autoplay is switched
            // back on here but is never switched off in this class.
            srl.setEnableRefresh(fraction == 0F)
            if (fraction == 0F) {
                bannerAdapter.autoPlay = true
            }
        })
        // Any item, at any position, switches the host MainActivity to LifeFragment. Nothing
        // happens if the host is another activity.
        activityAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter is IndexActivityAdapter) {
                (attachAty as? MainActivity)?.jumpFragment(LifeFragment::class.java)
            }
        }
        makeCoinAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter is IndexMakeCoinAdapter) {
                (attachAty as? MainActivity)?.jumpFragment(LifeFragment::class.java)
            }
        }
        // The sections stack in this order: banner, menu buttons, activity image, make-coin row.
        recyclerView.attachAdapterForRecyclerView {
            listOf(bannerAdapter, buttonAdapter, activityAdapter, makeCoinAdapter)
        }
        srl.setOnRefreshListener {
            // Passes true to mark a pull refresh. initData calls getIndexData with no argument.
            mPresenter?.getIndexData(true)
        }
        ctvAllTitle.setOnClickListener(this)
        ctvHotTitle.setOnClickListener(this)
        ctvEconomyTitle.setOnClickListener(this)
        ctvBrandTitle.setOnClickListener(this)
        // Tab 0 starts selected, matching the pager's first page.
        checkTitle = ctvAllTitle
        checkText = ctvAllText
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Order matters here. The old tab is unstyled while the references still point to
                // it, then they are moved and the new tab is styled.
                updateTabItem()
                when (position) {
                    0 -> {
                        checkTitle = ctvAllTitle
                        checkText = ctvAllText
                    }
                    1 -> {
                        checkTitle = ctvHotTitle
                        checkText = ctvHotText
                    }
                    2 -> {
                        checkTitle = ctvEconomyTitle
                        checkText = ctvEconomyText
                    }
                    3 -> {
                        checkTitle = ctvBrandTitle
                        checkText = ctvBrandText
                    }
                }
                updateTabItem(true)
            }
        })
        // Each type string becomes the "type" argument of one IndexBottomFragment. Page 0 gets the
        // empty string, and pages 1 to 3 get "1" to "3", in the same order as the tab titles.
        val typeList = mutableListOf("", "1", "2", "3")
        val fragmentList = typeList.map { type ->
            val bundle = bundleOf(
                "type" to type
            )
            // Reflection needs IndexBottomFragment to have a public no-argument constructor.
            val fragment = IndexBottomFragment::class.java.newInstance()
            fragment.arguments = bundle
            fragment
        }
        // A limit equal to the page count keeps all four pages alive.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = FragmentAdapter(
            childFragmentManager, fragmentList
        )
        localBroadcastManager = LocalBroadcastManager.getInstance(MyApp.getInstance())
        // Only broadcasts with this action reach paymentCallback, and only while the fragment
        // lives.
        val intentFilter = IntentFilter("com.aldevio.taobaoke.pay")
        localBroadcastManager?.registerReceiver(paymentCallbackReceiver, intentFilter)
    }

    // Checked means 16 sp bold text plus the indicator background. Unchecked means 15 sp regular
    // text with no background.
    private fun updateTabItem(checked: Boolean = false) {
        if (checked) {
            checkTitle?.setTextSize(16F)
            checkTitle?.isChecked = true
            checkTitle?.typeface = Typeface.DEFAULT_BOLD
            checkText?.setBackgroundResource(R.drawable.shape_index_tab_checked_indicator)
            checkText?.isChecked = true
        } else {
            checkTitle?.setTextSize(15F)
            checkTitle?.isChecked = false
            checkTitle?.typeface = Typeface.DEFAULT
            checkText?.background = null
            checkText?.isChecked = false
        }
    }

    override fun initData() {
        mPresenter?.getIndexData()
    }

    // Picks the destination from menuItem.type. Most types navigate at once. "feizhu", "ele" and
    // "aljk" instead fetch the user info and continue in onGetMineInfo.
    fun jumpToActivity(menuItem: BaseMenuItem) {
        when (menuItem.type) {
            "tb" -> {
                jumpActivity(AliActivity::class.java)
            }
            "pinduoduo" -> {
                startActivityWithAnimation(Intent(attachAty, PddIndexActivity::class.java))
            }
            "jd" -> {
                startActivityWithAnimation(Intent(attachAty, JdIndexActivity::class.java))
            }
            "wph" -> {
                startActivityWithAnimation(Intent(attachAty, VipIndexActivity::class.java))
            }
            "mt" -> {
                jumpActivity(MeiTuanActivity::class.java)
            }
            "feizhu", "ele", "aljk" -> {
                val url = menuItem.url
                // A blank URL stops here, before targetUrl or operateType change.
                if (url.isNullOrBlank()) {
                    toast("链接地址错误！")
                    return
                }
                targetUrl = url
                operateType = menuItem.type
                // The answer arrives in onGetMineInfo, which relies on the two fields just set.
                mPresenter?.getMineInfo()
            }
            "ttzq" -> {
                (attachAty as? MainActivity)?.jumpFragment(LifeFragment::class.java)
            }
            "recharge" -> {
                // The spend task request is sent only when a URL exists, and then the page opens.
                // A blank URL does nothing at all.
                if (!menuItem.url.isNullOrBlank()) {
                    val request = HttpRequest()
                    request["spend"] = true
                    mPresenter?.doTask(request)
                    WebActivity.openUrl(attachAty!!, menuItem.url)
                }
            }
            else -> {
                // An unknown type with a URL opens in WebActivity. Without a URL the tap is
                // ignored.
                if (!menuItem.url.isNullOrBlank()) {
                    WebActivity.openUrl(attachAty!!, menuItem.url)
                }
            }
        }
    }

    // Null data shows an error toast. A blank relationId starts authorization first. Otherwise
    // "ele" opens ElemeActivity, and every other type shows a confirmation dialog that opens
    // targetUrl.
    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        if (result.data.isNull()) {
            toast("获取授权信息失败")
        } else {
            if (result.data?.relationId.isNullOrBlank()) {
                // Both branches end in aliAuth. The first callback calls it directly, and the
                // second shows a failure dialog whose retry calls it.
                AlibcUtil.applyAuth({
                    mPresenter?.aliAuth()
                }, {
                    context!!.let {
                        AliPermissionFailureDialog(it) {
                            mPresenter?.aliAuth()
                        }.setPopupGravity(Gravity.CENTER).showPopupWindow()
                    }
                })
            } else {
                if (operateType != "ele") {
                    // The try covers building and showing the dialog. The URL is opened later from
                    // the dialog callback, outside this block.
                    try {
                        JumpTaoBaoDialog(attachAty!!, "", (if (operateType == "feizhu") {
                            "世界那么大，出发吧～"
                        } else {
                            "要时刻呵护身体哦～"
                        }), {
                            AlibcUtil.openByUrl(attachAty!!, targetUrl)
                        }).setPopupGravity(Gravity.CENTER).showPopupWindow()
                    } catch (t: Throwable) {
                        toast("跳转淘宝失败，请稍后再试！")
                    }
                } else {
                    jumpActivity(ElemeActivity::class.java)
                }
            }
        }
    }

    override fun onAliAuth(result: BaseResult<String>) {
        if (result.isSuccess()) {
            // The authorization page opens with request code 1. Every result, whatever its code,
            // lands in onActivityResult.
            startActivityForResultWithAnimation(Intent(attachAty, AlibcWebActivity::class.java).apply {
                putExtra("url", result.data)
            }, 1)
        } else {
            toast(result.msg)
        }
    }

    private fun paymentCallback(context: Context?, intent: Intent?) {
        // Broadcasts count only when the last order came from here, which onBuyInviteCode marks in
        // Constants.locationOfPay. A null intent is ignored.
        if (intent == null || Constants.locationOfPay != "buy_invite_code") {
            return
        }
        val success = intent.getBooleanExtra("success", false)
        val msg = intent.getStringExtra("msg")
        toast(msg)
        if (success) {
            // The payment chooser is closed and the reference dropped, so it cannot be dismissed
            // twice.
            if (modeOfPaymentDialog != null && modeOfPaymentDialog!!.isShowing) {
                modeOfPaymentDialog?.dismiss(false)
                modeOfPaymentDialog = null
            }
            handler.post {
                // MainActivity is restarted with the buyInviteCode extra. It runs through the
                // handler, so onDestroy can cancel it.
                startActivityWithAnimation(Intent(context, MainActivity::class.java).putExtra("buyInviteCode", true))
            }
        } else {
            handler.post {
                // On failure the purchase offer appears again. Its action restarts buyInviteCode,
                // so the user can retry without leaving.
                BuyInviteCodeDialog(attachAty!!) {
                    buyInviteCode()
                }.showPopupWindow()
            }
        }
    }

    override fun onClick(v: View?) {
        // Each tab title's id maps to its page index, and any other view gives -1 and is ignored.
        val index = when (v?.id) {
            R.id.ctvAllTitle -> 0
            R.id.ctvHotTitle -> 1
            R.id.ctvEconomyTitle -> 2
            R.id.ctvBrandTitle -> 3
            else -> -1
        }
        if (index != -1) {
            if (viewPager.currentItem != index) {
                // The jump is instant, with no scroll animation. The page listener then restyles
                // the tabs.
                viewPager.setCurrentItem(index, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (attachAty as? BaseActivity)?.setStatusBarTextColor(false)
        // Until the agreement has been accepted once, the agreement dialog comes first. The
        // remaining prompts run only from its accept callback. agreementShowing stops later
        // resumes from stacking more copies.
        if (!SavedData.getInstance().hasShowAgreement && !agreementShowing) {
            agreementShowing = true
            handler.post {
                AgreementDialog(attachAty!!) {
                    // 同意才初始化三方SDK
                    MyApp.getInstance().initSdk()
                    showDialogs()
                }.showPopupWindow()
            }
        } else {
            showDialogs()
        }
    }

    // Only the first matching branch runs. The order is login tip, then the invite-code offer,
    // then the notification prompt. If none applies, the push task request is sent. When
    // notifications are off but the prompt was already saved as shown, this call does nothing.
    private fun showDialogs() {
        if (!SavedData.getInstance().hasLoginIn()) {
            handler.post {
                BaseObserver.showLoginTipDialog()
            }
        } else if (!SavedData.getInstance().hasHigherLevel && SavedData.getInstance().inviteCode.isNullOrBlank()
                && SavedData.getInstance().customInviteCode.isNullOrBlank() && !buyInviteCodeShowing) {
            handler.post {
                buyInviteCodeShowing = true
                BuyInviteCodeDialog(attachAty!!) {
                    buyInviteCode()
                }.showPopupWindow()
            }
        } else if (!NotificationUtils.areNotificationsEnabled() && !notificationShowing) {
            if (!SavedData.getInstance().hasPromptOpenNotification) {
                // The flag is saved before posting, so the prompt is offered once across launches
                // even if the fragment is destroyed first.
                SavedData.getInstance().hasPromptOpenNotification = true
                handler.post {
                    notificationShowing = true
                    OpenNotificationSwitchDialog(attachAty!!).showPopupWindow()
                }
            }
        } else {
            val request = HttpRequest()
            request["push"] = true
            mPresenter?.doTask(request)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any request code or result, which includes the request code 1 started in
        // onAliAuth.
        AlibcUtil.logout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁弹窗状态
        LoginTipDialog.dialogShowing = false
        // Pairs with the registration in initView. Removing all callbacks drops posted dialogs and
        // navigation that have not run yet.
        localBroadcastManager?.unregisterReceiver(paymentCallbackReceiver)
        handler.removeCallbacksAndMessages(null)
    }

    private fun buyInviteCode() {
        // The order type is a static on ChooseModeOfPaymentDialog, set before the dialog is built.
        ChooseModeOfPaymentDialog.orderType = 2
        // The first callback reopens the purchase offer, which leads back here. The second records
        // the chosen method and sends the order for the fixed amount 9.9 with that method's value.
        modeOfPaymentDialog = ChooseModeOfPaymentDialog(attachAty!!, 0F, {
            BuyInviteCodeDialog(attachAty!!) {
                buyInviteCode()
            }.showPopupWindow()
        }) {
            modeOfPaymentType = it.type
            val request = HttpRequest()
            request["money"] = 9.9
            request["pay_type"] = modeOfPaymentType.value
            showProgressDialog("加载中")
            mPresenter?.buyInviteCode(request)
        }
        modeOfPaymentDialog?.showPopupWindow()
    }

    override fun onBuyInviteCode(result: BaseResult<PayCallbackEntity>) {
        // Always hidden, including on failure. A failed order shows the server's message.
        hideProgressDialog()
        if (result.isSuccess()) {
            result.data?.let {
                // Set before the SDK starts, so paymentCallback accepts the broadcast that
                // follows. A success with null data only hides the progress dialog.
                Constants.locationOfPay = "buy_invite_code"
                if (modeOfPaymentType is ModeOfPaymentType.WeChat) {
                    PaymentUtil.paymentByWeChat(context, it.toWeChatPayParameterMap())
                } else if (modeOfPaymentType is ModeOfPaymentType.AliPay) {
                    PaymentUtil.paymentByAliPay(attachAty, it.sign)
                }
            }
        } else {
            toast(result.msg)
        }
    }

    override fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>) {
        if (result.isSuccess()) {
            // A successful result is assumed to carry data. Null data throws here.
            ServiceDialog(attachAty!!, result.data!!).showPopupWindow()
        } else {
            toast(result.msg)
        }
    }

    override fun onGetIndexData(result: SuperBaseResult<IndexData>) {
        // Nothing is updated when loadingService is absent. The refresh state is closed first and
        // pulling is enabled again, whichever result code arrived.
        loadingService?.let { loadingService ->
            srl?.finishRefresh(result.isSuccess())
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()
                    result.data?.indexEntity?.let {
                        // The banner receives the whole entity as its single item. The activity
                        // section gets one URL. The make-coin row is given one fixed string, so it
                        // renders one item.
                        bannerAdapter.refresh(listOf(it))
                        buttonAdapter.refresh(it.buttonList)
                        activityAdapter.refresh(mutableListOf(it.activityUrl))
                        makeCoinAdapter.refresh(listOf("a"))
                    }
                    // 版本更新
                    result.data?.appVersionEntity?.let {
                        // An update is offered only when a download URL exists and a user is
                        // logged in.
                        if (!it.downUrl.isNullOrEmpty()) {
                            if (SavedData.getInstance().hasLoginIn()) {
                                appVersionEntity = it
                                showUpdateDialog()
                            }
                        }
                    }
                    // showSuccess has already run, and null data replaces it with the empty view.
                    if (result.data.isNull()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loadingService.setNetworkErrorViewData(result.msg)
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loadingService.setServeErrorViewData(result.msg)
                    loadingService.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loadingService.setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                }
                // Nothing is done for this code, so the loading view stays as it was.
                BaseResult.NEED_LOGIN_CODE -> {
                    // 无需处理
                }
                else -> {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    private fun showUpdateDialog() {
        // The login and null checks are repeated because this can be reached after the state has
        // changed.
        if (SavedData.getInstance().hasLoginIn() && appVersionEntity != null) {
            CommonUtil.askPermissions(requireActivity(), arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), appVersionEntity!!.forceUpdate,
                "您已经拒绝了写入存储权限，且不再提示授权，导致应用无法更新。为保证您使用到我们最新的服务，请您到应用详情界面为应用授权!",
                "应用更新需要写入存储权限，若您不为应用授权，可能导致您无法使用应用，请您为应用授权!",
                "应用更新需要写入存储权限，请您为应用授权。您可以选择拒绝授权且不再询问，应用将不再提示您为应用授权。",
                {
                    // When the callback passed last runs, the update dialog opens. A non-forced
                    // update then clears the stored entity so it is not offered again, while a
                    // forced one keeps it.
                    UpdateUtil.showUpdateDialog(appVersionEntity!!)
                    if (!appVersionEntity!!.forceUpdate) {
                        appVersionEntity = null
                    }
                })
        }
    }
}
