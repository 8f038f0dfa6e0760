/*
 * Runs a QQ login through the Tencent SDK, reports the outcome to QQUtil.disposeResult and then
 * closes itself. onCreate logs out any earlier session and starts a fresh login. The SDK's results
 * come back through onActivityResult, which passes them to baseListener until login completes and
 * to userInfoListener after that. baseListener stores the token and openid, then either fetches
 * the union id (unionInfoListener, which then asks for the profile) or asks for the profile
 * directly. userInfoListener builds a JSON summary of the profile and reports "success"; cancel
 * and failure paths report a status string with an empty openid and empty info.
 */
package com.galnero.hidden.`object`.difference.clue.cn.tencent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.connect.UnionInfo
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class QQLogInActivity : Activity() {
    private val QQID = "YOUR_QQ_APP_ID"
    private var mTencent: Tencent? = null
    /**
     * Becomes true once the login response arrives, and decides which listener onActivityResult
     * gives later SDK results to.
     */
    private var isGetUserInfo = false
    /**
     * Set by unionInfoListener and copied into the result JSON; it stays empty when the union id
     * lookup is skipped.
     */
    private var unionid = ""

    private val baseListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                isGetUserInfo = true
                val jsonResponse = JSONObject(response.toString())
                val accessToken = jsonResponse.getString("access_token")
                val expiresIn = jsonResponse.getString("expires_in")
                val openId = jsonResponse.getString("openid")
                // The token, expiry and openid must be set on the instance before isSessionValid
                // and qqToken are read below.
                mTencent!!.setAccessToken(accessToken, expiresIn)
                mTencent!!.openId = openId
                if (mTencent!!.isSessionValid) {
                    // A valid session fetches the union id first, and unionInfoListener then
                    // requests the profile, so both branches finish in userInfoListener.
                    val unionInfo = UnionInfo(this@QQLogInActivity, mTencent!!.qqToken)
                    unionInfo.getUnionId(unionInfoListener)
                }else{
                    val qqUserInfo = UserInfo(this@QQLogInActivity, mTencent!!.qqToken)
                    qqUserInfo.getUserInfo(userInfoListener)
                }
            } catch (e: Exception) {
                // A response missing access_token, expires_in or openid, or one that is not valid
                // JSON, ends up here.
                disposeResult("error1", "", "")
            }
        }
    }


    private val userInfoListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                if (response == null) {
                    disposeResult("error2", "", "")
                    return
                }
                val jsonResponse = JSONObject(response.toString())
                val result = JSONObject()
                var nickname = ""
                if (jsonResponse.has("nickname")) nickname = jsonResponse.getString("nickname")
                var avatarUrl = ""
                if (jsonResponse.has("figureurl_qq_2")) {
                    avatarUrl = jsonResponse.getString("figureurl_qq_2")
                }
                // figureurl_qq_2 is preferred; figureurl_qq_1 is used only when the first is
                // absent or empty.
                if (android.text.TextUtils.isEmpty(avatarUrl) && jsonResponse.has("figureurl_qq_1")) {
                    avatarUrl = jsonResponse.getString("figureurl_qq_1")
                }
                var province = ""
                if (jsonResponse.has("province")) province = jsonResponse.getString("province")
                var city = ""
                if (jsonResponse.has("city")) city = jsonResponse.getString("city")
                // Gender stays 0 when the response has no gender_type.
                var gender = 0
                if (jsonResponse.has("gender_type")) {
                    gender = jsonResponse.getInt("gender_type")
                }
                result.put("pt", "qq")
                result.put("openid", mTencent!!.openId)
                // Only the nickname is passed through base64Encode; the other fields are stored as
                // received.
                result.put("Nickname", base64Encode(nickname))
                result.put("AvatarURL", avatarUrl)
                result.put("Province", province)
                result.put("City", city)
                result.put("Gender", gender)
                result.put("unionid", unionid)
                disposeResult("success", mTencent!!.openId, result.toString())
            } catch (e: Exception) {
                disposeResult("error3", "", "")
            }
        }

    }


    private val unionInfoListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                if (response == null) {
                    disposeResult("error2", "", "")
                    return
                }
                val jsonResponse = JSONObject(response.toString())
                // getString throws when unionid is absent, which reports "error3" and ends the
                // flow without a profile request.
                unionid = jsonResponse.getString("unionid")
                val qqUserInfo = UserInfo(this@QQLogInActivity, mTencent!!.qqToken)
                qqUserInfo.getUserInfo(userInfoListener)
            } catch (e: Exception) {
                disposeResult("error3", "", "")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTencent = Tencent.createInstance(QQID, this)
        // Logging out first makes the user go through a new login rather than reusing a stored
        // session.
        mTencent!!.logout(this)
        mTencent!!.login(this, "all", baseListener)
    }

    private fun base64Encode(str: String): String {
        // Encodes to standard Base64 with no line breaks, then swaps "/", "+" and "=" for "|", "_"
        // and "@"; for example "ab" encodes to "YWI=" and comes back as "YWI@".
        return android.util.Base64.encode(str.toByteArray(), android.util.Base64.NO_WRAP).toString(charset("UTF-8"))
            .replace("/", "|")
            .replace("+", "_")
            .replace("=", "@")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            disposeResult("error", "", "")
            return
        }
        if (isGetUserInfo) {
            Tencent.onActivityResultData(requestCode, resultCode, data, userInfoListener)
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseListener)
        }
    }


    /**
     * Every outcome passes through here: it forwards the status, openid and info string to QQUtil,
     * then finishes the activity.
     */
    private fun disposeResult(res: String, openId: String, userInfo: String) {
        QQUtil.disposeResult(res, openId, userInfo)
        finish()
    }

    /**
     * Shared listener base: warnings are ignored, cancel reports "cancel" and errors report
     * "error", while subclasses override only onComplete.
     */
    open inner class BaseListener : IUiListener {
        override fun onWarning(code: Int) {

        }

        override fun onComplete(response: Any?) {

        }

        override fun onCancel() {
            disposeResult("cancel", "", "")
        }

        override fun onError(e: UiError?) {
            disposeResult("error", "", "")
        }
    }
}
