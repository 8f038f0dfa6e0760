/*
 * Receives payment replies from the WeChat SDK. onCreate gives the launching intent to
 * handleIntent, which calls onResp. onResp forwards the SDK error code to WeChatUtil.onPayResult
 * when that is set, then closes the activity.
 */
package com.galnero.hidden.`object`.difference.clue.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity:Activity(),IWXAPIEventHandler {
    override fun onResp(p0: BaseResp?) {
        WeChatUtil.logE("onResp")
        p0?.let {
            WeChatUtil.logE(it.errCode.toString())
            // Unlike the login path, the raw SDK error code is passed on unmapped. A null reply
            // skips both this call and finish.
            WeChatUtil.onPayResult?.onPayResult(it.errCode)
            finish()
        }
    }

    override fun onReq(p0: BaseReq?) {
        p0?.let {
            WeChatUtil.logE("${it.openId}${p0.type}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //创建API实例
        val api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false)
        api.handleIntent(intent,this)
    }
}
