package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.qq.analytics.ThinkingManager;
import com.qq.tools.ToolsUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts analytics through QQSDKAnalytics as QQSDKInit.initAnalytics does, with a local server as
 * the configured ThinkingData URL, and reads the records that reach it. Closing it restores the
 * uncaught-exception handler that analytics replaced.
 */
public final class AnalyticsServer implements Closeable {
    final MockWebServer server = new MockWebServer();
    /**
     * Captured before either public constructor starts analytics, so it is the handler in place
     * before analytics installs its own; close puts it back.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<JSONObject> records = new ArrayList<>();

    /** appId: a new one per test, as the ThinkingData instances live for the whole JVM. */
    AnalyticsServer(String appId) throws IOException {
        this();
        // Cleared so that no ThinkingManager left by an earlier test is reused for this server.
        ThinkingManager.instance = null;
        assertTrue(QQSDKAnalytics.instance().checkAnalytics());
        QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(), "game", appId, server.url("/ta").toString());
    }

    /**
     * For a start through QQSDKInit: the ThinkingData app of that id ("tb_" + the config's appId)
     * sends here once the start creates it.
     */
    public AnalyticsServer(Context context, String tdAppId) throws IOException {
        this();
        ThinkingManager.instance = null;
        // The SDK keeps one instance per app id in this static map for the whole JVM, and
        // sharedInstance returns the kept one. Removing it makes the next line build one that
        // sends to this server.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ThinkingAnalyticsSDK.class, "instances").remove(tdAppId);
        ThinkingAnalyticsSDK.sharedInstance(context, tdAppId, server.url("/ta").toString());
    }

    private AnalyticsServer() throws IOException {
        // Every upload gets an empty 200 reply, so the SDK treats each batch as delivered.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        server.start();
    }

    public static Predicate<JSONObject> event(String name) {
        // optString gives an empty string for a missing key, so a record without an event name
        // matches only an empty name.
        return record -> name.equals(record.optString("#event_name"));
    }

    static Predicate<JSONObject> user(String type, String key) {
        // "#type" tells user-property records, such as user_set or user_add, apart from events.
        return record -> type.equals(record.optString("#type")) && record.optJSONObject("properties").has(key);
    }

    /** Flushes, then reads what reaches the server until a record matches. */
    public JSONObject await(Predicate<JSONObject> match) throws Exception {
        // Flush first so batched records are sent now instead of on the SDK's own schedule.
        QQSDKAnalytics.instance().onFlush();
        // One 10-second deadline covers the whole wait, not each request.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Records read by an earlier await are checked first, so a batch that already arrived
            // still matches.
            for (JSONObject record : records) {
                if (match.test(record)) {
                    return record;
                }
            }
            // Keeps the timeout at least 1 ms after the deadline has passed. takeRequest returns
            // null on timeout, and the next line then fails with every record seen so far.
            RecordedRequest request = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no such record reached the server; got " + records, request);
            // Each upload should arrive on /sync, and the batch sits in the body's "data" array.
            assertEquals("/sync", request.getPath());
            JSONArray data = new JSONObject(request.getBody().readUtf8()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                records.add(data.getJSONObject(i));
            }
        }
    }

    @Override
    public void close() throws IOException {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        server.shutdown();
    }
}
