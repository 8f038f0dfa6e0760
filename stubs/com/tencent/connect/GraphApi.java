package com.tencent.connect;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Part of the QQ open SDK stand-in (the SDK is not served here): GETs a QQ open API path from the
 * base address in the system property "qq.api.base" (default https://graph.qq.com) on a worker
 * thread and answers on the main thread: the reply's JSON, or an error for a failed request or a
 * reply whose "ret" / "error" is not 0.
 */
final class GraphApi {
    private GraphApi() {
    }

    static String query(String... pairs) {
        Uri.Builder builder = new Uri.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        return builder.build().toString();
    }

    static void get(String pathAndQuery, IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URL url = new URL(System.getProperty("qq.api.base", "https://graph.qq.com") + pathAndQuery);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                String text = body.toString(StandardCharsets.UTF_8.name());
                JSONObject json = new JSONObject(text);
                int ret = json.optInt("ret", json.optInt("error", 0));
                if (ret != 0) {
                    main.post(() -> listener.onError(new UiError(ret, json.optString("msg"), text)));
                } else {
                    main.post(() -> listener.onComplete(json));
                }
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-2, String.valueOf(e), null)));
            }
        }).start();
    }
}
