/*
 * Runs the QQ login path. QQUtil.login starts QQLogInActivity from the application, the activity
 * asks QQ to log in for the all scope, and the test hands QQ's result back to it. From a token
 * reply the code fetches the union id and the user profile from graph.qq.com, served here by a
 * MockWebServer that LocalHttps routes. It then reports a result word, the open id and a profile
 * JSON to the listener. Cancels, missing or bad replies and failed requests report cancel or an
 * error word instead.
 */
package com.galnero.hidden.object.difference.clue.cn.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnero.hidden.object.difference.clue.cn.LocalHttps;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class QQLogInActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Each listener call is stored as its result word, open id and profile JSON.
     */
    private final List<String[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        LocalHttps.route("graph.qq.com", server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.unroute("graph.qq.com");
        server.shutdown();
    }

    /** Logs in from the game and hands in QQ's reply; returns the result the listener got. */
    private String[] login(int resultCode, Intent reply) throws InterruptedException {
        // Cleared on each login so that several logins in one test are each checked for exactly
        // one callback.
        results.clear();
        QQUtil.login(RuntimeEnvironment.getApplication(), (res, openId, info) -> results.add(new String[]{res, openId, info}));
        // QQUtil starts the page from the application context, so the started intent is read from
        // the application.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<QQLogInActivity> page = Robolectric.buildActivity(QQLogInActivity.class, start).setup();
        ShadowActivity.IntentForResult toQQ = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, toQQ.intent.getAction());
        assertEquals("all", toQQ.intent.getStringExtra(Tencent.EXTRA_SCOPE));
        // The reply goes back under the same intent the page started, as a real activity result
        // would.
        shadowOf(page.get()).receiveResult(toQQ.intent, resultCode, reply);
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time so
        // that a callback posted to it can run.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback and a finishing page hold for every outcome, success or failure.
        assertEquals(1, results.size());
        assertTrue(page.get().isFinishing());
        return results.get(0);
    }

    private static Intent token(String expiresIn) {
        // expires_in is a string; a value of "0" in the second test makes the code skip the union
        // id request.
        return new Intent().putExtra(Tencent.EXTRA_RESPONSE,
                "{\"access_token\":\"TOKEN1\",\"expires_in\":\"" + expiresIn + "\",\"openid\":\"OPEN1\"}");
    }

    @Test
    public void loginGetsUnionIdAndProfileAndReportsSuccess() throws Exception {
        // The first response answers the union id request and the second the profile request, in
        // that order.
        server.enqueue(new MockResponse().setBody("{\"client_id\":\"1\",\"openid\":\"OPEN1\",\"unionid\":\"UNION1\"}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"nickname\":\"?>?~~~a\",\"figureurl_qq_2\":\"https://q.example/100\","
                + "\"figureurl_qq_1\":\"https://q.example/40\",\"province\":\"广东\",\"city\":\"深圳\",\"gender_type\":1}"));
        String[] result = login(Activity.RESULT_OK, token("7776000"));

        assertEquals("success", result[0]);
        assertEquals("OPEN1", result[1]);
        JSONObject info = new JSONObject(result[2]);
        assertEquals("qq", info.getString("pt"));
        assertEquals("base64 of the nickname with / + = as | _ @", "Pz4|fn5_YQ@@", info.getString("Nickname"));
        // figureurl_qq_2 is preferred over figureurl_qq_1 for the avatar.
        assertEquals("https://q.example/100", info.getString("AvatarURL"));
        assertEquals("广东", info.getString("Province"));
        assertEquals("深圳", info.getString("City"));
        // gender_type is passed on unchanged as Gender.
        assertEquals(1, info.getInt("Gender"));
        assertEquals("UNION1", info.getString("unionid"));
        // The union id request carries the token and unionid=1; startsWith leaves room for further
        // query parameters.
        assertTrue(server.takeRequest().getPath().startsWith("/oauth2.0/me?access_token=TOKEN1&unionid=1"));
        assertEquals("/user/get_user_info?access_token=TOKEN1&oauth_consumer_key=YOUR_QQ_APP_ID&openid=OPEN1",
                server.takeRequest().getPath());
    }

    @Test
    public void expiredSessionSkipsTheUnionIdAndMissingProfileFieldsFallBack() throws Exception {
        // Only the profile response is queued, since an expires_in of 0 skips the union id
        // request.
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"figureurl_qq_2\":\"\",\"figureurl_qq_1\":\"https://q.example/40\"}"));
        String[] result = login(Activity.RESULT_OK, token("0"));

        assertEquals("success", result[0]);
        JSONObject info = new JSONObject(result[2]);
        assertEquals("", info.getString("Nickname"));
        // An empty figureurl_qq_2 falls back to figureurl_qq_1.
        assertEquals("https://q.example/40", info.getString("AvatarURL"));
        assertEquals("", info.getString("Province"));
        // A missing nickname or province becomes an empty string, and a missing gender_type
        // becomes 0.
        assertEquals(0, info.getInt("Gender"));
        assertEquals("", info.getString("unionid"));
        assertTrue(server.takeRequest().getPath().startsWith("/user/get_user_info?"));
        // A single request in all shows the union id call was not made.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void qqRepliesEndAsCancelOrErrors() throws Exception {
        assertEquals("cancel", login(Activity.RESULT_CANCELED, new Intent())[0]);
        assertEquals("error", login(Activity.RESULT_OK, null)[0]);
        assertEquals("error", login(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6))[0]);
        // A response that has ret 0 but no token fields is reported as error1, set apart from the
        // plain error of a missing reply or an error code.
        assertEquals("error1", login(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"))[0]);
    }

    @Test
    public void unionIdReplyWithoutUnionIdIsError3AndAFailedRequestIsError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"openid\":\"OPEN1\"}"));
        // A reply from the union id request that lacks the unionid field gives error3, even though
        // the token reply was valid.
        assertEquals("error3", login(Activity.RESULT_OK, token("7776000"))[0]);
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 from the first request gives the plain error result.
        assertEquals("error", login(Activity.RESULT_OK, token("7776000"))[0]);
    }
}
