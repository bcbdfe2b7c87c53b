/*
 * Each intent is handed to the WeChat API created with the pay app id, which calls back onReq or
 * onResp. onReq only logs the request. onResp reduces the result to three outcomes: ERR_OK,
 * ERR_USER_CANCEL and every other code. Each outcome is sent with a boolean "success" extra and a
 * Chinese "msg" text. The activity always finishes after a response, so nothing on it waits for
 * the user.
 */
package com.aldevio.taobaoke.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.aldevio.taobaoke.ext.log
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Relays WeChat Pay results to the app as a local broadcast with the action
 * "com.aldevio.taobaoke.pay".
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        /**
         * App id registered for payment callbacks; it is kept separately from WXConstants.mAPP_ID.
         */
        const val wxPayAppId = "YOUR_WECHAT_PAY_APP_ID"
    }

    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, wxPayAppId)
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        log(this, Gson().toJson(req))
    }

    override fun onResp(resp: BaseResp?) {
        // Null-safe calls let a null resp reach the branches below.
        log(this, "wechat response:${Gson().toJson(resp)}   errormsg:${resp?.errStr}")
        // A null resp matches neither code check and falls into the last branch, reported as a
        // failure.
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            // Receivers registered with LocalBroadcastManager for this action read the "success"
            // boolean and the "msg" string.
            val intent = Intent("com.aldevio.taobaoke.pay")
            intent.putExtra("success", true)
            intent.putExtra("msg", "付款成功")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            finish()
        } else if (resp?.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            val intent = Intent("com.aldevio.taobaoke.pay")
            intent.putExtra("success", false)
            intent.putExtra("msg", "取消付款")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            finish()
        } else {
            val intent = Intent("com.aldevio.taobaoke.pay")
            intent.putExtra("success", false)
            intent.putExtra("msg", "参数错误")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            finish()
        }
    }
}
