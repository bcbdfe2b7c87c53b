/*
 * Groups app-wide helpers: permission requests with explanation dialogs, discount text, reading
 * the @ContentView layout id, a login gate, the update package name and an installed-app check.
 * askPermissions has the multi-step flow. It returns at once when everything is granted; otherwise
 * it explains, then requests. In force mode it keeps asking or sends the user to the settings
 * page.
 */
package com.aldevio.taobaoke.util

import android.app.Activity
import androidx.annotation.ColorRes
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.dialog.PermissionMessageDialog
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.inject.UnBindLayoutResException
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.PermissionUtils
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * description: 通用工具类
 */
object CommonUtil {

    /**
     * 申请权限，都已授权时直接执行passBlock
     * @param isForce 强制授权：拒绝后说明forceMessage再申请，拒绝且不再询问时说明deniedForeverMessage并去应用详情授权
     * @param msg 申请前的说明
     */
    fun askPermissions(
        activity: Activity, permissions: Array<String>, isForce: Boolean,
        deniedForeverMessage: String, forceMessage: String, msg: String, passBlock: () -> Unit
    ) {
        // When every permission is already granted, passBlock runs with no dialog. When an
        // explanation dialog is already showing, this request is dropped and passBlock never runs.
        if (PermissionUtils.isGranted(*permissions)) {
            passBlock()
            return
        }
        // 同一时间只显示一个权限说明
        if (PermissionMessageDialog.showing) return
        // In force mode the dialog cannot be dismissed by touching outside it or pressing back.
        PermissionMessageDialog.show(activity, "权限申请", msg)
            .setEnableOutSideDismiss(!isForce)
            .setEnableBackDismiss(!isForce)
            .setConfirmButton("去授权") {
                PermissionUtils.permission(*permissions).callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>) = passBlock()

                    override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                        // Outside force mode, a denial ends the flow without calling passBlock.
                        if (!isForce) return
                        if (deniedForever.isEmpty()) {
                            // When the permission is denied but can still be asked for, the flow
                            // starts over with forceMessage as the explanation. It repeats for as
                            // long as the user keeps denying.
                            askPermissions(activity, permissions, isForce, deniedForeverMessage, forceMessage, forceMessage, passBlock)
                        } else {
                            // When the permission is denied permanently, a dialog that cannot be
                            // dismissed opens this app's settings page from its button; passBlock
                            // is not called here.
                            PermissionMessageDialog.show(activity, "权限申请", deniedForeverMessage)
                                .setEnableOutSideDismiss(false)
                                .setEnableBackDismiss(false)
                                .setConfirmButton("去设置") { AppUtils.launchAppDetailsSettings() }
                                .show()
                        }
                    }
                }).request()
            }
            .show()
    }

    /**
     * This convenience form is never forced, so the two forced-mode messages go unused and are
     * passed empty.
     */
    fun askPermissions(activity: Activity, vararg permissions: String, msg: String, passBlock: () -> Unit) =
        askPermissions(activity, arrayOf(*permissions), false, "", "", msg, passBlock)

    fun getColor(@ColorRes colorRes: Int): Int = ColorUtils.getColor(colorRes)

    /**
     * 唯品会折扣：discount是唯品价/市场价，例如0.35显示为3.5折
     */
    fun formatDiscount(goodsItem: BaseGoodsItem): String {
        // A null or non-numeric discount returns an empty string.
        val discount = goodsItem.discount?.toBigDecimalOrNull() ?: return ""
        // Example: "0.35" becomes 3.50, rounds to 3.5 and shows 3.5折, while "0.3" becomes 3.0 and
        // strips to 3折. toPlainString keeps "1" as 10 instead of 1E+1.
        return discount.multiply(BigDecimal.TEN).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "折"
    }

    /**
     * 读取类上@ContentView的布局id，没有标注时抛出UnBindLayoutResException
     */
    fun getContentViewLayoutRes(clazz: Class<*>): Int {
        // A missing annotation and a value of 0 both throw.
        val layoutRes = clazz.getAnnotation(ContentView::class.java)?.value ?: 0
        if (layoutRes == 0) throw UnBindLayoutResException()
        return layoutRes
    }

    /**
     * 已登录时执行block，未登录时去登录
     */
    fun checkLogin(block: () -> Unit) {
        if (SavedData.instance.hasLoginIn()) block() else MyApp.startLoginActivity()
    }

    /**
     * 下载的新版本安装包的文件名
     */
    fun getNewApkName(versionEntity: AppVersionEntity): String = "taobaoke_v${versionEntity.version}"

    fun hasInstalledWeChat(): Boolean = AppUtils.isAppInstalled("com.tencent.mm")
}
