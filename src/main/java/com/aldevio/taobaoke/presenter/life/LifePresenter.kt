/*
 * Loads the screen's data and runs the user's check-in, coin exchange, wheel and task actions.
 * Each request comes from the presenter's LifeModel, except the user info request, which comes
 * from a separate MineModel. Every method passes its request observable through handleDelay with
 * this presenter and a fixed number, then subscribes with a BaseObserver. Each result goes to the
 * matching view callback after super.onNext runs. createModel must run before any other method,
 * because they all read model with !!.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.ClockInEntity
import com.aldevio.taobaoke.entity.CoinExchangeCashRuleEntity
import com.aldevio.taobaoke.entity.LifeData
import com.aldevio.taobaoke.entity.RotateWheelData
import com.aldevio.taobaoke.entity.RotateWheelGameEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

import io.reactivex.Observable
import io.reactivex.functions.Function4

class LifePresenter(v: LifeContract.ILifeView) : BasePresenter<LifeContract.ILifeView, LifeModel>(v),
    LifeContract.ILifePresenter {

    /**
     * Used only for the user info request that getLifeData combines with the three LifeModel
     * requests.
     */
    private val mineModel = MineModel()

    /**
     * Sets the model that every other method dereferences with !!; calling them before this throws
     * NullPointerException.
     */
    override fun createModel() {
        model = LifeModel()
    }

    override fun getLifeData() {
        // zip emits only after each of the four requests has emitted once; if any source errors,
        // the zipped stream errors and this Function4 never runs.
        val lifeDataResult = Observable.zip(
            model!!.getClockInListData(),
            model!!.getRotateWheelData(),
            model!!.getCoinExchangeCashRules(),
            mineModel.getMineInfo(),
            Function4 { t1: BaseResult<MutableList<ClockInEntity>>, t2: BaseResult<RotateWheelData>,
                        t3: BaseResult<MutableList<CoinExchangeCashRuleEntity>>, t4: BaseResult<UserInfoEntity> ->
                val baseData = BaseResult<LifeData>()

                // The data object is attached before the success check, so even a failed result
                // carries a non-null LifeData with its default fields.
                val lifeData = LifeData()
                baseData.data = lifeData

                // All four must succeed; for example, if check-in succeeds but the wheel request
                // fails, the code becomes FAILURE_CODE and no lists are filled. The coin balance
                // is saved to SavedData only on this success path, as 0 when the user info has no
                // data.
                if (t1.isSuccess && t2.isSuccess && t3.isSuccess && t4.isSuccess) {
                    // Only the first result's code is copied, since all four reported success.
                    baseData.code = t1.code
                    lifeData.clockInData = t1.data ?: mutableListOf()
                    lifeData.rotateWheelData = t2.data ?: RotateWheelData()
                    lifeData.coinExchangeRules = t3.data ?: mutableListOf()

                    // 用户信息
                    SavedData.instance.coin = t4.data?.coin ?: 0

                } else {
                    baseData.code = BaseResult.FAILURE_CODE
                }

                return@Function4 baseData
            }
        )

        // The view may be null by the time the result arrives; the safe call then drops the
        // result.
        lifeDataResult.handleDelay(this, 600)
            .subscribe(object : BaseObserver<BaseResult<LifeData>, LifeData>() {
                override fun onNext(t: BaseResult<LifeData>) {
                    super.onNext(t)

                    view?.onGetLifeData(t)
                }
            })
    }

    override fun clockIn() {
        val clockIn = model!!.clockIn()

        // Same pattern as the other actions; check-in and coin exchange use 700 here, the wheel,
        // task and doubling calls use 300.
        clockIn.handleDelay(this, 700)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    
                    view?.onClockIn(t)
                }
            })
    }

    override fun coinExchange(coin: Int) {
        // The coin amount is passed to the model unchanged, with no range check here.
        val coinExchange = model!!.coinExchangeCash(coin)

        coinExchange.handleDelay(this, 700)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)

                    view?.onCoinExchange(t)
                }
            })
    }

    override fun startRotateWheelGame() {
        val startRotateWheelGame = model!!.startRotateWheelGame()

        startRotateWheelGame.handleDelay(this, 300)
            .subscribe(object : BaseObserver<BaseResult<RotateWheelGameEntity>, RotateWheelGameEntity>() {
                override fun onNext(t: BaseResult<RotateWheelGameEntity>) {
                    super.onNext(t)
                    
                    view?.onStartRotateWheelGame(t)
                }
            })
    }

    override fun doTask(request: HttpRequest) {
        // The caller's request is forwarded as is.
        val doTask = model!!.doEverydayTask(request)

        doTask.handleDelay(this, 300)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)

                    view?.onDoTask(t)
                }
            })
    }

    override fun clockInCoinDouble() {
        val clockInCoinDouble = model!!.clockInCoinDouble()

        clockInCoinDouble.handleDelay(this, 300)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    view?.onClockInCoinDouble(t)
                }
            })
    }

}
