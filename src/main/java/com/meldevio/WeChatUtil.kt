/*
 * Wraps the WeChat Open SDK for the app's WeChat features: sharing text and images, opening a mini
 * program, logging in and paying. Each public entry point gets an IWXAPI through getWxAPI, which
 * registers the app on first use, then builds an SDK request and sends it. For server-less
 * payment, weChatPay first posts a signed XML order to the unified order endpoint on a background
 * coroutine, parses the prepay reply, signs it again and only then sends PayReq. Result listeners
 * are kept in shared mutable fields, and each share, pay or login call replaces the previous
 * listener.
 */
package com.meldevio

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TreeMap
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object WeChatUtil {

    const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val MCH_ID = ""
    private const val API_KEY = ""
    private const val PARTNER_ID = ""

    /**
     * Set once and never cleared, so registerApp runs at most once per process even though every
     * call builds a fresh IWXAPI.
     */
    private var isRegister2WX = false

    /**
     * Holds the listener from the latest weChatLogin call.
     */
    var logInListener: OnLogInListener? = null
    /**
     * Set only by sharePhoto2WX; text sharing leaves it as it is.
     */
    var onShareResult: OnShareResultListener? = null
    /**
     * Replaced by both weChatPay and weChatPayStart, so only the most recent payment's listener is
     * kept.
     */
    var onPayResult: OnPayResultListener? = null

    private fun getWxAPI(context: Context): IWXAPI {
        if (!isRegister2WX) {
            regToWX(context)
        }
        return WXAPIFactory.createWXAPI(context, APP_ID)
    }

    private fun regToWX(context: Context) {
        // The flag is set before calling getWxAPI, so that call skips registration and returns;
        // setting it afterwards would make the two methods recurse forever.
        isRegister2WX = true
        getWxAPI(context).registerApp(APP_ID)
    }

    fun isWxAppInstall(context: Context): Boolean {
        return getWxAPI(context).isWXAppInstalled
    }

    /**
     * The scene codes are 1 timeline, 2 favorites, 3 specified contact and anything else a chat
     * session. Requests are sent with the release mini program type.
     */
    @JvmOverloads
    @JvmStatic
    fun launchApplet(
        context: Context,
        userName: String = "YOUR_MINI_PROGRAM_ID",
        path: String = ""
    ) {
        val api = getWxAPI(context)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    @JvmOverloads
    @JvmStatic
    fun shareText2WX(
        context: Context,
        scene: Int = 1,
        text: String = "Paint.ly"
    ) {
        // The transaction is the current time in milliseconds, so two shares in the same
        // millisecond get the same id.
        val api = getWxAPI(context)
        val wxTextObject = WXTextObject()
        wxTextObject.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = wxTextObject
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg

        selectScene(req, scene, api)
        api.sendReq(req)
    }

    @JvmOverloads
    @JvmStatic
    fun sharePhoto2WX(
        context: Context,
        scene: Int = 1,
        content: String = "Paint.ly",
        bmp: Bitmap,
        defaultW: Int = 150,
        onShareResultListener: OnShareResultListener
    ) {
        // The image is rejected if either side is over 2048 px, before any listener is stored. bmp
        // is recycled after the image object and thumbnail are built from it, so callers must not
        // use it afterwards.
        if (bmp.width > 2048 || bmp.height > 2048) {
            throw RuntimeException("the bitmap is too large")
        }
        onShareResult = onShareResultListener
        val api = getWxAPI(context)
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        // The height keeps the aspect ratio; a 1000×500 bitmap gives ratio 2.0 and a 150×75
        // thumbnail.
        val thumbBmp = Bitmap.createScaledBitmap(
            bmp,
            defaultW,
            (defaultW / (bmp.width.toFloat() / bmp.height.toFloat())).toInt(),
            true
        )
        if (!bmp.isRecycled) {
            bmp.recycle()
        }
        // With needRecycle true, bmpToByteArray recycles the thumbnail once it has been encoded.
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        msg.description = content
        val req = SendMessageToWX.Req()
        req.transaction = "img${System.currentTimeMillis()}"
        req.message = msg
        selectScene(req, scene, api)
        api.sendReq(req)
    }

    @JvmStatic
    fun weChatPay(
        context: Context,
        userId: String,
        description: String,
        price: Double,
        notifyUrl: String,
        onPayResultListener: OnPayResultListener
    ) {
        onPayResult = onPayResultListener
        val api = getWxAPI(context)
        // The order request does network I/O, so it runs in a coroutine. If prePay returns null,
        // no PayReq is sent and the listener is not called.
        GlobalScope.launch {
            // Yuan are converted to fen by rounding: 0.29 * 100 is 28.999999999999996 as a double,
            // so toInt would give 28, while roundToInt gives 29.
            prePay(context, userId, description, (price * 100).roundToInt(), notifyUrl)?.run {
                logE("WXU==pay start", this)
                val req = PayReq()
                req.appId = APP_ID
                req.partnerId = PARTNER_ID
                req.prepayId = prepay_id
                req.packageValue = "Sign=WXPay"
                req.nonceStr = nonceStr
                req.timeStamp = timeStamp
                req.sign = sign
                api.sendReq(req)
            }
        }
    }

    @JvmStatic
    fun weChatPayStart(
        context: Context,
        purchaseJson: String,
        onPayResultListener: OnPayResultListener
    ) {
        onPayResult = onPayResultListener
        val api = getWxAPI(context)
        val req = PayReq()
        // getString throws JSONException when any key is missing, so no request is sent. The
        // listener has already been stored by then.
        JSONObject(purchaseJson).run {
            req.appId = getString("appid")
            req.partnerId = getString("partnerid")
            req.prepayId = getString("prepayid")
            req.packageValue = getString("package")
            req.nonceStr = getString("noncestr")
            req.timeStamp = getString("timestamp")
            req.sign = getString("sign")
        }
        api.sendReq(req)
    }

    /**
     * @param description 支付的商品描述
     * @param totalFee 总金额单位为分
     * @param notifyUrl 接受微信支付结果通知的回调地址
     */
    private fun getWeChatPreparePayBody(
        context: Context,
        userId: String,
        description: String,
        totalFee: Int,
        notifyUrl: String
    ): String {
        // The sign is computed over the raw description and notify URL, not the escaped text,
        // because the receiving XML parser turns the entities back into the same characters.
        val nonceStr = getNonceStr()
        val outTradeNo = getWeChatPayOrderTradeNo(userId)
        val spbillCreateIp = IPUtil.getIpAddress(context)

        val nonceStrField = "<nonce_str>${nonceStr}</nonce_str>"
        val bodyField = "<body>${escapeXml(description)}</body>"
        val outTradeNoField = "<out_trade_no>${escapeXml(outTradeNo)}</out_trade_no>"
        val totalFeeField = "<total_fee>${totalFee}</total_fee>"
        val spbillFeeField = "<spbill_create_ip>${spbillCreateIp}</spbill_create_ip>"
        val notifyUrlField = "<notify_url>${escapeXml(notifyUrl)}</notify_url>"
        val signField = "<sign>${
            getWeChatPrePaySign(
                APP_ID,
                PARTNER_ID,
                nonceStr,
                description,
                outTradeNo,
                totalFee,
                spbillCreateIp,
                notifyUrl,
                "APP"
            )
        }</sign>"

        return "<xml><appid>${APP_ID}</appid><mch_id>${PARTNER_ID}</mch_id>" +
                nonceStrField +
                bodyField +
                outTradeNoField +
                totalFeeField +
                spbillFeeField +
                notifyUrlField +
                "<trade_type>APP</trade_type>" +
                signField + "</xml>"
    }

    // 转义 XML 特殊字符
    private fun escapeXml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun prePay(
        context: Context,
        userId: String,
        description: String,
        totalFee: Int,
        notifyUrl: String
    ): WeChatPayBean? {
        // Every failure, including a non-200 status and an exception from parsing or a missing
        // tag, is turned into a null result.
        try {
            logE(msg = "prePay start")
            val url = URL("https://api.mch.weixin.qq.com/pay/unifiedorder")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false
            connection.connectTimeout = 10000
            connection.readTimeout = 10000

            val prePayXml = getWeChatPreparePayBody(
                context,
                userId,
                description,
                totalFee,
                notifyUrl
            ).also {
                logE("pre_pay_xml==", it)
            }

            // The body is written as UTF-8, which matches the byte form used when it was signed.
            val outputStreamWriter = OutputStreamWriter(connection.outputStream, "UTF-8")
            outputStreamWriter.write(prePayXml)
            outputStreamWriter.flush()
            outputStreamWriter.close()

            connection.connect()
            logE(msg = "prepare pay == ${connection.responseCode}")
            if (connection.responseCode == 200) {
                val inputStream = connection.inputStream
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                do {
                    val length = inputStream.read(buffer)
                    if (length == -1) {
                        break
                    }
                    byteArrayOutputStream.write(buffer, 0, length)
                } while (true)
                // The reply is decoded with the platform default charset.
                val result = byteArrayOutputStream.toString()
                inputStream.close()
                byteArrayOutputStream.close()
                connection.disconnect()
                logE(msg = "prePay end == $result")

                return getPrePayId(result)
            }
            return null
        } catch (e: Exception) {
            logE(msg = "${e.message}")
            logE(msg = "prePay end end")
            return null
        }
    }

    /**
     * Doctype declarations are refused where the parser supports that feature, and entity
     * expansion is turned off. The feature call's exception is swallowed, so parsing continues on
     * parsers without it.
     */
    private fun getPrePayId(string: String): WeChatPayBean {
        val documentBuilderFactory = DocumentBuilderFactory.newInstance()
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
        }
        documentBuilderFactory.isExpandEntityReferences = false
        val documentBuilder = documentBuilderFactory.newDocumentBuilder()
        val byteArrayInputStream = ByteArrayInputStream(string.toByteArray())
        val document = documentBuilder.parse(byteArrayInputStream)

        val priPayMap = TreeMap<Any, Any>()
        // item(0) is null when a tag is absent, for example in a reply without prepay_id, so
        // reading textContent throws. prePay catches that and returns null.
        val appId = document.getElementsByTagName("appid").item(0).textContent
        val prePayId = document.getElementsByTagName("prepay_id").item(0).textContent
        val partnerId = document.getElementsByTagName("mch_id").item(0).textContent
        val nonceStr = document.getElementsByTagName("nonce_str").item(0).textContent
        // The client-side signature uses seconds, not milliseconds.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        priPayMap["appid"] = appId
        priPayMap["prepayid"] = prePayId
        priPayMap["partnerid"] = partnerId
        priPayMap["package"] = "Sign=WXPay"
        priPayMap["noncestr"] = nonceStr
        priPayMap["timestamp"] = timeStamp

        // The TreeMap orders the keys as appid, noncestr, package, partnerid, prepayid, timestamp.
        // That order decides the signed string.
        val reSignPrepayId = getReSignPrepayId(priPayMap)
        return WeChatPayBean(prePayId, reSignPrepayId, nonceStr, timeStamp)
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean = true): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle && !bmp.isRecycled) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        output.close()
        return result
    }

    /**
     * The SDK version check overrides any chosen scene, so on older WeChat clients scenes 1, 2 and
     * 3 also fall back to a chat session.
     */
    private fun selectScene(req: SendMessageToWX.Req, scene: Int, api: IWXAPI) {
        req.scene = when (scene) {
            1 -> SendMessageToWX.Req.WXSceneTimeline
            2 -> SendMessageToWX.Req.WXSceneFavorite
            3 -> SendMessageToWX.Req.WXSceneSpecifiedContact
            else -> SendMessageToWX.Req.WXSceneSession
        }
        // 微信版本过低时使用默认场景
        if (api.wxAppSupportAPI < Build.TIMELINE_SUPPORTED_SDK_INT) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
    }

    // 日志输出已关闭
    fun logE(log: String = "WXU==", msg: Any? = null) {
    }

    /**
     * Returns 32 lowercase hex characters. If the digest throws, the result is the empty string.
     */
    private fun getMessageDigest(buffer: ByteArray): String {
        var s = ""
        val hexDigits = charArrayOf(
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
        )
        try {
            val algorithm = "MD5"
            val md = MessageDigest.getInstance(algorithm)
            md.update(buffer)
            val bytes = md.digest()

            val n = bytes.size
            val hex = CharArray(2 * n)
            var count = 0
            for (i in 0 until n) {
                val byte = bytes[i].toInt()
                // The shift is unsigned and masked, so negative bytes map correctly: byte -1
                // (0xFF) yields 'f' and 'f'.
                hex[count++] = hexDigits[byte.ushr(4) and 0xf]
                hex[count++] = hexDigits[byte and 0xf]
            }
            s = String(hex)
        } catch (e: Exception) {
        }
        return s
    }

    private fun getNonceStr(): String {
        // The nonce is the MD5 of a decimal number from 0 to 9999.
        return getMessageDigest(Random().nextInt(10000).toString().toByteArray())
    }

    private fun getWeChatPrePaySign(
        appId: String,
        mchId: String,
        nonceStr: String,
        body: String,
        outTradeNo: String,
        totalFree: Int,
        createIp: String,
        notifyUrl: String,
        tradeType: String
    ): String {
        // The TreeMap gives key=value pairs in ascending key order (appid, body, mch_id,
        // nonce_str, notify_url, out_trade_no, spbill_create_ip, total_fee, trade_type). key= is
        // appended last and excluded from the sort, and the digest is uppercased.
        val signParams = TreeMap<String, String>()
        signParams["appid"] = appId
        signParams["mch_id"] = mchId
        signParams["nonce_str"] = nonceStr
        signParams["body"] = body
        signParams["out_trade_no"] = outTradeNo
        signParams["total_fee"] = totalFree.toString()
        signParams["spbill_create_ip"] = createIp
        signParams["notify_url"] = notifyUrl
        signParams["trade_type"] = tradeType
        val stringBuffer = StringBuilder()
        signParams.forEach {
            stringBuffer.append(it.key).append("=").append(it.value).append("&")
        }
        stringBuffer.append("key=").append(API_KEY)
        return getMessageDigest(
            stringBuffer.toString().toByteArray()
        ).uppercase(Locale.ENGLISH)
    }

    // 订单号：userId + 时间戳
    private fun getWeChatPayOrderTradeNo(userId: String = "text") =
        userId + SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            .format(Date(System.currentTimeMillis()))

    /**
     * Uses the same scheme as getWeChatPrePaySign: sorted pairs joined with &, then key=, then an
     * uppercase MD5. Keys are stringified because the map is typed Any.
     */
    private fun getReSignPrepayId(treeMap: TreeMap<Any, Any>): String {
        val stringBuilder = StringBuilder()
        treeMap.forEach {
            stringBuilder.append(it.key.toString())
                .append("=")
                .append(it.value)
                .append("&")
        }
        stringBuilder.append("key=").append(API_KEY)
        logE("pay_resign_prepayId", stringBuilder)
        return getMessageDigest(
            stringBuilder.toString().toByteArray()
        ).uppercase(Locale.ENGLISH)
    }

    @JvmStatic
    fun weChatLogin(context: Context, logInListener: OnLogInListener) {
        this.logInListener = logInListener
        val api = getWxAPI(context)
        // If WeChat is not installed, no request is sent and the listener is called at once with
        // code "-1" and "notinstall".
        if (isWxAppInstall(context)) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
        } else {
            logInListener.onLogInResult("-1", "notinstall");
        }
    }

}
