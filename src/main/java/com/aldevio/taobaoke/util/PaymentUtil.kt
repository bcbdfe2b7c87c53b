/*
 * Starts Alipay and WeChat payments and, for Alipay, turns the SDK result into the app's payment
 * broadcast. paymentByAliPay runs the blocking payV2 call on a new background thread and posts its
 * result to a handler on the main looper. The handler converts the result to JSON, maps
 * resultStatus to a success flag and a message, and sends the broadcast. paymentByWeChat only
 * validates that WeChat is installed, then builds and sends the PayReq, and sends no broadcast
 * from this object.
 */
package com.aldevio.taobaoke.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.toast
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Both payment paths report to the app through a local broadcast with action
 * "com.aldevio.taobaoke.pay" and extras "success" and "msg".
 */
object PaymentUtil {

    /**
     * Bound to the main looper, so the result is handled on the main thread even though payV2
     * returns on a worker thread; as a member of a singleton object it lives for the whole
     * process.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        @SuppressLint("ShowToast")
        override fun handleMessage(msg: Message?) {
            
            super.handleMessage(msg)
            // The Gson round trip turns whatever object payV2 returned into a JSONObject;
            // resultStatus must be present, because getString throws when the key is missing.
            val json = JSONObject(Gson().toJson(msg?.obj))
            
            log(json)
            // For example, "9000" sends success=true with the paid message, while "8000", "6004"
            // and "6006" also send success=true but with the result-unknown message. So receivers
            // see true for payments that are not yet confirmed. Any unlisted code falls to else
            // and is reported as a failure.
            when(json.getString("resultStatus")){

                /**
                 * 支付成功
                 */
                "9000"->{
                    // The first apply fills the extras and the second sends that same intent;
                    // LocalBroadcastManager delivers it only to receivers registered with it in
                    // this process.
                    Intent("com.aldevio.taobaoke.pay").
                            apply { 
                                putExtra("success", true)
                                putExtra("msg", "付款成功")
                            }.apply { 
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                /**
                 * 支付处理中
                 */
                "8000"->{
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", true)
                                putExtra("msg", "付款处理中，支付结果未知")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                /**
                 * 支付失败
                 */
                "4000"->{
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", false)
                                putExtra("msg", "付款失败")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                /**
                 *  	6004、6006		支付结果未知
                 */
                "6004","6006"->{
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", true)
                                putExtra("msg", "付款处理中，支付结果未知")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                /**
                 * 用户取消
                 */
                "6001"->{
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", false)
                                putExtra("msg", "取消付款")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                /**
                 * 网络连接出错
                 */
                "6002"->{
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", false)
                                putExtra("msg", "网络连接出错，付款失败")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }

                else -> {
                    Intent("com.aldevio.taobaoke.pay").
                            apply {
                                putExtra("success", false)
                                putExtra("msg", "付款失败")
                            }.apply {
                                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(this)
                            }
                }
            }
        }
    }

    fun paymentByAliPay(activity: Activity?, orderInfo: String){
        // payV2 blocks until the Alipay flow returns, which is why it runs off the main thread.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            //  调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message().apply { 
                // The handler never checks what; only obj is read.
                what = 1
                obj = result
            }
            mHandler.sendMessage(msg)
        }

        // Each payment starts a fresh thread that nothing joins or cancels.
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    //  微信支付
    fun paymentByWeChat(context: Context?, paramsMap: MutableMap<String, String>){
        val wxAPI = WXAPIFactory.createWXAPI(context, null, false)
        // This writes into the caller's map, replacing any appId it held, and that value is used
        // both for registration and for the request.
        paramsMap["appId"] = "YOUR_WECHAT_APP_ID"
        
        // Registration happens before sendReq on the same API instance.
        wxAPI.registerApp(paramsMap["appId"])
        
        
        if(!wxAPI.isWXAppInstalled){
            // Without WeChat installed, the user only sees this toast, and no request is sent.
            toast("未安装微信,无法调起微信支付")
            return
        }

        // Expected keys are partnerId, prepayId, packageValue, nonceStr, timestamp (lower-case s,
        // unlike the field) and sign; a missing key leaves that field null.
        val req = PayReq()
        req.appId = paramsMap["appId"]
        req.partnerId = paramsMap["partnerId"]
        req.prepayId = paramsMap["prepayId"]
        req.packageValue = paramsMap["packageValue"]
        req.nonceStr = paramsMap["nonceStr"]
        req.timeStamp = paramsMap["timestamp"]
        req.sign = paramsMap["sign"]
        // The returned Boolean is only logged; this method never learns the payment outcome.
        val sendReq: Boolean = wxAPI.sendReq((req as BaseReq))
        log(this, "result = $sendReq")
    }
}
