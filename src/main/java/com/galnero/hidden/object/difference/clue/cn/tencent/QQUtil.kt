package com.galnero.hidden.`object`.difference.clue.cn.tencent

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The game's QQ login entry: starts QQLogInActivity and hands its result to the listener.
 */
object QQUtil {
    private var listener: QQLogInListener? = null

    @JvmStatic
    fun login(context: Context, listener: QQLogInListener) {
        // Only the latest listener is kept; a second login before the result replaces the first
        // one.
        this.listener = listener
        val intent = Intent(context, QQLogInActivity::class.java)
        // A non-Activity context needs NEW_TASK, or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun disposeResult(res: String?, openId: String?, userInfo: String?) {
        listener?.onLoginResult(res, openId, userInfo)
    }
}
