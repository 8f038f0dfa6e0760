package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for CheckVersionLib's download builder (the library is not served here). executeMission
 * GETs the update URL on a worker thread; on HTTP 200 the body goes to onRequestVersionSuccess on the
 * main thread and a returned UIData shows as a dialog whose download action opens its address.
 * Another status or an error goes to onRequestVersionFailure.
 */
public class DownloadBuilder {
    private final String requestUrl;
    private final RequestVersionListener listener;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

    public void executeMission(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    main.post(() -> listener.onRequestVersionFailure("HTTP " + code));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                String result = body.toString("UTF-8");
                main.post(() -> show(context, listener.onRequestVersionSuccess(this, result)));
            } catch (Exception e) {
                main.post(() -> listener.onRequestVersionFailure(String.valueOf(e)));
            }
        }, "version-check").start();
    }

    private void show(Context context, UIData data) {
        if (data == null) {
            return;
        }
        // The download button opens the address with ACTION_VIEW, unlike CheckVersionLib, which
        // downloads the file itself.
        new AlertDialog.Builder(context)
                .setTitle(data.title)
                .setMessage(data.content)
                .setPositiveButton("下载", (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl))))
                .setNegativeButton("取消", null)
                .show();
    }
}
