/*
 * Callback that receives a login status, the openid and user-info text.
 */
package com.galnero.hidden.`object`.difference.clue.cn.tencent

interface QQLogInListener {
    fun onLoginResult(res: String?, openId: String?, userInfo: String?)
}
