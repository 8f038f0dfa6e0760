package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData analytics SDK, which is not served here: the members the project
 * calls, written from its callers. One instance per app id keeps a distinct id, turns each event
 * and user-property call into a record with the properties given, queues the records (kept in
 * preferences, so a record queued just before a crash goes out after the next start) and POSTs
 * {"#app_id": ..., "data": [records]} as JSON to scheme://host[:port]/sync of the server URL it was
 * given: on flush(), once 20 records wait, or 15 s after a record was queued. Failed sends stay
 * queued.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final int FLUSH_SIZE = 20;
    private static final long FLUSH_DELAY_SECONDS = 15;
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();
    private static volatile boolean trackLog;

    private final String appId;
    private final URL syncUrl;
    private final SharedPreferences store;
    private final String distinctId;
    private final Map<String, Long> timedEvents = new HashMap<>();
    private JSONArray queue;
    private boolean flushPlanned;

    private ThinkingAnalyticsSDK(Context context, String appId, URL syncUrl) {
        this.appId = appId;
        this.syncUrl = syncUrl;
        store = context.getApplicationContext().getSharedPreferences("thinkingdata_" + appId, Context.MODE_PRIVATE);
        String id = store.getString("distinct_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            store.edit().putString("distinct_id", id).commit();
        }
        distinctId = id;
        try {
            queue = new JSONArray(store.getString("queue", "[]"));
        } catch (JSONException e) {
            queue = new JSONArray();
        }
    }

    /**
     * null when the context is missing, the app id is empty or the URL is not a URL.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return null;
        }
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            try {
                URL url = new URL(serverUrl);
                sdk = new ThinkingAnalyticsSDK(context, appId, new URL(url.getProtocol(), url.getHost(), url.getPort(), "/sync"));
            } catch (Exception e) {
                Log.e(TAG, "bad server url " + serverUrl);
                return null;
            }
            instances.put(appId, sdk);
            if (sdk.queue.length() > 0) {
                sdk.flush();
            }
        }
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        if (!eventName.matches("^[a-zA-Z][a-zA-Z0-9_]{0,49}$")) {
            Log.w(TAG, "event name breaks the naming rule: " + eventName);
        }
        Long start;
        synchronized (timedEvents) {
            start = timedEvents.remove(eventName);
        }
        enqueue("track", eventName, properties, start);
    }

    /**
     * The next track of this event carries #duration, the seconds since this call.
     */
    public void timeEvent(String eventName) {
        synchronized (timedEvents) {
            timedEvents.put(eventName, System.currentTimeMillis());
        }
    }

    public void user_set(JSONObject properties) {
        enqueue("user_set", null, properties, null);
    }

    public void user_setOnce(JSONObject properties) {
        enqueue("user_setOnce", null, properties, null);
    }

    public void user_add(JSONObject properties) {
        enqueue("user_add", null, properties, null);
    }

    public void flush() {
        sender.execute(this::send);
    }

    private void enqueue(String type, String eventName, JSONObject properties, Long timedSince) {
        JSONObject record = new JSONObject();
        try {
            JSONObject props = new JSONObject();
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = properties.opt(key);
                    if (value != null && value != JSONObject.NULL) {
                        props.put(key, value);
                    }
                }
            }
            if (timedSince != null) {
                props.put("#duration", (System.currentTimeMillis() - timedSince) / 1000.0);
            }
            record.put("#type", type);
            if (eventName != null) {
                record.put("#event_name", eventName);
            }
            record.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            record.put("#distinct_id", distinctId);
            record.put("#uuid", UUID.randomUUID().toString());
            record.put("properties", props);
        } catch (JSONException e) {
            Log.e(TAG, "record error " + e);
            return;
        }
        if (trackLog) {
            Log.i(TAG, record.toString());
        }
        boolean flushNow = false;
        synchronized (this) {
            queue.put(record);
            store.edit().putString("queue", queue.toString()).commit();
            if (queue.length() >= FLUSH_SIZE) {
                flushNow = true;
            } else if (!flushPlanned) {
                flushPlanned = true;
                sender.schedule(this::send, FLUSH_DELAY_SECONDS, TimeUnit.SECONDS);
            }
        }
        if (flushNow) {
            flush();
        }
    }

    private void send() {
        JSONArray batch;
        synchronized (this) {
            flushPlanned = false;
            if (queue.length() == 0) {
                return;
            }
            batch = new JSONArray();
            for (int i = 0; i < queue.length(); i++) {
                batch.put(queue.opt(i));
            }
        }
        try {
            byte[] body = new JSONObject().put("#app_id", appId).put("data", batch).toString()
                    .getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) syncUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                Log.e(TAG, "send failed: HTTP " + code);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "send failed: " + e);
            return;
        }
        synchronized (this) {
            JSONArray left = new JSONArray();
            for (int i = batch.length(); i < queue.length(); i++) {
                left.put(queue.opt(i));
            }
            queue = left;
            store.edit().putString("queue", queue.toString()).commit();
        }
    }
}
