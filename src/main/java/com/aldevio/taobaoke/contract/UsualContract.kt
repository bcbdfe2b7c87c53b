/*
 * Declares contracts for login and for a no-network screen that can still send a task request.
 * Login has three entry paths: WeChat auth code, HttpRequest login and SMS code. Both auth paths
 * answer with LoginResult.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult

interface UsualContract {

    interface ILoginPresenter : IBasePresenter<ILoginView> {

        fun uploadWeChatAuthCode(authCode: String)

        fun login(httpRequest: HttpRequest)

        fun getSmsCodeData(tel: String)

        fun getMineInfo()

        fun doTask(httpRequest: HttpRequest)

    }

    /**
     * onDoTask has an empty default body, so a login view implements it only if it reacts to task
     * results.
     */
    interface ILoginView : IBaseView<ILoginPresenter> {

        fun onUploadWeChatAuthCode(result: BaseResult<LoginResult>)

        fun onLogin(result: BaseResult<LoginResult>)

        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)

        fun onGetSmsCodeData(result: BaseResult<String>)

        fun onDoTask(result: BaseResult<Any>) {

        }
    }

    /**
     * doTask has an empty default body, so this presenter can be implemented with no members. The
     * call does nothing unless it is overridden.
     */
    interface INonNetWorkPresenter : IBasePresenter<INonNetWorkView> {

        fun doTask(httpRequest: HttpRequest) {

        }

    }

    interface INonNetWorkView : IBaseView<INonNetWorkPresenter> {

        fun onDoTask(result: BaseResult<Any>) {

        }

        /**
         * 任务请求开始时调用，默认不显示
         */
        fun showLoading() {}

    }
}
