/*
 * Receives WeChat login callbacks. Each intent that starts or reaches the activity goes to the
 * WeChat API, which calls back onReq or onResp on this activity. onResp maps the result code to an
 * optional toast. On success it stores the returned authorization code in SavedData for other code
 * to read. Every branch finishes the activity, so it never stays on screen after a response.
 */
package com.aldevio.taobaoke.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.util.SavedData
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    /**
     * 微信开放平台提供的API
     */
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, WXConstants.mAPP_ID)
        // handleIntent dispatches the incoming WeChat intent to onReq or onResp of this handler.
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An existing instance that receives another intent dispatches it the same way.
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        log(this,Gson().toJson(resp))
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                toast(this, "您的微信版本不支持第三方登录")
                finish()
            }
            // Denied authorization closes the activity without a message.
            BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                toast(this, "您已取消微信登录")
                finish()
            }
            BaseResp.ErrCode.ERR_OK -> {
                try {
                    // The response is turned into JSON and read back, so the code field is read
                    // without casting to the auth response type. If the field is absent, getString
                    // throws; the error is only logged, and finally still closes the activity.
                    val jsonObject = JSONObject(Gson().toJson(resp))
                    SavedData.getInstance().wechatAuthCode = jsonObject.getString("code")
                } catch (e: Throwable) {
                    log(this,e.message)
                } finally {
                    finish()
                }
            }
            else -> {
                finish()
            }
        }
    }
}
