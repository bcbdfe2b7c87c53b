/*
 * About screen that shows a fixed version label, opens three policy pages in WebActivity and
 * checks for app updates through AboutPresenter. A check runs once in initData and again on each
 * tap of the update row. The presenter answers through onCheckAppUpdate, which closes the progress
 * dialog and passes a result with a download URL on to showUpdateDialog. That method requires a
 * logged-in user and storage write permission before UpdateUtil shows the dialog.
 */
package com.aldevio.taobaoke.ui.mine

import android.Manifest
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.AboutPresenter
import com.aldevio.taobaoke.ui.usual.WebActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.UpdateUtil
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLFrameLayout

@ContentView(R.layout.activity_about_us)
class AboutUsActivity : MvpActivity<MineContract.IAboutPresenter>(), MineContract.IAboutView {

    /**
     * The presenter gets this activity as its view, so its results come back through
     * onCheckAppUpdate.
     */
    override fun createPresenter(): MineContract.IAboutPresenter {
        return AboutPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }

        TitleBar.getTitleBar(this, "关于我们").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick { onBackPressed() }

        //当前版本号
        findViewById<TextView>(R.id.currentVersion).text = "V2.1.91"

        //检查更新
        findViewById<BLFrameLayout>(R.id.updateVersionFl).singleClick {
            // The progress dialog appears only for a manual check, yet onCheckAppUpdate hides it
            // for every result, including the one from initData.
            showProgressDialog("检测中")
            mPresenter?.checkAppUpdate(40)
        }

        //隐私政策
        findViewById<ResizeDrawableTextView>(R.id.policy).singleClick {
            WebActivity.openUrl(this, "http://cdn.app.example/600userPrivccy.html")
        }
        //用户服务协议
        findViewById<ResizeDrawableTextView>(R.id.agreement).singleClick {
            WebActivity.openUrl(this, "https://api.app.example/api/common/regServicePolicy")
        }
        //社区规范
        findViewById<ResizeDrawableTextView>(R.id.rule).singleClick {
            WebActivity.openUrl(this, "https://api.app.example/api/common/agreementAndRule")
        }
    }

    override fun initData() {
        super.initData()
        // Automatic check when the screen opens, with no progress dialog shown.
        mPresenter?.checkAppUpdate(40)
    }

    override fun onCheckAppUpdate(result: BaseResult<AppVersionEntity>) {
        hideProgressDialog()
        // A success with null data or a blank downUrl does nothing at all; only a failure shows
        // the server message.
        if (result.isSuccess) {
            result.data?.let {
                if (!it.downUrl.isNullOrBlank()) {
                    showUpdateDialog(it)
                }
            }
        } else {
            toast(result.msg)
        }
    }

    /**
     *  展示更新界面
     */
    private fun showUpdateDialog(appVersionEntity: AppVersionEntity?) {
        // Returns before any permission request, so a logged-out user is never asked for storage
        // access.
        if (!SavedData.instance.hasLoginIn()) return  //用户未登录，不提示更新
        appVersionEntity?.let {
            // forceUpdate and the three messages go to the permission helper, which runs the
            // trailing block that opens UpdateUtil's dialog.
            CommonUtil.askPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                it.forceUpdate,
                "您已经拒绝了写入存储权限，且不再提示授权，导致应用无法更新。为保证您使用到我们最新的服务，请您到应用详情界面为应用授权!",
                "应用更新需要写入存储权限，若您不为应用授权，可能导致您无法使用应用，请您为应用授权!",
                "应用更新需要写入存储权限，请您为应用授权。您可以选择拒绝授权且不再询问，应用将不再提示您为应用授权。"
            ) {
                UpdateUtil.showUpdateDialog(it)
            }
        }
    }
}
