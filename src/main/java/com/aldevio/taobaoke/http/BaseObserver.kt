/*
 * Rx observer base that checks each result for code 10001; on that code it clears the saved token
 * and opens the login tip dialog. The subscribe, error and completion callbacks do nothing here.
 */
package com.aldevio.taobaoke.http

import com.aldevio.taobaoke.dialog.LoginTipDialog
import com.aldevio.taobaoke.util.SavedData
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.network.entity.BaseResult
import io.reactivex.disposables.Disposable

abstract class BaseObserver<R : BaseResult<out T>, T>(var httpRequest: HttpRequest? = null) :
    com.raltevex.network.observer.BaseObserver<R, T>() {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: R) {
        super.onNext(t)
        // The token is emptied before the dialog is shown, so later header building no longer
        // finds the old token.
        if (t.code == 10001) {
            SavedData.getInstance().token = ""
            showLoginTipDialog()
        }
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }

    companion object {
        fun showLoginTipDialog() {
            // The class lock together with the dialogShowing flag stops results that arrive at the
            // same time from opening more than one dialog. The dialog opens only once the
            // agreement has been shown.
            synchronized(com.raltevex.network.observer.BaseObserver::class.java) {
                if (SavedData.getInstance().hasShowAgreement && !LoginTipDialog.dialogShowing) {
                    LoginTipDialog.dialogShowing = true
                    LoginTipDialog(ActivityUtils.getTopActivity()).showPopupWindow()
                }
            }
        }
    }
}
