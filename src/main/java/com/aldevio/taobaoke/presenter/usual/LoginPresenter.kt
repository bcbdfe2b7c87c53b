/*
 * Drives the login screen. Each method starts one request from a model, runs it on the io
 * scheduler, pads its duration to a minimum, switches to the main thread and passes a BaseResult
 * to the matching ILoginView callback. UsualModel, set in createModel, serves SMS codes, login and
 * WeChat auth; MineModel and LifeModel serve user info and the novice task. Failures never reach
 * the observer as errors: each chain's onErrorReturn substitutes one of the error mappers, so the
 * view gets success and failure through the same callback. Each chain's Disposable is passed to
 * addSubscription as it subscribes.
 */
package com.aldevio.taobaoke.presenter.usual

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.UsualModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginPresenter(v: UsualContract.ILoginView) : BasePresenter<UsualContract.ILoginView, UsualModel>(v), UsualContract.ILoginPresenter {

    /**
     * Created with the presenter and used only by getMineInfo; unlike model, it does not come from
     * createModel.
     */
    private val mineModel = MineModel()

    /**
     * Used only by doTask.
     */
    private val lifeModel = LifeModel()

    /**
     * Supplies the UsualModel that the model!! calls dereference; if model is still null when one
     * of those methods runs, they throw NullPointerException.
     */
    override fun createModel() {
        model = UsualModel()
    }

    override fun getSmsCodeData(tel: String) {
        // Captured before the chain is built, so the minimum wait counts from this call.
        val startTime = System.currentTimeMillis()
        model!!.getSmsCodeData(tel)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                // the request takes at least the given time, on success and on error
                .doOnNext {
                    // These hooks sit before observeOn, so the sleep blocks an io thread, not the
                    // main thread. For example, a reply at 250 ms sleeps a further 450 ms, while
                    // one at 900 ms does not sleep at all.
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { addSubscription(it) }
                .onErrorReturn(SmsCodeErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // Receives both real and mapped results; view is nullable, so a detached view
                    // simply misses the result.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onGetSmsCodeData(t)
                    }
                })
    }

    /**
     * Same chain shape and 700 ms floor as getSmsCodeData, but LoginErrorMapper handles failures
     * and the result goes to onLogin.
     */
    override fun login(request: HttpRequest) {
        val startTime = System.currentTimeMillis()
        model!!.login(request)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { addSubscription(it) }
                .onErrorReturn(LoginErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<LoginResult>, LoginResult>() {
                    override fun onNext(t: BaseResult<LoginResult>) {
                        super.onNext(t)
                        view?.onLogin(t)
                    }
                })
    }

    /**
     * Sends the WeChat auth code through UsualModel; the reply shares the LoginResult type with
     * login, and errors go through WeChatAuthErrorMapper.
     */
    override fun uploadWeChatAuthCode(authCode: String) {
        val startTime = System.currentTimeMillis()
        model!!.uploadWeChatAuthCode(authCode)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { addSubscription(it) }
                .onErrorReturn(WeChatAuthErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<LoginResult>, LoginResult>() {
                    override fun onNext(t: BaseResult<LoginResult>) {
                        super.onNext(t)
                        view?.onUploadWeChatAuthCode(t)
                    }
                })
    }

    /**
     * Uses the shorter 300 ms floor; for example, a reply at 120 ms is held a further 180 ms
     * before the main thread sees it.
     */
    override fun getMineInfo() {
        val startTime = System.currentTimeMillis()
        mineModel
                .getMineInfo()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { addSubscription(it) }
                .onErrorReturn(MineInfoErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                            super.onNext(t)
                            view?.onGetMineInfo(t)
                    }
                })
    }

    /**
     * Runs LifeModel.doNoviceTask with a 300 ms floor; the payload is untyped, so both the
     * observer and DoTaskErrorMapper work with BaseResult<Any>.
     */
    override fun doTask(request: HttpRequest) {
        val startTime = System.currentTimeMillis()
        lifeModel
                .doNoviceTask(request)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { addSubscription(it) }
                .onErrorReturn(DoTaskErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                            super.onNext(t)
                            view?.onDoTask(t)
                    }
                })
    }


}
