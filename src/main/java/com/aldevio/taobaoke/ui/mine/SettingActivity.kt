/*
 * Runs the account settings screen. Each row's click leads to a dialog, another activity or a
 * presenter call, and the presenter's results come back through the on* view callbacks. User info
 * and superior data are loaded from initData, from pull-to-refresh, and from onResume when
 * SavedData.instance.needRefreshMine is set. onGetMineInfo and onGetMineSuperiorData cache
 * userInfoEntity and superiorEntity, which the click handlers later read to choose between
 * unbinding and binding, so a click before the first response takes the binding path. An avatar
 * change goes from picker to crop, then to background compression, then to the presenter upload,
 * and ends in onUpdateAvatar.
 */
package com.aldevio.taobaoke.ui.mine

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.AliPermissionFailureDialog
import com.aldevio.taobaoke.dialog.ChooseImageDialog
import com.aldevio.taobaoke.dialog.InviterInfoDialog
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.WeChatPresenter
import com.aldevio.taobaoke.presenter.mine.SettingPresenter
import com.aldevio.taobaoke.ui.life.ShippingAddressActivity
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.CircleImageView
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.TitleBar
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonObject
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLRelativeLayout
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.selectconfig.CropConfig

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import me.shouheng.compress.Compress
import me.shouheng.compress.strategy.Strategies

import org.joda.time.DateTime

@ContentView(R.layout.activity_setting)
class SettingActivity : MvpActivity<MineContract.ISettingPresenter>(), MineContract.ISettingView {
    /**
     * Assigned only by a successful superior response with data. While it is null, the superior
     * row opens the binding screen instead of the info dialog.
     */
    private var superiorEntity: TeamMemberEntity? = null
    /**
     * Latest user info from onGetMineInfo. The Ali authorization row reads relationId and the
     * Alipay row reads hasBindAlipay from it, so while it is null both rows act as unbound.
     */
    private var userInfoEntity: UserInfoEntity? = null

    override fun createPresenter(): MineContract.ISettingPresenter {
        return SettingPresenter(this) as MineContract.ISettingPresenter
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "设置").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // Registers the content area with the loading framework. The empty view gets its own
        // message; the error views start with blank text, which onGetMineInfo fills with the
        // server message before showing them. If registration returns null, onGetMineInfo renders
        // nothing, because all of its work runs inside loadingService?.apply.
        loadingService = Loading.default.register(findViewById<ConstraintLayout>(R.id.contentView))?.apply {
            setEmptyViewData(R.mipmap.ic_order_non_data, "未获取到设置信息哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        /**
         * 修改头像
         */
        findViewById<BLFrameLayout>(R.id.flIcon).singleClick {
            // The dialog takes two lambdas, album first and then camera. Each one passes through a
            // permission request before any picker opens.
            ChooseImageDialog(
                this,
                { selectAvatarFromAlbum() }, { selectAvatarFromCamera() }
            ).showPopupWindow()
        }

        /**
         * 修改昵称
         */
        findViewById<BLFrameLayout>(R.id.flNickname).singleClick {
            jumpActivity(ModifyNameActivity::class.java)
        }

        /**
         * 地址管理
         */
        findViewById<ResizeDrawableTextView>(R.id.addressManage).singleClick {
            jumpActivity(ShippingAddressActivity::class.java)
        }

        /**
         * 支付密码管理
         */
        findViewById<ResizeDrawableTextView>(R.id.pwdOfPaymentManage).singleClick {
            // The password row and the phone row open the same activity, told apart only by the
            // type extra. Request code 0 means onActivityResult runs when that activity returns.
            Intent(this@SettingActivity, ModifyTelActivity1::class.java).apply {
                putExtra("type", "password")
                startActivityForResultWithAnimation(this, 0)
            }
        }

        /**
         * 绑定阿里授权
         */
        findViewById<BLFrameLayout>(R.id.flBindAli).singleClick {
            // A non-blank relationId counts as authorized, so the click asks for confirmation and
            // then unbinds. Otherwise the user signs in through AlibcLogin first, and then the
            // presenter is asked for the authorization URL.
            if (userInfoEntity?.relationId?.isNotBlank() == true) {
                MessageDialog.build(this@SettingActivity)
                    .setTitle("温馨提示")
                    .setMessage("您已绑定淘宝账号，继续将解绑")
                    .setCancelButton("取消")
                    .setConfirmButton("继续") {
                        mPresenter?.deleteAliAuth()
                    }.show()
            } else {
                val alibcLogin: AlibcLogin = AlibcLogin.getInstance()
                // Both outcomes lead to aliAuth. On failure a dialog is shown whose callback calls
                // aliAuth; the sign-in is not repeated.
                alibcLogin.showLogin(object : AlibcLoginCallback {
                    override fun onSuccess(loginResult: Int, openId: String?, s2: String?) {
                        mPresenter?.aliAuth()
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        AliPermissionFailureDialog(this@SettingActivity) {
                            mPresenter?.aliAuth()
                        }.setPopupGravity(Gravity.CENTER)
                            .showPopupWindow()
                    }
                })
            }
        }

        /**
         * 绑定支付宝信息
         */
        findViewById<BLFrameLayout>(R.id.flBindAliPay).singleClick {
            // Bound state comes from the cached hasBindAlipay flag. After a successful unbind,
            // onDeleteAliPay clears that flag locally without refetching.
            if (userInfoEntity?.hasBindAlipay == true) {
                MessageDialog.build(this@SettingActivity)
                    .setTitle("温馨提示")
                    .setMessage(
                        "您已绑定支付宝，继续将解绑 " +
                                "\n姓名：" +
                                "${userInfoEntity?.alipayName}" +
                                "\n账号：" +
                                "${userInfoEntity?.alipayAccount}"
                    )
                    .setCancelButton("取消")
                    .setConfirmButton("解绑") {
                        mPresenter?.deleteAliPay()
                    }.showPopupWindow()
            } else {
                jumpActivity(BindAliPayActivity::class.java)
            }
        }

        /**
         * 修改绑定手机号
         */
        findViewById<BLFrameLayout>(R.id.flModifyTel).singleClick {
            Intent(this@SettingActivity, ModifyTelActivity1::class.java).apply {
                putExtra("type", "tel")
                startActivityForResultWithAnimation(this, 0)
            }
        }

        /**
         * 填写上级
         */
        findViewById<BLRelativeLayout>(R.id.flMySuperior).singleClick {
            // This class only ever assigns non-null values to superiorEntity, so once this check
            // passes the !! read below finds a value.
            if (superiorEntity != null) {
                InviterInfoDialog(
                    this@SettingActivity,
                    superiorEntity!!
                ).setPopupGravity(Gravity.CENTER)
                    .showPopupWindow()
            } else {
                jumpActivity(BindSuperiorActivity::class.java)
            }
        }

        /**
         * 清理缓存
         */
        findViewById<BLFrameLayout>(R.id.flClearCache).singleClick {
            // The message quotes whatever the cacheSize view shows right now, and only
            // onRefreshCache and onClearCache update that view. The cancel slot is labelled as
            // refresh and recalculates the size instead of just closing the dialog.
            MessageDialog.build(this@SettingActivity)
                .setTitle("温馨提示")
                .setMessage("当前含有${findViewById<ResizeDrawableTextView>(R.id.cacheSize).text}缓存")
                .setCancelButton("刷新") {
                    mPresenter?.refreshCache()
                }.setConfirmButton("清除缓存") {
                    mPresenter?.clearCache()
                }.showPopupWindow()
        }

        /**
         * 退出登录
         */
        findViewById<BLTextView>(R.id.logoutBtn).singleClick {
            // Stored user data is cleared, and the login screen opened, only after the server
            // confirms the logout in onLogout.
            MessageDialog.show(this, "温馨提示", "退出登录将返回到登录界面")
                .setCancelButton("取消")
                .setConfirmButton("退出登录") {
                    mPresenter?.logout()
                }.show()
        }

        /**
         * 刷新
         */
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            // Refresh requests both the superior data and the user info again, but only
            // onGetMineInfo ends the refresh animation.
            mPresenter?.getMineSuperiorData()
            mPresenter?.getMineInfo()
        }
    }

    /**
     * Initial load. Pull-to-refresh and onResume repeat the same pair of requests.
     */
    override fun initData() {
        super.initData()
        mPresenter?.getMineSuperiorData()
        mPresenter?.getMineInfo()
    }

    override fun onResume() {
        super.onResume()
        // onUpdateAvatar sets this flag, so coming back to this screen after an avatar change
        // refetches both sets of data.
        if (SavedData.instance.needRefreshMine) {
            mPresenter?.getMineSuperiorData()
            mPresenter?.getMineInfo()
        }
    }

    /**
     * 相机拍照
     */
    private fun selectAvatarFromCamera() {
        // Camera capture asks for CAMERA and WRITE_EXTERNAL_STORAGE. The picker launch is passed
        // to the permission helper as its trailing lambda.
        CommonUtil.askPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            false,
            "",
            "",
            "修改头像需要相机、读写内部存储空间权限，您确定授权？"
        ) {
            // Square 1:1 crop, matching the album path, so both paths hand onCropResult the same
            // shape of image.
            val config = CropConfig().apply {
                setCropRatio(1, 1)
                setCropStyle(1)
            }

            ImagePicker.takePhotoAndCrop(
                this,
                WeChatPresenter(),
                config
            ) { onCropResult(it) }
        }
    }

    /**
     * 相册选取
     */
    private fun selectAvatarFromAlbum() {
        CommonUtil.askPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "修改头像需要读写内部存储权限，您确定授权？"
        ) {
            // Single pick completes automatically, so choosing one image goes straight to
            // cropping. The cropped file is not saved to DCIM.
            ImagePicker.withMulti(WeChatPresenter())
                .mimeTypes(MimeType.ofImage())
                .cropSaveInDCIM(false)
                .setCropRatio(1, 1)
                .cropStyle(1)
                .setSinglePickWithAutoComplete(true)
                .crop(this) { onCropResult(it) }
        }
    }

    /**
     * 裁剪图片结果回调
     */
    private fun onCropResult(list: ArrayList<ImageItem>) {
        // Only the first item is used. An empty list does nothing and shows no toast.
        list.firstOrNull()?.run {
            compressAvatar(path)
        }
    }

    /**
     * 压缩图片
     */
    private fun compressAvatar(originPath: String) {
        // Compression runs on the io scheduler and the result arrives on the main thread, where
        // onNext chooses between uploading and showing a toast.
        Observable.create(ObservableOnSubscribe<File> {
            val compress = Compress.with(this, File(originPath))
            // The compressed output goes into a compress folder in the external app cache, which
            // is created only when it is missing.
            val dir = File(PathUtils.getExternalAppCachePath(), "compress")
            if (!dir.exists()) dir.mkdirs()
            // Output is JPEG at quality 80, decoded as RGB_565, with a max width of 1024, which
            // keeps the upload small whatever the size of the crop.
            it.onNext(
                compress.setTargetDir(dir.absolutePath)
                    .setQuality(80)
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .strategy(Strategies.compressor())
                    .setConfig(Bitmap.Config.RGB_565)
                    .setMaxWidth(1024f)
                    .get()
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<File> {
                override fun onComplete() {
                }

                // The disposable is registered with the presenter through addSubscription,
                // alongside the presenter's own requests.
                override fun onSubscribe(d: Disposable) {
                    mPresenter?.addSubscription(d)
                }

                override fun onNext(t: File) {
                    // A returned file that is missing on disk gets the same failure toast as an
                    // emitted error.
                    if (t.exists()) {
                        mPresenter?.updateAvatar(t.absolutePath)
                    } else {
                        toast("上传头像图片裁剪失败")
                    }
                }

                override fun onError(e: Throwable) {
                    toast("上传头像图片裁剪失败")
                }
            })
    }

    /**
     * Runs for every returned result: request code 0 from the phone and password screens, and 1
     * from the authorization page. Each time, any active AlibcLogin session is ended, and the
     * logout outcome is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val alibcLogin: AlibcLogin = AlibcLogin.getInstance()
        if (alibcLogin.isLogin) {
            alibcLogin.logout(object : AlibcLoginCallback {
                override fun onSuccess(p0: Int, p1: String?, p2: String?) {
                    Log.e("logout_result", "success")
                }

                override fun onFailure(p0: Int, p1: String?) {
                    Log.e("logout_result", "failure")
                }
            })
        }
    }

    /**
     * A success with data sets needRefreshMine, so onResume reloads later. The avatar view updates
     * only when the response contains avatar_url, which is joined to a fixed base address before
     * loading.
     */
    override fun onUpdateAvatar(result: BaseResult<JsonObject>) {
        if (result.isSuccess) {
            result.data?.run {
                SavedData.instance.needRefreshMine = true
                if (has("avatar_url")) {
                    Glide.with(this@SettingActivity)
                        .load("https://api.avatar-host.example/" + get("avatar_url").asString)
                        .into(findViewById<CircleImageView>(R.id.icon))
                }
            }
        } else {
            toast(result.msg)
        }
    }

    /**
     * finishRefresh receives the success flag, so the refresh header ends in a success or failure
     * state. setEnableRefresh keeps pull-to-refresh available after every response.
     */
    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        loadingService?.apply {
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    /**
                     * 请求成功
                     */
                    showSuccess()
                    // Fields are copied into the views only when data is present. The cached
                    // entity also feeds the click handlers for the Ali and Alipay rows.
                    result.data?.run {
                        userInfoEntity = this

                        // 头像
                        val icon = findViewById<CircleImageView>(R.id.icon)
                        Glide.with(this@SettingActivity)
                            .load(avatar.url)
                            .error(R.mipmap.ic_mine_icon)
                            .into(icon)

                        // 昵称
                        findViewById<ResizeDrawableTextView>(R.id.nickname).text = nickName

                        // 注册时间
                        findViewById<TextView>(R.id.registerTime).text =
                            DateTime(registerTime.timeStamp).toString("yyyy-MM-dd")

                        // 绑定阿里
                        findViewById<ResizeDrawableTextView>(R.id.bindAli).text =
                            if (relationId?.isNotBlank() == true) {
                                "已授权"
                            } else {
                                "未授权"
                            }

                        // 绑定支付宝
                        findViewById<ResizeDrawableTextView>(R.id.bindAliPay).text =
                            if (hasBindAlipay) "已绑定" else "未绑定"

                        // 绑定手机号
                        findViewById<ResizeDrawableTextView>(R.id.tel).text = phone
                    }

                    // showSuccess has already run at this point, so a success code with null data
                    // switches from the content view to the empty view.
                    if (result.data.isNull()) {
                        /**
                         * 空数据
                         */
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error branch first replaces the blank message set in initView with the
                // server message, then shows the matching view.
                BaseResult.FAILURE_CODE -> {
                    /**
                     * 请求失败
                     */
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    /**
                     * 网络异常
                     */
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    /**
                     * 服务器异常
                     */
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    /**
                     * 本地异常
                     */
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // A need-login code leaves the current loading view as it is, and this class does
                // nothing more for it.
                BaseResult.NEED_LOGIN_CODE -> {
                    /**
                     * 未登录
                     */
                }
                else -> {
                    /**
                     * 未定义code
                     */
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Only a successful response with data assigns superiorEntity. A failure or empty data shows
     * the bind prompt with its last part in the theme colour and leaves superiorEntity at its
     * previous value.
     */
    override fun onGetMineSuperiorData(result: BaseResult<TeamMemberEntity>) {
        if (result.isSuccess) {
            if (!result.data.isNull()) {
                superiorEntity = result.data!!
                findViewById<BLTextView>(R.id.mySuperior).text = "查看上级信息"
            } else {
                findViewById<BLTextView>(R.id.mySuperior).text = TextSpan("暂无上级，去绑定")
                    .first("去绑定")
                    .textColor(CommonUtil.getColor(R.color.themeCor))
            }
        } else {
            findViewById<BLTextView>(R.id.mySuperior).text = TextSpan("暂无上级，去绑定")
                .first("去绑定")
                .textColor(CommonUtil.getColor(R.color.themeCor))
        }
    }

    /**
     * On success a toast is shown and the app exits through MyApp.exit. On failure only the server
     * message is shown.
     */
    override fun onForeverLogout(result: BaseResult<String>) {
        if (result.isSuccess) {
            toast("账号注销成功")
            MyApp.exit()
        } else {
            toast(result.msg)
        }
    }

    /**
     * Stored user info is cleared before the login screen starts.
     */
    override fun onLogout(result: BaseResult<String>) {
        if (result.isSuccess) {
            SavedData.instance.clearUserInfo()
            MyApp.startLoginActivity()
        } else {
            toast(result.msg)
        }
    }

    /**
     * The returned data is the authorization page URL. Request code 1 brings control back to
     * onActivityResult, which ends the AlibcLogin session.
     */
    override fun onAliAuth(result: BaseResult<String>) {
        if (result.isSuccess) {
            Intent(this, AlibcWebActivity::class.java).apply {
                putExtra("url", result.data)
                startActivityForResultWithAnimation(this, 1)
            }
        } else {
            toast(result.msg)
        }
    }

    /**
     * The message is shown in both cases. On success the user info is fetched again, so relationId
     * and the bindAli label come back from the server.
     */
    override fun onDeleteAliAuth(result: BaseResult<String>) {
        toast(result.msg)
        if (result.isSuccess) {
            mPresenter?.getMineInfo()
        }
    }

    /**
     * Unlike the Ali authorization unbind, the Alipay unbind updates the label and the cached flag
     * locally and does not refetch.
     */
    override fun onDeleteAliPay(result: BaseResult<String>) {
        if (result.isSuccess) {
            findViewById<ResizeDrawableTextView>(R.id.bindAliPay).text = "未绑定"
            userInfoEntity?.hasBindAlipay = false
        } else {
            toast(result.msg)
        }
    }

    /**
     * Both cache callbacks write the returned text as it is. Null data leaves the old size in
     * place, and the clear-cache dialog then quotes that old size.
     */
    override fun onRefreshCache(result: BaseResult<String>) {
        result.data?.run {
            findViewById<ResizeDrawableTextView>(R.id.cacheSize).text = this
        }
    }

    /**
     * Handled the same way as onRefreshCache, so the presenter decides what size text appears
     * after clearing.
     */
    override fun onClearCache(result: BaseResult<String>) {
        result.data?.run {
            findViewById<ResizeDrawableTextView>(R.id.cacheSize).text = this
        }
    }
}
