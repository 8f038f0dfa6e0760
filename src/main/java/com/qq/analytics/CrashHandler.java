/*
 * Installs itself as the process-wide uncaught exception handler, reports each crash's stack trace
 * as an analytics event, then passes the crash on to the handler that was installed before it.
 * Line breaks in the trace, causes included, are replaced by <br>. The trace is then cut to at
 * most 16 KB of UTF-8 ending on a character boundary, wrapped as the reason field of a one-element
 * JSON array and logged through QQSDKAnalytics under the crash event name. getInstance returns the
 * single shared object, and init installs it.
 */
package com.qq.analytics;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Util_Loggers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大数据收集系统错误日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile CrashHandler mCrashHandler;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    /**
     * 16 * 1024 = 16384 bytes of UTF-8 text for the reason field.
     */
    private static final int CRASH_REASON_LENGTH_LIMIT = 16 * 1024;
    public static final String KEY_CRASH_REASON = "reason";
    public static final String APP_CRASH_EVENT_NAME = "crash";

    private CrashHandler() {

    }

    /**
     * 获取单例
     */
    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            synchronized (CrashHandler.class) {
                if (mCrashHandler == null) {
                    mCrashHandler = new CrashHandler();
                }
            }
        }
        return mCrashHandler;
    }

    /**
     * 初始化
     */
    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
        // The earlier default handler is kept so crashes still reach it after reporting.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当程序中有未被捕获的异常，系统将会自动调用 uncaughtException 方法
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Reporting runs first, on the crashing thread, before the earlier handler or the process
        // kill ends the app.
        dumpExceptionToFile(e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            // With no earlier handler the process ends itself with exit status 1.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 上报崩溃信息，UTF-8 编码后按长度上限截断
     *
     * @param e {@link Throwable}
     */
    private void dumpExceptionToFile(Throwable e) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        // Each cause in the chain is also printed in full on its own, after the top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        String result = info.toString();

        // Every line-ending form becomes <br>, e.g. "a\r\nb" becomes "a<br>b", so the reason is a
        // single line.
        String trace = result.replaceAll("(\r\n|\n\r|\n|\r)", "<br>");
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                if (trace.getBytes("UTF-8").length > CRASH_REASON_LENGTH_LIMIT) {
                    byte[] bytes = trace.getBytes("UTF-8");
                    if (bytes.length > CRASH_REASON_LENGTH_LIMIT) {
                        // A byte with its high bit set at the cut point means the cut may fall
                        // inside a multi-byte character, so the end is moved back.
                        if ((bytes[CRASH_REASON_LENGTH_LIMIT] & 0x80) != 0) {
                            int truncate = 0;
                            // Steps back over continuation bytes (10xxxxxx). E.g. a 3-byte
                            // character starting at 16383 puts continuations at 16384-16385; the
                            // byte at 16383 is a lead byte, so truncate stays 0 and the copy keeps
                            // 16383 bytes.
                            while ((bytes[CRASH_REASON_LENGTH_LIMIT - truncate - 1] & 0x80) > 0 && (bytes[CRASH_REASON_LENGTH_LIMIT - truncate - 1] & 0x40) == 0) {
                                truncate = truncate + 1;
                            }
                            // If the walk stopped on a lead byte, the cut goes before it; if it
                            // stopped on an ASCII byte, the cut goes after it.
                            if ((bytes[CRASH_REASON_LENGTH_LIMIT - truncate - 1] & 0x80) > 0) {
                                bytes = Arrays.copyOf(bytes, CRASH_REASON_LENGTH_LIMIT - truncate - 1);
                            } else {
                                bytes = Arrays.copyOf(bytes, CRASH_REASON_LENGTH_LIMIT - truncate);
                            }
                        } else {
                            bytes = Arrays.copyOf(bytes, CRASH_REASON_LENGTH_LIMIT);
                        }
                    }
                    obj.put(KEY_CRASH_REASON, new String(bytes, "UTF-8"));
                } else {
                    obj.put(KEY_CRASH_REASON, trace);
                }
            } catch (UnsupportedEncodingException use) {
                // Without UTF-8 support the text is cut to 8192 characters, and a shorter trace
                // leaves reason unset.
                if (trace.length() > CRASH_REASON_LENGTH_LIMIT / 2) {
                    obj.put(KEY_CRASH_REASON, trace.substring(0, CRASH_REASON_LENGTH_LIMIT / 2));
                }
            }

            jsonArray.put(obj);

            String reason = jsonArray.toString();

            // The event payload is the JSON array text, e.g. [{"reason":"java.lang...<br>..."}].
            QQSDKAnalytics.instance().logTaskEvent(APP_CRASH_EVENT_NAME, reason);

            Util_Loggers.LogE("CrashHandler info  = " + reason);

        } catch (Exception x) {
            // Any failure while building or sending the report is only logged, so the crash still
            // reaches the earlier handler.
            Log.e("ads", "CrashHandler info  = " + x.getMessage());
        }
    }
}
