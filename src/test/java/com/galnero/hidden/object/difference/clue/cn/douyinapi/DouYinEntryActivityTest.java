/*
 * Drives DouYinEntryActivity the way Douyin's reply opens it. It checks what the activity sends to
 * the game as UnityPlayer messages and what it requests from a MockWebServer that LocalHttps
 * routes open.douyin.com to. An authorization reply with state user_info exchanges the code for a
 * token, fetches the profile and sends a login-succeeded call, while state auth_code sends only
 * the token data. Error codes and network failures send login-failed with a fixed text. Share
 * replies and intents without the reply extras only finish the activity.
 */
package com.galnero.hidden.object.difference.clue.cn.douyinapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnero.hidden.object.difference.clue.cn.LocalHttps;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DouYinEntryActivityTest {
    /**
     * Body for the code exchange; expires_in is numeric here, and the auth_code test expects it
     * back as the string "1296000".
     */
    private static final String TOKEN = "{\"data\":{\"access_token\":\"AT1\",\"open_id\":\"OID1\",\"expires_in\":1296000,"
            + "\"refresh_expires_in\":2592000,\"refresh_token\":\"RT1\"}}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        LocalHttps.route("open.douyin.com", server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.unroute("open.douyin.com");
        server.shutdown();
    }

    /**
     * In these tests type 2 is the authorization reply and 4 the share reply; the state extra
     * decides what happens after the code is exchanged.
     */
    private static Intent authReply(String state) {
        return new Intent().putExtra(DouYinOpenApi.EXTRA_TYPE, 2).putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, 0)
                .putExtra(DouYinOpenApi.EXTRA_AUTH_CODE, "CODE1").putExtra(DouYinOpenApi.EXTRA_STATE, state);
    }

    /** Hands Douyin's reply to the entry activity as Douyin opens it; returns the game's next message. */
    private static String reply(Intent intent) throws InterruptedException {
        // Messages are counted first so that the new one is found by index even when earlier tests
        // left messages in the list.
        int before = UnityPlayer.receivedMessages().size();
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get();
        // The activity finishes during its own setup, before any network reply, so the login
        // result arrives later and is polled for below.
        assertTrue(entry.isFinishing());
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper so that a
        // message posted to it can be delivered.
        for (int i = 0; i < 250 && UnityPlayer.receivedMessages().size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return UnityPlayer.receivedMessages().get(before);
    }

    @Test
    public void userInfoReplyExchangesTheCodeAndTellsTheGameLoginSucceeded() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN));
        server.enqueue(new MockResponse().setBody("{\"data\":{\"avatar\":\"https://a.example/1.jpg\",\"city\":\"杭州\","
                + "\"nickname\":\"Lin\",\"union_id\":\"UID1\",\"gender\":2}}"));
        String message = reply(authReply("user_info"));

        String prefix = "ScenePath.LoginSucceeded(";
        assertTrue(message, message.startsWith(prefix));
        // The JSON argument sits between the prefix and the closing parenthesis, so one character
        // is cut from the end.
        JSONObject user = new JSONObject(message.substring(prefix.length(), message.length() - 1));
        assertEquals("douyin", user.getString("pt"));
        assertEquals("OID1", user.getString("openid"));
        assertEquals("Lin", user.getString("Nickname"));
        assertEquals("https://a.example/1.jpg", user.getString("AvatarURL"));
        // The profile's city field is sent under the Province key.
        assertEquals("杭州", user.getString("Province"));
        assertEquals(2, user.getInt("Gender"));
        assertEquals("UID1", user.getString("unionid"));
        assertEquals("AT1", user.getJSONObject("douyinAuthData").getString("accessToken"));
        assertEquals("RT1", user.getJSONObject("douyinAuthData").getString("refreshToken"));
        // The first request must be the code exchange carrying the reply's auth code; the profile
        // request then uses the token and open id that the exchange returned.
        assertEquals("/oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code=CODE1"
                + "&grant_type=authorization_code", server.takeRequest().getPath());
        assertTrue(server.takeRequest().getPath().endsWith("/oauth/userinfo?access_token=AT1&open_id=OID1"));
    }

    @Test
    public void authCodeReplySendsTheTokenAndAFailedExchangeSendsLoginFailed() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN));
        // The regex strips the ScenePath.douYinAuthData(...) wrapper; a message in any other form
        // stays whole and the JSONObject parse fails.
        JSONObject auth = new JSONObject(reply(authReply("auth_code")).replaceFirst("^ScenePath\\.douYinAuthData\\((.*)\\)$", "$1"));
        assertEquals(1, auth.getInt("state"));
        assertEquals("OID1", auth.getJSONObject("douyinAuthData").getString("openId"));
        assertEquals("1296000", auth.getJSONObject("douyinAuthData").getString("expiresIn"));

        // The second reply's code exchange gets a 500, so no profile request follows and the game
        // gets the network failure text.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("ScenePath.LoginFailed(网络异常)", reply(authReply("user_info")));
    }

    @Test
    public void cancelledOrDeniedAuthorizationSendsLoginFailed() throws Exception {
        // Error codes -2 and -4 are both treated as failed authorization under either state, and
        // the request count shows that no code exchange is tried.
        assertEquals("ScenePath.LoginFailed(授权失败)", reply(authReply("user_info").putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, -2)));
        assertEquals("ScenePath.LoginFailed(授权失败)", reply(authReply("auth_code").putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, -4)));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void shareReplyAndForeignIntentOnlyFinish() {
        int before = UnityPlayer.receivedMessages().size();
        // A share reply with error 0 produces no game message and no request.
        Intent share = new Intent().putExtra(DouYinOpenApi.EXTRA_TYPE, 4).putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, 0);
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, share).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup().get().isFinishing());
        // Only the latest toast is checked, so this shows the empty intent's toast, not whether
        // the share reply showed one.
        assertEquals("登录出错啦", ShadowToast.getTextOfLatestToast());
        assertEquals(before, UnityPlayer.receivedMessages().size());
        assertEquals(0, server.getRequestCount());
    }
}
