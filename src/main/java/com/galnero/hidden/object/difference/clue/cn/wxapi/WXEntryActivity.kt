/*
 * Receives login replies from the WeChat SDK and reports each one through
 * WeChatUtil.logInListener. onCreate and onNewIntent each build an API object and give the
 * incoming intent to handleIntent, which calls back onReq or onResp on this activity. onResp turns
 * the SendAuth error code into a status string and a payload, then closes the activity.
 */
package com.galnero.hidden.`object`.difference.clue.cn.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity:Activity(),IWXAPIEventHandler {
    override fun onResp(resp: BaseResp?) {
        WeChatUtil.logE("onResp")
        resp?.let {
            WeChatUtil.logE("${it.errCode}==${it.type}")
            if(it is SendAuth.Resp){
                // On success it passes "1" with the authorization code. Cancel and denial get "-3"
                // and "-4" with their code names, and any other error gets "-5". If no listener is
                // set, the safe call skips the report.
                when(it.errCode){
                    BaseResp.ErrCode.ERR_OK -> {
                        WeChatUtil.logInListener?.onLogInResult("1",it.code)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WeChatUtil.logInListener?.onLogInResult("-3","ERR_USER_CANCEL")
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        WeChatUtil.logInListener?.onLogInResult("-4","ERR_AUTH_DENIED")
                    }
                    else -> {
                        WeChatUtil.logInListener?.onLogInResult("-5","NoResion")
                    }
                }
            }
            // This runs for every non-null reply, including replies that are not SendAuth. A null
            // reply leaves the activity open.
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        req?.let {
            WeChatUtil.logE("${it.openId}${req.type}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //创建API实例
        val api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false)
        api.handleIntent(intent,this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //创建API实例
        val api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false)
        // onCreate does not run again when an existing instance gets a new intent, so this hands
        // that intent to handleIntent instead.
        api.handleIntent(intent,this)
    }
}
