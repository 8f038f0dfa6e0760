/*
 * Drives WeChatUtil's login, share, payment and mini-program calls against WeChatApp. WeChatApp
 * installs a package the OpenSDK accepts, captures the intents sent to it, records provider
 * queries and routes WeChat's replies back to the app's entry activities. Login and pay results
 * come back through listeners that append to one shared results list, so each assertion checks
 * values and their order together. The client-signed payment test instead routes the merchant API
 * host to a local MockWebServer and checks the posted XML, its escaping and its MD5 signature.
 */
package com.meldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnero.hidden.object.difference.clue.cn.LocalHttps;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WeChatUtilTest {
    /**
     * Support level installed by most tests. With it, scenes 1 and 2 go to timeline and favorite,
     * while the lower level installed later in the share test sends the same request to session.
     */
    private static final int CURRENT_API = 0x28000000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 builds a new test instance per method, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Login results are recorded as code then message, for example "1 code-123" for a success.
     */
    private final OnLogInListener logIn = (code, msg) -> results.add(code + " " + msg);
    private final OnPayResultListener pay = code -> results.add(String.valueOf(code));

    /**
     * Sets the error code and returns the same response, so a reply can be built inline.
     */
    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void loginSendsAuthRequestAndWeChatsReplyGivesTheCode() throws Exception {
        WeChatApp.install(CURRENT_API);
        WeChatUtil.weChatLogin(app, logIn);
        // The SendAuth request is rebuilt from the extras of the intent addressed to WeChat, and
        // its scope must ask for user info.
        assertEquals("snsapi_userinfo", new SendAuth.Req(WeChatApp.sent().getExtras()).scope);

        SendAuth.Resp ok = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        ok.code = "code-123";
        // reply starts the app's WXEntryActivity with the response. The activity must pass the
        // code to the listener and then finish itself.
        Activity entry = WeChatApp.reply(ok);
        assertEquals(List.of("1 code-123"), results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginFailuresMapToTheirStatusAndOtherRepliesOnlyClose() throws Exception {
        WeChatApp.install(CURRENT_API);
        WeChatUtil.weChatLogin(app, logIn);
        // weChatLogin was called only once, yet each of the three failure replies still reaches
        // the same listener.
        WeChatApp.reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        WeChatApp.reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        WeChatApp.reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED));
        // A share response reaches the same entry activity and adds no login result, but the
        // activity still finishes.
        Activity other = WeChatApp.reply(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        // Cancel and denied map to -3 and -4 with the error name, while the send failure becomes
        // -5 with the fixed message.
        assertEquals(List.of("-3 ERR_USER_CANCEL", "-4 ERR_AUTH_DENIED", "-5 NoResion"), results);
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginWithoutWeChatAnswersNotinstallAndSendsNothing() {
        // No install call here, and Robolectric resets the package manager per test, so WeChat is
        // absent: the listener gets -1 and no intent is started.
        WeChatUtil.weChatLogin(app, logIn);
        assertEquals(List.of("-1 notinstall"), results);
        assertNull(WeChatApp.sent());
    }

    private static SendMessageToWX.Req sentShare() {
        // WeChatApp.sent drops started activities until one is addressed to WeChat, so each call
        // reads the next share in order.
        return new SendMessageToWX.Req(WeChatApp.sent().getExtras());
    }

    @Test
    public void shareGoesToTheChosenSceneAndToSessionOnAnOldWeChat() throws Exception {
        WeChatApp.install(CURRENT_API);
        // Scene 1 maps to timeline and 2 to favorite. An unmapped value such as 7 falls back to
        // session.
        WeChatUtil.shareText2WX(app, 1, "hello");
        SendMessageToWX.Req timeline = sentShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("hello", ((WXTextObject) timeline.message.mediaObject).text);
        WeChatUtil.shareText2WX(app, 2, "hello");
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, sentShare().scene);
        WeChatUtil.shareText2WX(app, 7, "hello");
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentShare().scene);

        // Reinstalling replaces the package info with a lower support level, so the same timeline
        // request now goes to session.
        WeChatApp.install(0x21020000);
        WeChatUtil.shareText2WX(app, 1, "hello");
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentShare().scene);
    }

    @Test
    public void photoShareCarriesAThumbnailOfTheGivenWidthAndRefusesLargePhotos() throws Exception {
        WeChatApp.install(CURRENT_API);
        OnShareResultListener listener = new OnShareResultListener() { };
        // The 400x200 photo with thumbnail width 120 keeps its 2:1 aspect, which gives a 120x60
        // thumbnail below.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        WeChatUtil.sharePhoto2WX(app, 1, "a photo", photo, 120, listener);
        SendMessageToWX.Req req = sentShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("a photo", req.message.description);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(60, thumb.getHeight());
        // sharePhoto2WX recycles the bitmap it was given, so the caller cannot draw it again
        // afterwards.
        assertTrue(photo.isRecycled());

        try {
            // A height of 2049 exceeds the 2048 limit. The call throws before anything is sent,
            // which the null check on sent() below confirms.
            WeChatUtil.sharePhoto2WX(app, 1, "big", Bitmap.createBitmap(100, 2049, Bitmap.Config.ARGB_8888), 120, listener);
            throw new AssertionError("a photo over 2048 px is refused");
        } catch (RuntimeException refused) {
            assertEquals("the bitmap is too large", refused.getMessage());
        }
        assertNull(WeChatApp.sent());
    }

    @Test
    public void payFromServerJsonSendsThePayRequestAndWeChatsReplyReachesTheListener() throws Exception {
        WeChatApp.install(CURRENT_API);
        // The server JSON maps field for field onto PayReq, with "package" going into
        // packageValue.
        WeChatUtil.weChatPayStart(app, "{\"appid\":\"wxA\",\"partnerid\":\"M1\",\"prepayid\":\"P1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"N1\",\"timestamp\":\"1700000000\",\"sign\":\"S1\"}", pay);
        Intent sent = WeChatApp.sent();
        // The pay intent goes to the pay entry class that install put into the package meta-data.
        assertEquals(WeChatApp.PAY_ENTRY, sent.getComponent().getClassName());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        assertEquals("wxA M1 P1 Sign=WXPay N1 1700000000 S1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));

        // A PayResp has the pay command type, so reply routes it to WXPayEntryActivity. Cancel
        // reaches the pay listener as -2 and success as 0, in reply order.
        Activity entry = WeChatApp.reply(resp(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        WeChatApp.reply(resp(new PayResp(), BaseResp.ErrCode.ERR_OK));
        assertEquals(List.of("-2", "0"), results);
        assertTrue(entry.isFinishing());
    }

    private static String md5Upper(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032X pads the positive BigInteger to 32 uppercase hex digits, which keeps leading zeros
        // of the 16-byte digest.
        return String.format("%032X", new BigInteger(1, digest));
    }

    /** Keys sorted, "k=v&" each, then "key=" with the (empty) API key. */
    private static String signOf(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return md5Upper(text.append("key=").toString());
    }

    @Test
    public void clientSignedPayPostsTheUnifiedOrderEscapedAndSigned() throws Exception {
        // The shadow Wi-Fi connection supplies the client address that the order must report in
        // spbill_create_ip.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        MockWebServer server = new MockWebServer();
        // Any reply will do, since the test checks only the request and not how the app handles
        // the answer.
        server.enqueue(new MockResponse().setBody("<xml><return_code>FAIL</return_code></xml>"));
        server.start();
        // The route makes the app's call to the merchant host reach this server. The finally block
        // removes it and stops the server even if an assertion fails.
        LocalHttps.route("api.mch.weixin.qq.com", server.getPort());
        try {
            // The body and notify URL contain &, < and > so their XML escaping can be checked, and
            // the amount 0.29 must be sent as the integer 29.
            WeChatUtil.weChatPay(app, "u42", "Gems & <more>", 0.29, "https://n.example/pay?a=1&b=2", pay);
            // Waits up to ten seconds for the post to arrive.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST /pay/unifiedorder", request.getMethod() + " " + request.getPath());
            String xml = request.getBody().readUtf8();
            assertTrue(xml, xml.contains("<body>Gems &amp; &lt;more&gt;</body>"));
            assertTrue(xml, xml.contains("<notify_url>https://n.example/pay?a=1&amp;b=2</notify_url>"));

            Map<String, String> fields = new TreeMap<>();
            // Parsing unescapes the text, so each map entry holds the value the app signed rather
            // than its escaped form.
            var nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                fields.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
            }
            // The sign element is removed before recomputing, because the signature does not cover
            // itself.
            String sign = fields.remove("sign");
            assertEquals("29", fields.get("total_fee"));
            assertEquals("192.168.1.23", fields.get("spbill_create_ip"));
            assertEquals(WeChatUtil.APP_ID + " APP", fields.get("appid") + " " + fields.get("trade_type"));
            // out_trade_no is the user id followed by 14 digits, and nonce_str is 32 lowercase hex
            // digits.
            assertTrue(fields.get("out_trade_no").matches("u42\\d{14}"));
            assertTrue(fields.get("nonce_str").matches("[0-9a-f]{32}"));
            // The app's sign must equal the MD5 that signOf computes independently over the
            // remaining sorted fields.
            assertEquals(signOf(fields), sign);
        } finally {
            LocalHttps.unroute("api.mch.weixin.qq.com");
            server.shutdown();
        }
    }

    @Test
    public void miniProgramLaunchAsksWeChatForTheProgramAndPath() throws Exception {
        WeChatApp.install(CURRENT_API);
        // The launch is observed as a query to WeChat's provider, whose selection args hold the
        // app id, user name, path, then 0 and an empty value. contains is used so that other
        // queries the SDK makes do not matter.
        WeChatUtil.launchApplet(app, "gh_123", "pages/index?from=game");
        assertTrue(WeChatApp.queried().toString(), WeChatApp.queried().contains(
                "launchWXMiniprogram [" + WeChatUtil.APP_ID + ", gh_123, pages/index?from=game, 0, ]"));
    }
}
